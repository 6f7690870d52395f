/*
 * Wraps a slider in a layout and forwards the user's brightness choice to the current Device
 * without blocking the UI thread. Slider changes only record the newest value in brightness and
 * call start(), which launches a single background thread. That thread compares brightness with
 * lastBrightness and, when they differ, sends the value through PlayUtil and stores it back on the
 * shared Device in ApplicationContext. Detaching clears brightnessThread, which ends the loop.
 * Reattaching starts a new thread only if a value is still waiting to be sent.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.Utils;

public class LightBrightnessView extends RelativeLayout {

    /**
     * Written on the UI thread and read on the sender thread, hence volatile; brightness is the
     * newest slider value and lastBrightness the last value sent, so a difference between them
     * means a send is pending.
     */
    private volatile int brightness;
    private volatile int lastBrightness;

    private ProgressSettingView lightBrightnessProgress;

    private RelativeLayout relativeLayout;
    private Context context;

    /**
     * Doubles as the stop signal: the running loop keeps going only while this field still refers
     * to it.
     */
    private volatile Thread brightnessThread;

    public LightBrightnessView(Context context) {
        this(context, null);
    }

    public LightBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setProgress(int progress) {
        lightBrightnessProgress.setProgress(progress);
    }

    private void init(Context context) {
        this.context = context;
        relativeLayout = new RelativeLayout(context);

        String text = context.getString(R.string.light_brightness);
        lightBrightnessProgress = new ProgressSettingView(context);
        lightBrightnessProgress.setId(2);
        lightBrightnessProgress.init(context, 100, 0, 1, text);
        lightBrightnessProgress.setListener(new ProgressSettingView.ProgressSettingViewListener() {
            @Override
            public void onProgressChanged(int progress) {
                brightness = progress;
                start();
            }

            @Override
            public void onStopTrackingTouch(int progress) {
            }
        });
        // The background given through XML attributes is moved onto the seek bar and then removed
        // from this layout itself.
        Drawable drawable = getBackground();
        lightBrightnessProgress.setSeekBarBackground(drawable);
        setBackground(null);

        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_IN_PARENT);
        layoutParams.topMargin = Utils.dp2px(context, 5);
        relativeLayout.addView(lightBrightnessProgress, layoutParams);

        // Both fields are set to the device value after setProgress, so they end up equal and
        // nothing is sent until the user moves the slider.
        if (Utils.isLEDAvailable()) {
            Device device = ApplicationContext.getInstance().getDevice();

            setProgress(device.getBrightness());
            brightness = device.getBrightness();
            lastBrightness = device.getBrightness();

        }

        addView(relativeLayout);
    }

    private void start() {
        // At most one sender thread runs at a time, and it ends when the view is detached. Later
        // slider changes only update brightness.
        if (brightnessThread != null) return;

        // Background loop that sends the latest brightness whenever it changes
        brightnessThread = new Thread() {
            @Override
            public void run() {
                // Rapid changes are coalesced: if the slider goes 40, 55, 70 during one 100 ms
                // pause, the next pass sends only 70.
                while (brightnessThread == this) {
                    if (brightness == lastBrightness) {
                        Utils.sleep(50L);
                        continue;
                    }
                    lastBrightness = brightness;
                    playBrightness(brightness);
                    Utils.sleep(100L);
                }
            }
        };
        brightnessThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a value that was changed but not yet sent when the view was detached.
        if (brightness != lastBrightness) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling the reference makes the loop exit after its current sleep and lets a later
        // start() create a fresh thread.
        brightnessThread = null;
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the sender thread; the new brightness is recorded on the Device and set back into
     * ApplicationContext after the send.
     */
    private void playBrightness(int brightness) {
        Device device = ApplicationContext.getInstance().getDevice();

        PlayUtil.playBrightness(context, device, brightness);

        device.setBrightness(brightness);
        ApplicationContext.getInstance().setDevice(device);
    }

}
