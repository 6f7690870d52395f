/*
 * Keeps an in-memory copy of the playlists that init loads from PlaylistDao. Every change goes
 * through the DAO first, and the in-memory list changes only when the DAO returns 0. Adds and
 * updates stamp a version and store a copy whose materials have their works cleared. Listeners are
 * notified synchronously on the caller's thread. Readers get filtered lists sorted by descending
 * row id, or a single playlist passed through Utils.parseObject.
 */
package com.raltanor.spotled.manager;

import com.raltanor.spotled.db.PlaylistDao;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistManager {

    private PlaylistDao playlistDao;
    /**
     * Listeners are called directly, on the thread that made the change, while this list is
     * locked.
     */
    private List<PlaylistManagerListener> listenerList = new ArrayList<>();
    private List<Playlist> playlists = new ArrayList<>();
    private Playlist currentPlaylist;

    public PlaylistManager(PlaylistDao playlistDao) {
        this.playlistDao = playlistDao;
    }

    public interface PlaylistManagerListener {
        void onPlaylistAdded(Playlist playlist);
        void onPlaylistUpdated(Playlist playlist);
        void onPlaylistDeleted(Playlist playlist);
    }

    public void addListener(PlaylistManagerListener listener) {
        synchronized (listenerList) {
            listenerList.add(listener);
        }
    }

    public void removeListener(PlaylistManagerListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    private void notifyPlaylistAdded(Playlist playlist) {
        synchronized (listenerList) {
            for (PlaylistManagerListener listener : listenerList) {
                listener.onPlaylistAdded(playlist);
            }
        }
    }

    private void notifyPlaylistUpdated(Playlist playlist) {
        synchronized (listenerList) {
            for (PlaylistManagerListener listener : listenerList) {
                listener.onPlaylistUpdated(playlist);
            }
        }
    }

    private void notifyPlaylistDeleted(Playlist playlist) {
        synchronized (listenerList) {
            for (PlaylistManagerListener listener : listenerList) {
                listener.onPlaylistDeleted(playlist);
            }
        }
    }

    public void init() {
        this.playlists = playlistDao.getPlaylistAll();
        if (playlists.size() > 0) {
            currentPlaylist = playlists.get(0);
        }
    }

    /**
     * isOfficialFirst true returns every playlist without reading the device. isOfficialFirst
     * false keeps only playlists whose device has the same row and column counts, so a 16x32
     * device matches 16x32 playlists but not 32x16 ones.
     */
    public List<Playlist> getPlaylist(Device device, boolean isOfficialFirst) {
        List<Playlist> localPlaylist = new ArrayList<>();
        for (Playlist playlist : this.playlists) {
            if (isOfficialFirst) {
                localPlaylist.add(playlist);
                continue;
            }
            if (playlist.getDevice().getRow() == device.getRow() &&
                playlist.getDevice().getCol() == device.getCol()) {
                localPlaylist.add(playlist);
            }
        }
        this.sort(localPlaylist);
        return localPlaylist;
    }

    public Playlist getPlaylist(int id) {
        for (Playlist item: playlists) {
            if (item.getRowId() == id) {
                // Returns the result of Utils.parseObject rather than the stored entry itself.
                return Utils.parseObject(item, Playlist.class);
            }
        }
        return null;
    }

    public int addPlaylist(Playlist playlist) {

        // The millisecond clock is cast to int, which keeps only its low 32 bits, so the version
        // can be negative.
        playlist.setVersion((int) System.currentTimeMillis());

        // 复制播放列表
        Playlist newPlaylist = newPlaylist(playlist);

        // The DAO saves the copy, and the list keeps it. Afterwards the copy's row id is set on
        // the caller's object, so the caller sees the stored id.
        int code = playlistDao.addPlaylist(newPlaylist);
        if (code != 0) {
            return code;
        }
        playlists.add(newPlaylist);
        playlist.setRowId(newPlaylist.getRowId());
        // Listeners receive the caller's object, with works still set, not the stored copy.
        notifyPlaylistAdded(playlist);
        return 0;
    }

    public int updatePlaylist(Playlist playlist) {

        playlist.setVersion((int) System.currentTimeMillis());

        // 复制播放列表
        Playlist newPlaylist = newPlaylist(playlist);

        int code = playlistDao.updatePlaylist(newPlaylist);

        if (code != 0) {
            return code;
        }

        // Replacing the entry moves the updated playlist to the end of the list; break ends the
        // for-each right after the removal.
        for (Playlist p : playlists) {
            if (p.getRowId() == newPlaylist.getRowId()) {
                playlists.remove(p);
                playlists.add(newPlaylist);
                break;
            }
        }

        if (currentPlaylist != null && currentPlaylist.getRowId() == newPlaylist.getRowId()) {
            currentPlaylist = newPlaylist;
        }

        notifyPlaylistUpdated(playlist);
        return 0;
    }

    public int deletePlaylist(Playlist playlist) {
        int code = playlistDao.deletePlaylist(playlist.getRowId());

        if (code != 0) {
            // Any DAO error is reported as -1 rather than as the DAO's own code.
            return -1;
        }

        for (Playlist p: playlists) {
            if (p.getRowId() == playlist.getRowId()) {
                playlists.remove(p);
                break;
            }
        }

        if (currentPlaylist != null && currentPlaylist.getRowId() == playlist.getRowId()) {
            currentPlaylist = null;
        }

        notifyPlaylistDeleted(playlist);
        return 0;
    }

    /**
     * Builds a playlist from the same fields, then sets works to null on each material the new
     * playlist holds. The result is what gets saved and kept in memory.
     */
    private Playlist newPlaylist(Playlist playlist) {
        Playlist newPlaylist = new Playlist(
                playlist.getRowId(),
                playlist.getName(),
                playlist.getListId(),
                playlist.getVersion(),
                playlist.getDevice(),
                playlist.getMaterials()
        );

        // 移除 material 的作品
        Material[] materials = newPlaylist.getMaterials();
        for (Material m : materials) {
            m.setWorks(null);
        }
        return newPlaylist;
    }

    public void sort(List<Playlist> playlist) {
        Collections.sort(playlist, new Comparator<Playlist>() {
            @Override
            public int compare(Playlist o1, Playlist o2) {
                // Sorts by descending row id, so ids 3, 7 and 5 become 7, 5, 3.
                if (o2.getRowId() == o1.getRowId()) {
                    return 0;
                }
                return o2.getRowId() > o1.getRowId() ? 1 : -1;
            }
        });
    }

}
