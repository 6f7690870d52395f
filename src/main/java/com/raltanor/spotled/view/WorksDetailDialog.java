/*
 * Shows one saved work in a dialog with a preview image scaled to the device's column-to-row
 * ratio, its name and device model, and effect controls when an LED is available. Its buttons play
 * the work on the connected device, add it to a playlist, upload it, open the editor for it, or
 * delete it. Playback first saves the work, then waits 200 ms and hands it to PlayUtil. Upload
 * runs as a chain: fetch an OSS config, write the decoded image to a local file, put that file to
 * OSS, then post the compressed work JSON to the server. The loading dialog is hidden at every end
 * of that chain. All steps share mWorks, mLoadingDialog and the isShown flag, and the dialog
 * appears only after show() is called on a constructed instance.
 */
package com.raltanor.spotled.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.google.android.material.card.MaterialCardView;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AccountCancellationActivity;
import com.raltanor.spotled.activity.SelectPlaylistActivity;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.OSSConfig;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.OssManager;
import com.raltanor.spotled.util.CompressUtil;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/**
 * Wraps a Dialog rather than extending one, so callers must use show(), dismiss() and isShowing()
 * on this object.
 */
public class WorksDetailDialog implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;
    private Dialog mDialog;
    private Works mWorks;
    private int screenWidth;
    private int screenHeight;

    private ImageView mImageWorks;
    private TextView mTextName;
    private TextView mTextDeviceModel;
    private GridView mGridView;
    private MaterialCardView mMaterialCardImage;
    private ConstraintLayout mLayoutContent;

    private LightBrightnessView mLightBrightnessView;
    private SpecialEffectsView mSpecialEffectsView;

    private LoadingDialog mLoadingDialog;
    private PromptDialog mDeleteDialog;

    /**
     * Tracks visibility separately from Dialog.isShowing(). show() sets it, and dismiss() or the
     * dismiss listener clears it.
     */
    private boolean isShown = false;

    /**
     * Passed to PlayUtil as the completion callback. hideLoadingDialog already checks for a null
     * dialog, so it is harmless when no loading dialog was opened.
     */
    private final Runnable callback = new Runnable() {
        @Override
        public void run() {
            hideLoadingDialog();
        }
    };

    public interface WorksDetailListener {
        void onDeleted();
    }

    public void setListener(WorksDetailListener listener) {
        this.listener = listener;
    }

    private WorksDetailListener listener;

    public WorksDetailDialog(Context context, Activity activity, Works works) {
        this.mContext = context;
        this.mActivity = activity;
        // Reloads the work from the WorksManager by id, so later edits, saves and deletes act on
        // the manager's object rather than on the one passed in.
        this.mWorks = ApplicationContext.getInstance().getWorksManager().getWorks(works.getId());
        // Screen size is read once here, before init(), because setLayoutParams in init() sizes
        // the image from these fields.
        this.screenWidth = Utils.getScreenWidth();
        this.screenHeight = Utils.getScreenHeight();
        init();
    }

    /**
     * Builds the dialog from the layout, binds views and click targets, fills name, model and
     * effect values, then sizes the image and starts loading the preview. It also sets handlers so
     * that outside taps cancel and Back dismisses.
     */
    public void init() {
        mDialog = new Dialog(mContext, R.style.MyDialogStyle);
        mDialog.setContentView(R.layout.layout_works_detail);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mImageWorks = mDialog.findViewById(R.id.iv_image);
        mTextName = mDialog.findViewById(R.id.tv_name);
        mTextDeviceModel = mDialog.findViewById(R.id.tv_device_model);
        mGridView = mDialog.findViewById(R.id.grid_view);
        mMaterialCardImage = mDialog.findViewById(R.id.mc_image);
        mLayoutContent = mDialog.findViewById(R.id.cl_content);
        mLightBrightnessView = mDialog.findViewById(R.id.view_light_brightness);
        mSpecialEffectsView = mDialog.findViewById(R.id.view_special_effects);
        mDialog.findViewById(R.id.ll_content).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_play).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_add).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_upload).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_edit).setOnClickListener(this);
        mDialog.findViewById(R.id.iv_delete).setOnClickListener(this);
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // Upload is hidden for type 1 works and when nobody is logged in. This is why upload() can
        // read the current user without checking it.
        int visibility = mWorks.getType() == 1 || user == null ? View.GONE : View.VISIBLE;
        mDialog.findViewById(R.id.ll_upload).setVisibility(visibility);
        // An empty name falls back to the first item's text, so the work must hold at least one
        // item.
        String name = Utils.isEmptyString(mWorks.getName()) ? mWorks.getItems()[0].getText() : mWorks.getName();
        mTextName.setText(name);
        Device device = mWorks.getDevice();
        mTextDeviceModel.setText(Utils.getDeviceModel(device));
        mLayoutContent.setVisibility(Utils.isLEDAvailable() ? View.VISIBLE : View.GONE);
        mSpecialEffectsView.setTimeMax(400);
        // Only the first item's effect mode seeds the control. playWorks later writes the chosen
        // mode back to every item.
        if (Utils.isLEDAvailable()) {
            SpecialEffects effects = mWorks.getItems()[0].getEffects();
            int progress = Utils.calculationKeepTime(mWorks.getKeepTime());
            mSpecialEffectsView.setValue(effects.getMode(), progress);
        }
        showImage();
        setLayoutParams();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShown = false;
            }
        });
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and routed through dismiss() so that isShown is cleared the
                // same way as for other closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void show() {
        mDialog.show();
        this.isShown = true;
    }

    public boolean isShowing() {
        return isShown;
    }

    /**
     * Clears the flag before posting the real dismiss to the UI thread, so a second call made
     * before the post runs does nothing. Calling it from a background thread is allowed.
     */
    public void dismiss() {
        if (isShowing()) {
            this.isShown = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the content area outside the buttons closes the dialog. Each button maps to one
        // action method.
        if (v.getId() == R.id.ll_content) {
            dismiss();
        } else if (v.getId() == R.id.iv_play) {
            play();
        } else if (v.getId() == R.id.iv_add) {
            add();
        } else if (v.getId() == R.id.iv_upload) {
            upload();
        } else if (v.getId() == R.id.iv_edit) {
            edit();
        } else if (v.getId() == R.id.iv_delete) {
            delete();
        }
    }

    /**
     * Sizes the preview and its card from the device grid. gridSize is the whole pixels per LED
     * column across the screen width minus the margin. Example: width 1080, margin 150 and 16x32
     * columns by rows gives gridSize 58, gridWidth 928 and gridHeight 1856. Rows outnumber
     * columns, so the height is capped at half the screen width (540). In the other branch the
     * height is capped by the space left after the bottom bar, the LED controls and the margin,
     * and the width follows from aspect.
     */
    private void setLayoutParams() {
        int imageWidth;
        int imageHeight;
        int type = mWorks.getType();
        if (type == 2) {
            mSpecialEffectsView.showMode(false);
        }
        // The dialog window is set to the full screen width before the sizes below are applied.
        mDialog.getWindow().getAttributes().width = Utils.getScreenWidth(this.mContext);
        Device device = mWorks.getDevice();
        int deviceCol = device.getCol();
        int deviceRow = device.getRow();
        int margin = Utils.dp2px(this.mContext, 50);

        int gridSize = (screenWidth - margin) / deviceCol;
        int gridWidth = gridSize * deviceCol;
        int gridHeight = gridSize * deviceRow;

        float aspect = Utils.divide(deviceCol, deviceRow);
        int bottomHeight = Utils.dp2px(this.mContext, 84);

        if (deviceRow > deviceCol) {
            imageWidth = gridWidth;
            imageHeight = Math.min(gridHeight, screenWidth / 2);
        } else {
            // The LED control block is reserved at 235 dp for type 2 works and 300 dp otherwise,
            // and at nothing when no LED is available.
            int litHeight = Utils.isLEDAvailable() ? Utils.dp2px(this.mContext, type == 2 ? 235 : 300) : 0;
            imageHeight = Math.min(gridHeight, screenHeight - bottomHeight - litHeight - margin);
            imageWidth = (int) (imageHeight * aspect);
        }
        ViewGroup.LayoutParams params = mImageWorks.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        ViewGroup.LayoutParams imageParams = mMaterialCardImage.getLayoutParams();
        imageParams.width = imageWidth;
        // The card is taller than the image by the bottom bar height, leaving room for the action
        // row.
        imageParams.height = imageHeight + bottomHeight;
        if (mWorks.getType() != 1) {
            // The grid overlay is built only for works other than type 1 whose isLine value is
            // nonzero. Its width is recomputed from imageHeight and aspect.
            if (mWorks.getIsLine() != 0)
                initGridView((int) (imageHeight * aspect), imageHeight, device);
        }
    }

    private void initGridView(int gridWidth, int gridHeight, Device device) {
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.width = gridWidth;
        params.height = gridHeight;
        mGridView.init(device, gridWidth, gridHeight);
        // Brought to front so the grid draws over the preview image.
        mGridView.bringToFront();
    }

    /**
     * Applies one effect mode to every item of the work, overwriting any per-item modes.
     */
    private void setMode(Works works, int mode) {
        SingleWork[] items = works.getItems();
        for (SingleWork item : items) {
            SpecialEffects effects = item.getEffects();
            effects.setMode(mode);
        }
    }

    /**
     * Plays the work on the connected LED after the availability and content checks. Works other
     * than type 1 play without a font. Type 1 works need a font: the stored one if found,
     * otherwise the device's default font, which is downloaded first if missing.
     */
    private void play() {
        if (!Utils.isLEDAvailable(mContext)) return;
        if (!Utils.checkFramesCharacters(mContext, mWorks)) return;
        if (mWorks.getType() != 1) {
            playWorks(mWorks, null, null);
            return;
        }
        Device device = ApplicationContext.getInstance().getDevice();
        Font font = getFont(mWorks);
        if (font != null) {
            playWorks(mWorks, font, device);
            return;
        }
        DownloadFontDialog dialog = new DownloadFontDialog(mContext);
        dialog.setListener(new DownloadFontDialog.DownloadFontListener() {
            @Override
            public void onDownloadDone(int code, Font font) {
                if (code == 0) {
                    playWorks(mWorks, font, device);
                } else {
                    // A failed download shows its numeric code and hides any loading dialog.
                    Utils.showPromptDialog(mContext, "Failed to download " + code);
                    hideLoadingDialog();
                }
            }
        });
        dialog.downloadDefaultFont(device);
    }

    /**
     * Copies the current control values into the work before playing it: the keep time from the
     * slider progress, the mode applied to all items, and the connected device in place of the
     * stored one. saveWorks then persists these values.
     */
    private void playWorks(Works works, Font font, Device device) {
        int keepTime = Utils.getKeepTime(mSpecialEffectsView.getProgress());
        works.setKeepTime(keepTime);
        works.setDevice(ApplicationContext.getInstance().getDevice());
        int mode = mSpecialEffectsView.getMode();
        setMode(works, mode);
        if (works.getType() != 1) {
            playAnimation(works);
        } else {
            works.setFont(font);
            Utils.setFonts(works);
            playCharacterString(works, device);
        }
    }

    /**
     * Shows the LED progress, saves the work, and after a 200 ms timer on the main thread calls
     * PlayUtil. The subscription is bound to the LED service lifecycle, and errors are dropped.
     */
    private void playAnimation(Works works) {
        ApplicationContext.getInstance().getLedSetter().showProgress(mContext);
        saveWorks(works);
        Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
        Observable.timer(200L, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                .subscribe(l -> PlayUtil.playAnimation(mContext, works, callback), throwable -> {});
    }

    /**
     * Same sequence as playAnimation but for the first item's text. The variable selectors are
     * stripped only when the timer fires, after saveWorks has already run.
     */
    private void playCharacterString(Works works, Device device) {
        ApplicationContext.getInstance().getLedSetter().showProgress(mContext);
        saveWorks(works);
        Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
        Observable.timer(200L, TimeUnit.MILLISECONDS).compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                .subscribe(l -> {
                    SingleWork singleWork = works.getItems()[0];
                    singleWork.setText(Utils.removeVariableSelector(singleWork.getText()));
                    PlayUtil.playCharacterString(mContext, device, singleWork, works.getKeepTime(), callback);
                }, throwable -> {});
    }

    /**
     * The update result is only printed. No branch depends on it.
     */
    private void saveWorks(Works works) {
        int ret = ApplicationContext.getInstance().getWorksManager().updateWorks(works, false);
        System.out.println("saveWorks ret = " + ret);
    }

    /**
     * Hands the work to SelectPlaylistActivity through DataHolder under the key "data". This
     * dialog stays open.
     */
    private void add() {
        if (!checkWorks()) return;
        DataHolder.getInstance().saveData("data", mWorks);
        Intent intent = new Intent(mContext, SelectPlaylistActivity.class);
        mActivity.startActivity(intent);
    }

    private void upload() {
        // Returns early while a loading dialog is visible, so repeated taps cannot start a second
        // upload.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) return;
        mLoadingDialog = Utils.showLoadingDialog(mContext);
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // A logged-out account is sent to AccountCancellationActivity instead of uploading.
        if (user.getState() == Constants.LOGOUT) {
            Intent intent = new Intent(mContext, AccountCancellationActivity.class);
            mActivity.startActivity(intent);
            hideLoadingDialog();
            return;
        }
        Device device = getDevice(mWorks);
        // Falls back to the connected device only when the work has no usable device of its own,
        // an LED is available, and that device matches the work's device.
        if (device == null && Utils.isLEDAvailable() && Utils.isMatch(mWorks.getDevice())) {
            device = ApplicationContext.getInstance().getDevice();
        }
        if (device == null) {
            hideLoadingDialog();
            ToastUtil.show(mContext.getString(R.string.bluetooth_not_connected));
            return;
        }
        Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
        final Device uploadDevice = device;
        RetrofitClient.getInstance().getApi().ossConfig().compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                .subscribe(bean -> {
                    // Only code 0 continues to uploadOss. Any other code or an error ends the
                    // chain with a failure toast.
                    if (bean.getCode() == 0) {
                        uploadOss(uploadDevice, bean.getData());
                    } else {
                        hideLoadingDialog();
                        ToastUtil.show(mContext.getString(R.string.oss_upload_failed));
                    }
                }, throwable -> {
                    hideLoadingDialog();
                    ToastUtil.show(mContext.getString(R.string.oss_upload_failed));
                });
    }

    /**
     * Dismisses first, then passes the work to the class chosen by Utils.getClazz under the key
     * "works", after clearing DataHolder. A null class stops the edit after the dialog has already
     * closed.
     */
    private void edit() {
        if (!checkWorks()) return;
        dismiss();
        Class<?> clazz = Utils.getClazz(mWorks);
        if (clazz == null) return;
        DataHolder.getInstance().clear();
        DataHolder.getInstance().saveData("works", mWorks);
        if (mWorks.getType() != 1) {
            mActivity.startActivity(new Intent(mActivity, clazz));
            return;
        }
        // Type 1 works open the editor only once the device has a font, downloading the default
        // one if needed. A failed download shows its code and does not open the editor.
        Device device = mWorks.getDevice();
        Font font = ApplicationContext.getInstance().getFontManager().getFontOfDevice(device);
        if (font == null) {
            DownloadFontDialog dialog = new DownloadFontDialog(mContext);
            dialog.setListener(new DownloadFontDialog.DownloadFontListener() {
                @Override
                public void onDownloadDone(int code, Font font) {
                    if (code == 0) {
                        mActivity.startActivity(new Intent(mActivity, clazz));
                    } else {
                        Utils.showPromptDialog(mContext, "Failed to download " + code);
                    }
                }
            });
            dialog.downloadDefaultFont(device);
        } else {
            mActivity.startActivity(new Intent(mActivity, clazz));
        }
    }

    private void delete() {
        // Reuses an open confirmation instead of stacking a second one.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) return;
        mDeleteDialog = new PromptDialog(mContext);
        mDeleteDialog.setListener(new PromptDialog.PromptListener() {
            @Override
            public void onCanceled() {

            }

            @Override
            public void onConfirmed() {
                int ret = ApplicationContext.getInstance().getWorksManager().deleteWorks(mWorks);
                ToastUtil.deleteToast(mContext, ret);
                // Only a zero result from deleteWorks counts as success. On success it clears the
                // download ids for the work's worksId, closes this dialog, then notifies the
                // listener.
                if (ret == 0) {
                    Utils.executeDeleteDownIds(mWorks.getWorksId());
                    dismiss();
                    onDeleted();
                }
            }
        });
        mDeleteDialog.showDelete();
    }

    /**
     * Without an LED every work passes. With one, type 2 works must pass the frame check and type
     * 1 works the character check, and any other type passes.
     */
    private boolean checkWorks() {
        if (!Utils.isLEDAvailable()) return true;
        if (mWorks.getType() == 2) {
            if (!Utils.checkFrames(mContext, mWorks)) return false;
        }
        if (mWorks.getType() == 1) {
            if (!Utils.checkCharacters(mContext, mWorks)) return false;
        }
        return true;
    }

    private void uploadOss(Device device, OSSConfig config) {
        // The work's image is a Base64 string. It is decoded and written to a local file named
        // after the OSS object name with OssManager.DIR_WORK removed.
        byte[] decode = Base64.decode(mWorks.getImage(), Base64.DEFAULT);
        String objectName = FileUtil.getFileNameOfWork();
        String localPath = FileUtil.saveWorksGif(decode, objectName.replace(OssManager.DIR_WORK, ""));
        // An empty path means the file could not be written, so the chain stops before contacting
        // OSS.
        if (Utils.isEmptyString(localPath)) {
            ToastUtil.uploadToast(mContext, -1);
            hideLoadingDialog();
            return;
        }
        new OssManager(mContext, config).asyncPutImage(objectName, localPath, new OssManager.OssManagerListener() {
            @Override
            public void onSuccess(int code, String name) {
                // The success callback hops to the UI thread before starting the server request.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadWorks(device, name, localPath);
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                ToastUtil.uploadToast(mContext, -1);
                // On an OSS failure the local file is removed. hideLoadingDialog posts to the UI
                // thread itself, so calling it from this callback is allowed.
                FileUtil.deleteFile(localPath);
                hideLoadingDialog();
            }

            @Override
            public void onProgress(int progress, int total) {
            }
        });
    }

    /**
     * Posts the upload form of the work, built by newWorks, as a JSON body. The local file is
     * removed only when the server answers code 0.
     */
    private void uploadWorks(Device device, String objectName, String localPath) {
        Works works = newWorks(mWorks, device, objectName);
        String json = JSON.toJSONString(works);
        RequestBody body = RequestBody.create(json, Constants.CONTENT_TYPE);
        Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
        RetrofitClient.getInstance().getApi().worksUpload(body).compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                .subscribe(bean -> {
                    hideLoadingDialog();
                    if (bean.getCode() == 0) {
                        ToastUtil.uploadToast(mContext, 0);
                        FileUtil.deleteFile(localPath);
                    } else {
                        ToastUtil.show(bean.getMsg());
                    }
                }, throwable -> {
                    hideLoadingDialog();
                    ToastUtil.uploadToast(mContext, -1);
                });
    }

    private void onDeleted() {
        if (listener != null) listener.onDeleted();
    }

    /**
     * Posts to the UI thread and checks both null and visibility, so it can be called from any
     * callback, including the PlayUtil completion.
     */
    private void hideLoadingDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Looks up the font whose id matches the first stored dot-matrix font of the first item, using
     * id 0 when there is none. If no font has that id, it returns the device's font instead.
     * Otherwise it returns the stored font object from the item rather than the one found by the
     * lookup.
     */
    private Font getFont(Works works) {
        SingleWork singleWork = works.getItems()[0];
        int rowId = 0;
        if (singleWork.getDzkFonts() != null && singleWork.getDzkFonts().length > 0) {
            rowId = singleWork.getDzkFonts()[0].getRowId();
        }
        Font font = ApplicationContext.getInstance().getFontManager().getFontById(rowId);
        if (font == null) {
            Device device = works.getDevice();
            return ApplicationContext.getInstance().getFontManager().getFontOfDevice(device);
        }
        return singleWork.getDzkFonts()[0];
    }

    /**
     * With no device group (null or 0), the work's device is returned only if it has hardware or
     * firmware info. Grouped works always return their device as stored.
     */
    private Device getDevice(Works works) {
        if (works.getDeviceGroupId() == null || works.getDeviceGroupId() == 0) {
            Device device = works.getDevice();
            // a device without any hardware or firmware info is treated as unknown
            boolean exist = device.getHardwareType() != 0 || device.getFirmwareVersion() != 0 || device.getHardwareVersion() != 0;
            return exist ? device : null;
        } else {
            return works.getDevice();
        }
    }

    /**
     * All changes below apply to the Works returned by Utils.parseObject, not to originalWorks
     * directly.
     */
    private Works newWorks(Works originalWorks, Device device, String objectName) {
        Works works = Utils.parseObject(originalWorks, Works.class);
        // Type 1 works get their resolved font set before the items are serialized.
        if (works.getType() == 1) works.setFont(getFont(works));
        // The items are turned into JSON, GZIP-compressed, then Base64-encoded. This must happen
        // before setItems(null) below clears them.
        String itemsCompress = CompressUtil.encodeBase64(CompressUtil.GZIPCompress(Utils.toJSONString(works.getItems())));
        works.setDevice(device);
        // The inline image is dropped and replaced by the OSS object name, so the request carries
        // a reference instead of the picture data.
        works.setImage(null);
        works.setPicture(objectName);
        works.setPlatform(3);
        works.setTagIds(new int[]{1});
        works.setDeviceGroup(null);
        works.setItemsCompress(itemsCompress);
        works.setItems(null);
        return works;
    }

    /**
     * Starts a thread whose only step is to post ImageUtil.showImage to the UI thread, so the
     * image view is always touched on the UI thread.
     */
    private void showImage() {
        new Thread() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.showImage(mWorks.getImage(), mImageWorks);
                    }
                });
            }
        }.start();
    }
}
