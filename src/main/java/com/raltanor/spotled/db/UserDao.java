/*
 * Keeps user records in tbl_user, mapping each row to and from a User whose id is the row id. Each
 * public method borrows a database reference from DBHelper and closes it before returning. Add,
 * update and delete report 0 on success and -1 on failure, and they catch and print exceptions
 * instead of throwing them.
 */
package com.raltanor.spotled.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltanor.spotled.entity.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

    private DBHelper dbHelper;

    public UserDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * On an error the users read so far are returned and the error is printed. The cursor and
     * database are closed either way.
     */
    public List<User> getUserAll() {
        List<User> userList = new ArrayList<>();
        SQLiteDatabase db  = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + DBConstants.TBL_USER, null);
            while (cursor.moveToNext()) {
                User user = getUser(cursor);
                userList.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return userList;
    }

    public int updateUser(User user) {
        try (SQLiteDatabase db  = dbHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            // user_id is the user's own id, separate from the row id used in the WHERE clause
            // below.
            values.put(DBConstants.COL_USER_ID, user.getUserId());
            values.put(DBConstants.COL_TOKEN, user.getToken());
            values.put(DBConstants.COL_USERNAME, user.getUsername());
            values.put(DBConstants.COL_PASSWORD, user.getPassword());
            values.put(DBConstants.COL_NICKNAME, user.getNickname());
            values.put(DBConstants.COL_MAIL, user.getMail());
            values.put(DBConstants.COL_AVATAR, user.getAvatar());
            values.put(DBConstants.COL_SEX, user.getSex());
            // state is a column added by the version 4 upgrade rather than by USER_SQL.
            values.put(DBConstants.COL_STATE, user.getState());
            // Matches on user.getId(), the row id set by addUser or getUserAll. If no row matches,
            // the method returns -1.
            int res = db.update(DBConstants.TBL_USER, values, DBConstants.COL_ID + "=?",
                    new String[] {String.valueOf(user.getId()) });
            if (res > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int deleteUser(int id) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            // id is the row id, not user_id.
            int res = db.delete(DBConstants.TBL_USER, DBConstants.COL_ID + "=?",
                    new String[] {String.valueOf(id) });
            if (res > 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int addUser(User user) {
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(DBConstants.COL_USER_ID, user.getUserId());
            values.put(DBConstants.COL_TOKEN, user.getToken());
            values.put(DBConstants.COL_USERNAME, user.getUsername());
            values.put(DBConstants.COL_PASSWORD, user.getPassword());
            values.put(DBConstants.COL_NICKNAME, user.getNickname());
            values.put(DBConstants.COL_MAIL, user.getMail());
            values.put(DBConstants.COL_AVATAR, user.getAvatar());
            values.put(DBConstants.COL_SEX, user.getSex());
            values.put(DBConstants.COL_STATE, user.getState());
            long res = db.insert(DBConstants.TBL_USER, null, values);
            if (res == -1) {
                return -1;
            } else {
                // Copies the new row id into the user so updateUser and deleteUser can address
                // this row. A result of -1 from insert and a thrown exception both return -1.
                user.setId((int) res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    private User getUser(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_ID));
        int userId = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_USER_ID));
        String token = cursor.getString(cursor.getColumnIndex(DBConstants.COL_TOKEN));
        String username = cursor.getString(cursor.getColumnIndex(DBConstants.COL_USERNAME));
        String password = cursor.getString(cursor.getColumnIndex(DBConstants.COL_PASSWORD));
        String nickname = cursor.getString(cursor.getColumnIndex(DBConstants.COL_NICKNAME));
        String mail = cursor.getString(cursor.getColumnIndex(DBConstants.COL_MAIL));
        String avatar = cursor.getString(cursor.getColumnIndex(DBConstants.COL_AVATAR));
        int sex = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_SEX));
        // Every column is read, including state, and the row id and user_id go to init as separate
        // values.
        int state = cursor.getInt(cursor.getColumnIndex(DBConstants.COL_STATE));
        User user = new User();
        user.init(id, userId, token, username, password, nickname, mail, avatar, sex, state);
        return user;
    }
}
