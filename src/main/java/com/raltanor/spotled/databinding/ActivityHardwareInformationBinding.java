/*
 * Holds direct references to the views of the hardware-information layout: a ConstraintLayout root
 * with two LinearLayout rows and nine TextViews. The two inflate overloads build the view tree and
 * pass it to bind, and bind can also take a tree inflated elsewhere. Either way, bind looks up all
 * eleven ids and only then calls the private constructor, so a finished instance never holds a
 * null view. A tree lacking any of those ids produces an exception instead of a binding.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class ActivityHardwareInformationBinding implements ViewBinding {
  /**
   * Typed as the layout's root class so getRoot can return a ConstraintLayout rather than a plain
   * View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llFirmwareUpgrade;

  @NonNull
  public final LinearLayout llHardwareSetting;

  @NonNull
  public final TextView tvColorType;

  @NonNull
  public final TextView tvColumn;

  @NonNull
  public final TextView tvFirmwareVersion;

  @NonNull
  public final TextView tvHardwareType;

  @NonNull
  public final TextView tvHardwareVersion;

  @NonNull
  public final TextView tvMaxFramesOfAnimation;

  @NonNull
  public final TextView tvMaxNumberOfWords;

  @NonNull
  public final TextView tvReceiveBytes;

  @NonNull
  public final TextView tvRow;

  /**
   * Private so that instances come only from bind, which has already found every view; nothing is
   * checked here.
   */
  private ActivityHardwareInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llFirmwareUpgrade, @NonNull LinearLayout llHardwareSetting,
      @NonNull TextView tvColorType, @NonNull TextView tvColumn,
      @NonNull TextView tvFirmwareVersion, @NonNull TextView tvHardwareType,
      @NonNull TextView tvHardwareVersion, @NonNull TextView tvMaxFramesOfAnimation,
      @NonNull TextView tvMaxNumberOfWords, @NonNull TextView tvReceiveBytes,
      @NonNull TextView tvRow) {
    this.rootView = rootView;
    this.llFirmwareUpgrade = llFirmwareUpgrade;
    this.llHardwareSetting = llHardwareSetting;
    this.tvColorType = tvColorType;
    this.tvColumn = tvColumn;
    this.tvFirmwareVersion = tvFirmwareVersion;
    this.tvHardwareType = tvHardwareType;
    this.tvHardwareVersion = tvHardwareVersion;
    this.tvMaxFramesOfAnimation = tvMaxFramesOfAnimation;
    this.tvMaxNumberOfWords = tvMaxNumberOfWords;
    this.tvReceiveBytes = tvReceiveBytes;
    this.tvRow = tvRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHardwareInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no LayoutParams from one and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHardwareInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when a parent is given. The parent then only supplies the
    // root's LayoutParams, and inflate returns the layout's own root instead of the parent, which
    // is what bind needs.
    View root = inflater.inflate(R.layout.activity_hardware_information, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHardwareInformationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path, so reaching the return
    // means every view was found.
    missingId: {
      // Lookups run in this fixed order. If the two rows are found but tv_color_type is not, id
      // still holds R.id.tv_color_type at the break, so only that name is reported.
      id = R.id.ll_firmware_upgrade;
      LinearLayout llFirmwareUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (llFirmwareUpgrade == null) {
        break missingId;
      }

      id = R.id.ll_hardware_setting;
      LinearLayout llHardwareSetting = ViewBindings.findChildViewById(rootView, id);
      if (llHardwareSetting == null) {
        break missingId;
      }

      id = R.id.tv_color_type;
      TextView tvColorType = ViewBindings.findChildViewById(rootView, id);
      if (tvColorType == null) {
        break missingId;
      }

      id = R.id.tv_column;
      TextView tvColumn = ViewBindings.findChildViewById(rootView, id);
      if (tvColumn == null) {
        break missingId;
      }

      id = R.id.tv_firmware_version;
      TextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tv_hardware_type;
      TextView tvHardwareType = ViewBindings.findChildViewById(rootView, id);
      if (tvHardwareType == null) {
        break missingId;
      }

      id = R.id.tv_hardware_version;
      TextView tvHardwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvHardwareVersion == null) {
        break missingId;
      }

      id = R.id.tv_max_frames_of_animation;
      TextView tvMaxFramesOfAnimation = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxFramesOfAnimation == null) {
        break missingId;
      }

      id = R.id.tv_max_number_of_words;
      TextView tvMaxNumberOfWords = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxNumberOfWords == null) {
        break missingId;
      }

      id = R.id.tv_receive_bytes;
      TextView tvReceiveBytes = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveBytes == null) {
        break missingId;
      }

      id = R.id.tv_row;
      TextView tvRow = ViewBindings.findChildViewById(rootView, id);
      if (tvRow == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed; a root of another class fails here with
      // ClassCastException.
      return new ActivityHardwareInformationBinding((ConstraintLayout) rootView, llFirmwareUpgrade,
          llHardwareSetting, tvColorType, tvColumn, tvFirmwareVersion, tvHardwareType,
          tvHardwareVersion, tvMaxFramesOfAnimation, tvMaxNumberOfWords, tvReceiveBytes, tvRow);
    }
    // Reached only through a break, so id names the first missing view; getResourceName gives its
    // full package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
