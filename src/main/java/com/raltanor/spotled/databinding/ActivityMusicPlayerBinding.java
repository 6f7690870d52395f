/*
 * Binds the activity_music_player layout's RelativeLayout root and twelve child views to public
 * final fields, so callers reach them without their own lookups. Either inflate overload ends in
 * bind. bind finds each child by id in a fixed order, then hands all of them, with the root cast
 * to RelativeLayout, to the private constructor. If any child is absent, bind throws instead of
 * returning, so a binding object only exists with every field set. The instance holds no other
 * state, and nothing changes its fields after construction.
 */
package com.raltanor.spotled.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.raltanor.spotled.R;
import com.raltanor.spotled.view.PressImageView;

public final class ActivityMusicPlayerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAlbum;

  @NonNull
  public final PressImageView ivMicrophone;

  @NonNull
  public final PressImageView menuMusic;

  @NonNull
  public final PressImageView nextMusic;

  @NonNull
  public final ImageView playMusic;

  @NonNull
  public final PressImageView previousMusic;

  @NonNull
  public final RelativeLayout rlAlbum;

  @NonNull
  public final RelativeLayout rlPlay;

  @NonNull
  public final SeekBar sbSongProgress;

  @NonNull
  public final TextView tvSongName;

  @NonNull
  public final TextView tvSongPlayingTime;

  @NonNull
  public final TextView tvSongTime;

  /**
   * Private so that bind is the only way in; it stores the references as given, with no checks of
   * its own, because bind has already rejected nulls.
   */
  private ActivityMusicPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAlbum,
      @NonNull PressImageView ivMicrophone, @NonNull PressImageView menuMusic,
      @NonNull PressImageView nextMusic, @NonNull ImageView playMusic,
      @NonNull PressImageView previousMusic, @NonNull RelativeLayout rlAlbum,
      @NonNull RelativeLayout rlPlay, @NonNull SeekBar sbSongProgress, @NonNull TextView tvSongName,
      @NonNull TextView tvSongPlayingTime, @NonNull TextView tvSongTime) {
    this.rootView = rootView;
    this.ivAlbum = ivAlbum;
    this.ivMicrophone = ivMicrophone;
    this.menuMusic = menuMusic;
    this.nextMusic = nextMusic;
    this.playMusic = playMusic;
    this.previousMusic = previousMusic;
    this.rlAlbum = rlAlbum;
    this.rlPlay = rlPlay;
    this.sbSongProgress = sbSongProgress;
    this.tvSongName = tvSongName;
    this.tvSongPlayingTime = tvSongPlayingTime;
    this.tvSongTime = tvSongTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMusicPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMusicPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, so the inflater only uses parent to
    // build LayoutParams and root stays the layout's own top view; the add happens by hand below.
    View root = inflater.inflate(R.layout.activity_music_player, parent, false);
    // With attachToParent true, a null parent fails here with a NullPointerException, even though
    // the annotation allows null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMusicPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      id = R.id.iv_album;
      // findChildViewById is generic, so a view with this id but of another class surfaces as a
      // ClassCastException at this assignment rather than through the null branch.
      ImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.iv_microphone;
      PressImageView ivMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (ivMicrophone == null) {
        break missingId;
      }

      id = R.id.menu_music;
      PressImageView menuMusic = ViewBindings.findChildViewById(rootView, id);
      if (menuMusic == null) {
        break missingId;
      }

      id = R.id.next_music;
      PressImageView nextMusic = ViewBindings.findChildViewById(rootView, id);
      if (nextMusic == null) {
        break missingId;
      }

      id = R.id.play_music;
      ImageView playMusic = ViewBindings.findChildViewById(rootView, id);
      if (playMusic == null) {
        break missingId;
      }

      id = R.id.previous_music;
      PressImageView previousMusic = ViewBindings.findChildViewById(rootView, id);
      if (previousMusic == null) {
        break missingId;
      }

      id = R.id.rl_album;
      RelativeLayout rlAlbum = ViewBindings.findChildViewById(rootView, id);
      if (rlAlbum == null) {
        break missingId;
      }

      id = R.id.rl_play;
      RelativeLayout rlPlay = ViewBindings.findChildViewById(rootView, id);
      if (rlPlay == null) {
        break missingId;
      }

      id = R.id.sb_song_progress;
      SeekBar sbSongProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbSongProgress == null) {
        break missingId;
      }

      id = R.id.tv_song_name;
      TextView tvSongName = ViewBindings.findChildViewById(rootView, id);
      if (tvSongName == null) {
        break missingId;
      }

      id = R.id.tv_song_playing_time;
      TextView tvSongPlayingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSongPlayingTime == null) {
        break missingId;
      }

      id = R.id.tv_song_time;
      TextView tvSongTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSongTime == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new ActivityMusicPlayerBinding((RelativeLayout) rootView, ivAlbum, ivMicrophone,
          menuMusic, nextMusic, playMusic, previousMusic, rlAlbum, rlPlay, sbSongProgress,
          tvSongName, tvSongPlayingTime, tvSongTime);
    }
    // Lookups run in field order, so only the first missing view is reported. For iv_album the
    // name reads like "com.raltanor.spotled:id/iv_album".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a lookup-specific type, when the layout lacks one of
    // the ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
