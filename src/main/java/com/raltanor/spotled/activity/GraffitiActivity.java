/*
 * Hosts a grid drawing editor. On start it reads a works collection, a single work and a device
 * from DataHolder, hands them to GridSquareView, and then sends each toolbar click through onClick
 * to a tool method. The boolean "data" intent extra chooses between an animation-frame path and a
 * standalone-graffiti path. Tool methods switch the grid between brush, eraser, mirror, move and
 * colour-picking modes, and keep three panel flags and the operation icons in step through
 * showOperation and setImage. Album or camera images go to PictureClipActivity, and the colours it
 * returns are loaded into the grid. Saving snapshots the grid with newSingleWork; the snapshot is
 * either returned to the caller with result code 1 or stored as a works entry.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.ColorSelectionPickerView;
import com.raltanor.spotled.view.EditTextDialog;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.MoveSelectionPickerView;
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.PromptDialog;
import com.raltanor.spotled.view.SpecialEffectsPickerView;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/** 涂鸦活动。*/
public class GraffitiActivity extends BaseActivity implements LEDService.LEDServiceListener, View.OnClickListener {
    /** 是否为动画。*/
    private boolean isAnimation;
    /** 作品。*/
    private Works mWorks;
    /**
     * Work currently on the grid. In graffiti mode it is the first item of mWorks unless
     * DataHolder's "data" entry overrides it. In animation mode it comes only from "data". Its id
     * is reused when an animation frame is saved.
     */
    private SingleWork mWork;
    /** 网格视图。*/
    private GridSquareView mGridSquareView;
    /** 保持时间。*/
    private int intervalTime = 200;
    /** 模式。*/
    private int mode = 0;
    /** 是否吸取颜色。*/
    private boolean isAbsorbColor;
    /** 编辑文本对话框。*/
    private EditTextDialog mEditTextDialog;
    /** 移动选择拾取器。*/
    private MoveSelectionPickerView mMoveSelectionPickerView;
    /** 相机拍照的Uri。*/
    private Uri cameraUri;
    /** 页面操作图片。*/
    private ImageView mImagePenOperation, mImageEraserOperation, mImageFlipDrawOperation, mImageMoveOperation;
    /** 按下式图片视图。*/
    private PressImageView mImagePen, mImageEraser, mImageHorizontal, mImageVertical, mImageBoth;
    /** 色彩文本。*/
    private TextView mTextColor;
    /** 布局橡皮擦，翻转绘图和撤销。*/
    private ConstraintLayout mLayoutEraser, mLayoutFlipDraw;
    /**
     * Revoke/recover row; showOperation hides it whenever the eraser or flip panel is visible.
     */
    private LinearLayout mLayoutRevoke;
    /** 颜色选择拾取器。*/
    private ColorSelectionPickerView mColorSelectionPickerView;
    /** 是否显示笔触操作，橡皮擦操作和翻转绘图。*/
    private boolean isPenOperationShown, isEraserOperationShown, isFlipDrawOperationShown;
    /** 提示对话框。*/
    private PromptDialog mDialogClean;
    /**
     * Device handed to the grid, the player and the clip screen. In graffiti mode it comes from
     * Utils.getDevice(mWorks) unless a "data" entry brings its own "device".
     */
    private Device mDevice;

    /** 创建一个Activity。
     * @param savedInstanceState 如果Activity在重新启动后重新初始化，则该值包含数据
     * 最近一次进入{@link #onSaveInstanceState(Bundle)}。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views, the grid listener and the DataHolder data must be ready before the LED listener
        // can fire and touch mLoadingDialog.
        initViews();

        // Paired with removeListener in onDestroy, so the service does not keep calling back into
        // a destroyed activity.
        ApplicationContext.getInstance().getLedService().addListener(this);
    }

    /** 销毁一个Activity。当Activity将关闭时被调用。 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls clear() on DataHolder so the entries this screen read ("works", "data", "device",
        // "image") are not left behind for the next screen.
        DataHolder.getInstance().clear();

        ApplicationContext.getInstance().getLedService().removeListener(this);
    }

    /** 当LED连接时调用。*/
    @Override
    public void onLEDConnected() { }

