/*
 * Keeps a per-key record of how many times, and for how many milliseconds in total, something was
 * tracked, and reports those totals to the marketing server. startTracking and stopTracking load
 * the record through HappAdTimeTrackerModel, stamp or add elapsed time, and save it back, so each
 * call works on the stored copy rather than on a live object. reportTime and reportTimeNow either
 * queue a background send or hand the key to OfflineCache when there is no network. The background
 * task decides whether a send is due, posts the counters, and stamps timeLastSent.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.db.HappAdTimeTrackerModel;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.util.Locale;

public class TimeTracker {

    private String key;
    private int numTimesTracked;
    private long totalTimeTracked;
    /**
     * Value of SystemClock.elapsedRealtime, in milliseconds, at the latest startTracking call;
     * zero until the first one.
     */
    private long timeStarted;
    /**
     * Limit in milliseconds, 600000 by default, which is ten minutes; stopTracking drops intervals
     * that reach it, and sendStats forces a send once the start is this old.
     */
    private long timeThreshold;
    /**
     * Zero means nothing has been sent yet, in which case sendStats measures the one-day gap from
     * timeStarted instead.
     */
    private long timeLastSent;

    public TimeTracker(String key) {
        setKey(key);
        setNumTimesTracked(0);
        setTotalTimeTracked(0);
        setTimeStarted(0);
        setTimeThreshold(600000);
        setTimeLastSent(0);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNumTimesTracked() {
        return numTimesTracked;
    }

    public void setNumTimesTracked(int numTimesTracked) {
        this.numTimesTracked = numTimesTracked;
    }

    public long getTotalTimeTracked() {
        return totalTimeTracked;
    }

    public void setTotalTimeTracked(long totalTimeTracked) {
        this.totalTimeTracked = totalTimeTracked;
    }

    public long getTimeStarted() {
        return timeStarted;
    }

    public void setTimeStarted(long timeStarted) {
        this.timeStarted = timeStarted;
    }

    public long getTimeThreshold() {
        return timeThreshold;
    }

    public void setTimeThreshold(long timeThreshold) {
        this.timeThreshold = timeThreshold;
    }

    public long getTimeLastSent() {
        return timeLastSent;
    }

    public void setTimeLastSent(long timeLastSent) {
        this.timeLastSent = timeLastSent;
    }

    @Override
    public String toString() {
        return "TimeTracker [key=" + key + ", numTimesTracked="
                + numTimesTracked + ", totalTimeTracked=" + totalTimeTracked
                + ", timeStarted=" + timeStarted + ", timeThreshold="
                + timeThreshold + ", timeLastSent=" + timeLastSent + "]";
    }

    /**
     * Loads the stored record, or makes a fresh one, so earlier counts carry over and only the
     * start stamp changes. Returns the saved total in milliseconds, or -1 when saveTracker returns
     * null.
     */
    public static long startTracking(Context context, String key) {
        TimeTracker tracker2 = HappAdTimeTrackerModel
                .loadTracker(context, key);
        if (tracker2 == null) {
            tracker2 = new TimeTracker(key);
        }
        tracker2.setTimeStarted(SystemClock.elapsedRealtime());
        TimeTracker tracker = HappAdTimeTrackerModel.saveTracker(context, tracker2);
        long time;
        if (tracker != null) {
            time = tracker.getTotalTimeTracked();
        } else {
            time = -1;
        }
        // The log prints "null" when the save returned null, and -1 is returned.
        Log.d("Time Tracker", "Start tracking : insert / retreive successful"
                + tracker);
        return time;
    }

    /**
     * Adds the interval since the stored start to the totals; does nothing when no record exists
     * for the key.
     */
    public static void stopTracking(Context context, String key) {
        TimeTracker tracker = HappAdTimeTrackerModel
                .loadTracker(context, key);

        if (tracker != null) {

            Log.d("Time Tracker", "Stop tracking : retreive successful"
                    + tracker.toString());
            long startTimeStamp = tracker.getTimeStarted();

            long diffTime = SystemClock.elapsedRealtime() - startTimeStamp;

            // Only intervals above zero and below the threshold count. Example: started at 1,000
            // and stopped at 61,000 gives 60,000, so the count goes up by one and the total by
            // 60,000; a gap of 700,000 is dropped.
            if (diffTime > 0 && diffTime < tracker.getTimeThreshold()) {
                int numOfTimes = tracker.getNumTimesTracked();
                numOfTimes++;

                tracker.setNumTimesTracked(numOfTimes);
                tracker.setTotalTimeTracked(diffTime + tracker.getTotalTimeTracked());
            }
            // The record is written back even when the interval was dropped, in which case it is
            // unchanged.
            if (HappAdTimeTrackerModel.updateTracker(
                    context, tracker)) {
                Log.d("Time Tracker", "Stop tracking : Update time successful"
                        + tracker);
            }

        }
    }

    public static void reportTime(Context ctx, String key) {
        dispatchStats(ctx, key, false);
    }

    public static void reportTimeNow(Context ctx, String key) {
        dispatchStats(ctx, key, true);
    }

    /**
     * The network check runs on the caller's thread, while the task is started from the main
     * looper, as AsyncTask expects. Offline, the key and the flag go to OfflineCache instead.
     */
    private static void dispatchStats(final Context ctx, final String key, final boolean forceSend) {
        if (NetworkUtil.isNetworkAvailable(ctx)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new SendTimeStatsToServeTask().execute(ctx, key, forceSend);
                }
            });

        } else {
            OfflineCache.saveTimeTracker(ctx, key, forceSend);
        }
    }

    /**
     * Takes positional parameters Context, key String and Boolean forceSend, in the order
     * dispatchStats passes them; another order fails the casts.
     */
    static class SendTimeStatsToServeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendStats(objects);
        }

        protected Void sendStats(Object... objects) {
            Context context = (Context) objects[0];
            String key = (String) objects[1];
            boolean forceSend = (Boolean) objects[2];
            TimeTracker tracker = HappAdTimeTrackerModel.loadTracker(context, key);
            if (tracker != null) {
                Log.d("Time Tracking", "On Send: " + tracker.toString());
                long startTimeStamp;
                if (!forceSend) {
                    startTimeStamp = tracker.getTimeStarted();
                    // A start older than the threshold is enough to send.
                    if ((SystemClock.elapsedRealtime() - startTimeStamp) >= tracker.getTimeThreshold()) {
                        forceSend = true;
                    }
                    long timeLastSent = tracker.getTimeLastSent();
                    long timeDiff;
                    // Measure from the last send when there was one, otherwise from the start.
                    if (timeLastSent > 0) {
                        timeDiff = SystemClock.elapsedRealtime() - timeLastSent;
                    } else {
                        timeDiff = SystemClock.elapsedRealtime() - tracker.getTimeStarted();
                    }
                    Log.d("Time Tracking", "On Send diff: " + timeDiff);
                    // 86,400,000 ms is one day. Example: last sent at 1,000,000 and now 90,000,000
                    // gives 89,000,000, so a send is forced.
                    if (timeDiff >= 24 * 60 * 60 * 1000) {
                        forceSend = true;
                    }
                }
                if (forceSend) {
                    Log.d("Time Tracking", "time to send");
                    String apiKey = AdInitializer.getApiKey(context);
                    String sign = Authentication.getSignature(context);
                    String userKey = User.getUserKey(context);
                    String token = Authentication.getToken(context, false);
                    // visibility_time is in whole seconds by integer division, so 61,999 ms goes
                    // out as 61; Locale.US keeps the %d digits in ASCII.
                    String params = String.format(Locale.US, "api_key=%s&sign=%s&token=%s&user_key=%s&event_name=%s&num_of_times=%d&"
                            + "visibility_time=%d", apiKey, sign, token, userKey, key, tracker.getNumTimesTracked(),
                            tracker.getTotalTimeTracked() / 1000);
                    String fullUrl = CommonUtil.getMarketingUrl(context) + "insert-user-visibility/";
                    String response = NetworkUtil.postRequest(fullUrl, params);
                    // On any of the three token error strings, the token is fetched again with the
                    // refresh flag set and the request is sent once more; the second response is
                    // not read.
                    if (response != null &&
                            (response.contains("invalid_token") || response.contains("token_expired") || response.contains("invalid_credentials"))) {
                        token = Authentication.getToken(context, true);
                        params = String.format(Locale.US, "api_key=%s&sign=%s&token=%s&user_key=%s&event_name=%s&num_of_times=%d" +
                                "&visibility_time=%d", apiKey, sign, token, userKey, key, tracker.getNumTimesTracked(),
                                tracker.getTotalTimeTracked() / 1000);
                        NetworkUtil.postRequest(fullUrl, params);
                    }
                    // Stamped after the attempt whatever the response was; the counters themselves
                    // are not reset here.
                    tracker.setTimeLastSent(SystemClock.elapsedRealtime());
                    if (HappAdTimeTrackerModel.updateTracker(context, tracker)) {
                        Log.d("Time Tracker", "Stop tracking : Update time successful");
                    }

                }
            }
            return null;
        }
    }
}
