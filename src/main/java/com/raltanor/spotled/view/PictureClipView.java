/*
 * Crop editor that draws a bitmap behind a frame shaped to the device's column-to-row ratio, dims
 * the area outside the frame, and lets the user pan and pinch-zoom the image. A bitmap init method
 * must run before the view is sized, since onSizeChanged calls computeBitmapRectF, which reads the
 * device and the bitmap to place both rectangles. Touch handling moves and scales bitmapRectF, and
 * on release resetBitmapRectF makes it cover clipRectF again. rotate and mirrorRotation transform
 * the pixels and refit both rectangles; saveBitmap renders what lies under the frame into a new
 * bitmap.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

/**
 * 图片剪切控件
 */
public class PictureClipView extends View {

    /**
     * Bounds on the image's displayed width divided by bitmapWidth, enforced only in onScale;
     * scaleBitmapRectF and resetBitmapRectF ignore them.
     */
    private static final float MAXIMUM_SCALE = 2.0f; // 最大缩放值
    private static final float MINIMUM_SCALE = 0.1f; // 最小缩放值
    private final static int BORDER_WIDTH = 2; // 裁剪区域边框
    /**
     * Used only as a horizontal inset: computeBitmapRectF and computeClip pull in the left and
     * right edges of both rectangles by 20 px each, so each ends up 40 px narrower than its fitted
     * width.
     */
    private static final int DRAG_WIDTH = 20; // 裁剪区边框拖拽响应范围
    /**
     * Corner marks are drawn outside the frame edge with this thickness (2 + 3 = 5 px) and run
     * CORNER_LENGTH along it.
     */
    private static final int CORNER_WIDTH = BORDER_WIDTH + 3; // 裁剪区边角宽度
    private static final int CORNER_LENGTH = 50; // 裁剪区边角线长度

    /**
     * Created only by the private init(Context, Device); onTouchEvent feeds it every event, and
     * the init taking a Context, Bitmap, two rectangles and degrees does not create it.
     */
    private ScaleGestureDetector scaleGestureDetector; // 缩放手势探测
    private Bitmap bitmap; // 原生图片
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔对象
    /**
     * Shared scratch matrix: each use begins with reset, setScale or setRotate, which replace its
     * contents, so no transform carries over between calls.
     */
    private Matrix pcMatrix = new Matrix(); // 矩阵控制图片移动缩放
    /**
     * Both rectangles are in view pixels; the getters hand out these same objects and the
     * restoring init adopts the caller's objects, so outside edits change what this view draws.
     */
    private RectF clipRectF = new RectF(); // 裁剪矩形区坐标
    private RectF bitmapRectF = new RectF(); // 图片坐标
    private Context context; // 上下文
    private Device device; // 设备类

    // 控件高宽，图片裁剪区高宽
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Pixel size of the current bitmap; computeBitmapRectF overwrites it with the size fitted to
     * cover the frame, and onScale measures zoom against that width.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Frame size from clipAdaptive, before the DRAG_WIDTH inset.
     */
    private int clipWidth = 0;
    private int clipHeight = 0;

    // 图片坐标变量
    private int degrees; // 图片旋转角度
    /**
     * Last touch point; a pan offsets bitmapRectF by the distance from it and then moves it to the
     * new point.
     */
    private float x; // x坐标暂存
    private float y; // y坐标暂存
    /**
     * Frame centre recorded by rotate and used as pivot by setBitmapResource; both stay 0 until
     * rotate runs.
     */
    private float clipX; // 裁剪区域x坐标暂存
    private float clipY; // 裁剪区域y坐标暂存

    /**
     * Set by onScale and cleared only on release, so once a pinch starts, panning stays off for
     * the rest of that gesture.
     */
    private boolean isScaling = false; // 正在进行手势缩放
    private boolean isBitmapDrag = false; // 正在进行图片拖动
    private boolean isMoved = false; // 图片已移动

