/*
 * Stands in for the phone's music: the audio files on its storage, their rows in the media store
 * (the MediaStore provider, authority "media", that apps query for audio) and the phone's decoder
 * knowing each file's length (Robolectric's MediaPlayer plays only the sources it was told about).
 */
package com.raltanor.spotled.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicLibrary extends ContentProvider {

    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_MUSIC};

    private final List<Object[]> rows = new CopyOnWriteArrayList<>();

    /** Puts the media store on the phone (empty) and returns it. */
    public static MusicLibrary install() {
        return Robolectric.buildContentProvider(MusicLibrary.class).create(MediaStore.AUTHORITY).get();
    }

    /**
     * Writes a file of size bytes under the phone's Music folder, adds its row (title = the name
     * without extension) and lets the player play it for durationMs. Returns the file's path.
     */
    public String add(String displayName, int size, int durationMs, boolean isMusic) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File file = new File(dir, displayName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String title = displayName.contains(".") ? displayName.substring(0, displayName.lastIndexOf('.')) : displayName;
        rows.add(new Object[]{rows.size() + 1, title, displayName, file.getPath(), size, "audio/mpeg", "artist",
                "album", durationMs, isMusic ? 1 : 0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Audio rows; ordered by title when the title key is asked for, as the media store does. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return cursor;
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        if (MediaStore.Audio.Media.TITLE_KEY.equals(sortOrder)) {
            sorted.sort((a, b) -> ((String) a[1]).compareToIgnoreCase((String) b[1]));
        }
        for (Object[] row : sorted) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
