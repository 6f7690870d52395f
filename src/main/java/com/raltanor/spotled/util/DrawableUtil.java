package com.raltanor.spotled.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Turns the end drawable an EditText has in its layout (android:drawableEnd/drawableRight) into a
 * clear button: it shows only while the field has focus and text, and tapping it empties the
 * field. Text changes are passed on to the listener.
 */
public class DrawableUtil {

    private final EditText editText;
    private final Drawable[] drawables;
    private OnTextChangedListener listener;

    public interface OnTextChangedListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public DrawableUtil(EditText editText) {
        this.editText = editText;
        // Start, top, end, bottom. An end drawable given as drawableRight only shows up in the
        // absolute set.
        Drawable[] relative = editText.getCompoundDrawablesRelative();
        if (relative[2] == null) {
            Drawable[] absolute = editText.getCompoundDrawables();
            relative[2] = absolute[2];
        }
        this.drawables = relative;
        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener((v, hasFocus) -> updateClearDrawable());
        editText.setOnTouchListener(touchListener);
        updateClearDrawable();
    }

    public void setListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    private void updateClearDrawable() {
        boolean visible = editText.hasFocus() && editText.length() > 0;
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1],
                visible ? drawables[2] : null, drawables[3]);
    }

    /**
     * A tap that ends on the clear drawable empties the field and is consumed; every other touch
     * goes to the EditText as usual.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable clear = editText.getCompoundDrawablesRelative()[2];
            if (clear == null || event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // The compound padding on the end side spans the drawable and its padding.
            boolean rtl = editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            boolean onClear = rtl
                    ? event.getX() <= editText.getCompoundPaddingLeft()
                    : event.getX() >= editText.getWidth() - editText.getCompoundPaddingRight();
            if (!onClear) {
                return false;
            }
            editText.setText("");
            return true;
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (listener != null) listener.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) listener.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateClearDrawable();
            if (listener != null) listener.afterTextChanged(s);
        }
    };
}
