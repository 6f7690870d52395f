/*
 * Binds the layout_download tree into one object with final fields for its root and seven
 * children: two ConstraintLayout containers, an ImageView, a ProgressBar and three TextView
 * fields. The inflate overloads produce the tree, and bind resolves the children by id in field
 * order. It builds the instance only after all are found. None of the children receives text,
 * progress or listeners here. The first missing child ends bind with a NullPointerException naming
 * its id.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;

public final class LayoutDownloadBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the incoming view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clDownloadPop;

  @NonNull
  public final ImageView ivDownloadPop;

  /**
   * bind only finds this ProgressBar and leaves its progress and maximum as the layout defines
   * them.
   */
  @NonNull
  public final ProgressBar pbDownload;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvTitle;

  private LayoutDownloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clDownloadPop,
      @NonNull ImageView ivDownloadPop, @NonNull ProgressBar pbDownload,
      @NonNull TextView tvContent, @NonNull TextView tvPercent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.clDownloadPop = clDownloadPop;
    this.ivDownloadPop = ivDownloadPop;
    this.pbDownload = pbDownload;
    this.tvContent = tvContent;
    this.tvPercent = tvPercent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so nothing is attached and the root gets no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because inflate would otherwise return parent rather than this
    // layout's root; addView attaches it afterward and throws if parent is null.
    View root = inflater.inflate(R.layout.layout_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDownloadBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Seven checks run from cl_content to tv_title; with pb_download and tv_title both absent, the
    // message names pb_download, which is checked fourth.
    missingId: {
      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.cl_download_pop;
      ConstraintLayout clDownloadPop = ViewBindings.findChildViewById(rootView, id);
      if (clDownloadPop == null) {
        break missingId;
      }

      id = R.id.iv_download_pop;
      ImageView ivDownloadPop = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadPop == null) {
        break missingId;
      }

      id = R.id.pb_download;
      ProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups return non-null views.
      return new LayoutDownloadBinding((ConstraintLayout) rootView, clContent, clDownloadPop,
          ivDownloadPop, pbDownload, tvContent, tvPercent, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
