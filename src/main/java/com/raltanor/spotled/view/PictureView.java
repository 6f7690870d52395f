/*
 * Displays one bitmap centred in the view, shrunk by ImageUtil.resizeBitmap into a box 50 px
 * narrower and 100 px shorter than the view. The original stays in sourceBitmap and each sizing
 * pass resizes from it into bitmap. setBitmapResource and onSizeChanged may arrive in either
 * order, and whichever comes second does the sizing.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

public class PictureView extends View {

    private RectF bitmapRectF = new RectF();
    private Bitmap bitmap;
    /**
     * Each sizing pass reads from this original rather than from the last resized result.
     */
    private Bitmap sourceBitmap; // 原图

    private int viewWidth; // 控件宽
    private int viewHeight; // 控件高
    private int bitmapWidth; // 图片宽
    private int bitmapHeight; // 图片高

    public PictureView(Context context) {
        this(context, null);
    }

    public PictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(String filePath){
        // Loads the file through ImageUtil.rotateBitmap and hands the result to setBitmapResource.
        Bitmap bitmap = ImageUtil.rotateBitmap(filePath);
        setBitmapResource(bitmap);
    }

    /**
     * Stores the bitmap; bitmapRectF is computed in onSizeChanged, and recomputed here once the view has a size.
     */
    public void setBitmapResource(Bitmap bitmap){
        this.sourceBitmap = bitmap;
        this.bitmap = bitmap;
        // Raw size until computeBitmapRectF replaces it with the resized size.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            computeBitmapRectF();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        computeBitmapRectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a bitmap has been set.
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // 画图片
        canvas.drawBitmap(bitmap, null, bitmapRectF, null);
        canvas.restore();
    }

    private void computeBitmapRectF(){
        if (sourceBitmap == null) {
            return;
        }
        // A 1080 by 1920 view gives a box of 1030 by 1820.
        bitmap = ImageUtil.resizeBitmap(sourceBitmap, viewWidth - 50, viewHeight - 100);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // Centred from the resized size: a 1000 by 800 result in a 1080 by 1920 view gives left 40
        // and top 560.
        int left = (viewWidth - bitmapWidth) / 2;
        int top = (viewHeight - bitmapHeight) / 2;
        bitmapRectF.set(left, top, left + bitmapWidth, top + bitmapHeight);
    }

    /**
     * 适应合适的图片大小（保持图片比例）
     * @param bitmapWidth 目标宽
     * @param bitmapHeight 目标高
     * @param boxWidth  原图宽
     * @param boxHeight 原图高
     */
    private void bitmapAdaptive(int bitmapWidth, int bitmapHeight, int boxWidth, int boxHeight) {
        // Cover fit written to the fields, followed by the stepwise shrink in computeBitmap.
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

        computeBitmap(0.80f);
    }


    private void computeBitmap(float scale){
        // Each pass multiplies the size by the current factor, which falls by 0.05 per pass, until
        // both sides are smaller than the view. In a 1080 by 1920 view, 2000 by 1000 becomes 1600
        // by 800, then 1200 by 600, then 840 by 420 and stops.
        if(bitmapWidth < viewWidth && bitmapHeight < viewHeight){
            return;
        }else{
            bitmapWidth = (int) (bitmapWidth * scale);
            bitmapHeight = (int) (bitmapHeight * scale);
            computeBitmap(scale - 0.05f);
        }

    }


}
