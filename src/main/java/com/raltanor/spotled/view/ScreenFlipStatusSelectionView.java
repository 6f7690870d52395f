/*
 * Shows eight screen-flip choices in a horizontally scrolling row and tracks which one is
 * selected. Each choice is a vertical cell holding an icon and a label, and its view id is its
 * choice code: 0 to 3 or 16 to 19. init builds the cells in display order and records each one in
 * a map by code. A tap calls setSelected with the cell's id, which gives the border background to
 * the matching cell and clears it on the rest, and then reports the code to the listener.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc ：屏幕翻转状态选择视图
 */
public class ScreenFlipStatusSelectionView extends HorizontalScrollView {

    private Context context;
    private LinearLayout linearLayout;
    /**
     * Maps each choice code to its cell, so setSelected can restyle every cell without searching
     * the view tree.
     */
    private Map<Integer, LinearLayout> linearLayoutMap = new HashMap<>();
    private static final int SETTING_BORDER = R.drawable.shape_setting_border;
    /**
     * Last selected code; stays -1 until setSelected is first called, by a tap or from outside.
     */
    private int type = -1;

    private ScreenFlipStatusSelectionViewListener listener;

    public void setListener(ScreenFlipStatusSelectionViewListener listener) {
        this.listener = listener;
    }

    public ScreenFlipStatusSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Stores the code even when no cell has it, and in that case every cell loses its border; map
     * order does not matter because each entry is set either way.
     */
    public void setSelected(int selected) {
        this.type = selected;
        for (Map.Entry<Integer, LinearLayout> entry : linearLayoutMap.entrySet()) {
            int key = entry.getKey();
            LinearLayout value = entry.getValue();
            // Resource id 0 removes the background.
            value.setBackgroundResource(key == selected ? SETTING_BORDER : 0);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        this.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
        this.setVerticalScrollBarEnabled(false);// 不显示垂直滚动条
        this.linearLayoutMap.clear();
        // Row that holds every cell; it becomes the scroll view's only child, since
        // HorizontalScrollView takes just one direct child.
        linearLayout = new LinearLayout(context);
        {
            // Call order sets the order on screen from left to right; addLinearLayout gives codes
            // 0 and 19 the wider outer margins, so the first and last items must keep those codes.
            addLinearLayout(0, R.mipmap.horizontal_screen_without_flip, R.string.horizontal_screen_without_flip);
            addLinearLayout(1, R.mipmap.flip_horizontally, R.string.flip_horizontally);
            addLinearLayout(2, R.mipmap.landscape_and_vertical_flip, R.string.landscape_and_vertical_flip);
            addLinearLayout(3, R.mipmap.flip_horizontally_and_vertically, R.string.flip_horizontally_and_vertically);
            addLinearLayout(16, R.mipmap.vertical_screen_without_flip, R.string.vertical_screen_without_flip);
            addLinearLayout(17, R.mipmap.vertical_screen_flip_horizontally, R.string.vertical_screen_flip_horizontally);
            addLinearLayout(18, R.mipmap.vertical_screen_flip_vertically, R.string.vertical_screen_flip_vertically);
            addLinearLayout(19, R.mipmap.vertical_screen_flip_horizontally_and_vertically, R.string.vertical_screen_flip_horizontally_and_vertically);
        }

        this.addView(linearLayout);
    }

    private void addLinearLayout(int id, int imageId, int stringId) {
        LinearLayout linearLayout = new LinearLayout(context);
        // The choice code doubles as the view id, which the click listener reads back.
        linearLayout.setId(id);
        linearLayout.setOrientation(LinearLayout.VERTICAL);// 设置布局方向
        linearLayout.setGravity(Gravity.CENTER);// 设置布局居中
        {
            addImageView(linearLayout, imageId);
            addTextView(linearLayout, stringId);
        }
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                setSelected(id);
                if (listener != null)
                    listener.onClicked(id);
            }
        });

        // Each cell is 77 dp wide; its height follows the icon and the 86-dp label.
        int size = Utils.dp2px(context, 77);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dp2px(context, 6);
        int spacing = Utils.dp2px(context, 5);
        // Code 0 gets a 20-dp start margin and code 19 a 20-dp end margin; every other cell gets a
        // 6-dp end margin, and all cells get 5 dp top and bottom.
        params.setMargins(id == 0 ? spacing * 4 : 0, spacing, id == 19 ? spacing * 4 : margin, spacing);
        params.gravity = Gravity.CENTER;
        this.linearLayout.addView(linearLayout, params);
        this.linearLayoutMap.put(id, linearLayout);
    }

    private void addImageView(LinearLayout linearLayout, int imageId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageId);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        int margin = Utils.dp2px(context, 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin;
        linearLayout.addView(imageView, params);
    }

    private void addTextView(LinearLayout linearLayout, int stringId) {
        TextView textView = new TextView(context);
        textView.setText(stringId);
        textView.setTextSize(12);
        textView.setTextColor(context.getColor(R.color.black));
        textView.setGravity(Gravity.CENTER);
        // A fixed 66 × 86 dp box keeps every label the same size, whatever the length of its text.
        int width = Utils.dp2px(context, 66);
        int height = Utils.dp2px(context, 86);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(width, height));
    }

    public interface ScreenFlipStatusSelectionViewListener {
        /**
         * Receives the code of the tapped cell after the borders have been updated.
         */
        void onClicked(int type);
    }
}
