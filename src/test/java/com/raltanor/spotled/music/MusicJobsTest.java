package com.raltanor.spotled.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.MicrophoneActivity;
import com.raltanor.spotled.activity.MusicListActivity;
import com.raltanor.spotled.activity.MusicPlayerActivity;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.MusicLibrary;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.host.ShadowPhoneMicrophone;
import com.raltanor.spotled.host.ShadowPhoneVisualizer;
import com.raltanor.spotled.service.MediaService;
import com.raltanor.spotled.view.VisualizerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Music rhythm and microphone rhythm from the app's start: songs from the media store play in
 * MediaService, and the spectrum the Visualizer captures (of the song, or of the microphone's sound
 * played back) reaches the LED as histogram columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneVisualizer.class)
public class MusicJobsTest {

    private static final String MAC = "C0:11:22:33:44:70";

    /** 16 (re, im) pairs, then bins the histogram leaves out. */
    private static final byte[] FFT = fft(0, 0, 3, 4, 6, 8, -6, -8, 12, 16, 18, 24, 24, -32, 30, 40, 36, 48, 42, 56,
            0, 72, 0, 78, 60, 80, -128, -128, 127, 0, 5, 12);
    /** Their magnitudes: hypot of each pair, truncated. */
    private static final int[] MAGNITUDES = {0, 5, 10, 10, 20, 30, 40, 50, 60, 70, 72, 78, 100, 181, 127, 13};
    /** Magnitude / 6, clamped to the sign's 12 rows. */
    private static final int[] COLUMNS = {0, 0, 1, 1, 3, 5, 6, 8, 10, 11, 12, 12, 12, 12, 12, 2};

    private final List<MediaPlayer> players = new ArrayList<>();
    private Phone phone;
    private MainActivity main;

    @After
    public void quiet() {
        ShadowPhoneMicrophone.tone(0);
        ShadowPhoneVisualizer.reset();
    }

    @Test
    public void musicRhythmSendsTheSpectrumAsHistogramColumns() {
        LedDevice led = new LedDevice(MAC, "LED-MUSIC");
        led.rows = 12;
        boot(led, true);
        MusicLibrary library = MusicLibrary.install();
        String song = library.add("Song.mp3", 4096, 180000, true);

        MusicPlayerActivity player = openPlayer();
        MediaPlayer mediaPlayer = players.get(0);
        phone.waitFor(mediaPlayer::isPlaying);
        assertEquals(DataSource.toDataSource(song), shadowOf(mediaPlayer).getDataSource());
        assertEquals("Song", text(player, R.id.tv_song_name));

        // The sound playing: one capture reaches the sign as the 16 clamped columns.
        phone.waitFor(() -> ShadowPhoneVisualizer.sound(FFT) > 0);
        phone.waitFor(() -> histograms(led).size() == 1);
        LedDevice.DataObject histogram = histograms(led).get(0);
        assertTrue(histogram.checksumOk);
        assertArrayEquals(histogram(COLUMNS), histogram.content);

        // Pause: the player and the capture stop, nothing more is sent.
        player.findViewById(R.id.play_music).performClick();
        phone.waitFor(() -> !mediaPlayer.isPlaying());
        assertEquals(0, ShadowPhoneVisualizer.sound(FFT));
        // Play again: the next capture is sent.
        player.findViewById(R.id.play_music).performClick();
        phone.waitFor(mediaPlayer::isPlaying);
        phone.waitFor(() -> ShadowPhoneVisualizer.sound(FFT) > 0);
        phone.waitFor(() -> histograms(led).size() == 2);
        assertArrayEquals(histogram(COLUMNS), histograms(led).get(1).content);
    }

