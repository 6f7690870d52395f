/*
 * Renders a string into a bitmap as a grid of square cells, nine per row, with each character
 * centered in its own cell and drawn in its own color, and shows that bitmap as the view's
 * content. init sizes the view from the screen width and the text length, creates the bitmap and
 * draws every character once; onDraw only copies the bitmap to the screen. The bitmap can be read
 * back directly or as a half-size Base64 string.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

public class TextDisplayView extends ViewGroup {
    private Canvas myCanvas;
    private Bitmap myBitmap;
    private Paint paint = new Paint();//bitmap
    private Paint textPaint = new Paint();//text
    private int viewWidth;
    private int viewHeight;
    private int textWidth;
    private Context context;
    /**
     * Characters per row; both the cell size and the row count derive from it.
     */
    private int columns = 9;

    public TextDisplayView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Utils.getColor must return at least one color per character, since textColors[i] is read for
     * every index. The steps run in order: the cell width must exist before computeViewHeight, and
     * the size must exist before the bitmap is created.
     */
    public void init(String text, int[] palette) {
        int[] textColors = Utils.getColor(text, palette);
        this.viewWidth = Utils.getScreenWidth(context) - 80;
        // Cells are square with side viewWidth / 9, using integer division; for example, a
        // viewWidth of 1000 gives 111-pixel cells.
        this.textWidth = this.viewWidth / columns;
        this.viewHeight = computeViewHeight(text);
        setBackgroundColor(context.getColor(R.color.black));

        paint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(8);
        textPaint.setTextSize(60);
        textPaint.setTextAlign(Paint.Align.CENTER);

        initBitmap();
        settingLayoutSize();
        for (int i = 0; i < text.length(); i++) {
            drawText(String.valueOf(text.charAt(i)), textColors[i], i);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Must be called after init, since myBitmap is null before it.
     */
    public String bitmapToBase64() {
        // scale down to half size before encoding
        int width = (int) (myBitmap.getWidth() * 0.5);
        int height = (int) (myBitmap.getHeight() * 0.5);

        Bitmap bitmap = ImageUtil.scaleBitmap(myBitmap, width, height);
        return ImageUtil.bitmapToBase64(bitmap);
    }

    public Bitmap getBitmap() {
        return this.myBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the size computed in init regardless of what the parent offered.
        setMeasuredDimension(this.viewWidth, this.viewHeight);
        settingLayoutSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.myBitmap, 0, 0, paint);
    }

    private void initBitmap() {
        this.myBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        this.myCanvas = new Canvas(this.myBitmap);
    }

    private void settingLayoutSize() {
        LayoutParams lp = getLayoutParams();
        if (null == lp) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        lp.width = this.viewWidth;
        lp.height = this.viewHeight;
        setLayoutParams(lp);
    }


    private void drawText(String text, int textColor, int position) {
        // Gets the cell position from the index; for example, index 10 falls in row 1, column 1.
        int row = position / this.columns;
        int column = position % this.columns;
        RectF rect = new RectF();
        rect.left = column * this.textWidth;
        rect.right = rect.left + this.textWidth;
        rect.top = row * this.textWidth;
        rect.bottom = rect.top + this.textWidth;

        textPaint.setColor(Utils.rgb(textColor));
        // Fills the cell with the bitmap paint before the glyph is drawn on top.
        myCanvas.drawRect(rect, paint);

        // offset from the cell center to the text baseline
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Half the text height minus the descent; adding this to the cell center gives the
        // baseline that centers the glyph vertically.
        float dy = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseLineY = rect.centerY() + dy;
        myCanvas.drawText(text, rect.centerX(), baseLineY, textPaint);


    }

    /**
     * Gives one row for up to nine characters and rounds up the row count beyond that; for
     * example, 10 characters give 2 rows, twice the cell width tall. Empty text still gets one
     * row.
     */
    private int computeViewHeight(String text) {
        int textLength = text.length();
        if (textLength <= columns) {
            return this.textWidth;
        }
        return (int) Math.ceil(textLength / (double) columns) * this.textWidth;
    }
}
