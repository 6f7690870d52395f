/*
 * Binds the fragment_works layout to typed fields. inflate builds the view tree from that layout
 * resource and hands its root to bind. bind looks up thirty-five child views by id and passes
 * them, with the root, to the private constructor, so callers reach each view through a public
 * final field. bind needs every listed id to be present and the root to be a ConstraintLayout, and
 * otherwise it throws before any binding object exists. bind can also be called on its own for a
 * view tree built elsewhere from the same layout.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PressImageView;

/**
 * Implementing ViewBinding lets code written against that interface reach the root through getRoot
 * without knowing this class's fields.
 */
public final class FragmentWorksBinding implements ViewBinding {
  /**
   * The top view of the inflated tree. It is the same object bind received, cast to
   * ConstraintLayout, and it is reached from outside only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is final, set once by the constructor, and non-null after bind
   * returns, because bind only builds the object after every lookup has succeeded. Field names
   * follow the layout ids in camel case, so cl_btn_content2 becomes clBtnContent2.
   */
  @NonNull
  public final ConstraintLayout clBlank;

  @NonNull
  public final ConstraintLayout clBottomContent;

  @NonNull
  public final ConstraintLayout clBtnContent;

  @NonNull
  public final ConstraintLayout clBtnContent2;

  @NonNull
  public final ConstraintLayout clConnectBluetooth;

  @NonNull
  public final ConstraintLayout clConnected;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clDeviceInfo;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ConstraintLayout clLocalGallery;

  @NonNull
  public final ConstraintLayout clNotConnected;

  @NonNull
  public final ConstraintLayout clTextLocalGallery;

  @NonNull
  public final ConstraintLayout clTextPlaylist;

  @NonNull
  public final ConstraintLayout clTopContent;

  /**
   * The declared type is PressImageView rather than ImageView. If the view under iv_add_playlist
   * has any other class, the typed lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final PressImageView ivAddPlaylist;

  @NonNull
  public final PressImageView ivBluetoothNav;

  @NonNull
  public final PressImageView ivIconBluetooth;

  @NonNull
  public final ImageView ivIconSadNav;

  @NonNull
  public final ImageView ivIconYuhangyuanNav;

  @NonNull
  public final PressImageView ivInformation;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivLocalGallerySel;

  @NonNull
  public final ImageView ivPlaylistSel;

  @NonNull
  public final LinearLayout llAi;

  @NonNull
  public final LinearLayout llAnimation;

  @NonNull
  public final LinearLayout llGraffiti;

  @NonNull
  public final LinearLayout llMusic;

  @NonNull
  public final LinearLayout llPicture;

  @NonNull
  public final LinearLayout llText;

  /**
   * This class sets neither an adapter nor a layout manager on the two RecyclerView fields; it
   * only locates them.
   */
  @NonNull
  public final RecyclerView rvPlaylist;

  @NonNull
  public final RecyclerView rvWorks;

  @NonNull
  public final TextView tvDeviceModel;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvLocalGallery;

  @NonNull
  public final TextView tvPlaylist;

