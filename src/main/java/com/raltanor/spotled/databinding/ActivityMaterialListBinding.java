/*
 * Binds the material-list layout: a ConstraintLayout root containing a nested ConstraintLayout, an
 * ImageView, two PressImageViews from the app's view package, a RecyclerView and a plain View.
 * Both inflate overloads end in bind, which looks up the six children in order. It builds the
 * instance only when all are found; otherwise it throws with the first missing id.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PressImageView;

public final class ActivityMaterialListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout inside the root, separate from rootView.
   */
  @NonNull
  public final ConstraintLayout clAdd;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final PressImageView ivPlayPlaylist;

  @NonNull
  public final PressImageView ivTextSave;

  @NonNull
  public final RecyclerView rvMaterial;

  /**
   * Typed as plain View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View viewBg;

  private ActivityMaterialListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAdd, @NonNull ImageView ivAdd,
      @NonNull PressImageView ivPlayPlaylist, @NonNull PressImageView ivTextSave,
      @NonNull RecyclerView rvMaterial, @NonNull View viewBg) {
    this.rootView = rootView;
    this.clAdd = clAdd;
    this.ivAdd = ivAdd;
    this.ivPlayPlaylist = ivPlayPlaylist;
    this.ivTextSave = ivTextSave;
    this.rvMaterial = rvMaterial;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMaterialListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaterialListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always gets the layout root; the parent only lends LayoutParams.
    View root = inflater.inflate(R.layout.activity_material_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMaterialListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.cl_add;
      ConstraintLayout clAdd = ViewBindings.findChildViewById(rootView, id);
      if (clAdd == null) {
        break missingId;
      }

      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_play_playlist;
      // If the view with this id is an ordinary ImageView instead of a PressImageView, the typed
      // assignment throws ClassCastException rather than reaching the missing-view error.
      PressImageView ivPlayPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayPlaylist == null) {
        break missingId;
      }

      id = R.id.iv_text_save;
      PressImageView ivTextSave = ViewBindings.findChildViewById(rootView, id);
      if (ivTextSave == null) {
        break missingId;
      }

      id = R.id.rv_material;
      RecyclerView rvMaterial = ViewBindings.findChildViewById(rootView, id);
      if (rvMaterial == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // The outer root is cast to ConstraintLayout only now, after all six children were found.
      return new ActivityMaterialListBinding((ConstraintLayout) rootView, clAdd, ivAdd,
          ivPlayPlaylist, ivTextSave, rvMaterial, viewBg);
    }
    // If, say, rv_material is missing, the four earlier lookups pass and the message names
    // rv_material; view_bg is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
