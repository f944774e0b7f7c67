package com.ralnevan.sdk.metrics;

import android.content.ContentValues;
import android.content.Context;

import com.ralnevan.sdk.alarm.DateUtils;
import com.ralnevan.sdk.storage.DatabaseManager;

import java.util.Date;

/**
 * Records the SDK's metrics in the "stats" table: the action, the id it is
 * about, and the time it happened.
 */
public final class Metrics {

    private Metrics() {}

    public static void recordMetric(final Context context,
            final MetricAction action, final String id) {
        ContentValues values = new ContentValues();
        values.put("action", action.name());
        values.put("value", id);
        // Stored as text in DateUtils' format, so parseCalendar reads it back.
        values.put("timestamp", DateUtils.formatDate(new Date()));
        DatabaseManager.getDatabase(context).insert("stats", null, values);
    }

    /**
     * Deletes every recorded metric.
     */
    public static void reset(final Context context) {
        // A null where clause deletes every row of "stats".
        DatabaseManager.getDatabase(context).delete("stats", null, null);
    }
}
