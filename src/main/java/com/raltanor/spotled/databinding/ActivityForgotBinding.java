/*
 * Turns the activity_forgot layout into a holder of its ConstraintLayout root plus five EditText
 * and three TextView fields. Both inflate overloads build the view tree and hand its root to bind,
 * which looks up the eight views one at a time and either constructs the holder with all of them
 * or throws naming the first absent ID. Callers use getRoot as the screen content and the public
 * fields afterwards; the fields are final, so one holder stays tied to one view tree.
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

public final class ActivityForgotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etForgotConfirmPassword;

  @NonNull
  public final EditText etForgotEmail;

  @NonNull
  public final EditText etForgotOriginalPassword;

  @NonNull
  public final EditText etForgotPassword;

  @NonNull
  public final EditText etForgotVerificationCode;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvForgotConfirm;

  @NonNull
  public final TextView tvForgotVerificationCode;

  /**
   * Private, so instances come only from bind, which passes each view only after finding it.
   */
  private ActivityForgotBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etForgotConfirmPassword, @NonNull EditText etForgotEmail,
      @NonNull EditText etForgotOriginalPassword, @NonNull EditText etForgotPassword,
      @NonNull EditText etForgotVerificationCode, @NonNull TextView tvForgetPassword,
      @NonNull TextView tvForgotConfirm, @NonNull TextView tvForgotVerificationCode) {
    this.rootView = rootView;
    this.etForgotConfirmPassword = etForgotConfirmPassword;
    this.etForgotEmail = etForgotEmail;
    this.etForgotOriginalPassword = etForgotOriginalPassword;
    this.etForgotPassword = etForgotPassword;
    this.etForgotVerificationCode = etForgotVerificationCode;
    this.tvForgetPassword = tvForgetPassword;
    this.tvForgotConfirm = tvForgotConfirm;
    this.tvForgotVerificationCode = tvForgotVerificationCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a parent supply layout params, yet returns the
    // layout's root rather than the parent, which bind needs for its cast and lookups.
    View root = inflater.inflate(R.layout.activity_forgot, parent, false);
    // A true flag needs a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found, for the error message.
    int id;
    // The checks run in this fixed order and stop at the first null, so with both et_forgot_email
    // and tv_forgot_confirm absent only et_forgot_email is reported; every break skips the return
    // below.
    missingId: {
      id = R.id.et_forgot_confirm_password;
      // findChildViewById searches the views under rootView for the id and returns null when none
      // matches, rather than throwing.
      EditText etForgotConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etForgotConfirmPassword == null) {
        break missingId;
      }

      id = R.id.et_forgot_email;
      EditText etForgotEmail = ViewBindings.findChildViewById(rootView, id);
      if (etForgotEmail == null) {
        break missingId;
      }

      id = R.id.et_forgot_original_password;
      EditText etForgotOriginalPassword = ViewBindings.findChildViewById(rootView, id);
      if (etForgotOriginalPassword == null) {
        break missingId;
      }

      id = R.id.et_forgot_password;
      EditText etForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (etForgotPassword == null) {
        break missingId;
      }

      id = R.id.et_forgot_verification_code;
      EditText etForgotVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (etForgotVerificationCode == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_forgot_confirm;
      TextView tvForgotConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotConfirm == null) {
        break missingId;
      }

      id = R.id.tv_forgot_verification_code;
      TextView tvForgotVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotVerificationCode == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast needs rootView to be a
      // ConstraintLayout, or a ClassCastException is thrown instead.
      return new ActivityForgotBinding((ConstraintLayout) rootView, etForgotConfirmPassword,
          etForgotEmail, etForgotOriginalPassword, etForgotPassword, etForgotVerificationCode,
          tvForgetPassword, tvForgotConfirm, tvForgotVerificationCode);
    }
    // getResourceName gives the full name, for example "com.raltanor.spotled:id/et_forgot_email" when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null makes a layout missing any required view fail when
    // it is bound rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
