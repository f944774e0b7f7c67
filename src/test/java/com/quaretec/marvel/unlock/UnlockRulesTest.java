package com.quaretec.marvel.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.ScheduleEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Weekly unlocks and the trial: items stay locked until the test's own unlock or trial. */
@RunWith(RobolectricTestRunner.class)
public class UnlockRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);

	@Before
	public void startServer() throws Exception {
		ScheduleEndpoints.install();
		ScheduleEndpoints.time = 1700000000L;
		LocalServer.start(0);
	}

	@After
	public void stopServer() {
		// the server-time request the unlock code starts is finished before the next test
		await(() -> UpdateTimeUtil.syncing);
		LocalServer.stop();
	}

	private void await(BooleanSupplier busy) {
		for (int i = 0; i < 1000 && busy.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void weeklyUnlockOpensOnlyItsItem() {
		assertFalse(UnlockController.isItemUnlocked(context, "cyclops_scene1"));

		new UnlockController().onReceive(context, new Intent("com.quaretec.marvel.UNLOCK_SCHEDULE")
				.putExtra("weekly_unlockable", "[{\"charName\":\"cyclops\",\"itemType\":\"scene\",\"itemCount\":1}]")
				.putExtra("should_show_notif", false));

		assertTrue(UnlockController.isItemUnlocked(context, "cyclops_scene1"));
		assertFalse(UnlockController.isItemUnlocked(context, "cyclops_scene2"));
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));
		assertEquals(1, UnlockScheduler.getPrefs(context).getInt("last_week_number", 0));
	}

	@Test
	public void trialOpensTheFirstWeekUntilItsAlarmEndsIt() {
		ScheduleEndpoints.schedule(context.getPackageName(), "[{\"week\":1,\"adId\":7,\"notifText\":\"Thor\","
				+ "\"itemsToUnlock\":[{\"id\":\"1\",\"itemType\":\"scene\",\"charName\":\"thor\",\"itemCount\":1}]}]");
		assertFalse(UnlockTrial.isOnTrial(context));
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));

		new UnlockTrial().onReceive(context, new Intent("com.quaretec.marvel.UNLOCK_TRIAL")
				.putExtra("payload", "{\"duration\":60000}"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		await(() -> alarms.peekNextScheduledAlarm() == null || !UnlockTrial.isFirstWeekUnlockable(context, "thor_scene1"));

		assertTrue(UnlockTrial.isOnTrial(context));
		assertEquals(1700000000L, UnlockTrial.getTrialStartTime(context));
		assertTrue(UnlockController.isItemUnlocked(context, "thor_scene1"));
		assertFalse(UnlockController.isItemUnlocked(context, "hulk_scene1"));
		assertEquals("spiderman_scene1", settings.getString("current_wallpaper", ""));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime, 1000);
		Intent lock = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.quaretec.marvel.LOCK_TRIAL", lock.getAction());

		new UnlockTrial().onReceive(context, lock);

		assertFalse(UnlockTrial.isOnTrial(context));
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));
		// the trial's scene is not bought, so the wallpaper goes back to the free one
		assertEquals("Marvel Logo", settings.getString("current_wallpaper", ""));
	}

	@Test
	public void endOfTrialKeepsAWallpaperOnlyWhenBought() {
		// the scene key as the settings and the wallpaper write it
		settings.edit().putString("current_wallpaper", "captainamerica_scene2").commit();
		new UnlockTrial().onReceive(context, new Intent("com.quaretec.marvel.LOCK_TRIAL"));
		assertEquals("Marvel Logo", settings.getString("current_wallpaper", ""));

		settings.edit().putString("current_wallpaper", "captainamerica_scene2")
				.putBoolean("isCaptainAmerica2Unlocked", true).commit();
		new UnlockTrial().onReceive(context, new Intent("com.quaretec.marvel.LOCK_TRIAL"));
		assertEquals("captainamerica_scene2", settings.getString("current_wallpaper", ""));
	}
}
