/*
 * Binds the hardware-setting layout, whose ConstraintLayout root contains three custom views from
 * the app's view package and one TextView. inflate builds the tree and hands it to bind. bind
 * finds each of the four views by id and builds the instance only when all four exist; otherwise
 * it throws with the name of the first one missing.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.LightBrightnessView;
import com.raltanor.spotled.view.ScreenFlipStatusSelectionView;
import com.raltanor.spotled.view.SpeedSelectionView;

public final class ActivityHardwareSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScreenFlipStatusSelectionView screenFlipStatusView;

  @NonNull
  public final TextView tvScreenFlipState;

  @NonNull
  public final LightBrightnessView viewLightBrightness;

  @NonNull
  public final SpeedSelectionView viewSpeedSelection;

  /**
   * Called only from bind, once all four views are known to be present.
   */
  private ActivityHardwareSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScreenFlipStatusSelectionView screenFlipStatusView,
      @NonNull TextView tvScreenFlipState, @NonNull LightBrightnessView viewLightBrightness,
      @NonNull SpeedSelectionView viewSpeedSelection) {
    this.rootView = rootView;
    this.screenFlipStatusView = screenFlipStatusView;
    this.tvScreenFlipState = tvScreenFlipState;
    this.viewLightBrightness = viewLightBrightness;
    this.viewSpeedSelection = viewSpeedSelection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHardwareSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHardwareSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is always the layout root; attaching to
    // parent, if requested, is done by hand afterwards.
    View root = inflater.inflate(R.layout.activity_hardware_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHardwareSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.screen_flip_status_view;
      // The generic lookup takes its type from this assignment, so a view with this id that is not
      // a ScreenFlipStatusSelectionView throws ClassCastException rather than the missing-view
      // error.
      ScreenFlipStatusSelectionView screenFlipStatusView = ViewBindings.findChildViewById(rootView, id);
      if (screenFlipStatusView == null) {
        break missingId;
      }

      id = R.id.tv_screen_flip_state;
      TextView tvScreenFlipState = ViewBindings.findChildViewById(rootView, id);
      if (tvScreenFlipState == null) {
        break missingId;
      }

      id = R.id.view_light_brightness;
      LightBrightnessView viewLightBrightness = ViewBindings.findChildViewById(rootView, id);
      if (viewLightBrightness == null) {
        break missingId;
      }

      id = R.id.view_speed_selection;
      SpeedSelectionView viewSpeedSelection = ViewBindings.findChildViewById(rootView, id);
      if (viewSpeedSelection == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this cast is the only check of its class.
      return new ActivityHardwareSettingBinding((ConstraintLayout) rootView, screenFlipStatusView,
          tvScreenFlipState, viewLightBrightness, viewSpeedSelection);
    }
    // For example, if only view_speed_selection is absent, the first three lookups pass and id
    // ends as R.id.view_speed_selection, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
