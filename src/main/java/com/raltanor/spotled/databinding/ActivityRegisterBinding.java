/*
 * Wraps the activity_register layout: a ConstraintLayout root holding four EditTexts, two
 * ImageViews and three TextViews, each kept in a public final field. Either inflate overload
 * inflates the layout without attaching, adds it to parent when asked, and delegates to bind. bind
 * resolves the nine ids in field order and calls the private constructor only when all are found;
 * otherwise it throws, so an instance never carries a null view. Nothing in the class reads or
 * changes the views after construction.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; holds the same View that bind was given, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields, constructor parameters and bind's lookups all follow one order, sorted by id name;
   * changing one without the others would assign views of the same type to the wrong fields.
   */
  @NonNull
  public final EditText etRegisterConfirmPassword;

  @NonNull
  public final EditText etRegisterPassword;

  @NonNull
  public final EditText etRegisterUsername;

  @NonNull
  public final EditText etRegisterVerificationCode;

  @NonNull
  public final ImageView ivRegisterAgree;

  @NonNull
  public final ImageView ivRegisterVerificationCode;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvRegisterAgree;

  @NonNull
  public final TextView tvRegisterAnAccount;

  /**
   * Four EditText and three TextView parameters sit side by side, so the compiler cannot catch a
   * swapped argument; bind's call must match this order.
   */
  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etRegisterConfirmPassword, @NonNull EditText etRegisterPassword,
      @NonNull EditText etRegisterUsername, @NonNull EditText etRegisterVerificationCode,
      @NonNull ImageView ivRegisterAgree, @NonNull ImageView ivRegisterVerificationCode,
      @NonNull TextView tvRegister, @NonNull TextView tvRegisterAgree,
      @NonNull TextView tvRegisterAnAccount) {
    this.rootView = rootView;
    this.etRegisterConfirmPassword = etRegisterConfirmPassword;
    this.etRegisterPassword = etRegisterPassword;
    this.etRegisterUsername = etRegisterUsername;
    this.etRegisterVerificationCode = etRegisterVerificationCode;
    this.ivRegisterAgree = ivRegisterAgree;
    this.ivRegisterVerificationCode = ivRegisterVerificationCode;
    this.tvRegister = tvRegister;
    this.tvRegisterAgree = tvRegisterAgree;
    this.tvRegisterAnAccount = tvRegisterAnAccount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent: no LayoutParams from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the layout root; parent, when given, only supplies LayoutParams
    // until the addView below, which throws NullPointerException for a null parent.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.et_register_confirm_password;
      // findChildViewById returns a generic type, so a view with this id but of another class
      // throws ClassCastException on assignment instead of breaking out.
      EditText etRegisterConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etRegisterConfirmPassword == null) {
        break missingId;
      }

      id = R.id.et_register_password;
      EditText etRegisterPassword = ViewBindings.findChildViewById(rootView, id);
      if (etRegisterPassword == null) {
        break missingId;
      }

      id = R.id.et_register_username;
      EditText etRegisterUsername = ViewBindings.findChildViewById(rootView, id);
      if (etRegisterUsername == null) {
        break missingId;
      }

      id = R.id.et_register_verification_code;
      EditText etRegisterVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etRegisterVerificationCode == null) {
        break missingId;
      }

      id = R.id.iv_register_agree;
      ImageView ivRegisterAgree = ViewBindings.findChildViewById(rootView, id);
      if (ivRegisterAgree == null) {
        break missingId;
      }

      id = R.id.iv_register_verification_code;
      ImageView ivRegisterVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (ivRegisterVerificationCode == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_register_agree;
      TextView tvRegisterAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvRegisterAgree == null) {
        break missingId;
      }

      id = R.id.tv_register_an_account;
      TextView tvRegisterAnAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvRegisterAnAccount == null) {
        break missingId;
      }

      // Only reached when all nine lookups succeeded.
      return new ActivityRegisterBinding((ConstraintLayout) rootView, etRegisterConfirmPassword,
          etRegisterPassword, etRegisterUsername, etRegisterVerificationCode, ivRegisterAgree,
          ivRegisterVerificationCode, tvRegister, tvRegisterAgree, tvRegisterAnAccount);
    }
    // The reported name is package-qualified, such as "com.raltanor.spotled:id/tv_register_an_account".
    // An id unknown to the resources throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