    /** 当LED连接中调用。*/
    @Override
    public void onLEDConnecting() { }

    /** 当LED断开连接时调用。 */
    @Override
    public void onLEDDisconnected() {
        // A lost connection closes any loading dialog that was waiting on an LED command.
        Utils.dismiss(mLoadingDialog);
    }

    /** 执行命令的回调，结果可能是成功，
     * 也可能是失败。
     * @param result 命令执行结果
     */
    @Override
    public void onCommandExecutionDone(int result) {
        Utils.hideLoadingDialog(mLoadingDialog);
        // Nulling the field lets the isShowing guard at the top of save() allow the next save.
        mLoadingDialog = null;
    }

    /** 进度回调。
     * @param progress 进度
     */
    @Override
    public void onProgress(int progress) { }

    /** 按键按下时调用。
     * @param keyCode 键代码
     * @param event 事件
     * @return 交给系统默认处理的结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, Back included, is left to the system's default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * BaseActivity hook that supplies this screen's layout resource.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_graffiti;
    }

    /**
     * BaseActivity hook that supplies the title string resource.
     */
    @Override
    protected int getTitleBar() {
        return R.string.graffiti;
    }

    /** 用于处理视图操作的回调事件。
     * @param v 发生用户选中项的视图
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Each branch calls exactly one tool method, and unknown ids are
        // ignored.
        if (v.getId() == R.id.iv_adapt) {
            adapt();
        }
        else if (v.getId() == R.id.iv_reduction) {
            reduction();
        }
        else if (v.getId() == R.id.iv_revoke) {
            revoke();
        }
        else if (v.getId() == R.id.iv_recover) {
            recover();
        }
        else if (v.getId() == R.id.iv_color) {
            colorSelection(0);
        }
        else if (v.getId() == R.id.iv_pen_operation) {
            penOperation();
        }
        else if (v.getId() == R.id.iv_eraser_operation) {
            eraserOperation();
        }
        else if (v.getId() == R.id.iv_flip_draw_operation) {
            flipDrawOperation();
        }
        else if (v.getId() == R.id.iv_move_operation) {
            moveOperation();
        }
        else if (v.getId() == R.id.iv_pen) {
            pen();
        }
        else if (v.getId() == R.id.iv_eraser) {
            eraser();
        }
        else if (v.getId() == R.id.iv_clean) {
            clean();
        }
        else if (v.getId() == R.id.iv_horizontal) {
            horizontal();
        }
        else if (v.getId() == R.id.iv_vertical) {
            vertical();
        }
        else if (v.getId() == R.id.iv_both) {
            both();
        }
        else if (v.getId() == R.id.iv_special_effects) {
            specialEffects();
        }
        else if (v.getId() == R.id.iv_photo) {
            photo();
        }
        else if (v.getId() == R.id.iv_camera) {
            camera();
        }
        else if (v.getId() == R.id.iv_play_grid_square) {
            play();
        }
        else if (v.getId() == R.id.iv_save_grid_square) {
            save();
        }
    }

    /** Initialize UI elements.*/
    private void initViews() {
        mGridSquareView = findViewById(R.id.view_grid_square);
        mImagePenOperation = findViewById(R.id.iv_pen_operation);
        mImageEraserOperation = findViewById(R.id.iv_eraser_operation);
        mImageMoveOperation = findViewById(R.id.iv_move_operation);
        mImageFlipDrawOperation = findViewById(R.id.iv_flip_draw_operation);
        mImagePen = findViewById(R.id.iv_pen);
        mImageEraser = findViewById(R.id.iv_eraser);
        mImageHorizontal = findViewById(R.id.iv_horizontal);
        mImageVertical = findViewById(R.id.iv_vertical);
        mImageBoth = findViewById(R.id.iv_both);
        mTextColor = findViewById(R.id.tv_color);
        mLayoutEraser = findViewById(R.id.cl_eraser);
        mLayoutFlipDraw = findViewById(R.id.cl_flip_draw);
        mLayoutRevoke = findViewById(R.id.ll_revoke);

        // Grid callbacks keep the move picker's scale label and the colour-absorb flow in sync
        // with what happens on the grid.
        mGridSquareView.setListener(new GridSquareView.GridSquareViewListener() {
            /** 缩放。*/
            @Override
            public void onScaled(String scale) {
                // The move picker exists only after moveOperation has run once, so earlier scale
                // changes are dropped.
                if (mMoveSelectionPickerView != null) {
                    mMoveSelectionPickerView.setSize(scale);
                }
            }

            /** 颜色选择。
             * @param color 颜色
             */
            @Override
            public void onColorSelection(int color) {
                // While a colour picker is open, grid colour taps are ignored so that a second
                // picker is not stacked on top.
                if (mColorSelectionPickerView != null) {
                    return;
                }

                // isAbsorbColor is set only by the picker's cancel callback. Cancelling with
                // absorb enabled leaves the grid in colour-picker mode, and the next tapped colour
                // reopens the picker preset to that colour.
                if (isAbsorbColor) {
                    colorSelection(color);
                }
            }

            /** 触摸。*/
            @Override
            public void onTouched() { }
        });

        // getData must run before penSelected, because it calls mGridSquareView.init with the
        // device and work that the brush then draws on.
        getData();
        penSelected();
        setTitle("");
    }

