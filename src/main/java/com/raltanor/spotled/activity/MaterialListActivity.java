/*
 * Edits an ordered list of materials for a playlist and then saves it or plays it on the chosen
 * device. When DataHolder holds a playlist under "data", it is rebuilt through Utils.parseObject,
 * and its materials are resolved against the works manager on a SyncTask thread, with each found
 * entry posted to the adapter on the UI thread. Otherwise the screen starts empty, and a playlist
 * object is only built when saving or playing. The adapter holds the current material order, which
 * drag gestures rearrange, and setPlaylist copies that order into the playlist just before it is
 * saved or played. Results go back to the caller with result code 1, with the playlist stored in
 * DataHolder under "data".
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.MaterialAdapter;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.EditTextDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MaterialListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImagePlay;
    private RecyclerView mRecyclerMaterial;
    private ConstraintLayout mLayoutAdd;

    private MaterialAdapter mAdapterMaterial;

    private Device mDevice;

    /**
     * Null means a new playlist is being created, which also hides the play button in initViews
     * and sends save through the name dialog instead of update.
     */
    private Playlist playlist;
    /**
     * Holds only the stored materials whose works were found while loading; entries with no
     * matching works are dropped.
     */
    private List<Material> materialList = new ArrayList<>();

    private EditTextDialog mEditTextDialog;

    /**
     * Id for a new playlist, taken from the clock when the activity is built, so repeated
     * setPlaylist calls give the same id.
     */
    private long listId = System.currentTimeMillis();

    private SyncTask mTaskPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_material_list;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_play_playlist) play();
        else if (view.getId() == R.id.cl_add) toSelectWork();
        else if (view.getId() == R.id.iv_text_save) save();
    }

    @Override
    protected int getTitleBar() {
        return R.string.playlist;
    }

    private void initViews() {
        mImagePlay = findViewById(R.id.iv_play_playlist);
        mRecyclerMaterial = findViewById(R.id.rv_material);
        mLayoutAdd = findViewById(R.id.cl_add);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerMaterial.setLayoutManager(layoutManager);
        mAdapterMaterial = new MaterialAdapter(this);
        mRecyclerMaterial.setAdapter(mAdapterMaterial);
        // Enables long-press drag reordering; the helper is a field initializer, so it already
        // exists when initViews runs.
        mItemTouchHelper.attachToRecyclerView(mRecyclerMaterial);
        // getData must run before the visibility check below, because it is what sets playlist.
        getData();
        setLayoutParams();
        mImagePlay.setVisibility(playlist == null ? View.GONE : View.VISIBLE);
    }

    private void getData() {
        Playlist parent = (Playlist)DataHolder.getInstance().getData("data");
        if (parent != null) {
            playlist = Utils.parseObject(parent, Playlist.class);
            mLoadingDialog = Utils.showLoadingDialog(this);
            // Loading runs off the UI thread, and setMaterialList dismisses the loading dialog
            // when it finishes.
            new SyncTask(this::setMaterialList).execute();
        }
        mDevice = (Device)DataHolder.getInstance().getData("device");
    }

    /**
     * Runs on the SyncTask thread, so adapter changes and the dialog dismissal are posted with
     * runOnUiThread. Example: three stored materials, one with no works, give two adapter rows.
     */
    private void setMaterialList() {
        materialList.clear();
        for (Material tempMaterial : playlist.getMaterials()) {
            Works theWorks = ApplicationContext.getInstance().getWorksManager().getWorks(tempMaterial.getId());
            if (theWorks != null) {
                // Keeps the id, type, number and md5 of the stored entry and attaches the resolved
                // works.
                Material material = new Material(tempMaterial.getId(), tempMaterial.getType(),
                        tempMaterial.getNumber(), tempMaterial.getMd5(), theWorks);
                materialList.add(material);
                runOnUiThread(() -> mAdapterMaterial.add(material));
            }
        }
        runOnUiThread(() -> Utils.dismiss(mLoadingDialog));
    }

    private void setLayoutParams() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mImagePlay.getLayoutParams();
        layoutParams.setMarginEnd(0);
    }

    // Add material
    private void toSelectWork() {
        // Checks the count the list would reach after one more item, so a full list blocks opening
        // the picker.
        if (!isValidMaterial(true)) return;
        Intent intent = new Intent(this, SelectWorkActivity.class);
        launch(intent, this::selectWorkResult);
    }

    // Play playlist
    private void play() {
        // A showing loading dialog means a load or play is still running, so repeated taps are
        // ignored.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) return;
        mLoadingDialog = Utils.showLoadingDialog(this);
        mTaskPlay = new SyncTask(this::playPlaylist);
        mTaskPlay.execute();
    }

    /**
     * Runs on the SyncTask thread. The playlist is refreshed from the adapter first, so the
     * current order is what gets checked and played; this method only dismisses the dialog after
     * playback has started.
     */
    private void playPlaylist() {
        setPlaylist();
        if (!CheckUtil.checkPlaylist(this, playlist, mDevice, mLoadingDialog)) return;
        ApplicationContext.getInstance().getLedSetter().showProgress(this);
        PlayUtil.playPlaylist(this, playlist, null);
        Utils.dismiss(mLoadingDialog);
    }

    private void save() {
        // An empty list is rejected before validation; otherwise the current count is validated
        // without adding one.
        if (mAdapterMaterial.getMaterials().length == 0) {
            ToastUtil.show(getString(R.string.please_add_material_first));
            return;
        } else {
            if (!isValidMaterial(false)) return;
        }
        if (playlist != null) {
            update();
            return;
        }
        // Only one name dialog at a time; the field is cleared on cancel or on a successful save.
        if (mEditTextDialog != null) return;
        mEditTextDialog = new EditTextDialog(this);
        MaterialListActivity context = this;
        mEditTextDialog.setListener(new EditTextDialog.EditTextListener() {
            @Override
            public void onCanceled() {
                mEditTextDialog = null;
            }
            @Override
            public void onConfirmed(String playlistName) {
                // On an invalid name the dialog stays open so the user can retry.
                if (!CheckUtil.checkPlaylistName(context, playlistName)) return;
                setPlaylist();
                savePlaylist(playlist, playlistName);
            }
        });
        mEditTextDialog.showPlaylist();
    }

    // When about to add, validate against the count after adding one more
    private boolean isValidMaterial(boolean isWillAdd) {
        int count = mAdapterMaterial.getItemCount();
        // Example: with 5 rows, adding checks 6 while saving checks 5.
        return Utils.isValidMaterial(this, isWillAdd ? count + 1 : count);
    }

    private void savePlaylist(Playlist playlist, String playlistName) {
        playlist.setName(playlistName);
        int ret = ApplicationContext.getInstance().getPlaylistManager().addPlaylist(playlist);
        // A nonzero code from the playlist manager is shown as a toast and leaves the dialog open
        // for another try.
        if (ret != 0)  {
            ToastUtil.saveToast(this, ret);
            return;
        }
        mEditTextDialog.dismiss();
        mEditTextDialog = null;
        // Finishes after 500 ms on the main thread; the lifecycle binding drops the timer if the
        // activity is destroyed first, and errors are ignored.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(this.getLifecycle()))
                .subscribe(aLong -> toPlaylist(playlist), throwable -> {});
    }

    private void toPlaylist(Playlist playlist) {
        // The saved playlist goes back through DataHolder, and result code 1 tells the caller to
        // read it.
        DataHolder.getInstance().saveData("data", playlist);
        setResult(1, new Intent());
        finish();
    }

    private void delete() {
        // The row id is read before deletion and published under "id" for the caller.
        int rowId = playlist.getRowId();
        int ret = ApplicationContext.getInstance().getPlaylistManager().deletePlaylist(playlist);
        if (ret != 0) {
            ToastUtil.deleteToast(this, ret);
            return;
        }
        DataHolder.getInstance().saveData("id", rowId);
        exit();
    }

    private void update() {
        // The adapter order replaces the stored materials before the manager writes them.
        playlist.setMaterials(mAdapterMaterial.getMaterials());
        int ret = ApplicationContext.getInstance().getPlaylistManager().updatePlaylist(playlist);
        if (ret != 0) {
            ToastUtil.updateToast(this, ret);
            return;
        }
        DataHolder.getInstance().saveData("data", playlist);
        exit();
    }

    private void setPlaylist() {
        // Created lazily with the fixed listId, so playing and then saving reuse one object.
        if (playlist == null) {
            playlist = new Playlist();
            playlist.setListId(listId);
        }
        playlist.setDevice(mDevice);
        Material[] materials = mAdapterMaterial.getMaterials();
        playlist.setMaterials(materials);
    }

    private void selectWorkResult(int resultCode, Intent intent) {
        // Only result code 1 from SelectWorkActivity carries picks. The works are read from
        // DataHolder "works" and then cleared, so a later pick cannot see stale entries.
        if (resultCode != 1) return;
        List<Works> list = (List<Works>) DataHolder.getInstance().getData("works");
        if (list.size() > 0) mAdapterMaterial.addWorks(list);
        DataHolder.getInstance().clear("works");
    }

    private void saveResult(ActivityResult activityResult) {
        // Code 1 from the launched screen finishes this one with code 1 too.
        if (activityResult.getResultCode() != 1) return;
        exit();
    }

    // callback for material sort
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Adapter positions at this drag step; returning true tells ItemTouchHelper the move
            // was applied, so later steps keep coming.
            int srcId = srcHolder.getAdapterPosition();
            int targetId = targetHolder.getAdapterPosition();
            mAdapterMaterial.moveAnimation(srcId, targetId);
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Grid layouts may drag in four directions and linear ones only vertically; zero swipe
            // flags disable swiping, so onSwiped never acts.
            int dragFlags = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                 dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            }
            else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    });

    private void exit() {
        // Code 1 tells the caller that the playlist changed.
        setResult(1, new Intent());
        finish();
    }

}
