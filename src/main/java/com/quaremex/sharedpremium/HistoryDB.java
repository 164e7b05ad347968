/*
 * Keeps a local SQLite history of files in a single table. insert_history adds a row,
 * check_history finds one by fid, historylist returns all rows newest first, and delOld and delAll
 * prune the table. Rows are ordered only by the autoincrement id, so the largest id is the latest
 * insert.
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

public class HistoryDB extends SQLiteOpenHelper{
	
	/**
	 * Database file name; the helper opens it at schema version 1.
	 */
	private static String dbfile = "com.quaremex.sharedpremium_history.db";
	/**
	 * Rebuilt by each historylist call; callers get this same list object back.
	 */
	private ArrayList<HashMap<String, String>> historyItems;
	
	public HistoryDB(Context context) {
		super(context, dbfile, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {  
		String q_maketable_history = "CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT,fid TEXT,name TEXT,size INTEGER,ext TEXT)";  		 
		db.execSQL(q_maketable_history);  
	}

	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		db.execSQL("DROP TABLE IF EXISTS history"); 
	}
	
	public void insert_history(String fid,String name,int size, String ext){
		SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("fid", fid);
        contentValues.put("name", name);
        contentValues.put("size", size);
        contentValues.put("ext", ext);
        db.insert("history", null, contentValues);     
	}
	
	/**
	 * Returns the id of a row with this fid, or 0 when none exists; AUTOINCREMENT ids start at 1,
	 * so 0 never names a real row.
	 */
	public int check_history(String fid){
		int resultid = 0;
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT id FROM history WHERE fid = ? LIMIT 1";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(fid)});
		if(cursor != null && cursor.moveToFirst()) {
			resultid = cursor.getInt(0);
		}
		
		return resultid;
	}
	
	public int getcount_history(){
		SQLiteDatabase db = this.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, "history");
		return numRows;
	}
	
	/**
	 * Every column, size included, comes back as a string; e.g. rows with ids 1, 2 and 3 are
	 * returned in the order 3, 2, 1, and an empty table gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> historylist() {
		SQLiteDatabase db = this.getReadableDatabase();
		historyItems = new ArrayList<HashMap<String, String>>(); 		
		String query = "SELECT * FROM history ORDER BY id DESC";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				HashMap<String, String> historyMap = new HashMap<String, String>();
				historyMap.put("id", cursor.getString(cursor.getColumnIndex("id")));
				historyMap.put("fid", cursor.getString(cursor.getColumnIndex("fid")));
				historyMap.put("name", cursor.getString(cursor.getColumnIndex("name")));
				historyMap.put("size", cursor.getString(cursor.getColumnIndex("size")));
				historyMap.put("ext", cursor.getString(cursor.getColumnIndex("ext")));
				historyItems.add(historyMap);
				cursor.moveToNext();
			}
		}
		return historyItems;
    }
	
	/**
	 * Deletes exactly one row, the one with the smallest id, which is the earliest insert; on an
	 * empty table nothing happens.
	 */
	public void delOld(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM history WHERE id IN (SELECT id FROM history ORDER BY id ASC LIMIT 1)");	
	}
	
	public void delAll(){
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete("history", null, null);
	}

}
