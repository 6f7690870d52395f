/*
 * A pixel-grid editor view that holds a rows×columns color array, renders it into an offscreen
 * bitmap, and lets touch input paint, erase, pick colors, pan, pinch-zoom, and lift a rectangular
 * selection to move, copy or rotate it. init sizes the view from the available area and must run
 * before the first draw, because onDraw paints myBitmap and resetGrids rebuilds that bitmap from
 * colors and shapeData after every bulk change. Touches go through the inner OnTouchListener,
 * which routes each event to painting, the selection box, or pan and zoom, depending on the tool
 * flags. Edits are pushed to History so revoke and recover can swap in earlier color arrays, and
 * setSourceData and saveMove bracket a move session so it can be confirmed or rolled back.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.util.History;
import com.raltanor.spotled.util.Utils;

import java.util.Arrays;

/**
 * Drawing code addresses cells by 1-based (row, column), while colors is indexed by
 * (row-1)*columns + column-1; a colors value of 0 or below counts as empty and is not painted.
 */
public class GridSquareView extends ViewGroup {

    private static final String TAG = GridSquareView.class.getSimpleName();

    /**
     * paint is shared by grid lines and cell fills, and its style and color are reset before each
     * use; borderPaint draws the overlays on top of the bitmap.
     */
    private Paint paint = new Paint(), borderPaint = new Paint();
    /**
     * myCanvas draws into myBitmap; initBitmap replaces both on every full redraw.
     */
    private Canvas myCanvas;
    private Bitmap myBitmap;
    private Matrix pcMatrix = new Matrix();
    /**
     * Available drawing area, computed in the constructor as the screen size minus reserved space;
     * preview overwrites it.
     */
    private int width, height;
    private int rows = 16;
    private int columns = 32;
    /**
     * Size of one cell in view pixels: viewWidth/col and viewHeight/row, taken before lineWidth is
     * added.
     */
    private float gridWidth, gridHeight;
    /**
     * Finger spacing at the previous zoom step; the next scale is computed relative to it.
     */
    private float oldDist;
    /**
     * Bitmap and measured size of the view: the grid extent plus lineWidth.
     */
    private int viewWidth, viewHeight;
    /**
     * Offsets that center the grid in the available area, applied with setX/setY.
     */
    private int viewX, viewY;
    /**
     * Raw screen coordinates of the previous pan event.
     */
    private float lastX, lastY;
    /**
     * Touch state: 0 means no gesture, 1 one finger down, 2 a second pointer down (pinch).
     */
    private int moveType;
    /**
     * Per-cell mask from the device; cells holding 0 cannot be painted and are filled with a fixed
     * gray.
     */
    private int[] shapeData;

    private int color = 0xFFFFFF;
    private int[] colors;
    /**
     * Grid snapshot taken by setSourceData and restored by saveMove(false).
     */
    private int[] sourceData;

    private float MINIMUM_SCALE = 0.5f;
    /**
     * Replaced by setScale() with twice adaptScale, so this initial value applies only before
     * init.
     */
    private float MAXIMUM_SCALE = 3f;
    /**
     * strokeWidth is the grid line width, border the inset on each side of a filled cell so the
     * lines stay visible, and lineWidth the extra pixel added to the view size so the last line
     * fits.
     */
    private float strokeWidth = 3f, border = 1f, lineWidth = 1f;

    private Context context;

    /**
     * Tool flags. clearBrushSet resets all of them, so the useX methods leave one set, but
     * useColorPicker(boolean) sets its flag without clearing the others.
     */
    private boolean isUseBrush = true;
    private boolean isUseEraser;
    private boolean isUseMoved;
    private boolean isUseColorPicker;
    /**
     * Mirror modes; clearMirrorSet runs before each one is set, so at most one is on.
     */
    private boolean isHorizontal, isVertical, isBoth;
    /**
     * Shared by two modes: in selection mode it means a block has been lifted and floats; in pan
     * mode it means the finger has moved past the 3 px threshold.
     */
    private boolean isMoved = false;
    /**
     * isSelectionBox turns on the selection mode, isCopied makes lifting leave the source cells in
     * place, and isRotatePending marks a rotate request not yet applied to mRemovableGridView.
     */
    private boolean isSelectionBox, isCopied, isClockwise, isRotated, isRotatePending;

    /**
     * {row, column} of the snapped start and stop corners of the selection box.
     */
    private int[] startLocations, stopLocations;
    /**
     * View-local coordinates. Once a block is lifted, stopX/stopY hold its top-left corner.
     */
    private float startX, startY, stopX, stopY;
    private int colorPicker;
    /**
     * Cells of the lifted block in row-major order, rowCount×columnCount.
     */
    private int[] selectionData;

    /**
     * history drives undo and redo; sourceHistory holds the history as it was when setSourceData
     * ran.
     */
    private History history = new History(), sourceHistory = new History();

    /**
     * Scale at which the grid fills the available area; adapt() applies it.
     */
    private float adaptScale;
    private float scaleVal = 1f;

    /**
     * Renders the floating block; created lazily by drawRemovableGridView and dropped by
     * clearMoveSet.
     */
    private RemovableGridView mRemovableGridView;

    private OnTouchListener onTouchListener = new OnTouchListener();

    private GridSquareViewListener listener;

    public void setListener(GridSquareViewListener listener) {
        this.listener = listener;
    }

