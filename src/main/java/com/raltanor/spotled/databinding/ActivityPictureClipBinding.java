/*
 * Binds the activity_picture_clip layout, whose root is a ConstraintLayout, to three child views:
 * an ImageView, a ConstraintLayout and a PictureClipView. inflate inflates without attaching,
 * optionally adds the root to parent, and passes the root to bind. bind throws unless all three
 * ids resolve, so a returned binding always has every field set.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PictureClipView;

public final class ActivityPictureClipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivRotate;

  /**
   * Typed ConstraintLayout; a view under R.id.ll_rotate of another class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout llRotate;

  @NonNull
  public final PictureClipView picClip;

  private ActivityPictureClipBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivRotate, @NonNull ConstraintLayout llRotate,
      @NonNull PictureClipView picClip) {
    this.rootView = rootView;
    this.ivRotate = ivRotate;
    this.llRotate = llRotate;
    this.picClip = picClip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPictureClipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPictureClipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so root stays this layout's top view; parent only lends
    // LayoutParams, and a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_picture_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPictureClipBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.iv_rotate;
      ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.ll_rotate;
      ConstraintLayout llRotate = ViewBindings.findChildViewById(rootView, id);
      if (llRotate == null) {
        break missingId;
      }

      id = R.id.pic_clip;
      PictureClipView picClip = ViewBindings.findChildViewById(rootView, id);
      if (picClip == null) {
        break missingId;
      }

      return new ActivityPictureClipBinding((ConstraintLayout) rootView, ivRotate, llRotate,
          picClip);
    }
    // Any of the three ids can land here; id holds the last one assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
