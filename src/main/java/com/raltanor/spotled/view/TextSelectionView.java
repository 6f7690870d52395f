/*
 * Lists the characters of a text as tappable colored TextViews, six per row, inside a black
 * ScrollView of fixed size. The cells share one LinearLayout and are placed by margins, not by
 * separate rows. textViewMap maps each index to its view, so setTextColor can recolor a cell and
 * store the color in colors. A tap only reports the index to the listener.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class TextSelectionView extends FrameLayout {

    private int[] colors = new int[0];

    private Map<Integer, TextView> textViewMap = new HashMap<>();

    private TextSelectionViewListener listener;

    private Context context;

    private LinearLayout linearLayout;

    private ScrollView scrollView;

    private int viewHeight;

    private int viewWidth;

    private int textWidth;

    private int columns = 6;

    public void setListener(TextSelectionViewListener listener){
        this.listener = listener;
    }

    public TextSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Colors come from Utils.getColor with the current colors; addTextViews reads colors[i] for
     * each character, so the result must cover the whole text.
     */
    public void init(String text){
        colors = Utils.getColor(text, colors);
        addTextViews(text);
    }

    /**
     * Drops the scroll container and builds empty ones in its place; colors is kept.
     */
    public void remove(){
        removeView(scrollView);
        textViewMap.clear();
        init(context);
    }

    /**
     * Positions without a view are ignored.
     */
    public void setTextColor(int position, int color) {

        TextView textView = textViewMap.get(position);

        if(textView == null){
            return;
        }

        int s = Utils.rgb(color);

        textView.setTextColor(s);

        colors[position] = color;

    }

    public int[] getColors() {
        return colors;
    }

    public void setData(SingleWork singleWork) {
        colors = singleWork.getColors();
        addTextViews(singleWork.getText(), singleWork.getColors());
    }

    public LinearLayout getLayout(){
        return linearLayout;
    }

    /**
     * Width is the screen width minus 80 px, split into six square columns. Height is half the
     * screen height minus 200 px, but at least 840 px.
     */
    private void init(Context context) {

        this.context = context;

        int screenWidth = Utils.getScreenWidth(context);

        viewWidth = screenWidth - 80;

        textWidth = viewWidth / columns;

        linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(0xff000000);

        scrollView = new ScrollView(context);

        int screenHeight = Utils.getScreenHeight(context);

        int h = screenHeight / 2 - 200;

        viewHeight = Math.max(h, 840);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;

        scrollView.setBackgroundColor(0xff000000);
        scrollView.addView(linearLayout);

        addView(scrollView, layoutParams);

    }

    private void addTextViews(String text) {

        int len = text.length();

        for (int i = 0; i < len; i++) {
            String c = String.valueOf(text.charAt(i));
            addTextView(c, i, colors[i]);
        }

    }

    /**
     * Same as the one-argument form but reads colors from the argument.
     */
    private void addTextViews(String text, int[] colors) {

        int len = text.length();

        for (int i = 0; i < len; i++) {
            String c = String.valueOf(text.charAt(i));
            addTextView(c, i, colors[i]);
        }

    }

    private void addTextView(final String text, final int index, final int color){

            final TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(20f);
            textView.setTag(index);
            textView.setGravity(Gravity.CENTER);

            int c = Utils.rgb(color);
            textView.setTextColor(c);

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onTextViewClicked(index);
                    }
                }
            });

            setTextLayout(textView, index);

            textViewMap.put(index, textView);

    }

    /**
     * Row n is the ceiling of (index + 1) / columns, and each cell in row n is pushed down (n - 1)
     * cells. Views keep stacking to the right, so the first cell of each later row gets a left
     * margin of minus one full row to return under column 0. For example, index 6 gives n 2, a top
     * margin of one cell and a left margin of -6 cells; index 7 gets the same top margin and no
     * left margin.
     */
    private void setTextLayout(TextView textView, int index) {

        int i = index + 1;

        int n = i / columns;

        if (i % columns != 0) {
            n += 1;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textWidth, textWidth);

        int leftMargin = 0;

        int topMargin = 0;

        if (n > 1) {

            topMargin = (n - 1) * textWidth;

            if (index % columns == 0) {
                leftMargin = textWidth * columns * -1;
            }

        }

        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        linearLayout.addView(textView, layoutParams);

    }

    /**
     * Sizes this view to viewWidth by viewHeight, creating wrap_content params first if none are
     * set.
     */
    private void settingLayoutSize() {

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;

        setLayoutParams(layoutParams);

    }

    public interface TextSelectionViewListener {

        void onTextViewClicked(int position);

    }

}
