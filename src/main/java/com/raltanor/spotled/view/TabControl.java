/*
 * Lays out one row of square color swatches, one for each entry in Constants.COLORS, sized from a
 * screen width so that the row fits. Each swatch's view id is its color value. A tap checks that
 * swatch (unless uncheck was called), remembers the color and reports it through
 * TabControlListener. setScreenWidth rebuilds the row for a new width.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.raltanor.spotled.Constants;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabControl extends FrameLayout {
    private LinearLayout linearLayout;
    private List<View> viewList = new ArrayList<>();
    private boolean isUncheck = false;
    /**
     * Last tapped color; it stays 0xffffff until a swatch is tapped.
     */
    private int color = 0xffffff;
    /**
     * Width the row must fit in; it starts as the screen width minus 40dp.
     */
    private int screenWidth;
    /**
     * width and right are placeholders; init overwrites both before any swatch is made.
     */
    private int width = 60;
    private int right = 40;
    private Context context;
    private TabControlListener listener;

    public void setListener(TabControlListener listener) {
        this.listener = listener;
    }

    public TabControl(Context context) {
        this(context, null);
    }

    public TabControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.screenWidth = Utils.getScreenWidth();
        this.screenWidth -= Utils.dp2px(context, 40);
        init();
    }

    public int getColor() {
        return color;
    }

    /**
     * Once called, taps no longer change which swatch is checked but still update color and notify
     * the listener; nothing resets it.
     */
    public void uncheck() {
        isUncheck = true;
    }

    /**
     * Swatch ids are colors, so this checks the swatch whose color equals id and unchecks the
     * rest.
     */
    public void setChecked(int id) {
        for (View view : this.viewList) {
            if (view instanceof ColorSelectionView) {
                ColorSelectionView colorSelectionView = (ColorSelectionView) view;
                colorSelectionView.setChecked(id == view.getId());
            }
        }
    }

    /**
     * Row width is n swatches plus one right margin between each pair, matching the margins set in
     * addColorSelectionView; for example, 6 swatches of 100 with gaps of 15 give 600 + 75 = 675.
     */
    public int getLayoutWidth() {
        return width * Constants.COLORS.length + right * (Constants.COLORS.length - 1);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        // The old row is removed before init adds a new one, and init clears viewList, so
        // setChecked touches only the current swatches.
        this.removeView(this.linearLayout);
        init();
    }


    /**
     * Swatches are square, so the height equals the swatch width.
     */
    public int getViewHeight() {
        return width;
    }


    private void init() {
        int length = Constants.COLORS.length;
        right = Utils.dp2px(this.context, 15);
        // Each swatch gets an equal share of screenWidth minus 2dp and the gap; integer division
        // drops any remainder.
        width = screenWidth / length - Utils.dp2px(this.context, 2) - right;
        viewList.clear();
        this.linearLayout = new LinearLayout(this.context);
        for (int i = 0; i < Constants.COLORS.length; i++) {
            addColorSelectionView(i);
        }
        addView(this.linearLayout);
    }


    private void addColorSelectionView(int colorPosition) {
        final int color = Constants.COLORS[colorPosition];
        ColorSelectionView colorSelectionView = new ColorSelectionView(this.context);
        colorSelectionView.setId(color);
        colorSelectionView.init(color, width, width);
        colorSelectionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isUncheck) setChecked(view.getId());

                // Qualified because the local color above shadows the field.
                TabControl.this.color = color;
                if (listener != null) listener.onClicked(color);
            }
        });
        boolean isLast = colorPosition == Constants.COLORS.length - 1;
        LinearLayout.LayoutParams viewLayoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The last swatch gets no right margin, so the row does not end with a gap.
        viewLayoutParameter.setMargins(0, 0, isLast ? 0 : right, 0);
        this.linearLayout.addView(colorSelectionView, viewLayoutParameter);
        viewList.add(colorSelectionView);

    }

    public interface TabControlListener {
        void onClicked(int color);
    }
}
