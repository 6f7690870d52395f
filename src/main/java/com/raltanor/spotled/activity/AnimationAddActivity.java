/*
 * Lets the user paint one frame on a grid of LED cells. It loads the work and device passed in
 * through DataHolder and sends toolbar clicks to GridSquareView: brush, eraser, move, scale,
 * undo/redo and clear. A picture from the album or camera goes through PictureClipActivity, and
 * the colours it returns replace the grid. Play and save both build a SingleWork from the grid;
 * save stores it back and finishes with result code 1. The DataHolder key "data" is reused at each
 * step (incoming work, image path, clipped work, saved work), so each value must be read before
 * the next step overwrites it.
 */
package com.raltanor.spotled.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.ColorSelectionPickerView;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.LoadingDialog;
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.PromptDialog;
import com.raltanor.spotled.view.SpecialEffectsPickerView;

/**
 * Also listens to the shared LED service; of its callbacks, only disconnect and command completion
 * act, and both close the loading dialog.
 */
public class AnimationAddActivity extends BaseActivity implements LEDService.LEDServiceListener, View.OnClickListener {

    private GridSquareView mGridSquareView;

    private ConstraintLayout mLayoutPen;
    private ConstraintLayout mLayoutMove;
    private LinearLayout mLayoutRevoke;

    private ImageView mImagePenOperation;
    private ImageView mImageMoveOperation;
    private PressImageView mImagePen;
    private PressImageView mImageEraser;

    private TextView mTextColor;
    private TextView mTextMultiple;

    /**
     * Frame interval handed to PlayUtil.playAnimation in play(); only the special-effects picker
     * changes it.
     */
    private int intervalTime = 200;
    /**
     * Starts as the loaded work's effect mode when it has effects; the effects picker reads and
     * updates it.
     */
    private int mode = 0;

    private Device mDevice;

    private SingleWork mWork;

    /**
     * At most one of these is true: penOperation and moveOperation each clear the other, and
     * hideOperation clears both.
     */
    private boolean isPenOperationShown, isMoveOperationShown;

    /**
     * Decides which branch penOperation takes and which idle icon setImage gives the pen/eraser
     * toolbar button.
     */
    private boolean isUseEraser;

    private PromptDialog mDialogClean;

    /**
     * Reset to false when the colour picker opens and set from its cancel callback; while true,
     * colours tapped on the grid are forwarded into the picker.
     */
    private boolean isAbsorbColor;

    private ColorSelectionPickerView mColorSelectionPickerView;

    private LoadingDialog mLoadingDialog;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getContentView() {
        return R.layout.activity_graffiti;
    }

