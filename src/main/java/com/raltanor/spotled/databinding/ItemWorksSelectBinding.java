/*
 * Binds the item_works_select layout to typed view references: inflate expands the layout and
 * passes its root to bind, which finds the image view and the card by ID and wraps them with the
 * root ConstraintLayout. Callers reach the views through the public fields and the whole item
 * through getRoot.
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

import com.google.android.material.card.MaterialCardView;
import com.raltanor.spotled.R;

public final class ItemWorksSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final MaterialCardView mcImage;

  private ItemWorksSelectBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImage,
      @NonNull MaterialCardView mcImage) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.mcImage = mcImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorksSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorksSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, with parent used only for layout params; attaching
    // happens in the next step through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_works_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorksSelectBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends each failed lookup to one error path, and id holds the ID last
    // tried, so the exception names the first view not found, e.g. mc_image when iv_image was
    // found.
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = (ImageView) rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.mc_image;
      MaterialCardView mcImage = (MaterialCardView) rootView.findViewById(id);
      if (mcImage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind expects the root view of this layout.
      return new ItemWorksSelectBinding((ConstraintLayout) rootView, ivImage, mcImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