    /** 获取那些数据。*/
    private void getData() {
        // The "data" extra is false when missing, so a plain launch goes down the graffiti path.
        isAnimation
                = getIntent().getBooleanExtra("data", false);

        if (isAnimation) {
            animation();
        }
        else {
            graffiti();
        }

        // Runs on both paths. mWork or mDevice may still be null here if DataHolder held no
        // matching entries.
        mGridSquareView.init(mDevice, mWork);
    }

    /** 涂鸦画。 */
    private void graffiti() {
        // An existing works entry is looked up again by id through the works manager, so the
        // instance edited and later updated is the manager's own rather than the DataHolder copy.
        Works works = (Works) DataHolder.getInstance().getData("works");

        if (works != null) {
            mWorks = ApplicationContext.getInstance().getWorksManager().getWorks(works.getId());
            mWork = mWorks.getItems()[0];
            intervalTime = mWorks.getKeepTime();
            // The keep time and effect mode of the stored work become the initial values that
            // specialEffects and play use.
            mode = mWork.getEffects().getMode();
        }

        mDevice = Utils.getDevice(mWorks);
        // A "data" entry takes priority. For example, if both "works" and "data" are present,
        // mWork becomes the "data" work and mDevice becomes the "device" entry, while mWorks and
        // intervalTime still come from "works".
        Object data = DataHolder.getInstance().getData("data");

        if (data != null) {
            mDevice = (Device) DataHolder.getInstance().getData("device");
            mWork = (SingleWork) data;
        }
    }

    /** 动画。 */
    private void animation() {
        mDevice = (Device) DataHolder.getInstance().getData("device");
        mWork = (SingleWork) DataHolder.getInstance().getData("data");

        // A frame without effects keeps mode at 0.
        if (mWork != null && mWork.getEffects() != null) {
            mode = mWork.getEffects().getMode();
        }

        // Animation frames are always saved with mode 0 by newSingleWork, so the effects picker is
        // hidden in this mode.
        findViewById(R.id.iv_special_effects).setVisibility(View.GONE);
    }

    /** 适配一个画板。 */
    private void adapt() {
        mGridSquareView.adapt();
    }

    /** 减少一个画板。 */
    private void reduction() {
        mGridSquareView.reduction();
    }

    /** 撤销上一次绘制的笔画。 */
    private void revoke() {
        mGridSquareView.revoke();
    }

    /** 恢复下一次绘制的笔画。 */
    private void recover() {
        mGridSquareView.recover();
    }

