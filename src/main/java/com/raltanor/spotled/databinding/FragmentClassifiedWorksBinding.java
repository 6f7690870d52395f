/*
 * Binds the fragment_classified_works layout. inflate inflates it and passes the root to bind,
 * which finds a RecyclerView and a TextView child by id and keeps them, with the ConstraintLayout
 * root, in final fields. The lookups run in a fixed order, rv_works then tv_no_work, so if both
 * are absent only rv_works is named in the exception.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class FragmentClassifiedWorksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvWorks;

  @NonNull
  public final TextView tvNoWork;

  private FragmentClassifiedWorksBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvWorks, @NonNull TextView tvNoWork) {
    this.rootView = rootView;
    this.rvWorks = rvWorks;
    this.tvNoWork = tvNoWork;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassifiedWorksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClassifiedWorksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root. When attachToParent is true the root is added to parent
    // afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_classified_works, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClassifiedWorksBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.rv_works;
      // Assigning the generic lookup result to a RecyclerView casts it. A view with this id of
      // another type throws ClassCastException instead of taking the missing-id path.
      RecyclerView rvWorks = ViewBindings.findChildViewById(rootView, id);
      if (rvWorks == null) {
        break missingId;
      }

      id = R.id.tv_no_work;
      TextView tvNoWork = ViewBindings.findChildViewById(rootView, id);
      if (tvNoWork == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. Any other root type throws
      // ClassCastException here, after both lookups have succeeded.
      return new FragmentClassifiedWorksBinding((ConstraintLayout) rootView, rvWorks, tvNoWork);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
