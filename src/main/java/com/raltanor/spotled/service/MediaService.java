/*
 * Plays one audio path at a time through a single MediaPlayer and reports to one
 * MediaServiceListener on the main thread. Playback starts from a start intent carrying "url" and
 * a "data" code, or from bound calls. play() resets the player and prepares asynchronously; the
 * matching PreparedListener then starts playback on a worker thread under the service lock. A
 * Visualizer on the player's audio session is created only if Utils.isLEDAvailable() held at first
 * start, and it forwards FFT frames while isVisualizerEnabled is set. The flags isPlay, isPause
 * and isError decide what pause, continuePlay and the visualizer toggles do.
 */
package com.raltanor.spotled.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.raltanor.spotled.util.AudioPlayer;
import com.raltanor.spotled.util.Utils;

/**
 * 播放音乐服务
 */
public class MediaService extends Service {

    private final MediaPlayer mediaPlayer = new MediaPlayer();


    /**
     * Source for play(int). Set by play(String) and overwritten by every start command, becoming
     * null when the intent is null.
     */
    private String path;

    private Visualizer visualizer;
    /**
     * Mirrors the last confirmed Visualizer state; FFT frames are forwarded only while it is true.
     */
    private boolean isVisualizerEnabled = false;

    private boolean isPause;
    private boolean isError;
    /**
     * Becomes true only after a prepared source has started, and play(int) clears it, so the
     * visualizer toggles do nothing between a new play() and its start.
     */
    private boolean isPlay;

    /**
     * The listener registered by the latest play(); callbacks from earlier prepares are ignored.
     */
    private PreparedListener preparedListener;

    private final Handler handler = new Handler( Looper.getMainLooper() );

    /**
     * Dereferenced in posted runnables without a null check, so setListener must be called before
     * any playback event fires.
     */
    private MediaServiceListener listener;

    private BinderImpl binder = new BinderImpl();


    public class BinderImpl extends Binder {

        public MediaService getService() {
            return MediaService.this;
        }
    }

    public void setListener( MediaServiceListener listener ) {
        this.listener = listener;
    }

