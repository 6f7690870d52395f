package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

/**
 * Spectrum bars of the latest Visualizer FFT capture: the same 16 magnitudes that
 * Utils.getHistogramData sends to the LED, each scaled to the view height.
 */
public class VisualizerView extends View {

    /**
     * hypot(-128, -128), the largest magnitude a pair of signed bytes gives.
     */
    private static final float MAX_MAGNITUDE = 181f;

    private final Paint mPaint = new Paint();
    private byte[] mMagnitudes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.color_BEF000));
    }

    /**
     * Can be called off the UI thread: the bars are computed here and drawn on the next frame.
     */
    public void updateVisualizerFFT(byte[] fft) {
        mMagnitudes = Utils.getFFTData(fft);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] magnitudes = mMagnitudes;
        if (magnitudes == null) {
            return;
        }
        float barWidth = (float) getWidth() / magnitudes.length;
        // A quarter of each slot is left as the gap between bars.
        float gap = barWidth / 4;
        int height = getHeight();
        for (int i = 0; i < magnitudes.length; i++) {
            float level = Math.min((magnitudes[i] & 0xFF) / MAX_MAGNITUDE, 1f);
            canvas.drawRect(i * barWidth + gap / 2, height * (1 - level), (i + 1) * barWidth - gap / 2, height, mPaint);
        }
    }
}