    /** 选择颜色。如果未选择任何颜色，则使用当前使用的颜色。
     * @param color 选择
     */
    private void colorSelection(int color) {
        // A new picker is created on every call. The field stays non-null until the picker is
        // confirmed or cancelled, which blocks grid colour taps meanwhile.
        mColorSelectionPickerView = new ColorSelectionPickerView(this, true);

        mColorSelectionPickerView.setListener(new ColorSelectionPickerView.OnChangeListener() {
            @Override
            public void onCanceled(boolean isAbsorbColor0) {
                // The flag comes from the picker. When it is true, the grid stays in colour-picker
                // mode so that a tap can feed onColorSelection.
                isAbsorbColor = isAbsorbColor0;
                mGridSquareView.useColorPicker(isAbsorbColor);
                mColorSelectionPickerView = null;
            }

            @Override
            public void onConfirmed(int color) {
                // Confirming a colour applies it, updates the swatch, returns to the brush without
                // mirroring and marks the pen icon as selected.
                mGridSquareView.setColor(color);
                mTextColor.setBackgroundColor(Utils.rgb(color));
                mGridSquareView.useBrush();
                mGridSquareView.cancelMirror();
                setImage(mImagePenOperation, R.mipmap.btn_pen_draw_sel);
                mColorSelectionPickerView = null;
            }
        });

        // 0 means "no colour given", so the grid's current colour is shown instead. A tapped
        // colour whose value is exactly 0 also falls back this way.
        if (color == 0) {
            color = mGridSquareView.getColor();
        }

        mColorSelectionPickerView.setColor(color);
        // The grid enters colour-picker mode while the picker is open. onCanceled later decides
        // whether that mode stays on.
        mGridSquareView.useColorPicker(true);
        hideOperation();
    }

    /** 笔窗口操作被隐藏，否则显示。 */
    private void penOperation() {
        // Toggles only the pen flag and clears the other two, so at most one panel flag is true.
        // Opening the pen panel also cancels any mirror and selects the brush.
        isPenOperationShown = !isPenOperationShown;
        isEraserOperationShown = false;
        isFlipDrawOperationShown = false;
        mGridSquareView.cancelMirror();
        penSelected();
        showOperation();
    }

    /** 橡皮擦窗口操作被隐藏，否则显示。 */
    private void eraserOperation() {
        // Same toggle rule as the pen, but it selects the eraser and keeps the current mirror
        // state.
        isEraserOperationShown = !isEraserOperationShown;
        isPenOperationShown = false;
        isFlipDrawOperationShown = false;
        eraserSelected();
        showOperation();
    }

    /** 翻转绘图窗口被隐藏，否则显示它的操作。 */
    private void flipDrawOperation() {
        isFlipDrawOperationShown = !isFlipDrawOperationShown;
        isPenOperationShown = false;
        isEraserOperationShown = false;
        // Flip drawing draws with the brush. selectFlipDrawOperationImage then switches on
        // horizontal mirroring if no mirror was active.
        mGridSquareView.useBrush();
        showOperation();
        selectFlipDrawOperationImage();
    }

    /** 移动操作和显示规模选择窗口。 */
    private void moveOperation() {
        // Panels close before the move tool is selected. The new picker receives the grid so it
        // can drive scaling, and onScaled keeps its size label current.
        hideOperation();
        move();
        mMoveSelectionPickerView = new MoveSelectionPickerView(this, mGridSquareView);
    }

