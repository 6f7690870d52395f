/*
 * Binds the microphone layout, whose root is a RelativeLayout containing a nested RelativeLayout,
 * a TextView and a VisualizerView from the app's view package. inflate builds the tree and calls
 * bind. bind finds the three children by id and returns the instance, or throws naming the first
 * one it could not find.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.VisualizerView;

public final class ActivityMicrophoneBinding implements ViewBinding {
  /**
   * Stored as RelativeLayout, so getRoot narrows ViewBinding's View return type to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlOperation;

  @NonNull
  public final TextView tvOperation;

  @NonNull
  public final VisualizerView visualizerView;

  private ActivityMicrophoneBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlOperation, @NonNull TextView tvOperation,
      @NonNull VisualizerView visualizerView) {
    this.rootView = rootView;
    this.rlOperation = rlOperation;
    this.tvOperation = tvOperation;
    this.visualizerView = visualizerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMicrophoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMicrophoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the parent only sets LayoutParams; attaching happens next, and only
    // when requested.
    View root = inflater.inflate(R.layout.activity_microphone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMicrophoneBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.rl_operation;
      RelativeLayout rlOperation = ViewBindings.findChildViewById(rootView, id);
      if (rlOperation == null) {
        break missingId;
      }

      id = R.id.tv_operation;
      TextView tvOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvOperation == null) {
        break missingId;
      }

      id = R.id.visualizer_view;
      // Looked up last, so it is reported only when rl_operation and tv_operation were both found.
      VisualizerView visualizerView = ViewBindings.findChildViewById(rootView, id);
      if (visualizerView == null) {
        break missingId;
      }

      // This binding casts its root to RelativeLayout, not ConstraintLayout; a root of another
      // class throws ClassCastException.
      return new ActivityMicrophoneBinding((RelativeLayout) rootView, rlOperation, tvOperation,
          visualizerView);
    }
    // id holds whichever of the three lookups broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
