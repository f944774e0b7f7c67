/*
 * Keeps a single license state string and a seconds timestamp in the "states" table. setState
 * inserts a row when the table is empty and otherwise rewrites the row with id 1 through
 * updateState. open must be called before setState or updateState, because both use the database
 * handle opened there, and close releases that handle and the helper.
 */
package com.syvavo.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class dbLicenseAdapter {

	Context context;
	dbLicenseHelper helper;
	SQLiteDatabase database;
	private String uncheckedState = "uncheked";

	public dbLicenseAdapter(Context context) {
		this.context = context;
		helper = new dbLicenseHelper(context);
	}

	/**
	 * The writable database is fetched only while no handle is held, so repeated calls reuse the
	 * same handle.
	 */
	public void open() {
		if (database == null) {
			System.out.println("VVVV OPENING THE DATABASE");
			database = helper.getWritableDatabase();
		}
	}

	public void close() {
		System.out.println("VVVV CLOSING THE DATABASE");
		database.close();
		helper.close();
	}

	public void setState(String state) {
		// On an empty table SQLite assigns the INTEGER PRIMARY KEY as one more than the largest
		// id, or 1 when there are no rows, so the inserted row gets the id 1 that updateState
		// targets.
		if (countStates() == 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("current_state", state);
			initialValues.put("date", getCurrentTimeSeconds());
			database.insert(dbLicenseHelper.TABLE_STATES, null, initialValues);
		} else {
			updateState(state);
		}
	}

	/**
	 * Counts rows by selecting every row and reading the cursor size, and closes the cursor before
	 * returning.
	 */
	private int countStates() {

		String countQuery = "SELECT  * FROM "
				+ dbLicenseHelper.TABLE_STATES;
		Cursor cursor = database.rawQuery(countQuery, null);
		System.out.println("VVVV CURRENT AMOUT OF STATES IS: " + cursor.getCount());
		int stateCounter = cursor.getCount();
		cursor.close();
		
		return stateCounter;
		
	}

	/**
	 * Seconds since the Unix epoch cast to int, to match the INTEGER date column, e.g.
	 * 1500000000000 ms becomes 1500000000.
	 */
	private int getCurrentTimeSeconds() {
		int result = (int) (System.currentTimeMillis() / 1000);
		return result;
	}

	public void updateState(String state) {
		// the single license state row always has id 1
		ContentValues values = new ContentValues();
		values.put("current_state", state);
		values.put("date", getCurrentTimeSeconds());

		database.update(dbLicenseHelper.TABLE_STATES, values, "id = ?", new String[] { String.valueOf(1) });

		return;

	}

}
