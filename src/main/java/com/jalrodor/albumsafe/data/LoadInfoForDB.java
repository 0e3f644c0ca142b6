/*
 * Row-per-object access to the load_info table. init opens albumsafe.db and creates the table if
 * it is absent. query turns matching rows into objects, and save writes one object back. Each
 * object keeps its columns in a ContentValues that the setters fill and the getters read, and it
 * remembers its row id. init must run before query or save, because all of them share the static
 * database handle.
 */
package com.jalrodor.albumsafe.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LoadInfoForDB {

    private static SQLiteDatabase db;
    private final ContentValues values = new ContentValues();
    /**
     * -1 marks a row not yet inserted; save replaces it with the id that insert returns. If insert
     * fails it returns -1, so the next save tries to insert again.
     */
    private long id = -1;

    public static void init(Context context) {
        db = context.openOrCreateDatabase("albumsafe.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS load_info (_id INTEGER PRIMARY KEY, fileName TEXT, folderID INTEGER,"
                + " filePath TEXT, loadType INTEGER, picType INTEGER, status INTEGER, size INTEGER, duration INTEGER,"
                + " createTime INTEGER, isMustDelLocalPath INTEGER, upTokenPic TEXT, upTokenVideo TEXT, upTokenID TEXT)");
    }

    /**
     * A null selection returns every row, in descending _id order so the newest comes first. The
     * try-with-resources closes the cursor even when reading throws.
     */
    public static List<LoadInfoForDB> query(String selection, String... selectionArgs) {
        List<LoadInfoForDB> list = new ArrayList<>();
        try (Cursor cursor = db.query("load_info", null, selection, selectionArgs, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                LoadInfoForDB info = new LoadInfoForDB();
                // Copies the whole row, _id included, so a later save writes back every column as
                // it was read.
                DatabaseUtils.cursorRowToContentValues(cursor, info.values);
                info.id = info.values.getAsLong("_id");
                list.add(info);
            }
        }
        return list;
    }

    public void save() {
        if (id < 0) {
            id = db.insert("load_info", null, values);
        } else {
            db.update("load_info", values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    public String getFileName() { return values.getAsString("fileName"); }
    public String getFilePath() { return values.getAsString("filePath"); }
    /**
     * The int getters unbox the column value, so a row with that column null throws
     * NullPointerException.
     */
    public int getPicType() { return values.getAsInteger("picType"); }
    public int getStatus() { return values.getAsInteger("status"); }
    public boolean isMustDelLocalPath() { return values.getAsBoolean("isMustDelLocalPath"); }
    public String getUpTokenPic() { return values.getAsString("upTokenPic"); }
    public String getUpTokenVideo() { return values.getAsString("upTokenVideo"); }
    public String getUpTokenID() { return values.getAsString("upTokenID"); }
    public void setFileName(String fileName) { values.put("fileName", fileName); }
    public void setFolderID(int folderID) { values.put("folderID", folderID); }
    public void setFilePath(String filePath) { values.put("filePath", filePath); }
    public void setLoadType(int loadType) { values.put("loadType", loadType); }
    public void setPicType(int picType) { values.put("picType", picType); }
    public void setStatus(int status) { values.put("status", status); }
    public void setSize(long size) { values.put("size", size); }
    public void setDuration(int duration) { values.put("duration", duration); }
    public void setCreateTime(long createTime) { values.put("createTime", createTime); }
    public void setIsMustDelLocalPath(boolean isMustDelLocalPath) { values.put("isMustDelLocalPath", isMustDelLocalPath); }
    public void setUpTokenPic(String upTokenPic) { values.put("upTokenPic", upTokenPic); }
    public void setUpTokenVideo(String upTokenVideo) { values.put("upTokenVideo", upTokenVideo); }
    public void setUpTokenID(String upTokenID) { values.put("upTokenID", upTokenID); }
}
