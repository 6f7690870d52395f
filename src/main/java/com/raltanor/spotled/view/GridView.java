/*
 * Draws an LED dot matrix of rows by columns cells into an offscreen bitmap and paints that bitmap
 * in onDraw; it is a ViewGroup that lays out no children. One of the init methods sizes it. The
 * editing form fits the matrix's aspect ratio inside a given area and centers it, while the
 * preview form fills a given size and also draws grid lines. Every color or state change goes
 * through resetGrids, which builds a fresh bitmap and invalidates the view. The bitmap can also be
 * exported as Base64, scaled to twice the matrix size.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

public class GridView extends ViewGroup {

    private final static String TAG = "GridView";

    //======================================================================================================================
    //
    //局域变量
    //
    //======================================================================================================================

    private Paint paint = new Paint();

    /**
     * Canvas over myBitmap; both are replaced on every redraw.
     */
    private Canvas myCanvas;

    private Bitmap myBitmap;

    /**
     * Area the matrix is centered in. The width is the longer screen side by default, or the width
     * passed to the SingleWork init; the height is the shorter side minus 300.
     */
    private int width;
    private int height;

    /**
     * Extra pixels added to the bitmap beyond the cells, so the last grid lines at the right and
     * bottom edges still fall inside it. Both are zero unless the preview init sets them.
     */
    private int lineWidth;
    private int lineHeight;

    private float lastX;
    private float lastY;

    /**
     * Bitmap and layout size in pixels, covering the cells plus the line allowance. viewX and
     * viewY are the offset applied through setX and setY.
     */
    private int viewWidth;
    private int viewHeight;
    private int viewX;
    private int viewY;

    private int rows = 16;
    private int columns = 32;

    /**
     * Holds one entry per cell in row-major order; only values above zero are drawn.
     */
    private int[] colors; // 灯牌点阵颜色数组

    /**
     * Size of one cell in pixels, kept as a fraction.
     */
    private float gridWidth;
    private float gridHeight;

    private OnTouchListener onTouchListener = new OnTouchListener();

    private boolean isSelected = false;

    private boolean isPreview = false;

    private Context context;

    private String text;

    private int[] shapeData;

    public GridView(Context context) {
        this(context, null);
    }

    /**
     * Reads defaults from the screen size and the application's current device, so that device
     * must be set before the view is created.
     */
    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        int screenWidth = Utils.getScreenWidth();
        int screenHeight = Utils.getScreenHeight();
        width = Math.max(screenWidth, screenHeight);
        height = Math.min(screenWidth, screenHeight) - 300;
        Device device = ApplicationContext.getInstance().getDevice();
        shapeData = device.getShapeData();
    }


    /**
     * Works on the copy returned by Utils.parseObject; when that copy is null, all cells start
     * off. The height from the constructor is kept, so only the area's width changes.
     */
    public void init(Device device, SingleWork singleWork, int width) {
        SingleWork sw = Utils.parseObject(singleWork, SingleWork.class);
        int[] colors = null;
        if (sw != null) {
            colors = sw.getColors();
        }
        this.width = width;
        init(device.getRow(), device.getCol(), width, height, colors, false);
    }

    /**
     * Lines take one pixel on the shorter side and the truncated ratio on the longer one. They are
     * subtracted here so that computeGridWidth, which adds them back, leaves the size as passed.
     * Example for 16 by 32 at 300 by 100: vRatio 3, lineWidth 3, lineHeight 1, cells of 297/32 by
     * 99/16, and a 300 by 100 bitmap; setX then shifts the view by (300 - 297) / 2 = 1.5.
     */
    public void init(Device device, int viewWidth, int viewHeight) {
        rows = device.getRow();
        columns = device.getCol();
        isPreview = true;
        // Every cell starts off, so only the grid lines show until colors arrive.
        colors = new int[rows * columns];
        shapeData = device.getShapeData();
        float vRatio = Utils.divide(viewWidth, viewHeight);
        if (vRatio > 1) {
            lineHeight = 1;
            lineWidth = (int)(lineHeight * vRatio);
        }
        else {
            lineWidth = 1;
            lineHeight = (int)(lineWidth / vRatio);
        }
        this.viewWidth = viewWidth - lineWidth;
        this.viewHeight = viewHeight - lineHeight;
        setBackgroundColor(Color.TRANSPARENT);
        getBackground().setAlpha(100);
        computeGridWidth(rows, columns);
        setX((this.viewWidth - gridWidth * columns) / 2);
        setMeasuredDimension(this.viewWidth, this.viewHeight);
        settingLayoutSize();
        resetGrids();
    }

    /**
     * canvas view 初始化
     *
     * @param rows accounts of grid rows
     * @param columns accounts of grid columns
     * @param viewWidth the width of canvas view
     * @param viewHeight the height of canvas view
     * @param colors the array of grid colors
     * @param isPreview whether the view is a preview
     */
    public void init(int rows, int columns, int viewWidth, int viewHeight, int[] colors, boolean isPreview) {
        this.rows = rows;
        this.columns = columns;
        this.isPreview = isPreview;

        // 设置黑色背景
        setBackgroundColor(context.getColor(R.color.black));
        // A null colors argument leaves every cell off. A given array is used as is, not copied,
        // so later changes to it show up at the next redraw.
        this.colors = new int[rows * columns];
        if (colors != null) {
            this.colors = colors;
        }

        gridSquareAdaptive(viewWidth, viewHeight, rows, columns);

        // 设置gridView的初始位置
        if (isPreview) {
            this.viewX = 0;
            this.viewY = 0;
        } else {
            setOnTouchListener(onTouchListener);
        }
        setX(this.viewX);
        setY(this.viewY);
        setMeasuredDimension(this.viewWidth, this.viewHeight);
        settingLayoutSize();
        resetGrids();
    }

    /**
     * Like updateColors, this takes the array by reference and redraws at once. drawGrids walks
     * the array's full length, so entries beyond rows * columns map to rows past the last.
     */
    public void setColor(int[] colors) {
        this.colors = colors;
        resetGrids();
    }

    /**
     * 将当前灯牌位图转换为base64字符串
     *
     * @return base64
     */
    public String bitmapToBase64() {
        // 灯牌点阵宽高扩大2倍
        int dstWidth = columns * 2;
        // Example: a 16 by 32 matrix exports as a 64 by 32 bitmap. myBitmap exists only after an
        // init method has run.
        int dstHeight = rows * 2;

        return ImageUtil.bitmapToBase64(ImageUtil.scaleBitmap(myBitmap, dstWidth, dstHeight));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Changes only what is drawn: a selected view gets a thick border over its cells.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        resetGrids();
    }

    public void updateColors(int[] ca) {
        this.colors = ca;
        resetGrids();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    //======================================================================================================================
    //
    //内部私用方法
    //
    //======================================================================================================================

    // 初始化位图
    private void initBitmap() {
        // Bitmap.createBitmap rejects a zero or negative size, so viewWidth and viewHeight must be
        // positive before any redraw.
        myBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        myCanvas = new Canvas(myBitmap);
    }

    //重绘点阵
    private void resetGrids() {

        //先重新初始化位图
        initBitmap();

        //预览模式下绘制网格线
        if (isPreview) {
            // Drawing order matters: lines first, then lit cells over them, then the selection
            // border on top.
            drawGridLines(myCanvas);
        }
        drawGrids(myCanvas);
        if (isSelected) {
            drawGridsSelected(myCanvas);
        }
        //invalidate 会触发onDraw动作
        invalidate();
    }

    //根据点阵行列比例计算View的大小和位置
    private void gridSquareAdaptive(int viewWidth, int viewHeight, int rows, int columns) {
        // viewWidth，viewHeight长宽比
        float vRatio = Utils.divide(viewWidth, viewHeight);
        // 显示矩阵长宽比
        float sRatio = Utils.divide(columns, rows);
        int width = this.width;
        // The matrix is wider than the area, so the width is kept and the height reduced, centered
        // vertically; viewX centers the width within the field width.
        if (sRatio > vRatio) { // 以viewWidth为基准进行拉伸
            int h = (int)(viewWidth / sRatio);
            this.viewX = (width - viewWidth) / 2;
            this.viewY = (viewHeight - h) / 2;
            this.viewWidth = viewWidth;
            this.viewHeight = h;
        }
        else { // 以viewHeight为基准进行拉伸
            // Example: an area of 1000 by 400 with a 16 by 32 matrix gives sRatio 2, below vRatio
            // 2.5. The view becomes 800 by 400, with viewX (1000 - 800) / 2 = 100 and viewY 0.
            this.viewX = (viewWidth - (int)(viewHeight * sRatio)) / 2;
            this.viewY = 0;
            this.viewWidth = (int)(viewHeight * sRatio);
            this.viewHeight = viewHeight;
        }

        // 计算小方块的大小
        computeGridWidth(rows, columns);
    }

    /**
     * Must run while viewWidth and viewHeight hold only the cell area, because it adds the line
     * allowance to them; a second call would add the allowance again.
     */
    private void computeGridWidth(int rows, int columns) {
        gridWidth = Utils.divide(viewWidth, columns);
        gridHeight = Utils.divide(viewHeight, rows);
        viewWidth += lineWidth;
        viewHeight += lineHeight;
    }

    //对棋盘的画线
    private void drawGridLines(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getColor(R.color.color_999999));
        int xBoard = columns;
        int yBoard = rows;
        // Draws rows + 1 horizontal and columns + 1 vertical one-pixel lines. The last ones sit at
        // rows * gridHeight and columns * gridWidth, which the line allowance keeps on the bitmap.
        for (int k=0; k<=yBoard; k++){
            canvas.drawLine(0, k*gridHeight, viewWidth, k*gridHeight, paint);
        }

        for (int k=0; k<=xBoard; k++){
            canvas.drawLine(k*gridWidth, 0, k*gridWidth, viewHeight, paint);
        }
    }

    // 根据灯牌点阵颜色数组绘制各个小格子
    private void drawGrids(Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            // Zero and negative entries stay undrawn, so those cells show the view's background
            // through the transparent bitmap.
            if (color > 0) {
                // Turns the zero-based index into a one-based row and column. With 32 columns,
                // index 31 gives num 32, row 1, col 0, corrected to row 1, column 32; index 32
                // gives num 33, which becomes row 2, column 1.
                int num = i + 1;
                int row = num / columns;
                int col = num % columns;
                row = col == 0 ? row : row + 1;
                col = col == 0 ? columns : col;
                drawGrid(canvas, row, col, color);
            }
        }
    }

    private void drawGrid(Canvas canvas, int row, int col, int color) {
        float left = 0;
        float top = 0;
        float bottom = row * gridHeight;
        float right = col * gridWidth;
        paint.setColor(Utils.rgb(color));
        paint.setStyle(Paint.Style.FILL);
        // With left and top at zero, the rectangle covers exactly one cell, from (col - 1) *
        // gridWidth to col * gridWidth, and likewise for rows.
        RectF rect = new RectF(right - gridWidth + left, bottom - gridHeight + top, right - left, bottom - top);
        canvas.drawRect(rect, paint);
    }

    // 绘制选中状态边框
    private void drawGridsSelected(Canvas canvas) {
        Paint paint_local = new Paint();
        paint_local.setStrokeWidth(20);
        paint_local.setStyle(Paint.Style.STROKE);
        paint_local.setColor(context.getColor(R.color.color_999999));
        // The 20-pixel stroke is centered on each edge, so part of the top and left lines falls
        // outside the bitmap.
        canvas.drawLine(0, 0, viewWidth, 0, paint_local);
        canvas.drawLine(0, rows*gridHeight, viewWidth, rows*gridHeight, paint_local);

        canvas.drawLine(0, 0, 0, viewHeight, paint_local);
        canvas.drawLine(columns*gridWidth, 0, columns*gridWidth, viewHeight, paint_local);
    }

    //将计算出的View大小设置到布局参数
    private void settingLayoutSize(){

        // Creates wrap-content parameters when the view has none yet; both values are then
        // overwritten with the computed size.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(lp == null){
            lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //将运算出来的背景长宽，置入侦
        lp.width = viewWidth;
        lp.height = viewHeight;
        setLayoutParams(lp);
    }

    //Overriding and rewriting the inherent Event Methods of the View
    //使用inherent方法覆盖掉ViewWidget本来所有的同名方法
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        // MUST CALL THIS
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Children are never positioned; the view only paints its bitmap.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){

    }

    /**
     * Re-applies the computed size whenever the system changes it, so the view keeps the matrix
     * dimensions.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setMeasuredDimension(viewWidth, viewHeight);
        settingLayoutSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // myBitmap is drawn at the origin and stays null until an init method runs, so init must
        // come before the first draw.
        super.onDraw(canvas);
        // 绘制点阵位图
        canvas.drawBitmap(myBitmap, 0, 0, paint);
    }

    /**
     * Consumes every touch by returning true. A press stores its raw screen position in lastX and
     * lastY, and a release re-applies the computed size.
     */
    private class OnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            ev.getRawX();
            ev.getRawY();

            Log.d(TAG, "Action - X = " + ev.getX() + ", Y = " + ev.getY() +
                    ", Raw X = " + ev.getRawX() + ", Raw Y = " + ev.getRawY());
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = ev.getRawX();//get X axis
                lastY = ev.getRawY();//get Y axis
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // 抬起后重新设置View大小
                setMeasuredDimension(viewWidth, viewHeight);
                settingLayoutSize();
            }
            return true;
        }
    }

}