    @Test
    public void tracksComeFromTheMediaStoreAndPreviousNextAndSeekMoveThroughThem() {
        boot(new LedDevice(MAC, "LED-MUSIC"), false);
        MusicLibrary library = MusicLibrary.install();
        String charlie = library.add("Charlie.mp3", 4096, 120000, true);
        String alpha = library.add("alpha.m4a", 4096, 60000, true);
        String bravo = library.add("Bravo.flac", 4096, 90000, true);
        // Left out: a ringtone, a file under 1 KB, a file that is gone, a format not played.
        library.add("Ring.mp3", 4096, 3000, false);
        library.add("Tiny.mp3", 512, 1000, true);
        new File(library.add("Gone.mp3", 4096, 90000, true)).delete();
        library.add("Notes.txt", 4096, 90000, true);

        MusicPlayerActivity player = openPlayer();
        MediaPlayer mediaPlayer = players.get(0);
        // The list is in title order and the first song plays.
        phone.waitFor(() -> playing(mediaPlayer, alpha));
        assertEquals("alpha", text(player, R.id.tv_song_name));

        View next = player.findViewById(R.id.next_music);
        View previous = player.findViewById(R.id.previous_music);
        next.performClick();
        phone.waitFor(() -> playing(mediaPlayer, bravo));
        assertEquals("Bravo", text(player, R.id.tv_song_name));
        next.performClick();
        phone.waitFor(() -> playing(mediaPlayer, charlie));
        // Next on the last song wraps to the first, previous on the first to the last.
        next.performClick();
        phone.waitFor(() -> playing(mediaPlayer, alpha));
        previous.performClick();
        phone.waitFor(() -> playing(mediaPlayer, charlie));
        assertEquals("Charlie", text(player, R.id.tv_song_name));
        previous.performClick();
        phone.waitFor(() -> playing(mediaPlayer, bravo));

        // The list screen shows the same songs; the one tapped plays.
        player.findViewById(R.id.menu_music).performClick();
        MusicListActivity list = phone.open(MusicListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_music);
        phone.waitFor(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("1", "alpha", "2", "Bravo", "3", "Charlie"), Phone.texts(rows));
        rows.getChildAt(2).performClick();
        assertTrue(list.isFinishing());
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        phone.waitFor(() -> playing(mediaPlayer, charlie));
        assertEquals("Charlie", text(player, R.id.tv_song_name));

        // Seeking moves the song; releasing the bar at its end goes to the next song.
        SeekBar bar = player.findViewById(R.id.sb_song_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        phone.waitFor(() -> bar.getMax() == 120000);
        bar.setProgress(45000);
        seek.onStopTrackingTouch(bar);
        phone.waitFor(() -> mediaPlayer.getCurrentPosition() >= 45000);
        bar.setProgress(120000);
        seek.onStopTrackingTouch(bar);
        phone.waitFor(() -> playing(mediaPlayer, alpha) && bar.getMax() == 60000);
        // A song that ends goes on to the next.
        bar.setProgress(59700);
        seek.onStopTrackingTouch(bar);
        phone.waitFor(() -> playing(mediaPlayer, bravo));
        assertEquals("Bravo", text(player, R.id.tv_song_name));
    }

    @Test
    public void microphoneRhythmShowsTheSpectrumAndSendsIt() {
        LedDevice led = new LedDevice(MAC, "LED-MUSIC");
        led.rows = 12;
        boot(led, true);
        MusicLibrary.install().add("Song.mp3", 4096, 180000, true);
        AtomicInteger looped = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> looped.addAndGet(data.length));
        ShadowPhoneMicrophone.tone(8000);

        MusicPlayerActivity player = openPlayer();
        MediaPlayer mediaPlayer = players.get(0);
        phone.waitFor(mediaPlayer::isPlaying);
        // The microphone icon pauses the song and opens the microphone screen.
        player.findViewById(R.id.iv_microphone).performClick();
        MicrophoneActivity microphone = phone.open(MicrophoneActivity.class);
        assertFalse(mediaPlayer.isPlaying());

        // Start: the microphone's sound is played back (the capture is of that playback).
        microphone.findViewById(R.id.rl_operation).performClick();
        assertEquals(microphone.getString(R.string.stop), text(microphone, R.id.tv_operation));
        phone.waitFor(() -> looped.get() > 0);
        phone.waitFor(() -> ShadowPhoneVisualizer.sound(FFT) > 0);
        phone.waitFor(() -> histograms(led).size() == 1);
        assertArrayEquals(histogram(COLUMNS), histograms(led).get(0).content);
        // The screen draws a bar per magnitude, its height the magnitude's share of the largest.
        VisualizerView view = microphone.findViewById(R.id.visualizer_view);
        List<float[]> bars = bars(view);
        assertEquals(16, bars.size());
        for (int i = 0; i < 16; i++) {
            float share = (view.getHeight() - bars.get(i)[1]) / view.getHeight();
            assertEquals("bar " + i, Math.min(MAGNITUDES[i] / 181f, 1f), share, 0.01f);
        }

        // Stop: no capture any more, nothing more sent.
        microphone.findViewById(R.id.rl_operation).performClick();
        assertEquals(microphone.getString(R.string.start), text(microphone, R.id.tv_operation));
        assertEquals(0, ShadowPhoneVisualizer.sound(FFT));
        assertEquals(1, histograms(led).size());
    }

