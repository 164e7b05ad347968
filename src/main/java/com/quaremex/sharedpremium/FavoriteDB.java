/*
 * Stores favourite files in the SQLite table favorite, which holds an autoincrement id and the
 * file's fid, name, size and ext. insert_favorite adds a row, and check_favorite returns the id of
 * a row matching a fid, or 0 when none matches. getcount_favorite counts the rows, favoritelist
 * returns all rows newest first as string maps, and delete_favorite removes one row by id. The map
 * keys are the same ones FavoriteAdapter reads.
 */
package com.quaremex.sharedpremium;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteDB extends SQLiteOpenHelper {

    private static String dbfile = "com.quaremex.sharedpremium_favorite.db";
    /**
     * Reassigned to a fresh list on each favoritelist call, so lists returned earlier are not
     * altered by later calls.
     */
    private ArrayList<HashMap<String, String>> favoriteItems;

    public FavoriteDB(Context context)
    {
        super(context, dbfile, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        query  = "CREATE TABLE favorite (";
        // AUTOINCREMENT never reuses deleted ids and starts at 1, so ordering by id DESC gives
        // newest first, and 0 can mean "absent" in check_favorite.
        query += "id INTEGER PRIMARY KEY AUTOINCREMENT,";
        query += "fid INTEGER,";
        query += "name TEXT,";
        query += "size INTEGER,";
        query += "ext TEXT";
        query += ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favorite");
    }

    public void insert_favorite(String fid, String name, int size, String ext)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // fid arrives as a String, but the INTEGER column affinity stores numeric text such as
        // "42" as the integer 42.
        contentValues.put("fid", fid);
        contentValues.put("name", name);
        contentValues.put("size", size);
        contentValues.put("ext", ext);
        db.insert("favorite", null, contentValues);
    }

    public int check_favorite(String fid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // insert_favorite does not check for an existing fid, so a fid can appear more than once;
        // LIMIT 1 returns a single id in any case.
        Cursor cursor = db.rawQuery("SELECT id FROM favorite WHERE fid = ? LIMIT 1", new String[]{String.valueOf(fid)});
        int id = 0;
        if(cursor != null && cursor.moveToFirst()){
            id = cursor.getInt(0);
        }
        return id;
    }

    public int getcount_favorite()
    {
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), "favorite");
        return numRows;
    }

    public ArrayList<HashMap<String, String>> favoritelist()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        favoriteItems = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.rawQuery("SELECT * FROM favorite ORDER BY id DESC", null);
        if(cursor != null && cursor.moveToFirst()){
            // Walks from the first row until the cursor passes the last one, reading every column
            // as a string, so the adapters parse id and size back with Integer.parseInt.
            while (cursor.isAfterLast() == false) {
                HashMap<String, String> favoriteMap = new HashMap<String, String>();
                favoriteMap.put("id", cursor.getString(cursor.getColumnIndex("id")));
                favoriteMap.put("fid", cursor.getString(cursor.getColumnIndex("fid")));
                favoriteMap.put("name", cursor.getString(cursor.getColumnIndex("name")));
                favoriteMap.put("size", cursor.getString(cursor.getColumnIndex("size")));
                favoriteMap.put("ext", cursor.getString(cursor.getColumnIndex("ext")));
                favoriteItems.add(favoriteMap);
                cursor.moveToNext();
            }
        }
        return favoriteItems;
    }

    public void delete_favorite(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // id is the primary key, so this deletes at most one row.
        db.execSQL("DELETE FROM favorite WHERE id = '"+id+"'");
    }
}
