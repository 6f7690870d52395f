/*
 * Binds the login layout: a ConstraintLayout root holding two EditText fields and five TextViews.
 * inflate produces the tree and delegates to bind. bind checks each of the seven ids in a fixed
 * order and constructs the instance only when every lookup returns a view; the first failure ends
 * the search and is reported by resource name.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etLoginPassword;

  @NonNull
  public final EditText etLoginUsername;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvLoginAgree;

  @NonNull
  public final TextView tvLoginForget;

  @NonNull
  public final TextView tvLoginRegister;

  @NonNull
  public final TextView tvLoginSpotled;

  /**
   * Receives the views bind has already found, in the same order as the lookups.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etLoginPassword, @NonNull EditText etLoginUsername,
      @NonNull TextView tvLogin, @NonNull TextView tvLoginAgree, @NonNull TextView tvLoginForget,
      @NonNull TextView tvLoginRegister, @NonNull TextView tvLoginSpotled) {
    this.rootView = rootView;
    this.etLoginPassword = etLoginPassword;
    this.etLoginUsername = etLoginUsername;
    this.tvLogin = tvLogin;
    this.tvLoginAgree = tvLoginAgree;
    this.tvLoginForget = tvLoginForget;
    this.tvLoginRegister = tvLoginRegister;
    this.tvLoginSpotled = tvLoginSpotled;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the value passed to bind is the layout root even when a
    // parent is given; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Order decides what is reported: if both et_login_password and et_login_username are absent,
    // the password lookup breaks first and only et_login_password appears in the message.
    missingId: {
      id = R.id.et_login_password;
      EditText etLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (etLoginPassword == null) {
        break missingId;
      }

      id = R.id.et_login_username;
      EditText etLoginUsername = ViewBindings.findChildViewById(rootView, id);
      if (etLoginUsername == null) {
        break missingId;
      }

      id = R.id.tv_login;
      // tvLogin is looked up as a TextView; a view with this id of an unrelated class fails the
      // assignment with ClassCastException.
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_login_agree;
      TextView tvLoginAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginAgree == null) {
        break missingId;
      }

      id = R.id.tv_login_forget;
      TextView tvLoginForget = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginForget == null) {
        break missingId;
      }

      id = R.id.tv_login_register;
      TextView tvLoginRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginRegister == null) {
        break missingId;
      }

      id = R.id.tv_login_spotled;
      TextView tvLoginSpotled = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSpotled == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views; the root is then cast to
      // ConstraintLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, etLoginPassword, etLoginUsername,
          tvLogin, tvLoginAgree, tvLoginForget, tvLoginRegister, tvLoginSpotled);
    }
    // The message carries the full resource name from getResourceName, for instance one ending in
    // id/tv_login_forget.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
