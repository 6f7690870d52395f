/*
 * Binds the activity_gif layout, whose root is a LinearLayout, to a holder of eight child views:
 * three ImageViews, a PictureView, three LinearLayouts and a RecyclerView. Either inflate overload
 * ends in bind, which finds each child under the root in a fixed order and builds the holder only
 * once all are present, otherwise throwing with the missing ID's name. getRoot returns the same
 * LinearLayout every time, for use as the screen content.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PictureView;

public final class ActivityGifBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAfter;

  @NonNull
  public final ImageView ivBefore;

  @NonNull
  public final ImageView ivDivide;

  @NonNull
  public final PictureView ivPicture;

  @NonNull
  public final LinearLayout llAfter;

  @NonNull
  public final LinearLayout llBefore;

  @NonNull
  public final LinearLayout llDivide;

  @NonNull
  public final RecyclerView rvPicture;

  /**
   * Private constructor; bind is its only caller, so it receives only views that bind found.
   */
  private ActivityGifBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAfter,
      @NonNull ImageView ivBefore, @NonNull ImageView ivDivide, @NonNull PictureView ivPicture,
      @NonNull LinearLayout llAfter, @NonNull LinearLayout llBefore, @NonNull LinearLayout llDivide,
      @NonNull RecyclerView rvPicture) {
    this.rootView = rootView;
    this.ivAfter = ivAfter;
    this.ivBefore = ivBefore;
    this.ivDivide = ivDivide;
    this.ivPicture = ivPicture;
    this.llAfter = llAfter;
    this.llBefore = llBefore;
    this.llDivide = llDivide;
    this.rvPicture = rvPicture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGifBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is created without parent layout params
    // and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns the layout's root; attaching is done below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_gif, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGifBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found, for the error message.
    int id;
    // A break skips the return and lands on the error path; lookups go from iv_after to
    // rv_picture, so a layout missing both iv_before and rv_picture reports iv_before.
    missingId: {
      id = R.id.iv_after;
      ImageView ivAfter = ViewBindings.findChildViewById(rootView, id);
      if (ivAfter == null) {
        break missingId;
      }

      id = R.id.iv_before;
      ImageView ivBefore = ViewBindings.findChildViewById(rootView, id);
      if (ivBefore == null) {
        break missingId;
      }

      id = R.id.iv_divide;
      ImageView ivDivide = ViewBindings.findChildViewById(rootView, id);
      if (ivDivide == null) {
        break missingId;
      }

      id = R.id.iv_picture;
      // The lookup's result is typed by the local it is assigned to, so the view under iv_picture
      // must be a PictureView or the assignment throws ClassCastException instead of reaching the
      // missing-view message.
      PictureView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.ll_after;
      LinearLayout llAfter = ViewBindings.findChildViewById(rootView, id);
      if (llAfter == null) {
        break missingId;
      }

      id = R.id.ll_before;
      LinearLayout llBefore = ViewBindings.findChildViewById(rootView, id);
      if (llBefore == null) {
        break missingId;
      }

      id = R.id.ll_divide;
      LinearLayout llDivide = ViewBindings.findChildViewById(rootView, id);
      if (llDivide == null) {
        break missingId;
      }

      id = R.id.rv_picture;
      RecyclerView rvPicture = ViewBindings.findChildViewById(rootView, id);
      if (rvPicture == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout; binding a view of another type throws ClassCastException
      // here, after all child lookups have passed.
      return new ActivityGifBinding((LinearLayout) rootView, ivAfter, ivBefore, ivDivide, ivPicture,
          llAfter, llBefore, llDivide, rvPicture);
    }
    // The message carries the full resource name, such as "com.raltanor.spotled:id/rv_picture", rather
    // than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