    /** 选择翻转绘图操作图像。 */
    private void selectFlipDrawOperationImage() {
        // All three mirror buttons are first reset to their normal and highlighted drawables, and
        // only the active one is then marked as selected.
        mImageHorizontal.setImageDrawable(R.mipmap.btn_shuiping_flip, R.mipmap.btn_shuiping_flip_hl);
        mImageVertical.setImageDrawable(R.mipmap.btn_chuizhi_flip, R.mipmap.btn_chuizhi_flip_hl);
        mImageBoth.setImageDrawable(R.mipmap.btn_both_flip, R.mipmap.btn_both_flip_hl);

        // Opening the flip tool always leaves some mirror on, defaulting to horizontal.
        if (!mGridSquareView.isMirror()) {
            mGridSquareView.horizontalMirror();
        }

        // Defaults to the horizontal icon. For example, if isVertical() is true, res becomes the
        // vertical selected icon and only the vertical button shows as selected.
        int res = R.mipmap.btn_shuiping_flip_sel;

        if (mGridSquareView.isHorizontal()) {
            mImageHorizontal.setImageDrawable(R.mipmap.btn_shuiping_flip_sel, R.mipmap.btn_shuiping_flip_sel);
        }
        else if (mGridSquareView.isVertical()) {
            res = R.mipmap.btn_chuizhi_flip_sel;
            mImageVertical.setImageDrawable(R.mipmap.btn_chuizhi_flip_sel, R.mipmap.btn_chuizhi_flip_sel);
        }
        else if (mGridSquareView.isBoth()) {
            res = R.mipmap.btn_both_flip_sel;
            mImageBoth.setImageDrawable(R.mipmap.btn_both_flip_sel, R.mipmap.btn_both_flip_sel);
        }

        setImage(mImageFlipDrawOperation, res);
    }

    /** 隐藏笔窗口操作，橡皮擦窗口操作和翻转绘图窗口操作。 */
    private void hideOperation() {
        // Clears all three flags and refreshes the layouts, which also shows the revoke row again.
        isPenOperationShown = false;
        isEraserOperationShown = false;
        isFlipDrawOperationShown = false;
        showOperation();
    }

    /** 显示笔窗操作，橡皮擦窗操作和翻转绘图窗操作。 */
    private void showOperation() {
        // Only the eraser and flip flags drive layouts here. The revoke row is visible when
        // neither of their panels is.
        mLayoutEraser.setVisibility(isEraserOperationShown
                ? View.VISIBLE : View.GONE);
        mLayoutFlipDraw.setVisibility(isFlipDrawOperationShown
                ? View.VISIBLE : View.GONE);
        mLayoutRevoke.setVisibility((isEraserOperationShown || isFlipDrawOperationShown)
                ? View.GONE : View.VISIBLE);
    }

    /** 笔操作。 */
    private void pen() {
        penSelected();
        hideOperation();
    }

    /** 选定笔并设置操作图片。 */
    private void penSelected() {
        // Sets the grid tool and highlights the pen icon. setImage resets the other operation
        // icons first.
        mGridSquareView.useBrush();
        setImage(mImagePenOperation, R.mipmap.btn_pen_draw_sel);
    }

    /** 橡皮擦操作。 */
    private void eraser() {
        eraserSelected();
        hideOperation();
    }

    /** 橡皮被选中，操作图片被设置。 */
    private void eraserSelected() {
        // The eraser button gets its selected icon for both drawables, and the eraser operation
        // icon is highlighted too.
        mGridSquareView.useEraser();
        mImageEraser.setImageDrawable(R.mipmap.btn_eraser_draw_sel, R.mipmap.btn_eraser_draw_sel);
        setImage(mImageEraserOperation, R.mipmap.btn_eraser_draw_sel);
    }

    /** 单击“清除”操作。 */
    private void clean() {
        // Ignores repeated taps while the confirm dialog is already on screen.
        if (mDialogClean != null && mDialogClean.isShowing()) {
            return;
        }

        // The field is nulled on both confirm and cancel, so the next tap builds a fresh dialog.
        mDialogClean = new PromptDialog(this);

        mDialogClean.setListener(new PromptDialog.PromptListener() {
            @Override
            public void onCanceled() {
                mDialogClean = null;
            }

            @Override
            public void onConfirmed() {
                hideOperation();
                mGridSquareView.clear();
                // After clearing, the brush becomes the active tool and the pen icon is highlighted.
                penSelected();
                mDialogClean = null;
            }
        });

        mDialogClean.showClearScreen();
    }

