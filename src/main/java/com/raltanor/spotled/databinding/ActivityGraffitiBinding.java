/*
 * Turns the activity_graffiti layout, rooted in a ConstraintLayout, into a holder of twenty-nine
 * child views: layout containers, plain ImageViews, PressImageViews, a HorizontalScrollView, a
 * TextView and a GridSquareView. Both inflate overloads create the view tree and pass its root to
 * bind, which looks every child up under the root in one fixed order and builds the holder only
 * when all twenty-nine are present. On the first absent view bind throws with that view's resource
 * name, so the layout and this class must list the same IDs. The fields are final, so each holder
 * stays tied to the tree it was bound to.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.PressImageView;

public final class ActivityGraffitiBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomContent;

  @NonNull
  public final ConstraintLayout clEraser;

  @NonNull
  public final ConstraintLayout clFlipDraw;

  /**
   * Unlike the other cl fields, this one is a LinearLayout; the field type follows the view's
   * class in the layout, not the prefix of its name.
   */
  @NonNull
  public final LinearLayout clGridSquare;

  @NonNull
  public final ConstraintLayout clPen;

  /**
   * Declared as PressImageView, so the layout must give iv_adapt that class; a plain ImageView
   * there would make bind throw ClassCastException at the assignment.
   */
  @NonNull
  public final PressImageView ivAdapt;

  @NonNull
  public final PressImageView ivBoth;

  @NonNull
  public final PressImageView ivCamera;

  @NonNull
  public final PressImageView ivClean;

  @NonNull
  public final ImageView ivColor;

  @NonNull
  public final PressImageView ivEraser;

  @NonNull
  public final ImageView ivEraserOperation;

  @NonNull
  public final ImageView ivFlipDrawOperation;

  @NonNull
  public final PressImageView ivHorizontal;

  @NonNull
  public final ImageView ivMoveOperation;

  @NonNull
  public final PressImageView ivPen;

  @NonNull
  public final ImageView ivPenOperation;

  @NonNull
  public final PressImageView ivPhoto;

  @NonNull
  public final ImageView ivPlayGridSquare;

  @NonNull
  public final PressImageView ivRecover;

  @NonNull
  public final PressImageView ivReduction;

  @NonNull
  public final PressImageView ivRevoke;

  @NonNull
  public final ImageView ivSaveGridSquare;

  @NonNull
  public final PressImageView ivSpecialEffects;

  @NonNull
  public final PressImageView ivVertical;

  @NonNull
  public final LinearLayout llRevoke;

  @NonNull
  public final HorizontalScrollView svOperation;

  @NonNull
  public final TextView tvColor;

  /**
   * Typed as GridSquareView; as with the PressImageView fields, a different class under this ID
   * makes bind fail with ClassCastException.
   */
  @NonNull
  public final GridSquareView viewGridSquare;

  /**
   * Private, so instances come only from bind; its thirty parameters are passed positionally, so
   * adding or removing a view means changing the fields, this signature and the call in bind
   * together, keeping the same order.
   */
  private ActivityGraffitiBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomContent, @NonNull ConstraintLayout clEraser,
      @NonNull ConstraintLayout clFlipDraw, @NonNull LinearLayout clGridSquare,
      @NonNull ConstraintLayout clPen, @NonNull PressImageView ivAdapt,
      @NonNull PressImageView ivBoth, @NonNull PressImageView ivCamera,
      @NonNull PressImageView ivClean, @NonNull ImageView ivColor, @NonNull PressImageView ivEraser,
      @NonNull ImageView ivEraserOperation, @NonNull ImageView ivFlipDrawOperation,
      @NonNull PressImageView ivHorizontal, @NonNull ImageView ivMoveOperation,
      @NonNull PressImageView ivPen, @NonNull ImageView ivPenOperation,
      @NonNull PressImageView ivPhoto, @NonNull ImageView ivPlayGridSquare,
      @NonNull PressImageView ivRecover, @NonNull PressImageView ivReduction,
      @NonNull PressImageView ivRevoke, @NonNull ImageView ivSaveGridSquare,
      @NonNull PressImageView ivSpecialEffects, @NonNull PressImageView ivVertical,
      @NonNull LinearLayout llRevoke, @NonNull HorizontalScrollView svOperation,
      @NonNull TextView tvColor, @NonNull GridSquareView viewGridSquare) {
    this.rootView = rootView;
    this.clBottomContent = clBottomContent;
    this.clEraser = clEraser;
    this.clFlipDraw = clFlipDraw;
    this.clGridSquare = clGridSquare;
    this.clPen = clPen;
    this.ivAdapt = ivAdapt;
    this.ivBoth = ivBoth;
    this.ivCamera = ivCamera;
    this.ivClean = ivClean;
    this.ivColor = ivColor;
    this.ivEraser = ivEraser;
    this.ivEraserOperation = ivEraserOperation;
    this.ivFlipDrawOperation = ivFlipDrawOperation;
    this.ivHorizontal = ivHorizontal;
    this.ivMoveOperation = ivMoveOperation;
    this.ivPen = ivPen;
    this.ivPenOperation = ivPenOperation;
    this.ivPhoto = ivPhoto;
    this.ivPlayGridSquare = ivPlayGridSquare;
    this.ivRecover = ivRecover;
    this.ivReduction = ivReduction;
    this.ivRevoke = ivRevoke;
    this.ivSaveGridSquare = ivSaveGridSquare;
    this.ivSpecialEffects = ivSpecialEffects;
    this.ivVertical = ivVertical;
    this.llRevoke = llRevoke;
    this.svOperation = svOperation;
    this.tvColor = tvColor;
    this.viewGridSquare = viewGridSquare;
  }

  /**
   * Returns the same root on every call; it is the view to use as the screen content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGraffitiBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent and attachToParent false: the root gets no layout params from a
    // container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGraffitiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so the inflater returns the
    // layout's root rather than the parent, which bind needs for its cast; the parent still
    // supplies layout params when present.
    View root = inflater.inflate(R.layout.activity_graffiti, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with attachToParent true and parent null this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGraffitiBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found, for the error message.
    int id;
    // Every break from this block skips the return and falls to the error path below, leaving id
    // on the lookup that failed.
    missingId: {
      // Lookups run in ascending ID name order from cl_bottom_content to view_grid_square; if both
      // cl_eraser and tv_color were absent, the break at cl_eraser ends the search and only it is
      // reported.
      id = R.id.cl_bottom_content;
      // findChildViewById searches the views under rootView and returns null when no view has the
      // ID, and its result is typed by the local it is assigned to.
      ConstraintLayout clBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (clBottomContent == null) {
        break missingId;
      }

      id = R.id.cl_eraser;
      ConstraintLayout clEraser = ViewBindings.findChildViewById(rootView, id);
      if (clEraser == null) {
        break missingId;
      }

      id = R.id.cl_flip_draw;
      ConstraintLayout clFlipDraw = ViewBindings.findChildViewById(rootView, id);
      if (clFlipDraw == null) {
        break missingId;
      }

      id = R.id.cl_grid_square;
      // The local is a LinearLayout to match the field, so a ConstraintLayout under cl_grid_square
      // would fail with ClassCastException here rather than being reported as missing.
      LinearLayout clGridSquare = ViewBindings.findChildViewById(rootView, id);
      if (clGridSquare == null) {
        break missingId;
      }

      id = R.id.cl_pen;
      ConstraintLayout clPen = ViewBindings.findChildViewById(rootView, id);
      if (clPen == null) {
        break missingId;
      }

      id = R.id.iv_adapt;
      // First of the PressImageView lookups; a view found with the right ID but the wrong class
      // throws instead of reaching the missing-view message.
      PressImageView ivAdapt = ViewBindings.findChildViewById(rootView, id);
      if (ivAdapt == null) {
        break missingId;
      }

      id = R.id.iv_both;
      PressImageView ivBoth = ViewBindings.findChildViewById(rootView, id);
      if (ivBoth == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      PressImageView ivCamera = ViewBindings.findChildViewById(rootView, id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_clean;
      PressImageView ivClean = ViewBindings.findChildViewById(rootView, id);
      if (ivClean == null) {
        break missingId;
      }

      id = R.id.iv_color;
      ImageView ivColor = ViewBindings.findChildViewById(rootView, id);
      if (ivColor == null) {
        break missingId;
      }

      id = R.id.iv_eraser;
      PressImageView ivEraser = ViewBindings.findChildViewById(rootView, id);
      if (ivEraser == null) {
        break missingId;
      }

      id = R.id.iv_eraser_operation;
      ImageView ivEraserOperation = ViewBindings.findChildViewById(rootView, id);
      if (ivEraserOperation == null) {
        break missingId;
      }

      id = R.id.iv_flip_draw_operation;
      ImageView ivFlipDrawOperation = ViewBindings.findChildViewById(rootView, id);
      if (ivFlipDrawOperation == null) {
        break missingId;
      }

      id = R.id.iv_horizontal;
      PressImageView ivHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (ivHorizontal == null) {
        break missingId;
      }

      id = R.id.iv_move_operation;
      ImageView ivMoveOperation = ViewBindings.findChildViewById(rootView, id);
      if (ivMoveOperation == null) {
        break missingId;
      }

      id = R.id.iv_pen;
      PressImageView ivPen = ViewBindings.findChildViewById(rootView, id);
      if (ivPen == null) {
        break missingId;
      }

      id = R.id.iv_pen_operation;
      ImageView ivPenOperation = ViewBindings.findChildViewById(rootView, id);
      if (ivPenOperation == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      PressImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_play_grid_square;
      ImageView ivPlayGridSquare = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayGridSquare == null) {
        break missingId;
      }

      id = R.id.iv_recover;
      PressImageView ivRecover = ViewBindings.findChildViewById(rootView, id);
      if (ivRecover == null) {
        break missingId;
      }

      id = R.id.iv_reduction;
      PressImageView ivReduction = ViewBindings.findChildViewById(rootView, id);
      if (ivReduction == null) {
        break missingId;
      }

      id = R.id.iv_revoke;
      PressImageView ivRevoke = ViewBindings.findChildViewById(rootView, id);
      if (ivRevoke == null) {
        break missingId;
      }

      id = R.id.iv_save_grid_square;
      ImageView ivSaveGridSquare = ViewBindings.findChildViewById(rootView, id);
      if (ivSaveGridSquare == null) {
        break missingId;
      }

      id = R.id.iv_special_effects;
      PressImageView ivSpecialEffects = ViewBindings.findChildViewById(rootView, id);
      if (ivSpecialEffects == null) {
        break missingId;
      }

      id = R.id.iv_vertical;
      PressImageView ivVertical = ViewBindings.findChildViewById(rootView, id);
      if (ivVertical == null) {
        break missingId;
      }

      id = R.id.ll_revoke;
      LinearLayout llRevoke = ViewBindings.findChildViewById(rootView, id);
      if (llRevoke == null) {
        break missingId;
      }

      id = R.id.sv_operation;
      // Typed as HorizontalScrollView, so sv_operation must be that class or a subclass of it.
      HorizontalScrollView svOperation = ViewBindings.findChildViewById(rootView, id);
      if (svOperation == null) {
        break missingId;
      }

      id = R.id.tv_color;
      TextView tvColor = ViewBindings.findChildViewById(rootView, id);
      if (tvColor == null) {
        break missingId;
      }

      id = R.id.view_grid_square;
      // Last lookup; only once it succeeds does control reach the return, so a half-built holder
      // never exists.
      GridSquareView viewGridSquare = ViewBindings.findChildViewById(rootView, id);
      if (viewGridSquare == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; the cast throws ClassCastException if rootView
      // is not a ConstraintLayout, after all child lookups have passed.
      return new ActivityGraffitiBinding((ConstraintLayout) rootView, clBottomContent, clEraser,
          clFlipDraw, clGridSquare, clPen, ivAdapt, ivBoth, ivCamera, ivClean, ivColor, ivEraser,
          ivEraserOperation, ivFlipDrawOperation, ivHorizontal, ivMoveOperation, ivPen, ivPenOperation,
          ivPhoto, ivPlayGridSquare, ivRecover, ivReduction, ivRevoke, ivSaveGridSquare,
          ivSpecialEffects, ivVertical, llRevoke, svOperation, tvColor, viewGridSquare);
    }
    // getResourceName turns the id into a full name, such as "com.raltanor.spotled:id/tv_color", so the
    // message points at the layout entry to add.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so a layout lacking any of these views fails when bound, not
    // later when a field is first read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
