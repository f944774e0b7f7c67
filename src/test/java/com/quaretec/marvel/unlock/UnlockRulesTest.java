/*
 * Drives the unlock receivers, UnlockController and UnlockTrial, with the intents their pushes and
 * alarms carry, and then checks which items the settings report as open. Before each test a local
 * schedule server starts with a fixed server time, and a media provider is registered. Background
 * work is waited for by polling: await idles the main looper every 10 ms until its condition
 * clears or 1000 rounds pass. Alarms are read back from Robolectric's AlarmManager shadow, and
 * their saved intents are handed to the receivers by hand to play the alarm firing.
 */
package com.quaretec.marvel.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.ScheduleEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Weekly unlocks, a subscriber's schedule from the feed, and the trial: items stay locked until the
 * test's own unlock, subscription or trial.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockRulesTest {
	/**
	 * One day in milliseconds, 86,400,000; the schedule test uses it for the purchase time and the
	 * alarm time.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Read to check which wallpaper the trial code leaves in current_wallpaper.
	 */
	private final SharedPreferences settings = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);

	/**
	 * The media store as Android runs it for an app that targets SDK 19, which names the sound
	 * files it adds by their path (Robolectric's own refuses that): it holds no sound yet.
	 */
	public static class LegacyMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready for the calls below.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An empty cursor with only an _id column, so every query finds no rows.
			return new MatrixCursor(new String[] {"_id"});
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each insert answers with id 1 appended to the given uri, whatever values it gets.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is stored, so nothing is ever deleted or updated.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void startServer() throws Exception {
		// unlocking a character's item makes its sounds the notification and alarm sounds
		Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
		ScheduleEndpoints.install();
		// The server's time in seconds; the tests below expect it back as the trial start and
		// multiply it by 1000 for milliseconds.
		ScheduleEndpoints.time = 1700000000L;
		LocalServer.start(0);
	}

	@After
	public void stopServer() {
		// the server-time request the unlock code starts is finished before the next test
		await(() -> UpdateTimeUtil.syncing);
		// The server is stopped only after the wait above, so that request does not run against a
		// closed server.
		LocalServer.stop();
	}

	private void await(BooleanSupplier busy) {
		// The loop runs at most 1000 rounds of 10 ms, about 10 s, and then returns without
		// failing; a timeout shows up in the assertions that follow.
		for (int i = 0; i < 1000 && busy.getAsBoolean(); i++) {
			// Idling runs the callbacks that background work posted to the main thread, and these
			// may be what clears the condition.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		// One more idle runs anything posted between the last check and the end of the loop.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void weeklyUnlockOpensOnlyItsItem() {
		assertFalse(UnlockController.isItemUnlocked(context, "cyclops_scene1"));

		// weekly_unlockable is a JSON array of character, item type and count; a count of 1 opens
		// only the first cyclops scene, as the checks on scene2 and on thor show.
		new UnlockController().onReceive(context, new Intent("com.quaretec.marvel.UNLOCK_SCHEDULE")
				.putExtra("weekly_unlockable", "[{\"charName\":\"cyclops\",\"itemType\":\"scene\",\"itemCount\":1}]")
				.putExtra("should_show_notif", false));

		assertTrue(UnlockController.isItemUnlocked(context, "cyclops_scene1"));
		assertFalse(UnlockController.isItemUnlocked(context, "cyclops_scene2"));
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));
		// The week handled is recorded as 1 in the scheduler's own preferences, not in
		// marvel_settings.
		assertEquals(1, UnlockScheduler.getPrefs(context).getInt("last_week_number", 0));
	}

	@Test
	public void trialOpensTheFirstWeekUntilItsAlarmEndsIt() {
		// A schedule for this package with a single week 1, which opens thor's first scene; the
		// trial takes it from the server.
		ScheduleEndpoints.schedule(context.getPackageName(), "[{\"week\":1,\"adId\":7,\"notifText\":\"Thor\","
				+ "\"itemsToUnlock\":[{\"id\":\"1\",\"itemType\":\"scene\",\"charName\":\"thor\",\"itemCount\":1}]}]");
		assertFalse(UnlockTrial.isOnTrial(context));
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));

		// The payload is JSON; its duration of 60000 ms is the delay the lock alarm is checked
		// against below.
		new UnlockTrial().onReceive(context, new Intent("com.quaretec.marvel.UNLOCK_TRIAL")
				.putExtra("payload", "{\"duration\":60000}"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Waits until the lock alarm is set and the week's scene reads as open, since both are
		// done only after the server answers.
		await(() -> alarms.peekNextScheduledAlarm() == null || !UnlockTrial.isFirstWeekUnlockable(context, "thor_scene1"));

		assertTrue(UnlockTrial.isOnTrial(context));
		// The trial start is the server's time as given, in seconds, and not the device clock.
		assertEquals(1700000000L, UnlockTrial.getTrialStartTime(context));
		assertTrue(UnlockController.isItemUnlocked(context, "thor_scene1"));
		assertFalse(UnlockController.isItemUnlocked(context, "hulk_scene1"));
		// Starting the trial switches the wallpaper to the spiderman_scene1 key.
		assertEquals("spiderman_scene1", settings.getString("current_wallpaper", ""));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The lock alarm is due one minute after now on the elapsed-realtime clock, with one
		// second of slack.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime, 1000);
		// The alarm's PendingIntent keeps the intent it will send, and delivering that intent by
		// hand plays the alarm going off.
		Intent lock = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.quaretec.marvel.LOCK_TRIAL", lock.getAction());

		new UnlockTrial().onReceive(context, lock);

		assertFalse(UnlockTrial.isOnTrial(context));
		// Ending the trial locks the week's scene again.
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));
		// the trial's scene is not bought, so the wallpaper goes back to the free one
		assertEquals("Marvel Logo", settings.getString("current_wallpaper", ""));
	}

	@Test
	public void endOfTrialKeepsAWallpaperOnlyWhenBought() {
		// the scene key as the settings and the wallpaper write it
		settings.edit().putString("current_wallpaper", "captainamerica_scene2").commit();
		// No purchase flag is set, so the end of the trial resets the wallpaper.
		new UnlockTrial().onReceive(context, new Intent("com.quaretec.marvel.LOCK_TRIAL"));
		assertEquals("Marvel Logo", settings.getString("current_wallpaper", ""));

		settings.edit().putString("current_wallpaper", "captainamerica_scene2")
				.putBoolean("isCaptainAmerica2Unlocked", true).commit();
		new UnlockTrial().onReceive(context, new Intent("com.quaretec.marvel.LOCK_TRIAL"));
		assertEquals("captainamerica_scene2", settings.getString("current_wallpaper", ""));
	}

	@Test
	public void subscriptionSchedulesTheNextWeeksItemsWhoseAlarmUnlocksThemWithANotification() {
		// Week 0 opens Spider-Man's first scene and week 1 opens Thor's second. Each notifText
		// holds a title and a body split at the underscore, as the notification checks show.
		ScheduleEndpoints.schedule(context.getPackageName(), "[{\"week\":0,\"adId\":1,\"notifText\":\"Welcome_Spider-Man\","
				+ "\"itemsToUnlock\":[{\"id\":\"1\",\"itemType\":\"scene\",\"charName\":\"spiderman\",\"itemCount\":1}]},"
				+ "{\"week\":1,\"adId\":2,\"notifText\":\"New this week_A second Thor scene is yours\","
				+ "\"itemsToUnlock\":[{\"id\":\"2\",\"itemType\":\"scene\",\"charName\":\"thor\",\"itemCount\":2}]}]");

		// the test's own subscription, bought two days before the server's time
		UnlockController.setSubscription(context, true, ScheduleEndpoints.time * 1000 - 2 * DAY);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Waits until the subscription has fetched the schedule and set its alarm.
		await(() -> alarms.peekNextScheduledAlarm() == null);

		// the first week is open at once; the second waits for its alarm, due when that week starts
		assertTrue(UnlockController.isItemUnlocked(context, "spiderman_scene1"));
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene2"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The purchase was 2 days before now, and the alarm is due 5 days from now, so it fires 7
		// days after the purchase, when week 1 begins.
		assertEquals(SystemClock.elapsedRealtime() + 5 * DAY, alarm.triggerAtTime, 1000);
		Intent unlock = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.quaretec.marvel.UNLOCK_SCHEDULE", unlock.getAction());

		// Handing over the alarm's own intent plays the week-1 unlock.
		new UnlockController().onReceive(context, unlock);

		assertTrue(UnlockController.isItemUnlocked(context, "thor_scene2"));
		// An itemCount of 2 opens only the second scene, so thor_scene1 stays locked.
		assertFalse(UnlockController.isItemUnlocked(context, "thor_scene1"));
		// The weekly notification is posted under id 100.
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(100);
		// "New this week_A second Thor scene is yours" splits at the underscore into the title and
		// the big text.
		assertEquals("New this week", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A second Thor scene is yours", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}
}
