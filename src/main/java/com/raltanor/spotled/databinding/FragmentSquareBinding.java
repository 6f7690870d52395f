/*
 * Binds the fragment_square layout, whose root is a LinearLayout, to an EmptyLayout and a WebView
 * found by id, plus llSquare. inflate inflates the layout and passes the root to bind. bind looks
 * up empty_view first and wv_square second, so when both are missing the exception names
 * empty_view.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.EmptyLayout;

public final class FragmentSquareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyLayout emptyView;

  @NonNull
  public final LinearLayout llSquare;

  @NonNull
  public final WebView wvSquare;

  private FragmentSquareBinding(@NonNull LinearLayout rootView, @NonNull EmptyLayout emptyView,
      @NonNull LinearLayout llSquare, @NonNull WebView wvSquare) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.llSquare = llSquare;
    this.wvSquare = wvSquare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSquareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSquareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and is added to parent only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_square, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSquareBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.empty_view;
      EmptyLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The root layout itself is the ll_square view.
      LinearLayout llSquare = (LinearLayout) rootView;

      // llSquare gets no lookup or null check, so it cannot trigger the missing-id path, and it
      // and rootView refer to the same object. A root that is not a LinearLayout fails with
      // ClassCastException at that cast, before wv_square is searched.
      id = R.id.wv_square;
      WebView wvSquare = ViewBindings.findChildViewById(rootView, id);
      if (wvSquare == null) {
        break missingId;
      }

      return new FragmentSquareBinding((LinearLayout) rootView, emptyView, llSquare, wvSquare);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
