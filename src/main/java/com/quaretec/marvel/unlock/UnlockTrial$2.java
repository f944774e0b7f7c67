/*
 * Listener used by checkTrialRemaining. With fresh server time, it measures how much of the stored
 * trial is left. It then either shows a reminder and re-arms the LOCK_TRIAL alarm for the
 * remainder, or ends the trial.
 */
package com.quaretec.marvel.unlock;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

final class UnlockTrial$2 implements UpdateTimeUtil$UpdateTimeListener {
            UnlockTrial$2() {
            }

    @Override
    public void onTimeUpdated(Context context, String timestamp) {

                long startTime = UnlockTrial.getTrialStartTime(context);

                long durationInMillis = UnlockTrial.getTrialDuration(context);

                long currentTime = Long.parseLong(timestamp);


                // start and current time are in seconds, the duration in milliseconds
                long timePassed = (currentTime - startTime) * 1000;

                // Only a trial still running continues. For example, start 1000 s and now 4600 s
                // give 3600000 ms passed, which against a duration of 86400000 ms leaves 82800000
                // ms. Zero or negative time passed, or time passed that reaches the duration, ends
                // the trial.
                if (timePassed>0 && timePassed<durationInMillis) {

                    long timeRemaining = durationInMillis - timePassed;


                    System.out.println("Trail Time Remaining: >>>" + timeRemaining );

                    // Integer division drops partial hours, so 82800000 ms shows 23 and 5399999 ms
                    // shows 1.
                    UnlockNotificationManager.showSecondaryNotification(context, "Trial Period_You are still on Trial period, Your trial period expires in " + timeRemaining/(1000 * 60 *60) + " hours!!!");



                    Intent i = new Intent("com.quaretec.marvel.LOCK_TRIAL");
                    android.app.AlarmManager alarm = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    alarm.set(android.app.AlarmManager.ELAPSED_REALTIME, (timeRemaining) + SystemClock.elapsedRealtime(), PendingIntent.getBroadcast(context, 400, i, PendingIntent.FLAG_UPDATE_CURRENT));

                }else {
                    UnlockTrial.endTrial(context);
                }

            }
        }
