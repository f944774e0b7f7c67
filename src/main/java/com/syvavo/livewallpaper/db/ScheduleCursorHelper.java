/*
 * Only holds the cursor passed at construction and reads no columns from it.
 */
package com.syvavo.livewallpaper.db;

import android.database.Cursor;

public class ScheduleCursorHelper {

	private Cursor cursor = null;

	public ScheduleCursorHelper(Cursor c) {
		cursor = c;
	}
}
