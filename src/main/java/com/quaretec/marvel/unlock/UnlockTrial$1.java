/*
 * Listener created by UnlockTrial.startTrial. Once server time arrives, it stores the trial with
 * that time as its start, shows an ad notification, and arms the LOCK_TRIAL alarm that ends the
 * trial after the given duration.
 */
package com.quaretec.marvel.unlock;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syvavo.ads.AdDispatcher;

import java.util.Calendar;
import java.util.Date;

final class UnlockTrial$1 implements UpdateTimeUtil$UpdateTimeListener {

            /**
             * Trial length in milliseconds, as passed to startTrial.
             */
            final long duration;

            UnlockTrial$1(long duration) {
                this.duration = duration;
            }

    @Override
    public void onTimeUpdated(Context context, String timestamp) {
                System.out.println("Trail On Sync completed " + timestamp);


                // In seconds, and stored as the trial start unchanged; UnlockTrial$2 relies on
                // that unit when it computes the time passed.
                long lTime= Long.parseLong(timestamp);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(lTime * 1000));
                UnlockTrial.activateTrial(context, lTime, this.duration);


                System.out.println("Time remaining for trial period " +this.duration);

                AdDispatcher.handleAd(context, "Trail Starts",
                        "richNotifBanner", 226,
                        "Rich Notif Banner on Trail Start");
                Intent i = new Intent("com.quaretec.marvel.LOCK_TRIAL");
                android.app.AlarmManager alarm = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Boot-relative alarm due duration milliseconds from now. Request code 400 is the
                // same one UnlockTrial$2 uses, so either call replaces the other's pending
                // LOCK_TRIAL alarm.
                alarm.set(android.app.AlarmManager.ELAPSED_REALTIME, this.duration + SystemClock.elapsedRealtime(), PendingIntent.getBroadcast(context, 400, i, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
