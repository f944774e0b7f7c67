/*
 * Schedules the registration task's alarm twice, then hands the alarm's saved intent straight to
 * WakefulIntentService. It checks that the task starts a registration request with the stored
 * sender id and that the wake lock ends released. With a registration id stored, the same intent
 * must start nothing.
 */
package com.ralnevan.sdk.wi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.alarm.RegistrationTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakefulIntentServiceTest {

	@Test
	public void aTasksAlarmRunsItInTheServiceUnderAReleasedWakeLock() {
		Context context = RuntimeEnvironment.getApplication();
		SdkSettings.setSenderId(context, "sender-1");
		WakefulIntentService.scheduleAlarms(new RegistrationTask(), context);
		// Scheduling the same task again replaces its alarm rather than adding one, hence the
		// single scheduled alarm below.
		WakefulIntentService.scheduleAlarms(new RegistrationTask(), context);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// This is the intent the alarm's PendingIntent would deliver when it fires.
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

		// Calling onHandleIntent directly runs the task synchronously, without waiting for a real
		// alarm.
		Robolectric.buildService(WakefulIntentService.class).create().get().onHandleIntent(fired);

		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("sender-1", request.getStringExtra("sender"));
		// The wake lock must be released once handling ends.
		assertEquals(false, ShadowPowerManager.getLatestWakeLock().isHeld());

		// A device that holds a registration id asks for none.
		SdkSettings.setRegistrationId(context, "reg-1");
		Robolectric.buildService(WakefulIntentService.class).create().get().onHandleIntent(fired);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
