/*
 * Loads a GIF from the path stored in DataHolder under "image", decodes every frame into a bitmap
 * list, and shows a window of those frames in a horizontal strip under a large preview. The limit
 * read from "max_number" caps how many frames the strip holds, and the before, divide and after
 * buttons switch between the first frames, evenly spaced frames, or the last frames. Tapping a
 * strip frame updates the preview and the selected bitmap. Confirming stores the selection and the
 * strip's list in DataHolder, opens PictureClipActivity, and finishes with result 1 when that
 * screen returns 1.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.PictureAdapter;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.view.PictureView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifActivity extends BaseActivity implements View.OnClickListener {

    private PictureView mPictureView;
    private RecyclerView mRecyclerPicture;
    private PictureAdapter mPictureAdapter;

    private List<Bitmap> mBitmapList = new ArrayList<>();
    private Bitmap mBitmap;
    /**
     * Number of decoded frames; stays 0 when reading the file throws before decoding finishes.
     */
    private int count;
    private int max;
    private LinearLayout mLayoutBefore;
    private LinearLayout mLayoutDivide;
    private LinearLayout mLayoutAfter;

    @Override
    protected int getContentView() {
        return R.layout.activity_gif;
    }

    @Override
    protected int getTitleBar() {
        return R.string.app_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_confirm) {
            confirm();
        } else if (view.getId() == R.id.iv_before) {
            Bitmap bitmap = mBitmapList.get(0);
            mPictureView.setBitmapResource(bitmap);
            setValidRange(1);
        } else if (view.getId() == R.id.iv_divide) {
            Bitmap bitmap = mBitmapList.get(0);
            mPictureView.setBitmapResource(bitmap);
            setValidRange(2);
        } else if (view.getId() == R.id.iv_after) {
            // Start of the last max frames, e.g. count 30 and max 10 gives frame 20, matching the
            // first entry that setValidRange(3) selects.
            Bitmap bitmap = mBitmapList.get(count - max);
            mPictureView.setBitmapResource(bitmap);
            setValidRange(3);
        }
    }

    private void initViews() {
        mLayoutBefore = findViewById(R.id.ll_before);
        mLayoutDivide = findViewById(R.id.ll_divide);
        mLayoutAfter = findViewById(R.id.ll_after);
        mPictureView = findViewById(R.id.iv_picture);
        mRecyclerPicture = findViewById(R.id.rv_picture);
        setLayoutTitleBackgroundResource(R.color.black);
        setBackImageDrawable(R.mipmap.back_white, R.mipmap.back_white_press);
        StatusBarUtil.transparentStatusBar(this, R.color.black);
        setTitle("");

        // Unboxes the Integer stored in DataHolder under "max_number".
        max = (Integer) DataHolder.getInstance().getData("max_number");
        mPictureAdapter = new PictureAdapter(this, new ArrayList<>());
        mPictureAdapter.setListener(new PictureAdapter.OnClickListener() {
            @Override
            public void onClicked(Bitmap bitmap) {
                mBitmap = bitmap;
                mPictureView.setBitmapResource(bitmap);
            }
        });
        mRecyclerPicture.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRecyclerPicture.setAdapter(mPictureAdapter);
        // Runs only after the adapter is attached, because setValidRange pushes the first range
        // straight into it.
        showBitmap();
        findViewById(R.id.iv_confirm).setVisibility(View.VISIBLE);
    }

    private void showBitmap() {
        getGif();
        showDivide();
        setValidRange(1);
        // setValidRange has already set mBitmap to the first frame of the range, so the preview
        // shows it whenever at least one frame exists.
        if (count > 0) {
            mPictureView.setBitmapResource(mBitmap);
        }
    }

    private void getGif() {
        String imagePath = (String) DataHolder.getInstance().getData("image");
        try {
            // The whole file is read into memory before decoding; if that throws, the stack trace
            // is printed and no frames are added.
            GifDrawable gifFromPath = new GifDrawable(FileUtil.readStream(new FileInputStream(imagePath)));
            count = gifFromPath.getNumberOfFrames();
            for (int i = 0; i < count; i++) {
                // Frames are appended in order, so a list index equals its frame number.
                Bitmap bitmap = gifFromPath.seekToFrameAndGet(i);
                mBitmapList.add(bitmap);
            }
            mBitmap = mBitmapList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirm() {
        DataHolder.getInstance().saveData("bitmap", mBitmap);
        DataHolder.getInstance().saveData("list", mPictureAdapter.getBitmap());
        Intent intent = new Intent(this, PictureClipActivity.class);
        intent.putExtra("data", ".gif");
        launch(intent, new BaseActivity.OnStartActivityForResultListener() {
            @Override
            public void onStartForActivityResult(int resultCode, Intent data) {
                onPictureResult(resultCode, data);
            }
        });
    }

    private void onPictureResult(int resultCode, Intent data) {
        // Only result code 1 counts as success, and it is passed back to this screen's caller
        // unchanged.
        if (resultCode != 1) {
            return;
        }
        setResult(1, new Intent());
        finish();
    }

    private void showDivide() {
        // The before and after rows appear only when there are more frames than max. The divide
        // row also needs more than twice max and max above 1. For example, count 25 and max 10
        // shows before and after but hides divide.
        mLayoutBefore.setVisibility(count > max && max > 0 ? View.VISIBLE : View.GONE);
        mLayoutAfter.setVisibility(count > max && max > 0 ? View.VISIBLE : View.GONE);
        mLayoutDivide.setVisibility(count > 2 * max && max > 1 ? View.VISIBLE : View.GONE);
    }

    // 1: first frames, 3: last frames, otherwise frames picked at an even interval
    private void setValidRange(int diff) {
        // With no frames, the adapter gets the empty list and mBitmap keeps its value.
        if (count < 1) {
            mPictureAdapter.setPicture(mBitmapList);
            return;
        }
        List<Bitmap> bitmapList = new ArrayList<>();
        if (diff == 1) {
            // Math.min keeps the range within the list when there are fewer frames than max.
            int toIndex = Math.min(count, max);
            bitmapList = mBitmapList.subList(0, toIndex);
        } else if (diff == 3) {
            bitmapList = mBitmapList.subList(count - max, count);
        } else {
            // For example, count 35 and max 10 gives interval 3, which picks frames 0, 3, … 27 and
            // stops at 10 entries.
            int interval = count / max;
            for (int i = 0; i < count; i++) {
                bitmapList.add(mBitmapList.get(interval * i));
                if (bitmapList.size() == max) {
                    break;
                }
            }
        }
        // The first frame of the new range becomes the selection that confirm saves unless a strip
        // tap replaces it.
        mBitmap = bitmapList.get(0);
        mPictureAdapter.setPicture(bitmapList);
    }
}
