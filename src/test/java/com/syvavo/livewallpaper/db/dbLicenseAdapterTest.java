/*
 * Writes two license states through the adapter, then reads the table through a fresh helper. It
 * checks that one row holds the last state.
 */
package com.syvavo.livewallpaper.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dbLicenseAdapterTest {

	@Test
	public void licenseStateIsKeptInOneRowThatLaterStatesOverwrite() {
		Context context = RuntimeEnvironment.getApplication();
		dbLicenseAdapter adapter = new dbLicenseAdapter(context);
		adapter.open();
		adapter.setState("checking");
		adapter.setState("dontAllow");
		adapter.close();

		// A separate helper reads only what the adapter committed before close.
		SQLiteDatabase db = new dbLicenseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT current_state FROM " + dbLicenseHelper.TABLE_STATES, null);
		// One row after two setState calls shows that the second call updated the row instead of
		// inserting another.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("dontAllow", c.getString(0));
		c.close();
		db.close();
	}
}
