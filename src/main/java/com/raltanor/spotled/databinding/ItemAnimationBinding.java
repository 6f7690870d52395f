/*
 * Binds the item_animation layout to typed fields. inflate builds the tree and passes its root to
 * bind, which looks up eight child views by id and hands them, with the root, to the private
 * constructor. bind needs every id to be present and the root to be a ConstraintLayout, and
 * otherwise it throws before any instance exists, so a returned binding has all fields set.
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

import com.google.android.material.card.MaterialCardView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PressImageView;

public final class ItemAnimationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAddOperation;

  /**
   * Five image fields are declared as PressImageView and only ivImage as plain ImageView. bind
   * casts each found view to its declared type.
   */
  @NonNull
  public final PressImageView ivAddPreview;

  @NonNull
  public final PressImageView ivCopy;

  @NonNull
  public final PressImageView ivDel;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final PressImageView ivPhotoPreview;

  @NonNull
  public final PressImageView ivPicPreview;

  /**
   * A view under mc_view must be a MaterialCardView from the Material Components library, or the
   * typed lookup in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialCardView mcView;

  /**
   * Private, so instances come only from bind after every lookup has returned non-null. Arguments
   * are stored without further checks.
   */
  private ItemAnimationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAddOperation, @NonNull PressImageView ivAddPreview,
      @NonNull PressImageView ivCopy, @NonNull PressImageView ivDel, @NonNull ImageView ivImage,
      @NonNull PressImageView ivPhotoPreview, @NonNull PressImageView ivPicPreview,
      @NonNull MaterialCardView mcView) {
    this.rootView = rootView;
    this.clAddOperation = clAddOperation;
    this.ivAddPreview = ivAddPreview;
    this.ivCopy = ivCopy;
    this.ivDel = ivDel;
    this.ivImage = ivImage;
    this.ivPhotoPreview = ivPhotoPreview;
    this.ivPicPreview = ivPicPreview;
    this.mcView = mcView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflater returns the layout's own root, which is what bind needs. A
    // non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.item_animation, parent, false);
    // parent must be non-null when attachToParent is true, since it is used without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnimationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked in this order, stopping at the first miss. If iv_add_preview and iv_del were both
      // absent, the message would name only iv_add_preview.
      id = R.id.cl_add_operation;
      ConstraintLayout clAddOperation = ViewBindings.findChildViewById(rootView, id);
      if (clAddOperation == null) {
        break missingId;
      }

      id = R.id.iv_add_preview;
      PressImageView ivAddPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivAddPreview == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      PressImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_del;
      PressImageView ivDel = ViewBindings.findChildViewById(rootView, id);
      if (ivDel == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_photo_preview;
      PressImageView ivPhotoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotoPreview == null) {
        break missingId;
      }

      id = R.id.iv_pic_preview;
      PressImageView ivPicPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPicPreview == null) {
        break missingId;
      }

      id = R.id.mc_view;
      MaterialCardView mcView = ViewBindings.findChildViewById(rootView, id);
      if (mcView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all eight lookups pass. A root of any other
      // class throws ClassCastException here.
      return new ItemAnimationBinding((ConstraintLayout) rootView, clAddOperation, ivAddPreview,
          ivCopy, ivDel, ivImage, ivPhotoPreview, ivPicPreview, mcView);
    }
    // id still holds the lookup that broke out of the block, and getResourceName turns it into the
    // readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
