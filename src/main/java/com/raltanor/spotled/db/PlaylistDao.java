/*
 * Stores playlists in tbl_playlist, serializing the device and the material array to JSON text on
 * write and parsing them back on read. Each call opens its own database reference from DBHelper
 * and closes it before returning. Rows are addressed by the autoincrement id, which addPlaylist
 * copies onto the Playlist and getPlaylist passes as the first constructor argument. list_id is a
 * separate value stored alongside it.
 */
package com.raltanor.spotled.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {

    private DBHelper dbHelper;

    public PlaylistDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Errors are printed and cut the list short rather than being thrown. The cursor and database
     * are closed in every case.
     */
    public List<Playlist> getPlaylistAll() {
        List<Playlist> playlists = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + DBConstants.TBL_PLAYLIST, null);
            while (cursor.moveToNext()) {
                Playlist playlist = getPlaylist(cursor);
                playlists.add(playlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return playlists;
    }


    public int addPlaylist(Playlist playlist) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBConstants.COL_NAME, playlist.getName());
            values.put(DBConstants.COL_LIST_ID, playlist.getListId());
            values.put(DBConstants.COL_VERSION, playlist.getVersion());
            values.put(DBConstants.COL_DEVICE, Utils.toJSONString(playlist.getDevice()));
            // A null material array is stored as SQL NULL, which getPlaylist reads back as an
            // empty array rather than null.
            values.put(DBConstants.COL_MATERIAL, playlist.getMaterials() == null? null : Utils.toJSONString(playlist.getMaterials()));
            // A result of -1 from insert means the row was not written. This method has no catch,
            // so any exception reaches the caller.
            long res = db.insert(DBConstants.TBL_PLAYLIST, null, values);
            if (res == -1) {
                return -1;
            } else {
                playlist.setRowId((int) res);
            }
        }
        return 0;
    }

    public int updatePlaylist(Playlist playlist) {
        try (SQLiteDatabase db  = dbHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBConstants.COL_NAME, playlist.getName());
            values.put(DBConstants.COL_LIST_ID, playlist.getListId());
            values.put(DBConstants.COL_VERSION, playlist.getVersion());
            values.put(DBConstants.COL_DEVICE, Utils.toJSONString(playlist.getDevice()));
            values.put(DBConstants.COL_MATERIAL, playlist.getMaterials() == null? null : Utils.toJSONString(playlist.getMaterials()));
            // Matches on the row id, so the playlist must come from addPlaylist or getPlaylistAll.
            // If no row matches or any exception is thrown, the method returns -1.
            int res = db.update(DBConstants.TBL_PLAYLIST, values, DBConstants.COL_ID + "=?",
                    new String[] {String.valueOf(playlist.getRowId()) });
            if (res > 0) { return 0; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int deletePlaylist(int id) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // Takes the row id, and exceptions are not caught here.
            int res = db.delete(DBConstants.TBL_PLAYLIST, DBConstants.COL_ID + "=?",
                    new String[] {String.valueOf(id) });
            if (res > 0) { return 0; }
        }
        return -1;
    }

    private Playlist getPlaylist(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID));
        String name = cursor.getString(cursor.getColumnIndex(DBConstants.COL_NAME));
        // list_id is read as a long. An SQLite integer column holds 64-bit values, so nothing is
        // lost.
        long listId = cursor.getLong(cursor.getColumnIndex(DBConstants.COL_LIST_ID));
        int version = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_VERSION));
        String deviceStr = cursor.getString(cursor.getColumnIndex(DBConstants.COL_DEVICE));
        String materialStr = cursor.getString(cursor.getColumnIndex(DBConstants.COL_MATERIAL));
        // An empty device string yields a null device. An empty material string leaves materials
        // as a zero-length array instead of calling the parser.
        Device device = Utils.isEmptyString(deviceStr)? null : Utils.parseJsonToObj(deviceStr, Device.class);
        Material[] materials = new Material[0];
        if (!Utils.isEmptyString(materialStr)) {
            List<Material> materialList = Utils.parseJsonToList(materialStr, Material.class);
            materials = materialList.toArray(new Material[0]);
        }
        return new Playlist(id, name, listId, version, device, materials);
    }
}
