/*
 * LinearLayout that, when inflated with XML attributes, reads a normal and a pressed drawable from
 * the PressImageView attribute set into two fields; built from code, both stay null.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raltanor.spotled.R;

public class PressLinearLayout extends LinearLayout {

    private Drawable mDrawablePress;
    private Drawable mDrawableNormal;
    private Context mContext;

    public PressLinearLayout(Context context) {
        this(context, null);
    }

    public PressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            return;
        }

        // Reuses the PressImageView attribute array, so its index order applies here too.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressImageView);
        mDrawableNormal = a.getDrawable(1); // 常态图片
        mDrawablePress = a.getDrawable(3); // 按下图片
        a.recycle();
    }
}
