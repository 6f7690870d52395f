/*
 * Draws a rows-by-columns grid of coloured cells into an off-screen bitmap and lets it be turned
 * in quarter turns while a two-dimensional colour array is turned with it. init must run first: it
 * fixes the pixel size, copies the flat colour list, builds the array through Utils.getArrayData
 * and calls resetGrids, which paints a black background, grey grid lines and one filled cell for
 * each positive colour. rotate turns the bitmap with a Matrix about the view centre, adds ±90 to a
 * running angle and turns the array through updateData. getBitmap, getDegrees and getData read
 * those results. Measuring and layout report the size computed in init, whatever the parent asks
 * for.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

/**
 * @Desc 可移动的网格视图
 */
public class RemovableGridView extends ViewGroup {

    private int rows;// 该视图行数
    private int columns;// 该视图列数
    private Paint paint = new Paint();
    private Bitmap myBitmap;
    /**
     * Reused by every rotate call and reset before each turn, so it never builds up earlier turns;
     * the bitmap itself carries the total rotation.
     */
    private Matrix pcMatrix = new Matrix();
    /**
     * Bounds of the bitmap in view coordinates: set to the whole view in initBitmap, then mapped
     * through each rotation.
     */
    private RectF bitmapRectF = new RectF();
    /**
     * Read by drawGrids, and its length sizes the output of getData; rotate leaves it unchanged.
     */
    private int[] colors;// RGB颜色集合
    /**
     * Two-dimensional form of the colours, turned by rotate instead of the flat list; getData
     * flattens it back.
     */
    private int[][] matrix;// RGB颜色集合
    private Context context;
    private boolean isMoved;
    private float gridWidth;// 各个单元格宽度
    private float gridHeight;// 各个单元格高度
    private Canvas myCanvas;

    private int viewWidth, viewHeight; // 该视图的宽度和高度
    private float strokeWidth = 3;// 网格线画笔宽度
    private float border = 1;// 间距
    /**
     * Running total of ±90 steps with no wrapping, so four clockwise turns give 360, not 0.
     */
    private int degrees;// 该视图的旋转角度


    public RemovableGridView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sizes are cut to whole pixels: 10 columns of 12.5 px give viewWidth 125. Must run before any
     * rotate or getData call, since those use the bitmap and arrays created here.
     */
    public void init(int rows, int columns, float gridWidth, float gridHeight, int[] colors) {
        this.rows = rows;
        this.columns = columns;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.viewWidth = (int) (columns * gridWidth);
        this.viewHeight = (int) (rows * gridHeight);
        this.colors = new int[colors.length];
        System.arraycopy(colors, 0, this.colors, 0, colors.length);// 初始化RGB颜色
        this.matrix = Utils.getArrayData(rows, columns, colors); // 初始化二维数组 （统筹）
        resetGrids();
    }

