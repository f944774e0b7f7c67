/*
 * Creates a LicenseManager and reads the license state it stored in the database. With the network
 * available and the main looper idled, the check ends "illegal". With no active network, the state
 * right after construction is "unchecked".
 */
package com.syvavo.livewallpaper.licensing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.syvavo.livewallpaper.db.dbLicenseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

	/**
	 * Reads current_state from the first row. It assumes the manager has already written a row,
	 * since moveToFirst's result is not checked.
	 */
	private static String storedState(Context context) {
		SQLiteDatabase db = new dbLicenseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT current_state FROM " + dbLicenseHelper.TABLE_STATES, null);
		c.moveToFirst();
		String state = c.getString(0);
		c.close();
		db.close();
		return state;
	}

	@Test
	public void licenceCheckEndsRefused() {
		Context context = RuntimeEnvironment.getApplication();
		new LicenseManager(context);
		// Construction alone starts the check. Idling the main looper runs the work it posted, so
		// the refused result is stored before the read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("illegal", storedState(context));
	}

	@Test
	public void withoutNetworkTheLicenceIsLeftUnchecked() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network is how the device reports no connection. No looper idle follows,
		// because the state is already settled during construction.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		new LicenseManager(context);

		assertEquals("unchecked", storedState(context));
	}
}
