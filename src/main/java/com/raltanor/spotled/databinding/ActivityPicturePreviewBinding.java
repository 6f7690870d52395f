/*
 * Holds the activity_picture_preview layout's ConstraintLayout root and six children: two
 * ConstraintLayouts, a PressImageView, a RecyclerView, a GridSquareView and a SpecialEffectsView.
 * Callers get an instance from one of the inflate overloads, or directly from bind on an existing
 * tree; both routes end in bind's sequential id lookups. A successful bind passes every view to
 * the private constructor. The first null lookup aborts with an exception, so no partly filled
 * binding is returned.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.SpecialEffectsView;

public final class ActivityPicturePreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clPreview;

  @NonNull
  public final ConstraintLayout clSpecialEffects;

  @NonNull
  public final PressImageView ivPlayPreview;

  /**
   * Only the RecyclerView reference is held; this class sets up no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvAnimation;

  @NonNull
  public final GridSquareView viewGridSquare;

  @NonNull
  public final SpecialEffectsView viewSpecialEffects;

  /**
   * Reached only from bind, which checks each argument for null beforehand; arguments map to
   * fields in declaration order.
   */
  private ActivityPicturePreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clPreview, @NonNull ConstraintLayout clSpecialEffects,
      @NonNull PressImageView ivPlayPreview, @NonNull RecyclerView rvAnimation,
      @NonNull GridSquareView viewGridSquare, @NonNull SpecialEffectsView viewSpecialEffects) {
    this.rootView = rootView;
    this.clPreview = clPreview;
    this.clSpecialEffects = clSpecialEffects;
    this.ivPlayPreview = ivPlayPreview;
    this.rvAnimation = rvAnimation;
    this.viewGridSquare = viewGridSquare;
    this.viewSpecialEffects = viewSpecialEffects;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPicturePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given LayoutParams from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPicturePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, so inflate returns the layout root itself rather
    // than parent; a true attachToParent with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_picture_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPicturePreviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.cl_preview;
      ConstraintLayout clPreview = ViewBindings.findChildViewById(rootView, id);
      if (clPreview == null) {
        break missingId;
      }

      id = R.id.cl_special_effects;
      ConstraintLayout clSpecialEffects = ViewBindings.findChildViewById(rootView, id);
      if (clSpecialEffects == null) {
        break missingId;
      }

      id = R.id.iv_play_preview;
      PressImageView ivPlayPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPreview == null) {
        break missingId;
      }

      id = R.id.rv_animation;
      // The generic lookup is cast to RecyclerView at this assignment, so a view of another class
      // with this id throws ClassCastException rather than reaching the null check.
      RecyclerView rvAnimation = ViewBindings.findChildViewById(rootView, id);
      if (rvAnimation == null) {
        break missingId;
      }

      id = R.id.view_grid_square;
      GridSquareView viewGridSquare = ViewBindings.findChildViewById(rootView, id);
      if (viewGridSquare == null) {
        break missingId;
      }

      id = R.id.view_special_effects;
      SpecialEffectsView viewSpecialEffects = ViewBindings.findChildViewById(rootView, id);
      if (viewSpecialEffects == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree passed to bind has a root other than a
      // ConstraintLayout.
      return new ActivityPicturePreviewBinding((ConstraintLayout) rootView, clPreview,
          clSpecialEffects, ivPlayPreview, rvAnimation, viewGridSquare, viewSpecialEffects);
    }
    // Only the first missing id in field order is named, e.g. "com.raltanor.spotled:id/cl_preview" when
    // cl_preview is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
