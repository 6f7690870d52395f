/*
 * Holds the table names, column names and create statements for the app's SQLite database.
 * DBHelper runs the statements when it builds or upgrades the schema, and the DAOs use the names
 * to build queries and ContentValues. Each create statement lists only part of a table's final
 * columns. The state, device_group_id and is_line columns are added by ALTER TABLE steps in
 * DBHelper, so a new column needs both a constant here and an upgrade step there.
 */
package com.raltanor.spotled.db;

public class DBConstants {

    public static final String TBL_USER = "tbl_user";

    //用户表
    public static final String USER_SQL = "create table " + TBL_USER + " ("
            + DBConstants.COL_ID + " integer primary key autoincrement, "
            + DBConstants.COL_USER_ID + " integer, "
            + DBConstants.COL_TOKEN + " text, "
            + DBConstants.COL_USERNAME + " text, "
            + DBConstants.COL_PASSWORD + " text, "
            + DBConstants.COL_NICKNAME + " text, "
            + DBConstants.COL_MAIL + " text, "
            + DBConstants.COL_SEX + " integer, "
            + DBConstants.COL_AVATAR + " text)";

    public static final String TBL_WORKS = "tbl_works";

    //作品表
    public static final String WORKS_SQL = "create table " + TBL_WORKS + " ("
            + DBConstants.COL_ID + " integer primary key autoincrement, "
            + DBConstants.COL_TYPE + " integer, "
            + DBConstants.COL_NAME + " text, "
            + DBConstants.COL_ITEMS + " text, "
            + DBConstants.COL_ANIMATION_SPEED + " integer, "
            + DBConstants.COL_DEVICE + " text, "
            + DBConstants.COL_PICTURE + " text, "
            + DBConstants.COL_IMAGE + " text, "
            + DBConstants.COL_KEEP_TIME + " integer, "
            + DBConstants.COL_TIME + " integer, "
            + DBConstants.COL_WORKS_ID + " integer)";

    public static final String TBL_FONT = "tbl_font";

    //字库表
    public static final String FONT_SQL = "create table " + TBL_FONT + " ("
            + DBConstants.COL_ID + " integer primary key autoincrement, "
            + DBConstants.COL_FONT_ID + " integer, "
            + DBConstants.COL_NAME + " text, "
            + DBConstants.COL_VERSION + " integer, "
            + DBConstants.COL_SIZE + " integer, "
            + DBConstants.COL_URLS + " text, "
            + DBConstants.COL_WIDTH + " integer, "
            + DBConstants.COL_HEIGHT + " integer)";

    public static final String TBL_PLAYLIST = "tbl_playlist";

    //播放列表表
    public static final String PLAYLIST_SQL = "create table " + TBL_PLAYLIST
            + " (" + DBConstants.COL_ID + " integer primary key autoincrement, "
            + DBConstants.COL_NAME + " text, "
            + DBConstants.COL_LIST_ID + " integer, "
            + DBConstants.COL_VERSION + " integer, "
            + DBConstants.COL_DEVICE + " text, "
            + DBConstants.COL_MATERIAL + " text)";

    /**
     * Several names serve more than one table: id is in all four, and name, version and device are
     * each in several. Changing one value alters the SQL of every table that uses it.
     */
    public static final String COL_ID = "id";
    public static final String COL_TYPE = "type";
    public static final String COL_NAME = "name";
    public static final String COL_ITEMS = "items";
    public static final String COL_ANIMATION_SPEED = "animation_speed";
    public static final String COL_DEVICE = "device";
    public static final String COL_PICTURE = "picture";
    public static final String COL_IMAGE = "image";
    public static final String COL_KEEP_TIME = "keep_time";
    public static final String COL_TIME = "time";
    public static final String COL_WORKS_ID = "works_id";
    public static final String COL_DEVICE_GROUP_ID = "device_group_id";
    public static final String COL_IS_LINE = "is_line";

    public static final String COL_FONT_ID = "font_id";
    public static final String COL_VERSION = "version";
    public static final String COL_SIZE = "size";
    public static final String COL_URLS = "urls";
    public static final String COL_WIDTH = "width";
    public static final String COL_HEIGHT = "height";

    public static final String COL_USER_ID = "user_id";
    public static final String COL_TOKEN = "token";
    public static final String COL_USERNAME = "username";
    public static final String COL_PASSWORD = "password";

    public static final String COL_NICKNAME = "nickname";
    public static final String COL_MAIL = "mail";
    public static final String COL_SEX = "sex";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_STATE = "state";

    public static final String COL_MATERIAL = "material";
    public static final String COL_LIST_ID = "list_id";
}
