package com.quaretec.marvel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.quaretec.marvel.R;
import com.quaretec.marvel.view.ClockDisableClickableCheckPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen gates the clock widget settings on the gold widgets purchase. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUnlockTest {
	private final Context context = RuntimeEnvironment.getApplication();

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
		assertEquals(context.getString(R.string.marvel_gold_widgets_unlocked_id), MarvelStore.preselectedProductId);

		// the test's own purchase of the gold widgets
		context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("isWidgetsUnlocked", true).commit();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		gps = gpsOf(settings);

		gps.performClick(settings.getPreferenceScreen());

		assertTrue(gps.isChecked());
		// with the location from the network, the typed city is switched off
		assertFalse(settings.cityLocationPref.isUnlocked());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertTrue(next == null || !MarvelStore.class.getName().equals(next.getComponent().getClassName()));
	}
}
