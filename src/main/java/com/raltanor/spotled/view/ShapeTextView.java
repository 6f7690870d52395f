/*
 * Builds its own background as a GradientDrawable from styled attributes: fill, stroke and text
 * colours, each with a selected and a default value, plus stroke width and corner radii. The
 * constructor reads the attributes and calls changeSelf, which picks the selected or default
 * colours by isSelected and replaces the background and text colour. Each setter stores new
 * colours and rebuilds through changeSelf.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.raltanor.spotled.R;

/**
 * @Desc ：Shape TextView
 */
public class ShapeTextView extends AppCompatTextView {
    /**
     * Always this view, set once in the constructor.
     */
    private ShapeTextView mTextView;

    private int shapeBgSelectColor, shapeBgDefaultColor;

    private float shapeBgCorner,
            shapeBgCornerTopL,
            shapeBgCornerTopR,
            shapeBgCornerBottomR,
            shapeBgCornerBottomL;

    private int shapeStrokeSelectColor,
            shapeStrokeDefaultColor;

    private int shapeStrokeWidth;

    private int shapeTextSelectColor,
            shapeTextDefaultColor;

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = this;
        // The numeric indexes below are positions in R.styleable.ShapeTextView and must follow the
        // order of its attributes.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
        // -1 marks an absent colour or size, and changeSelf tests for that value.
        shapeBgSelectColor = mTypedArray.getColor(6, -1);
        shapeBgDefaultColor = mTypedArray.getColor(5, -1);
        // An absent single radius becomes -1, which makes changeSelf use the four per-corner sizes
        // instead; each of those is 0 when absent, giving a square corner.
        shapeBgCorner = mTypedArray.getDimensionPixelSize(0, -1);
        shapeBgCornerTopL = mTypedArray.getDimensionPixelSize(3, 0);
        shapeBgCornerTopR = mTypedArray.getDimensionPixelSize(4, 0);
        shapeBgCornerBottomR = mTypedArray.getDimensionPixelSize(2, 0);
        shapeBgCornerBottomL = mTypedArray.getDimensionPixelSize(1, 0);
        shapeStrokeSelectColor = mTypedArray.getColor(8, -1);
        shapeStrokeDefaultColor = mTypedArray.getColor(7, -1);
        shapeStrokeWidth = mTypedArray.getDimensionPixelSize(9, -1);
        shapeTextSelectColor = mTypedArray.getColor(11, -1);
        shapeTextDefaultColor = mTypedArray.getColor(10, -1);

        mTypedArray.recycle();
        changeSelf();
    }

    /**
     * Selection is only read here, so after setSelected a caller must call changeSelf for the look
     * to change.
     */
    public void changeSelf() {
        GradientDrawable mGradientDrawable = new GradientDrawable();
        if (mTextView.isSelected()) {
            // Fill and stroke are applied only when set, but the text colour is always set, so an
            // absent text colour passes -1 to setTextColor.
            if (shapeBgSelectColor != -1) {
                mGradientDrawable.setColor(shapeBgSelectColor);
            }
            if (shapeStrokeSelectColor != -1) {
                mGradientDrawable.setStroke(shapeStrokeWidth, shapeStrokeSelectColor);
            }
            mTextView.setTextColor(shapeTextSelectColor);
        } else {
            if (shapeBgDefaultColor != -1) {
                mGradientDrawable.setColor(shapeBgDefaultColor);
            }
            if (shapeStrokeDefaultColor != -1) {
                mGradientDrawable.setStroke(shapeStrokeWidth, shapeStrokeDefaultColor);
            }
            mTextView.setTextColor(shapeTextDefaultColor);
        }
        if (shapeBgCorner == -1) {
            // Radii go in x and y pairs per corner, in the order setCornerRadii expects: top-left,
            // top-right, bottom-right, bottom-left.
            mGradientDrawable.setCornerRadii(new float[]{shapeBgCornerTopL,
                    shapeBgCornerTopL, shapeBgCornerTopR,
                    shapeBgCornerTopR, shapeBgCornerBottomR,
                    shapeBgCornerBottomR, shapeBgCornerBottomL,
                    shapeBgCornerBottomL});
        } else {
            mGradientDrawable.setCornerRadius(shapeBgCorner);
        }
        // Each call replaces the background with a new drawable.
        mTextView.setBackgroundDrawable(mGradientDrawable);
    }

    public void setShapeDefaultColor(int bgColor,
                                     int textColor) {
        shapeBgDefaultColor = bgColor;
        shapeTextDefaultColor = textColor;
        changeSelf();
    }

    public void setShapeDefaultColorStroke(int bgColor,
                                           int textColor,
                                           int strokeColor) {
        shapeBgDefaultColor = bgColor;
        shapeTextDefaultColor = textColor;
        shapeStrokeDefaultColor = strokeColor;
        changeSelf();
    }

    public void setShapeBgDefaultColor(int defaultBgColor) {
        this.shapeBgDefaultColor = defaultBgColor;
        changeSelf();
    }

    public void setShapeBgColor(int defaultBgColor, int selectBgColor) {
        this.shapeBgDefaultColor = defaultBgColor;
        this.shapeBgSelectColor = selectBgColor;
        changeSelf();
    }

    private void use(){
    }
}
