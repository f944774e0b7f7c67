/*
 * Posts one push notification through NotificationsUtility and follows it from end to end. The
 * manager holds it, the stats table counts its display, and its content intent, handed to
 * NotifActionReceiver, starts the class that the call named, with the flags and content it was
 * given.
 */
package com.ralnevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.ralnevan.sdk.metrics.Metrics;
import com.ralnevan.sdk.storage.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsUtilityTest {

	@Test
	public void pushNotificationIsPostedCountedAndItsTapOpensTheNamedClass() {
		Context context = RuntimeEnvironment.getApplication();
		// The database stays open for the process, so other tests' metrics may be there.
		Metrics.reset(context);
		Bundle payload = new Bundle();
		// The title carries HTML: the ticker shows it as plain text, with the tags dropped and the
		// entity decoded.
		payload.putString("com.ralnevan.sdk.NOTIFICATION_TITLE", "<b>Tom &amp; Jerry</b>");
		payload.putString("com.ralnevan.sdk.NOTIFICATION_CONTENT", "New episode");
		// The message id is the value the display metric records.
		payload.putString("com.ralnevan.sdk.NOTIF_ID", "m-42");

		// The flag passed here comes back on the opened activity, joined by
		// FLAG_ACTIVITY_NEW_TASK.
		NotificationsUtility.showNotificationWithAction(context, payload,
				Intent.FLAG_ACTIVITY_CLEAR_TOP, Activity.class);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Tom & Jerry", notification.tickerText.toString());

		// stats holds one row per recorded action; SN_DISP, with the message id as its value,
		// marks the display.
		Cursor stats = DatabaseManager.getDatabase(context).rawQuery("select action, value from stats", null);
		// The cursor has to be moved to a row before any column can be read.
		stats.moveToFirst();
		assertEquals(1, stats.getCount());
		assertEquals("SN_DISP", stats.getString(0));
		assertEquals("m-42", stats.getString(1));
		stats.close();

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The saved intent goes to the receiver by hand, as a tap on the notification would send
		// it.
		new NotifActionReceiver().onReceive(context, tap);

		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
		// The content extra carries through to the opened activity.
		assertEquals("New episode", opened.getStringExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT"));
	}
}
