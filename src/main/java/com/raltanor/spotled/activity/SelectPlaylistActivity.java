/*
 * Lets the user pick one of the playlists for a work's device and appends that work to it.
 * initViews reads the work from DataHolder and lists the device's playlists in an adapter set to
 * selection mode. It shows either the list with a confirm button or a prompt when there are no
 * playlists. Tapping an item stores a parsed Playlist in mPlaylist. Confirm builds a material
 * array one longer with the work's id at the end, saves it through the playlist manager, and
 * closes the screen half a second later.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.PlaylistAdapter;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.PressImageView;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 选择播放列表
 */
public class SelectPlaylistActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTextPrompt;
    private RecyclerView mRecyclerPlaylist;
    private PlaylistAdapter mPlaylistAdapter;
    private PressImageView mImageConfirm;

    private Works mWorks;
    /**
     * Null until an item is tapped, so confirm does nothing before a choice is made; each tap
     * replaces it with the result of Utils.parseObject on the tapped playlist.
     */
    private Playlist mPlaylist;

    @Override
    protected int getContentView() {
        return R.layout.activity_playlist;
    }

    @Override
    protected int getTitleBar() {
        return R.string.select_playlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_confirm) {
            addMaterial();
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        mTextPrompt = findViewById(R.id.tv_prompt);
        mImageConfirm = findViewById(R.id.iv_confirm);
        mRecyclerPlaylist = findViewById(R.id.rv_playlist);

        mWorks = (Works) DataHolder.getInstance().getData("data");
        // Playlists are requested for the work's device, with false as the second argument.
        List<Playlist> playlistList = ApplicationContext.getInstance().getPlaylistManager().getPlaylist(mWorks.getDevice(), false);
        mPlaylistAdapter = new PlaylistAdapter(this, playlistList);
        mPlaylistAdapter.setSelectPlaylist(true);
        mPlaylistAdapter.setListener(new PlaylistAdapter.OnClickListener() {
            @Override
            public void onItemClicked(Playlist playlist) {
                mPlaylist = Utils.parseObject(playlist, Playlist.class);
            }

            @Override
            public void onDeleted(Playlist playlist) {
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerPlaylist.setLayoutManager(linearLayoutManager);
        mRecyclerPlaylist.setAdapter(mPlaylistAdapter);

        mImageConfirm.setImageDrawable(R.mipmap.confirm_black, R.mipmap.confirm_black_press);
        // An empty list hides the confirm button and the list and shows the prompt instead; one or
        // more playlists do the opposite.
        mImageConfirm.setVisibility(playlistList.size() > 0 ? View.VISIBLE : View.GONE);
        mTextPrompt.setVisibility(playlistList.size() > 0 ? View.GONE : View.VISIBLE);
        mRecyclerPlaylist.setVisibility(playlistList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 添加作品到播放列表
     */
    private void addMaterial() {
        if (mPlaylist == null) {
            return;
        }

        // The array grows by one: a playlist with 3 materials gives length 4, indexes 0 to 2 are
        // copied, and the new material goes to index 3.
        int length = mPlaylist.getMaterials().length + 1;
        Material[] materials = new Material[length];
        System.arraycopy(mPlaylist.getMaterials(), 0, materials, 0, length - 1);
        // The new material carries only the work's id; no other field is set here.
        Material material = new Material();
        material.setId(mWorks.getId());
        materials[length - 1] = material;
        mPlaylist.setMaterials(materials);

        int result = ApplicationContext.getInstance().getPlaylistManager().updatePlaylist(mPlaylist);
        // A non-zero result is reported as a failed save, and the screen stays open.
        if (result != 0) {
            ToastUtil.show(getString(R.string.save_failed));
            return;
        }

        // Disabling confirm stops another append during the 500 ms before finish.
        mImageConfirm.setEnabled(false);
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(aLong -> finish(),
                        throwable -> {
                        });
    }
}