    // 图片手势缩放监听
    private ScaleGestureDetector.SimpleOnScaleGestureListener simpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Reads the current zoom of the image relative to its fitted width; the floor keeps the
            // divisions below away from zero. Example: current 1.5 and a step of 1.5 give 2.25, so
            // the step becomes 2.0 / 1.5 ≈ 1.33.
            isScaling = true;
            float currentScale = Math.max(bitmapRectF.width() / bitmapWidth, MINIMUM_SCALE);
            float scaleFactor = detector.getScaleFactor();
            // The step is cut so the product lands exactly on a bound instead of passing it.
            if (currentScale * scaleFactor <= MINIMUM_SCALE) { // 最小值
                scaleFactor = MINIMUM_SCALE / currentScale;
            }
            if (currentScale * scaleFactor >= MAXIMUM_SCALE) { // 最大值
                scaleFactor = MAXIMUM_SCALE / currentScale;
            }
            // setScale replaces the matrix, so only this event's step is applied about the focus
            // point; mapRect rewrites bitmapRectF in place while the bitmap pixels stay untouched.
            pcMatrix.setScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            pcMatrix.mapRect(bitmapRectF);
            return true;
        }
    };

    public PictureClipView(Context context) {
        this(context, null);
    }

    public PictureClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PictureClipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化控件
     * @param context 上下文
     * @param device 设备参数
     * @param bitmap 图片
     */
    public void init(Context context, Device device, Bitmap bitmap) {
        // Raw pixel size; computeBitmapRectF replaces it with the fitted size once the view is
        // laid out.
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        init(context, device);
        invalidate();
    }

    /**
     * 初始化控件
     * @param context 上下文
     * @param device 设备参数
     * @param filePath 图片路径
     */
    public void init(Context context, Device device, String filePath) {
        // Loads the file through ImageUtil.rotateBitmap and continues with the Bitmap overload.
        init(context, device, ImageUtil.rotateBitmap(filePath));
    }

    /**
     * 初始化控件
     * @param context 上下文
     * @param device 设备参数
     */
    private void init(Context context, Device device) {
        this.context = context;
        this.device = device;
        // The listener field is initialised with the object, so it is ready here.
        scaleGestureDetector = new ScaleGestureDetector(context, simpleOnScaleGestureListener);
    }

    /**
     * 设置控件参数
     * @param context 上下文
     * @param bitmap 原图数据
     * @param bitmapRectF 矩阵位置
     * @param clipRectF 裁剪区域坐标
     * @param degrees 旋转角度
     */
    public void init(Context context, Bitmap bitmap, RectF bitmapRectF, RectF clipRectF, int degrees) {
        // Restores an earlier session: the rectangles are adopted as they are, not recomputed, and
        // the bitmap is rotated by the saved angle.
        this.context = context;
        this.bitmap = bitmap;
        this.bitmapRectF = bitmapRectF;
        this.clipRectF = clipRectF;
        this.degrees = degrees;
        // 旋转至之前角度
        pcMatrix.setRotate(degrees, clipRectF.centerX(), clipRectF.centerY());
        // createBitmap with a matrix sizes the result to the rotated bounds, so a quarter turn
        // swaps width and height, and the size fields below record that swapped size.
        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), pcMatrix, true);
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
    }

    /**
     * 设置图片数据
     * @param bitmap 图片
     */
    public void setBitmapResource(Bitmap bitmap) {
        // The replacement is resized to bitmapWidth by bitmapHeight, then rotated by degrees about
        // the centre recorded by rotate; it is drawn into the unchanged bitmapRectF.
        Bitmap newBitmap = ImageUtil.scaleBitmap(bitmap, bitmapWidth, bitmapHeight);
        // 图片保持旋转方向不变
        pcMatrix.setRotate(degrees, clipX, clipY);
        this.bitmap = Bitmap.createBitmap(newBitmap, 0, 0, bitmapWidth, bitmapHeight, pcMatrix, true);
        invalidate();
    }

    /**
     * 旋转90度
     */
    public void rotate() {
        // degrees drops by 90 per call and is never wrapped: four calls give -360. A negative
        // angle turns counterclockwise on screen in Android's coordinates.
        degrees -= 90;
        // Saved for setBitmapResource, which rotates new images about the same point.
        clipX = clipRectF.centerX();
        clipY = clipRectF.centerY();
        pcMatrix.reset();
        pcMatrix.setRotate(-90, clipRectF.centerX(), clipRectF.centerY());
        // Both rectangles are turned about the frame centre, swapping their width and height;
        // computeBitmapRectF below then sets both again from the view size.
        pcMatrix.mapRect(bitmapRectF);
        pcMatrix.mapRect(clipRectF);
        // The pixels are rotated to match, and the size fields take the swapped size before
        // computeBitmapRectF refits the image to cover the frame.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, pcMatrix, true);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        computeBitmapRectF();
        invalidate();
    }

    /**
     * 左右镜像翻转
     */
    public void mirrorRotation() {
        pcMatrix.reset();
        // A scale of -1 on x mirrors about x = 0; createBitmap keeps the size with columns
        // reversed, and degrees is left unchanged.
        pcMatrix.setScale(-1,1);
        pcMatrix.mapRect(bitmapRectF);
        pcMatrix.mapRect(clipRectF);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, pcMatrix, true);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        computeBitmapRectF();
        invalidate();
    }

    /**
     * 保存图片裁剪后数据
     * @return 裁剪好的图片数据
     */
    public Bitmap saveBitmap() {
        // A local Paint shadowing the field, so the overlay colour set in onDraw is not disturbed.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Output is the frame's on-screen size truncated to int, not the source resolution: a
        // 1040.0 by 540.0 frame gives a 1040 by 540 bitmap.
        Bitmap dstbmp = Bitmap.createBitmap((int) clipRectF.width(), (int) clipRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstbmp);
        // 裁剪区域至左上角
        float x = -clipRectF.left;
        float y = -clipRectF.top;
        clipRectF.offset(x, y);
        // The rectangle, in the new Paint's default opaque colour, fills the whole canvas and
        // serves as the destination for SRC_IN, which keeps image pixels only where this drawing
        // exists.
        canvas.drawRect(clipRectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 裁剪图片
        bitmapRectF.offset(x, y);
        canvas.drawBitmap(bitmap, null, bitmapRectF, paint);
        // Undoes the shift so the view's rectangles are the same after saving as before.
        clipRectF.offset(-x, -y);
        bitmapRectF.offset(-x, -y);
        return dstbmp;
    }


    /**
     * True only between the first move of a gesture and its release, since resetState clears it on
     * UP or CANCEL.
     */
    public boolean isMoved() {
        return isMoved;
    }

    public RectF getBitmapRectF() {
        return bitmapRectF;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    /**
     * 获取图片旋转角度
     * @return 旋转角度
     */
    public int getDegrees(){
        return degrees;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, so onScale can set isScaling before the move
        // branch checks it. getAction is compared without masking, so a second finger's
        // pointer-down and pointer-up events match no branch and only reach the detector.
        scaleGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMoved = true;
            if (!isScaling) {
                // Until a pan has started, each move first grows the image to at least the frame's
                // width and height.
                if (!isBitmapDrag) {
                    scaleBitmapRectF();
                }
                // The test uses the previous point, which advances only while panning; while that
                // point lies outside the image no pan happens and the growth step above runs again
                // on each move.
                if (bitmapRectF.contains(x, y)) {
                    isBitmapDrag = true;
                    bitmapRectF.offset(event.getX() - x, event.getY() - y);
                    x = event.getX();
                    y = event.getY();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release clears the flags, then snaps the image to cover the frame.
            resetState();
            resetBitmapRectF();
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 重置相关状态
     */
    private void resetState() {
        isScaling = false;
        isBitmapDrag = false;
        isMoved = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Needs the device and bitmap from a bitmap init; each size change refits both rectangles
        // from scratch.
        computeBitmapRectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // 画原始图片
        canvas.drawBitmap(bitmap, null, bitmapRectF, null);
        canvas.restore();

        float clip_left = clipRectF.left;
        float clip_top = clipRectF.top;
        float clip_right = clipRectF.right;
        float clip_bottom = clipRectF.bottom;

        // The top and bottom bands span the full width and the side bands only the frame's height,
        // so the four never overlap and the dimming is even.
        paint.setColor(Color.parseColor("#60000000")); // 半透明效果
        canvas.drawRect(0, 0, viewWidth, clip_top, paint); // 上
        canvas.drawRect(0, clip_bottom, viewWidth, viewHeight, paint); // 下
        canvas.drawRect(0, clip_top, clip_left, clip_bottom, paint); // 左
        canvas.drawRect(clip_right, clip_top, viewWidth, clip_bottom, paint); // 右

        // Each corner is two bars, CORNER_WIDTH thick outside the frame edge and reaching
        // CORNER_LENGTH along it; for a frame with left 20 and top 530, the top-left vertical bar
        // covers x 15 to 20 and y 525 to 580.
        paint.setColor(Color.WHITE); // 白色
        // 左上角画线
        canvas.drawRect(clip_left - CORNER_WIDTH, clip_top - CORNER_WIDTH, clip_left , clip_top + CORNER_LENGTH, paint);
        canvas.drawRect(clip_left - CORNER_WIDTH, clip_top - CORNER_WIDTH, clip_left + CORNER_LENGTH, clip_top, paint);
        // 左下角画线
        canvas.drawRect(clip_left - CORNER_WIDTH, clip_bottom - CORNER_LENGTH, clip_left , clip_bottom + CORNER_WIDTH, paint);
        canvas.drawRect(clip_left - CORNER_WIDTH, clip_bottom, clip_left + CORNER_LENGTH, clip_bottom + CORNER_WIDTH, paint);
        // 右上角画线
        canvas.drawRect(clip_right - CORNER_LENGTH, clip_top - CORNER_WIDTH, clip_right + CORNER_WIDTH, clip_top, paint);
        canvas.drawRect(clip_right, clip_top - CORNER_WIDTH, clip_right + CORNER_WIDTH, clip_top + CORNER_LENGTH, paint);
        // 右下角画线
        canvas.drawRect(clip_right, clip_bottom - CORNER_LENGTH, clip_right + CORNER_WIDTH, clip_bottom + CORNER_WIDTH, paint);
        canvas.drawRect(clip_right - CORNER_LENGTH, clip_bottom, clip_right + CORNER_WIDTH, clip_bottom + CORNER_WIDTH, paint);
    }

    /**
     * 重绘图片
     */
    private void computeBitmapRectF() {
        // Frame size comes first, since the image is fitted to it. Example: a 1080 by 1600 view
        // with a 32-column, 16-row device gives a 1080 by 540 frame, and a 4000 by 3000 bitmap
        // then becomes 1080 by 810.
        clipAdaptive(viewWidth, viewHeight, device.getRow(), device.getCol());
        bitmapAdaptive(clipWidth, clipHeight, bitmapWidth, bitmapHeight);
        bitmap = ImageUtil.scaleBitmap(bitmap, bitmapWidth, bitmapHeight);
        // Centred in the view: left (1080 - 1080) / 2 = 0 and top (1600 - 810) / 2 = 395 give the
        // rectangle (20, 395, 1060, 1205) after the 20 px side insets.
        int left = (viewWidth - bitmapWidth) / 2;
        int top = (viewHeight - bitmapHeight) / 2;
        bitmapRectF.set(left + DRAG_WIDTH, top, left + bitmapWidth - DRAG_WIDTH, top + bitmapHeight);
        computeClip();
    }

    /**
     * 重绘裁剪区
     */
    private void computeClip() {
        // Centred the same way: a 1080 by 540 frame in a 1080 by 1600 view gives (20, 530, 1060,
        // 1070).
        int left = (viewWidth - clipWidth) / 2;
        int top = (viewHeight - clipHeight) / 2;
        clipRectF.set(left + DRAG_WIDTH, top, left + clipWidth - DRAG_WIDTH, top + clipHeight);
    }

    /**
     * 图片小于裁剪框时放大至不小于裁剪框
     */
    private void scaleBitmapRectF() {
        // 图片的宽小于裁剪框的宽
        if (bitmapRectF.width() < clipRectF.width()) {
            // A uniform factor keeps the aspect ratio, then the left edge is moved onto the
            // frame's; an image 500 wide against a 1040 wide frame scales by 2.08.
            float sx = clipRectF.width() / bitmapRectF.width();
            float px = bitmapRectF.centerX();
            float py = bitmapRectF.top + clipRectF.centerY();
            pcMatrix.setScale(sx, sx, px, py);
            pcMatrix.mapRect(bitmapRectF);
            // 左对齐裁剪框
            float dx = clipRectF.left - bitmapRectF.left;
            bitmapRectF.offset(dx, 0);
        }
        // 图片的高小于裁剪框的高
        if (bitmapRectF.height() < clipRectF.height()) {
            // Same for height, with the top edge moved onto the frame's top.
            float sy = clipRectF.height() / bitmapRectF.height();
            float px = bitmapRectF.left + clipRectF.centerX();
            float py = bitmapRectF.centerY();
            pcMatrix.setScale(sy, sy, px, py);
            pcMatrix.mapRect(bitmapRectF);
            // 上对齐裁剪框
            float dy = clipRectF.top - bitmapRectF.top;
            bitmapRectF.offset(0, dy);
        }
    }

    /**
     * 松手后图片大小强制充满裁剪区域
     */
    private void resetBitmapRectF() {
        // 图片的宽/高小于裁剪框的宽/高
        if (bitmapRectF.width() < clipRectF.width() || bitmapRectF.height() < clipRectF.height()) {
            float sx = clipRectF.width() / bitmapRectF.width();
            float sy = clipRectF.height() / bitmapRectF.height();
            // The larger factor makes both sides reach the frame. Example: image 800 by 600
            // against frame 1000 by 500 gives sx 1.25 and sy about 0.83, so s is 1.25 and the
            // image becomes 1000 by 750 about its centre.
            float s = Math.max(sx, sy);
            float px = bitmapRectF.centerX();
            float py = bitmapRectF.centerY();
            pcMatrix.setScale(s, s, px, py);
            pcMatrix.mapRect(bitmapRectF);
        }
        // 图片边缘不留空于裁剪框内
        if (bitmapRectF.left > clipRectF.left) {
            float dx = clipRectF.left - bitmapRectF.left;
            bitmapRectF.offset(dx, 0);
        }
        if (bitmapRectF.top > clipRectF.top) {
            float dy = clipRectF.top - bitmapRectF.top;
            bitmapRectF.offset(0, dy);
        }
        if (bitmapRectF.right < clipRectF.right) {
            float dx = clipRectF.right - bitmapRectF.right;
            bitmapRectF.offset(dx, 0);
        }
        if (bitmapRectF.bottom < clipRectF.bottom) {
            float dy = clipRectF.bottom - bitmapRectF.bottom;
            bitmapRectF.offset(0, dy);
        }
    }

    /**
     * 适应合适的图片大小（保持图片比例）
     * @param bitmapWidth 目标宽
     * @param bitmapHeight 目标高
     * @param boxWidth  原图宽
     * @param boxHeight 原图高
     */
    private void bitmapAdaptive(int bitmapWidth, int bitmapHeight, int boxWidth, int boxHeight) {
        // The parameters named bitmapWidth and bitmapHeight are the target size and shadow the
        // fields, which are written through this. Scaling by the larger ratio makes the image
        // cover the target in both directions, with one side matching exactly.
        float widthRatio = Utils.divide(bitmapWidth , boxWidth);
        float heightRatio = Utils.divide(bitmapHeight , boxHeight);
        // 高比例较大
        if (heightRatio > widthRatio) {
            this.bitmapWidth = (int) (boxWidth * heightRatio);
            this.bitmapHeight = bitmapHeight;
        }
        // 宽比例较大
        else {
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = (int) (boxHeight * widthRatio);
        }
    }

    /**
     * 适应合适的剪切框大小（根据设备实际分辨率的比例适应）
     * @param boxWidth  控件宽
     * @param boxHeight 控件高
     * @param row 从上到下点阵点个数
     * @param col 从左到右点阵点个数
     */
    private void clipAdaptive(int boxWidth, int boxHeight, int row, int col) {
        float boxRatio = Utils.divide(boxWidth , boxHeight);
        // col / row is the device's aspect ratio; when it is wider than the view the frame takes
        // the full width, otherwise the full height. Example: 32 / 16 = 2.0 against 1080 / 1600 =
        // 0.675 gives 1080 by 540.
        float lightRatio = Utils.divide(col, row);
        // 屏幕更宽
        if (lightRatio > boxRatio) {
            this.clipWidth = boxWidth;
            this.clipHeight = (int) (boxWidth / lightRatio);
        }
        // 屏幕更高
        else {
            this.clipWidth = (int) (boxHeight * lightRatio);
            this.clipHeight = boxHeight;
        }
    }
}