    @Override
    protected int getTitleBar() {
        return R.string.graffiti;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a pending capture target so photoResult can still find the camera shot if the
        // activity was recreated while the camera app was open.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        initViews();
        // Paired with removeListener in onDestroy so the service does not keep calling a destroyed
        // screen.
        ApplicationContext.getInstance().getLedService().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationContext.getInstance().getLedService().removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    /**
     * All keys, including KEYCODE_BACK, are left to the framework's default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission for request code 1 is granted, camera() is retried, so the capture goes
        // ahead without a second tap.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                camera();
            }
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onLEDConnecting() {
    }

    @Override
    public void onLEDConnected() {
    }

    @Override
    public void onLEDDisconnected() {
        Utils.dismiss(mLoadingDialog);
    }

    @Override
    public void onCommandExecutionDone(int type) {
        // Clearing the reference lets save()'s guard show a fresh dialog next time.
        Utils.hideLoadingDialog(mLoadingDialog);
        mLoadingDialog = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_adapt) {
            adapt();
        } else if (v.getId() == R.id.iv_reduction) {
            reduction();
        } else if (v.getId() == R.id.iv_revoke) {
            revoke();
        } else if (v.getId() == R.id.iv_recover) {
            recover();
        } else if (v.getId() == R.id.iv_color) {
            colorSelection();
        } else if (v.getId() == R.id.iv_pen_operation) {
            penOperation();
        } else if (v.getId() == R.id.iv_move_operation) {
            moveOperation();
        } else if (v.getId() == R.id.iv_pen) {
            pen();
        } else if (v.getId() == R.id.iv_eraser) {
            eraser();
        } else if (v.getId() == R.id.iv_clean) {
            clean();
        } else if (v.getId() == R.id.iv_lessen) {
            lessen();
        } else if (v.getId() == R.id.iv_enlarge) {
            enlarge();
        } else if (v.getId() == R.id.iv_special_effects) {
            specialEffects();
        } else if (v.getId() == R.id.iv_photo) {
            photo();
        } else if (v.getId() == R.id.iv_camera) {
            camera();
        } else if (v.getId() == R.id.iv_play_grid_square) {
            play();
        } else if (v.getId() == R.id.iv_save_grid_square) {
            save();
        }
    }

    private void initViews() {
        mGridSquareView = findViewById(R.id.view_grid_square);
        mImagePenOperation = findViewById(R.id.iv_pen_operation);
        mImageMoveOperation = findViewById(R.id.iv_move_operation);
        mImagePen = findViewById(R.id.iv_pen);
        mImageEraser = findViewById(R.id.iv_eraser);
        mTextColor = findViewById(R.id.tv_color);
        mTextMultiple = findViewById(R.id.tv_multiple);
        mLayoutPen = findViewById(R.id.cl_pen);
        mLayoutMove = findViewById(R.id.cl_move);
        mLayoutRevoke = findViewById(R.id.ll_revoke);
        // Scale changes update the percentage label, and colour samples feed an open colour
        // picker.
        mGridSquareView.setListener(new GridSquareView.GridSquareViewListener() {
            @Override
            public void onTouched() {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onScaled(String scaledPercentage) {
                mTextMultiple.setText(scaledPercentage + "%");
            }

            @Override
            public void onColorSelection(int color) {
                // Grid colour samples are ignored unless a picker has been created and is in
                // absorb mode.
                if (mColorSelectionPickerView != null) {
                    if (isAbsorbColor) {
                        mColorSelectionPickerView.setColor(color);
                    }
                }
            }
        });
        // Hidden button, so specialEffects() cannot be reached from the toolbar; intervalTime and
        // mode keep their defaults.
        findViewById(R.id.iv_special_effects).setVisibility(View.GONE);
        getData();
        // Brush is the starting tool.
        penSelected();
        setTitle("");
    }

    private void getData() {
        // If the holder has no entries, mWork and mDevice stay null and the grid is initialised
        // with nulls.
        mWork = (SingleWork) DataHolder.getInstance().getData("data");
        mDevice = (Device) DataHolder.getInstance().getData("device");
        if (mWork != null && mWork.getEffects() != null) {
            mode = mWork.getEffects().getMode();
        }
        mGridSquareView.init(mDevice, mWork);
    }

    private void adapt() {
        mGridSquareView.adapt();
    }

    private void reduction() {
        mGridSquareView.reduction();
    }

    private void revoke() {
        mGridSquareView.revoke();
    }

    private void recover() {
        mGridSquareView.recover();
    }

    private void colorSelection() {
        // The current tool is captured before useColorPicker switches the grid, so either picker
        // outcome can restore it through setGridSquare.
        boolean isUseBrush = mGridSquareView.isUseBrush();
        boolean isUseMoved = mGridSquareView.isUseMoved();
        mColorSelectionPickerView = new ColorSelectionPickerView(this, true);
        mColorSelectionPickerView.setListener(new ColorSelectionPickerView.OnChangeListener() {
            @Override
            public void onConfirmed(int color) {
                mGridSquareView.setColor(color);
                setGridSquare(isUseBrush, isUseMoved);
                mTextColor.setBackgroundColor(Utils.rgb(color));

                // After a confirm, the brush is forced and any open panel closes, whatever tool
                // was restored just above.
                pen();
            }

            @Override
            public void onCanceled(boolean isAbsorbColor) {
                setGridSquare(isUseBrush, isUseMoved);
                AnimationAddActivity.this.isAbsorbColor = isAbsorbColor;
            }
        });
        int color = mGridSquareView.getColor();
        mColorSelectionPickerView.setColor(color);
        // Puts the grid into picking mode, so touches report colours through onColorSelection.
        mGridSquareView.useColorPicker(true);
        isAbsorbColor = false;
        hideOperation();
    }

    /**
     * If both flags are true, move wins because useMove is called last.
     */
    private void setGridSquare(boolean isUseBrush, boolean isUseMoved) {
        if (isUseBrush) {
            mGridSquareView.useBrush();
        }
        if (isUseMoved) {
            mGridSquareView.useMove();
        }
    }

    private void penOperation() {
        // Re-applies the current tool (eraser or brush) and sets the two sub-panel icons so the
        // active one shows its selected image.
        if (isUseEraser) {
            eraser();
            mImagePen.setImageDrawable(R.mipmap.btn_pen_draw, R.mipmap.btn_pen_draw_hl);
            mImageEraser.setImageDrawable(R.mipmap.btn_eraser_draw_sel, R.mipmap.btn_eraser_draw_sel);
        } else {
            penSelected();
            mImagePen.setImageDrawable(R.mipmap.btn_pen_draw_sel, R.mipmap.btn_pen_draw_sel);
            mImageEraser.setImageDrawable(R.mipmap.btn_eraser_draw, R.mipmap.btn_eraser_draw_hl);
        }
        isPenOperationShown = !isPenOperationShown;
        isMoveOperationShown = false;
        showOperation();
    }

    /**
     * Move mode is applied even when this click closes the move panel.
     */
    private void moveOperation() {
        isMoveOperationShown = !isMoveOperationShown;
        isPenOperationShown = false;
        showOperation();
        move();
    }

    private void hideOperation() {
        isPenOperationShown = false;
        isMoveOperationShown = false;
        showOperation();
    }

    private void showOperation() {
        mLayoutPen.setVisibility(isPenOperationShown ? View.VISIBLE : View.GONE);
        mLayoutMove.setVisibility(isMoveOperationShown ? View.VISIBLE : View.GONE);
        // The undo/redo row shares space with the move panel: it is hidden only while the move
        // panel is open.
        mLayoutRevoke.setVisibility(isMoveOperationShown ? View.GONE : View.VISIBLE);
    }

    private void pen() {
        penSelected();
        hideOperation();
    }

    /**
     * Unlike pen(), this leaves the panels open or closed as they are.
     */
    private void penSelected() {
        isUseEraser = false;
        mGridSquareView.useBrush();
        setImage(mImagePenOperation, R.mipmap.btn_pen_draw_sel);
    }

    private void eraser() {
        // isUseEraser must be set before setImage, which reads it to pick the pen button's idle
        // icon.
        isUseEraser = true;
        hideOperation();
        mGridSquareView.useEraser();
        setImage(mImagePenOperation, R.mipmap.btn_eraser_draw_sel);
    }

    private void clean() {
        // Ignores repeated clicks while a confirmation is showing; both callbacks drop the
        // reference so the next click opens a new dialog.
        if (mDialogClean != null && mDialogClean.isShowing()) {
            return;
        }

        mDialogClean = new PromptDialog(this);
        mDialogClean.setListener(new PromptDialog.PromptListener() {
            @Override
            public void onConfirmed() {
                hideOperation();
                mGridSquareView.clear();
                // After clearing, the tool falls back to the brush.
                penSelected();
                mDialogClean = null;
            }

            @Override
            public void onCanceled() {
                mDialogClean = null;
            }
        });
        mDialogClean.showClearScreen();
    }

    private void move() {
        setImage(mImageMoveOperation, R.mipmap.btn_move_draw_sel);
        mGridSquareView.useMove();
    }

    /**
     * Scaling only swaps the move button's icon; the open panels are left alone.
     */
    private void lessen() {
        setImage(mImageMoveOperation, R.mipmap.btn_move_draw_sel);
        // true steps the scale down, false up.
        mGridSquareView.useScale(true);
    }

    private void enlarge() {
        setImage(mImageMoveOperation, R.mipmap.btn_move_draw_sel);
        mGridSquareView.useScale(false);
    }

    /**
     * The picker is seeded with the current interval and mode; a confirm stores the new values, a
     * cancel keeps the old ones.
     */
    private void specialEffects() {
        SpecialEffectsPickerView specialEffectsPickerView = new SpecialEffectsPickerView(this);
        specialEffectsPickerView.setListener(new SpecialEffectsPickerView.OnChangeListener() {
            @Override
            public void onConfirmed(int intervalTime, int mode) {
                AnimationAddActivity.this.intervalTime = intervalTime;
                AnimationAddActivity.this.mode = mode;
            }

            @Override
            public void onCanceled() {
            }
        });
        specialEffectsPickerView.init(intervalTime, mode);
    }

    /**
     * Non-null only while a camera capture is pending; photo() nulls it so photoResult reads the
     * album's returned intent instead.
     */
    private Uri cameraUri;

    private void photo() {
        hideOperation();
        cameraUri = null;

        Intent intent = Utils.openAlbum();
        //调用系统相册
        launcherPhoto.launch(intent);
    }

    ActivityResultLauncher<Intent> launcherPhoto = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            photoResult(result);
        }
    });

    private void photoResult(ActivityResult result) {
        // The camera callback passes null for result, so that path depends on cameraUri being
        // non-null and never touches result.
        Uri uri = cameraUri == null ? (result.getData() == null ? null : result.getData().getData())
                : cameraUri;
        if (uri == null) {
            return;
        }
        // The URI is turned into a file path; an empty or null path ends the import quietly.
        String path = FileUtil.getImagePath(this, uri);
        if (Utils.isEmptyString(path)) {
            return;
        }
        // The crop screen gets the image path and device through the shared holder, overwriting
        // the work stored under "data".
        DataHolder.getInstance().saveData("data", path);
        DataHolder.getInstance().saveData("device", mDevice);
        Intent intent = new Intent(this, PictureClipActivity.class);
        launcherPictureClip.launch(intent);
    }

    ActivityResultLauncher<Intent> launcherPictureClip = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            pictureClipResult(result);
        }
    });

    private void pictureClipResult(ActivityResult result) {
        // The crop screen reports success with result code 1 and leaves a SingleWork under "data";
        // only its colour array is copied into the grid.
        if (result.getResultCode() != 1) {
            return;
        }
        SingleWork work = (SingleWork) DataHolder.getInstance().getData("data");
        int[] colors = work.getColors();

        mGridSquareView.setColors(colors);
    }

    /**
     * TakePicture writes the photo to cameraUri; true means the file was written.
     */
    ActivityResultLauncher<Uri> launcherCamera = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            //拍完照的操作
            if (result) {
                photoResult(null);
            }
        }
    });

    private void camera() {
        hideOperation();
        // When permission is missing, the method stops here and onRequestPermissionsResult calls
        // it again after a grant.
        if (!Utils.checkPermissionAndCamera(this, this)) {
            return;
        }

        cameraUri = Utils.getPhotoUri(this);
        // Without a target URI, no capture is started.
        if (cameraUri != null) {
            launcherCamera.launch(cameraUri);
        }
    }

    private void play() {
        // The progress indicator shows first; the work is built and sent 200 later on the main
        // thread.
        ApplicationContext.getInstance().getLedSetter().showProgress(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final SingleWork work = newSingleWork();
                // Plays a one-element array from index 0; the mode comes from the fresh work's
                // effects, not from the mode field.
                PlayUtil.playAnimation(getApplicationContext(), mDevice, new SingleWork[]{work}, 0, intervalTime, work.getEffects().getMode(), null);
            }
        }, 200);
    }

    private void save() {
        // A visible loading dialog blocks a second save.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog = Utils.showLoadingDialog(this);
        // The snapshot, holder write, result and finish all run on this worker thread.
        new Thread() {
            @Override
            public void run() {
                SingleWork singleWork = newSingleWork();
                if (mWork != null) {
                    // Editing keeps the original work's id; a new drawing keeps the 0 set in
                    // newSingleWork.
                    singleWork.setId(mWork.getId());
                }
                DataHolder.getInstance().saveData("data", singleWork);
                Utils.dismiss(mLoadingDialog);
                Intent intent = new Intent();
                // Result code 1 is the same success code this screen expects back from
                // PictureClipActivity.
                setResult(1, intent);
                finish();
            }
        }.start();
    }

    /**
     * Resets both toolbar buttons to their idle icons, then marks imageView as selected. For
     * example, eraser() sets isUseEraser true first, so the pen button idles as btn_eraser_draw
     * and is then overwritten with btn_eraser_draw_sel, while the move button gets btn_move_draw.
     */
    private void setImage(ImageView imageView, int resId) {
        int resIdDefault = (isUseEraser ? R.mipmap.btn_eraser_draw : R.mipmap.btn_pen_draw);
        mImagePenOperation.setBackgroundResource(resIdDefault);
        mImageMoveOperation.setBackgroundResource(R.mipmap.btn_move_draw);
        imageView.setBackgroundResource(resId);
    }

    /**
     * Snapshot of the grid: its colour array and a Base64 bitmap, with id 0, an empty name and
     * SpecialEffects(0); save() then replaces the id when editing.
     */
    private SingleWork newSingleWork() {
        int[] colors = mGridSquareView.getColors();
        String bitmap = mGridSquareView.bitmapToBase64();
        SpecialEffects effects = new SpecialEffects(0);
        SingleWork work = new SingleWork(0, "", colors, bitmap, effects, null);
        return work;
    }

}
