/*
 * Plays the device's music list through a bound MediaService and mirrors playback in the UI with a
 * spinning album image, a play/pause button, the song title, elapsed and total time, and a seek
 * bar. onCreate starts and binds the service before the views and the list are loaded. When the
 * binding arrives, the already selected first track is played if the list was not empty. Service
 * callbacks then drive the flow: onPrepared reads the duration, onCompletion moves to the next
 * track, and onFftData forwards spectrum bytes to the shared AudioPlayer. A main-looper Handler
 * polls the playback position every 500 ms while a track plays.
 */
package com.raltanor.spotled.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Music;
import com.raltanor.spotled.service.MediaService;
import com.raltanor.spotled.util.AudioPlayer;
import com.raltanor.spotled.util.MediaUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import java.util.List;

public class MusicPlayerActivity extends BaseActivity implements MediaService.MediaServiceListener,
        View.OnClickListener {

    /**
     * Null until onServiceConnected runs and again after stopService; play, previousMusic and
     * nextMusic return early while it is null.
     */
    private MediaService mMediaService;
    private ImageView mImageAlbum;
    private ImageView mImagePlay;
    private TextView mTextSongName;
    private TextView mTextSongPlayingTime;
    private TextView mTextSongTime;
    private SeekBar mSeekBarSongProgress;

    private Music mMusic;

    /**
     * Loaded once in initViews; mPosition indexes into it, and the wraparound in previousMusic and
     * nextMusic keeps it within 0..size-1.
     */
    private List<Music> mMusicList;
    private int mPosition;
    /**
     * Track length reported by the service, also used as the seek bar maximum; a position at or
     * past it counts as the end of the track.
     */
    private int mDuration;
    /**
     * isPause matches the play button (true shows the play icon); isComplete stops the 500 ms
     * polling loop once the position reaches mDuration.
     */
    private boolean isPause, isComplete;

    /**
     * Every message, whatever it holds, re-enters updateProgress on the main thread, so each poll
     * schedules the next and the loop ends only when updateProgress returns early.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startMediaService();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // play() toggles isPause, so calling it only when paused flips the screen back to playing.
        if (isPause) {
            play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared AudioPlayer is stopped before the service is torn down, so it no longer acts
        // on spectrum data from this screen.
        AudioPlayer.getInstance().stop();
        stopService();
    }

    @Override
    public void onFftData(byte[] data) {
        // Spectrum data is dropped when Utils reports no LED available.
        if (!Utils.isLEDAvailable()) {
            return;
        }
        AudioPlayer.getInstance().add(data);
    }

    @Override
    public void onPrepared() {
        updateSongTime();
    }

    @Override
    public void onCompletion(boolean isError) {
        // isPause is forced to false first, so the toggle in play() pauses the service and shows
        // the play icon rather than resuming.
        if (isError) {
            ToastUtil.show(getString(R.string.file_format_not_supported_or_corrupted));
            isPause = false;
            play();
            return;
        }
        // After a normal end of track, playback moves to the next track and wraps from the last
        // track to the first.
        if (mMusicList.size() > 0) {
            nextMusic();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_microphone) {
            microphone();
        } else if (view.getId() == R.id.menu_music) {
            music();
        } else if (view.getId() == R.id.play_music) {
            play();
        } else if (view.getId() == R.id.previous_music) {
            previousMusic();
        } else if (view.getId() == R.id.next_music) {
            nextMusic();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_music_player;
    }

    @Override
    protected int getTitleBar() {
        return R.string.music_list;
    }

    private void initViews() {
        mTextSongName = findViewById(R.id.tv_song_name);
        mTextSongPlayingTime = findViewById(R.id.tv_song_playing_time);
        mTextSongTime = findViewById(R.id.tv_song_time);
        mSeekBarSongProgress = findViewById(R.id.sb_song_progress);
        mImageAlbum = findViewById(R.id.iv_album);
        mImagePlay = findViewById(R.id.play_music);
        mMusicList = MediaUtil.getMusics(this);
        mSeekBarSongProgress.setOnSeekBarChangeListener(null);
        mSeekBarSongProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The seek happens only when the thumb is released; releasing at the maximum (progress
            // equal to mDuration) skips to the next track instead.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress >= mDuration) {
                    nextMusic();
                    return;
                }
                // After seeking, playback is treated as running: the rotation restarts, the button
                // shows pause, and updateSongTime restarts the progress loop.
                mMediaService.setProgress(progress);
                startAnimation();
                playSetting(false);
                updateSongTime();
                AudioPlayer.getInstance().stop(false);
            }
        });
        Utils.showCircularPicture(this, R.mipmap.app_logo, mImageAlbum);
        AudioPlayer.getInstance().clear();
        // With no music found, mMusic stays null, so onServiceConnected does not start playback.
        if (mMusicList.size() == 0) {
            ToastUtil.show(getString(R.string.file_does_not_exist));
            return;
        }
        // mPosition is still 0 here, so the first track is selected. The service may not be bound
        // yet, so onServiceConnected starts the actual playback.
        mMusic = mMusicList.get(mPosition);
        setSongName();
        if (mMusic != null) {
            startAnimation();
        }
    }

    /**
     * Loads a fresh rotation animation on each call, which replaces any animation already running
     * on the album image.
     */
    private synchronized void startAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        rotate.setInterpolator(new LinearInterpolator());
        mImageAlbum.startAnimation(rotate);
    }

    private void startMediaService() {
        String url = "";
        Intent intent = new Intent(this, MediaService.class);
        intent.putExtra("url", url);
        intent.putExtra("data", 1);
        startService(intent);
        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast expects the service to return its own BinderImpl from a local,
                // same-process binding.
                MediaService.BinderImpl binderImpl = (MediaService.BinderImpl) iBinder;
                mMediaService = binderImpl.getService();
                mMediaService.setListener(MusicPlayerActivity.this);
                // Plays the track that initViews picked if one was chosen before the binding
                // completed.
                if (mMusic != null) {
                    mMediaService.play(mMusic.getUrl());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * With music loaded, isPause is forced false so play() pauses the current track before the
     * microphone screen opens.
     */
    private void microphone() {
        if (mMusicList.size() > 0) {
            isPause = false;
            play();
        }
        startActivity(new Intent(this, MicrophoneActivity.class));
    }

    private void music() {
        // The chosen index comes back through onResult under request code 1.
        launch(new Intent(this, MusicListActivity.class), new BaseActivity.OnStartActivityForResultListener() {
            @Override
            public void onStartForActivityResult(int requestCode, Intent data) {
                onResult(requestCode, data);
            }
        });
    }

    private void play() {
        if (mMediaService == null) {
            return;
        }
        if (mMusicList.size() == 0) {
            ToastUtil.show(getString(R.string.file_does_not_exist));
            return;
        }
        // The service call happens before the flag flips. When resuming, isComplete is cleared and
        // the progress loop is started again.
        if (!isPause) {
            mMediaService.pause();
            mImageAlbum.clearAnimation();
        } else {
            mMediaService.continuePlay();
            startAnimation();
        }
        isPause = !isPause;
        playSetting(isPause);
        AudioPlayer.getInstance().stop(isPause);
        if (!isPause) {
            isComplete = false;
            updateProgress();
        }
    }

    private void previousMusic() {
        if (mMediaService == null) {
            return;
        }
        if (mMusicList.size() == 0) {
            ToastUtil.show(getString(R.string.file_does_not_exist));
            return;
        }
        // Example: with 5 tracks at position 0, mPosition becomes 5 and then 4, which wraps to the
        // last track.
        if (mPosition <= 0) {
            mPosition = mMusicList.size();
        }
        mPosition--;
        playMusic();
    }

    private void nextMusic() {
        if (mMediaService == null) {
            return;
        }
        if (mMusicList.size() == 0) {
            ToastUtil.show(getString(R.string.file_does_not_exist));
            return;
        }
        // Example: with 5 tracks at position 4, mPosition is set to -1 and then 0, which wraps to
        // the first track.
        if ((mPosition + 1) >= mMusicList.size()) {
            mPosition = -1;
        }
        mPosition++;
        playMusic();
    }

    private void stopService() {
        if (mMediaService != null) {
            mMediaService.stop();
            mMediaService.setVisualizerDisable();
        }
        // Cleared so later play, next or previous calls return early instead of using the stopped
        // service.
        mMediaService = null;
        stopService(new Intent(this, MediaService.class));
    }

    private void updateProgress() {
        if (mMediaService == null || isPause) {
            return;
        }
        int progress = mMediaService.getCurrentPosition();
        // The poll that first reaches mDuration still updates the bar and schedules one more
        // message. That next message stops here.
        if (isComplete) {
            return;
        }
        isComplete = progress >= mDuration;
        mSeekBarSongProgress.setProgress(progress);
        mTextSongPlayingTime.setText(Utils.formatTime(progress));
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void setSongName() {
        if (mMusic == null) {
            return;
        }
        mTextSongName.setText(mMusic.getName());
    }

    private void playMusic() {
        if (mMusicList.size() == 0) {
            return;
        }
        // previousMusic and nextMusic keep mPosition in range; onResult takes it from the "data"
        // extra of the returned intent, defaulting to 0.
        mMusic = mMusicList.get(mPosition);
        mMediaService.play(mMusic.getUrl());
        mSeekBarSongProgress.setProgress(0);
        startAnimation();
        setSongName();
        updateSongTime();
        playSetting(false);
        AudioPlayer.getInstance().clear();
    }

    /**
     * Sets the flag and the icon together: a paused state shows the play icon and a playing state
     * shows the pause icon.
     */
    private void playSetting(boolean isPause) {
        this.isPause = isPause;
        int drawableRes = isPause ? R.mipmap.btn_play_music : R.mipmap.btn_pause_music;
        mImagePlay.setBackgroundResource(drawableRes);
    }

    /**
     * Runs on prepare, after a seek and on every track change. It takes the duration and seek bar
     * maximum from the service, clears isComplete and restarts the polling loop.
     */
    private synchronized void updateSongTime() {
        isComplete = false;
        int duration = mMediaService.getDuration();
        mDuration = duration;
        mTextSongTime.setText(Utils.formatTime(duration));
        mSeekBarSongProgress.setMax(mDuration);
        updateProgress();
    }

    private void onResult(int requestCode, Intent data) {
        // The track changes only for request code 1 with a non-null intent.
        if (requestCode != 1) {
            return;
        }
        if (data == null) {
            return;
        }
        mPosition = data.getIntExtra("data", 0);
        playMusic();
    }
}
