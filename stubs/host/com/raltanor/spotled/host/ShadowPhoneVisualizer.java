/*
 * Stands in for the phone's audio effect engine behind android.media.audiofx.Visualizer, on top of
 * Robolectric's ShadowVisualizer: it knows every visualizer the app listens to, and sound(fft)
 * hands one capture of the given FFT bytes to each of them that is enabled, as the engine calls
 * the capture listener while audio plays. Use it with {@code @Config(shadows = ShadowPhoneVisualizer.class)}.
 */
package com.raltanor.spotled.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Visualizer.class)
public class ShadowPhoneVisualizer extends ShadowVisualizer {

    private static final List<Visualizer> LISTENED = new CopyOnWriteArrayList<>();

    @RealObject
    private Visualizer visualizer;

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        LISTENED.remove(visualizer);
        LISTENED.add(visualizer);
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Implementation
    @Override
    protected void native_release() {
        LISTENED.remove(visualizer);
        super.native_release();
    }

    /**
     * One capture of the sound now playing, given as FFT bytes (captureSize bytes, the rest 0),
     * to every enabled visualizer; returns how many got it.
     */
    public static int sound(byte[] fft) {
        int heard = 0;
        for (Visualizer v : LISTENED) {
            if (!v.getEnabled()) {
                continue;
            }
            ShadowVisualizer shadow = Shadow.extract(v);
            shadow.setSource(new VisualizerSource() {
                @Override
                public int getFft(byte[] out) {
                    System.arraycopy(fft, 0, out, 0, Math.min(fft.length, out.length));
                    return Visualizer.SUCCESS;
                }
            });
            shadow.triggerDataCapture();
            heard++;
        }
        return heard;
    }

    /** Forgets the visualizers (call after each test: Robolectric resets only its own shadows). */
    public static void reset() {
        LISTENED.clear();
    }
}
