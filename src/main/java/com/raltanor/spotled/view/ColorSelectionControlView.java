/*
 * Provides an RGB colour editor built entirely in code: a horizontally scrolling tab strip on top,
 * three 0–255 sliders for red, green and blue, a swatch with a confirm icon, and a hint text at
 * the bottom. Any slider change rebuilds the full colour from all three sliders, stores it in the
 * shared color field and paints the swatch. Tapping the confirm icon reports that stored colour
 * through onColorChanged. A tab click loads its index into the sliders through setProgress and
 * reports it through onColorTab. All sizes are computed inside init from the screen width and
 * viewHeight, so setHeight clears the children and runs init again.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class ColorSelectionControlView extends RelativeLayout {
    private ProgressSetting2View RProgressSettingView;
    private ProgressSetting2View GProgressSettingView;
    /**
     * The three sliders are created in init and read by one another's listeners, so each callback
     * can rebuild the whole colour.
     */
    private ProgressSetting2View BProgressSettingView;

    private ColorSelectionControlViewListener listener;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private int viewWidth;
    private int viewHeight;
    private TextView colorText;

    /**
     * This is the last colour built from the sliders and the value reported when the confirm icon
     * is tapped; it stays 0 until a slider changes.
     */
    private int color;

    public void setListener(ColorSelectionControlViewListener listener) {
        this.listener = listener;
    }

    public ColorSelectionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = Utils.getScreenWidth();
        screenHeight = Utils.getScreenHeight();
        // The starting height is half the screen minus 80 dp; it feeds the height of the slider
        // block in init.
        viewHeight = screenHeight / 2 - Utils.dp2px(context, 80);

        init();
    }
    public void setHeight(int height) {
        screenHeight = height;
        viewHeight = height;
        // The old children are removed first, so that init does not stack a second set of views on
        // top of the first.
        removeAllViews();
        init();
    }

    public void setProgress(int color) {
        // A value of 0 leaves the sliders untouched; otherwise, 0x3366CC sets R=51, G=102 and
        // B=204 from the three low bytes.
        if (color == 0) return;
        RProgressSettingView.setProgress((color & 0xff0000) >> 16);
        GProgressSettingView.setProgress((color & 0xff00) >> 8);
        BProgressSettingView.setProgress(color & 0xff);
    }

    private void init() {
        setHorizontalGravity(Gravity.CENTER);
        RelativeLayout lineLayout = new RelativeLayout(context);
        HorizontalScrollView tabHorizontalScrollView = new HorizontalScrollView(context);
        // The literal ids 1 to 5 exist only so that RelativeLayout rules can refer to siblings:
        // the slider block sits below id 1, G aligns left to R (2), and B and the swatch refer to
        // G (3).
        tabHorizontalScrollView.setId(1);
        tabHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        tabHorizontalScrollView.setVerticalScrollBarEnabled(false);
        TabControl tabControl  = new TabControl(context);
        tabControl.setListener(new TabControl.TabControlListener() {
            @Override
            public void onClicked(int index) {
                // The clicked index goes straight into setProgress, so its low 24 bits set the
                // sliders before the index is forwarded to the listener.
                setProgress(index);
                if (listener != null) {
                    listener.onColorTab(index);
                }
            }
        });
        int width = Utils.getScreenWidth();
        tabControl.setScreenWidth((int)(0.48 * width));
        tabControl.uncheck();
        tabHorizontalScrollView.addView(tabControl);
        LayoutParams tabHSParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tabHSParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tabHSParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int top = Utils.dp2px(context, 10);
        tabHSParams.setMargins(Utils.dp2px(context, 7), top, 0, 0);
        lineLayout.addView(tabHorizontalScrollView, tabHSParams);

        RelativeLayout secondLayout = new RelativeLayout(context);
        // The slider width is half the screen, capped at 267 dp, plus 27 dp; at 1080 px and
        // density 3 this is min(540, 801) + 81 = 621.
        int seekbarWidth = Math.min(width / 2, Utils.dp2px(context, 267)) + Utils.dp2px(context, 27);
        // The width of "G" is used as the label width for all three sliders so that their tracks
        // line up.
        int textWidth = Utils.getTextWidth(context, "G");
        RProgressSettingView  = new ProgressSetting2View(context);
        RProgressSettingView.setId(2);
        RProgressSettingView.setSeekBarWidth(seekbarWidth);
        RProgressSettingView.showValue(false);
        RProgressSettingView.init(context, 255, 0, 0, "R", textWidth);
        RProgressSettingView.setListener(new ProgressSetting2View.ProgressSettingViewListener() {
            @Override
            public void onProgressChanged(int progress) {
                int r = progress;
                int g = GProgressSettingView.getProgress();
                int b = BProgressSettingView.getProgress();
                // Each slider's callback takes its own new value and the other two sliders'
                // current values, so the swatch always shows the combination of all three.
                setImageBitmap(r, g, b);
            }
        });
        LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int marginStart = Utils.dp2px(context, 10);
        rParams.setMarginStart(marginStart);
        secondLayout.addView(RProgressSettingView, rParams);

        GProgressSettingView  = new ProgressSetting2View(context);
        GProgressSettingView.setId(3);
        GProgressSettingView.setSeekBarWidth(seekbarWidth);
        GProgressSettingView.showValue(false);
        GProgressSettingView.init(context, 255, 0, 0, "G", textWidth);
        GProgressSettingView.setListener(new ProgressSetting2View.ProgressSettingViewListener() {
            @Override
            public void onProgressChanged(int progress) {
                int r = RProgressSettingView.getProgress();
                int g = progress;
                int b = BProgressSettingView.getProgress();
                setImageBitmap(r, g, b);
            }
        });
        LayoutParams gParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
        gParams.addRule(RelativeLayout.CENTER_VERTICAL);
        secondLayout.addView(GProgressSettingView, gParams);

        BProgressSettingView  = new ProgressSetting2View(context);
        BProgressSettingView.setId(4);
        BProgressSettingView.setSeekBarWidth(seekbarWidth);
        BProgressSettingView.showValue(false);
        BProgressSettingView.init(context, 255, 0, 0, "B", textWidth);
        BProgressSettingView.setListener(new ProgressSetting2View.ProgressSettingViewListener() {
            @Override
            public void onProgressChanged(int progress) {
                int r = RProgressSettingView.getProgress();
                int g = GProgressSettingView.getProgress();
                int b = progress;
                setImageBitmap(r, g, b);
            }
        });
        LayoutParams bParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bParams.addRule(RelativeLayout.ALIGN_LEFT, 3);
        bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        secondLayout.addView(BProgressSettingView, bParams);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.mipmap.selected);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The reported value is the stored colour, so a tap before any slider has
                    // moved reports 0.
                    listener.onColorChanged(color);
                }
            }
        });
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundResource(R.drawable.shape_border_black);
        int height = Utils.dp2px(context, 54);
        LayoutParams layoutParams =
                new LayoutParams(height, height);
        colorText = new TextView(context);
        colorText.setBackgroundResource(R.color.color_DEDEDE);
        int sp = Utils.dp2px(context, 2);
        layoutParams.setMargins(sp, sp ,sp, sp);
        layout.addView(colorText, layoutParams);
        LayoutParams iLayoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(imageView, iLayoutParams);


        LayoutParams c2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        c2Params.addRule(RelativeLayout.RIGHT_OF, 3);
        c2Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The integer difference is halved before the 0.6 factor is applied: with a width of 1080,
        // a slider of 621, and a label and margin of 30 each, 399/2 = 199 and 199 × 0.6 gives a
        // 119 px margin.
        int start = (int)((width - seekbarWidth - textWidth - marginStart) / 2 * 0.6);
        c2Params.setMargins(start, 0 ,0, 0);
        secondLayout.addView(layout, c2Params);
        // The slider block fills what is left of viewHeight after the tab strip and three 10 dp
        // gaps.
        int height2 = viewHeight - tabControl.getViewHeight() - top * 3;
        LayoutParams layout2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, height2);
        layout2Params.setMargins(top, 0, 0, 0);
        layout2Params.addRule(RelativeLayout.BELOW, 1);
        layout2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lineLayout.addView(secondLayout, layout2Params);

        TextView textView = new TextView(context);
        textView.setId(5);
        textView.setTextSize(11);
        textView.setTextColor(context.getColor(R.color.color_F50404));
        textView.setText(R.string.similar_colors);
        LayoutParams textParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.setMargins(0, 0, 0, Utils.dp2px(context, 5));
        lineLayout.addView(textView, textParams);


        LayoutParams lineParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(lineLayout, lineParams);
    }

    private void setImageBitmap(int r, int g, int b) {
        // Color.rgb gives the colour full opacity, so the swatch shows it opaque; that same value
        // is kept for the confirm tap.
        color = Color.rgb(r, g, b);
        colorText.setBackgroundColor(color);
    }



    public interface ColorSelectionControlViewListener {
        public void onColorChanged(int color);
        public void onColorTab(int index);
    }
}
