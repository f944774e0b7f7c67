package com.ralnevan.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.ralnevan.sdk.api.NotificationsPreference;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.Metrics;

import java.util.UUID;

/**
 * Provides actions on notifications.
 */
public final class NotificationsUtility {

    /**
     * Private constructor.
     */
    private NotificationsUtility() {
    }

    /**
     * Generates a new notification with the specified notification data,
     * using the user's preferences.
     * 
     * @param context current context
     * @param notificationData the notification data containing the title and content
     */
    public static void showNotification(final Context context,
            final Bundle notificationData) {
        // Passing 0 and null means the click intent carries no action flags and no class.
        showNotificationWithAction(context, notificationData, 0, null);
    }
    
    /**
     * Generates a new notification with the specified notification data,
     * using the user's preferences. When a user clicks the
     * notification, an intent carrying the specified action flags and class
     * is broadcast. The intent will also include the specified notification
     * data.
     * 
     * @param context current context
     * @param notificationData the notification data containing the title and
     *  content
     * @param actionFlags flags passed along with the click intent
     * @param activityClass the class passed along with the click intent
     */
    public static void showNotificationWithAction(final Context context,
            final Bundle notificationData, final int actionFlags,
            final Class activityClass) {
        // Extract the notification title and content, and remove any html tags
        // from the notification title and content.
        String title = notificationData.containsKey(
                "com.ralnevan.sdk.NOTIFICATION_TITLE")
            ? notificationData.getString("com.ralnevan.sdk.NOTIFICATION_TITLE")
            : "";

        // A missing title or content key falls back to an empty string.
        String content = notificationData.containsKey(
                "com.ralnevan.sdk.NOTIFICATION_CONTENT")
            ? notificationData.getString("com.ralnevan.sdk.NOTIFICATION_CONTENT")
            : "";
        
        // Tags are stripped first, then Html.fromHtml decodes any remaining entities, e.g. "<b>Tom
        // &amp; Jerry</b>" becomes "Tom & Jerry".
        title = Html.fromHtml(title.replaceAll("\\<[^>]*>","")).toString();
        content = Html.fromHtml(content.replaceAll("\\<[^>]*>","")).toString();

        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = NotificationsPreference.getNotificationIcon(context);

        // Get the current time.
        long when = System.currentTimeMillis();

        // Instantiate the notification with the specified icons, title, and
        // time.
        Notification notification = new Notification(icon, title, when);

        // Configure the sound option.
        if (NotificationsPreference.isSoundEnabled(context)) {
            // If the resource is available, use that.
            // Otherwise use the default sound.
            Integer soundResId = NotificationsPreference.getSoundResourceId(context);
            // A null id means no custom sound is stored, so the platform default sound is used
            // instead.
            if (soundResId == null) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
            }
        }

        // Configure the vibration option.
        if (NotificationsPreference.isVibrateEnabled(context)) {
            // If the vibrate pattern is available, use that.
            // Otherwise use the default vibrate pattern.
            long[] vibratePattern = NotificationsPreference.getVibratePattern(context);
            // An empty pattern counts as absent, so the default vibration is used rather than
            // none.
            if (vibratePattern == null || vibratePattern.length == 0) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.vibrate = vibratePattern;
            }
        }

        // Configure the lights option.
        if (NotificationsPreference.isLightsEnabled(context)) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            
            // Check if the rgb pattern is available. If it is missing or 
            // malformed, use the default pattern.
            int[] rgbPattern = NotificationsPreference.getLightsPattern(context);
            
            // Fewer than three values cannot fill colour, on time and off time. Values after the
            // third are ignored.
            if (rgbPattern == null || rgbPattern.length < 3) {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            } else {
                // The stored order is colour, then on milliseconds, then off milliseconds.
                notification.ledARGB = rgbPattern[0];
                notification.ledOnMS = rgbPattern[1];
                notification.ledOffMS = rgbPattern[2];
            }
        }

        // Auto cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Generate intent.
        Intent intent = new Intent(context, NotifActionReceiver.class);
        // The click intent carries all the notification data, so its receiver can read the same
        // keys.
        intent.putExtras(notificationData);
        intent.putExtra("com.ralnevan.sdk.NOTIF_ACTION_FLAGS", actionFlags);
        intent.putExtra("com.ralnevan.sdk.NOTIF_ACTION_CLASS", activityClass);
        
        // This one random value gives both the request code and the notification id. Distinct
        // request codes stop a PendingIntent from reusing an earlier one's extras, and distinct
        // ids stop notifications from replacing each other.
        UUID requestCode = UUID.randomUUID();

        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                requestCode.hashCode(), intent, 0);

        // Configure the notification that displays in the "Notifications"
        // window where the previous notification messages are located.
        notification.setLatestEventInfo(context, title, content,
                contentIntent);
        
        // Update the notification manager.
        notificationManager.notify(requestCode.hashCode(), notification);
        
     // Trigger a 'notification displayed' metric
        String id = notificationData.getString("com.ralnevan.sdk.NOTIF_ID");
        // Only notifications that carry an id record a displayed metric.
        if (id != null) {
            Metrics.recordMetric(context, MetricAction.SN_DISP, id);
        }
    }
}
