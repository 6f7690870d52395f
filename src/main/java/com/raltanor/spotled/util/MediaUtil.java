/*
 * Lists music files from the device MediaStore as Music entries, sorted by title key. A row is
 * kept only if it is marked as music, is at least 1024 bytes, has an extension found in
 * FILE_TYPES_SUPPORTED and points to a file that exists. The cursor is closed in finally, and a
 * null cursor gives an empty list.
 */
package com.raltanor.spotled.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raltanor.spotled.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUtil {

    /**
     * Matched with contains on this whole string, so an extension passes if it appears anywhere in
     * it.
     */
    private static final String FILE_TYPES_SUPPORTED = "3gp、mp4、mp3、m4a、mkv、wav、flac";
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    public static List<Music> getMusics(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Media.TITLE_KEY
        );
        if (cursor == null) {
            return new ArrayList<>();
        }
        List<Music> list = new ArrayList<Music>();
        try {
        while (cursor.moveToNext()) {

            boolean isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0;
            if (!isMusic) {
                continue;
            }

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            if (size < 1 * 1024) {
                continue;
            }

            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            // Takes the text after the last dot and lowercases it, so "Song.MP3" gives "mp3".
            String suffix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (!FILE_TYPES_SUPPORTED.contains(suffix)) {
                continue;
            }


            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));

            // Rows whose DATA path no longer exists on disk are dropped, so the list holds only
            // paths present right now.
            if (!new File(data).exists()) {
                continue;
            }

            if (!Utils.isEmptyString(name)) {
                // Strips the extension for display, so "Song.MP3" becomes "Song"; the duration
                // stays in milliseconds, as MediaStore stores it.
                name = name.substring(0, name.lastIndexOf("."));
            }
            Music music = new Music();
            music.setId(id);
            music.setName(name);
            music.setArtist(artist);
            music.setDuration(duration);
            music.setSize(size);
            music.setUrl(data);

            list.add(music);
        }
        } finally {
            cursor.close();
        }
        return list;
    }
}
