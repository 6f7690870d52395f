/*
 * Stores and reads rows of tbl_works, turning each row into a Works object with its SingleWork
 * children and optional Device, and turning a Works back into column values on insert and update.
 * Each public method gets a database from the helper, runs one query or write, and closes the
 * cursor and then the database before returning, so no connection outlives a call. Most read paths
 * pass their cursor through setWindow before the first row is read, then map each row through the
 * private getWorks(Cursor). Grid-size filters match the JSON text in the device column with SQLite
 * glob patterns built by getDevice. Every query and write except deleteWorks catches and prints
 * exceptions, returning an empty list, null or -1 instead.
 */
package com.raltanor.spotled.db;

import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WorksDao {

    /**
     * The only source of connections; every method opens and closes its own database through it.
     */
    private DBHelper dbHelper;

    public WorksDao(DBHelper dbHelper){
        this.dbHelper = dbHelper;
    }

    /**
     * currentPage binds to the offset in "limit ?, ?", so it counts rows, not pages: currentPage
     * 20 with pageSize 10 returns the 21st to 30th newest rows. The column list leaves out items,
     * so every returned Works has an empty items array.
     */
    public List<Works> getWorks(int currentPage,int pageSize,int col,int row){
        List<Works> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(currentPage), String.valueOf(pageSize)};
            StringBuilder sb = new StringBuilder();
            sb.append("select " + queryColumn() + " from tbl_works");
            // The device filter applies only when both col and row are non-zero; if either is
            // zero, all works are paged.
            if (col!=0&&row!=0){
                sb.append(" where device glob ? and device glob ?");
                String[] device = getDevice(col, row);
                // The glob arguments come first because their placeholders precede the limit ones.
                // The trailing [^0-9] stops prefix matches: for col 16 the pattern matches
                // "col":16, but not "col":160. It needs some non-digit character after the number.
                selectionArgs = new String[]{"*"+device[0]+"[^0-9]*","*"+device[1]+"[^0-9]*",String.valueOf(currentPage), String.valueOf(pageSize)};
            }
            sb.append(" order by time desc limit ?, ? ");
            cursor = db.rawQuery(sb.toString(),selectionArgs);
            setWindow(cursor);

            while (cursor.moveToNext()) {
                list.add(getWorks(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor!=null) cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Reads by primary key with select *, so items are included. If several rows matched, the loop
     * keeps the last one; with no row or on error the result is null.
     */
    public Works getWorks(int id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor=null;
        Works works = null;
        try {
            cursor = db.rawQuery("select * from tbl_works where id = ?", new String[]{String.valueOf(id)});
            setWindow(cursor);
            while (cursor.moveToNext()){
                works = getWorks(cursor);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor!=null) cursor.close();
            db.close();
        }
        return works;
    }

    /**
     * Same as the lookup by id but keyed on works_id; when several rows share it, the last row in
     * cursor order is returned.
     */
    public Works getWorksOfWorksId(int worksId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor=null;
        Works works = null;
        try {
            cursor = db.rawQuery("select * from tbl_works where works_id = ?", new String[]{String.valueOf(worksId)});
            setWindow(cursor);
            while (cursor.moveToNext()){
                works = getWorks(cursor);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor!=null) cursor.close();
            db.close();
        }
        return works;
    }

    /**
     * Unlike the paged query, the device filter always applies, so col or row 0 only matches JSON
     * holding a literal 0. There is no order clause, and items are empty because of queryColumn.
     */
    public List<Works> getWorksOfType(int type,int col,int row){
        List<Works> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {

            String sql = "select " + queryColumn() + " from tbl_works where type = ? and device glob ? and device glob ?";
            String[] device = getDevice(col, row);
            String[] selectionArgs = new String[]{String.valueOf(type),"*"+device[0]+"[^0-9]*","*"+device[1]+"[^0-9]*"};
            cursor = db.rawQuery(sql,selectionArgs);
            setWindow(cursor);
            while (cursor.moveToNext()) {
                list.add(getWorks(cursor));
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor!=null) cursor.close();
            db.close();
        }
        return list;
    }

    public List<Integer> getWorksIds(){
        List<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select works_id from tbl_works";
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("works_id"));
                // Keeps each works_id once, in first-seen order; no setWindow is needed since only
                // one integer column is read.
                if (!ids.contains(id))
                    ids.add(id);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor!=null) cursor.close();
            db.close();
        }
        return ids;
    }

    /**
     * Reads only the items column; returns null when no row has this id and an empty array when
     * the stored items text is empty.
     */
    public SingleWork[] getSingleWorks(int id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor=null;
        SingleWork[] items = null;
        try {
            cursor = db.rawQuery("select items from tbl_works where id = ?", new String[]{String.valueOf(id)});
            setWindow(cursor);
            while (cursor.moveToNext()){
                items = getSingleWork(cursor);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor!=null) cursor.close();
            db.close();
        }
        return items;
    }

    /**
     * Returns -1 when the insert fails, also after an exception, and 0 otherwise. The new row id is
     * set on the passed object, not on the copy that was stored.
     */
    public int addWorks(Works works){
        // Storing the copy keeps item images out of the row, while the Works-level picture and
        // image fields are still written.
        Works withoutImages = removeImage(works);
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {

            ContentValues values = new ContentValues();
            values.put("type",withoutImages.getType());
            values.put("name",withoutImages.getName());
            values.put("items", Utils.toJSONString(withoutImages.getItems()));
            values.put("animation_speed",withoutImages.getAnimationSpeed());
            values.put("device", Utils.toJSONString(withoutImages.getDevice()));
            values.put("picture",withoutImages.getPicture());
            values.put("image",withoutImages.getImage());
            values.put("keep_time",withoutImages.getKeepTime());
            values.put("time",withoutImages.getTime());
            values.put("works_id",withoutImages.getWorksId());
            values.put("device_group_id",withoutImages.getDeviceGroupId());
            // is_line is always stored as 1, whatever the object holds.
            values.put("is_line",1);

            long insert = db.insert("tbl_works", null, values);
            if (insert==-1) return -1;
            works.setId((int) insert);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns 0 when a row with works.getId() was changed and -1 when no row has that id or an
     * exception is thrown. The id comes from the passed object; the stored values come from the
     * same image-stripped copy as in addWorks.
     */
    public int updateWorks(Works works){
        Works withoutImages = removeImage(works);
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {

            ContentValues values = new ContentValues();
            values.put("type",withoutImages.getType());
            values.put("name",withoutImages.getName());
            values.put("items", Utils.toJSONString(withoutImages.getItems()));
            values.put("animation_speed",withoutImages.getAnimationSpeed());
            values.put("device", Utils.toJSONString(withoutImages.getDevice()));
            values.put("picture",withoutImages.getPicture());
            values.put("image",withoutImages.getImage());
            values.put("keep_time",withoutImages.getKeepTime());
            values.put("time",withoutImages.getTime());
            values.put("works_id",withoutImages.getWorksId());
            values.put("device_group_id",withoutImages.getDeviceGroupId());
            values.put("is_line",1);

            int update = db.update("tbl_works", values, "id=?", new String[]{String.valueOf(works.getId())});
            if (update>0) return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns 0 when a row was deleted and -1 when none had this id; with no catch, database
     * exceptions reach the caller.
     */
    public int deleteWorks(int id){
        try (SQLiteDatabase db = dbHelper.getWritableDatabase()) {

            int delete = db.delete("tbl_works", "id=?", new String[]{String.valueOf(id)});
            if (delete>0) return 0;
        }
        return -1;
    }

    //将cursor的数据转换为Works
    private Works getWorks(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int animation_speed = cursor.getInt(cursor.getColumnIndex("animation_speed"));
        String deviceJson = cursor.getString(cursor.getColumnIndex("device"));
        String picture = cursor.getString(cursor.getColumnIndex("picture"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int keep_time = cursor.getInt(cursor.getColumnIndex("keep_time"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        int works_id = cursor.getInt(cursor.getColumnIndex("works_id"));
        int device_group_id = cursor.getInt(cursor.getColumnIndex("device_group_id"));
        int is_line = cursor.getInt(cursor.getColumnIndex("is_line"));

        // 子元素
        SingleWork[] singleWorks = getSingleWork(cursor);

        Device device;
        // Empty text and the literal text null both map to no device.
        if (Utils.isEmptyString(deviceJson) || "null".equals(deviceJson)){
            device = null;
        }else {
            device = Utils.parseJsonToObj(deviceJson,Device.class);
        }
        Works works = new Works(id, type, name, singleWorks, animation_speed, device);
        works.setPicture(picture);
        works.setImage(image);
        works.setKeepTime(keep_time);
        works.setTime(time);
        works.setWorksId(works_id);
        works.setIsLine(is_line);
        // A stored 0 is read back as null, so 0 cannot serve as a real group id.
        works.setDeviceGroupId(device_group_id==0?null:device_group_id);

        return works;
    }

    //从cursor的items列解析出子元素数组
    private SingleWork[] getSingleWork(Cursor cursor){
        // getColumnIndex returns -1 when the projection lacks the column; that case is handled
        // like an empty value.
        int i = cursor.getColumnIndex("items");
        String itemsStr = null;
        if (i >= 0) {
            itemsStr = cursor.getString(i);
        } else {
            itemsStr="";
        }

        SingleWork[] items = new SingleWork[0];
        if (!Utils.isEmptyString(itemsStr)){
            items = Utils.parseJsonToList(itemsStr, SingleWork.class).toArray(new SingleWork[0]);
        }
        return items;
    }

    // 删除图像
    private Works removeImage(Works result) {
        SingleWork[] items1 = result.getItems();
        // With null or empty items the original object is returned unchanged; otherwise item
        // images are cleared on the copy from Utils.newWorks and the copy is returned.
        if (items1!=null&&items1.length!=0){
            Works works = Utils.newWorks(result);
            SingleWork[] items = works.getItems();
            for (SingleWork si : items){
                si.setImage(null);
            }
            result=works;
        }
        return result;
    }

    private String[] getDevice(int col,int row){
        // For col 16 and row 32 this gives "col":16 and "row":32, which callers wrap with glob
        // wildcards to match inside the device JSON.
        return new String[]{"\"col\":"+col,"\"row\":"+row};
    }

    // API 28及以上使用更大的CursorWindow，以便读取较大的数据
    private void setWindow(Cursor cursor){
        CursorWindow cursorWindow = null;
        // Must run before the first moveToNext, since it replaces the window rows are read into;
        // the new window holds 200,000,000 bytes. Below API 28 null is passed and no larger window
        // is set.
        if (Build.VERSION.SDK_INT >= 28) {
            cursorWindow = new CursorWindow("test", 200000000);
        }
        ((AbstractWindowedCursor) cursor).setWindow(cursorWindow);
    }

    /**
     * Lists every column read by getWorks(Cursor) except items, so list queries skip the item JSON
     * and build works with empty items.
     */
    private String queryColumn(){
        return "id,type,name,animation_speed,device,picture,image,keep_time,time,works_id,device_group_id,is_line";
    }

}
