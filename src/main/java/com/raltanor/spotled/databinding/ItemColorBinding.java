/*
 * Binds the item_color layout, a ConstraintLayout root holding one ShapeTextView under tv_color.
 * inflate builds the tree, and bind returns a binding holding both views or throws
 * NullPointerException naming tv_color when that child is absent.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.ShapeTextView;

public final class ItemColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeTextView tvColor;

  private ItemColorBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeTextView tvColor) {
    this.rootView = rootView;
    this.tvColor = tvColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself. Attaching, when asked, happens
    // on the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block holds a single lookup, so on failure id can only be R.id.tv_color.
    missingId: {
      id = R.id.tv_color;
      ShapeTextView tvColor = ViewBindings.findChildViewById(rootView, id);
      if (tvColor == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; a root of another class throws ClassCastException at
      // this cast.
      return new ItemColorBinding((ConstraintLayout) rootView, tvColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
