/*
 * Keeps favourites in one SQLite table in wallpaper.db, at version 1. addfavorite inserts a row,
 * deletefavorite removes rows by wallpaper id, getFAVORITE reads every row oldest first, and the
 * two verification methods count rows. Nothing stops the same wallpaper id being added twice.
 */
package com.fenvelio.wallpaperhd.Static;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourite wallpapers kept on the device, one row each, in the order they were added.
 */
public class Database_users extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpaper.db";
    private static final String TABLE_FAVORITE = "favorite";

    public Database_users(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id only fixes insertion order; rows are looked up by the wallpaperid
        // text.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "wallpaperid TEXT, categoryid TEXT, imagepath TEXT, imagename TEXT)");
    }

    /**
     * onUpgrade runs only when the version passed to the constructor rises above 1, and as written
     * it leaves the table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addfavorite(dbvalue value) {
        ContentValues values = new ContentValues();
        values.put("wallpaperid", value.getWallpaperid());
        values.put("categoryid", value.getCategoryid());
        values.put("imagepath", value.getImagepath());
        values.put("imagename", value.getImagename());
        getWritableDatabase().insert(TABLE_FAVORITE, null, values);
    }

    public void deletefavorite(String wallpaperid) {
        // Removes every row with this id, including any copies from repeated addfavorite calls.
        getWritableDatabase().delete(TABLE_FAVORITE, "wallpaperid = ?", new String[]{wallpaperid});
    }

    public List<dbvalue> getFAVORITE() {
        List<dbvalue> list = new ArrayList<dbvalue>();
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE,
                new String[]{"wallpaperid", "categoryid", "imagepath", "imagename"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                dbvalue value = new dbvalue();
                value.setWallpaperid(cursor.getString(0));
                value.setCategoryid(cursor.getString(1));
                value.setImagepath(cursor.getString(2));
                value.setImagename(cursor.getString(3));
                list.add(value);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean verification() throws SQLException {
        // True when at least one favourite is stored.
        return count(null, null) > 0;
    }

    public boolean verificationwallpaper(String wallpaperid) throws SQLException {
        return count("wallpaperid = ?", new String[]{wallpaperid}) > 0;
    }

    private long count(String selection, String[] args) {
        // queryNumEntries runs a COUNT, and a null selection counts the whole table.
        return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_FAVORITE, selection, args);
    }
}
