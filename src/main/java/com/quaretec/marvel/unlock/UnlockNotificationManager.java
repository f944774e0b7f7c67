/*
 * Shows unlock messages as expanded-text notifications that open the Settings activity when
 * tapped. Both show methods share one lazily created NotificationManager and one Builder held in
 * static fields. They differ only in the notification id, 100 or 101, so each replaces its own
 * earlier notification while both can be visible at once.
 */
package com.quaretec.marvel.unlock;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.Settings;

public class UnlockNotificationManager extends NotificationCompat {

	private static NotificationManager notificationManager;
	private static Builder notificationBuilder;

	/**
	 * Creates the shared manager and builder from whichever context arrives first; later contexts
	 * are not used for them.
	 */
	private static void ensureInitialized(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(context);
		}
	}


	public static void showNotification(Context context,String msgWithTitle)
	{
		ensureInitialized(context);
		// msgWithTitle must contain an underscore. The text before the first underscore becomes
		// the title and the next part becomes the body, so "New_Clock added" gives title "New" and
		// body "Clock added". A second underscore cuts the body short, and with no underscore
		// splitMsg[1] throws.
		String splitMsg[] = msgWithTitle.split("_");
		String title = splitMsg[0];
		String msg = splitMsg[1];
		NotificationCompat.BigTextStyle bigText =new NotificationCompat.BigTextStyle(notificationBuilder);
		bigText.setBigContentTitle(title);
		bigText.bigText(msg);

		// The shared builder is reused, so each visible field is set again on every call and
		// nothing shown carries over from the previous notification.
		notificationBuilder
		.setContentTitle(title)
		.setContentText(msg)
		.setSmallIcon(R.drawable.logo)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
		.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, Settings.class), 0))
		.setTicker(msg)
		.setStyle(bigText)
		.setAutoCancel(true);

		// The fixed id 100 makes each new unlock notification replace the previous one rather than
		// stack.
		notificationManager.notify(100, notificationBuilder.build());
	}

	public static void showSecondaryNotification(Context context,String msgWithTitle)
	{
		ensureInitialized(context);
		String splitMsg[] = msgWithTitle.split("_");
		String title = splitMsg[0];
		String msg = splitMsg[1];
		NotificationCompat.BigTextStyle notificationStyle =new NotificationCompat.BigTextStyle(notificationBuilder);
		notificationStyle.setBigContentTitle(title);
		notificationStyle.bigText(msg);

		notificationBuilder
		.setContentTitle(title)
		.setContentText(msg)
		.setSmallIcon(R.drawable.logo)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
		.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, Settings.class), 0))
		.setTicker(msg)
		.setStyle(notificationStyle)
		.setAutoCancel(true);

		// Id 101 keeps this notification separate from the one posted by showNotification.
		notificationManager.notify(101, notificationBuilder.build());
	}
}
