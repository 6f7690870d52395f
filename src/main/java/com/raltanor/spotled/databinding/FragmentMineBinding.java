/*
 * Binds the fragment_mine layout to thirty-six typed child views plus its ConstraintLayout root.
 * inflate inflates the layout and passes the root to bind, which finds each child by id in a fixed
 * order and then calls the private constructor once with all of them. The instance holds
 * references only. Because callers read public final fields, a view missing from the layout shows
 * up as one exception at bind time rather than as a null later.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PressImageView;

/**
 * Instances are created only through bind, because the constructor is private. Each field is set
 * once at construction and cannot be reassigned.
 */
public final class FragmentMineBinding implements ViewBinding {
  /**
   * Exposed through getRoot. It is the same object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fourteen ConstraintLayout fields start a list sorted by id. bind's lookups, the
   * constructor's parameters and the final argument list all follow this same order.
   */
  @NonNull
  public final ConstraintLayout clAboutUs;

  @NonNull
  public final ConstraintLayout clCacheClearing;

  @NonNull
  public final ConstraintLayout clComment;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clFeedback;

  @NonNull
  public final ConstraintLayout clHaveLogin;

  @NonNull
  public final ConstraintLayout clInfo;

  @NonNull
  public final ConstraintLayout clInformation;

  @NonNull
  public final ConstraintLayout clLanguage;

  @NonNull
  public final ConstraintLayout clLike;

  @NonNull
  public final ConstraintLayout clMenu;

  @NonNull
  public final ConstraintLayout clNotLogin;

  @NonNull
  public final ConstraintLayout clPurchased;

  @NonNull
  public final ConstraintLayout clUpdate;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivIconAboutus;

  @NonNull
  public final ImageView ivIconAdvice;

  @NonNull
  public final ImageView ivIconCheckup;

  @NonNull
  public final ImageView ivIconClear;

  @NonNull
  public final ImageView ivIconLanguage;

  @NonNull
  public final ImageView ivIconYishangchuanzuopin;

  @NonNull
  public final ImageView ivInformation;

  @NonNull
  public final ImageView ivLike;

  /**
   * Typed as PressImageView rather than ImageView, so the view with id iv_more must be of that
   * class for bind to succeed.
   */
  @NonNull
  public final PressImageView ivMore;

  @NonNull
  public final ImageView ivUnlisted;

  @NonNull
  public final LinearLayout llUploadedWork;

  @NonNull
  public final ScrollView scrollView;

  /**
   * The nine TextView fields close the list, again sorted by id, matching their position at the
   * end of the constructor's parameters.
   */
  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvInformation;

  @NonNull
  public final TextView tvLike;

  /**
   * Bound from the id tv_log_in_Register. The capital R is part of the resource name, so renaming
   * that id means updating the R.id reference in bind.
   */
  @NonNull
  public final TextView tvLogInRegister;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvMoreFunctionsUnlockAfterLogin;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final TextView tvPurchased;

  @NonNull
  public final TextView tvVersion;

