/*
 * Wraps the layout_alignment tree in one object with a final field per required child: one
 * ConstraintLayout, one ImageView, six PressImageView instances, two ProgressSettingView instances
 * and one plain View. The inflate overloads produce the tree and hand its root to bind. bind
 * performs eleven id lookups in a fixed order and builds the instance only when all succeed. The
 * first absent child ends bind with a NullPointerException naming its id, so no partly filled
 * binding is ever returned.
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
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.ProgressSettingView;

public final class LayoutAlignmentBinding implements ViewBinding {
  /**
   * Exposed only via getRoot; it is the same view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAlignmentMode;

  @NonNull
  public final ImageView ivAlignmentMode;

  /**
   * Typed as PressImageView, so the generic findChildViewById result is cast on assignment in
   * bind, and a view of another class under iv_bottom_alignment fails with ClassCastException.
   */
  @NonNull
  public final PressImageView ivBottomAlignment;

  @NonNull
  public final PressImageView ivCenter;

  @NonNull
  public final PressImageView ivLeft;

  @NonNull
  public final PressImageView ivMiddle;

  @NonNull
  public final PressImageView ivRight;

  @NonNull
  public final PressImageView ivTopAlignment;

  /**
   * pgLineSpacing and pgWordSpacing share one type and are told apart only by the id each is bound
   * from.
   */
  @NonNull
  public final ProgressSettingView pgLineSpacing;

  @NonNull
  public final ProgressSettingView pgWordSpacing;

  /**
   * Typed only as View, so bind accepts any widget found under view_blank.
   */
  @NonNull
  public final View viewBlank;

  /**
   * Private: instances come only from bind, after every argument has been found non-null.
   */
  private LayoutAlignmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAlignmentMode, @NonNull ImageView ivAlignmentMode,
      @NonNull PressImageView ivBottomAlignment, @NonNull PressImageView ivCenter,
      @NonNull PressImageView ivLeft, @NonNull PressImageView ivMiddle,
      @NonNull PressImageView ivRight, @NonNull PressImageView ivTopAlignment,
      @NonNull ProgressSettingView pgLineSpacing, @NonNull ProgressSettingView pgWordSpacing,
      @NonNull View viewBlank) {
    this.rootView = rootView;
    this.clAlignmentMode = clAlignmentMode;
    this.ivAlignmentMode = ivAlignmentMode;
    this.ivBottomAlignment = ivBottomAlignment;
    this.ivCenter = ivCenter;
    this.ivLeft = ivLeft;
    this.ivMiddle = ivMiddle;
    this.ivRight = ivRight;
    this.ivTopAlignment = ivTopAlignment;
    this.pgLineSpacing = pgLineSpacing;
    this.pgWordSpacing = pgWordSpacing;
    this.viewBlank = viewBlank;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAlignmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent-derived LayoutParams and the caller must add it
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAlignmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives this layout's root rather than parent; attaching
    // is left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_alignment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAlignmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run from cl_alignment_mode to view_blank; if several children are missing, only the
    // first in this sequence is reported.
    missingId: {
      id = R.id.cl_alignment_mode;
      ConstraintLayout clAlignmentMode = ViewBindings.findChildViewById(rootView, id);
      if (clAlignmentMode == null) {
        break missingId;
      }

      id = R.id.iv_alignment_mode;
      ImageView ivAlignmentMode = ViewBindings.findChildViewById(rootView, id);
      if (ivAlignmentMode == null) {
        break missingId;
      }

      id = R.id.iv_bottom_alignment;
      PressImageView ivBottomAlignment = ViewBindings.findChildViewById(rootView, id);
      if (ivBottomAlignment == null) {
        break missingId;
      }

      id = R.id.iv_center;
      PressImageView ivCenter = ViewBindings.findChildViewById(rootView, id);
      if (ivCenter == null) {
        break missingId;
      }

      id = R.id.iv_left;
      PressImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_middle;
      PressImageView ivMiddle = ViewBindings.findChildViewById(rootView, id);
      if (ivMiddle == null) {
        break missingId;
      }

      id = R.id.iv_right;
      PressImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.iv_top_alignment;
      PressImageView ivTopAlignment = ViewBindings.findChildViewById(rootView, id);
      if (ivTopAlignment == null) {
        break missingId;
      }

      id = R.id.pg_line_spacing;
      ProgressSettingView pgLineSpacing = ViewBindings.findChildViewById(rootView, id);
      if (pgLineSpacing == null) {
        break missingId;
      }

      id = R.id.pg_word_spacing;
      ProgressSettingView pgWordSpacing = ViewBindings.findChildViewById(rootView, id);
      if (pgWordSpacing == null) {
        break missingId;
      }

      id = R.id.view_blank;
      View viewBlank = ViewBindings.findChildViewById(rootView, id);
      if (viewBlank == null) {
        break missingId;
      }

      // The root itself is not looked up but cast, so a root of another class fails here with
      // ClassCastException.
      return new LayoutAlignmentBinding((ConstraintLayout) rootView, clAlignmentMode,
          ivAlignmentMode, ivBottomAlignment, ivCenter, ivLeft, ivMiddle, ivRight, ivTopAlignment,
          pgLineSpacing, pgWordSpacing, viewBlank);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