    /** 水平镜像操作。 */
    private void horizontal() {
        // Each mirror button closes the panels, sets its mirror on the grid and then refreshes the
        // icons to match the grid's state.
        hideOperation();
        mGridSquareView.horizontalMirror();
        selectFlipDrawOperationImage();
    }

    /** 垂直镜像操作。 */
    private void vertical() {
        hideOperation();
        mGridSquareView.verticalMirror();
        selectFlipDrawOperationImage();
    }

    /** 两个镜像操作。 */
    private void both() {
        hideOperation();
        mGridSquareView.bothMirror();
        selectFlipDrawOperationImage();
    }

    /** 选择移动操作。 */
    private void move() {
        // Moving and both scale directions share the move operation icon. useScale(true) shrinks
        // and useScale(false) enlarges.
        setImage(mImageMoveOperation, R.mipmap.btn_move_draw_sel);
        mGridSquareView.useMove();
    }

    /** 选择缩小尺寸操作。 */
    private void lessen() {
        // Reached through the same icon as move. The argument true is the shrinking direction.
        setImage(mImageMoveOperation, R.mipmap.btn_move_draw_sel);
        mGridSquareView.useScale(true);
    }

    /** 选择放大操作。 */
    private void enlarge() {
        // Enlarging is useScale(false) and highlights the same move icon.
        setImage(mImageMoveOperation, R.mipmap.btn_move_draw_sel);
        mGridSquareView.useScale(false);
    }

    /** 运行应用特效的操作。 */
    private void specialEffects() {
        // The picker is preset from the current keep time and mode. Cancelling leaves both
        // unchanged.
        SpecialEffectsPickerView pickerView = new SpecialEffectsPickerView(this);

        pickerView.setListener(new SpecialEffectsPickerView.OnChangeListener() {
            @Override
            public void onCanceled() { }

            @Override
            public void onConfirmed(int time, int spinner) {
                // The confirmed time is stored as it comes from the picker, while the preset
                // passed to init is first converted with Utils.calculationKeepTime.
                intervalTime = time;
                mode = spinner;
            }
        });

        pickerView.init(Utils.calculationKeepTime(intervalTime), mode);
    }

    /** 手机相册。 */
    private void photo() {
        hideOperation();
        // Both album and camera ask for the same permission set, and a refusal ends the flow
        // silently.
        permissionLaunch(Constants.CAMERA_PERMISSIONS,
                new OnRequestMultiplePermissionsListener() {
            @Override
            public void onResult(boolean isGranted) {
                if (!isGranted) {
                    return;
                }

                // Clearing cameraUri makes photoResult use the URI returned by the album intent
                // rather than an earlier camera photo.
                cameraUri = null;
                Intent intent = Utils.openAlbum();
                launch(intent, new OnStartActivityForResultListener() {
                    @Override
                    public void onStartForActivityResult(int resultCode, Intent data) {
                        photoResult(resultCode, data);
                    }
                });
            }
        });
    }

