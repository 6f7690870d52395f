/*
 * Binds the tree from R.layout.layout_location_permissions_dialog: five buttons, two images, two
 * nested linear layouts and two text views, plus the root itself exposed a second time as
 * layoutBg. inflate builds the tree and hands its root to bind. bind looks up each required child
 * by id and throws on the first one that is absent. Only a complete set reaches the private
 * constructor, and all references are final once set.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class LayoutLocationPermissionsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAllowAll;

  @NonNull
  public final Button btnAllowOnlyWhileUsing;

  @NonNull
  public final Button btnDeny;

  @NonNull
  public final Button btnNeg;

  @NonNull
  public final Button btnPos;

  @NonNull
  public final ImageView ivLine;

  @NonNull
  public final ImageView ivLocation;

  /**
   * This is the same object as rootView. It is taken from the root rather than looked up, so it
   * has no missing-id case.
   */
  @NonNull
  public final LinearLayout layoutBg;

  @NonNull
  public final LinearLayout llConfirmBtn;

  @NonNull
  public final LinearLayout llConfirmBtn2;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Receives the root twice, once for the private rootView and once as layoutBg.
   */
  private LayoutLocationPermissionsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAllowAll, @NonNull Button btnAllowOnlyWhileUsing, @NonNull Button btnDeny,
      @NonNull Button btnNeg, @NonNull Button btnPos, @NonNull ImageView ivLine,
      @NonNull ImageView ivLocation, @NonNull LinearLayout layoutBg, @NonNull LinearLayout llConfirmBtn,
      @NonNull LinearLayout llConfirmBtn2, @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAllowAll = btnAllowAll;
    this.btnAllowOnlyWhileUsing = btnAllowOnlyWhileUsing;
    this.btnDeny = btnDeny;
    this.btnNeg = btnNeg;
    this.btnPos = btnPos;
    this.ivLine = ivLine;
    this.ivLocation = ivLocation;
    this.layoutBg = layoutBg;
    this.llConfirmBtn = llConfirmBtn;
    this.llConfirmBtn2 = llConfirmBtn2;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLocationPermissionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLocationPermissionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here; attaching is done separately
    // below, so bind gets the dialog root itself.
    View root = inflater.inflate(R.layout.layout_location_permissions_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLocationPermissionsDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so a break leaves it holding the id that failed, which
    // the code after the block turns into a resource name.
    missingId: {
      id = R.id.btn_allow_all;
      Button btnAllowAll = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowAll == null) {
        break missingId;
      }

      id = R.id.btn_allow_only_while_using;
      Button btnAllowOnlyWhileUsing = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowOnlyWhileUsing == null) {
        break missingId;
      }

      id = R.id.btn_deny;
      Button btnDeny = ViewBindings.findChildViewById(rootView, id);
      if (btnDeny == null) {
        break missingId;
      }

      id = R.id.btn_neg;
      Button btnNeg = ViewBindings.findChildViewById(rootView, id);
      if (btnNeg == null) {
        break missingId;
      }

      id = R.id.btn_pos;
      Button btnPos = ViewBindings.findChildViewById(rootView, id);
      if (btnPos == null) {
        break missingId;
      }

      id = R.id.iv_line;
      ImageView ivLine = ViewBindings.findChildViewById(rootView, id);
      if (ivLine == null) {
        break missingId;
      }

      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      // There is no lookup and no null check here; the root is cast directly. A root that is not a
      // LinearLayout therefore throws ClassCastException at this point, before ll_confirm_btn and
      // the later children are checked.
      LinearLayout layoutBg = (LinearLayout) rootView;

      id = R.id.ll_confirm_btn;
      LinearLayout llConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (llConfirmBtn == null) {
        break missingId;
      }

      id = R.id.ll_confirm_btn2;
      LinearLayout llConfirmBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (llConfirmBtn2 == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast again for the root field; layoutBg already holds the same object.
      return new LayoutLocationPermissionsDialogBinding((LinearLayout) rootView, btnAllowAll,
          btnAllowOnlyWhileUsing, btnDeny, btnNeg, btnPos, ivLine, ivLocation, layoutBg,
          llConfirmBtn, llConfirmBtn2, tvContent, tvTitle);
    }
    // This is reached only through a break. For example, if btn_allow_all and
    // btn_allow_only_while_using are found but btn_deny is not, id is R.id.btn_deny and the
    // message ends in id/btn_deny.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