  /**
   * The arguments are positional and many share a type. Swapping two ConstraintLayout, ImageView
   * or TextView arguments still compiles but points fields at the wrong views, so this parameter
   * order must match the argument list in bind.
   */
  private FragmentMineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAboutUs, @NonNull ConstraintLayout clCacheClearing,
      @NonNull ConstraintLayout clComment, @NonNull ConstraintLayout clContent,
      @NonNull ConstraintLayout clFeedback, @NonNull ConstraintLayout clHaveLogin,
      @NonNull ConstraintLayout clInfo, @NonNull ConstraintLayout clInformation,
      @NonNull ConstraintLayout clLanguage, @NonNull ConstraintLayout clLike,
      @NonNull ConstraintLayout clMenu, @NonNull ConstraintLayout clNotLogin,
      @NonNull ConstraintLayout clPurchased, @NonNull ConstraintLayout clUpdate,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivIconAboutus, @NonNull ImageView ivIconAdvice,
      @NonNull ImageView ivIconCheckup, @NonNull ImageView ivIconClear,
      @NonNull ImageView ivIconLanguage, @NonNull ImageView ivIconYishangchuanzuopin,
      @NonNull ImageView ivInformation, @NonNull ImageView ivLike, @NonNull PressImageView ivMore,
      @NonNull ImageView ivUnlisted, @NonNull LinearLayout llUploadedWork,
      @NonNull ScrollView scrollView, @NonNull TextView tvComment,
      @NonNull TextView tvInformation, @NonNull TextView tvLike,
      @NonNull TextView tvLogInRegister, @NonNull TextView tvLogout,
      @NonNull TextView tvMoreFunctionsUnlockAfterLogin, @NonNull TextView tvNickname,
      @NonNull TextView tvPurchased, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.clAboutUs = clAboutUs;
    this.clCacheClearing = clCacheClearing;
    this.clComment = clComment;
    this.clContent = clContent;
    this.clFeedback = clFeedback;
    this.clHaveLogin = clHaveLogin;
    this.clInfo = clInfo;
    this.clInformation = clInformation;
    this.clLanguage = clLanguage;
    this.clLike = clLike;
    this.clMenu = clMenu;
    this.clNotLogin = clNotLogin;
    this.clPurchased = clPurchased;
    this.clUpdate = clUpdate;
    this.ivAvatar = ivAvatar;
    this.ivIconAboutus = ivIconAboutus;
    this.ivIconAdvice = ivIconAdvice;
    this.ivIconCheckup = ivIconCheckup;
    this.ivIconClear = ivIconClear;
    this.ivIconLanguage = ivIconLanguage;
    this.ivIconYishangchuanzuopin = ivIconYishangchuanzuopin;
    this.ivInformation = ivInformation;
    this.ivLike = ivLike;
    this.ivMore = ivMore;
    this.ivUnlisted = ivUnlisted;
    this.llUploadedWork = llUploadedWork;
    this.scrollView = scrollView;
    this.tvComment = tvComment;
    this.tvInformation = tvInformation;
    this.tvLike = tvLike;
    this.tvLogInRegister = tvLogInRegister;
    this.tvLogout = tvLogout;
    this.tvMoreFunctionsUnlockAfterLogin = tvMoreFunctionsUnlockAfterLogin;
    this.tvNickname = tvNickname;
    this.tvPurchased = tvPurchased;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that bind received, narrowed from ViewBinding's View return type to
    // ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflate(inflater, null, false): with no parent the root gets no container
    // layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root rather than the parent,
    // and the parent is used only to build layout params. If attachToParent is true, parent must
    // not be null, or addView fails.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a required view is missing, the exception comes only after
    // the root is already attached to parent.
    return bind(root);
  }

  /**
   * Works on any ConstraintLayout whose descendants carry these ids, not only one made by inflate.
   * A null from any lookup ends the labelled block and reports that id.
   */
  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // The labelled block gives all the lookups one failure path. break skips the constructor call
    // and falls through to the exception, with id still holding the last id tried.
    missingId: {
      // Each id is stored before its lookup, so a null result leaves the right id for the message.
      // For example, if cl_about_us is present but cl_cache_clearing is absent, id holds
      // R.id.cl_cache_clearing at the break, and the later lookups are never attempted.
      id = R.id.cl_about_us;
      ConstraintLayout clAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (clAboutUs == null) {
        break missingId;
      }

      id = R.id.cl_cache_clearing;
      ConstraintLayout clCacheClearing = ViewBindings.findChildViewById(rootView, id);
      if (clCacheClearing == null) {
        break missingId;
      }

      id = R.id.cl_comment;
      ConstraintLayout clComment = ViewBindings.findChildViewById(rootView, id);
      if (clComment == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.cl_feedback;
      ConstraintLayout clFeedback = ViewBindings.findChildViewById(rootView, id);
      if (clFeedback == null) {
        break missingId;
      }

      id = R.id.cl_have_login;
      ConstraintLayout clHaveLogin = ViewBindings.findChildViewById(rootView, id);
      if (clHaveLogin == null) {
        break missingId;
      }

      id = R.id.cl_info;
      ConstraintLayout clInfo = ViewBindings.findChildViewById(rootView, id);
      if (clInfo == null) {
        break missingId;
      }

      id = R.id.cl_information;
      ConstraintLayout clInformation = ViewBindings.findChildViewById(rootView, id);
      if (clInformation == null) {
        break missingId;
      }

      id = R.id.cl_language;
      ConstraintLayout clLanguage = ViewBindings.findChildViewById(rootView, id);
      if (clLanguage == null) {
        break missingId;
      }

      id = R.id.cl_like;
      ConstraintLayout clLike = ViewBindings.findChildViewById(rootView, id);
      if (clLike == null) {
        break missingId;
      }

      id = R.id.cl_menu;
      ConstraintLayout clMenu = ViewBindings.findChildViewById(rootView, id);
      if (clMenu == null) {
        break missingId;
      }

      id = R.id.cl_not_login;
      ConstraintLayout clNotLogin = ViewBindings.findChildViewById(rootView, id);
      if (clNotLogin == null) {
        break missingId;
      }

      id = R.id.cl_purchased;
      ConstraintLayout clPurchased = ViewBindings.findChildViewById(rootView, id);
      if (clPurchased == null) {
        break missingId;
      }

      id = R.id.cl_update;
      ConstraintLayout clUpdate = ViewBindings.findChildViewById(rootView, id);
      if (clUpdate == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_icon_aboutus;
      ImageView ivIconAboutus = ViewBindings.findChildViewById(rootView, id);
      if (ivIconAboutus == null) {
        break missingId;
      }

      id = R.id.iv_icon_advice;
      ImageView ivIconAdvice = ViewBindings.findChildViewById(rootView, id);
      if (ivIconAdvice == null) {
        break missingId;
      }

      id = R.id.iv_icon_checkup;
      ImageView ivIconCheckup = ViewBindings.findChildViewById(rootView, id);
      if (ivIconCheckup == null) {
        break missingId;
      }

      id = R.id.iv_icon_clear;
      ImageView ivIconClear = ViewBindings.findChildViewById(rootView, id);
      if (ivIconClear == null) {
        break missingId;
      }

      id = R.id.iv_icon_language;
      ImageView ivIconLanguage = ViewBindings.findChildViewById(rootView, id);
      if (ivIconLanguage == null) {
        break missingId;
      }

      id = R.id.iv_icon_yishangchuanzuopin;
      ImageView ivIconYishangchuanzuopin = ViewBindings.findChildViewById(rootView, id);
      if (ivIconYishangchuanzuopin == null) {
        break missingId;
      }

      id = R.id.iv_information;
      ImageView ivInformation = ViewBindings.findChildViewById(rootView, id);
      if (ivInformation == null) {
        break missingId;
      }

      id = R.id.iv_like;
      ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLike == null) {
        break missingId;
      }

      id = R.id.iv_more;
      // The generic lookup result is cast to PressImageView on assignment. A view with this id of
      // another class throws ClassCastException instead of taking the missing-id path.
      PressImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_unlisted;
      ImageView ivUnlisted = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlisted == null) {
        break missingId;
      }

      id = R.id.ll_uploaded_work;
      LinearLayout llUploadedWork = ViewBindings.findChildViewById(rootView, id);
      if (llUploadedWork == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_comment;
      TextView tvComment = ViewBindings.findChildViewById(rootView, id);
      if (tvComment == null) {
        break missingId;
      }

      id = R.id.tv_information;
      TextView tvInformation = ViewBindings.findChildViewById(rootView, id);
      if (tvInformation == null) {
        break missingId;
      }

      id = R.id.tv_like;
      TextView tvLike = ViewBindings.findChildViewById(rootView, id);
      if (tvLike == null) {
        break missingId;
      }

      id = R.id.tv_log_in_Register;
      TextView tvLogInRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvLogInRegister == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_more_functions_unlock_after_login;
      TextView tvMoreFunctionsUnlockAfterLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreFunctionsUnlockAfterLogin == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_purchased;
      TextView tvPurchased = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchased == null) {
        break missingId;
      }

      id = R.id.tv_version;
      // tv_version is the last check. Reaching the constructor means all thirty-six lookups
      // returned non-null.
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root cast assumes the layout's top view is a ConstraintLayout. Any other type throws
      // ClassCastException here, after every child lookup has passed.
      return new FragmentMineBinding((ConstraintLayout) rootView, clAboutUs, clCacheClearing,
          clComment, clContent, clFeedback, clHaveLogin, clInfo, clInformation, clLanguage, clLike,
          clMenu, clNotLogin, clPurchased, clUpdate, ivAvatar, ivIconAboutus, ivIconAdvice,
          ivIconCheckup, ivIconClear, ivIconLanguage, ivIconYishangchuanzuopin, ivInformation,
          ivLike, ivMore, ivUnlisted, llUploadedWork, scrollView, tvComment, tvInformation, tvLike,
          tvLogInRegister, tvLogout, tvMoreFunctionsUnlockAfterLogin, tvNickname, tvPurchased,
          tvVersion);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names,
    // for example, cl_about_us rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though no null was dereferenced. It signals that the
    // layout lacks a view this binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
