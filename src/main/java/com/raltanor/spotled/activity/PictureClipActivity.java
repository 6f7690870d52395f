/*
 * Crops an image for an LED device and turns the result into pixel work data. Inputs come from
 * DataHolder under "image" (path), "device" and, for a GIF, "bitmap" plus the frame "list"; a
 * "data" extra of ".gif" picks the GIF branch. Saving runs through a SyncTask: a still image
 * becomes one SingleWork, and a GIF becomes one per frame, each cut with the main view's bitmap
 * rect, clip rect and rotation. The result is stored in DataHolder under "data" before the screen
 * finishes with result code 1.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.PictureClipView;
import com.raltanor.spotled.view.PressImageView;

import java.util.ArrayList;
import java.util.List;

public class PictureClipActivity extends BaseActivity implements View.OnClickListener {

    private PictureClipView mPictureClipView;
    private PressImageView mImageConfirm;

    /**
     * Set only in the GIF branch; saved() uses it to choose between single-image and per-frame
     * output.
     */
    private Bitmap mBitmap;
    private List<Bitmap> mBitmapList;

    private String mImagePath;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_confirm) {
            save();
        } else if (view.getId() == R.id.iv_rotate) {
            rotate();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_picture_clip;
    }

    @Override
    protected int getTitleBar() {
        return R.string.image_cropping;
    }

    private void initViews() {
        mPictureClipView = findViewById(R.id.pic_clip);
        mImageConfirm = findViewById(R.id.iv_confirm);
        mImagePath = (String) DataHolder.getInstance().getData("image");
        mDevice = (Device) DataHolder.getInstance().getData("device");
        StatusBarUtil.transparentStatusBar(this, R.color.black);
        setLayoutTitleBackgroundResource(R.color.black);
        setBackImageDrawable(R.mipmap.btn_back, R.mipmap.btn_back);
        setTitleTextColor(getColor(R.color.white));
        mImageConfirm.setImageDrawable(R.mipmap.btn_ok, R.mipmap.btn_ok);
        Bundle bundle = getIntent().getExtras();
        // Without extras the still-image branch is taken.
        String data = bundle == null ? "" : bundle.getString("data");
        if (data.equals(".gif")) {
            mBitmap = (Bitmap) DataHolder.getInstance().getData("bitmap");
            mBitmapList = (List<Bitmap>) DataHolder.getInstance().getData("list");
            mPictureClipView.init(this, mDevice, mBitmap);
        } else {
            mPictureClipView.init(this, mDevice, mImagePath);
        }
        setTitle("");
        findViewById(R.id.iv_confirm).setVisibility(View.VISIBLE);
    }

    private void save() {
        // Saving is ignored while the clip view's isMoved() returns true.
        if (mPictureClipView.isMoved()) {
            return;
        }
        // A loading dialog that is already showing means a save is in progress, so repeated taps
        // are ignored.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog = Utils.showLoadingDialog(this);
        // saved() runs inside a SyncTask and ends by finishing the screen through exit().
        new SyncTask(() -> saved())
                .execute();
    }

    private void saved() {
        if (mBitmap == null) {
            savePicture();
        } else {
            saveGif();
        }
    }

    private void savePicture() {
        SingleWork singleWork = newSingleWork(mPictureClipView);
        DataHolder.getInstance().saveData("data", singleWork);
        exit();
    }

    private void saveGif() {
        List<SingleWork> singleWorkList = new ArrayList<>();
        for (Bitmap bitmap : mBitmapList) {
            // Each frame gets its own clip view built on the UI thread with the main view's bitmap
            // rect, clip rect and degrees, so every frame is cropped and rotated alike.
            runOnUiThread(() -> {
                PictureClipView pictureClipView = new PictureClipView(this);
                pictureClipView.init(this, bitmap, mPictureClipView.getBitmapRectF(), mPictureClipView.getClipRectF(), mPictureClipView.getDegrees());
                SingleWork singleWork = newSingleWork(pictureClipView);
                singleWorkList.add(singleWork);
            });
        }
        DataHolder.getInstance().saveData("data", singleWorkList);
        exit();
    }

    private void exit() {
        Intent intent = new Intent();
        // Result code 1 with an empty intent; the work data itself is passed in DataHolder under
        // "data".
        setResult(1, intent);
        finish();
    }

    private void rotate() {
        mPictureClipView.rotate();
    }

    private void mirrorRotation() {
        mPictureClipView.mirrorRotation();
    }

    private SingleWork newSingleWork(PictureClipView pictureClipView) {
        Bitmap bitmap = pictureClipView.saveBitmap();
        // The cropped bitmap is read into pixels using the device's column and row counts, which
        // sets the grid size of the work.
        int[] pixels = ImageUtil.getBitmapPixels(bitmap, mDevice.getCol(), mDevice.getRow());
        SpecialEffects specialEffects = new SpecialEffects(3);
        SingleWork singleWork = new SingleWork(0, "", pixels, "", specialEffects, null);
        ImageUtil.setGraffitiBase64(mDevice, singleWork);
        return singleWork;
    }
}
