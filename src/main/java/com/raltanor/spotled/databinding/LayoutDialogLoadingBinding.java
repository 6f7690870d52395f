/*
 * Binds the layout_dialog_loading tree, whose RelativeLayout root also serves as
 * dialogLoadingView, together with a ProgressBar and a TextView. The inflate overloads inflate the
 * layout and pass its root to bind. bind looks up the two children by id and throws a
 * NullPointerException naming the first one missing.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class LayoutDialogLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind assigns it from the root rather than by lookup.
   */
  @NonNull
  public final RelativeLayout dialogLoadingView;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TextView tipTextView;

  private LayoutDialogLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogLoadingView, @NonNull ProgressBar loadingProgressBar,
      @NonNull TextView tipTextView) {
    this.rootView = rootView;
    this.dialogLoadingView = dialogLoadingView;
    this.loadingProgressBar = loadingProgressBar;
    this.tipTextView = tipTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives this layout's root, not parent; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.layout_dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before id is first set, which compiles because no break can happen until a
      // lookup has assigned id; a non-RelativeLayout root throws ClassCastException here.
      RelativeLayout dialogLoadingView = (RelativeLayout) rootView;

      id = R.id.loading_progressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.tipTextView;
      TextView tipTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipTextView == null) {
        break missingId;
      }

      return new LayoutDialogLoadingBinding((RelativeLayout) rootView, dialogLoadingView,
          loadingProgressBar, tipTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
