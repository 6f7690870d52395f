/*
 * Builds, in code, one 40dp-high row: a label, a seek bar to its right and, optionally, a value
 * text after the bar, all inside an inner RelativeLayout that becomes the view's only child.
 * Callers set options such as setSeekBarWidth and showValue first, then call the public init with
 * the range, default and label. That init stores them and runs the private init, which rebuilds
 * the row. The bar holds offsets from min, and each change is passed as that offset to the value
 * text and the listener.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class ProgressSetting2View extends RelativeLayout {

    /**
     * Gets the bar position as an offset from min: with min 10, a bar at 30 reports 30, which
     * stands for the value 40.
     */
    public interface ProgressSettingViewListener{
        void onProgressChanged(int progress);
    }

    private boolean isShowValue = true;

    private int defaultValue;
    private int max;
    private int min;
    private String text;

    private ProgressSettingViewListener listener;
    public void setListener(ProgressSettingViewListener listener) {
        this.listener = listener;
    }

    public ProgressSetting2View(Context context) {
        super(context);
    }

    /**
     * Builds at once from field defaults, with max, min, defaultValue and textWidth at 0 and text
     * null, so the bar spans 0..0 until the public init. The one-argument constructor builds
     * nothing, so getProgress and the text setters need an init first.
     */
    public ProgressSetting2View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int size = attrs != null ? attrs.getAttributeCount() : 0;
        for (int i = 0; i < size; ++i) {
            String name = attrs.getAttributeName(i);
        }
        init(context);
    }

    private int viewWidth;
    private int viewHeight;

    private Context context;

    private int seekBarWidth;

    /**
     * A textWidth of 0 lets the label and value texts wrap their content. A positive one fixes
     * both widths in pixels.
     */
    public void init(Context context, int max, int min, int defaultValue, String text, int textWidth) {
        this.context = context;
        this.max = max;
        this.min = min;
        this.defaultValue = defaultValue;
        this.text = text;
        this.textWidth = textWidth;

        init(context);
    }

    /**
     * Read only by the next init, where 0 asks for the default width. The width chosen there is
     * stored, so later inits reuse it.
     */
    public void setSeekBarWidth(int width) {
        this.seekBarWidth = width;
    }

    /**
     * Takes effect only at the next init, which decides whether the value text is built at all.
     */
    public void showValue(boolean isShow) {
        this.isShowValue = isShow;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max);
    }

    /**
     * Needs a value text built by an init that ran while isShowValue was true.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }

    private SeekBar seekBar;
    private TextView textView;
    private TextView valueView;

    private int width;
    private int textWidth;

    private void init(Context context) {
        // Makes repeated init calls replace the row instead of stacking a second copy.
        removeAllViews();
        this .context = context;
        width = Utils.getScreenWidth(context);
        // With no width set, the bar takes the larger of half the screen width and
        // Utils.dp2px(context, 267). If the screen is 1080 wide and dp2px returns 801, the bar is
        // 801 wide.
        seekBarWidth = seekBarWidth == 0 ? Math.max(width / 2, Utils.dp2px(context, 267)) : seekBarWidth;

        RelativeLayout realLayout = new RelativeLayout(context);
        textView = getTextView(text);
        textView.setId(1);

        int tw = textWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : textWidth;
        LayoutParams layoutParams = new LayoutParams(tw, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        realLayout.addView(textView, layoutParams);

        seekBar = new SeekBar(context);
        seekBar.setId(2);
        seekBar.setMinimumHeight(50);
        seekBar.setSplitTrack(false);

        Drawable dr = ContextCompat.getDrawable(context, R.mipmap.icon_flash);
        seekBar.setThumb(dr);
        seekBar.setThumbOffset(0);

        Drawable idr = ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_color, null);
        seekBar.setProgressDrawable(idr);
        // The bar spans 0..max - min and starts at defaultValue - min: min 10, max 100, default 40
        // gives 0..90 starting at 30. No listener is attached yet, so the value text keeps its
        // initial "0".
        seekBar.setMax(max - min);
        seekBar.setProgress(defaultValue - min);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Positions below offset 0, which stands for min, are pushed back to it. That
                // change re-enters this callback, and only then are the value text and listener
                // updated, with the raw position.
                if (progress < 0) {
                    setProgress(0);
                } else {
                    if (valueView != null) {
                        setValue(String.valueOf(progress));
                    }
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        layoutParams = new LayoutParams(seekBarWidth, LayoutParams.WRAP_CONTENT);
        // The bar sits right of id 1, the label, with a 14dp start gap and a 3dp top margin.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int m = Utils.dp2px(context, 14);
        layoutParams.setMargins(m, Utils.dp2px(context, 3), 0, 0);
        realLayout.addView(seekBar, layoutParams);
        // Counts label, gap and bar, and a shown value text adds a second gap and label width.
        // With textWidth 200, bar 801 and gap 42 this is 1043, or 1285 with the value.
        viewWidth = seekBarWidth + tw + m;

        if (isShowValue) {
            valueView = getTextView("0");
            valueView.setGravity(Gravity.START);
            layoutParams = new LayoutParams(tw, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMarginStart(m);
            realLayout.addView(valueView, layoutParams);
            viewWidth += m + tw;
        }
        viewHeight = Utils.dp2px(context, 40);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight);
        addView(realLayout, layoutParams);
    }

    /**
     * Builds the text from the stored context field, which the private init sets before its first
     * call here.
     */
    private TextView getTextView(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(14f);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

}
