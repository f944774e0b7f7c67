package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.tracking.model.TimeTracker;

/**
 * A helper class for the DB that stores time trackers
 */
public class HappAdTimeTrackerModel extends HappAdDBModel{

    protected static String[] trackerColumns = new String [] {
            HappAdSqliteOpenHelper.TimeTrackerTableColumns._ID, HappAdSqliteOpenHelper.TimeTrackerTableColumns.KEY,
            HappAdSqliteOpenHelper.TimeTrackerTableColumns.NUM_TRACKS, HappAdSqliteOpenHelper.TimeTrackerTableColumns.TOTAL_TIME,
            HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_STARTED, HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_THRESHOLD,
            HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_LAST_SENT
    };

    /**
     * Saves a time tracker to the DB.
     * If the tracker has total time tracked of 0 or less, create a new entry in DB (insert)
     * otherwise update the row in the DB for the tracker
     * @param r - The time tracker to be saved to DB
     */
    public static TimeTracker saveTracker(Context c, TimeTracker r) {
        // A total of zero or less is taken to mean the tracker was never stored, so it is
        // inserted; otherwise its row is updated by key. A stored tracker whose total is still 0
        // would hit the UNIQUE key and the insert fails with -1.
        if (r.getTotalTimeTracked() <= 0)
            insertTracker(c, r);
        else
            updateTracker(c, r);
        // The same object is returned; the insert or update result is dropped, so callers cannot
        // tell whether the write took effect.
        return r;
    }

    /**
     * Loads a time tracker by key from the DB
     * @param timeTrackerKey - The tracker key to be loaded
     * @return The loaded tracker if not there null is returned
     */
    public static TimeTracker loadTracker(Context c, String timeTrackerKey) {
        // The database is released at the end of this method, unlike in the schedule loaders.
        ensureOpen(c);

        TimeTracker tracker = null;

        String whereClause = HappAdSqliteOpenHelper.TimeTrackerTableColumns.KEY + " = ?";
        String[] selectionArgs = new String[] { timeTrackerKey };

        Cursor cursor = database.query(HappAdSqliteOpenHelper.Tables.TIMETRACKING, trackerColumns,
                whereClause, selectionArgs, null, null, null);

        // Only the first matching row is read; the UNIQUE key allows at most one. With no match
        // the method returns null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The key comes from the argument rather than the row, which matches because the query
            // selects on it.
            tracker = new TimeTracker(timeTrackerKey);
            tracker.setNumTimesTracked(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.TimeTrackerTableColumns.NUM_TRACKS)));
            tracker.setTotalTimeTracked(cursor.getLong(cursor.getColumnIndex(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TOTAL_TIME)));
            tracker.setTimeStarted(cursor.getLong(cursor.getColumnIndex(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_STARTED)));
            tracker.setTimeThreshold(cursor.getLong(cursor.getColumnIndex(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_THRESHOLD)));
            tracker.setTimeLastSent(cursor.getLong(cursor.getColumnIndex(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_LAST_SENT)));

            cursor.close();
        }

        // Do not release before closing the inner cursor!
        release();
        return tracker;
    }

    /**
     * Inserts a time tracker in the DB
     * @param r - The time tracker to be inserted
     * @return True if insertion of the object succeeded
     */
    private static boolean insertTracker(Context c, TimeTracker r) {
        // Called only from saveTracker. A null tracker still opens and releases the database and
        // returns false.
        ensureOpen(c);

        long newRowId = -1;
        if (r!= null) {
            ContentValues values = new ContentValues();
            values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.KEY, r.getKey());
            values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.NUM_TRACKS, r.getNumTimesTracked());
            values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TOTAL_TIME, r.getTotalTimeTracked());
            values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_STARTED, r.getTimeStarted());
            values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_THRESHOLD , r.getTimeThreshold());
            values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_LAST_SENT, r.getTimeLastSent());

            newRowId = database.insert(HappAdSqliteOpenHelper.Tables.TIMETRACKING, null, values);
        }

        release();
        return newRowId != -1;
    }

    /**
     * Update an existing time tracker in the DB
     * @param tracker - The tracker to update in the DB
     * @return True if the update was successfull
     */
    public static boolean updateTracker(Context c, TimeTracker tracker) {
        // The key is also written back, which leaves it unchanged since the where clause matches
        // it. Success means exactly one row changed; an unknown key gives 0 and returns false.
        ensureOpen(c);

        ContentValues values = new ContentValues();

        values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.KEY, tracker.getKey());
        values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.NUM_TRACKS, tracker.getNumTimesTracked());
        values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TOTAL_TIME, tracker.getTotalTimeTracked());
        values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_STARTED, tracker.getTimeStarted());
        values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_THRESHOLD , tracker.getTimeThreshold());
        values.put(HappAdSqliteOpenHelper.TimeTrackerTableColumns.TIME_LAST_SENT, tracker.getTimeLastSent());

        String[] args = { tracker.getKey() };
        Log.d("Time Tracker DB", "Update tracker" + tracker.getTotalTimeTracked());
        String where = HappAdSqliteOpenHelper.TimeTrackerTableColumns.KEY + " = ?";
        int affectedRows = database.update(HappAdSqliteOpenHelper.Tables.TIMETRACKING, values, where, args);

        release();
        return affectedRows == 1;
    }

    /**
     * Passes a null context to the parent; the static methods take their own context for
     * ensureOpen.
     */
    protected HappAdTimeTrackerModel() {
        super(null);
    }

}
