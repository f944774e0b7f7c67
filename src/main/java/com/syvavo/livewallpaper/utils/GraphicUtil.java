/*
 * Shared graphics-side helpers: a static 24-hour time format, a static bitmap array that starts
 * null, and a method that posts a status-bar notification with a green blinking light.
 */
package com.syvavo.livewallpaper.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;

public class GraphicUtil {
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); 
	public static Bitmap[] bitmaps = null;

    public static void showNotification(Context context, String message, String caption) {
    	// Nothing is posted when the internal_notification preference is false; a missing
    	// preference counts as true, so notifications are shown by default.
    	if (!(context.getSharedPreferences("livegarden_settings", Context.MODE_PRIVATE).getBoolean("internal_notification", true))) return;
    	// Blank or whitespace-only messages post nothing; a null message would throw a
    	// NullPointerException at trim.
    	if( message.trim().length() > 0) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(ns);

               @SuppressWarnings("deprecation")
			   android.app.Notification notification = new android.app.Notification(android.R.drawable.stat_sys_warning, message.trim(), System.currentTimeMillis());

               notification.defaults |= android.app.Notification.DEFAULT_LIGHTS;
               notification.ledARGB = 0xff00ff00;
               notification.ledOnMS = 300; //Set led blink
               notification.ledOffMS = 600; //Set led off interval

               notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;

               // The caption LiveGarden, in any letter case, is shown as the longer title; any
               // other caption is shown as given.
               CharSequence from = caption.equalsIgnoreCase("LiveGarden") ? "The Living Garden" : caption;
               CharSequence toastView = message.trim();

               Intent notifyIntent = new Intent();
               PendingIntent contentIntent =  PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
               notification.setLatestEventInfo(context, from, toastView,contentIntent);


               // The fixed id 1 makes each new notification replace the previous one instead of
               // stacking.
               mNotifyMgr.notify(1, notification);
       }
    }

}