    /**
     * Turns the bitmap and the colour matrix together by a quarter turn: clockwise is +90,
     * counterclockwise is -90.
     */
    public void rotate(boolean isClockwise) {
        int des;
        if (isClockwise) {
            des = 90;
        } else {
            des = -90;
        }
        pcMatrix.reset();
        // The pivot uses integer division, so a width of 125 puts the pivot at x = 62.
        pcMatrix.setRotate(des, viewWidth / 2, viewHeight / 2);// 绕画布中心点旋转
        pcMatrix.mapRect(bitmapRectF);
        int bw = myBitmap.getWidth();
        int bh = myBitmap.getHeight();
        // createBitmap returns a new bitmap with the turn applied, so a quarter turn swaps width
        // and height (200 × 100 becomes 100 × 200); the true flag filters while resampling.
        myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, bw, bh, pcMatrix, true);
        degrees += des;
        updateData(isClockwise);// 更新（旋转90度）二维数组(矩阵操作)
        invalidate();
    }


    public Bitmap getBitmap() {
        return myBitmap;
    }

    public int getDegrees() {
        return degrees;
    }

    /**
     * Copies each row of matrix end to end into one array of colors.length entries; row i starts
     * at i × that row's length, so with 3 rows of 4, row 2 starts at index 8.
     */
    public int[] getData() {
        int[] data = new int[colors.length];
        for (int i = 0; i < matrix.length; i++) {
            System.arraycopy(matrix[i], 0, data, i * matrix[i].length, matrix[i].length);
        }
        return data;
    }

    /**
     * A clockwise turn applies Utils.rotateClockwise once; a counterclockwise turn applies the
     * same step three times.
     */
    private void updateData(boolean isClockwise) {
        // Three clockwise quarter turns equal one counterclockwise turn, so only
        // Utils.rotateClockwise is needed.
        int rotate = isClockwise ? 1 : 3;
        for (int i = 0; i < rotate; i++) {
            matrix = Utils.rotateClockwise(matrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs and reports the size fixed in init.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        setMeasuredDimension(viewWidth, viewHeight);
        // Keeps the layout params in step with the measured size.
        settingLayoutSize();
    }

    /**
     * 初始化画布
     */
    private void initBitmap() {
        // The black fill stays visible in every cell that has no positive colour.
        myBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        myBitmap.eraseColor(context.getColor(R.color.black));// 背景颜色
        myCanvas = new Canvas(myBitmap);
        bitmapRectF.set(0, 0, viewWidth, viewHeight);
    }

    /**
     * 重新绘制网格
     */
    private void resetGrids() {
        initBitmap();// 画布重置（初始化）
        // Lines go down before cells, so each filled cell, inset by border, paints over part of
        // the 3-px grey stroke next to it.
        drawGridLines(myCanvas);
        drawGrids(myCanvas);
        invalidate();
    }

    // ------------------  画笔操作 ----------------------------------------------------------------
    /**
     * 画初始网格线
     */
    private void drawGridLines(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getColor(R.color.color_999999));
        // Draws rows + 1 horizontal and columns + 1 vertical lines, so the outer edges are
        // included.
        int w = columns, h = rows;
        // 画行网格线
        for (int i = 0; i <= h; i++) {
            canvas.drawLine(0, i * gridHeight, viewWidth, i * gridHeight, paint);
        }
        // 画列方向的网格线
        for (int i = 0; i <= w; i++) {
            canvas.drawLine(i * gridWidth, 0, i * gridWidth, viewHeight, paint);
        }
    }

    /**
     * 画实际网格
     */
    private void drawGrids(Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            // Only positive values are painted; zero and negative entries leave the background
            // showing.
            if (color > 0) {
                // Turns the 0-based index into a 1-based row and column: with 4 columns, index 3
                // gives y = 1, x = 0, so row 1, column 4; index 4 gives y = 1, x = 1, so row 2,
                // column 1.
                int y = (i + 1) / columns;
                int x = (i + 1) % columns;
                int currRow = x == 0 ? y : (y + 1);
                int currColumn = x == 0 ? columns : (x);
                // The row goes into drawGrid's parameter named column, which sets the vertical
                // position.
                drawGrid(canvas, currRow, currColumn, color);
            }
        }
    }

    /**
     * 画单个网格
     */
    private void drawGrid(Canvas canvas, int column, int row, int color) {
        // lineY and lineX are the bottom and right edges of the 1-based cell; the rectangle
        // reaches back one cell size and is inset by border, so gridWidth 20 and a second argument
        // of 2 give left 21 and right 39.
        float lineY = column * gridHeight;
        float lineX = row * gridWidth;
        paint.setColor(Utils.rgb(color));
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF(lineX - gridWidth + border, lineY - gridHeight + border, lineX - border, lineY - border);
        canvas.drawRect(rectF, paint);
    }

    /**
     * 画整体选中边框效果
     */
    private void drawGridsSelected(Canvas canvas) {
        Paint currPaint = new Paint();
        currPaint.setStrokeWidth(8);
        currPaint.setStyle(Paint.Style.STROKE);
        currPaint.setColor(context.getColor(R.color.color_F50404));
        // The top and left lines sit on y = 0 and x = 0, so half of each 8-px stroke falls outside
        // the canvas.
        canvas.drawLine(0, 0, viewWidth, 0, currPaint);//top
        canvas.drawLine(0, rows * gridWidth, viewWidth, rows * gridWidth, currPaint);//bottom
        canvas.drawLine(0, 0, 0, viewHeight, currPaint);//left
        canvas.drawLine(columns * gridHeight, 0, columns * gridHeight, viewHeight, currPaint);//right
    }

    /**
     * 设置布局大小
     */
    private void settingLayoutSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Falls back to WRAP_CONTENT params when none are attached yet; both sizes are then
        // overwritten with the values from init.
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = viewWidth;
        params.height = viewHeight;
        setLayoutParams(params);
    }
}