  /**
   * Private, so instances come only from bind, which passes only views it has already found. The
   * constructor stores its arguments in declaration order and checks none of them itself.
   */
  private FragmentWorksBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBlank, @NonNull ConstraintLayout clBottomContent,
      @NonNull ConstraintLayout clBtnContent, @NonNull ConstraintLayout clBtnContent2,
      @NonNull ConstraintLayout clConnectBluetooth, @NonNull ConstraintLayout clConnected,
      @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clDeviceInfo,
      @NonNull ConstraintLayout clHeader, @NonNull ConstraintLayout clLocalGallery,
      @NonNull ConstraintLayout clNotConnected, @NonNull ConstraintLayout clTextLocalGallery,
      @NonNull ConstraintLayout clTextPlaylist, @NonNull ConstraintLayout clTopContent,
      @NonNull PressImageView ivAddPlaylist, @NonNull PressImageView ivBluetoothNav,
      @NonNull PressImageView ivIconBluetooth, @NonNull ImageView ivIconSadNav,
      @NonNull ImageView ivIconYuhangyuanNav, @NonNull PressImageView ivInformation,
      @NonNull ImageView ivLight, @NonNull ImageView ivLocalGallerySel,
      @NonNull ImageView ivPlaylistSel, @NonNull LinearLayout llAi, @NonNull LinearLayout llAnimation,
      @NonNull LinearLayout llGraffiti, @NonNull LinearLayout llMusic,
      @NonNull LinearLayout llPicture, @NonNull LinearLayout llText,
      @NonNull RecyclerView rvPlaylist, @NonNull RecyclerView rvWorks,
      @NonNull TextView tvDeviceModel, @NonNull TextView tvDeviceName,
      @NonNull TextView tvLocalGallery, @NonNull TextView tvPlaylist) {
    this.rootView = rootView;
    this.clBlank = clBlank;
    this.clBottomContent = clBottomContent;
    this.clBtnContent = clBtnContent;
    this.clBtnContent2 = clBtnContent2;
    this.clConnectBluetooth = clConnectBluetooth;
    this.clConnected = clConnected;
    this.clContent = clContent;
    this.clDeviceInfo = clDeviceInfo;
    this.clHeader = clHeader;
    this.clLocalGallery = clLocalGallery;
    this.clNotConnected = clNotConnected;
    this.clTextLocalGallery = clTextLocalGallery;
    this.clTextPlaylist = clTextPlaylist;
    this.clTopContent = clTopContent;
    this.ivAddPlaylist = ivAddPlaylist;
    this.ivBluetoothNav = ivBluetoothNav;
    this.ivIconBluetooth = ivIconBluetooth;
    this.ivIconSadNav = ivIconSadNav;
    this.ivIconYuhangyuanNav = ivIconYuhangyuanNav;
    this.ivInformation = ivInformation;
    this.ivLight = ivLight;
    this.ivLocalGallerySel = ivLocalGallerySel;
    this.ivPlaylistSel = ivPlaylistSel;
    this.llAi = llAi;
    this.llAnimation = llAnimation;
    this.llGraffiti = llGraffiti;
    this.llMusic = llMusic;
    this.llPicture = llPicture;
    this.llText = llText;
    this.rvPlaylist = rvPlaylist;
    this.rvWorks = rvWorks;
    this.tvDeviceModel = tvDeviceModel;
    this.tvDeviceName = tvDeviceName;
    this.tvLocalGallery = tvLocalGallery;
    this.tvPlaylist = tvPlaylist;
  }

  /**
   * Returns the root that bind received. Every child field lives inside this view, so attaching or
   * detaching it moves them all together.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no container to be resolved
   * against and nothing is attached.
   */
  @NonNull
  public static FragmentWorksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced without a
   * check.
   */
  @NonNull
  public static FragmentWorksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // while still returning the layout's own root. With true, LayoutInflater would return parent
    // instead, and bind would search and cast the container.
    View root = inflater.inflate(R.layout.fragment_works, parent, false);
    if (attachToParent) {
      // Attaching after inflation adds the child with the layout params computed on the previous
      // step.
      parent.addView(root);
    }
    // Every lookup happens in bind, so inflate and a direct bind call fail the same way when a
    // view is missing.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout. The cast in the constructor call throws
   * ClassCastException otherwise, but only after all thirty-five lookups have passed.
   */
  @NonNull
  public static FragmentWorksBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. For example, if cl_blank is
      // present but cl_bottom_content is absent, id holds R.id.cl_bottom_content at the break, and
      // no later id is checked.
      id = R.id.cl_blank;
      // findChildViewById returns its result typed as the declared local, so a view with this id
      // but a different class throws ClassCastException here instead of a missing-view error.
      ConstraintLayout clBlank = ViewBindings.findChildViewById(rootView, id);
      if (clBlank == null) {
        break missingId;
      }

      id = R.id.cl_bottom_content;
      ConstraintLayout clBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (clBottomContent == null) {
        break missingId;
      }

      id = R.id.cl_btn_content;
      ConstraintLayout clBtnContent = ViewBindings.findChildViewById(rootView, id);
      if (clBtnContent == null) {
        break missingId;
      }

      id = R.id.cl_btn_content2;
      ConstraintLayout clBtnContent2 = ViewBindings.findChildViewById(rootView, id);
      if (clBtnContent2 == null) {
        break missingId;
      }

      id = R.id.cl_connect_bluetooth;
      ConstraintLayout clConnectBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (clConnectBluetooth == null) {
        break missingId;
      }

      id = R.id.cl_connected;
      ConstraintLayout clConnected = ViewBindings.findChildViewById(rootView, id);
      if (clConnected == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.cl_device_info;
      ConstraintLayout clDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceInfo == null) {
        break missingId;
      }

      id = R.id.cl_header;
      ConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, id);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.cl_local_gallery;
      ConstraintLayout clLocalGallery = ViewBindings.findChildViewById(rootView, id);
      if (clLocalGallery == null) {
        break missingId;
      }

      id = R.id.cl_not_connected;
      ConstraintLayout clNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (clNotConnected == null) {
        break missingId;
      }

      id = R.id.cl_text_local_gallery;
      ConstraintLayout clTextLocalGallery = ViewBindings.findChildViewById(rootView, id);
      if (clTextLocalGallery == null) {
        break missingId;
      }

      id = R.id.cl_text_playlist;
      ConstraintLayout clTextPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (clTextPlaylist == null) {
        break missingId;
      }

      id = R.id.cl_top_content;
      ConstraintLayout clTopContent = ViewBindings.findChildViewById(rootView, id);
      if (clTopContent == null) {
        break missingId;
      }

      id = R.id.iv_add_playlist;
      PressImageView ivAddPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (ivAddPlaylist == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth_nav;
      PressImageView ivBluetoothNav = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothNav == null) {
        break missingId;
      }

      id = R.id.iv_icon_bluetooth;
      PressImageView ivIconBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivIconBluetooth == null) {
        break missingId;
      }

      id = R.id.iv_icon_sad_nav;
      ImageView ivIconSadNav = ViewBindings.findChildViewById(rootView, id);
      if (ivIconSadNav == null) {
        break missingId;
      }

      id = R.id.iv_icon_yuhangyuan_nav;
      ImageView ivIconYuhangyuanNav = ViewBindings.findChildViewById(rootView, id);
      if (ivIconYuhangyuanNav == null) {
        break missingId;
      }

      id = R.id.iv_information;
      PressImageView ivInformation = ViewBindings.findChildViewById(rootView, id);
      if (ivInformation == null) {
        break missingId;
      }

      id = R.id.iv_light;
      ImageView ivLight = ViewBindings.findChildViewById(rootView, id);
      if (ivLight == null) {
        break missingId;
      }

      id = R.id.iv_local_gallery_sel;
      ImageView ivLocalGallerySel = ViewBindings.findChildViewById(rootView, id);
      if (ivLocalGallerySel == null) {
        break missingId;
      }

      id = R.id.iv_playlist_sel;
      ImageView ivPlaylistSel = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaylistSel == null) {
        break missingId;
      }

      id = R.id.ll_ai;
      LinearLayout llAi = ViewBindings.findChildViewById(rootView, id);
      if (llAi == null) {
        break missingId;
      }

      id = R.id.ll_animation;
      LinearLayout llAnimation = ViewBindings.findChildViewById(rootView, id);
      if (llAnimation == null) {
        break missingId;
      }

      id = R.id.ll_graffiti;
      LinearLayout llGraffiti = ViewBindings.findChildViewById(rootView, id);
      if (llGraffiti == null) {
        break missingId;
      }

      id = R.id.ll_music;
      LinearLayout llMusic = ViewBindings.findChildViewById(rootView, id);
      if (llMusic == null) {
        break missingId;
      }

      id = R.id.ll_picture;
      LinearLayout llPicture = ViewBindings.findChildViewById(rootView, id);
      if (llPicture == null) {
        break missingId;
      }

      id = R.id.ll_text;
      LinearLayout llText = ViewBindings.findChildViewById(rootView, id);
      if (llText == null) {
        break missingId;
      }

      id = R.id.rv_playlist;
      RecyclerView rvPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (rvPlaylist == null) {
        break missingId;
      }

      id = R.id.rv_works;
      RecyclerView rvWorks = ViewBindings.findChildViewById(rootView, id);
      if (rvWorks == null) {
        break missingId;
      }

      id = R.id.tv_device_model;
      TextView tvDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceModel == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_local_gallery;
      TextView tvLocalGallery = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalGallery == null) {
        break missingId;
      }

      // This is the last lookup. Falling through it means every required id resolved.
      id = R.id.tv_playlist;
      TextView tvPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylist == null) {
        break missingId;
      }

      // Reached only when all thirty-five locals are non-null. This is also where rootView is cast
      // to ConstraintLayout.
      return new FragmentWorksBinding((ConstraintLayout) rootView, clBlank, clBottomContent,
          clBtnContent, clBtnContent2, clConnectBluetooth, clConnected, clContent, clDeviceInfo,
          clHeader, clLocalGallery, clNotConnected, clTextLocalGallery, clTextPlaylist,
          clTopContent, ivAddPlaylist, ivBluetoothNav, ivIconBluetooth, ivIconSadNav,
          ivIconYuhangyuanNav, ivInformation, ivLight, ivLocalGallerySel, ivPlaylistSel, llAi,
          llAnimation, llGraffiti, llMusic, llPicture, llText, rvPlaylist, rvWorks, tvDeviceModel,
          tvDeviceName, tvLocalGallery, tvPlaylist);
    }
    // Runs only after a break, so id is the first missing id. getResourceName turns it into the
    // package:type/entry form, ending in id/cl_header when that view is absent, for example.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying that name is thrown before any binding is built, so a caller
    // never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
