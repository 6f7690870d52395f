/*
 * Lists Music entries as numbered rows and reports a tapped row's Music and position to an
 * optional listener. Each Music is wrapped in a MusicItem that keeps its id, name and the Music
 * itself. The constructor fills the list once, and setMusic replaces the whole list and refreshes
 * every row.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Music;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {
    private List<MusicItem> musicItemList = new ArrayList<>();
    private OnClickListener listener;
    private Context context;

    /**
     * Optional; row clicks are ignored while no listener is set.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public MusicAdapter(Context context, List<Music> musicList) {
        this.context = context;
        for (Music music : musicList) {
            addMusicItem(music);
        }
    }

    /**
     * Clears before adding, so the adapter shows exactly the given list and notifyDataSetChanged
     * redraws all rows.
     */
    public void setMusic(List<Music> musicList) {
        musicItemList.clear();
        for (Music music : musicList) {
            addMusicItem(music);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //将数据和控件绑定
        MusicAdapter.ViewHolder musicHolder = (MusicAdapter.ViewHolder) holder;
        MusicItem musicItem = musicItemList.get(position);
        // Row numbers are 1-based, so position 0 shows "1".
        String serialNumber = String.valueOf(position + 1);
        musicHolder.textIndex.setText(serialNumber);
        musicHolder.textName.setText(musicItem.name);
        musicHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(musicItem.music, position);
                }
            }
        });
    }

    /**
     * 返回项数
     */
    @Override
    public int getItemCount() {
        return musicItemList.size();
    }

    private void addMusicItem(Music music) {
        MusicItem item = new MusicItem();
        item.id = music.getId();
        item.name = music.getName();
        item.music = music;
        musicItemList.add(item);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textIndex;
        TextView textName;
        View view;

        //获取布局中的控件
        public ViewHolder(View view) {
            super(view);
            textIndex = view.findViewById(R.id.tv_serial_number);
            textName = view.findViewById(R.id.tv_name);
            this.view = view;
        }
    }

    /**
     * Receives the Music behind the tapped row and the position that row was bound at.
     */
    public interface OnClickListener {
        void onItemClicked(Music music, int position);
    }

    private static class MusicItem {
        private long id;
        private String name;
        private Music music;
    }
}
