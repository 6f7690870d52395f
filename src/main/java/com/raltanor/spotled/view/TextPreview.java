/*
 * Shows text as a scrollable grid of colored TextViews, nine per row, each cell a square one ninth
 * of the screen width. generate strips line breaks, sizes colors with Utils.getColor and creates
 * one cell per character, and each cell keeps its own entry in colors. Tapping a cell paints it
 * with the current color, ends random and gradient mode and reports the color and index to the
 * listener.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TextPreview extends ScrollView {

    private Context context;

    private String text;

    private int color   = 0xffffff;

    private int textWidth;

    private int columns = 9;

    private int[] colors;

    private boolean isRandom;

    private boolean isGradient;

    private RelativeLayout relativeLayout;

    private List<TextView> textViewList = new ArrayList<>();

    private TextPreviewListener listener;

    public void setListener(TextPreviewListener listener){
        this.listener = listener;
    }

    public TextPreview(Context context) {
        this(context, null);
    }

    public TextPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * A null colors argument keeps the current colors.
     */
    public void setText(String text, int[] colors) {
        this.text    = text;
        this.colors  = colors == null ? this.colors : colors;
        generate();
    }

    public void setData(SingleWork singleWork) {
        this.text   = singleWork.getText();
        this.colors = singleWork.getColors();
        generate();
    }

    public void setColor(int color) {
        this.color = color;
        clear();
    }

    public void setColorAll(int color){
        setColor(color);
        clear();
        for(int i = 0 ; i < textViewList.size() ; i++){
            setTextColor(textViewList.get(i), color, i);
        }
    }

    /**
     * Reads one entry per cell from the argument, so it must hold at least as many entries as
     * there are cells; setTextColor also writes each entry into colors.
     */
    public void setColors(int[] colors){
        for(int i = 0 ; i < textViewList.size() ; i++){
            int selectedColor = colors[i];
            setTextColor(textViewList.get(i), selectedColor, i);
        }
    }

    public int[] getColors() {
        return colors;
    }

    public boolean isRandom(){
        return isRandom;
    }

    public void random(int[] initColors){
        colors = initColors;
        isRandom = true;
        isGradient = false;
        generate();
    }

    public void gradient() {

        isGradient = true;
        isRandom = false;

        generate();

    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        relativeLayout = new RelativeLayout(context);

        textWidth = Utils.getScreenWidth() / columns;
    }

    /**
     * A null colors becomes an empty array before Utils.getColor sizes it. addText reads
     * colors[position], so the result needs an entry for every character.
     */
    private void generate() {

        if(relativeLayout != null){
            relativeLayout.removeAllViews();
            removeAllViews();
        }

        textViewList.clear();

        if (Utils.isEmptyString(text)) {
            text = "";
        }

        text = text.replaceAll("\n", "");

        if (colors == null) {
            colors = new int[0];
        }

        colors = Utils.getColor(text, colors, color, isRandom, isGradient);

        int len = text.length();

        for (int i = 0; i < len; i++) {

            String c = String.valueOf(text.charAt(i));
            addText(c, i);

        }

        addView(relativeLayout);

    }

    /**
     * Ids start at 2, so RIGHT_OF position + 1 names the previous cell and BELOW position + 2 -
     * columns names the cell one row up. For example, position 10 sits right of id 11 (cell 9) and
     * below id 3 (cell 1).
     */
    private void addText(String text, final int position) {

        final TextView textView = Utils.newTextView(context);
        textView.setId(position + 2);
        textView.setText(text);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the color current at click time, not the color the cell was built with.
                setTextColor(textView, color, position);

                clear();

                if(listener != null){
                    listener.onTextClicked(color, position);
                }

            }
        });

        int textColors = colors[position];

        setTextColor(textView, textColors, position);

        int s = 8;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s, displayMetrics);
        textView.setTextSize(textSize);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, textWidth);

        if (position % columns == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, position + 1);
        }

        if ((position + 1) > columns) {

            int i = position + 1 - columns;

            layoutParams.addRule(RelativeLayout.BELOW, i + 1);

        }

        relativeLayout.addView(textView, layoutParams);

        textViewList.add(textView);

    }

    /**
     * Shows the color converted by Utils.rgb and keeps the unconverted value in colors.
     */
    private void setTextColor(TextView textView, int color, int position) {

        int s = Utils.rgb(color);

        textView.setTextColor(s);

        colors[position] = color;

    }

    /**
     * Random and gradient only affect the next generate; clearing them keeps manual colors.
     */
    private void clear() {
        isRandom = false;
        isGradient = false;
    }

    public interface TextPreviewListener {

        void onTextClicked(int color, int position);

    }

}