    public interface GridSquareViewListener {
        void onScaled(String scale);

        void onColorSelection(int color);

        void onTouched();
    }

    public GridSquareView(Context context) {
        this(context, null);
    }

    public GridSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        width = Utils.getScreenWidth(context);
        // 265 dp is subtracted from the screen height, and the status bar is subtracted as well on
        // API 27 and lower.
        height = Utils.getScreenHeight(context) - Utils.dp2px(context, 265);
        if (Build.VERSION.SDK_INT <= 27) height -= Utils.getStatusBarHeight(context);
        Device dev = ApplicationContext.getInstance().getDevice();
        // The mask is read once here from the application-wide device, so a later init with
        // different dimensions keeps this mask.
        shapeData = dev.getShapeData();
    }

    public void init(Device device, SingleWork singleWork) {
        // The work is passed through Utils.parseObject before its colors are read; a null result
        // yields an empty grid.
        singleWork = Utils.parseObject(singleWork, SingleWork.class);
        int[] colors = singleWork == null ? null : singleWork.getColors();
        init(device.getRow(), device.getCol(), width, height, colors, false);
    }

    /**
     * updateColors stores the caller's array itself, so later edits write into that array; the new
     * state is recorded in history and the bitmap is rebuilt.
     */
    public void setColors(int[] colors) {
        clearMirrorSet();
        updateColors(colors);
        addHistory();
        resetGrids();
    }

    /**
     * Replaces the available area with the given size and initializes in preview mode, where no
     * touch listener is attached.
     */
    public void preview(Device device, SingleWork singleWork, int width, int height) {
        this.width = width;
        this.height = height;
        singleWork = Utils.parseObject(singleWork, SingleWork.class);
        int[] colors = singleWork == null ? null : singleWork.getColors();
        init(device.getRow(), device.getCol(), width, height, colors, true);
    }

    /**
     * Integer division decides the thin-stroke case: with 16 rows and 64 columns, 64/16 = 4 > 3
     * gives a 2 px stroke, while 63 columns gives 63/16 = 3 and keeps the 3 px stroke.
     */
    public void init(int rows, int columns, int width, int height, int[] colors, boolean isPreview) {
        this.rows = rows;
        this.columns = columns;

        setBackgroundColor(context.getColor(R.color.black));
        if ((rows / columns > 3) || (columns / rows > 3)) {
            strokeWidth = 2f;
            border = 1f;
        }

        this.colors = new int[rows * columns];
        // A supplied array replaces the empty one outright; drawGrids walks colors.length, so its
        // size sets how many cells are drawn.
        if (colors != null) this.colors = colors;
        // Seeds history with the starting grid so the first revoke can return to it.
        history.setData(this.colors);
        gridSquareAdaptive(width, height, rows, columns);

        // Preview is positioned at the origin with the brush off and no touch listener, which
        // makes it display-only.
        if (isPreview) {
            viewX = 0;
            viewY = 0;
            isUseBrush = false;
        } else {
            setOnTouchListener(onTouchListener);
        }
        setX(viewX);
        setY(viewY);
        // Only computes adaptScale and MAXIMUM_SCALE; scaleVal itself is not changed here.
        setScale();
        // The size is set directly and through the layout params, so the parent lays the view out
        // at viewWidth×viewHeight even outside a measure pass.
        setMeasuredDimension(viewWidth, viewHeight);
        settingLayoutSize();
        resetGrids();
    }

    public void useBrush() {
        clearBrushSet();
        isUseBrush = true;
    }

    public boolean isUseBrush() {
        return isUseBrush;
    }

    public boolean isUseMoved() {
        return isUseMoved;
    }

    /**
     * Setting this flag does not clear the other tools; drawGrids checks the picker before the
     * eraser and the brush, so the picker wins while it is on.
     */
    public void useColorPicker(boolean isUseColorPicker) {
        this.isUseColorPicker = isUseColorPicker;
        colorPicker = 0;
    }

    /**
     * Mirroring is cancelled because the eraser path in drawGrids does not mirror.
     */
    public void useEraser() {
        clearBrushSet();
        isUseEraser = true;
        cancelMirror();
    }

    /**
     * Recording the empty grid in history lets revoke bring back the cleared drawing.
     */
    public void clear() {
        startLocations = null;
        stopLocations = null;
        this.colors = new int[rows * columns];
        clearBrushSet();
        clearMirrorSet();
        addHistory();
        resetGrids();
    }

    public void useMove() {
        clearBrushSet();
        useMove(true);
        cancelMirror();
    }

    public void useMove(boolean isUseMoved) {
        this.isUseMoved = isUseMoved;
    }

    /**
     * Applies the fit scale and puts the view back at its centering offsets.
     */
    public void adapt() {
        setScale(adaptScale);
        setX(viewX);
        setY(viewY);
    }

    public void reduction() {
        setScale(1);
        setX(viewX);
        setY(viewY);
    }

    /**
     * A null result means there is no earlier state, and the grid is left untouched.
     */
    public void revoke() {
        int[] historyColors = history.revoke();
        if (historyColors == null) return;
        updateColors(historyColors);
        resetGrids();
    }

    public void recover() {
        int[] historyColors = history.recover();
        if (historyColors == null) return;
        updateColors(historyColors);
        resetGrids();
    }

    /**
     * Any floating block is committed into colors at its current spot before the selection mode is
     * left.
     */
    public void canvas(boolean isUseMoved) {
        useMove(isUseMoved);
        updateData(true);
        clearMoveSet();
        resetGrids();
    }

    /**
     * With isPlacement true, the whole grid is selected and lifted at once; with false, the user
     * drags out a box first.
     */
    public void move(boolean isPlacement) {
        operation(isPlacement, false);
        resetGrids();
    }

    public void copy(boolean isPlacement) {
        operation(isPlacement, true);
        resetGrids();
    }

    public void rotation(boolean isPlacement) {
        operation(isPlacement, false);
        // Set after operation because operation's clearMoveSet resets isRotated.
        isRotated = true;
        resetGrids();
    }

    /**
     * Only records the direction; the turn itself happens on the next draw in
     * drawRemovableGridView, once for each call, because that method clears isRotatePending.
     */
    public void rotate(boolean isClockwise) {
        this.isClockwise = isClockwise;
        isRotatePending = true;
        invalidate();
    }

    /**
     * Commits any previous block, clears the selection state, and adds a history entry only when
     * the grid differs from the latest one, which avoids duplicate entries.
     */
    private void operation(boolean isPlacement, boolean isCopied) {
        updateData(true);
        clearMoveSet();
        int[] source = history.getLatestData();
        if (!Arrays.equals(colors, source)) addHistory();
        this.isCopied = isCopied;
        if (isPlacement) {
            // clearMoveSet has just zeroed startX/startY, so this stop corner makes the box span
            // the whole grid, and selectionBoxComplete lifts every cell.
            stopX = columns * gridHeight;
            stopY = rows * gridWidth;
            selectionBoxComplete();
        } else {
            isMoved = false;
        }
        isSelectionBox = true;
    }

    /**
     * Cancelling needs setSourceData to have run since the last saveMove, because sourceHistory is
     * read here and then set to null.
     */
    public void saveMove(boolean isConfirm) {
        if (isConfirm) {
            updateData(true);
            int[] source = history.getLatestData();
            if (!Arrays.equals(colors, source)) addHistory();
        } else {
            if (sourceData != null) System.arraycopy(sourceData, 0, colors, 0, sourceData.length);
            // Restore
            history = new History(sourceHistory.getList());
            history.setPosition(colors);
        }
        sourceData = null;
        sourceHistory = null;
        clearBrushSet();
        clearMoveSet();
        clearMirrorSet();
        // The pan tool is left active once the move session ends.
        useMove(true);
        resetGrids();
    }

    public boolean isMirror() {
        return isHorizontal || isVertical || isBoth;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public boolean isBoth() {
        return isBoth;
    }

    public void horizontalMirror() {
        clearMirrorSet();
        isHorizontal = true;
        invalidate();
    }

    public void verticalMirror() {
        clearMirrorSet();
        isVertical = true;
        invalidate();
    }

    public void bothMirror() {
        clearMirrorSet();
        isBoth = true;
        invalidate();
    }

    public void cancelMirror() {
        // Redraws only if a guide line was showing.
        boolean mirror = isMirror();
        clearMirrorSet();
        if (mirror) invalidate();
    }

    public void clearMirrorSet() {
        isHorizontal = false;
        isVertical = false;
        isBoth = false;
    }

    public void setSourceData() {
        sourceData = new int[colors.length];
        System.arraycopy(colors, 0, sourceData, 0, colors.length);
        sourceHistory = new History(history.getList());
    }

    /**
     * isPlus lowers scaleVal by 0.1 and the other direction raises it, with each result rounded to
     * one decimal so repeated steps do not drift; for example, 1.0 becomes 0.9. The guards stop a
     * step once a limit has been reached.
     */
    public void useScale(boolean isPlus) {
        if (isPlus && scaleVal <= MINIMUM_SCALE) return;
        if (!isPlus && scaleVal >= MAXIMUM_SCALE) return;
        float scale = isPlus ? scaleVal - 0.1f : scaleVal + 0.1f;
        scaleVal = Float.parseFloat(Utils.round(scale, 1));
        scaleVal = Math.min(scaleVal, MAXIMUM_SCALE);
        setScale(scaleVal);
    }

    public String bitmapToBase64() {
        return bitmapToBase64(2);
    }

    /**
     * Renders through a separate GridView built with the same size and colors, so the on-screen
     * view and its bitmap are not touched.
     */
    public String bitmapToBase64(int scale) {
        GridView gridView = new GridView(context);
        gridView.init(rows, columns, viewWidth, viewHeight, colors, false);
        return gridView.bitmapToBase64();
    }

    /**
     * Converts scaleVal to a percentage and drops everything from the decimal point on, so a
     * product of 90.0 is returned as "90".
     */
    public String getScale() {
        String scale = Utils.multiply(scaleVal, 100);
        int ix = scale.indexOf(".");
        if (ix > 0) scale = scale.substring(0, ix);
        return scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the live array, so changes made by the caller affect the grid directly.
     */
    public int[] getColors() {
        return colors;
    }

    public Bitmap getBitmap() {
        return myBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size is fixed by init.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setMeasuredDimension(viewWidth, viewHeight);
        settingLayoutSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(myBitmap, 0, 0, paint);

        if (isMirror()) drawMirror(canvas);

        if (isSelectionBox) {
            if (isMoved) drawRemovableGridView(canvas);
            if (startLocations != null && stopLocations != null) drawSelectionBox(canvas);
        }

    }

    private void initBitmap() {
        myBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        myCanvas = new Canvas(myBitmap);
    }

    /**
     * A full rebuild on a fresh bitmap: grid lines, then colored cells, then masked cells drawn
     * over them so the mask wins.
     */
    private void resetGrids() {
        initBitmap();
        drawGridLines(myCanvas);
        drawGrids(myCanvas);
        drawGridsShape(myCanvas);
        invalidate();
    }

    private void drawGridLines(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getColor(R.color.color_999999));

        int currentSpot = 0;
        // rows+1 and columns+1 lines, so both outer edges are included.
        for (int i = 0; i <= rows; i++) {
            canvas.drawLine(0, i * gridWidth, viewWidth, i * gridWidth, paint);
        }
        for (int i = currentSpot; i <= columns; i++) {
            canvas.drawLine(i * gridHeight, 0, i * gridHeight, viewHeight, paint);
        }
    }

    /**
     * Handles a touch in view-local coordinates. onTouched fires for every in-bounds touch,
     * including touches on masked cells.
     */
    private void drawGrids(float x, float y) {
        if (x < 0 || x > viewWidth || y > viewHeight || y < 0) return;
        if (listener != null) listener.onTouched();
        int[] location = getLocation(x, y);
        int row = location[0];
        int column = location[1];
        Log.d(TAG, "drawGrids - row = " + row + ", col = " + column);
        // For example, with 32 columns, row 2 and column 3 give index 32 + 2 = 34.
        int index = ((row - 1) * columns) + column - 1;
        if (index >= colors.length || index < 0) return;

        if (shapeData != null) {

            // A masked cell ignores every tool, including the picker and the eraser.
            if (shapeData[index] == 0) return;
        }

        if (isUseColorPicker) {
            useColorPicker(index);
            return;
        }

        if (isUseEraser) {
            useEraser(index, row, column);
            return;
        }

        // The brush updates the array and repaints only this cell on the cached bitmap, avoiding a
        // full rebuild.
        colors[index] = color;
        drawGrid(myCanvas, row, column, color);

        // The mirrored cells are written after the primary cell, and the single invalidate below
        // shows them all.
        drawMirror(x, y, color);

        invalidate();
    }

    private void drawGrids(Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] <= 0) continue;

            // Turns a 0-based index into a 1-based row and column. With 32 columns, i = 31 gives
            // 32/32 = 1 with remainder 0, so row 1 and column 32; i = 32 gives 33/32 = 1 with
            // remainder 1, so row 2 and column 1.
            int row = (i + 1) / columns;
            int column = (i + 1) % columns;
            if (column != 0) row = row + 1;
            if (column == 0) column = columns;
            drawGrid(canvas, row, column, colors[i]);
        }
    }

    private void drawGridsShape(Canvas canvas) {

        if (shapeData == null) return;
        // Masked cells are painted after the colors pass, so they cover any stored color.
        int color = Utils.rgbToInt(context.getColor(R.color.color_EEEEEE));
        for (int i = 0; i < shapeData.length; i++) {
            if (shapeData[i] == 0) {

                int row = (i + 1) / columns;
                int column = (i + 1) % columns;
                if (column != 0) row = row + 1;
                if (column == 0) column = columns;
                drawGrid(canvas, row, column, color);
            }
        }

    }

    /**
     * The 1-based row and column locate the cell's bottom-right corner, and the rectangle is inset
     * by border on every side; with gridWidth 20 and border 1, column 3 spans x = 41 to 59.
     */
    private void drawGrid(Canvas canvas, int row, int column, int color) {
        float top = row * gridHeight;
        float left = column * gridWidth;
        paint.setColor(Utils.rgb(color));
        paint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF(left - gridWidth + border, top - gridHeight + border, left - border, top - border);
        canvas.drawRect(rect, paint);
    }

    private void drawGridsSelected(Canvas canvas) {
        borderPaint.setStrokeWidth(20);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getColor(R.color.color_999999));

        // 외곽선
        canvas.drawLine(0, 0, viewWidth, 0, borderPaint);
        canvas.drawLine(0, rows * gridWidth, viewWidth, rows * gridWidth, borderPaint);
        canvas.drawLine(0, 0, 0, viewHeight, borderPaint);
        canvas.drawLine(columns * gridHeight, 0, columns * gridHeight, viewHeight, borderPaint);
    }

    /**
     * isHorizontal draws the vertical center line, which is the axis of a left-right reflection;
     * isVertical draws the horizontal center line.
     */
    private void drawMirror(Canvas canvas) {
        borderPaint.setStrokeWidth(5f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getColor(R.color.color_BEF000));

        if (isHorizontal || isBoth) {
            canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, borderPaint);
        }
        if (isVertical || isBoth) {
            canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, borderPaint);
        }
    }

    /**
     * Reflects the touch point across the grid extent. With 32 columns of 20 px, x = 45 lies in
     * column 3 and hx = 640 - 45 = 595 lies in column 30, since the two columns add up to columns
     * + 1.
     */
    private void drawMirror(float x, float y, int color) {
        float mx = columns * gridWidth;
        float my = rows * gridHeight;
        float hx = 0f;
        float vy = 0f;

        if (isHorizontal || isBoth) {
            hx = mx - x;
            drawGrid(hx, y, color);
        }
        if (isVertical || isBoth) {
            vy = my - y;
            drawGrid(x, vy, color);
        }
        // Both mode also paints the diagonally opposite cell, so four cells change per touch.
        if (isBoth) {
            drawGrid(hx, vy, color);
        }
    }

    /**
     * Before lifting, the outline uses the snapped corners; once a block floats, it follows
     * getCoordinates instead.
     */
    private void drawSelectionBox(Canvas canvas) {
        int[] coordinates = getSelectionBoxLocations();
        float left = coordinates[1] * gridWidth;
        float top = coordinates[0] * gridHeight;
        float right = coordinates[3] * gridWidth;
        float bottom = coordinates[2] * gridHeight;
        int rowCount = coordinates[4];
        int columnCount = coordinates[5];
        if (isMoved && mRemovableGridView != null) {
            float[] coord = getCoordinates(rowCount, columnCount);
            left = coord[0];
            top = coord[1];
            // At 90 or 270 degrees the block's height and width trade places, so the outline swaps
            // its counts.
            if (isRotated && mRemovableGridView.getDegrees() % 180 != 0) {
                rowCount = coordinates[5];
                columnCount = coordinates[4];
            }
            right = left + (columnCount * gridWidth);
            bottom = top + (rowCount * gridHeight);
        }
        borderPaint.setStrokeWidth(5f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getColor(R.color.color_BEF000));
        // 상
        canvas.drawLine(left, top, right, top, borderPaint);
        // 하
        canvas.drawLine(left, bottom, right, bottom, borderPaint);
        // 좌
        canvas.drawLine(left, top, left, bottom, borderPaint);
        // 우
        canvas.drawLine(right, top, right, bottom, borderPaint);
    }

    /**
     * Builds the floating block from selectionData on its first draw. Creation clears
     * isRotatePending, so a rotate requested before the block exists is dropped.
     */
    private void drawRemovableGridView(Canvas canvas) {
        int[] coordinates = getSelectionBoxLocations();
        int rowCount = coordinates[4];
        int columnCount = coordinates[5];
        // A zero-height or zero-width selection draws nothing.
        if (rowCount == 0 || columnCount == 0) return;
        if (mRemovableGridView == null) {
            mRemovableGridView = new RemovableGridView(context);
            mRemovableGridView.init(rowCount, columnCount, gridWidth, gridHeight, selectionData);
            isRotatePending = false;
        } else if (isRotated && isRotatePending) {
            mRemovableGridView.rotate(isClockwise);
            isRotatePending = false;
        }
        float[] coord = getCoordinates(rowCount, columnCount);
        float left = coord[0];
        float top = coord[1];
        canvas.drawBitmap(mRemovableGridView.getBitmap(), left, top, paint);
    }

    private void moveSelectionBox(float curX, float curY) {
        // Before lifting, a drag resizes the box: the stop corner follows the finger, and the
        // corners are snapped only once the box is larger than one cell.
        if (!isMoved) {
            stopX = curX;
            stopY = curY;
            startLocations = null;
            stopLocations = null;
            if (isDrawSelectionBox()) updateLocations();
            invalidate();
        } else {
            // A rotated block cannot be dragged.
            if (isRotated) return;
            int[] coordinates = getSelectionBoxLocations();
            int rowCount = coordinates[4];
            int columnCount = coordinates[5];
            // The block may be pushed off the left or top until only its edge remains, and off the
            // right or bottom until it starts at the last cell.
            float minX = -(columnCount * gridHeight);
            float maxX = (columns * gridHeight) - gridHeight;
            float minY = -(rowCount * gridWidth);
            float maxY = (rows * gridWidth) - gridWidth;

            float stopX = this.stopX + (curX - this.startX);
            float stopY = this.stopY + (curY - this.startY);

            // When both proposed axes are out of range, the event is ignored. Otherwise each axis
            // moves independently, and a rejected axis keeps its anchor, so the finger must travel
            // back past where it left the range before that axis moves again.
            if ((stopX < minX || stopX > maxX) && (stopY < minY || stopY > maxY)) {
                return;
            }

            if (stopX > minX && stopX < maxX) {
                this.stopX += (curX - this.startX);
                startX = curX;
            }
            if (stopY > minY && stopY < maxY) {
                this.stopY += (curY - this.startY);
                startY = curY;
            }

            invalidate();
        }
    }

    /**
     * Pans by translation using raw screen coordinates, because view-local coordinates shift as
     * the view itself moves.
     */
    private void moveView(float curX, float curY) {
        float delX = curX - lastX;
        float delY = curY - lastY;

        // Crossing the 3 px threshold sets isMoved, which ACTION_UP then clears.
        if (!isMoved && (Math.abs(delX) >= 3f || Math.abs(delY) >= 3f)) isMoved = true;

        float curLeft = getTranslationX();
        float curTop = getTranslationY();

        float translatedX = curLeft + delX;
        float translatedY = curTop + delY;

        Log.d(TAG, "==================================================");
        Log.d(TAG, "lastX = " + lastX + ", lastY = " + lastY);
        Log.d(TAG, "curX = " + curX + ", curY = " + curY);
        Log.d(TAG, "delX = " + delX + ", delY = " + delY);
        Log.d(TAG, "curLeft = " + curLeft + ", curTop = " + curTop);
        Log.d(TAG, "translatedX = " + translatedX + ", translatedY = " + translatedY);
        Log.d(TAG, "==================================================\n\n\n");

        setTranslationX(translatedX);
        setTranslationY(translatedY);

        lastX = curX;
        lastY = curY;
    }

    /**
     * The clamp comes before the NaN check because NaN fails both comparisons. 0 / 0 arises when
     * spacing returned 0 both at the previous reading and now.
     */
    private void twoFingerZoom(MotionEvent event) {
        float newDist = spacing(event);
        // The scale follows the ratio of finger spacings: scaleVal 1, oldDist 200 and newDist 300
        // give 1.5.
        float scale = scaleVal * newDist / oldDist;

        if (scale >= MAXIMUM_SCALE) {
            scale = MAXIMUM_SCALE;
        } else if (scale <= MINIMUM_SCALE) {
            scale = MINIMUM_SCALE;
        }

        if (Float.isNaN(scale)) return;

        setScale(scale);
        // Each step is measured from the previous reading rather than from the gesture start.
        oldDist = newDist;
    }

    /**
     * Writes one mirrored cell with the same bounds and mask rules, but skips the listener and
     * tool checks; the calling drawGrids invalidates afterwards.
     */
    private void drawGrid(float x, float y, int color) {
        int[] location = getLocation(x, y);
        int row = location[0];
        int column = location[1];
        int index = ((row - 1) * columns) + column - 1;
        if (index < 0 || index >= colors.length) return;
        if (shapeData != null && shapeData[index] == 0) return;
        Log.d(TAG, "mirror drawGrids - row = " + row + ", col = " + column);
        colors[index] = color;
        drawGrid(myCanvas, location[0], location[1], color);
    }

    /**
     * Only non-empty cells are picked, and the listener must be set because it is called without a
     * null check.
     */
    private void useColorPicker(int index) {
        int val = colors[index];
        if (val > 0) {
            colorPicker = val;
            listener.onColorSelection(val);
        }
    }

    private void clearBrushSet() {
        isUseBrush = false;
        isUseEraser = false;
        isUseMoved = false;
        isUseColorPicker = false;
        colorPicker = 0;
    }

    /**
     * Drops the floating block and the selection geometry; callers that need the block kept commit
     * it with updateData first.
     */
    private void clearMoveSet() {
        isSelectionBox = false;
        isCopied = false;
        isRotated = false;
        isRotatePending = false;
        isMoved = false;
        startX = 0;
        startY = 0;
        stopX = 0;
        stopY = 0;
        startLocations = null;
        stopLocations = null;
        selectionData = null;
        mRemovableGridView = null;
    }

    /**
     * Writes the floating block back into colors at its current position, or zeros when
     * isPlacement is false. With rotation, it takes the turned data from mRemovableGridView and
     * swaps the counts.
     */
    private void updateData(boolean isPlacement) {
        if (selectionData == null) return;
        int[] coordinates = getSelectionBoxLocations();
        int rowCount = coordinates[4];
        int columnCount = coordinates[5];
        // stopX/stopY sit on a cell boundary, so getLocation gives the 0-based row and column of
        // the block's top-left cell, which matches the 0-based loops in moveUpdateData.
        int[] location = getLocation(stopX, stopY);
        int start = location[0];
        int end = location[1];
        int startRow = start, endRow = start + rowCount;
        int startColumn = end, endColumn = end + columnCount;

        if (isRotated) {
            float[] stopCoord = getCoordinates(rowCount, columnCount);
            int[] stopLoc = getLocation(stopCoord[0], stopCoord[1]);
            start = stopLoc[0];
            end = stopLoc[1];
            startRow = start;
            startColumn = end;
            int degrees = mRemovableGridView.getDegrees();
            selectionData = mRemovableGridView.getData();
            if (degrees % 180 != 0) {
                rowCount = coordinates[5];
                columnCount = coordinates[4];
                endRow = startRow + rowCount;
                endColumn = startColumn + columnCount;
            }
        }

        // Crops selectionData to the part inside the grid, so the sequential reads in
        // moveUpdateData line up with the cells they fill.
        if (isPlacement) calculateValidData(startRow, startColumn, endRow, endColumn, rowCount, columnCount);

        moveUpdateData(startRow, startColumn, endRow, endColumn, isPlacement);
    }

    /**
     * row and column count the block rows and columns cut off at the top and left, and
     * endRow/endColumn become exclusive bounds inside the block. With startRow -2 and rowCount 5,
     * row is 2 and endRow is 3 + 2 = 5, keeping three rows; with 16 rows, startRow 14 and rowCount
     * 5, endRow is 16 - 14 = 2.
     */
    private void calculateValidData(int startRow, int startColumn, int endRow, int endColumn, int rowCount, int columnCount) {
        int row = 0, column = 0;

        if (startRow < 0) {
            endRow = endRow - startRow;
            row = Math.abs(startRow);
        } else if (endRow >= rows) {
            endRow = rows - startRow;
        } else {
            endRow = rowCount;
        }
        if (startColumn < 0) {
            endColumn = endColumn - startColumn;
            column = Math.abs(startColumn);
        } else if (endColumn >= columns) {
            endColumn = columns - startColumn;
        } else {
            endColumn = columnCount;
        }

        int[] data = new int[(endRow - row) * (endColumn - column)];

        int position = 0;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (i >= row && i < endRow && j >= column && j < endColumn) {

                    int index = (i * columnCount) + j;
                    data[position] = selectionData[index];
                    position++;
                }
            }
        }
        selectionData = data;
    }

    /**
     * Walks the grid row-major and fills the cells inside the target rectangle from consecutive
     * selectionData entries. Cells outside the grid are never visited, which matches the cropping
     * above.
     */
    private void moveUpdateData(int startRow, int startColumn, int endRow, int endColumn, boolean isPlacement) {
        int position = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (i >= startRow && i < endRow && j >= startColumn && j < endColumn) {
                    int value = isPlacement ? selectionData[position] : 0;
                    int index = (i * columns) + j;
                    colors[index] = value;
                    position++;
                }
            }
        }
    }

    /**
     * Lifts the rectangle row-major into a new array. Unless the block is a copy, it also clears
     * those cells in colors and on the bitmap.
     */
    private int[] resetData(int startRow, int endRow, int startColumn, int endColumn, int rowCount, int columnCount) {
        int[] data = new int[rowCount * columnCount];
        int position = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (i >= startRow && i < endRow && j >= startColumn && j < endColumn) {
                    int index = (i * columns) + j;
                    data[position] = colors[index];
                    if (!isCopied) {
                        colors[index] = 0;
                        drawGrid(myCanvas, i + 1, j, 0);
                    }
                    position++;
                }
            }
        }
        return data;
    }

    /**
     * Turns a dragged box into a floating block. After snapping, stopX and stopY are set to the
     * box's top-left corner and from then on track where the block sits. Data is lifted only once; later
     * calls keep the existing block.
     */
    private void selectionBoxComplete() {
        isMoved = true;
        updateLocations();
        // The drag may run up or to the left, so the minimum of each pair is the top-left corner.
        stopX = Math.min(startX, stopX);
        stopY = Math.min(startY, stopY);
        if (selectionData == null) {
            int[] coordinates = getSelectionBoxLocations();
            selectionData = resetData(coordinates[0], coordinates[2], coordinates[1], coordinates[3], coordinates[4], coordinates[5]);
        }
    }

    private void updateLocations() {
        // The start corner is floored and the stop corner ceiled, so the box covers every touched
        // cell: with a 20 px cell, a start of 35 becomes 20 and a stop of 61 becomes 80, which
        // spans three columns.
        startX = (float) (Math.floor(startX / gridWidth) * gridWidth);
        startY = (float) (Math.floor(startY / gridWidth) * gridWidth);
        stopX = (float) (Math.ceil(stopX / gridWidth) * gridWidth);
        stopY = (float) (Math.ceil(stopY / gridWidth) * gridWidth);
        startLocations = getLocation(startX, startY);
        stopLocations = getLocation(stopX, stopY);
    }

    /**
     * At 90 or 270 degrees, the block is shifted by half the difference between its width and
     * height, snapped to whole cells, so it turns about its center; 4 columns by 2 rows of 20 px
     * give diff 20, so left moves +20 and top moves -20.
     */
    private float[] getCoordinates(int rowCount, int columnCount) {
        float[] coord = getCoordinates(stopX, stopY);
        if (!isRotated) return coord;

        int degrees = Math.abs(mRemovableGridView.getDegrees());
        if (degrees % 180 == 0) return coord;

        float left = coord[0];
        float top = coord[1];
        float diff = (columnCount * gridWidth - rowCount * gridHeight) / 2f;

        left += (float) (Math.floor(diff / gridWidth) * gridWidth);
        top -= (float) (Math.floor(diff / gridWidth) * gridWidth);

        return new float[]{left, top};
    }

    /**
     * Creates wrap-content params when none are attached yet, then forces them to the computed
     * size.
     */
    private void settingLayoutSize() {
        LayoutParams lp = getLayoutParams();
        if (lp == null) lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = viewWidth;
        lp.height = viewHeight;
        setLayoutParams(lp);
    }

    /**
     * True once the drag exceeds one cell along either axis, in either direction.
     */
    private boolean isDrawSelectionBox() {
        if ((stopX - startX) > gridWidth || (stopY - startY) > gridHeight) return true;
        if ((startX - stopX) > gridWidth || (startY - stopY) > gridHeight) return true;
        return false;
    }

    /**
     * Ceil snaps a point to the next cell boundary; a point already on a boundary stays where it
     * is.
     */
    private float[] getCoordinates(float curX, float curY) {
        float left = curX;
        float top = curY;
        left = (float) (Math.ceil(left / gridWidth) * gridWidth);
        top = (float) (Math.ceil(top / gridHeight) * gridHeight);
        return new float[]{left, top};
    }

    /**
     * Returns the 1-based row and column of the cell holding the point: with gridHeight 20, y = 45
     * snaps to 60 and gives row 3, while y = 40 gives row 2, the cell above that line.
     */
    private int[] getLocation(float curX, float curY) {
        float[] coord = getCoordinates(curX, curY);
        int row = Utils.round(coord[1] / gridHeight);
        int column = Utils.round(coord[0] / gridWidth);
        return new int[]{row, column};
    }

    /**
     * Requires both startLocations and stopLocations; returns {startRow, startColumn, endRow,
     * endColumn, rowCount, columnCount}.
     */
    private int[] getSelectionBoxLocations() {
        int startRow = Math.min(startLocations[0], stopLocations[0]);
        int startColumn = Math.min(startLocations[1], stopLocations[1]);
        int endRow = Math.max(startLocations[0], stopLocations[0]);
        int endColumn = Math.max(startLocations[1], stopLocations[1]);
        int rowCount = Math.abs(endRow - startRow);
        int columnCount = Math.abs(endColumn - startColumn);
        return new int[]{startRow, startColumn, endRow, endColumn, rowCount, columnCount};
    }

    private void useEraser(int index, int row, int column) {
        // Unlike the brush, the eraser rebuilds the whole bitmap.
        colors[index] = 0;
        resetGrids();
    }

    private void setScale(float scaleVal) {
        this.scaleVal = scaleVal;
        // The listener is told the new percentage before the scale is applied to the view.
        if (listener != null) {
            String scale = getScale();
            listener.onScaled(scale);
        }
        setScaleX(this.scaleVal);
        setScaleY(this.scaleVal);
    }

    private void setScale() {
        // adaptScale is the larger of the two area-to-view ratios; an area of 1080×1200 with a
        // 1081×541 view gives about 0.999 and 2.218, so 2.218 is used.
        float widthScale = Utils.divide(width, viewWidth);
        float heightScale = Utils.divide(height, viewHeight);
        adaptScale = Math.max(widthScale, heightScale);
        // Maximum 2 magnifications of the width and height
        MAXIMUM_SCALE = 2 * adaptScale;
    }

    private void updateColors(int[] colors) {
        this.colors = colors;
    }

    private void addHistory() {
        history.add(colors);
    }

    /**
     * Fits the grid's aspect ratio into the area. A grid wider than the area takes the full width
     * and is centered vertically; otherwise it takes the full height and is centered horizontally.
     * For example, 1080×1000 with 32×16 cells gives ratio 1.08 < 2, a height of 540, viewY 230,
     * and 33.75 px cells.
     */
    private void gridSquareAdaptive(int width, int height, int row, int col) {
        float maxWidthRatio = Utils.divide(width, height);
        float gridConstant = Utils.divide(col, row);
        int displayWidth = this.width;
        if (gridConstant > maxWidthRatio) {
            int finalHeight = (int) (width / gridConstant);
            viewY = (height - finalHeight) / 2;
            viewX = (displayWidth - width) / 2;
            viewWidth = width;
            viewHeight = finalHeight;
        } else {
            int finalWidth = (int) (height * gridConstant);
            viewX = (width - finalWidth) / 2;
            viewY = 0;
            viewWidth = finalWidth;
            viewHeight = height;
        }
        gridWidth = Utils.divide(viewWidth, col);
        gridHeight = Utils.divide(viewHeight, row);
        // The extra pixel is added after the cell sizes are fixed, so the last grid line is drawn
        // inside the bitmap.
        viewWidth = (int) (viewWidth + lineWidth);
        viewHeight = (int) (viewHeight + lineWidth);
    }

    private class OnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates drive panning, while view-local event.getX/getY drive
            // painting and selection.
            float curX = event.getRawX();
            float curY = event.getRawY();

            Log.d(TAG, "Action - X = " + event.getX() + ", Y = " + event.getY() + ", Raw X = " + event.getRawX() + ", Raw Y = " + event.getRawY());

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    moveType = 1;
                    lastX = event.getRawX();
                    lastY = event.getRawY();

                    // In selection mode, a press only records the anchor for resizing or dragging.
                    if (isSelectionBox) {
                        startX = event.getX();
                        startY = event.getY();
                    } else if (isUseBrush || isUseColorPicker || isUseEraser) {
                        drawGrids(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    moveType = 2;
                    // Baseline spacing for the pinch that follows.
                    oldDist = spacing(event);
                    break;

                case MotionEvent.ACTION_UP:
                    moveType = 0;
                    // Re-asserts the fixed size and layout params at the end of each gesture.
                    setMeasuredDimension(viewWidth, viewHeight);
                    settingLayoutSize();

                    if (isSelectionBox) {
                        // Releasing a drag larger than one cell lifts the selected cells into a
                        // floating block.
                        if (!isMoved && isDrawSelectionBox()) {
                            selectionBoxComplete();
                            resetGrids();
                        }

                    } else if (isMoved) {
                        isMoved = false;
                    } else if ((isUseBrush || isUseEraser) && !isUseColorPicker) {
                        // One history entry per stroke rather than per cell; the picker is
                        // excluded because it does not change colors.
                        addHistory();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    moveType = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isSelectionBox) {
                        moveSelectionBox(event.getX(), event.getY());

                    } else if (isUseMoved) {
                        if (moveType == 1) {
                            moveView(curX, curY);
                        } else if (moveType == 2) {
                            twoFingerZoom(event);
                        }
                    } else if (isUseBrush || isUseColorPicker || isUseEraser) {
                        drawGrids(event.getX(), event.getY());
                    }
                    break;

            }
            // Consumes every event so the whole gesture stream reaches this listener.
            return true;
        }
    }

    /**
     * Returns 0 unless exactly two pointers are down.
     */
    private float spacing(MotionEvent event) {
        int pointCnt = event.getPointerCount();
        if (pointCnt == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else return 0;
    }

}
