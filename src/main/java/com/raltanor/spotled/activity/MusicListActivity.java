/*
 * Lists the music found by MediaUtil and returns the position of the tapped item to the caller. A
 * tap finishes the screen at once with result code 1 and the position in the "data" extra, while
 * backing out leaves the default result.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.MusicAdapter;
import com.raltanor.spotled.entity.Music;
import com.raltanor.spotled.util.MediaUtil;

import java.util.List;

public class MusicListActivity extends BaseActivity {

    private RecyclerView mRecyclerMusic;

    private MusicAdapter mMusicAdapter;
    private List<Music> mMusicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_music_list;
    }

    @Override
    protected int getTitleBar() {
        return R.string.music_list;
    }

    private void initViews() {
        mRecyclerMusic = findViewById(R.id.rv_music);
        // Only the index into this list is sent back, not the Music object, so it refers to the
        // order MediaUtil returned.
        mMusicList = MediaUtil.getMusics(this);
        mMusicAdapter = new MusicAdapter(this, mMusicList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerMusic.setLayoutManager(layoutManager);
        mRecyclerMusic.setAdapter(mMusicAdapter);
        mMusicAdapter.setListener(new MusicAdapter.OnClickListener() {
            @Override
            public void onItemClicked(Music music, int position) {
                // The adapter's Music object is ignored; only the position is passed on.
                play(position);
            }
        });
    }

    public void play(int index) {
        Intent intent = new Intent();
        intent.putExtra("data", index);
        setResult(1, intent);
        finish();
    }

}
