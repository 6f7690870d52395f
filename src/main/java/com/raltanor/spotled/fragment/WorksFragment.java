/*
 * Runs the works screen. It has two tabs: one shows the locally saved works for the current LED
 * device in a two-column grid loaded page by page on worker threads, and the other shows that
 * device's playlists. Around them sit a connection header and shortcut tiles that open the editing
 * activities. LEDService callbacks and EventBus events trigger refreshes through updateView and
 * updateList. The DataHolder singleton carries arguments and results between this fragment and the
 * activities it opens. MainActivity runs the permission requests, result-returning launches and
 * photo capture. isLocal picks which list is visible and which adapter updateBlank counts, and
 * each view refresh posts the device's details to a server to decide whether the information icon
 * carries an upgrade marker.
 */
package com.raltanor.spotled.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.Event;
import com.raltanor.spotled.FirmwareUpdater;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AIActivity;
import com.raltanor.spotled.activity.AnimationActivity;
import com.raltanor.spotled.activity.BaseActivity;
import com.raltanor.spotled.activity.BluetoothActivity;
import com.raltanor.spotled.activity.GifActivity;
import com.raltanor.spotled.activity.GraffitiActivity;
import com.raltanor.spotled.activity.HardwareInformationActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.MaterialListActivity;
import com.raltanor.spotled.activity.MusicPlayerActivity;
import com.raltanor.spotled.activity.PictureClipActivity;
import com.raltanor.spotled.activity.TextActivity;
import com.raltanor.spotled.adapter.EndLessOnScrollListener;
import com.raltanor.spotled.adapter.PlaylistAdapter;
import com.raltanor.spotled.adapter.WorksAdapter;
import com.raltanor.spotled.databinding.AlertSelectPhotoAlbumBinding;
import com.raltanor.spotled.entity.BluetoothDevice;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.PlaylistManager;
import com.raltanor.spotled.manager.WorksManager;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.StatusBarUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.util.gif.GifImageDecoder;
import com.raltanor.spotled.view.DownloadFontDialog;
import com.raltanor.spotled.view.LoadingDialog;
import com.raltanor.spotled.view.PressImageView;
import com.raltanor.spotled.view.WorksDetailDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorksFragment extends Fragment implements LEDService.LEDServiceListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Both are captured in onCreateView and used later by callbacks, including runOnUiThread calls
     * made from worker threads.
     */
    private Context context;
    private Activity activity;

    /**
     * The works adapter is filled page by page by getWorks. The playlist adapter is replaced whole
     * by updatePlaylist.
     */
    private WorksAdapter mAdapterWorks;
    private PlaylistAdapter mAdapterPlaylist;

    private LoadingDialog mLoadingDialog;
    private WorksDetailDialog mWorksDetailDialog;
    /**
     * Holds the current page and page size; updateWorks and refreshWorks reset it before fetching
     * again.
     */
    private EndLessOnScrollListener mScrollListener;
    private Dialog mSelectPhoneAlbumDialog;

    private ConstraintLayout mLayoutNotConnected;
    private ConstraintLayout mLayoutConnectBluetooth;
    private ConstraintLayout mLayoutConnected;
    private ConstraintLayout mLayoutContent;
    private ConstraintLayout mLayoutBlank;
    private TextView mTextDeviceName;
    private TextView mTextDeviceModel;
    private TextView mTextLocalGallery;
    private TextView mTextPlaylist;
    private ImageView mImageLight;
    private PressImageView mImageInformation;
    private ImageView mImageLocalGallerySel;
    private ImageView mImagePlaylistSel;
    private PressImageView mImageAddPlaylist;
    private RecyclerView mRecyclerWorks;
    private RecyclerView mRecyclerPlaylist;
    private LinearLayout mLayoutGraffiti;
    private LinearLayout mLayoutAnimation;
    private LinearLayout mLayoutMusic;
    private LinearLayout mLayoutPicture;
    private LinearLayout mLayoutPhotograph;
    private LinearLayout mLayoutText;

    /**
     * True while the local gallery tab is shown. It decides every tab widget in showLocalGallery
     * and which adapter updateBlank counts.
     */
    private boolean isLocal = true;
    /**
     * Non-null only after toPhotograph obtained a capture target. pictureResult prefers it over
     * the returned intent data, so toPicture and onKeyDown clear it.
     */
    private Uri cameraUri;

    /**
     * Set by deviceUpgrade when the server's details differ from the device's, which selects the
     * information icon with the marker. It is cleared on disconnect and when a firmware update
     * completes.
     */
    private boolean isUpgraded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and views are bound first, then both lists are set up, the
        // initial tab state is applied and the data load starts. Listeners are attached
        // afterwards. Registration with LEDService and EventBus comes last and is undone in
        // onDestroyView.
        View rootView = inflater.inflate(R.layout.fragment_works, container, false);
        this.context = getContext();
        this.activity = getActivity();

        mLayoutNotConnected = rootView.findViewById(R.id.cl_not_connected);
        mLayoutConnectBluetooth = rootView.findViewById(R.id.cl_connect_bluetooth);
        mLayoutConnected = rootView.findViewById(R.id.cl_connected);
        mLayoutContent = rootView.findViewById(R.id.cl_content);
        mLayoutBlank = rootView.findViewById(R.id.cl_blank);
        mTextDeviceName = rootView.findViewById(R.id.tv_device_name);
        mTextDeviceModel = rootView.findViewById(R.id.tv_device_model);
        mTextLocalGallery = rootView.findViewById(R.id.tv_local_gallery);
        mTextPlaylist = rootView.findViewById(R.id.tv_playlist);
        mImageLight = rootView.findViewById(R.id.iv_light);
        mImageInformation = rootView.findViewById(R.id.iv_information);
        mImageLocalGallerySel = rootView.findViewById(R.id.iv_local_gallery_sel);
        mImagePlaylistSel = rootView.findViewById(R.id.iv_playlist_sel);
        mImageAddPlaylist = rootView.findViewById(R.id.iv_add_playlist);
        mRecyclerWorks = rootView.findViewById(R.id.rv_works);
        mRecyclerPlaylist = rootView.findViewById(R.id.rv_playlist);

        mLayoutGraffiti = rootView.findViewById(R.id.ll_graffiti);
        mLayoutAnimation = rootView.findViewById(R.id.ll_animation);
        mLayoutMusic = rootView.findViewById(R.id.ll_music);
        mLayoutPicture = rootView.findViewById(R.id.ll_picture);
        mLayoutPhotograph = rootView.findViewById(R.id.ll_ai);
        mLayoutText = rootView.findViewById(R.id.ll_text);

        mAdapterWorks = new WorksAdapter(context, new ArrayList<>(), false);
        // The adapter position is captured here and reused later by the detail dialog's delete
        // callback.
        mAdapterWorks.setListener((works, position) -> {
            worksDetail(works, position);
        });
        // Two columns laid out vertically; the same manager is handed to the scroll listener so it
        // can read scroll positions.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerWorks.setLayoutManager(layoutManager);
        mRecyclerWorks.setAdapter(mAdapterWorks);
        setRecyclerLayoutParams();

        // Each page the listener asks for is fetched and appended by getWorks, which never clears
        // the adapter.
        mScrollListener = new EndLessOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int pageSize) {
                getWorks(page, pageSize);
            }
        };
        mRecyclerWorks.addOnScrollListener(mScrollListener);

        mAdapterPlaylist = new PlaylistAdapter(context, new ArrayList<>());
        mAdapterPlaylist.setListener(new PlaylistAdapter.OnClickListener() {
            @Override
            public void onItemClicked(Playlist playlist) {
                // The tapped playlist goes under "data" so MaterialListActivity can edit it;
                // materialListResult later reads "data" back.
                DataHolder.getInstance().saveData("data", playlist);
                toMaterialList(playlist.getDevice());
            }

            @Override
            public void onDeleted(Playlist playlist) {
                // A deletion may leave the list empty, so the blank view is checked again.
                updateBlank();
            }
        });
        LinearLayoutManager playlistLayoutManager = new LinearLayoutManager(context);
        playlistLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerPlaylist.setLayoutManager(playlistLayoutManager);
        mRecyclerPlaylist.setAdapter(mAdapterPlaylist);

        mLayoutConnectBluetooth.setVisibility(View.GONE);
        mTextLocalGallery.setOnClickListener(this);
        mTextPlaylist.setOnClickListener(this);
        // isLocal starts true, so the local gallery tab is shown first; updateList then loads
        // works and playlists together.
        showLocalGallery();
        updateList();

        rootView.findViewById(R.id.iv_icon_bluetooth).setOnClickListener(this);
        rootView.findViewById(R.id.iv_bluetooth_nav).setOnClickListener(this);
        rootView.findViewById(R.id.cl_device_info).setOnClickListener(this);
        rootView.findViewById(R.id.iv_light).setOnClickListener(this);
        rootView.findViewById(R.id.iv_information).setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_playlist).setOnClickListener(this);

        rootView.findViewById(R.id.ll_graffiti).setOnClickListener(this);
        rootView.findViewById(R.id.ll_text).setOnClickListener(this);
        rootView.findViewById(R.id.ll_animation).setOnClickListener(this);
        rootView.findViewById(R.id.ll_music).setOnClickListener(this);
        rootView.findViewById(R.id.ll_picture).setOnClickListener(this);
        rootView.findViewById(R.id.ll_ai).setOnClickListener(this);
        rootView.findViewById(R.id.tv_playlist).setOnClickListener(this);

        // Touch handling only swaps the pressed images; the click listeners set above still open
        // the screens.
        rootView.findViewById(R.id.ll_graffiti).setOnTouchListener(this);
        rootView.findViewById(R.id.ll_text).setOnTouchListener(this);
        rootView.findViewById(R.id.ll_animation).setOnTouchListener(this);
        rootView.findViewById(R.id.ll_music).setOnTouchListener(this);
        rootView.findViewById(R.id.ll_picture).setOnTouchListener(this);
        rootView.findViewById(R.id.ll_ai).setOnTouchListener(this);

        ApplicationContext.getInstance().getLedService().addListener(this);
        // The guard keeps a second register call from reaching EventBus, which throws if a
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the navigator reports fragment 0 as current, so a resume while
        // another fragment is in front changes nothing here. onHiddenChanged covers the case where
        // this fragment is shown again.
        if (ApplicationContext.getInstance().getNavigator().getCurrentFragment() == 0) {
            updateView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These match the registrations made in onCreateView.
        ApplicationContext.getInstance().getLedService().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Open dialogs are closed so their windows do not outlive the fragment's view.
        Utils.dismiss(mSelectPhoneAlbumDialog);

        if (mWorksDetailDialog != null && mWorksDetailDialog.isShowing()) {
            mWorksDetailDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible needs a refresh; hiding leaves the views as they are.
        if (!hidden) {
            this.updateView();
        }
    }

    /**
     * Delivered on the main thread. The mode string routes the event: "works" forwards the work
     * and its type, "upgrade" refreshes the light icon and starts a firmware update, and "light"
     * refreshes only the icon. Other modes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if ("works".equals(event.getMode())) {
            updateWorks(event.getWorks(), event.getType());
        } else if ("upgrade".equals(event.getMode())) {
            updateLight();
            firmwareUpgrade();
        } else if ("light".equals(event.getMode())) {
            updateLight();
        }
    }

    @Override
    public void onLEDConnected() {
        updateView();
    }

    @Override
    public void onLEDDisconnected() {
        // The marker and both lists are reset because getWorks passes 0 for the size when no LED
        // is available, so the works query changes with the connection.
        isUpgraded = false;
        updateView();
        updateList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_local_gallery) {
            showLocal();
        } else if (v.getId() == R.id.tv_playlist) {
            showPlaylist();
        } else if (v.getId() == R.id.iv_icon_bluetooth || v.getId() == R.id.iv_bluetooth_nav
                || v.getId() == R.id.cl_device_info) {
            toBluetooth();
        } else if (v.getId() == R.id.iv_add_playlist) {
            toAddPlaylist();
        } else if (v.getId() == R.id.iv_light) {
            // playScreenSwitch posts its icon update through runOnUiThread, so it does not depend
            // on which thread SyncTask runs it on.
            new SyncTask(this::playScreenSwitch).execute();
        } else if (v.getId() == R.id.iv_information) {
            toInformation();
        } else if (v.getId() == R.id.ll_graffiti) {
            toGraffiti();
        } else if (v.getId() == R.id.ll_text) {
            toText();
        } else if (v.getId() == R.id.ll_animation) {
            toAnimation();
        } else if (v.getId() == R.id.ll_music) {
            toMusic();
        } else if (v.getId() == R.id.ll_picture) {
            toPicture();
        } else if (v.getId() == R.id.ll_ai) {
            toPhotograph();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Unknown views fall back to the graffiti layout and its images. On press the icon and
        // label are hidden and the pressed background is shown. On release or cancel they are restored.
        LinearLayout layout = mLayoutGraffiti;
        int resId = R.mipmap.btn_draw_mind;
        int pressedResId = R.mipmap.btn_draw_mind_hl;
        if (view.getId() == R.id.ll_graffiti) {
            layout = mLayoutGraffiti;
        } else if (view.getId() == R.id.ll_text) {
            layout = mLayoutText;
            resId = R.mipmap.btn_txt_mind;
            pressedResId = R.mipmap.btn_txt_mind_hl;
        } else if (view.getId() == R.id.ll_animation) {
            layout = mLayoutAnimation;
            resId = R.mipmap.btn_gif_mind;
            pressedResId = R.mipmap.btn_gif_mind_hl;
        } else if (view.getId() == R.id.ll_music) {
            layout = mLayoutMusic;
            resId = R.mipmap.btn_music_mind;
            pressedResId = R.mipmap.btn_music_mind_hl;
        } else if (view.getId() == R.id.ll_picture) {
            layout = mLayoutPicture;
            resId = R.mipmap.btn_pic_mind;
            pressedResId = R.mipmap.btn_pic_mind_hl;
        } else if (view.getId() == R.id.ll_ai) {
            layout = mLayoutPhotograph;
            resId = R.mipmap.btn_ai_mind;
            pressedResId = R.mipmap.btn_ai_mind_hl;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            showChildView(layout, false);
            layout.setBackgroundResource(pressedResId);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            showChildView(layout, true);
            layout.setBackgroundResource(resId);
        }
        // Returning false leaves the event unconsumed, so onClick still fires after the press
        // images are swapped.
        return false;
    }

    /**
     * 删除或更新作品
     *
     * @param works 作品
     * @param type  类型 -1 删除 1: 更新 0: 都更新
     */
    public void updateWorks(Works works, int type) {
        // mAdapterWorks is null until onCreateView has run, so events arriving before that are
        // dropped.
        if (mAdapterWorks == null)
            return;
        // Posted to the UI thread because callers may run off it and the work changes adapters and
        // views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateWorks(context, works, type);
            }
        });
    }

    private void updateView() {
        // Runs on resume, when unhidden and on LED connect. It sets the status bar, header
        // visibility, device texts, the server upgrade check and the light icon, in that order.
        StatusBarUtil.transparentStatusBar(WorksFragment.this.getActivity(), R.color.color_BEF000);
        checkConnect();
        updateDeviceModel();
        deviceUpgrade();
        updateLight();
    }

    private void updateList() {
        // Reloads works from the first page, replaces the playlists, then rechecks the blank view
        // and the device texts.
        updateWorks();
        updatePlaylist();
        updateBlank();
        updateDeviceModel();
    }

    private void updatePlaylist() {
        Device selDevice = ApplicationContext.getInstance().getDevice();
        PlaylistManager playlistManager = ApplicationContext.getInstance().getPlaylistManager();
        // The playlist manager may not be ready yet; the adapter then keeps its current data.
        if (playlistManager == null) return;
        // Playlists are filtered by the selected device and its default flag. selDevice is
        // dereferenced here, so it must not be null.
        List<Playlist> list = playlistManager.getPlaylist(selDevice, selDevice.isDefault());
        mAdapterPlaylist.setData(list);
    }

    private void updateDeviceModel() {
        // Without an available LED the header texts are left as they were. Only the connected
        // layout shows them, and that layout is hidden in this state.
        if (Utils.isLEDAvailable()) {
            BluetoothDevice bluetoothDevice = ApplicationContext.getInstance().getLedService().getConnectDevice();
            Device device = ApplicationContext.getInstance().getDevice();
            // The name comes from the Bluetooth connection, while the model text is derived from
            // the app's device record.
            mTextDeviceName.setText(bluetoothDevice.getName());
            mTextDeviceModel.setText(Utils.getDeviceModel(device));
        }
    }

    private void checkConnect() {
        boolean isLEDAvailable = Utils.isLEDAvailable();
        // The two header layouts are always set to opposite visibility.
        mLayoutNotConnected.setVisibility(isLEDAvailable ? View.GONE : View.VISIBLE);
        mLayoutConnected.setVisibility(isLEDAvailable ? View.VISIBLE : View.GONE);
    }

    private void updateWorks(Context context, Works works, int type) {
        // For type 0, a null work rebuilds everything. A work reloads the grid only when the
        // device is the default one or the work's row and column match the device's; for example,
        // a 16-row, 32-column device reloads for a 16x32 work and ignores a 32x32 one.
        if (type == 0) {
            if (works == null) {
                updateList();
                return;
            }
            Device device = ApplicationContext.getInstance().getDevice();
            if (device.isDefault() ||
                    (works.getDevice().getRow() == device.getRow() &&
                            works.getDevice().getCol() == device.getCol())) {
                updateWorks();
                updateBlank();
            }
        } else if (type == -1) {
            // Type -1 removes the work at the adapter position found by its id.
            deleteWorks(mAdapterWorks.getPosition(works.getId()));
        } else {
            // Any other type rereads the work from WorksManager by id and replaces the adapter's
            // copy.
            Works w = ApplicationContext.getInstance().getWorksManager().getWorks(works.getId());
            mAdapterWorks.updateWorks(w);
        }
    }

    private void updateWorks() {
        // Paging state is reset and the adapter emptied before the fetch, so the first page is
        // loaded into an empty grid.
        mScrollListener.reset();
        mAdapterWorks.clear();
        getWorks(mScrollListener.getPage(), mScrollListener.getPageSize());
    }

    private void getWorks(final int page, final int pageSize) {
        // The database query runs on a new plain thread. Only the adapter update and the blank
        // check are posted back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                final Device device = ApplicationContext.getInstance().getDevice();
                // With no LED available, 0 is passed for both column and row.
                final int col = Utils.isLEDAvailable() ? device.getCol() : 0;
                final int row = Utils.isLEDAvailable() ? device.getRow() : 0;
                WorksManager worksManager = ApplicationContext.getInstance().getWorksManager();
                // If the manager is not ready, nothing is appended and the blank view is not
                // refreshed.
                if (worksManager == null) return;
                final List<Works> list = worksManager.getWorks(page, pageSize, col, row);
                activity.runOnUiThread(() -> {
                    mAdapterWorks.addWorks(list);
                    updateBlank();
                });
            }
        }.start();
    }

    private void updateBlank() {
        // Only the visible tab's list is counted. For example, the playlist tab with zero
        // playlists shows the blank view even when works exist.
        int count = isLocal ? mAdapterWorks.count() : mAdapterPlaylist.count();
        mLayoutBlank.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    private void showLocalGallery() {
        // Every tab widget is derived from isLocal alone, so this is the only place tab appearance
        // changes.
        mTextLocalGallery.setTextColor(isLocal ? context.getColor(R.color.textColorPrimary) : context.getColor(R.color.color_666666));
        mTextPlaylist.setTextColor(isLocal ? context.getColor(R.color.color_666666) : context.getColor(R.color.textColorPrimary));
        mImageLocalGallerySel.setVisibility(isLocal ? View.VISIBLE : View.GONE);
        mImagePlaylistSel.setVisibility(isLocal ? View.GONE : View.VISIBLE);

        mImageAddPlaylist.setVisibility(isLocal ? View.GONE : View.VISIBLE);
        mRecyclerWorks.setVisibility(isLocal ? View.VISIBLE : View.GONE);
        mRecyclerPlaylist.setVisibility(isLocal ? View.GONE : View.VISIBLE);
        // Switching tabs changes which list is counted, so the connection header and blank view
        // are rechecked.
        checkConnect();
        updateBlank();
    }

    private void worksDetail(Works works, int position) {
        // A second tap while a detail dialog is open is ignored.
        if (mWorksDetailDialog != null && mWorksDetailDialog.isShowing()) return;

        mLoadingDialog = Utils.showLoadingDialog(context);
        DataHolder.getInstance().clear();

        // Waits 500 ms on the main thread before building the dialog. The error path also calls
        // showDetail, so the loading dialog is dismissed either way.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(aLong -> showDetail(works, position), throwable -> showDetail(works, position));
    }

    private void showDetail(Works works, int position) {
        mWorksDetailDialog = new WorksDetailDialog(context, activity, works);
        mWorksDetailDialog.setListener(new WorksDetailDialog.WorksDetailListener() {
            @Override
            public void onDeleted() {
                // Uses the position captured when the item was tapped, then refreshWorks fetches
                // the last page again.
                deleteWorks(position);
                refreshWorks();
            }
        });
        mWorksDetailDialog.show();
        Utils.dismiss(mLoadingDialog);
    }

    private void deleteWorks(int position) {
        mAdapterWorks.deleteWorks(position);
        updateBlank();
    }

    private void refreshWorks() {
        // The count is read after the deletion. With 25 works left and page size 10, cursor is
        // ceil(2.5) = 3, so the page is set to 2. The fetched page is appended to the adapter
        // without clearing it.
        int count = mAdapterWorks.count();
        if (count == 0) return;
        int cursor = (int) Math.ceil((float) count / mScrollListener.getPageSize());
        mScrollListener.reset();
        mScrollListener.setPage(cursor - 1);
        getWorks(mScrollListener.getPage(), mScrollListener.getPageSize());
    }

    private void showLocal() {
        // No-op when the tab is already active, so repeated taps do not redraw.
        if (isLocal) return;
        isLocal = true;
        showLocalGallery();
    }

    private void showPlaylist() {
        if (!isLocal) return;
        isLocal = false;
        showLocalGallery();
    }

    private void toBluetooth() {
        // Stops if Bluetooth could not be enabled or, on Android P and later, if GPS is off.
        if (!checkBluetooth()) return;
        // Android 12 (S) and later ask for the Bluetooth permission set, and earlier versions ask
        // for the location set. Denial stops here, and the null listener means no result is
        // handled.
        launch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Constants.BLUETOOTH_PERMISSIONS : Constants.LOCATION_PERMISSIONS, new BaseActivity.OnRequestMultiplePermissionsListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) return;
                DataHolder.getInstance().clear();
                Intent intent = new Intent(context, BluetoothActivity.class);
                launch(intent, null);
            }
        });
    }

    private void toAddPlaylist() {
        // DataHolder is cleared so MaterialListActivity receives only the device under "device"
        // and no playlist under "data".
        DataHolder.getInstance().clear();
        Device device = ApplicationContext.getInstance().getDevice();
        toMaterialList(device);
    }

    private void toInformation() {
        if (!checkBluetooth()) return;
        // Without a connected LED, the user is sent to the Bluetooth screen instead of the
        // hardware information screen.
        if (!Utils.isLEDAvailable()) {
            startActivity(new Intent(context, BluetoothActivity.class));
            return;
        }
        DataHolder.getInstance().clear();
        startActivity(new Intent(context, HardwareInformationActivity.class));
    }

    private void toGraffiti() {
        DataHolder.getInstance().clear();
        startActivity(new Intent(context, GraffitiActivity.class));
    }

    private void toAnimation() {
        DataHolder.getInstance().clear();
        startActivity(new Intent(context, AnimationActivity.class));
    }

    private void toMusic() {
        DataHolder.getInstance().clear();
        // DataHolder is cleared once before the audio permission request and again once it is
        // granted.
        launch(Constants.AUDIO_PERMISSIONS, new BaseActivity.OnRequestMultiplePermissionsListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) return;
                DataHolder.getInstance().clear();
                startActivity(new Intent(context, MusicPlayerActivity.class));
            }
        });
    }

    private void selectPhoneAlbumDialog() {
        // Builds a bottom dialog with photograph, phone album and cancel options. The guard stops
        // a second copy while one is showing.
        if (mSelectPhoneAlbumDialog != null && mSelectPhoneAlbumDialog.isShowing()) return;

        AlertSelectPhotoAlbumBinding binding = AlertSelectPhotoAlbumBinding.inflate(LayoutInflater.from(context));
        binding.tvPhotograph.setOnClickListener(view -> toPhotograph());
        binding.tvPhoneAlbum.setOnClickListener(view -> toPicture());
        binding.tvCancel.setOnClickListener(view -> Utils.dismiss(mSelectPhoneAlbumDialog));

        mSelectPhoneAlbumDialog = new Dialog(context, R.style.BottomDialog);
        mSelectPhoneAlbumDialog.setContentView(binding.getRoot());

        Window window = mSelectPhoneAlbumDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        mSelectPhoneAlbumDialog.show();
    }

    /**
     * Opens AIActivity directly, with no DataHolder reset or permission request.
     */
    private void toAI() {
        Intent intent = new Intent(context, AIActivity.class);
        startActivity(intent);
    }

    private void toPicture() {
        DataHolder.getInstance().clear();
        launch(Constants.CAMERA_PERMISSIONS, new BaseActivity.OnRequestMultiplePermissionsListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) return;
                Utils.dismiss(mSelectPhoneAlbumDialog);
                // cameraUri is cleared so pictureResult takes the image from the picker's returned
                // data.
                cameraUri = null;
                Intent intent = Utils.openAlbum();
                launch(intent, new BaseActivity.OnStartActivityForResultListener() {
                    @Override
                    public void onStartForActivityResult(int resultCode, Intent data) {
                        pictureResult(resultCode, data);
                    }
                });
            }
        });
    }

    private void toPhotograph() {
        DataHolder.getInstance().clear();
        launch(Constants.CAMERA_PERMISSIONS, new BaseActivity.OnRequestMultiplePermissionsListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) return;
                // A capture target URI is created first, and a null one aborts before the camera
                // opens.
                cameraUri = Utils.getPhotoUri(context);
                if (cameraUri == null) return;
                Utils.dismiss(mSelectPhoneAlbumDialog);
                launch(cameraUri, new BaseActivity.OnTakePictureListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (!success) return;
                        // The image is already written at cameraUri, so pictureResult gets no
                        // result code or intent.
                        pictureResult(0, null);
                    }
                });
            }
        });
    }

    private void toText() {
        DataHolder.getInstance().clear();
        // If the device already has a font, TextActivity opens at once. Otherwise the default font
        // for the device is downloaded first.
        Font font = ApplicationContext.getInstance().getFontManager().getFontOfDevice();
        if (font != null) {
            startActivity(new Intent(context, TextActivity.class));
        } else {
            Device device = ApplicationContext.getInstance().getDevice();
            DownloadFontDialog downloadFontDialog = new DownloadFontDialog(context);
            downloadFontDialog.setListener(new DownloadFontDialog.DownloadFontListener() {
                @Override
                public void onDownloadDone(int errno, Font font) {
                    if (errno != 0) {
                        // errno -2 gives "Font already exists"; any other non-zero errno gives the
                        // generic message. The code is appended, for example "Font already exists
                        // -2".
                        String text = errno == -2 ? "Font already exists" : "Failed to download font";
                        Utils.showPromptDialog(context, text + " " + errno);
                        return;
                    }
                    startActivity(new Intent(context, TextActivity.class));
                }
            });
            downloadFontDialog.downloadDefaultFont(device);
        }
    }

    private void showChildView(LinearLayout layout, boolean selected) {
        // Each tile must hold an ImageView at child 0 and a TextView at child 1; any other layout
        // fails these casts.
        ImageView imageView = (ImageView) layout.getChildAt(0);
        TextView textView = (TextView) layout.getChildAt(1);
        imageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        textView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    private void toMaterialList(Device device) {
        // The device goes under "device" for MaterialListActivity; its result is handled in
        // materialListResult.
        DataHolder.getInstance().saveData("device", device);
        Intent intent = new Intent(context, MaterialListActivity.class);
        launch(intent, new BaseActivity.OnStartActivityForResultListener() {
            @Override
            public void onStartForActivityResult(int resultCode, Intent data) {
                materialListResult(resultCode, data);
            }
        });
    }

    /**
     * All three launch overloads cast the host to MainActivity, so this fragment must be hosted by
     * it.
     */
    private void launch(Intent intent, BaseActivity.OnStartActivityForResultListener listener) {
        ((MainActivity) getActivity()).launch(intent, listener);
    }

    private void launch(String[] permissions, BaseActivity.OnRequestMultiplePermissionsListener listener) {
        ((MainActivity) getActivity()).permissionLaunch(permissions, listener);
    }

    private void launch(Uri uri, BaseActivity.OnTakePictureListener listener) {
        ((MainActivity) getActivity()).takePictureLaunch(uri, listener);
    }

    private void materialListResult(int result, Intent data) {
        // Only result code 1 is acted on. An "id" entry means the playlist with that id was
        // deleted. Otherwise "data" holds the edited playlist, and DataHolder is cleared only in
        // that branch.
        if (result != 1) return;
        Object obj = DataHolder.getInstance().getData("id");
        if (obj != null) {
            int id = (int) obj;
            mAdapterPlaylist.delete(id);
        } else {
            Playlist playlist = (Playlist) DataHolder.getInstance().getData("data");
            mAdapterPlaylist.update(playlist);
            updateBlank();
            DataHolder.getInstance().clear();
        }
    }

    private void pictureResult(int result, Intent data) {
        Uri uri = null;
        // A non-null cameraUri means the image came from the camera; otherwise it comes from the
        // picker's returned data, if any.
        if (cameraUri == null) {
            uri = data == null ? null : data.getData();
        } else {
            uri = cameraUri;
        }
        if (uri == null) return;
        String path = FileUtil.getImagePath(context, uri);
        // Stops if no file path can be resolved from the URI.
        if (Utils.isEmptyString(path)) return;
        // The image path, device and maximum frame count are passed through DataHolder to the clip
        // screen.
        DataHolder.getInstance().saveData("image", path);
        Device device = ApplicationContext.getInstance().getDevice();
        DataHolder.getInstance().saveData("device", device);
        DataHolder.getInstance().saveData("max_number", device.getMaxNumberOfFrames());
        // GIF files go to GifActivity and everything else to PictureClipActivity; both results
        // come back to pictureClipResult.
        boolean isGif = new GifImageDecoder().isGif(path);
        Class<?> cls = isGif ? GifActivity.class : PictureClipActivity.class;
        Intent intent = new Intent(context, cls);
        launch(intent, new BaseActivity.OnStartActivityForResultListener() {
            @Override
            public void onStartForActivityResult(int resultCode, Intent data) {
                pictureClipResult(resultCode, data);
            }
        });
    }

    private void pictureClipResult(int result, Intent data) {
        if (result != 1) return;

        Object obj = DataHolder.getInstance().getData("data");
        // A List under "data" opens AnimationActivity, and any other value, including none, opens
        // GraffitiActivity.
        Class<?> cls = obj instanceof List ? AnimationActivity.class : GraffitiActivity.class;
        startActivity(new Intent(context, cls));
    }

    /**
     * Consumes the back key after clearing cameraUri; every other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cameraUri = null;
            return true;
        }
        return false;
    }

    private void setRecyclerLayoutParams() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerWorks.getLayoutParams();
        // Margins of 17, 20 and 10 dp are converted to pixels for the left, top and right sides;
        // the bottom margin stays 0.
        int left = Utils.dp2px(context, 17);
        int top = Utils.dp2px(context, 20);
        int right = Utils.dp2px(context, 10);

        params.setMargins(left, top, right, 0);
    }

    private void startBluetoothSetting() {
        Intent gpsIntent = new Intent();
        gpsIntent.setAction("android.settings.BLUETOOTH_SETTINGS");
        // FLAG_ACTIVITY_NEW_TASK starts the system Bluetooth settings screen as a separate task.
        gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gpsIntent);
    }

    private boolean checkBluetooth() {
        // Returns false after opening Bluetooth settings when Bluetooth could not be enabled. On
        // Android P and later GPS must also be on; below P Bluetooth alone is enough.
        if (!Utils.enableBluetooth()) {
            startBluetoothSetting();
            return false;
        }
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) || Utils.isOPenGPS(context);
    }

    private void firmwareUpgrade() {
        FirmwareUpdater firmwareUpdater = new FirmwareUpdater(context, getActivity());
        firmwareUpdater.setListener(new FirmwareUpdater.FirmwareUpdaterListener() {
            @Override
            public void onCompleted(Device device) {
                isUpgraded = false;
                setImageInformation();
            }
        });
        // When the update completes, the upgrade marker is cleared and the information icon is
        // redrawn.
        firmwareUpdater.setInitialize(true);
        firmwareUpdater.start();
    }

    private void playScreenSwitch() {
        Device device = ApplicationContext.getInstance().getDevice();
        // Reads the current state before flipping it. A lightUp of 1 sends 1 and stores 0; any
        // other value sends 2 and stores 1.
        int lightUp = device.getLightUp() == 1 ? 1 : 2;
        PlayUtil.playScreenSwitch(context, lightUp);
        int light = device.getLightUp() == 1 ? 0 : 1;
        device.setLightUp(light);
        activity.runOnUiThread(this::updateLight);
    }

    private void updateLight() {
        // 1 shows the on image, 0 the off image, and any other value hides the button.
        Device device = ApplicationContext.getInstance().getDevice();
        mImageLight.setVisibility(View.VISIBLE);
        if (device.getLightUp() == 1) {
            mImageLight.setBackgroundResource(R.mipmap.btn_light_on);
        } else if (device.getLightUp() == 0) {
            mImageLight.setBackgroundResource(R.mipmap.btn_light_off);
        } else {
            mImageLight.setVisibility(View.GONE);
        }
    }

    private void setImageInformation() {
        // Each icon variant has a matching pressed image, passed together to PressImageView.
        int resId = isUpgraded ? R.mipmap.btn_yingjian_point_nav : R.mipmap.btn_yingjian_nav;
        int pressedResId = isUpgraded ? R.mipmap.btn_yingjian_point_nav_hl : R.mipmap.btn_yingjian_nav_hl;
        mImageInformation.setImageDrawable(resId, pressedResId);
    }

    private void deviceUpgrade() {
        Device device = ApplicationContext.getInstance().getDevice();
        // The protocol version of the app's shared device object is set to 0 before it is
        // serialized, so the change stays on that object.
        device.setProtocolVersion(0);
        String json = JSON.toJSONString(device);

        RequestBody body = RequestBody.create(json, Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi()
                .deviceUpgrade(body)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(result -> {
                    // Code 0 means success. Any difference in hardware type, firmware version or
                    // hex hardware version sets the marker. Other codes are logged, and network
                    // errors are silently ignored.
                    if (result.getCode() == 0) {
                        Device serverDevice = result.getData();
                        String currentVersion = Utils.getHex(device.getHardwareVersion());
                        String serverVersion = Utils.getHex(serverDevice.getHardwareVersion());
                        isUpgraded = device.getHardwareType() != serverDevice.getHardwareType() ||
                                device.getFirmwareVersion() != serverDevice.getFirmwareVersion() ||
                                !currentVersion.equals(serverVersion);
                        setImageInformation();
                    } else {
                        Log.e("deviceUpgrade", result.getMsg());
                    }
                }, throwable -> {
                });
    }

    /**
     * This and the following callbacks are required by LEDServiceListener but need no action on
     * this screen.
     */
    @Override
    public void onCommandExecutionDone(int i) {
    }

    @Override
    public void onLEDConnecting() {
    }

    @Override
    public void onProgress(int i) {
    }
}
