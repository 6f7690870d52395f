/*
 * Lists playlists with a highlighted selection and play and delete buttons. Deletion and lookup go
 * through the application's playlist manager. In select mode, set by setSelectPlaylist, the play
 * and delete buttons are hidden, text colours mark the selected row and tapping a row selects it.
 * selectPosition is -1 until a row is selected. Playing reloads the playlist from the manager,
 * drops materials whose works no longer exist, checks it against the current device and then
 * starts playback, with a loading dialog shown meanwhile.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.CheckUtil;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    private List<Playlist> playlists;
    private OnClickListener listener;
    private Context context;
    /**
     * Index of the highlighted row; -1 highlights none.
     */
    private int selectPosition;
    private boolean isSelectPlaylist;
    private LoadingDialog mLoadingDialog;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public PlaylistAdapter(Context context, List<Playlist> playlists) {
        super();
        this.selectPosition = -1;
        isSelectPlaylist = false;
        this.context = context;
        this.playlists = playlists;
    }

    public void setSelectPlaylist(boolean isSelectPlaylist) {
        this.isSelectPlaylist = isSelectPlaylist;
    }

    /**
     * Reports the removal of the old rows before clearing and the insertion of the new ones after
     * copying, so the RecyclerView sees counts that match the list at each step.
     */
    public void setData(List<Playlist> playlists) {
        notifyItemRangeRemoved(0, this.playlists.size());
        this.playlists.clear();
        this.playlists.addAll(playlists);
        notifyItemRangeInserted(0, playlists.size());
    }

    /**
     * Inserts at the front and then lets the playlist manager sort, so the final position depends
     * on that sort and a full refresh is used.
     */
    public void add(Playlist playlist) {
        playlists.add(0, playlist);
        ApplicationContext.getInstance().getPlaylistManager().sort(playlists);
        notifyDataSetChanged();
    }

    /**
     * The manager must delete first; any nonzero code is shown as a toast and the row stays,
     * otherwise the row is removed by row id.
     */
    public void delete(Playlist playlist) {
        int code = ApplicationContext.getInstance().getPlaylistManager().deletePlaylist(playlist);
        if (code != 0) {
            ToastUtil.deleteToast(context, code);
            return;
        }
        delete(playlist.getRowId());
    }

    public void delete(int rowId) {
        int position = getPosition(rowId);
        if (position == -1) {
            return;
        }
        playlists.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, playlists.size());
    }

    /**
     * Replaces the row with the same row id in place, or adds the playlist when no row matches.
     */
    public void update(Playlist playlist) {
        int position = getPosition(playlist.getRowId());
        if (position == -1) {
            add(playlist);
            return;
        }
        update(playlist, position);
    }

    public void update(Playlist playlist, int position) {
        playlists.remove(position);
        playlists.add(position, playlist);
        notifyItemRangeChanged(0, playlists.size());
    }

    public void setSelected(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Linear search by row id; returns the first match or -1 when absent.
     */
    private int getPosition(int rowId) {
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getRowId() == rowId) {
                return i;
            }
        }
        return -1;
    }

    public int count() {
        return playlists.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //将数据和控件绑定
        PlaylistAdapter.ViewHolder playlistHolder = (PlaylistAdapter.ViewHolder) holder;
        Playlist playlist = playlists.get(position);
        String serialNumber = String.valueOf(position + 1);
        playlistHolder.textSerialNumber.setText(serialNumber);
        playlistHolder.textName.setText(playlist.getName());
        // Resets the background first because holders are reused, then applies the rounded
        // highlight only to the selected row.
        playlistHolder.playlistLayout.setBackground(null);
        boolean isSelected = selectPosition == position;
        if (isSelected) {
            playlistHolder.playlistLayout.setBackgroundResource(R.drawable.shape_round_eeeeee_10);
        }
        // Text colours are only set in select mode, where the selected row is orange and the
        // others use the primary text colour.
        if (isSelectPlaylist) {
            int colorId = isSelected ? R.color.color_FF7229 : R.color.textColorPrimary;
            colorId = context.getColor(colorId);
            playlistHolder.textSerialNumber.setTextColor(colorId);
            playlistHolder.textName.setTextColor(colorId);
        }
        playlistHolder.imagePLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(playlist);
            }
        });
        playlistHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(playlist);
                // onDeleted fires only when the row is really gone, meaning the manager returned 0
                // and the row id is no longer found.
                if (listener != null && getPosition(playlist.getRowId()) == -1) {
                    listener.onDeleted(playlist);
                }
            }
        });
        playlistHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectPlaylist) {
                    setSelected(holder.getAdapterPosition());
                }
                if (listener != null) {
                    // Passes the manager's current copy of the playlist, looked up by row id,
                    // rather than the object captured at bind time.
                    Playlist p = ApplicationContext.getInstance().getPlaylistManager().getPlaylist(playlist.getRowId());
                    listener.onItemClicked(p);
                }
            }
        });
        int visibility = isSelectPlaylist ? View.GONE : View.VISIBLE;
        playlistHolder.imagePLay.setVisibility(visibility);
        playlistHolder.imageDelete.setVisibility(visibility);

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textSerialNumber;
        TextView textName;
        ImageView imagePLay;
        ImageView imageDelete;
        View view;
        LinearLayout playlistLayout;

        //获取布局中的控件
        public ViewHolder(View view) {
            super(view);
            textSerialNumber = view.findViewById(R.id.tv_serial_number);
            textName = view.findViewById(R.id.tv_name);
            imagePLay = view.findViewById(R.id.iv_play);
            imageDelete = view.findViewById(R.id.iv_delete);
            playlistLayout = view.findViewById(R.id.ll_playlist);
            this.view = view;
        }
    }

    private void play(Playlist playlist) {
        // The loading dialog is stored in a field so that playPlaylist and CheckUtil can dismiss
        // it later.
        mLoadingDialog = Utils.showLoadingDialog(context);
        (new SyncTask(() -> playPlaylist(playlist))).execute(new String[0]);
    }

    /**
     * Works on a freshly loaded playlist. A failed check returns early and leaves the dialog to
     * CheckUtil, which receives it; on success the dialog is dismissed after playback starts.
     */
    private void playPlaylist(Playlist playlist) {
        playlist = getPlaylist(playlist);
        Device device = ApplicationContext.getInstance().getDevice();
        boolean isOk = CheckUtil.checkPlaylist(context, playlist, device, mLoadingDialog);
        if (!isOk) {
            return;
        }
        ApplicationContext.getInstance().getLedSetter().showProgress(context);
        PlayUtil.playPlaylist(context, playlist, null);
        Utils.dismiss(mLoadingDialog);
    }

    /**
     * Each remaining material gets the current Works from the works manager; materials whose works
     * id no longer resolves are dropped, so the result can have fewer materials than the stored
     * playlist.
     */
    private Playlist getPlaylist(Playlist playlist) {
        playlist = ApplicationContext.getInstance().getPlaylistManager().getPlaylist(playlist.getRowId());
        List<Material> materialList = new ArrayList<>();
        for (Material m : playlist.getMaterials()) {
            Works works = ApplicationContext.getInstance().getWorksManager().getWorks(m.getId());
            if (works != null) {
                m.setWorks(works);
                materialList.add(m);
            }
        }
        playlist.setMaterials(materialList.toArray(new Material[0]));
        return playlist;
    }

    public interface OnClickListener {
        void onDeleted(Playlist playlist);

        void onItemClicked(Playlist playlist);
    }
}
