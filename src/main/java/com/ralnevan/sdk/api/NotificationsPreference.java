package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.Preferences;

/**
 * The NotificationPreference class is to allow retrieval of certain preferences
 * to be included in a notification to be displayed on the user's screen.
 *
 */
public class NotificationsPreference extends Preferences {

    private NotificationsPreference(){}

    /**
     * Returns true if sound notifications is enabled, and returns false
     * otherwise.
     */
    public static boolean isSoundEnabled(final Context context) {
        return getBoolean2(context,
            "SOUND_ENABLED", false);
    }

    /**
     * Returns the resource id of the notification sound, and returns null if
     * no sound is specified.
     */
    public static Integer getSoundResourceId(final Context context) {
        // -1 marks "no sound stored" and maps to null. A stored id of -1 therefore reads the same
        // as none.
        int id = getInt2(context, "NOTIF_SOUND", -1);

        return id != -1 ? id : null;
    }

    /**
     * Returns true if vibration to alert the user about the notifications
     * is enabled, and returns false otherwise.
     */
    public static boolean isVibrateEnabled(final Context context) {
        return getBoolean2(context,
            "VIBRATE_ENABLED", false);
    }

    /**
     * Returns the vibration pattern used to alert the user about
     * a notification.
     */
    public static long[] getVibratePattern(final Context context) {
        String vibration = getString2(context,
            "VIBRATE_PATTERN", "");

        long[] vibrate = null;
        // The pattern is stored as comma-separated numbers, e.g. "0,200,100,200" gives {0, 200,
        // 100, 200}. An empty string yields null.
        if (!vibration.equals("")) {
            String[] values = vibration.split(",");
            vibrate = new long[values.length];
            for (int i = 0; i < values.length; i++) {
                // Each value goes through Integer.parseInt, so a non-number or a value outside int
                // range throws NumberFormatException.
                vibrate[i] = Integer.parseInt(values[i]);
            }
        }
        return vibrate;
    }

    /**
     * Returns the resource id of the icon to use for a notification.
     */
    public static int getNotificationIcon(final Context context) {
        // Falls back to the platform default app icon when no icon is stored.
        return getInt2(context,
            "NOTIF_ICON", android.R.drawable.sym_def_app_icon);
    }
    
    /**
     * Returns true if flashing lights for a notification is enabled, and
     * return false otherwise.
     */
    public static boolean isLightsEnabled(final Context context) {
        return getBoolean2(context, "LIGHTS_ENABLED", false);
    }
    
    /**
     * Returns the flashing lights pattern for a notification. 
     */
    public static int[] getLightsPattern(final Context context) {
        String patternString = getString2(context, 
                "LIGHTS_PREF", "");
        int[] pattern = null;
        // Uses the same comma format as the vibration pattern, read as colour, on ms, off ms. For
        // example, "255,300,1000" gives colour 255, 300 ms on and 1000 ms off. An empty string
        // yields null.
        if (!patternString.equals("")) {
            String[] values = patternString.split(",");
            pattern = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                pattern[i] = Integer.parseInt(values[i]);
            }
        }
        return pattern;
    }
}
