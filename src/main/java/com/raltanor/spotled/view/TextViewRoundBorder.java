/*
 * Draws a text view with a rounded outline whose color is read from layout attributes. The
 * constructor reads the color and builds the stroke paint, onDraw applies the current color on
 * each draw, and setBorderColor updates it and requests a redraw.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.raltanor.spotled.R;

public class TextViewRoundBorder extends AppCompatTextView {

    private Paint paint;
    private int borderColor;

    public TextViewRoundBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray textViewRoundBorder = context.getTheme().obtainStyledAttributes(attrs, R.styleable.textViewRoundBorder, 0, 0);

        try{
            // first attribute of the styleable holds the border color
            borderColor = textViewRoundBorder.getInteger(0, 0);
        }finally {
            // Recycling in finally returns the typed array even if reading the color throws.
            textViewRoundBorder.recycle();
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty text skips both the border and the text, so a blank view draws nothing.
        if (getText().toString().length() == 0) {
            return;
        }

        paint.setColor(borderColor);
        // The 2-pixel inset keeps the stroke inside the view; a 100 by 40 view gives corners 2,2
        // and 98,38.
        RectF r = new RectF(2, 2, getMeasuredWidth() - 2, getMeasuredHeight() - 2);

        canvas.drawRoundRect(r, 10, 10, paint);

        // The text is drawn after the border so it sits on top.
        super.onDraw(canvas);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;

        invalidate();
        requestLayout();
    }
}
