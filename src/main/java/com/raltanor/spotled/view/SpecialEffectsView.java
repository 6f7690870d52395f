/*
 * Builds an effect settings panel in code: a labelled time seek bar on top and, below it, a mode
 * strip with left and right arrows around a text that shows the current mode name. Both parts sit
 * inside an inner RelativeLayout added to this view, and the view's own background drawable is
 * moved onto the seek bar and the mode strip. Arrow taps step the mode through a cycle of 0 to 7,
 * refresh the text and call onModeChanged, while releasing the seek bar calls onTimeChanged.
 * Callers can read and set mode and progress, and can remove either part after construction.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class SpecialEffectsView extends RelativeLayout {
    private RelativeLayout modeLayout;
    private TextView modeTextView;
    private ProgressSettingView timeProgressSettingView;
    private RelativeLayout relativeLayout;
    private RelativeLayout timeLayout;
    private Context context;
    private Drawable background;
    private SpecialEffectsViewListener listener;
    /**
     * Current mode index; modeSwitch keeps it in 0..7 when it starts in that range, while
     * setMode(int) and setValue store whatever they are given.
     */
    private int mode = 0;
    /**
     * Both flags are still true when init runs from the constructor, so init builds both parts;
     * showMode and showTime can only take a part away afterwards.
     */
    private boolean isShowMode = true;
    private boolean isShowTime = true;

    public void setListener(SpecialEffectsViewListener listener) {
        this.listener = listener;
    }

    public SpecialEffectsView(Context context) {
        super(context);
    }

    public SpecialEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the raw seek bar value; SpecialEffectsPickerView converts it with Utils.getKeepTime
     * before reporting it.
     */
    public int getProgress() {
        return timeProgressSettingView.getProgress();
    }

    public int getMode() {
        return mode;
    }

    /**
     * @param value set progress
     */
    public void setProgress(int value) {
        timeProgressSettingView.setProgress(value);
    }

    /**
     * set mode and progress
     *
     * @param mode mode
     * @param time progress
     */
    public void setValue(int mode, int time) {
        // Updates the mode text first and then the seek bar; neither step calls the listener.
        this.mode = mode;
        setMode();
        setProgress(time);
    }

    /**
     * set mode, setProgress(time) not effect
     */
    public void setMode(int mode) {
        this.mode = mode;
        setMode();
    }

    /**
     * if you want to set seekbar max, plase call this method soon.
     *
     * @param max max
     */
    public void setTimeMax(int max) {
        timeProgressSettingView.setMax(max);
    }

    /**
     * Passing false detaches the mode strip from the inner layout; passing true only records the
     * flag and does not add the strip back.
     */
    public void showMode(boolean isShow) {
        isShowMode = isShow;
        if (!isShow) {
            relativeLayout.removeView(modeLayout);
        }
    }

    public void showTime(boolean isShow) {
        isShowTime = isShow;
        if (!isShow) {
            relativeLayout.removeView(timeLayout);
        }
    }

    private void init(Context context) {
        this.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        this.context = context;
        // Width given to the mode text between the arrows: the smaller screen side minus 170dp, so
        // it fits in either orientation. For example, if 170dp is 510 pixels, a 1080-pixel short
        // side leaves 570 pixels.
        int modeWidth = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight()) - Utils.dp2px(context, 170);
        this.relativeLayout = new RelativeLayout(context);
        // Must be read before setBackground(null) below clears it, since the same drawable is
        // handed to the seek bar and to the mode strip.
        this.background = this.getBackground();
        // The time layout must exist first, because the mode strip's layout rules refer to its id.
        if (isShowTime) initTimeLayout();
        if (isShowMode) {
            initModeLayout(modeWidth);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the mode strip under the view with id 1, the time layout.
            layoutParams.addRule(RelativeLayout.BELOW, 1);
            // Also lines the strip's left edge up with the time layout.
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
            int margin = Utils.dp2px(context, 5);
            layoutParams.topMargin = margin;
            this.relativeLayout.addView(this.modeLayout, layoutParams);
        }
        // The drawable now lives on the inner parts, so the outer view draws none of its own.
        this.setBackground(null);
        this.addView(this.relativeLayout);
        // Replaces the placeholder text set in initModeLayout with the name for the current mode.
        if (isShowMode) setMode();
    }


    private void initTimeLayout() {
        this.timeLayout = new RelativeLayout(this.context);

        this.timeProgressSettingView = new ProgressSettingView(this.context);
        this.timeProgressSettingView.showValue(false);
        this.timeProgressSettingView.showLabel(true);
        this.timeProgressSettingView.init(this.context, 1000, 0, 200, this.context.getString(R.string.time));
        // Id 1 is what the mode strip's BELOW and ALIGN_LEFT rules point at; changing it breaks
        // that placement.
        this.timeLayout.setId(1);
        this.timeProgressSettingView.setListener(new ProgressSettingView.ProgressSettingViewListener() {
            @Override
            public void onProgressChanged(int progress) {

            }

            // Only the release of the seek bar is forwarded, so the listener gets one
            // onTimeChanged per drag instead of one per step.
            @Override
            public void onStopTrackingTouch(int progress) {
                if (listener != null) listener.onTimeChanged(progress);
            }
        });
        // Uses the background captured in init, which is null if the view had none.
        this.timeProgressSettingView.setSeekBarBackground(this.background);
        LayoutParams timeViewLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeViewLayoutParams.addRule(ALIGN_PARENT_TOP);
        timeViewLayoutParams.addRule(CENTER_HORIZONTAL);
        int timeLayoutTopMargin = Utils.dp2px(this.context, 5);
        timeViewLayoutParams.topMargin = timeLayoutTopMargin;
        this.timeLayout.addView(this.timeProgressSettingView, timeViewLayoutParams);

        // The same 5dp top margin is applied both inside the time layout and to the time layout
        // itself.
        LayoutParams timeLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.addRule(ALIGN_PARENT_TOP);
        timeLayoutParams.addRule(CENTER_HORIZONTAL);
        timeLayoutParams.topMargin = timeLayoutTopMargin;
        this.relativeLayout.addView(this.timeLayout, timeLayoutParams);
    }

    private void initModeLayout(int modeWidth) {
        this.modeLayout = new RelativeLayout(this.context);

        // Row that holds the arrows and the mode text, drawn with the captured background.
        RelativeLayout modeBackground = new RelativeLayout(this.context);
        modeBackground.setBackground(this.background);

        TextView modeTopView = Utils.newTextView(this.context);
        modeTopView.setText(this.context.getString(R.string.mode));
        // Id 2 lets the arrow row sit below this label.
        modeTopView.setId(2);
        LayoutParams modeTopViewLayoutParams = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeTopViewLayoutParams.addRule(ALIGN_PARENT_TOP);
        modeTopViewLayoutParams.addRule(ALIGN_PARENT_LEFT);
        int modeTopViewLayoutTopMargin = Utils.dp2px(this.context, 5);
        int modeTopViewLayoutStartMargin = Utils.dp2px(this.context, 20);
        modeTopViewLayoutParams.setMarginStart(modeTopViewLayoutStartMargin);
        modeTopViewLayoutParams.topMargin = modeTopViewLayoutTopMargin;
        this.modeLayout.addView(modeTopView, modeTopViewLayoutParams);

        final PressImageView modeLeft = getPressImageView(R.mipmap.btn_left_moshi, R.mipmap.btn_left_moshi_hl);
        // Id 3 anchors the mode text to the right of this arrow.
        modeLeft.setId(3);
        modeLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An argument of 1 steps the mode backwards.
                modeSwitch(1);
            }
        });
        LayoutParams modeLeftLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeLeftLayoutParams.addRule(ALIGN_PARENT_LEFT);
        modeLeftLayoutParams.setMarginStart(modeTopViewLayoutStartMargin);
        modeBackground.addView(modeLeft, modeLeftLayoutParams);

        this.modeTextView = Utils.newTextView(this.context);
        // Placeholder only; init replaces it through setMode().
        this.modeTextView.setText(this.context.getString(R.string.app_name));
        this.modeTextView.setTextColor(this.context.getColor(R.color.color_BEF000));
        // Id 4 anchors the right arrow after the text.
        this.modeTextView.setId(4);
        LayoutParams modeViewLayoutParams = new LayoutParams(modeWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        modeViewLayoutParams.addRule(RIGHT_OF, 3);
        modeBackground.addView(this.modeTextView, modeViewLayoutParams);

        final PressImageView modeRight = getPressImageView(R.mipmap.btn_right_moshi, R.mipmap.btn_right_moshi_hl);
        modeRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An argument of 2 steps the mode forwards.
                modeSwitch(2);
            }
        });
        LayoutParams modeRightLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        modeRightLayoutParams.addRule(RIGHT_OF, 4);
        modeBackground.addView(modeRight, modeRightLayoutParams);

        // The arrow row is a fixed 36dp tall, the same height as the speed strip in
        // SpeedSelectionView.
        int height = Utils.dp2px(this.context, 36);
        LayoutParams modeBackgroundLayoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        modeBackgroundLayoutParams.addRule(BELOW, 2);
        modeBackgroundLayoutParams.addRule(CENTER_IN_PARENT);
        modeBackgroundLayoutParams.topMargin = modeTopViewLayoutTopMargin;
        this.modeLayout.addView(modeBackground, modeBackgroundLayoutParams);
    }

    private PressImageView getPressImageView(int normalImage, int pressImage) {
        PressImageView imageView = new PressImageView(this.context);
        imageView.setImageDrawable(normalImage, pressImage);
        // Clears any listener; the callers attach their own right after.
        imageView.setOnClickListener(null);
        return imageView;
    }

    /**
     * Steps the mode within 0..7 with wrap-around. For left == 1, a mode of 0 is first raised to 8
     * so the decrement lands on 7; for left == 2, a mode of 7 is first set to -1 so the increment
     * lands on 0. For example, mode 3 becomes 2 going left and 4 going right. The text is
     * refreshed before the listener hears the new value.
     */
    private void modeSwitch(int left) {
        if (left == 1 && mode == 0) mode = 8;
        if (left == 2 && mode == 7) mode = -1;
        mode = left == 1 ? --mode : ++mode;
        setMode();
        if (listener != null) listener.onModeChanged(mode);
    }

    /**
     * Gets a string resource id for the mode from ApplicationContext and shows it. modeTextView
     * must already exist, so this works only once the mode strip has been built.
     */
    private void setMode() {
        final int modeId = ApplicationContext.getInstance().getMode(this.mode);
        this.modeTextView.setText(modeId);
    }

    public interface SpecialEffectsViewListener {
        void onModeChanged(int value);

        void onTimeChanged(int value);
    }
}
