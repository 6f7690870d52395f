// Stand-in for the wheel widget of the options-picker library (com.contrarywind.view), which no
// reachable registry serves. A vertical list of text items with the selected one in the middle
// between two lines; dragging scrolls it, a fling keeps it turning, and it always comes to rest on
// an item. Layouts can declare it; OptionsPickerView fills it with items.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /**
     * Items drawn at once, the selected one in the middle.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private List<?> items = new ArrayList<>();
    private int currentItem;
    private float itemHeight;
    /**
     * Distance in pixels the list has been scrolled: currentItem * itemHeight when at rest.
     */
    private float offset;
    private boolean isFlinging;
    private OnItemSelectedListener listener;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else if (isFlinging) {
                isFlinging = false;
                settle();
            } else {
                select(Math.round(offset / itemHeight));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(Color.BLACK);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(Color.GRAY);
        paintDivider.setColor(Color.LTGRAY);
        setTextSize(18);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                isFlinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                offset = clamp(offset + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                isFlinging = true;
                scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, 0, (int) maxOffset());
                postOnAnimation(scrollStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on an item above or below the middle turns the wheel to it.
                int steps = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                scrollTo(currentItem + steps);
                return true;
            }
        });
        // A finger resting before it drags still scrolls the wheel.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : items;
        setCurrentItem(0);
        requestLayout();
    }

    public int getItemsCount() {
        return items.size();
    }

    /**
     * Selects the item at once, without turning the wheel and without telling the listener.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        currentItem = Math.max(0, Math.min(index, items.size() - 1));
        offset = currentItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(float size) {
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        paintCenter.setTextSize(px);
        paintOuter.setTextSize(px);
        itemHeight = px * 2;
        offset = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isFlinging
                && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : items) {
            widest = Math.max(widest, paintCenter.measureText(String.valueOf(item)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);
        // Text is drawn on its baseline, so it is lowered by half its visual height.
        float baseline = -(paintCenter.descent() + paintCenter.ascent()) / 2;
        int first = Math.max(0, (int) ((offset - centerY) / itemHeight));
        int last = Math.min(items.size() - 1, (int) ((offset + centerY) / itemHeight) + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - offset;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? paintCenter : paintOuter;
            canvas.drawText(String.valueOf(items.get(i)), centerX, y + baseline, paint);
        }
    }

    private float maxOffset() {
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }

    /**
     * Turns the wheel from wherever it stopped to the nearest item.
     */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        scrollTo(Math.round(offset / itemHeight));
    }

    private void scrollTo(int index) {
        index = Math.max(0, Math.min(index, items.size() - 1));
        scroller.forceFinished(true);
        scroller.startScroll(0, (int) offset, 0, (int) (index * itemHeight - offset));
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void select(int index) {
        index = Math.max(0, Math.min(index, items.size() - 1));
        offset = index * itemHeight;
        invalidate();
        if (index != currentItem) {
            currentItem = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }
}
