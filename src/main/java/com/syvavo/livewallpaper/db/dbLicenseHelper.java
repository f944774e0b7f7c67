/*
 * Creates and versions the SQLite database behind dbLicenseAdapter, whose "states" table has an
 * integer id key, a text state and an integer date in seconds.
 */
package com.syvavo.livewallpaper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbLicenseHelper extends SQLiteOpenHelper {
	public static final String TABLE_STATES = "states";
	private static final String DATABASE_NAME = "LicesneManager";
	private static final int DATABASE_VERSION = 2;

	public dbLicenseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * IF NOT EXISTS lets this statement run without error when the table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String scenarioTable = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_STATES
				+ "(id INTEGER PRIMARY KEY,current_state TEXT,date INTEGER)";
		db.execSQL(scenarioTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