    /**
     * The three forwarders post to the main looper, and the listener is read when each runnable
     * runs, not when it is posted.
     */
    private synchronized void onFftData( final byte[] data ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFftData( data );
            }
        });
    }

    private synchronized void onCompletion( final boolean isError ) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompletion( isError );
            }
        });
    }

    private synchronized void onPrepared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPrepared();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The data code applies only when a non-empty url is present: 1 plays that url from the
        // start, 2 pauses, 3 resumes, and any other code does nothing.
        path = null == intent ? null : intent.getStringExtra("url");
        if (!Utils.isEmptyString(path)) {
            int flag = intent.getIntExtra("data", 0);
            if ( flag == 1) {
                play(0);
            }
            if ( flag == 2 ) {
                pause();
            }
            if( flag == 3 ) {
                continuePlay();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
               // Passes the current isError, which play(int) resets to false after a successful
               // prepareAsync.
               MediaService.this.onCompletion( isError );
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Visualizer is tied to the player's audio session, so it is released before the
        // player.
        if ( visualizer != null ) {
            visualizer.release();
            visualizer = null;
        }
        if ( mediaPlayer == null ) {
            return;
        }
        stop();
        mediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public synchronized void play(int position) {
        try {
            isPlay = false;
            // reset() returns the player to idle so setDataSource can be called again. The fresh
            // PreparedListener replaces the previous one, so a prepare still pending for an
            // earlier source is ignored when it completes.
            mediaPlayer.reset();// 重置音频
            mediaPlayer.setDataSource(path);
            preparedListener = new PreparedListener(position);
            mediaPlayer.setOnPreparedListener(preparedListener);// 注册一个监听器
            mediaPlayer.prepareAsync();
            isError = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the failure so a later continuePlay reports completion with an error instead
            // of resuming.
            isError = true;
        }
    }

    public synchronized void play(String path) {
        this.path = path;
        play(0);
    }

    public synchronized void pause() {
        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();// 暂停播放
            isPause = true;
            setVisualizerDisable();
        }
    }

    /**
     * An error takes precedence, reporting completion(true) even when paused. Without a prior
     * pause nothing happens; otherwise the listener gets onPrepared again before playback resumes.
     */
    public synchronized void continuePlay() {
        try {
            if ( isError ) {
                onCompletion( true );
                return;
            }
            if ( ! isPause ) {
                return;
            }

            onPrepared();
            mediaPlayer.start();
            isPause = false;
            setVisualizerEnable();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        try {
            mediaPlayer.stop();// 停止播放
        } catch ( IllegalStateException e ) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * 获取资源,不是播放该资源返回, 都是0. 只有播放该资源才返回
     */
    public synchronized int getDuration() {
        // 返回音乐总时长
        if ( ! mediaPlayer.isPlaying() ) {
            // A paused player also counts as not playing, so after pause() both this and
            // getCurrentPosition return 0.
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public synchronized int getCurrentPosition() {
        // 返回音乐当前时间
        if ( ! mediaPlayer.isPlaying() ) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * progress is a position in milliseconds passed to seekTo; a paused player resumes through
     * continuePlay after the seek.
     */
    public synchronized void setProgress(int progress) {
        mediaPlayer.seekTo( progress );
        if ( isPause ) {
            continuePlay();
        }
    }

    public synchronized void setVisualizerDisable() {
        if ( ! isVisualizerEnabled || visualizer == null || ! isPlay ) {
            return;
        }
        // Retries up to 10 times with 20 ms sleeps, about 200 ms at most while holding the lock.
        // The flag changes only once getEnabled() confirms, and success also stops the AudioPlayer
        // singleton.
        for (int i = 0; i < 10; i++) {
            visualizer.setEnabled(false);
            boolean itemEnabled = visualizer.getEnabled();
            if (!itemEnabled) {
                isVisualizerEnabled = false;
                AudioPlayer.getInstance().stop();
                break;
            }
            Utils.sleep(20);
        }
    }

    public synchronized void setVisualizerEnable() {
        if ( isVisualizerEnabled || visualizer == null || ! isPlay ) {
            return;
        }

        // Same retry pattern as the disable path: up to 10 attempts 20 ms apart, setting the flag
        // only once getEnabled() reports true.
        for (int i = 0; i < 10; i++) {
            visualizer.setEnabled(true);
            boolean itemEnabled = visualizer.getEnabled();
            if (itemEnabled) {
                isVisualizerEnabled = true;
                break;
            }
            Utils.sleep(20);
        }
    }

    private void initVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        Visualizer.getCaptureSizeRange();
        // A capture size of 128 gives FFT frames of 128 bytes.
        visualizer.setCaptureSize(128);
        // Captures at half the maximum rate with waveform capture off and FFT capture on, so only
        // onFftDataCapture receives data.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                if ( isVisualizerEnabled ) {
                    onFftData( bytes );
                }
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);

    }

    /**
     * Prepared 监听就是进行联动处理的
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Start offset in milliseconds; 0 plays from the beginning.
         */
        private int position;

        public PreparedListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            // 当prepare完成后，该方法触发，在这里我们播放音频
            new Thread() {
                @Override
                public void run() {
                    // Takes the service lock on its own thread, then checks it is still the
                    // current listener. If play(A) and then play(B) happen before A is prepared,
                    // A's callback finds preparedListener set to B's and returns without starting.
                    synchronized (MediaService.this) {
                        if ( preparedListener != PreparedListener.this ) {
                            return;
                        }
                        try {
                            mediaPlayer.start();// 开始播放
                            // The listener is told the source is prepared right after start,
                            // before any seek.
                            MediaService.this.onPrepared();

                            if (position > 0) {// 如果音频不是从头播放
                                mediaPlayer.seekTo(position);
                            }
                            // The Visualizer is created once, lazily, and only if an LED is
                            // available at that first start; later starts reuse it.
                            if ( visualizer == null && Utils.isLEDAvailable() ) {
                                initVisualizer();
                            }
                            // Must be set before setVisualizerEnable, whose guard returns while
                            // isPlay is false.
                            isPlay = true;
                            setVisualizerEnable();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Callbacks run on the main thread through the service's handler.
     */
    public interface MediaServiceListener {
        public abstract void onCompletion( boolean isError );
        public abstract void onFftData( byte[] bytes );
        public abstract void onPrepared();
    }
}
