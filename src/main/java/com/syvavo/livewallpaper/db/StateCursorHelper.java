/*
 * Reads the "_id" and "state" columns from the row the wrapped cursor is currently on, so the
 * caller must position the cursor before calling either getter.
 */
package com.syvavo.livewallpaper.db;

import android.database.Cursor;

public class StateCursorHelper {

	private Cursor cursor = null;

	public StateCursorHelper(Cursor c) {
		cursor = c;
	}

	public int getId() {
		return cursor.getInt(cursor
				.getColumnIndex("_id"));
	}

	public String getState() {
		return cursor.getString(cursor
				.getColumnIndex("state"));
	}

}
