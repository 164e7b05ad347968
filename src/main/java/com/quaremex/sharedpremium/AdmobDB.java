/*
 * Keeps a single timestamp in milliseconds in the one-column table admobdb, stored in its own
 * database file. insert_admob adds a row holding the current time, and update_admob overwrites
 * admobtime in every row. get_admob reads the first row and returns null while the table is empty.
 * update_admob changes nothing until insert_admob has added a row.
 */
package com.quaremex.sharedpremium;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdmobDB extends SQLiteOpenHelper {

    private static String dbfile = "com.quaremex.sharedpremium_admob.db";

    public AdmobDB(Context context)
    {
        // The schema version is 1; raising it makes onUpgrade drop and recreate the table, which
        // discards the stored time.
        super(context, dbfile, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        query  = "CREATE TABLE admobdb (";
        query += "admobtime INTEGER DEFAULT 0";
        query += ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS admobdb");
        onCreate(db);
    }

    public void insert_admob()
    {
        Long timenow = System.currentTimeMillis();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("admobtime", timenow);
        db.insert("admobdb", null, contentValues);
    }

    public void update_admob()
    {
        Long timenow = System.currentTimeMillis();
        SQLiteDatabase db = this.getWritableDatabase();
        // The UPDATE has no WHERE clause, so every row in admobdb gets the same time.
        db.execSQL("UPDATE admobdb SET admobtime = '"+timenow+"'");
    }

    public Long get_admob()
    {
        Long response = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT admobtime FROM admobdb", null);
        if(cursor != null && cursor.moveToFirst()){
            response = cursor.getLong(cursor.getColumnIndex("admobtime"));
        }
        return response;
    }
}
