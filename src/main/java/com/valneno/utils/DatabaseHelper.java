/*
 * SQLite helper for the version-1 "weather" database, whose single table weather_xml holds stored
 * XML text with a millisecond timestamp.
 */
package com.valneno.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {
		super(context, "weather", null, 1);
	}

	@Override
    //Create weather xml Table 
	public void onCreate(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE weather_xml (_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+"xml TEXT, "
				+"timestamp LONG"
				+");";
			// A failing CREATE is only printed and not rethrown.
			db.execSQL(sql);
        }
        catch (SQLException e) {
        	e.printStackTrace();
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
	}
}
