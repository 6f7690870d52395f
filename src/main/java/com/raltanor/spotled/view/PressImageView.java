/*
 * Image view whose drawable is a StateListDrawable showing the pressed drawable while the view is
 * pressed and the normal one otherwise. Every setter stores its drawable or drawables and rebuilds
 * the whole state list from both stored fields, so setting one side keeps the other. Constructor
 * attributes supply the first pair unless an index flag is set.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.raltanor.spotled.R;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 按下时切换图片的控件
 */
public class PressImageView extends AppCompatImageView {

    private Context mContext;
    private Drawable mDrawablePress;
    private Drawable mDrawableNormal;
    /**
     * -1 means no index; set from attribute 2 only when boolean attribute 0 is true, and a value
     * of 0 or more stops init from installing any drawable.
     */
    private int mNormalResIndex = -1;

    public PressImageView(Context context) {
        this(context, null);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * GifDrawable is a Drawable, so this and the other GIF overload behave like the plain Drawable
     * ones.
     */
    public void setPress(GifDrawable drawablePress) {
        this.mDrawablePress = drawablePress;
        setImageDrawable(createDrawable(mDrawableNormal, drawablePress));
    }

    public void setPress(Drawable drawablePress) {
        this.mDrawablePress = drawablePress;
        setImageDrawable(createDrawable(mDrawableNormal, drawablePress));
    }

    public void setNormal(Drawable drawableNormal) {
        this.mDrawableNormal = drawableNormal;
        setImageDrawable(createDrawable(drawableNormal, mDrawablePress));
    }

    public void setNormal(GifDrawable drawableNormal) {
        this.mDrawableNormal = drawableNormal;
        setImageDrawable(createDrawable(drawableNormal, mDrawablePress));
    }

    public void setNormal(Bitmap bitmapNormal) {
        // Wrapped with the context's resources so the bitmap is scaled for the screen density.
        Drawable drawableNormal = new BitmapDrawable(mContext.getResources(), bitmapNormal);
        this.mDrawableNormal = drawableNormal;
        setImageDrawable(createDrawable(drawableNormal, mDrawablePress));
    }

    /**
     * Overload taking both states; the built list goes to the single-argument ImageView method.
     */
    public void setImageDrawable(Drawable newNormal, Drawable newPress) {
        mDrawableNormal = newNormal;
        mDrawablePress = newPress;
        setImageDrawable(createDrawable(mDrawableNormal, mDrawablePress));
    }

    public void setImageDrawable(int normalResId, int pressResId) {
        // Both resource ids are loaded through ContextCompat with the constructor's context.
        mDrawableNormal = ContextCompat.getDrawable(mContext, normalResId);
        mDrawablePress = ContextCompat.getDrawable(mContext, pressResId);
        setImageDrawable(createDrawable(mDrawableNormal, mDrawablePress));
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        // 没有XML属性
        if (attrs == null) {
            return;
        }

        // Attributes are read by their position in R.styleable.PressImageView, so these indices
        // depend on that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressImageView);
        mDrawableNormal = a.getDrawable(1); // 常态图片
        mDrawablePress = a.getDrawable(3); // 按下图片
        boolean isNormal = a.getBoolean(0, false);
        if (isNormal) {
            mNormalResIndex = a.getInt(2, -1);
        }
        // Recycled after the last read; the TypedArray must not be used after this.
        a.recycle();

        // 指定了图标索引时不设置图片
        if (mNormalResIndex >= 0) {
            return;
        }

        setImageDrawable(createDrawable(mDrawableNormal, mDrawablePress));
    }

    public Drawable createDrawable(Drawable mNormal, Drawable mSelect) {
        StateListDrawable drawableNew = new StateListDrawable();
        // Order matters: a StateListDrawable uses the first entry whose state set matches, and the
        // empty set matches every state, so the pressed entry must come before it.
        drawableNew.addState(new int[]{android.R.attr.state_pressed}, mSelect); //按下状态
        drawableNew.addState(new int[]{},mNormal); //默认状态
        return drawableNew;
    }

}
