/*
 * Robolectric tests of the settings screen's gated clock options and its typed city field. A
 * locked option, clicked through gpsOf, opens MarvelStore with the gold widgets product
 * preselected; once the unlock flag is saved and the screen rebuilt, the same click turns GPS on
 * and turns the typed city off. The city test starts a local weather server, types an unknown city
 * and waits for the result toast.
 */
package com.quaretec.marvel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.quaretec.marvel.R;
import com.quaretec.marvel.view.ClockDisableClickableCheckPref;

import localserver.LocalServer;
import localserver.WeatherEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen gates the clock widget settings on the gold widgets purchase, and searches the typed city. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUnlockTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Looks up the GPS location preference and casts it to the clock-gated checkbox type so its
	 * clicked state can be read.
	 */
	private ClockDisableClickableCheckPref gpsOf(Settings settings) {
		return (ClockDisableClickableCheckPref) settings.findPreference("weather_location_gps");
	}

	@Test
	public void lockedClockSettingSendsTheTapToTheStoreUntilBought() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ClockDisableClickableCheckPref gps = gpsOf(settings);

		gps.performClick(settings.getPreferenceScreen());

		assertFalse(gps.isChecked());
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(MarvelStore.class.getName(), store.getComponent().getClassName());
		// The store reads this static field to know which product to show first.
		assertEquals(context.getString(R.string.marvel_gold_widgets_unlocked_id), MarvelStore.preselectedProductId);

		// the test's own purchase of the gold widgets
		context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("isWidgetsUnlocked", true).commit();
		// With the network provider on, turning the GPS option on can get a location without the
		// typed city.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Building the screen again makes it read the unlock flag saved just above.
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		gps = gpsOf(settings);

		gps.performClick(settings.getPreferenceScreen());

		assertTrue(gps.isChecked());
		// with the location from the network, the typed city is switched off
		assertFalse(settings.cityLocationPref.isUnlocked());
		Intent next = shadowOf(settings).getNextStartedActivity();
		// After the purchase the click may start nothing, or anything except the store.
		assertTrue(next == null || !MarvelStore.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void typedCityThatIsNotFoundIsSearchedOnceAndSetBackToTheDefault() throws Exception {
		WeatherEndpoints.install();
		// The server is stopped in finally, so a failed assert does not leave it running.
		LocalServer.start(0);
		try {
			// a city other than the default was chosen before
			context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
					.putString("weather_location_pref", "Lisbon").commit();
			Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
			settings.cityLocationPref.setText("Atlantis");
			// Polls for up to 10 seconds, sleeping 10 ms and idling the main looper so the search
			// result posted from the background reaches the screen.
			for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() == 0
					&& System.currentTimeMillis() < end;) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals(context.getString(R.string.city_not_found), ShadowToast.getTextOfLatestToast());
			// The field falls back to the default city rather than keeping the unknown name.
			assertEquals(Settings.defaultCity, settings.cityLocationPref.getText());
			// putting the default city back starts no second search: one "Searching" spinner
			assertEquals(1, ShadowDialog.getShownDialogs().size());
		} finally {
			LocalServer.stop();
		}
	}
}
