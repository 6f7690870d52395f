/*
 * Captures stereo 16-bit PCM at 44100 Hz from the microphone and writes it to an AudioTrack at
 * very low volume. A Visualizer on that track's session feeds FFT data to the on-screen view and,
 * when an LED is available, to AudioPlayer. The record and track are built once in initViews. Each
 * start creates a new Visualizer and a reader thread, and each stop releases the Visualizer and
 * stops recording. The volatile isStop flag is the signal between the UI and the reader thread,
 * and it is set on stop, back key and destroy.
 */
package com.raltanor.spotled.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.AudioPlayer;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.VisualizerView;

public class MicrophoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextOperation;
    private VisualizerView mVisualizerView;

    private boolean isStarted = false;
    /**
     * Volatile because the reader thread polls it while the UI thread sets it.
     */
    private volatile boolean isStop = false;
    private boolean isZeroData = false;

    private AudioRecord mAudioRecord;
    private AudioTrack mAudioTrack;
    private Visualizer mVisualizer;

    private int sampleRateInHz = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private byte[] buffer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag first lets the reader loop end before the objects it uses are released.
        isStop = true;
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) isStop = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_microphone;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_operation) {
            // The label shows the next action, so starting shows stop and stopping shows start.
            mTextOperation.setText(isStarted ? R.string.start : R.string.stop);
            if (!isStarted) start(); else stop();
            isStarted = !isStarted;
            // Passes the new flag value: true right after stop, false right after start.
            AudioPlayer.getInstance().stop(isStop);
        }
    }

    @Override
    protected int getTitleBar() {
        return R.string.microphone;
    }

    private void initViews() {
        initAudioRecord();
        mTextOperation = findViewById(R.id.tv_operation);
        mVisualizerView = findViewById(R.id.visualizer_view);
        AudioPlayer.getInstance().clear();
    }

    private void initAudioRecord() {
        // One minimum size sets the record buffer, the shared byte array and the track buffer, so
        // each read fills exactly one track write.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
        buffer = new byte[bufferSize];
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        // Keeps the echoed sound near silent while the track still plays for the Visualizer.
        mAudioTrack.setVolume(0.01f);
    }

    private void initVisualizer() {
        // Bound to the track's session, so the FFT reflects only what the reader writes to the
        // track, which is only non-silent buffers.
        mVisualizer = new Visualizer(mAudioTrack.getAudioSessionId());
        Visualizer.getCaptureSizeRange();
        // Captures are 128 bytes, delivered at half the maximum rate; the waveform callback does
        // nothing and only FFT data is used.
        mVisualizer.setCaptureSize(128);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) { }
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                fftDataHandle(bytes);
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
    }

    private void fftDataHandle(byte[] data) {
        mVisualizerView.updateVisualizerFFT(data);
        // The view always updates, while AudioPlayer only gets data when an LED is available.
        if (!Utils.isLEDAvailable()) return;
        AudioPlayer.getInstance().add(data);
    }

    private void start() {
        mAudioRecord.startRecording();
        // The flag is cleared before the thread starts; otherwise the new loop would exit at once.
        isStop = false;
        initVisualizer();
        mVisualizer.setEnabled(true);
        read();
    }

    private void stop() {
        isStop = true;
        mAudioRecord.stop();
        mVisualizer.setEnabled(false);
        mVisualizer.release();
        mVisualizer = null;
    }

    private void read() {
        new Thread() {
            @Override
            public void run() {
                // Each pass blocks in read until the buffer fills. Buffers that
                // Utils.calculateVolume rates at 0 are skipped without touching the track, and any
                // exception marks the loop stopped and ends it.
                while (!isStop) {
                    try {
                        mAudioRecord.read(buffer, 0, buffer.length);
                        if (Utils.calculateVolume(buffer, 16) == 0) continue; // skip silent buffers
                        mAudioTrack.play();
                        mAudioTrack.write(buffer, 0, buffer.length);
                        if (isStop) break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isStop = true;
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * Returns true for an empty array or one whose bytes are all zero.
     */
    private boolean isZeroData(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

}
