/*
 * Wraps the activity_personal_information layout: its ConstraintLayout root plus twelve children,
 * five ConstraintLayouts, two ImageViews and five TextViews, each held in a public final field.
 * Control runs from either inflate overload into bind. bind looks the children up one by one in
 * field order and either builds the binding through the private constructor or throws, naming the
 * first absent id. Because of that check the fields are never null once an instance exists, and
 * nothing reassigns them afterwards.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class ActivityPersonalInformationBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBindEmail;

  @NonNull
  public final ConstraintLayout clCancellationAccount;

  @NonNull
  public final ConstraintLayout clEditPassword;

  @NonNull
  public final ConstraintLayout clHeadPortrait;

  @NonNull
  public final ConstraintLayout clNickname;

  @NonNull
  public final ImageView ivEmail;

  @NonNull
  public final ImageView ivHeadPortrait;

  @NonNull
  public final TextView tvCancellationAccount;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvNickname;

  /**
   * Looked up under R.id.tv_nickname_l, not tv_nickname; the two fields come from separate
   * lookups.
   */
  @NonNull
  public final TextView tvNicknameL;

  /**
   * The argument order must match the order in which bind passes the views; with twelve
   * parameters, several of one type, a swap would still compile yet bind fields to the wrong
   * views.
   */
  private ActivityPersonalInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBindEmail, @NonNull ConstraintLayout clCancellationAccount,
      @NonNull ConstraintLayout clEditPassword, @NonNull ConstraintLayout clHeadPortrait,
      @NonNull ConstraintLayout clNickname, @NonNull ImageView ivEmail,
      @NonNull ImageView ivHeadPortrait, @NonNull TextView tvCancellationAccount,
      @NonNull TextView tvEmail, @NonNull TextView tvLogout, @NonNull TextView tvNickname,
      @NonNull TextView tvNicknameL) {
    this.rootView = rootView;
    this.clBindEmail = clBindEmail;
    this.clCancellationAccount = clCancellationAccount;
    this.clEditPassword = clEditPassword;
    this.clHeadPortrait = clHeadPortrait;
    this.clNickname = clNickname;
    this.ivEmail = ivEmail;
    this.ivHeadPortrait = ivHeadPortrait;
    this.tvCancellationAccount = tvCancellationAccount;
    this.tvEmail = tvEmail;
    this.tvLogout = tvLogout;
    this.tvNickname = tvNickname;
    this.tvNicknameL = tvNicknameL;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no LayoutParams from a parent and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root; when attachToParent is true,
    // parent.addView below does the attaching, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_personal_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInformationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.cl_bind_email;
      // A view found under this id but of another class fails with ClassCastException at this
      // assignment, because findChildViewById's generic result is cast to the declared type.
      ConstraintLayout clBindEmail = ViewBindings.findChildViewById(rootView, id);
      if (clBindEmail == null) {
        break missingId;
      }

      id = R.id.cl_cancellation_account;
      ConstraintLayout clCancellationAccount = ViewBindings.findChildViewById(rootView, id);
      if (clCancellationAccount == null) {
        break missingId;
      }

      id = R.id.cl_edit_password;
      ConstraintLayout clEditPassword = ViewBindings.findChildViewById(rootView, id);
      if (clEditPassword == null) {
        break missingId;
      }

      id = R.id.cl_head_portrait;
      ConstraintLayout clHeadPortrait = ViewBindings.findChildViewById(rootView, id);
      if (clHeadPortrait == null) {
        break missingId;
      }

      id = R.id.cl_nickname;
      ConstraintLayout clNickname = ViewBindings.findChildViewById(rootView, id);
      if (clNickname == null) {
        break missingId;
      }

      id = R.id.iv_email;
      ImageView ivEmail = ViewBindings.findChildViewById(rootView, id);
      if (ivEmail == null) {
        break missingId;
      }

      id = R.id.iv_head_portrait;
      ImageView ivHeadPortrait = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadPortrait == null) {
        break missingId;
      }

      id = R.id.tv_cancellation_account;
      TextView tvCancellationAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvCancellationAccount == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_nickname_l;
      TextView tvNicknameL = ViewBindings.findChildViewById(rootView, id);
      if (tvNicknameL == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException in this cast.
      return new ActivityPersonalInformationBinding((ConstraintLayout) rootView, clBindEmail,
          clCancellationAccount, clEditPassword, clHeadPortrait, clNickname, ivEmail, ivHeadPortrait,
          tvCancellationAccount, tvEmail, tvLogout, tvNickname, tvNicknameL);
    }
    // getResourceName gives the package-qualified form, e.g. "com.raltanor.spotled:id/tv_nickname_l".
    // It throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