    /** 相机拍照。 */
    private void camera() {
        hideOperation();
        permissionLaunch(Constants.CAMERA_PERMISSIONS,
                new OnRequestMultiplePermissionsListener() {
            @Override
            public void onResult(boolean isGranted) {
                if (!isGranted) {
                    return;
                }

                // The camera writes to this URI. photoResult later reads it back instead of
                // reading result data.
                cameraUri = Utils.getPhotoUri(GraffitiActivity.this);

                // If no photo URI can be created, the camera is not started.
                if (cameraUri == null) {
                    return;
                }

                takePictureLaunch(cameraUri, new OnTakePictureListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if(isSuccess) {
                            // Result code and data are not needed because cameraUri already points
                            // at the photo. A failed capture does nothing.
                            photoResult(0, null);
                        }
                    }
                });
            }
        });
    }

    /** 播放模拟结果。 */
    private void play() {
        // The progress indicator appears first. The 200 ms timer then defers building the snapshot
        // and starting playback.
        ApplicationContext.getInstance().getLedSetter().showProgress(this);

        // The timer result is delivered on the main thread and bound to the activity lifecycle
        // through RxScheduler. Errors go to an empty handler, so a failure only leaves the
        // progress shown.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(aLong -> {
                    // Playback uses a fresh snapshot of the grid as a one-frame array starting at
                    // index 0, with the current keep time and the snapshot's effect mode.
                    SingleWork work = newSingleWork();
                    SingleWork[] works = {work};
                    SpecialEffects effects = work.getEffects();
                    PlayUtil.playAnimation(GraffitiActivity.this, mDevice, works, 0, intervalTime, effects.getMode(), null);
                }, throwable -> { });
    }

    /** 保存操作。 */
    private void save() {
        // A visible loading dialog means a save is in flight, so repeated taps are ignored.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        mLoadingDialog = Utils.showLoadingDialog(GraffitiActivity.this);
        // The save body runs inside SyncTask. Its dialog work for a new graffiti is posted back
        // with runOnUiThread.
        new SyncTask(() -> {
            if (isAnimation) {
                saveAnimation();
            } else {
                saveGraffiti();
            }
        }).execute();
    }

    /** 保存画。 */
    private void saveGraffiti() {
        SingleWork work = newSingleWork();

        // A works entry loaded at start is updated in place. Otherwise a new works entry is built
        // and named through a dialog.
        if (mWorks != null) {
            update(work);
        }
        else {
            SingleWork[] singleWorks = {work};
            // Built with zero and empty values, wrapping the single snapshot. Its image and keep
            // time are set next, and its name is set in the dialog.
            Works works = new Works(0, 0, "", singleWorks, 0, mDevice);
            works.setImage(work.getImage());
            works.setKeepTime(intervalTime);

            runOnUiThread(() -> {
                Utils.dismiss(mLoadingDialog);
                showEditTextDialog(works);
            });
        }
    }

    /** 保存动画。 */
    private void saveAnimation() {
        SingleWork work = newSingleWork();

        // Reusing the old frame's id lets the returned frame stand for the one that was edited. A
        // new frame keeps id 0.
        if (mWork != null) {
            work.setId(mWork.getId());
        }

        // The frame goes back through DataHolder's "data" key with result code 1.
        // pictureClipResult reads results from PictureClipActivity with the same convention.
        DataHolder.getInstance().saveData("data", work);
        Utils.dismiss(mLoadingDialog);
        setResult(1, new Intent());
        finish();
    }

    /** 显示编辑文本对话框。
     * @param works 要命名并保存的作品
     */
    private void showEditTextDialog(Works works) {
        mEditTextDialog = new EditTextDialog(this);

        mEditTextDialog.setListener(new EditTextDialog.EditTextListener() {
            @Override
            public void onCanceled() {
                mEditTextDialog = null;
                Utils.dismiss(mLoadingDialog);
            }

            @Override
            public void onConfirmed(String name) {
                // An invalid name returns early and leaves the dialog open for another try.
                if (!CheckUtil.checkWorksName(GraffitiActivity.this, name)) {
                    return;
                }

                works.setName(name);
                // 0 means success. Any other result also leaves the dialog open.
                int result = Utils.saveWorks(GraffitiActivity.this, works);

                if (result != 0) {
                    return;
                }

                mEditTextDialog.dismiss();
                mEditTextDialog = null;
            }
        });

        mEditTextDialog.show();
    }

    /** 更新作品。
     * @param work 新的单个作品
     */
    private void update(SingleWork work) {
        // The text of the old first item is carried over, and the new snapshot replaces all items
        // with a single one.
        work.setText(mWorks.getItems()[0].getText());
        mWorks.setItems(new SingleWork[]{work});
        mWorks.setImage(work.getImage());
        mWorks.setKeepTime(intervalTime);
        // The device currently held by ApplicationContext is stored when Utils.isLEDAvailable() is
        // true. Otherwise the works keeps the device this screen was opened with.
        Device device = Utils.isLEDAvailable() ? ApplicationContext
                .getInstance().getDevice() : mDevice;
        mWorks.setDevice(device);
        int result = ApplicationContext.getInstance().getWorksManager()
                .updateWorks(mWorks);
        // The toast reports the result either way. A non-zero result stops the update and closes
        // the loading dialog, while on success this method leaves the dialog open.
        ToastUtil.saveToast(this, result);

        if (result != 0) {
            Utils.dismiss(mLoadingDialog);
            return;
        }

        // Runs only after a successful update, using the works id of the updated entry.
        Utils.executeDeleteDownIds(mWorks.getWorksId());
        Utils.updateWorks(this, mWorks);
    }

    /** 设置图像。
     * @param imageOperation 操作视图
     * @param res 资源id
     */
    private void setImage(ImageView imageOperation, int res) {
        // All four operation icons are reset to unselected so that only the chosen one shows as
        // selected.
        mImagePenOperation.setBackgroundResource(R.mipmap.btn_pen_draw);
        mImageEraserOperation.setBackgroundResource(R.mipmap.btn_eraser_draw);
        mImageFlipDrawOperation.setBackgroundResource(R.mipmap.btn_all_flip_draw);
        mImageMoveOperation.setBackgroundResource(R.mipmap.btn_move_draw);

        // While flip drawing is active, the pen icon is also shown as selected, because flip mode
        // draws with the brush.
        if (imageOperation == mImageFlipDrawOperation) {
            mImagePenOperation.setBackgroundResource(R.mipmap.btn_pen_draw_sel);
        }

        // A null target leaves all four icons in their unselected state.
        if (imageOperation != null) {
            imageOperation.setBackgroundResource(res);
        }
    }

    /** 创建单个Work
     * @return 单个作品
     */
    private SingleWork newSingleWork() {
        // The snapshot takes the grid bitmap as a Base64 string and the per-cell colour array as
        // the work's texts.
        String image = mGridSquareView.bitmapToBase64();
        int[] texts = mGridSquareView.getColors();
        // Animation frames always get mode 0, and graffiti keeps the mode chosen in the effects
        // picker.
        SpecialEffects effects = new SpecialEffects(isAnimation ? 0 : mode);

        // Id 0 and an empty name are filled in later by saveAnimation or the works save paths.
        return new SingleWork(0, "", texts, image, effects, null);
    }

    /** 照片结果
     * @param resultCode 返回代码
     * @param data 数据
     */
    private void photoResult(int resultCode, Intent data) {
        // A camera URI takes priority. The album path clears cameraUri, so there the URI comes
        // from the returned intent, and a null intent or URI aborts.
        Uri uri = cameraUri;

        if (uri == null) {
            uri = data == null ? null : data.getData();
        }

        if (uri == null) {
            return;
        }

        // An empty path, such as a URI that cannot be resolved to a file, ends the flow without
        // opening the clip screen.
        String path = FileUtil.getImagePath(this, uri);

        if (Utils.isEmptyString(path)) {
            return;
        }

        // PictureClipActivity receives the image path and the device through these DataHolder
        // keys.
        DataHolder.getInstance().saveData("image", path);
        DataHolder.getInstance().saveData("device", mDevice);

        Intent intent = new Intent(this, PictureClipActivity.class);
        launch(intent, new OnStartActivityForResultListener() {
            @Override
            public void onStartForActivityResult(int resultCode, Intent data) {
                pictureClipResult(resultCode, data);
            }
        });
    }

    /** 更新数据。
     * @param resultCode 返回代码
     * @param data 数据
     */
    private void pictureClipResult(int resultCode, Intent data) {
        // Only result code 1 counts as a finished clip. Any other code leaves the grid unchanged.
        if (resultCode != 1) {
            return;
        }

        // The clipped work is read from DataHolder's "data" key. Its colours replace the grid
        // cells, and the brush is reselected.
        SingleWork work = (SingleWork) DataHolder.getInstance().getData("data");
        mGridSquareView.setColors(work.getColors());
        penSelected();
    }
}
