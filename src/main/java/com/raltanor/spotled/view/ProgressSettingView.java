/*
 * Builds a settings block for one number: a title line, optionally led by an icon, then a seek bar
 * row, optional left, centre and right labels under the bar, and an optional value text at the top
 * right. The constructor reads styled attributes and builds once. setSeekBarWidth, showValue and
 * showLabel are read only by a later init, so callers change them and then call a public init with
 * range, default and title. The bar holds offsets from min, reported to the listener on each
 * change and again when a drag ends. Each rebuild moves a background onto the seek bar row.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class ProgressSettingView extends RelativeLayout {

    /**
     * Both get offsets from min: onProgressChanged on each reported change, onStopTrackingTouch
     * once when a drag ends, with the position at that moment.
     */
    public interface ProgressSettingViewListener{
        void onProgressChanged(int progress);
        void onStopTrackingTouch(int progress);
    }

    private boolean isShowValue = true;
    private boolean isShowLabel = false;

    private String left;
    private String center;
    private String right;

    private int labelColor;
    private int textColor;
    private int valueColor;

    private Drawable image;
    private String text;
    private int defaultValue;
    private int max;
    private int min;

    private ProgressSettingViewListener listener;
    public void setListener(ProgressSettingViewListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates with null attributes, so every styled default below applies and the view is built
     * at once.
     */
    public ProgressSettingView(Context context) {
        this(context, null);
    }

    public ProgressSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the ProgressView styleable array, so each index must
        // match that array's order. Unset max and min become -1; unset flags show the value and
        // hide the labels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        isShowValue = typedArray.getBoolean(8, true);
        isShowLabel = typedArray.getBoolean(7, false);
        left = typedArray.getString(3);
        center = typedArray.getString(0);
        right = typedArray.getString(6);

        // Here -1 is only a placeholder. Colour attributes that are not set are replaced below.
        labelColor = typedArray.getColor(2, -1);
        textColor = typedArray.getColor(10, -1);
        valueColor = typedArray.getColor(11, -1);

        text = typedArray.getString(9);
        image = typedArray.getDrawable(1);
        max = typedArray.getInt(4, -1);
        min = typedArray.getInt(5, -1);


        // hasValue, not a check against -1, picks the default, so a colour explicitly set to
        // white, whose int is -1, is kept. Missing colours fall back to color_353535.
        labelColor = typedArray.hasValue(2) ? labelColor : context.getColor(R.color.color_353535);
        textColor = typedArray.hasValue(10) ? textColor : context.getColor(R.color.color_353535);
        valueColor = typedArray.hasValue(11) ? valueColor : context.getColor(R.color.color_353535);

        // Only left and right get fallbacks; an unset center stays null, and init then adds no
        // centre label.
        left = Utils.isEmptyString(left) ? context.getString(R.string.quick) : left;
        right = Utils.isEmptyString(right) ? context.getString(R.string.slow) : right;

        typedArray.recycle();
        // With max and min unset at -1 and defaultValue 0, the bar's max is 0 and the requested
        // progress 1 is held at 0, so the bar is inert until a public init.
        init(context);
    }

    private int viewWidth;
    private int viewHeight;

    private Context context;

    private int seekBarWidth;

    /**
     * Same as the five-argument init with an empty title.
     */
    public void init(Context context, int max, int min, int defaultValue) {
        init(context, max, min, defaultValue,"");
    }

    /**
     * Replaces any title from attributes. The min passed here is subtracted from both max and
     * default when the bar is set up.
     */
    public void init(Context context, int max, int min, int defaultValue, String text) {
        this.context = context;
        this .max = max;
        this .min = min;
        this.defaultValue = defaultValue;
        this.text = text;

        init(context);
    }

    /**
     * Read only at the next init. 0 makes the bar fill its row; any other value is its width in
     * pixels, inside 22dp side margins.
     */
    public void setSeekBarWidth(int width) {
        this.seekBarWidth = width;
    }

    public void showValue(boolean isShow) {
        this.isShowValue = isShow;
    }

    /**
     * Takes effect at the next init, which adds or leaves out the labels under the bar.
     */
    public void showLabel(boolean isShow) {
        this.isShowLabel = isShow;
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
     * valueView exists only after an init run with isShowValue true; hideValue needs the same.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }

    public void hideValue() {
        valueView.setVisibility(GONE);
    }

    /**
     * The next init reads this back as the previous row background and keeps it, unless the view's
     * own background has been set since.
     */
    public void setSeekBarBackground(Drawable drawable) {
        seekBarLayout.setBackground(drawable);
    }

    private SeekBar seekBar;
    private RelativeLayout seekBarLayout;
    private TextView textView;
    private TextView valueView;

    private int width;

    /**
     * Rebuilds everything from the fields. An outer layout holds the title block (id 1), the seek
     * bar row (id 3) below it and the value text at the top right.
     */
    private void init(Context context) {
        // Read before removeAllViews drops the old row, so its background can be carried into the
        // new one.
        Drawable previousRowBackground = seekBarLayout != null ? seekBarLayout.getBackground() : null;
        removeAllViews();
        this .context = context;
        width = Utils.getScreenWidth(context);

        // MATCH_PARENT is -1, not 0, so once stored it stays the width for later inits until a
        // width is set again.
        seekBarWidth = seekBarWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : seekBarWidth;

        RelativeLayout layout = new RelativeLayout(context);
        LayoutParams layoutParams;

        RelativeLayout realLayout = new RelativeLayout(context);
        // The row's BELOW rule points at this id. The title text inside also gets id 1, but in
        // another parent, so the rules don't clash.
        realLayout.setId(1);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Without an icon the title is 20dp in from the left. With one, the icon takes that margin
        // and the title gets fresh params after id 5 with a 10dp gap.
        int leftSpace = Utils.dp2px(context,20);
        if (image != null) {
            ImageView icon = new ImageView(context);
            icon.setId(5);
            icon.setBackground(image);
            layoutParams.setMarginStart(leftSpace);
            realLayout.addView(icon, layoutParams);
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.END_OF, 5);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            leftSpace = Utils.dp2px(context, 10);
        }

        textView = Utils.newTextView(context);
        textView.setId(1);
        textView.setText(text);
        textView.setTextColor(textColor);
        layoutParams.setMarginStart(leftSpace);
        realLayout.addView(textView, layoutParams);

        layout.addView(realLayout);

        int seekBarHeight = Utils.dp2px(context, 4);


        seekBar = new AppCompatSeekBar(context);
        seekBar.setId(2);

        seekBar.setSplitTrack(false);
        seekBar.setPadding(0,0,0,0);
        Drawable dr = ContextCompat.getDrawable(context, R.mipmap.btn_adjust_22);
        seekBar.setThumb(dr);
        seekBar.setThumbOffset(0);
        // setMinHeight and setMaxHeight exist only from API 29, so older systems skip the 4dp
        // track height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBar.setMinHeight(seekBarHeight);
            seekBar.setMaxHeight(seekBarHeight);
        }

        Drawable idr = ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_color, null);
        seekBar.setProgressDrawable(idr);
        // Range 0..max - min, starting at defaultValue - min: min 0, max 255, default 128 gives
        // 0..255 at 128. No listener is attached yet, so nothing is reported.
        seekBar.setMax(max - min);
        seekBar.setProgress(defaultValue - min);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Positions below offset 0, which stands for min, are pushed back to it. The
                // listener and value text only see positions at or above it, as raw offsets.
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
                // Sends the final offset once per drag, though onProgressChanged may already have
                // sent the same offset.
                if (listener != null) {
                    int progress = seekBar.getProgress();
                    listener.onStopTrackingTouch(progress);
                }
            }
        });
        seekBar.setOnClickListener(null);
        // 36dp is the bar's height in its row and what getViewHeight returns, although the title
        // and labels add to the real height.
        viewHeight = Utils.dp2px(context, 36);

        layoutParams = new LayoutParams(seekBarWidth, viewHeight);
        seekBarLayout = new RelativeLayout(context);
        seekBarLayout.setId(3);
        int seekBarSpace = Utils.dp2px(context, 22);
        // The 22dp side margins are reused by the labels and the value text, so they line up with
        // the bar's ends.
        layoutParams.setMargins(seekBarSpace, 0, seekBarSpace,0);
        seekBarLayout.addView(seekBar, layoutParams);

        // The labels hang under the bar (id 2 in this row): left at the left edge, optional centre
        // text centred, right at the right edge, each 5dp above the bottom.
        if (isShowLabel) {
            TextView labelView =  Utils.newTextView(context);
            labelView.setText(left);
            labelView.setTextColor(labelColor);
            RelativeLayout.LayoutParams labelViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelViewLayoutParams.addRule(RelativeLayout.BELOW, 2);
            labelViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            labelViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int bottomSpace = Utils.dp2px(context, 5);
            labelViewLayoutParams.setMargins(seekBarSpace, 0, 0, bottomSpace);
            seekBarLayout.addView(labelView, labelViewLayoutParams);

            if (!Utils.isEmptyString(center)) {
                TextView labelViewCenter = Utils.newTextView(context);
                labelViewCenter.setText(center);
                labelViewCenter.setTextColor(labelColor);
                LayoutParams labelCenterLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelCenterLayoutParams.addRule(RelativeLayout.BELOW, 2);
                labelCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                labelCenterLayoutParams.setMargins(seekBarSpace, 0, 0, bottomSpace);
                seekBarLayout.addView(labelViewCenter, labelCenterLayoutParams);
            }

            TextView labelViewRight = Utils.newTextView(context);
            labelViewRight.setText(right);
            labelViewRight.setTextColor(labelColor);
            LayoutParams labelRightLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelRightLayoutParams.addRule(RelativeLayout.BELOW, 2);
            labelRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            labelRightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            labelRightLayoutParams.setMargins(0, 0, seekBarSpace, bottomSpace);
            seekBarLayout.addView(labelViewRight, labelRightLayoutParams);

        }

        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The gap under the title is 8dp with an icon, 5dp without.
        layoutParams.topMargin = Utils.dp2px(context, image != null ? 8 : 5);
        layout.addView(seekBarLayout, layoutParams);

        // The value text starts at the bar's initial position. The initial setProgress ran
        // before the change listener was attached, so only later moves update it.
        if (isShowValue) {
            valueView = Utils.newTextView(context);
            valueView.setText(String.valueOf(seekBar.getProgress()));
            valueView.setTextColor(valueColor);
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top right of the outer layout, level with the title and inset like the bar's right
            // end.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMarginEnd(seekBarSpace);
            layout.addView(valueView, layoutParams);
        }

        addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // the view's own background is moved onto the seek bar row
        seekBarLayout.setBackground(getBackground() != null ? getBackground() : previousRowBackground);
        // Once this is cleared, a later init finds no background to move. The rebuilt row then
        // keeps the previous row's background.
        setBackground(null);
    }

}
