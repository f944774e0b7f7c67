/*
 * Gives typed access to the integer "current" column of whatever row the wrapped cursor is
 * positioned on.
 */
package com.syvavo.livewallpaper.db;

import android.database.Cursor;

public class CurrentScenarioCursorHelper {

	private Cursor cursor = null;

	public CurrentScenarioCursorHelper(Cursor c) {
		cursor = c;
	}

	public int getCurrent() {
		return cursor.getInt(cursor
				.getColumnIndex("current"));
	}

}
