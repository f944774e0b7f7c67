package com.ralnevan.sdk.api;

import android.content.Context;
import android.os.Build;

import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.alarm.AlarmTask;
import com.ralnevan.sdk.alarm.DateUtils;
import com.ralnevan.sdk.alarm.RegistrationTask;
import com.ralnevan.sdk.alarm.RegistrationType;
import com.ralnevan.sdk.alarm.SyncTask;
import com.ralnevan.sdk.logging.Logger;
import com.ralnevan.sdk.metrics.Metrics;
import com.ralnevan.sdk.queue.ResponseDispatcher;
import com.ralnevan.sdk.queue.TaskDispatcher;
import com.ralnevan.sdk.wi.WakefulIntentService;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Provides the exposed methods for using the SDK.
 */

public final class RalnevanSDK {

    private RalnevanSDK() {}

    /**
     * Returns the App id.
     * 
     * @param context current application context
     * @return the stored App key
     */
    public static String getAppId(final Context context) {
        return SdkSettings.getAppKey(context);
    }
    
    /**
     * Returns true if push messaging is enabled for this device, and returns
     * false otherwise.
     * 
     * @param context current application context
     */
    public static boolean isEnabled(final Context context) {
        return SdkSettings.isEnabled(context);
    }

    /**
     * Registers the application with the service on a background thread.
     * 
     * @param applicationContext the application context.
     * @param appKey the unique id for your application.
     * @param senderId sender id.
     */
    public static synchronized void register(final Context applicationContext,
            final String appKey, final String senderId) {
        // Registration runs on a new thread, so this returns before registration finishes.
        // synchronized only covers starting the thread.
        new Thread(new RegisterTask(applicationContext, appKey, senderId)).start();
    }

    static void saveLastOpenCalendar(final Context context,
            final Calendar calendar) {
        // Stored as a formatted date string, which getLastOpenCalendar parses back.
        Preferences.putString2(context, "appLastOpen",
                DateUtils.formatDate(calendar.getTime()));
    }

    /**
     * Stores the previous keys, empties the stored settings and initializes
     * the SDK again.
     */
    static void reinitialize(final Context context, final String applicationKey,
            final String senderId) {
        WakefulIntentService.scheduleAlarms(new DateUtils(), context);
        WakefulIntentService.scheduleAlarms(new SyncTask(), context);
        WakefulIntentService.scheduleAlarms(new AlarmTask(), context);
        WakefulIntentService.scheduleAlarms(new RegistrationTask(), context);
        // The task queue, metrics and response queue are cleared, so the new initialization starts
        // with empty queues.
        new TaskDispatcher(context).clearQueue();
        Metrics.reset(context);
        new ResponseDispatcher(context).clearQueue();
        // The current registration id and app key are saved as previous values before they are
        // blanked below. Reading them after the blanking would give empty strings.
        SdkSettings.setPreviousRegistrationId(context,
                SdkSettings.getRegistrationId(context));
        SdkSettings.setPreviousAppKey(context, SdkSettings.getAppKey(context));
        SdkSettings.setAppKey(context, "");
        SdkSettings.setSenderId(context, "");
        SdkSettings.setRegistrationId(context, "");
        SdkSettings.setDeviceId(context, "");
        initialize(context, applicationKey, senderId);
    }
    
    static Calendar getLastOpenCalendar(final Context context) {
        Calendar appLastOpen = null;
        try {
            // With no stored value the default is the epoch, new Date(0), so a first run reads as
            // a last open long ago. A parse failure returns null.
            appLastOpen = DateUtils.parseCalendar(Preferences.getString2(context,
                        "appLastOpen",
                        DateUtils.formatDate(new Date(0))));
        } catch (ParseException e) { }
        return appLastOpen;
    }

    static void initialize(final Context context, final String applicationKey,
            final String senderId) {

        // Only API level 8 and above is supported. On older versions nothing is stored, and the
        // method only touches the logger.
        if (Build.VERSION.SDK_INT >= 8) {

            // All argument checks run before any setting is written, so invalid arguments leave
            // stored settings unchanged.
            if (applicationKey == null || applicationKey.length() == 0) {
                throw new IllegalArgumentException("App Key should not be " +
                        "null or empty.");
            }
            
            if (senderId == null || senderId.length() == 0) {
                throw new IllegalArgumentException("Sender Id should not be " +
                        "null or empty.");
            }
            
            if (context == null) {
                throw new IllegalArgumentException("Context should not be " +
                        "null.");
            }

            // The SDK version is written on every initialize.
            SdkSettings.setSdkVersion(context, "2.1.2.1");

            // Set the appKey and the senderId in the preferences for future usage.
            SdkSettings.setAppKey(context, applicationKey);
            SdkSettings.setSenderId(context, senderId);

            // Register the C2DM Registration Push Service via the Task Queue.
            HashMap<String, String> registrationExtras =
                new HashMap<String, String>();
            registrationExtras.put("REGISTRATION_TYPE",
                RegistrationType.C2DM_REGISTRATION.name());

            TaskDispatcher dispatcher = new TaskDispatcher(context);
            // Registration is not performed here directly; it is enqueued as a task with its type
            // carried in the extras.
            dispatcher.enqueue(new RegistrationTask(), registrationExtras);
        } else {
            String message = "Android version" +
                    Build.VERSION.SDK_INT + " is not supported.";
            Logger.getInstance();
        }
    }
}
