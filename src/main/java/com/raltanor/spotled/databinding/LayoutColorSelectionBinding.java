/*
 * Collects the eighteen required children of the layout_color_selection tree and its root into one
 * object of final fields. The inflate overloads inflate the layout and pass its root to bind. bind
 * resolves each child by id in field order and constructs the instance only after every lookup
 * succeeds. It only locates views and sets no listeners, adapters, ranges or checked states. A
 * missing child ends bind with a NullPointerException naming the first absent id.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.ShapeTextView;
import com.raltanor.spotled.view.colorpicker.ColorPickerView;

public final class LayoutColorSelectionBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to ConstraintLayout, so any other root
   * class fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clB;

  @NonNull
  public final ConstraintLayout clG;

  @NonNull
  public final ConstraintLayout clR;

  @NonNull
  public final ConstraintLayout clRgb;

  /**
   * Declared as ColorPickerView, so the lookup in bind casts to that class, and a different view
   * under color_picker_view throws ClassCastException.
   */
  @NonNull
  public final ColorPickerView colorPickerView;

  /**
   * rbRgb and tbHsb are both RadioButton fields; bind checks each only for presence and class, not
   * for membership in rgColor.
   */
  @NonNull
  public final RadioButton rbRgb;

  @NonNull
  public final RadioGroup rgColor;

  @NonNull
  public final RelativeLayout rlColor;

  @NonNull
  public final RecyclerView rvColor;

  /**
   * The three SeekBar fields are bound as found, with no progress or maximum set here.
   */
  @NonNull
  public final SeekBar sbB;

  @NonNull
  public final SeekBar sbG;

  @NonNull
  public final SeekBar sbR;

  @NonNull
  public final RadioButton tbHsb;

  @NonNull
  public final TextView tvB;

  /**
   * tvColor is the only ShapeTextView; tvB, tvG and tvR are plain TextView fields.
   */
  @NonNull
  public final ShapeTextView tvColor;

  @NonNull
  public final TextView tvG;

  @NonNull
  public final TextView tvR;

  @NonNull
  public final View viewBlank;

  /**
   * Private and reached only from bind, which has already verified that all eighteen children are
   * non-null.
   */
  private LayoutColorSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clB, @NonNull ConstraintLayout clG, @NonNull ConstraintLayout clR,
      @NonNull ConstraintLayout clRgb, @NonNull ColorPickerView colorPickerView,
      @NonNull RadioButton rbRgb, @NonNull RadioGroup rgColor, @NonNull RelativeLayout rlColor,
      @NonNull RecyclerView rvColor, @NonNull SeekBar sbB, @NonNull SeekBar sbG,
      @NonNull SeekBar sbR, @NonNull RadioButton tbHsb, @NonNull TextView tvB,
      @NonNull ShapeTextView tvColor, @NonNull TextView tvG, @NonNull TextView tvR,
      @NonNull View viewBlank) {
    this.rootView = rootView;
    this.clB = clB;
    this.clG = clG;
    this.clR = clR;
    this.clRgb = clRgb;
    this.colorPickerView = colorPickerView;
    this.rbRgb = rbRgb;
    this.rgColor = rgColor;
    this.rlColor = rlColor;
    this.rvColor = rvColor;
    this.sbB = sbB;
    this.sbG = sbG;
    this.sbR = sbR;
    this.tbHsb = tbHsb;
    this.tvB = tvB;
    this.tvColor = tvColor;
    this.tvG = tvG;
    this.tvR = tvR;
    this.viewBlank = viewBlank;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutColorSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is not attached and gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutColorSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns this layout's root, which bind needs; attaching
    // is done by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_color_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutColorSelectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Checks run in field order; for example, with rv_color and tv_color both absent the message
    // names rv_color, because its check is the ninth and tv_color's is the fifteenth.
    missingId: {
      id = R.id.cl_b;
      ConstraintLayout clB = ViewBindings.findChildViewById(rootView, id);
      if (clB == null) {
        break missingId;
      }

      id = R.id.cl_g;
      ConstraintLayout clG = ViewBindings.findChildViewById(rootView, id);
      if (clG == null) {
        break missingId;
      }

      id = R.id.cl_r;
      ConstraintLayout clR = ViewBindings.findChildViewById(rootView, id);
      if (clR == null) {
        break missingId;
      }

      id = R.id.cl_rgb;
      ConstraintLayout clRgb = ViewBindings.findChildViewById(rootView, id);
      if (clRgb == null) {
        break missingId;
      }

      id = R.id.color_picker_view;
      ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerView == null) {
        break missingId;
      }

      id = R.id.rb_rgb;
      RadioButton rbRgb = ViewBindings.findChildViewById(rootView, id);
      if (rbRgb == null) {
        break missingId;
      }

      id = R.id.rg_color;
      RadioGroup rgColor = ViewBindings.findChildViewById(rootView, id);
      if (rgColor == null) {
        break missingId;
      }

      id = R.id.rl_color;
      RelativeLayout rlColor = ViewBindings.findChildViewById(rootView, id);
      if (rlColor == null) {
        break missingId;
      }

      id = R.id.rv_color;
      RecyclerView rvColor = ViewBindings.findChildViewById(rootView, id);
      if (rvColor == null) {
        break missingId;
      }

      id = R.id.sb_b;
      SeekBar sbB = ViewBindings.findChildViewById(rootView, id);
      if (sbB == null) {
        break missingId;
      }

      id = R.id.sb_g;
      SeekBar sbG = ViewBindings.findChildViewById(rootView, id);
      if (sbG == null) {
        break missingId;
      }

      id = R.id.sb_r;
      SeekBar sbR = ViewBindings.findChildViewById(rootView, id);
      if (sbR == null) {
        break missingId;
      }

      id = R.id.tb_hsb;
      RadioButton tbHsb = ViewBindings.findChildViewById(rootView, id);
      if (tbHsb == null) {
        break missingId;
      }

      id = R.id.tv_b;
      TextView tvB = ViewBindings.findChildViewById(rootView, id);
      if (tvB == null) {
        break missingId;
      }

      id = R.id.tv_color;
      ShapeTextView tvColor = ViewBindings.findChildViewById(rootView, id);
      if (tvColor == null) {
        break missingId;
      }

      id = R.id.tv_g;
      TextView tvG = ViewBindings.findChildViewById(rootView, id);
      if (tvG == null) {
        break missingId;
      }

      id = R.id.tv_r;
      TextView tvR = ViewBindings.findChildViewById(rootView, id);
      if (tvR == null) {
        break missingId;
      }

      id = R.id.view_blank;
      View viewBlank = ViewBindings.findChildViewById(rootView, id);
      if (viewBlank == null) {
        break missingId;
      }

      return new LayoutColorSelectionBinding((ConstraintLayout) rootView, clB, clG, clR, clRgb,
          colorPickerView, rbRgb, rgColor, rlColor, rvColor, sbB, sbG, sbR, tbHsb, tvB, tvColor, tvG,
          tvR, viewBlank);
    }
    // id holds the value from the failed lookup, and getResourceName turns it into the full
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
