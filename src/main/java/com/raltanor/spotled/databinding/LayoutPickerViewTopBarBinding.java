/*
 * Binds the tree from R.layout.layout_picker_view_top_bar: two buttons, a PressImageView and the
 * root ConstraintLayout. The root is exposed both privately as rootView and publicly as clTopBar.
 * bind checks three ids and takes clTopBar straight from the root, while inflate builds the tree
 * and then calls bind.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PressImageView;

public final class LayoutPickerViewTopBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  /**
   * This is the same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final PressImageView ivAbsorbColor;

  private LayoutPickerViewTopBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull ConstraintLayout clTopBar,
      @NonNull PressImageView ivAbsorbColor) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.clTopBar = clTopBar;
    this.ivAbsorbColor = ivAbsorbColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPickerViewTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPickerViewTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching is done below so that bind receives
    // this layout's root.
    View root = inflater.inflate(R.layout.layout_picker_view_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPickerViewTopBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // The root is cast between the button and image checks. A root of the wrong type therefore
      // throws ClassCastException after both buttons are found but before iv_absorb_color is
      // checked.
      ConstraintLayout clTopBar = (ConstraintLayout) rootView;

      id = R.id.iv_absorb_color;
      PressImageView ivAbsorbColor = ViewBindings.findChildViewById(rootView, id);
      if (ivAbsorbColor == null) {
        break missingId;
      }

      return new LayoutPickerViewTopBarBinding((ConstraintLayout) rootView, btnCancel, btnConfirm,
          clTopBar, ivAbsorbColor);
    }
    // For example, with btn_cancel present and btn_confirm absent, id is R.id.btn_confirm and the
    // message ends in id/btn_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
