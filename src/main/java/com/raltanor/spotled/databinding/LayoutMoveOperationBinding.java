/*
 * Binds the tree from R.layout.layout_move_operation, holding seventeen required children: three
 * nested constraint layouts, four PressImageView controls, eight text views and two plain views.
 * bind finds them one by one in field order and hands the complete set to the private constructor.
 * inflate only builds the tree and delegates to bind. The root is kept privately and returned by
 * getRoot, typed as ConstraintLayout, and no reference changes after construction.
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
import com.raltanor.spotled.view.PressImageView;

public final class LayoutMoveOperationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clMove;

  @NonNull
  public final ConstraintLayout clOperation;

  @NonNull
  public final ConstraintLayout clScope;

  @NonNull
  public final PressImageView ivClockwise;

  @NonNull
  public final PressImageView ivCounterclockwise;

  @NonNull
  public final PressImageView ivIncrease;

  @NonNull
  public final PressImageView ivReduce;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvAreaPrompt;

  @NonNull
  public final TextView tvCanvas;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvMove;

  @NonNull
  public final TextView tvOverall;

  @NonNull
  public final TextView tvRotate;

  @NonNull
  public final TextView tvSize;

  /**
   * Typed as plain View, so any view class with id view_blank satisfies the lookup.
   */
  @NonNull
  public final View viewBlank;

  @NonNull
  public final View viewLine;

  private LayoutMoveOperationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMove, @NonNull ConstraintLayout clOperation,
      @NonNull ConstraintLayout clScope, @NonNull PressImageView ivClockwise,
      @NonNull PressImageView ivCounterclockwise, @NonNull PressImageView ivIncrease,
      @NonNull PressImageView ivReduce, @NonNull TextView tvArea, @NonNull TextView tvAreaPrompt,
      @NonNull TextView tvCanvas, @NonNull TextView tvCopy, @NonNull TextView tvMove,
      @NonNull TextView tvOverall, @NonNull TextView tvRotate, @NonNull TextView tvSize,
      @NonNull View viewBlank, @NonNull View viewLine) {
    this.rootView = rootView;
    this.clMove = clMove;
    this.clOperation = clOperation;
    this.clScope = clScope;
    this.ivClockwise = ivClockwise;
    this.ivCounterclockwise = ivCounterclockwise;
    this.ivIncrease = ivIncrease;
    this.ivReduce = ivReduce;
    this.tvArea = tvArea;
    this.tvAreaPrompt = tvAreaPrompt;
    this.tvCanvas = tvCanvas;
    this.tvCopy = tvCopy;
    this.tvMove = tvMove;
    this.tvOverall = tvOverall;
    this.tvRotate = tvRotate;
    this.tvSize = tvSize;
    this.viewBlank = viewBlank;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMoveOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root has no parent-derived
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMoveOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root; attaching, when
    // asked for, happens next through addView.
    View root = inflater.inflate(R.layout.layout_move_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMoveOperationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run top to bottom and stop at the first null. If both tv_copy and view_line were
    // absent, id would end as R.id.tv_copy and only that name would be reported.
    missingId: {
      id = R.id.cl_move;
      ConstraintLayout clMove = ViewBindings.findChildViewById(rootView, id);
      if (clMove == null) {
        break missingId;
      }

      id = R.id.cl_operation;
      ConstraintLayout clOperation = ViewBindings.findChildViewById(rootView, id);
      if (clOperation == null) {
        break missingId;
      }

      id = R.id.cl_scope;
      ConstraintLayout clScope = ViewBindings.findChildViewById(rootView, id);
      if (clScope == null) {
        break missingId;
      }

      id = R.id.iv_clockwise;
      // The lookup's result type is inferred from the variable. A view with this id that is not a
      // PressImageView fails with ClassCastException instead of taking the missing-id path, and
      // the same holds for every typed lookup below.
      PressImageView ivClockwise = ViewBindings.findChildViewById(rootView, id);
      if (ivClockwise == null) {
        break missingId;
      }

      id = R.id.iv_counterclockwise;
      PressImageView ivCounterclockwise = ViewBindings.findChildViewById(rootView, id);
      if (ivCounterclockwise == null) {
        break missingId;
      }

      id = R.id.iv_increase;
      PressImageView ivIncrease = ViewBindings.findChildViewById(rootView, id);
      if (ivIncrease == null) {
        break missingId;
      }

      id = R.id.iv_reduce;
      PressImageView ivReduce = ViewBindings.findChildViewById(rootView, id);
      if (ivReduce == null) {
        break missingId;
      }

      id = R.id.tv_area;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.tv_area_prompt;
      TextView tvAreaPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvAreaPrompt == null) {
        break missingId;
      }

      id = R.id.tv_canvas;
      TextView tvCanvas = ViewBindings.findChildViewById(rootView, id);
      if (tvCanvas == null) {
        break missingId;
      }

      id = R.id.tv_copy;
      TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tv_move;
      TextView tvMove = ViewBindings.findChildViewById(rootView, id);
      if (tvMove == null) {
        break missingId;
      }

      id = R.id.tv_overall;
      TextView tvOverall = ViewBindings.findChildViewById(rootView, id);
      if (tvOverall == null) {
        break missingId;
      }

      id = R.id.tv_rotate;
      TextView tvRotate = ViewBindings.findChildViewById(rootView, id);
      if (tvRotate == null) {
        break missingId;
      }

      id = R.id.tv_size;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.view_blank;
      View viewBlank = ViewBindings.findChildViewById(rootView, id);
      if (viewBlank == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // This is reached only after all seventeen lookups succeed. The root cast is the last check
      // and throws ClassCastException if the layout root is not a ConstraintLayout.
      return new LayoutMoveOperationBinding((ConstraintLayout) rootView, clMove, clOperation,
          clScope, ivClockwise, ivCounterclockwise, ivIncrease, ivReduce, tvArea, tvAreaPrompt,
          tvCanvas, tvCopy, tvMove, tvOverall, tvRotate, tvSize, viewBlank, viewLine);
    }
    // The numeric id becomes its package:id/entry name, so the message names the layout id, such
    // as one ending in id/view_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
