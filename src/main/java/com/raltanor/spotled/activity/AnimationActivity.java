/*
 * Edits a frame-by-frame animation for an LED device, with a grid of frames in AnimationAdapter, a
 * duration slider (SpecialEffectsView), a preview image, and tool, save and play buttons. Frames
 * come from GraffitiActivity, the photo album or the camera. Each path stores its inputs in the
 * shared DataHolder, launches another screen through BaseActivity.launch, and merges the frames it
 * reads back from DataHolder into the adapter. When DataHolder holds "works", the stored Works is
 * loaded from WorksManager and saving updates it in place; otherwise saving creates a new Works
 * named through a dialog. Preview rendering and saving run off the main thread and post their UI
 * work back with runOnUiThread, with the loading dialog shown before and dismissed after.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.LEDSetter;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.AnimationAdapter;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.WorksManager;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.util.gif.GifImageDecoder;
import com.raltanor.spotled.view.EditTextDialog;
import com.raltanor.spotled.view.PromptDialog;
import com.raltanor.spotled.view.SpecialEffectsView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnimationActivity extends BaseActivity implements LEDService.LEDServiceListener, View.OnClickListener {

    private ImageView mImagePreview;
    private SpecialEffectsView mSpecialEffectsView;
    private RecyclerView mRecyclerAnimation;
    private AnimationAdapter mAnimationAdapter;
    private EditTextDialog mEditTextDialog;
    private Works mWorks;
    private Device mDevice;
    private Uri cameraUri;
    private String md5 = "";
    /**
     * Drag-to-reorder for the frame grid; tool() attaches it only while the adapter is in
     * operation mode, and onDeleted detaches it. Long press starts a drag, and swiping is off
     * because the swipe flags passed to makeMovementFlags are 0.
     */
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A grid has neighbours on every side, so it can drag in all four directions; a plain
            // linear list only drags vertically; any other manager gets no drag at all.
            int dragFlags = 0;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (manager instanceof LinearLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // The last adapter position is never a drop target, so no frame can be moved onto it;
            // the drag is rejected and the adapter is left unchanged.
            if (toPosition == mAnimationAdapter.getItemCount() - 1) return false;
            mAnimationAdapter.moveAnimation(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registering as an LED listener lets disconnects and finished commands dismiss the
        // loading dialog; onDestroy removes the listener again.
        ApplicationContext.getInstance().getLedService().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.dismiss(mLoadingDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared DataHolder so the "works", "data", "device", "image" and "max_number"
        // values this editor used are not read by a later screen.
        DataHolder.getInstance().clear();
        ApplicationContext.getInstance().getLedService().removeListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_animation;
    }

    @Override
    protected int getTitleBar() {
        return R.string.animation;
    }

    @Override
    public void onLEDConnected() {

    }

    @Override
    public void onLEDDisconnected() {
        Utils.dismiss(mLoadingDialog);
    }

    @Override
    public void onLEDConnecting() {

    }

    @Override
    public void onCommandExecutionDone(int commandIdentifier) {
        // Every finished command hides the loading dialog, whatever its identifier.
        Utils.hideLoadingDialog(mLoadingDialog);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onClick(View v) {
        // Checked separately from the save/play chain below; the ids differ, so at most one action
        // runs per click.
        if (v.getId() == R.id.iv_tool) {
            tool();
        }

        if (v.getId() == R.id.iv_save_animation) {
            save();
        } else if (v.getId() == R.id.iv_play_animation) {
            play();
        }
    }

    private void initViews() {
        mImagePreview = findViewById(R.id.iv_preview);
        mSpecialEffectsView = findViewById(R.id.view_special_effects);
        mRecyclerAnimation = findViewById(R.id.rv_works);

        // Sets the slider's upper bound; getDurationTime turns the slider position into a keep
        // time through Utils.getKeepTime.
        mSpecialEffectsView.setTimeMax(400);
        mSpecialEffectsView.showMode(false);
        // The adapter starts empty with a frame cap from Utils.getMaxFramesOfAnimation; getData
        // then replaces the cap with the device's own maximum.
        mAnimationAdapter = new AnimationAdapter(this, new ArrayList<>(), Utils.getMaxFramesOfAnimation());
        mRecyclerAnimation.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mRecyclerAnimation.setAdapter(mAnimationAdapter);
        mAnimationAdapter.setListener(new AnimationAdapter.OnClickListener() {

            @Override
            public void onAnimationAdded() {
                addAnimation(null);
            }

            @Override
            public void onItemClicked(SingleWork work) {
                addAnimation(work);
            }

            @Override
            public void onPhotoClicked() {
                camera();
            }

            @Override
            public void onPicClicked() {
                photo();
            }

            @Override
            public void onDeleted() {
                // When the adapter is down to one item, the preview is cleared, operation mode is
                // switched off and the drag helper is detached.
                if (mAnimationAdapter.getItemCount() == 1) {
                    mImagePreview.setImageBitmap(null);
                    mAnimationAdapter.setOperation(false);
                    mItemTouchHelper.attachToRecyclerView(null);
                }
            }

        });

        // getData must run before preview(true), because preview(true) returns at once unless
        // getData has set mWorks.
        getData();
        setTitle("");
        preview(true);
    }

    /**
     * Two sources: a saved Works under "works", or a bare frame list under "data" with its Device
     * under "device". mDevice is resolved through Utils.getDevice first, even for a null works, so
     * the frame cap is set before either branch.
     */
    private void getData() {
        Works works = (Works) DataHolder.getInstance().getData("works");

        mDevice = Utils.getDevice(works);
        mAnimationAdapter.setMaxNumberOfFrames(mDevice.getMaxNumberOfFrames());

        if (works == null) {
            Object temp = DataHolder.getInstance().getData("data");

            if (temp != null) {
                mDevice = (Device) DataHolder.getInstance().getData("device");
                List<SingleWork> list = (List<SingleWork>) temp;
                mAnimationAdapter.setAnimation(list);
                // Without a stored Works there is no saved image, so the preview is a GIF built
                // from the passed frames.
                preview();
            }

            return;
        }

        mWorks = ApplicationContext.getInstance().getWorksManager().getWorks(works.getId());
        // The stored keep time is turned back into a slider position; getDurationTime does the
        // reverse when saving or playing.
        int time = Utils.calculationKeepTime(mWorks.getKeepTime());
        mSpecialEffectsView.setProgress(time);
        List<SingleWork> list = new ArrayList<>();
        // The Works array is copied into an ArrayList so the adapter can add, move and delete
        // frames.
        Collections.addAll(list, mWorks.getItems());
        mAnimationAdapter.setAnimation(mWorks, list);
    }

    private void addAnimation(SingleWork work) {
        work = Utils.parseObject(work, SingleWork.class);
        DataHolder dataHolder = DataHolder.getInstance();
        // GraffitiActivity is opened with the device and the frame under DataHolder keys; the
        // frame is null when a new frame is added. Its result goes to addGraffitiResult.
        dataHolder.saveData("device", mDevice);
        dataHolder.saveData("data", work);
        Intent intent = new Intent(this, GraffitiActivity.class);
        intent.putExtra("data", true);

        launch(intent, new OnStartActivityForResultListener() {

            @Override
            public void onStartForActivityResult(int resultCode, Intent data) {
                addGraffitiResult(resultCode, data);
            }

        });
    }

    private void photo() {
        // Nothing opens once the adapter count reaches the device's frame maximum.
        if (mAnimationAdapter.count() >= mDevice.getMaxNumberOfFrames()) {
            ToastUtil.show(getString(R.string.pictures_is_full));
            return;
        }

        permissionLaunch(Constants.CAMERA_PERMISSIONS, new OnRequestMultiplePermissionsListener() {

            @Override
            public void onResult(boolean allGranted) {
                if (!allGranted) return;
                // Clearing the camera URI makes photoResult take the picture URI from the album's
                // returned intent instead of an earlier camera shot.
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

    private void camera() {
        if (mAnimationAdapter.count() >= mDevice.getMaxNumberOfFrames()) {
            ToastUtil.show(getString(R.string.pictures_is_full));
            return;
        }

        AnimationActivity context = this;

        permissionLaunch(Constants.CAMERA_PERMISSIONS, new OnRequestMultiplePermissionsListener() {

            @Override
            public void onResult(boolean allGranted) {
                if (!allGranted) return;
                // TakePicture writes the photo to this URI; a null URI ends the flow before the
                // camera opens.
                cameraUri = Utils.getPhotoUri(context);
                if (cameraUri == null) return;

                takePictureLaunch(cameraUri, new OnTakePictureListener() {

                    @Override
                    public void onResult(boolean result) {
                        // The camera gives no intent, so photoResult is called with (0, null) and
                        // reads the picture from cameraUri.
                        if (result) photoResult(0, null);
                    }

                });
            }

        });

    }

    /**
     * Toggles operation mode and attaches drag only while it is on. The MD5 of the frames' JSON is
     * compared with the hash kept from the last toggle, so the preview is rebuilt only when the
     * frames have changed. Example: entering the mode stores hash A without rendering, because
     * updatePreview skips in operation mode. Leaving after a reorder gives hash B, which differs
     * from A, so the GIF is rebuilt. Leaving without changes gives A again, so no render happens.
     */
    private void tool() {
        List<SingleWork> list = mAnimationAdapter.getAnimation();

        if (list.size() == 0) {
            ToastUtil.show(getString(R.string.animation_cannot_empty));
            return;
        }

        mAnimationAdapter.setOperation();
        boolean isOperation = mAnimationAdapter.isOperation();
        mItemTouchHelper.attachToRecyclerView(isOperation ? mRecyclerAnimation : null);
        String text = Utils.toJSONString(list);
        String md5 = Utils.MD5(text);

        if (!md5.equals(this.md5)) {
            updatePreview();
        }

        this.md5 = md5;
    }

    /**
     * The loading dialog is shown on the UI thread before the save work moves to a plain
     * background thread.
     */
    private void save() {
        mLoadingDialog = Utils.showLoadingDialog(this);

        new Thread() {
            public void run() {
                saveAnimation();
            }
        }.start();
    }

    private void saveAnimation() {
        List<SingleWork> list = mAnimationAdapter.getAnimation();

        if (list.size() == 0) {
            ToastUtil.show(getString(R.string.animation_cannot_empty));
            cancel();
            return;
        }

        SingleWork[] items = list.toArray(new SingleWork[0]);
        int time = getDurationTime();
        // The thumbnail is built by ImageUtil.getImage from the device and all frames.
        String image = ImageUtil.getImage(mDevice, list);

        if (mWorks != null) {
            update(items, image);
            return;
        }

        // A new Works is only created in memory here; it is stored once the user confirms a name
        // in showEditTextDialog.
        Works works = new Works(0, 2, "", items, 0, mDevice);
        works.setImage(image);
        works.setKeepTime(time);
        // The loading dialog is dismissed before the name dialog opens, and the dialog itself is
        // created on the UI thread.
        cancel();
        runOnUiThread(() -> showEditTextDialog(works));
    }

    private void showEditTextDialog(Works works) {
        mEditTextDialog = new EditTextDialog(this);

        mEditTextDialog.setListener(new EditTextDialog.EditTextListener() {

            @Override
            public void onConfirmed(String text) {
                // A rejected name or a non-zero result from Utils.saveWorks returns before
                // dismiss, so the dialog stays open for another attempt.
                if (!CheckUtil.checkWorksName(AnimationActivity.this, text)) return;
                works.setName(text);

                if (Utils.saveWorks(AnimationActivity.this, works) != 0)
                    return;

                mEditTextDialog.dismiss();
                mEditTextDialog = null;
            }

            @Override
            public void onCanceled() {
                AnimationActivity.this.cancel();
                mEditTextDialog = null;
            }

        });

        mEditTextDialog.show();
    }

    private void update(SingleWork[] items, String image) {
        WorksManager worksManager = ApplicationContext.getInstance().getWorksManager();
        mWorks.setKeepTime(getDurationTime());
        mWorks.setItems(items);
        mWorks.setImage(image);
        // The device the LED service has connected to is saved with the works when
        // Utils.isLEDAvailable is true; otherwise the editor's own device is saved.
        Device device = Utils.isLEDAvailable() ? ApplicationContext.getInstance().getDevice() : mDevice;
        mWorks.setDevice(device);
        int result = worksManager.updateWorks(mWorks);
        ToastUtil.saveToast(this, result);
        // Only a result of 0 goes on to dismiss the loading dialog, run Utils.executeDeleteDownIds
        // for the works id and call Utils.updateWorks.
        if (result != 0) return;
        cancel();
        Utils.executeDeleteDownIds(mWorks.getWorksId());
        Utils.updateWorks(this, mWorks);
    }

    private void play() {
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        LEDSetter ledSetter = applicationContext.getLedSetter();
        ledSetter.showProgress(this);

        // playAnimation runs after a 200 ms timer on both the success and the error path, so the
        // timer's outcome never stops playback. The subscription is bound to the activity
        // lifecycle through RxScheduler.bindLifecycleDestroy.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(s -> playAnimation(), error -> playAnimation());
    }

    private void playAnimation() {
        List<SingleWork> list = mAnimationAdapter.getAnimation();
        SingleWork[] items = list.toArray(new SingleWork[0]);
        int time = getDurationTime();
        // Frames are sent in their current adapter order, with the same duration that saving uses.
        PlayUtil.playAnimation(this, mDevice, items, 2, time, 0, null);
    }

    private void delete() {
        PromptDialog dialog = new PromptDialog(this);

        dialog.setListener(new PromptDialog.PromptListener() {

            @Override
            public void onConfirmed() {
                deleteWorks();
            }

            @Override
            public void onCanceled() {

            }

        });

        dialog.showDelete();
    }

    private void deleteWorks() {
        WorksManager worksManager = ApplicationContext.getInstance().getWorksManager();
        int result = worksManager.deleteWorks(mWorks);
        ToastUtil.deleteToast(this, result);
        Utils.updateWorks(this, mWorks, -1);
    }

    private void cancel() {
        Utils.dismiss(mLoadingDialog);
    }

    /**
     * save, update and play all take their duration from here, so the three always agree for the
     * same slider position.
     */
    private int getDurationTime() {
        int time = mSpecialEffectsView.getProgress();
        time = Utils.getKeepTime(time);
        return time;
    }

    private void addGraffitiResult(int resultCode, Intent data) {
        // Only result code 1 is handled; any other code leaves the adapter and DataHolder as they
        // are.
        if (resultCode != 1) return;
        DataHolder dataHolder = DataHolder.getInstance();
        SingleWork work = (SingleWork) dataHolder.getData("data");

        if (work != null) {
            mAnimationAdapter.saveAnimation(work);
            updatePreview();
        }

        if (data != null) {
            int id = data.getIntExtra("id", 0);
            // A non-zero "id" extra deletes the frame with that id from the adapter; 0 means there
            // is nothing to delete.
            if (id != 0) mAnimationAdapter.deleteAnimation(id);
        }

        // Clearing "data" stops a later graffiti or picture result from reading this frame again.
        dataHolder.saveData("data", null);
    }

    private void photoResult(int resultCode, Intent dataIntent) {
        Uri uri = cameraUri;
        // A pending camera URI wins. photo() clears it, so album picks fall back to the returned
        // intent's data.
        if (uri == null) uri = dataIntent == null ? null : dataIntent.getData();

        if (uri == null) return;
        String path = FileUtil.getImagePath(this, uri);
        if (Utils.isEmptyString(path)) return;
        DataHolder dataHolder = DataHolder.getInstance();
        dataHolder.saveData("image", path);
        dataHolder.saveData("device", mDevice);
        int count = mAnimationAdapter.count();
        // The picker is told how many frames still fit, for example max 20 with 15 in use gives 5
        // under "max_number".
        int number = mDevice.getMaxNumberOfFrames() - count;
        dataHolder.saveData("max_number", number);
        GifImageDecoder imageDecoder = new GifImageDecoder();
        // GIF files open GifActivity and other images open PictureClipActivity; both results go
        // through gifResult.
        Class<?> cls = imageDecoder.isGif(path) ? GifActivity.class : PictureClipActivity.class;
        Intent intent = new Intent(this, cls);

        launch(intent, new OnStartActivityForResultListener() {

            @Override
            public void onStartForActivityResult(int resultCode, Intent data) {
                gifResult(resultCode, data);
            }

        });
    }

    private void gifResult(int resultCode, Intent data) {
        if (resultCode != 1) return;
        Object temp = DataHolder.getInstance().getData("data");
        List<SingleWork> list = new ArrayList<>();

        // "data" may hold one SingleWork or a List; both are normalised into a list, and any other
        // value appends an empty list.
        if (temp instanceof SingleWork) {
            list.add((SingleWork) temp);
        } else if (temp instanceof List) {
            list = (List<SingleWork>) temp;
        }

        mAnimationAdapter.addAnimation(list);
        updatePreview();
    }

    private void updatePreview() {
        // Skipped in operation mode; tool() catches up through its hash check when the mode is
        // left.
        if (!mAnimationAdapter.isOperation()) {
            preview();
        }
    }

    private void preview() {
        preview(false);
    }

    private void preview(boolean originImage) {
        // originImage shows the stored works image and needs mWorks; otherwise a GIF is rendered
        // from the current frames.
        if (originImage && mWorks == null) return;
        mLoadingDialog = Utils.showLoadingDialog(this);
        // Rendering runs in SyncTask off the UI thread; showImagePreview dismisses the dialog
        // opened here.
        new SyncTask(() -> showPreview(originImage)).execute();
    }

    private void showPreview(boolean originImage) {
        if (originImage) {
            runOnUiThread(() -> showImagePreview(mWorks, null));
            return;
        }

        List<SingleWork> list = mAnimationAdapter.getAnimation();
        // Builds the GIF bytes from all current frames for the device, passing 200 to
        // ImageUtil.createGif.
        byte[] bytes = ImageUtil.createGif(mDevice, list, 200);
        runOnUiThread(() -> showImagePreview(null, bytes));
    }

    /**
     * Each caller passes exactly one non-null argument; the dialog is dismissed in either case.
     */
    private void showImagePreview(Works works, byte[] bytes) {
        if (works != null) ImageUtil.showImage(mWorks, mImagePreview);
        if (bytes != null) ImageUtil.showImage(bytes, mImagePreview);
        Utils.dismiss(mLoadingDialog);
    }

}
