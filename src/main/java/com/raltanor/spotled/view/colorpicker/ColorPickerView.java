package com.raltanor.spotled.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal hue bar. Dragging across it reports the fully saturated, full-brightness color under
 * the finger.
 */
public class ColorPickerView extends View {
    private static final int [] colors = new int [] {
            0xFFFF0000, // RED
            0xFFFFFF00, // YELLOW
            0xFF00FF00, // GREEN
            0xFF00FFFF, // CYAN
            0xFF0000FF, // BLUE
            0xFFFF00FF, // MAGENTA
            0xFFFF0000  // RED
    };
    private OnColorChangedListener listener;
    // the border
    private Paint mPaint = new Paint();
    // the mark of the picked hue
    private Paint mMarkPaint = new Paint();

    /**
     * 0xFFFFFFFF means no color has been picked yet. ACTION_UP does not report this value.
     */
    private int color = 0xFFFFFFFF;
    // left of the border
    private int rectLeft;
    // top of the border
    private int rectTop;
    // right of the border
    private int rectRight;
    // bottom of the border
    private int rectBottom;
    // view width
    private int mWidth;
    // view height
    private int mHeight;
    private Context mContext;
    // boolean value that describes whether touch event happened in border range
    private boolean currentDownInRect;

    public void setListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the hue of the given color on the bar without reporting it to the listener.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Interface to notify the color change
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }
    /**
     * The shader is bound to fixed coordinates, so it has to be rebuilt whenever rectRight
     * changes.
     */
    public void setWidth(int width) {
        mWidth = width;
        rectRight = width;
        initLinearGradient();
        invalidate();
    }
    /**
     * The height is always the 30dp bar from init(). Only mWidth follows the measured width; the
     * drawn bar and the hue mapping keep using rectRight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The size of custom views in the layout is determined by the layout,
        // so this method needs to write the size of the current view
        setMeasuredDimension(width, mHeight);
        mWidth = width;
    }

    /**
     * draw the current component
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // painted border
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mPaint);
        // The picked hue is marked with a white line; nothing is marked before a color is picked.
        if (color != 0xFFFFFFFF) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            float x = rectLeft + hsv[0] * (rectRight - rectLeft) / 361.f;
            canvas.drawRect(x - 2, rectTop, x + 2, rectBottom, mMarkPaint);
        }
    }

    /**
     * Respond to touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Unused y-coordinate detection
        float y = event.getY();
        // boolean value that describes whether  valid touch event happened in border range
        boolean inRect = (x > 0 && x <= mWidth);
        switch (event.getAction()) {
            // Records whether the gesture began on the bar. Returning true keeps the MOVE and UP
            // events coming to this view.
            case MotionEvent.ACTION_DOWN:
                this.currentDownInRect = inRect;
                return true;

            // Re-reports the last color on release. The flag is cleared only when a report is
            // actually made.
            case MotionEvent.ACTION_UP:
                if (currentDownInRect) {
                    if (listener != null && color != 0xFFFFFFFF) {
                        listener.onColorChanged(color);
                        currentDownInRect = false;
                    }
                }
                return true;

            // The color changes only while the finger stays inside the bar, but the view is
            // redrawn on every move.
            case MotionEvent.ACTION_MOVE:
                if (currentDownInRect && inRect) {
                    color = getColor(x);
                    if(listener != null) {
                        listener.onColorChanged(color);
                    }
                }
                invalidate();
                return true;

        }
        return true;
    }

    /**
     * Init the gauge parameter and objects
     * @param context context
     */
    private void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        final float DENSITY = displayMetrics.density; // density
        // For example, density 3 gives a bar 90 px high.
        mHeight = (int) (30 * DENSITY);  // Gauge bar height
        mWidth = displayMetrics.widthPixels; // Gauge bar width

        rectLeft = 0;
        rectTop = 0;
        rectRight = mWidth;
        rectBottom = mHeight;

        initLinearGradient();
        mMarkPaint.setColor(Color.WHITE);
    }

    /**
     * Horizontal hue gradient
     */
    private void initLinearGradient() {
        int[]gradientColors = generateStretchColorArray();
        Shader mShader = new LinearGradient(rectLeft, rectTop, rectRight, rectBottom,
                gradientColors, null, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    /**
     * Detection whether it is on the border
     * @param x the point's x-coordinate to be checked
     * @param y the point's y-coordinate to be checked
     * @return if the point's coordinate is in the border, then return true; otherwise false
     */
    private boolean inColorRec(float x, float y) {
        double deltaRDist = Math.PI * mPaint.getStrokeWidth();
        double deltaCDist = Math.PI * ((mPaint.getStrokeWidth()));
        double dist = Math.PI * (x * x + y * y);
        return dist < deltaRDist && dist > deltaCDist;
    }


    /**
     * Gets the color according to the location of the point on the border
     * @param x x-coordinate
     * @return the color at the position
     */
    private int getColor(float x) {
        //Gets the point color on the border and returns the corresponding mapped color number
        int mapColor = Color.HSVToColor(new float[]{pointToStretchColor(x), 1.0f, 1.0f});
        return mapColor;
    }

    /**
     * The RGB color is converted to the hexadecimal color #xxxxxx
     * @param color the color needs to be converted
     */
    public String convertToARGB(int color) {
        // Returns #RRGGBB; alpha is padded but left out. For example 0xFF0A0B0C gives "#0a0b0c".
        String colorA =  Integer.toHexString(Color.alpha(color));
        String colorR =  Integer.toHexString(Color.red(color));
        String colorG =  Integer.toHexString(Color.green(color));
        String colorB =  Integer.toHexString(Color.blue(color));
        String zeroString = "0";
        // toHexString drops leading zeros, e.g. 10 becomes "a", so each channel is padded to two
        // digits.
        if(colorA.length() == 1){
            colorA = zeroString + colorA;
        }
        if(colorR.length() == 1){
            colorR = zeroString + colorR;
        }
        if(colorG.length() == 1){
            colorG = zeroString + colorG;
        }
        if(colorB.length() == 1){
            colorB = zeroString +colorB;
        }
        return "#"+colorR+colorG+colorB;
    }

    /**
     * Maps the horizontal coordinates to a hue angle
     *
     * @param x x-coordinate
     * @return the corresponding angle
     */
    private float pointToStretchColor(float x) {
        // Maps x linearly onto hue 0–361. For example, with len 1080, x 540 gives 180.5. A point
        // left of the bar maps to the far end (361); a point right of it maps to 0.
        float len = rectRight - rectLeft;    // The total strip length

        if(x < rectLeft)
            x = len;
        else if(x > rectRight)
            x = 0;
        else
            x = (x + rectLeft);
        float unit;
        float proportion = 361.f/len;       // the width ratio between the angle and length
        unit = x * proportion;
        return unit;
    }
    /**
     * Generates the hue gradient colors
     *
     * @return RGB array of colors
     */
    private int[] generateStretchColorArray() {
        // Holds 361 stops. Index 0 has hue 1 and index 360 has hue 361.
        int[] arrHue = new int[361];
        int index = 0;
        for (int i = 360; i >= 0; i--) {
            arrHue[index] = Color.HSVToColor(new float[]{361 - i, 1, 1});
            index++;
        }
        return arrHue;
    }
}
