/*
 * Builds a panel with a time slider and, optionally, a mode picker whose left and right arrows
 * step through modes 0 to 7. init creates the slider, shows its position divided by 1000 as a text
 * value and, when isShowMode is set, lays the mode row under the slider and shows the current
 * mode. Arrow taps, setMode and setValue all end in the private setMode, which looks up the mode's
 * text through ApplicationContext and reports the mode to the listener. showMode(false) removes
 * every child and rebuilds the panel without the mode row; setTime only takes effect on such a
 * rebuild.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

/**
 * @Desc ： 特效模式：（模式、时间更改）
 */
public class SpecialEffects2View extends RelativeLayout {

    private ProgressSetting2View timeProgressSettingView;// 时间调控器视图
    private String timeStr;// 时间文字
    private String modeStr;// 模式文字
    /**
     * Index passed to ApplicationContext.getMode; the arrows keep it within 0 to 7, but setMode
     * and setValue store any value they are given.
     */
    private int mode = 0;// 模式编号
    private RelativeLayout modeRelativeLayout;
    private TextView modeTextView;
    private Context context;
    /**
     * Read by init; only showMode(false) clears it, and that triggers a rebuild.
     */
    private boolean isShowMode = true;//是否显示 model

    private SpecialEffectsViewListener listener;

    public void setListener(SpecialEffectsViewListener listener) {
        this.listener = listener;
    }

    public SpecialEffects2View(Context context) {
        super(context);
        init(context);
    }

    public SpecialEffects2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 获取调节器进度对应的间隔时间
     */
    public int getProgress() {
        // Returns the slider position converted through Utils.getIntervalTime, not the raw
        // position.
        return Utils.getIntervalTime(timeProgressSettingView.getProgress());
    }

    public void setProgress(int time) {
        // A time of 100 puts the slider at position 0; any other value is passed on unchanged.
        time = time == 100 ? 0 : time;
        timeProgressSettingView.setProgress(time);
    }

    public void setValue(int mode, int time) {
        this.mode = mode;
        // The mode is applied first, so the listener hears about the mode before the slider is
        // set.
        setMode();
        setProgress(time);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Notifies the listener even when the mode has not changed.
        setMode();
    }

    public void setTime(String str) {
        // Only stored here; init reads it, so the slider label changes only when the panel is
        // rebuilt, for example by showMode(false).
        this.timeStr = str;
    }

    public void setTimeMax(int max) {
        timeProgressSettingView.setMax(max);
    }

