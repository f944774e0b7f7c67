package com.ralnevan.sdk.wi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.ralnevan.sdk.alarm.AlarmTask;

/**
 * Runs the SDK's alarm tasks off the main thread while holding a partial wake
 * lock, so that the device does not sleep in the middle of a task.
 */
public class WakefulIntentService extends IntentService {

    /**
     * Intent extra that holds the fully qualified class name of the task to run.
     */
    private static final String EXTRA_TASK = "com.ralnevan.sdk.wi.TASK";

    /**
     * One wake lock is shared by every run of this service; getLock creates it on first use.
     */
    private static PowerManager.WakeLock lock = null;

    public WakefulIntentService() {
        super("WakefulIntentService");
    }

    /**
     * Schedules the task's repeating alarm, which starts this service to run
     * the task; the first run comes one interval from now. Each task class has
     * one alarm, so scheduling a task again replaces its alarm.
     */
    public static void scheduleAlarms(final AlarmTask task, final Context context) {
        // The class name is both the extra and the request code. Intents that differ only in
        // extras match each other, so the request code keeps each task class's PendingIntent, and
        // therefore its alarm, apart.
        String name = task.getClass().getName();
        Intent intent = new Intent(context, WakefulIntentService.class);
        intent.putExtra(EXTRA_TASK, name);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. Inexact repeats
        // may be shifted so the system can batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    /**
     * Synchronized so that concurrent callers cannot create two locks.
     */
    private static synchronized PowerManager.WakeLock getLock(final Context context) {
        if (lock == null) {
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WakefulIntentService.class.getName());
        }
        return lock;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        PowerManager.WakeLock wakeLock = getLock(getApplicationContext());
        // Acquired before the task starts and released in finally, so an exception thrown by the
        // task still releases the lock.
        wakeLock.acquire();
        try {
            // The named class must be an AlarmTask with a public no-argument constructor, because
            // a new instance is made for every run.
            AlarmTask task = (AlarmTask) Class.forName(
                    intent.getStringExtra(EXTRA_TASK)).newInstance();
            task.doWakefulWork(this);
        } catch (ReflectiveOperationException e) {
            Log.w("WakefulIntentService", "Cannot run task", e);
        } finally {
            wakeLock.release();
        }
    }
}
