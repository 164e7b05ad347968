/*
 * Stores settings in the SQLite table config, which holds a username, a password and a smartmenu
 * flag. insert_config creates the row with empty strings and 0. Every update is an UPDATE without
 * a WHERE clause, so it changes every row and does nothing until a row exists. The select and get
 * methods read the first row only and return null when the table is empty.
 */
package com.quaremex.sharedpremium;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigDB extends SQLiteOpenHelper {

    private static String dbfile = "com.quaremex.sharedpremium_config.db";

    public ConfigDB(Context context)
    {
        super(context, dbfile, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        query  = "CREATE TABLE config (";
        query += "username TEXT,";
        query += "password TEXT,";
        // smartmenu is 0 until update_smartmenu sets it to 1; no method here sets it back to 0.
        query += "smartmenu INTEGER DEFAULT 0";
        query += ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS config");
        onCreate(db);
    }

    public void insert_config()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Empty strings, not SQL NULL, mean that no credentials are stored, which matches what
        // remove_usrpwd writes back.
        contentValues.put("username", "");
        contentValues.put("password", "");
        contentValues.put("smartmenu", 0);
        db.insert("config", null, contentValues);
    }

    public void update_usrpwd(String username, String password)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The values are bound through ? placeholders; String.valueOf turns a null argument into
        // the four-letter text "null", and that text is stored.
        db.execSQL("UPDATE config SET username = ?, password = ?",
                new Object[]{String.valueOf(username), String.valueOf(password)});
    }

    public String select_username()
    {
        String response = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT username FROM config", null);
        if(cursor != null && cursor.moveToFirst()){
            // Index 0 is the only selected column, username.
            response = cursor.getString(0);
        }
        return response;
    }

    public String select_password()
    {
        String response = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT password FROM config", null);
        if(cursor != null && cursor.moveToFirst()){
            response = cursor.getString(0);
        }
        return response;
    }

    public void remove_usrpwd()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE config SET username = '', password = ''");
    }

    public void update_smartmenu()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE config SET smartmenu = 1");
    }

    public Long get_smartmenu()
    {
        Long response = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT smartmenu FROM config", null);
        if(cursor != null && cursor.moveToFirst()){
            // The value is read by column name as a long, so it is 0 or 1 for a row written only
            // by these methods.
            response = cursor.getLong(cursor.getColumnIndex("smartmenu"));
        }
        return response;
    }
}
