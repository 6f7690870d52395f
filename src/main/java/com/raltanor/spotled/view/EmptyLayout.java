package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.raltanor.spotled.R;

/**
 * Empty state shown in place of a web page that failed to load; its owner (JavascriptInterface)
 * toggles it and reloads the page on a tap. A layout may give it children; without any it shows a
 * reload icon.
 */
public class EmptyLayout extends FrameLayout {

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(android.R.drawable.ic_popup_sync);
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_999999));
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
