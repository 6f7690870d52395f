/*
 * Creates and migrates the SQLite schema and hands out database handles to the DAOs. A fresh
 * install creates the works table and then replays every upgrade step from version 1, so new and
 * upgraded databases pass through the same steps. An upgrade runs each step after the stored
 * version in order. The version 4 step also rewrites the JSON in existing works rows.
 */
package com.raltanor.spotled.db;

import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.util.Utils;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_led.db";
    /**
     * Raising this needs a matching case in onUpgrade, or the new version's changes never run.
     */
    private static final int DB_VERSION = 7;
    private static final int FIRST_DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The DAOs close the database after each call, from several threads at once: each caller gets
     * its own reference, so one caller's close never closes it under another.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBConstants.WORKS_SQL);
        // This works for a fresh database because the loop finds nothing to do for version 1 and
        // then runs cases 2 through 7. Those steps create the user, font and playlist tables and
        // add the later columns.
        onUpgrade(db, FIRST_DB_VERSION, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop starts one past the stored version, so a step already applied is not rerun.
        // From version 3 it runs 4, then 5 (which has no step), then 6 and 7. Starting at 1
        // changes nothing, since there is no case 1.
        int startVersion = (oldVersion == FIRST_DB_VERSION) ? FIRST_DB_VERSION : ++oldVersion;
        for (int activeVersion = startVersion; activeVersion <= newVersion; activeVersion++) {
            switch (activeVersion) {
                case 2:
                    upgradeToSecondVersion(db);
                    break;
                case 3:
                    upgradeToThirdVersion(db);
                    break;
                case 4:
                    upgradeToFourthVersion(db);
                    break;
                case 6:
                    upgradeToSixthVersion(db);
                    break;
                case 7:
                    upgradeToSeventhVersion(db);
                    break;
                default:
                    break;
            }
        }
    }

    private void upgradeToSecondVersion(SQLiteDatabase db) {
        db.execSQL(DBConstants.USER_SQL);
    }

    private void upgradeToThirdVersion(SQLiteDatabase db) {
        db.execSQL(DBConstants.FONT_SQL);
    }

    private void upgradeToFourthVersion(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DBConstants.TBL_USER + " ADD COLUMN " + DBConstants.COL_STATE + " integer");
        db.execSQL("ALTER TABLE " + DBConstants.TBL_WORKS + " ADD COLUMN " + DBConstants.COL_DEVICE_GROUP_ID + " integer");
        updateWorks(db);
    }

    private void upgradeToSixthVersion(SQLiteDatabase db) {
        try {
            // Any failure here, such as the column already existing, is only printed, so the
            // upgrade still goes on to version 7.
            db.execSQL("ALTER TABLE " + DBConstants.TBL_WORKS + " ADD COLUMN " + DBConstants.COL_IS_LINE + " integer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeToSeventhVersion(SQLiteDatabase db) {
        db.execSQL(DBConstants.PLAYLIST_SQL);
    }

    private void updateWorks(SQLiteDatabase db) {
        // The CursorWindow constructor that takes a size exists only from API 28. On older
        // releases the stored items are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try (Cursor cursor = db.rawQuery("select * from " + DBConstants.TBL_WORKS, null)) {
            // Use a large cursor window so rows with big items can be read
            AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor) cursor;
            // The size equals Integer.MAX_VALUE bytes. The cast above holds because rawQuery
            // returns a windowed SQLite cursor.
            CursorWindow cursorWindow = new CursorWindow("test", 2147483647L);
            windowedCursor.setWindow(cursorWindow);
            while (cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_TYPE));
                // Type 0 rows keep their items. Rows of any type other than 1 or 2 are read but
                // never written back.
                if (type == 0) {
                    continue;
                }
                int id = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID));
                String items = cursor.getString(cursor.getColumnIndex(DBConstants.COL_ITEMS));
                if (type == 1) {
                    SingleWork[] works = Utils.getTextWork(items);
                    updateWorks(db, id, works);
                    continue;
                } else if (type == 2) {
                    List<SingleWork> workList = Utils.parseJsonToList(items, SingleWork.class);
                    for (SingleWork work : workList) {
                        // Type 2 items are saved back with each work's image cleared. Type 1 items
                        // are instead converted by Utils.getTextWork and saved as JSON.
                        work.setImage(null);
                    }
                    updateWorks(db, id, workList.toArray(new SingleWork[0]));
                }
            }
        } catch (Exception e) {
            // A parse or cast failure stops the rest of the loop but not the upgrade, so the
            // remaining rows keep their old items.
            e.printStackTrace();
        }
    }

    private void updateWorks(SQLiteDatabase db, int id, SingleWork[] workList) {
        // Both values are bound as arguments, so the JSON text needs no quoting.
        db.execSQL("UPDATE " + DBConstants.TBL_WORKS + " SET " + DBConstants.COL_ITEMS + " = ? WHERE " + DBConstants.COL_ID + " = ?", new Object[]{Utils.toJSONString(workList), id});
    }
}
