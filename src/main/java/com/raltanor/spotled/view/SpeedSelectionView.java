/*
 * Shows a speed label above a row of speed options and highlights the one that matches the
 * device's stored speed. Each option's view id is set to its speed value, which lets selection
 * compare a view id with a speed directly. Tapping an option recolors the row, saves the value on
 * the device held by ApplicationContext and passes it to PlayUtil.playPlaybackRate.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SpeedSelectionView extends RelativeLayout {
    /**
     * Maps each label to its speed value, in display order; LinkedHashMap keeps insertion order,
     * so the options run from 0.5X to 3.0X left to right. The values must differ from each other
     * and from the label's id 1, because they also serve as view ids.
     */
    private static final Map<String, Integer> speedsMap = new LinkedHashMap<String, Integer>() {{
        put("0.5X", 95);
        put("1.0X", 100);
        put("1.5X", 105);
        put("2.0X", 120);
        put("3.0X", 130);
    }};
    private RelativeLayout relativeLayout;
    private Context context;
    /**
     * Keyed by label only to collect the option views; its order does not matter because
     * setSelected recolors every entry.
     */
    private Map<String, TextView> textViewMap = new HashMap<>();

    public SpeedSelectionView(Context context) {
        this(context, null);
    }

    public SpeedSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Fetched once; the click listeners all keep this same object.
        Device device = ApplicationContext.getInstance().getDevice();
        this.relativeLayout = new RelativeLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        Utils.setBackground(this, linearLayout);

        TextView textView = Utils.newTextView(context);
        textView.setId(1);
        textView.setText(context.getString(R.string.speed));
        LayoutParams parameter = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parameter.addRule(ALIGN_PARENT_TOP);
        parameter.addRule(ALIGN_PARENT_LEFT);
        parameter.addRule(CENTER_HORIZONTAL);
        int margin = Utils.dp2px(context, 20);
        parameter.setMarginStart(margin);
        relativeLayout.addView(textView, parameter);

        for (Map.Entry<String, Integer> entry : speedsMap.entrySet()) {
            final TextView speedView = Utils.newTextView(context);
            // the view id doubles as the speed value used for selection
            speedView.setId(entry.getValue());
            speedView.setText(entry.getKey());
            speedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping 1.5X highlights the view with id 105, grays the others,
                    // then stores 105 on the device and plays at that rate.
                    setSelected(entry.getValue());
                    device.setSpeed(entry.getValue());
                    PlayUtil.playPlaybackRate(context, entry.getValue());
                }
            });
            LinearLayout.LayoutParams colorSelectionViewParams =
                    new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights share the row's spare width evenly among the five options.
            colorSelectionViewParams.weight = 1;
            linearLayout.addView(speedView, colorSelectionViewParams);
            textViewMap.put(entry.getKey(), speedView);
        }
        int layoutHeight = Utils.dp2px(context, 36);
        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        // Id 1 is the label, so the strip sits under it.
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_IN_PARENT);
        int layoutTopMargin = Utils.dp2px(context, 5);
        layoutParams.topMargin = layoutTopMargin;
        relativeLayout.addView(linearLayout, layoutParams);

        this.addView(relativeLayout);
        // Must follow the loop, since setSelected only sees views already in textViewMap; a stored
        // speed that matches no option leaves every option gray.
        setSelected(device.getSpeed());
    }

    /**
     * Gives the highlight color to the view whose id equals the speed and the plain color to all
     * others.
     */
    private void setSelected(int id) {
        for (TextView textView : textViewMap.values()) {
            int colorId = textView.getId() == id ? R.color.color_BEF000 : R.color.color_353535;
            textView.setTextColor(this.context.getColor(colorId));
        }
    }
}