    @Test
    public void withoutAConnectedSignNothingIsSent() {
        // The sign is in range but not connected.
        LedDevice led = new LedDevice(MAC, "LED-MUSIC");
        boot(led, false);
        MusicLibrary.install().add("Song.mp3", 4096, 180000, true);
        ShadowPhoneMicrophone.tone(8000);

        // The song plays, but the player sets up no capture.
        MusicPlayerActivity player = openPlayer();
        MediaPlayer mediaPlayer = players.get(0);
        phone.waitFor(mediaPlayer::isPlaying);
        assertEquals(0, ShadowPhoneVisualizer.sound(FFT));

        // The microphone's spectrum is shown only.
        player.findViewById(R.id.iv_microphone).performClick();
        MicrophoneActivity microphone = phone.open(MicrophoneActivity.class);
        microphone.findViewById(R.id.rl_operation).performClick();
        assertEquals(1, ShadowPhoneVisualizer.sound(FFT));
        phone.settle(200);
        assertEquals(16, bars(microphone.findViewById(R.id.visualizer_view)).size());
        assertTrue(led.objects.isEmpty());
        microphone.findViewById(R.id.rl_operation).performClick();
    }

    @Test
    public void previousAndLeavingBeforeThePlayerServiceConnects() {
        boot(new LedDevice(MAC, "LED-MUSIC"), false);
        MusicLibrary.install().add("Song.mp3", 4096, 180000, true);
        // The player service's connection never comes.
        shadowOf(phone.app).declareComponentUnbindable(new ComponentName(phone.app, MediaService.class));
        main.findViewById(R.id.ll_music).performClick();
        ActivityController<MusicPlayerActivity> player =
                phone.start(MusicPlayerActivity.class, shadowOf(phone.app).getNextStartedActivity());
        player.get().findViewById(R.id.previous_music).performClick();
        player.pause().stop().destroy();
        assertTrue(player.get().isDestroyed());
    }

    // ------------------------------------------------------------------------------------------

    /** Boots the phone with the sign in range and launches the app; connects it from the Works tab. */
    private void boot(LedDevice led, boolean connect) {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        phone = Phone.boot();
        led.install();
        main = phone.launch();
        if (!connect) {
            return;
        }
        phone.connect(main, led);
    }

    /** Works tab → music. */
    private MusicPlayerActivity openPlayer() {
        main.findViewById(R.id.ll_music).performClick();
        return phone.open(MusicPlayerActivity.class);
    }

    private static boolean playing(MediaPlayer mediaPlayer, String path) {
        return mediaPlayer.isPlaying() && DataSource.toDataSource(path).equals(shadowOf(mediaPlayer).getDataSource());
    }

    private static List<LedDevice.DataObject> histograms(LedDevice led) {
        List<LedDevice.DataObject> histograms = new ArrayList<>();
        for (LedDevice.DataObject object : led.objects) {
            if (object.id == 0x0A) {
                histograms.add(object);
            }
        }
        return histograms;
    }

    /** HistogramObject content: [count 2B][each column 2B]. */
    private static byte[] histogram(int[] columns) {
        byte[] content = new byte[2 + columns.length * 2];
        content[1] = (byte) columns.length;
        for (int i = 0; i < columns.length; i++) {
            content[3 + i * 2] = (byte) columns[i];
        }
        return content;
    }

    /** A 128-byte capture starting with the given bytes; the bins after them are loud. */
    private static byte[] fft(int... bytes) {
        byte[] fft = new byte[128];
        Arrays.fill(fft, (byte) 100);
        for (int i = 0; i < bytes.length; i++) {
            fft[i] = (byte) bytes[i];
        }
        return fft;
    }

    /** The bars the view draws: {left, top, right, bottom} of each rectangle. */
    private static List<float[]> bars(View view) {
        List<float[]> bars = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                bars.add(new float[]{left, top, right, bottom});
            }
        });
        return bars;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
