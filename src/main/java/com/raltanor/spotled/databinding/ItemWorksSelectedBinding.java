/*
 * Holds typed references to the root and three required children of the item_works_selected
 * layout, built once and never reassigned. Both inflate overloads inflate that layout and pass its
 * root to bind. bind looks up ivImage, mcImage and tvIndex by id in that order and wraps them with
 * the root. When a child is absent, bind stops at the first missing one and throws a
 * NullPointerException with its resource name, so the layout file and this class must change
 * together.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class ItemWorksSelectedBinding implements ViewBinding {
  /**
   * Private so the root is reached only through getRoot; bind casts it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ConstraintLayout mcImage;

  @NonNull
  public final TextView tvIndex;

  private ItemWorksSelectedBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImage,
      @NonNull ConstraintLayout mcImage, @NonNull TextView tvIndex) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.mcImage = mcImage;
    this.tvIndex = tvIndex;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorksSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorksSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because inflate would otherwise return parent
    // instead of this layout's root; parent still supplies LayoutParams, and a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.item_works_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorksSelectedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id still naming that view; only when all three are found
    // does control reach the return.
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.mc_image;
      ConstraintLayout mcImage = ViewBindings.findChildViewById(rootView, id);
      if (mcImage == null) {
        break missingId;
      }

      id = R.id.tv_index;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      return new ItemWorksSelectedBinding((ConstraintLayout) rootView, ivImage, mcImage, tvIndex);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
