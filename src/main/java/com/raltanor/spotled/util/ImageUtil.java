/*
 * Converts LED work images between Bitmap, Base64 text, GIF bytes and files, and provides general
 * bitmap helpers. A SingleWork of type 1 is rendered by TextDisplayView and any other type by
 * GridSquareView; the result is stored as Base64 on the SingleWork and, through setImage, copied
 * to its Works. A Works of type 2 is instead shown as a GIF built from all its items, which first
 * re-renders and overwrites each item's image. The showImage methods fill a missing image on
 * demand, decode the Base64 and hand the bytes to Glide. The remaining helpers scale, rotate by
 * EXIF, tint, round, compress, save and download bitmaps.
 */
package com.raltanor.spotled.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.raltanor.spotled.LEDApplication;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.util.gif.AnimatedGifEncoder;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.TextDisplayView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageUtil {

    /**
     * Writes a PNG at quality 100, named by the current millisecond, under "SPOTLED/works" in the
     * app's external files directory. Any exception is printed and swallowed, so the caller gets no sign of
     * failure.
     */
    public static void saveBitmap(Bitmap bitmap) {
        File file = null;
        FileOutputStream fos = null;
        try {
            String saveDir = "SPOTLED/works" + File.separator;
            String fileName = System.currentTimeMillis() + ".png";
            String filePath;
            FileUtil.createWorksFile(fileName);
            filePath = saveDir + "/" + fileName;
            // getExternalFilesDir(null) is the app-specific external root, so the file lands under
            // that root in SPOTLED/works, named by the current milliseconds plus ".png".
            file = new File(LEDApplication.getContext().getExternalFilesDir(null), filePath);
            // Creates the works directory on first use; without it the FileOutputStream below
            // would throw FileNotFoundException and the save would end in the catch block.
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap,100);
    }

    /**
     * Encodes as JPEG at the given quality (0–100), so any transparency is lost, then as Base64
     * with DEFAULT flags, which wrap lines every 76 characters. Returns null for a null bitmap or
     * when an IOException occurs.
     */
    public static String bitmapToBase64(Bitmap bitmap,int quality) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void setGraffitiBase64(Device device, SingleWork singleWork) {
        setGraffitiBase64(device, singleWork,2);
    }

    /**
     * Lays the work out on an off-screen GridSquareView built for the device and replaces the
     * work's stored image with the view's Base64 output, passing maxKb on as its size limit; the
     * one-argument overload uses 2.
     */
    public static void setGraffitiBase64(Device device, SingleWork singleWork,int maxKb) {
        GridSquareView gridSquareView = new GridSquareView(LEDApplication.getContext());
        gridSquareView.init(device, singleWork);
        singleWork.setImage(gridSquareView.bitmapToBase64(maxKb));
    }

    public static void setTextBase64(SingleWork singleWork) {
        singleWork.setImage(setTextBase64(singleWork.getText(), singleWork.getColors()));
    }


    /**
     * Renders the text in its colors on an off-screen TextDisplayView and returns that view's
     * Base64; unlike the graffiti path, no size limit is passed.
     */
    public static String setTextBase64(String text, int[] colors) {
        TextDisplayView textDisplayView = new TextDisplayView(LEDApplication.getContext());
        textDisplayView.init(text, colors);
        return textDisplayView.bitmapToBase64();
    }

    public static String byteToBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 将Base64编码的字符串转换成图片
     */
    public static Bitmap base64ToBitmap(String string) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image format Android can decode.
        byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Renders every work again before decoding it, so each item's stored image is overwritten with
     * a fresh maxKb-limited Base64 and every frame has passed through that compression. Frames
     * play 200 ms apart in list order.
     */
    public static byte[] createGif(Device device, List<SingleWork> singleWorks,int maxKb) {
        List<Bitmap> list = new ArrayList<>();
        for (SingleWork singleWork : singleWorks) {
            ImageUtil.setGraffitiBase64(device, singleWork,maxKb);
            list.add(base64ToBitmap(singleWork.getImage()));
        }
        return createGif(list, 200);
    }

    /**
     * The encoder writes into bos; calls must go start, settings, frames, then finish, and the
     * bytes form a complete GIF only after finish. Every frame gets the same delay.
     */
    public static byte[] createGif(List<Bitmap> bitmaps, int delay) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // 图片先生成gif
        AnimatedGifEncoder localAnimatedGifEncoder = new AnimatedGifEncoder();
        localAnimatedGifEncoder.start(bos);
        // 设置循环播放次数，0为无限循环
        localAnimatedGifEncoder.setRepeat(0);
        // 设置延迟时间
        localAnimatedGifEncoder.setDelay(delay);
        //逐帧编码
        for (Bitmap bitmap : bitmaps) {
            localAnimatedGifEncoder.addFrame(bitmap, false);// 图像贴入数据流
        }
        localAnimatedGifEncoder.finish();
        return bos.toByteArray();
    }

    /**
     * 缩放一张图片到指定大小
     *
     * @param input 要缩放的图片
     * @param newSizew 要缩放的宽
     * @param newSizeh 要缩放的高
     */
    public static Bitmap scaleBitmap(Bitmap input, int newSizew, int newSizeh) {
        //获取这个图片的宽和高
        int width = input.getWidth();
        int height = input.getHeight();
        // Width and height are scaled independently, so the aspect ratio is not kept: a 100×50
        // bitmap scaled to 32×32 gets factors 0.32 and 0.64 and is stretched vertically. The
        // filter flag enables bilinear filtering.
        Matrix matrix = new Matrix();
        //计算缩放比例
        float scaleWidth = (float) newSizew / width;
        float scaleHeight = (float) newSizeh / height;
        matrix.postScale(scaleWidth, scaleHeight);
        //进行图片的拉伸或缩放
        Bitmap output = Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
        return output;

    }


    /**
     * 根据盒子和图片的比例 *比例 适应盒子
     *
     * @param bitmap 要缩放的图片
     * @param w      缩放到哪个宽
     * @param h      缩放到哪个高
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        // Fits the bitmap inside w×h keeping its aspect ratio by applying the smaller factor to
        // both axes. If the bitmap is relatively taller than the box (wh < wh2) the height factor
        // wins: 100×200 into 64×64 gives 0.32 and a 32×64 result, while 200×100 takes the width
        // factor 0.32 and gives 64×32. The result is not padded to the box size.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float wh = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        float wh2 = (float) w / (float) h;

        float scaleWidth = w / (float) bitmap.getWidth();
        float scaleHeight = h / (float) bitmap.getHeight();


        if (wh < wh2) {
            matrix.postScale(scaleHeight, scaleHeight); // 长和宽放大缩小的比例
        } else {
            matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 将View绘制到Bitmap Canvas
     */
    public static Bitmap createViewBitmap(View view) {
        // The view must already be measured and laid out, since a width or height of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap makeTintBitmap(Bitmap inputBitmap, int tint) {
        // The output keeps the input size and config. SRC_IN keeps each source pixel's alpha and
        // replaces its color with the tint, so an opaque icon becomes a solid silhouette in the
        // tint color and transparent areas stay transparent.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);

        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);

        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }

    /**
     * resId must name a bitmap resource, because decodeResource yields null for other kinds, such
     * as vector drawables.
     */
    public static void setImageBitmap(Context context, ImageView image, int resId, int color) {
        Resources resources = context.getResources();
        image.setImageBitmap(ImageUtil.makeTintBitmap(BitmapFactory.decodeResource(resources, resId), color));
    }

    public static Bitmap getImageBitmap(Context context, int resId, int color) {
        Resources resources = context.getResources();
        return ImageUtil.makeTintBitmap(BitmapFactory.decodeResource(resources, resId), color);
    }

    public static void setBrushImage(Context context, PressImageView pressImageView, int color) {
        setImageResource(context, pressImageView, R.mipmap.brush, color);
    }

    public static void setImageResource(Context context, PressImageView pressImageView, int id) {
        setImageResource(context, pressImageView, id, 0);
    }

    public static void setImageResource(Context context, PressImageView pressImageView, int id, int color) {
        // A color of 0 means no tint and shows the drawable as-is; 0 is fully transparent black,
        // so tinting with it would make the icon invisible.
        if (color == 0) {
            pressImageView.setNormal(ContextCompat.getDrawable(context, id));
        } else {
            pressImageView.setNormal(getImageBitmap(context, id, color));
        }
    }

    // 释放imageview中的图片占的内存
    public static void recycleBitmap(ImageView imageView) {
        // The drawable must be a BitmapDrawable or the cast throws ClassCastException. The view is
        // cleared before recycle so it never draws a freed bitmap, and the bitmap must not be
        // shared elsewhere, because recycle frees it for every user.
        if (imageView != null && imageView.getDrawable() != null) {
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            if (bd != null) {
                Bitmap bitmap = bd.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }


    // 显示图片 base64
    public static byte[] showImage(String base64, ImageView imageView) {
        // Returns the decoded bytes so callers can keep them without decoding the string again;
        // Glide loads them asynchronously.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        showImage(decode, imageView);
        return decode;
    }

    // 显示图片 bytes
    public static void showImage(byte[] decode, ImageView imageView) {
        Glide.with(LEDApplication.getContext()).load(decode).into(imageView);
    }

    // 显示作品图片
    public static byte[] showImage(Works works, ImageView imageView) {
        // Generates and stores the Works image when it is missing, so the passed Works is modified
        // as a side effect.
        if (Utils.isEmptyString(works.getImage())) {
            setImage(works);
        }
        return showImage(works.getImage(), imageView);
    }

    /**
     * 涂鸦类型生成gif，其它类型取第一个作品的图片
     */
    public static String getLargerImage(Works works) {
        // Type 2 returns the stored image if there is one, or else builds a GIF from all items
        // without saving it back. Any other type renders only the first item again, ignores its
        // stored image and re-encodes it as JPEG at quality 100, so items must not be empty.
        if (works.getType() == 2) {
            if (!Utils.isEmptyString(works.getImage())) {
                return works.getImage();
            }
            List<SingleWork> singleWorks = Utils.arrayToList(works.getItems());
            return getImage(works.getDevice(), singleWorks);
        } else {
            SingleWork singleWork = works.getItems()[0];
            return ImageUtil.bitmapToBase64(getBitmap(works.getDevice(), singleWork));
        }
    }

    public static Bitmap getBitmap(Device device, SingleWork singleWork) {
        // Type 1 means text; every other type is drawn as a grid for the given device, which the
        // text path ignores. Each call builds a fresh off-screen view.
        if (singleWork.getType() == 1) {
            TextDisplayView textDisplayView = new TextDisplayView(LEDApplication.getContext());
            textDisplayView.init(singleWork.getText(), singleWork.getColors());
            return textDisplayView.getBitmap();
        } else {
            GridSquareView gridSquareView = new GridSquareView(LEDApplication.getContext());
            gridSquareView.init(device, singleWork);
            return gridSquareView.getBitmap();
        }
    }
    public static void setImage(Works works) {
        List<SingleWork> singleWorks = Utils.arrayToList(works.getItems());
        // Type 2 always rebuilds the GIF, even when an image is already stored, and rewrites every
        // item's image as a side effect. Other types reuse the first item's image, rendering it
        // only when it is empty, and copy it to the Works.
        if (works.getType() == 2) {
            works.setImage(getImage(works.getDevice(), singleWorks));
        } else {
            SingleWork singleWork = singleWorks.get(0);
            if (Utils.isEmptyString(singleWork.getImage())) {
                setImage(works.getDevice(), singleWork);
            }
            works.setImage(singleWork.getImage());
        }

    }

    public static void setImage(Works works, SingleWork singleWork, ImageView imageView) {
        // Renders only when the item has no image yet, using the Works' device, then displays it;
        // the item keeps the generated image for later calls.
        if (Utils.isEmptyString(singleWork.getImage())) {
            setImage(works.getDevice(), singleWork);
        }
        ImageUtil.showImage(singleWork.getImage(), imageView);
    }

    public static String getImage(Device device, List<SingleWork> singleWorks) {
    	return getImage(device, singleWorks,2);
    }
    public static String getImage(Device device, List<SingleWork> singleWorks,int maxKb) {
        // The GIF bytes are Base64-encoded with DEFAULT flags, the same form as single images, so
        // showImage can decode either.
        return byteToBase64(createGif(device, singleWorks,maxKb));
    }


    public static void setImage(Device device, SingleWork singleWork) {
        if (singleWork.getType() == 1) {
            setTextBase64(singleWork);
            return;
        }
        setGraffitiBase64(device, singleWork);
    }


    public static int[] getBitmapPixels(Bitmap bitmap, int boxWidth, int boxHeight) {
        // Stretches to the box without keeping the aspect ratio, so the returned array has exactly
        // boxWidth*boxHeight entries.
        return getPixels(scaleBitmap(bitmap, boxWidth, boxHeight));
    }

    public static int[] getPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixArray = new int[w * h];
        // Reads ARGB ints row by row with stride w, so pixel (x, y) lands at index y*w + x; in a
        // 4×3 bitmap, (2, 1) is index 6. Each value is then replaced in place by Utils.rgbToInt.
        bitmap.getPixels(pixArray, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixArray.length; i++) {
            pixArray[i] = Utils.rgbToInt(pixArray[i]);
        }
        return pixArray;
    }

    /**
     * 图片转正
     *
     * @param bitmap
     * @param orientationDegree 旋转的角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
        Matrix matrix = new Matrix();
        // Rotates about the origin, and createBitmap places the result in its bounding box, so 90
        // or 270 degrees swap the dimensions: a 40×30 bitmap becomes 30×40.
        matrix.postRotate(orientationDegree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * 图片转正
     */
    public static Bitmap rotateBitmap(String imgPath) {

        // Reads the EXIF angle from the file before decoding; decodeFile then loads the full-size
        // image with default options.
        int orientationDegree = getRotateDegree(imgPath);
        BitmapFactory.Options ops = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, ops);
        return rotateBitmap(bitmap, orientationDegree);
    }

    // 根据图片路径获取 拍照后矫正需要转动的角度
    public static int getRotateDegree(String imgPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to an angle. Mirrored or transposed orientations,
            // a missing tag and an unreadable file all give 0, because the IOException is ignored.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:

                    break;
            }

        } catch (IOException e) {
        }

        return degree;

    }

    /**
     * 将图片大小压缩到指定大小
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        return compressImage(bitmap, 100);
    }
    public static Bitmap compressImage(Bitmap bitmap, int maxKb) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Tries quality 100 first; while the JPEG is over maxKb, it re-encodes from 50 downward in
        // steps of 2. The check uses integer division, so 1500 bytes counts as 1 KB. The loop ends
        // when options reaches 0, so the lowest quality tried is 2, and the last encoding is
        // returned even if it is still too large. Example with maxKb 100: 300 KB at 100, 120 KB at
        // 50, then 95 KB at 48 stops the loop.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // 超出大小时从质量50开始逐步降低
        options = 50;
        while (baos.toByteArray().length / 1024 > maxKb && options > 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 2;
            options = Math.max(options, 0);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }
    /**
     * 获得圆角图片的方法
     *
     * @param bitmap
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        try {
            // Paints an opaque black rounded rectangle with a 14 px corner radius as a mask, then
            // draws the bitmap with SRC_IN so only pixels inside the mask remain and the corners
            // turn transparent. Any exception returns the input unchanged.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));
            final float roundPx = 14;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        } catch (Exception e) {
            return bitmap;
        }


    }

    /**
     * 保存bitmap到应用外部存储的image目录，文件名为当前系统时间+".jpg"，并return图片路径
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        // 首先保存图片
        File appDir = context.getExternalFilesDir("image");
        // The image directory is in app-specific external storage, so it needs no storage
        // permission and is removed along with the app.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // Returns null when writing fails; try-with-resources closes the stream on both paths.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    public static Bitmap getURLImage(String url) {
        Bitmap bmp = null;
        // Runs blocking network I/O on the calling thread, so it must not be called on the main
        // thread. Any failure, including a 6000 ms connect timeout, returns null, as does a
        // response that BitmapFactory cannot decode.
        try {
            URL myurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存本地
            conn.connect();
            InputStream is = conn.getInputStream();// 获得图片的数据流
            bmp = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

}
