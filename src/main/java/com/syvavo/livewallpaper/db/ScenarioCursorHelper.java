/*
 * Only holds the cursor passed at construction and reads no columns from it.
 */
package com.syvavo.livewallpaper.db;

import android.database.Cursor;

public class ScenarioCursorHelper {

	private Cursor cursor = null;

	public ScenarioCursorHelper(Cursor c) {
		cursor = c;
	}
}