    public void showMode(boolean bool) {
        isShowMode = bool;
        // Only hiding rebuilds the panel; showMode(true) sets the flag but does not add the mode
        // row back.
        if (!isShowMode) {//不显示时，重新初始化
            this.removeAllViews();
            init(context);
        }
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;

        // Half the screen width less 40 dp, capped at 267 dp: if 40 dp is 120 px and 267 dp is 801
        // px, a 1080-px screen gives (1080 − 120) / 2 = 480 px, which is under the cap.
        int width = (Utils.getScreenWidth() - Utils.dp2px(context, 40)) / 2;
        width = Math.min(width, Utils.dp2px(context, 267));
        // 第一层布局
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams params1;
        {
            modeStr = context.getString(R.string.mode);
            timeStr = Utils.isEmptyString(timeStr) ? context.getString(R.string.time) : timeStr;
            // When the mode row is shown, the label width is measured on the longer of the mode
            // and time words; otherwise it is measured on the time word alone.
            String word = isShowMode ? modeStr.length() > timeStr.length() ? modeStr : timeStr : timeStr;
            int textWidth = Utils.getTextWidth(context, word);
            int space = Utils.dp2px(context, 15);
            timeProgressSettingView = new ProgressSetting2View(context);
            timeProgressSettingView.setSeekBarWidth( width + 2 * space);
            timeProgressSettingView.init(context, 1000, 0, 200, timeStr, textWidth);
            // Id 1 lets the mode row, a sibling in the same layout, sit below the slider and line
            // up with its left edge.
            timeProgressSettingView.setId(1);
            timeProgressSettingView.setListener(new ProgressSetting2View.ProgressSettingViewListener() {
                @Override
                public void onProgressChanged(int progress) {
                    setProgressValue(progress);
                }
            });
            // Shows the value for position 200 before any user input.
            setProgressValue(200);

            params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.addView(timeProgressSettingView, params1);

            if (isShowMode) {
                // The mode text box is 15 dp narrower than the base width.
                initModeLayout(width - space);
                params1 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(context, 40));
                {
                    params1.addRule(BELOW, 1);
                    params1.addRule(ALIGN_LEFT, 1);
                    params1.addRule(CENTER_HORIZONTAL);
                    params1.setMargins(0, Utils.dp2px(context, 15), 0, 0);
                }
                relativeLayout.addView(modeRelativeLayout, params1);
            }
        }
        params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int padding = Utils.dp2px(context, 10);
        int space = Utils.dp2px(context, 13);
        params1.setMargins(padding, space, padding, space);
        addView(relativeLayout, params1);
        if (isShowMode)
            setMode();
    }

    private void setProgressValue(int progress) {
        // Positions below 100 are raised to 100 before Utils.divide divides them by 1000; this
        // changes only the shown text, not the slider position.
        progress = Math.max(progress, 100);
        float value = Utils.divide(progress, 1000.0F, 1);
        timeProgressSettingView.setValue(String.valueOf(value));
    }

    /**
     * 初始化模式调节
     */
    private void initModeLayout(int width) {
        modeRelativeLayout = new RelativeLayout(context);
        {
            // Ids 2, 3 and 4 chain the row from left to right: label, left arrow, mode text, right
            // arrow, each placed RIGHT_OF the one before.
            TextView textView = getTextView(R.string.mode);
            textView.setId(2);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            modeRelativeLayout.addView(textView, params);

            PressImageView pressImageView = getPressImageView(R.mipmap.left, R.mipmap.left_press);
            pressImageView.setId(3);
            pressImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeSwitch(1);
                }
            });
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            {
                params.addRule(RelativeLayout.RIGHT_OF, 2);
                params.setMarginStart(Utils.dp2px(context, 5));
            }
            modeRelativeLayout.addView(pressImageView, params);

            // Placeholder text that setMode replaces with the current mode's text.
            modeTextView = getTextView(R.string.app_name);
            modeTextView.setId(4);
            params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, 3);
            modeRelativeLayout.addView(modeTextView, params);

            pressImageView = getPressImageView(R.mipmap.right, R.mipmap.right_press);
            pressImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeSwitch(2);
                }
            });
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, 1);
            params.addRule(RelativeLayout.RIGHT_OF, 4);
            modeRelativeLayout.addView(pressImageView, params);
        }
    }

    /**
     * 获得textView
     */
    private TextView getTextView(int stringId) {
        TextView textView = new TextView(context);
        textView.setText(stringId);
        textView.setTextSize(14);
        textView.setTextColor(context.getColor(R.color.color_353535));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * 获得带按压图片
     */
    private PressImageView getPressImageView(int normalRes, int pressRes) {
        PressImageView pressImageView = new PressImageView(context);
        pressImageView.setImageDrawable(normalRes, pressRes);
        pressImageView.setOnClickListener(null);
        return pressImageView;
    }

    /**
     * 模式切换（共8种模式，循环切换）
     */
    private void modeSwitch(int status) {
        // Wraps before stepping: going left from 0 first sets 8 so the step lands on 7, and going
        // right from 7 first sets -1 so it lands on 0.
        if (status == 1 && mode == 0) {
            mode = 8;
        }
        if (status == 2 && mode == 7) {
            mode = -1;
        }
        // Status 1 steps back; any other status steps forward.
        mode = status == 1 ? mode - 1 : mode + 1;
        setMode();
    }

    /**
     * 设置模式
     */
    private void setMode() {
        int modeValue = ApplicationContext.getInstance().getMode(mode);
        // setText(int) takes a string resource id, so getMode must return one.
        modeTextView.setText(modeValue);
        // The first call happens during construction, before setListener can run, so that first
        // report reaches no listener.
        if (listener != null)
            listener.onModeChanged(mode);
    }

    public interface SpecialEffectsViewListener {
        void onModeChanged(int mode);
    }
}
