/*
 * Reads and writes font rows in tbl_font, turning each row into a Font and back. Each method takes
 * its own reference through DBHelper.getWritableDatabase and closes it when done, so callers hold
 * no open handle. A Font carries two ids: its own id, stored in font_id, and the row id that
 * insert assigns and that update and delete match on.
 */
package com.raltanor.spotled.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FontDao {

    private DBHelper dbHelper;

    public FontDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns whatever rows were read before any error. The error is printed, never thrown, and
     * the cursor and database are closed in every case.
     */
    public List<Font> getFontAll() {
        List<Font> fonts = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + DBConstants.TBL_FONT, null);
            while (cursor.moveToNext()) {
                Font font = getFont(cursor);
                fonts.add(font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return fonts;
    }

    public int addFont(Font font) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBConstants.COL_FONT_ID, font.getId());
            values.put(DBConstants.COL_NAME, font.getName());
            values.put(DBConstants.COL_VERSION, font.getVersion());
            values.put(DBConstants.COL_SIZE, font.getSize());
            values.put(DBConstants.COL_URLS, Utils.toJSONString(font.getUrls()));
            values.put(DBConstants.COL_WIDTH, font.getWidth());
            values.put(DBConstants.COL_HEIGHT, font.getHeight());
            // insert reports failure as -1 rather than throwing. On success the new row id is
            // stored on the font so later updateFont calls can find the row. Other exceptions are
            // not caught here and reach the caller.
            long res = db.insert(DBConstants.TBL_FONT, null, values);
            if (res == -1) {
                return -1;
            } else {
                font.setRowId((int) res);
            }
        }
        return 0;
    }

    public int updateFont(Font font) {
        try (SQLiteDatabase db  = dbHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBConstants.COL_FONT_ID, font.getId());
            values.put(DBConstants.COL_NAME, font.getName());
            values.put(DBConstants.COL_VERSION, font.getVersion());
            values.put(DBConstants.COL_SIZE, font.getSize());
            values.put(DBConstants.COL_URLS, Utils.toJSONString(font.getUrls()));
            values.put(DBConstants.COL_WIDTH, font.getWidth());
            values.put(DBConstants.COL_HEIGHT, font.getHeight());
            // Matches on the row id from addFont or getFontAll, not on font_id. A font whose row
            // id matches no row updates nothing and gets -1.
            int res = db.update(DBConstants.TBL_FONT, values, DBConstants.COL_ID + "=?",
                    new String[] {String.valueOf(font.getRowId()) });
            if (res > 0) { return 0; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int deleteFont(int id) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // id is the row id. The method returns 0 only when a row was removed and -1 when none
            // matched, and unlike updateFont it lets exceptions propagate.
            int res = db.delete(DBConstants.TBL_FONT, DBConstants.COL_ID + "=?",
                    new String[] {String.valueOf(id) });
            if (res > 0) { return 0; }
        }
        return -1;
    }

    private Font getFont(Cursor cursor) {
        int rowId = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID));
        int id = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_FONT_ID));
        String name = cursor.getString(cursor.getColumnIndex(DBConstants.COL_NAME));
        int version = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_VERSION));
        int size = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_SIZE));
        String urlStr = cursor.getString(cursor.getColumnIndex(DBConstants.COL_URLS));
        int width = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_HEIGHT));
        // urls comes back as one FontUrl parsed from the JSON that addFont stored. The row id and
        // the font id are both passed to init.
        FontUrl urls = Utils.parseJsonToObj(urlStr, FontUrl.class);
        Font font = new Font();
        font.init(id, rowId, name, version, size, urls, width, height);
        return font;
    }
}
