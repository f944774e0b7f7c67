/*
 * Reads and writes rows of the schedule table through the static database handle inherited from
 * HappAdDBModel, turning each row into a Schedule and back. Each method calls ensureOpen before
 * touching that handle. Reads copy every column into a new Schedule. Saving hands the whole list
 * to HappAdSqliteOpenHelper.insertSchedules and then calls release. Table and column names come
 * from the helper's constants, so both classes share one schema.
 */
package com.syvavo.ads.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class HappAdScheduleModel extends HappAdDBModel{
    
    protected static String[] scheduleColumns = new String [] {
            HappAdSqliteOpenHelper.ScheduleTableColumns._ID, HappAdSqliteOpenHelper.ScheduleTableColumns.CAMPAIGN,
            HappAdSqliteOpenHelper.ScheduleTableColumns.ZONE_ID, HappAdSqliteOpenHelper.ScheduleTableColumns.AD_TYPE,
            HappAdSqliteOpenHelper.ScheduleTableColumns.TYPE, HappAdSqliteOpenHelper.ScheduleTableColumns.DAY,
            HappAdSqliteOpenHelper.ScheduleTableColumns.TIME, HappAdSqliteOpenHelper.ScheduleTableColumns.IS_ACTIVE
    };
    
    public HappAdScheduleModel(Context context) {
        super(context);
    }
    
    /**
     * Returns the rows whose isActive column equals 1, in the order SQLite returns them. The list
     * is only created when the first row is read, so a table with no active rows yields null
     * rather than an empty list, and callers must check for null.
     */
    public static List loadActiveSchedules(Context c) {
        ensureOpen(c);
        
        List results = null;
        
        Cursor cursor = database.query(HappAdSqliteOpenHelper.Tables.SCHEDULES, scheduleColumns,
                HappAdSqliteOpenHelper.ScheduleTableColumns.IS_ACTIVE + " = 1", null, null, null, null);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Schedule row = new Schedule();
            row.setCampaign(cursor.getString(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.CAMPAIGN)));
            row.setZoneId(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.ZONE_ID)));
            row.setAdType(cursor.getString(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.AD_TYPE)));
            row.setType(cursor.getString(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.TYPE)));
            row.setDay(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.DAY)));
            row.setTime(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.TIME)));
            // insertSchedules stores isActive as 1 or 0, so any positive value reads back as true.
            row.setActive(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.IS_ACTIVE)) > 0);
            if (results == null) {
                results = new ArrayList();
            }
            results.add(row);
        }
        cursor.close();
        return results;
    }
    
    /**
     * Loads every schedule for one campaign, whether active or not. A null or empty campaignId
     * returns null without opening the database. A campaign with no rows also returns null,
     * because the list is created lazily.
     */
    public static List loadSchedulesByCampaign(Context c, String campaignId) {
        if (campaignId != null && !campaignId.equalsIgnoreCase("")) {
            ensureOpen(c);
            
            List results = null;
            String[] args = { campaignId };
            Cursor cursor = database.query(HappAdSqliteOpenHelper.Tables.SCHEDULES, scheduleColumns,
                    HappAdSqliteOpenHelper.ScheduleTableColumns.CAMPAIGN + "=?", args, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Schedule row = new Schedule();
                row.setCampaign(cursor.getString(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.CAMPAIGN)));
                row.setZoneId(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.ZONE_ID)));
                row.setAdType(cursor.getString(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.AD_TYPE)));
                row.setType(cursor.getString(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.TYPE)));
                row.setDay(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.DAY)));
                row.setTime(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.TIME)));
                row.setActive(cursor.getInt(cursor.getColumnIndex(HappAdSqliteOpenHelper.ScheduleTableColumns.IS_ACTIVE)) > 0);
                if (results == null) {
                    results = new ArrayList();
                }
                results.add(row);
            }
            cursor.close();
            return results;
        }
        
        return null;
    }
    
    /**
     * A null or empty list does nothing. Otherwise each schedule becomes a new row, so saving the
     * same list twice stores duplicates. The boolean from insertSchedules is ignored.
     */
    public static void saveSchedules(Context c, List schedules) {
        if (schedules != null && schedules.size() > 0) {
            ensureOpen(c);
            HappAdSqliteOpenHelper.insertSchedules(database, schedules);
            release();
        }
    }
    
    public static void deleteAllSchedules(Context c) {
        ensureOpen(c);
        // The where clause "1" matches every row, and delete returns how many rows were removed;
        // that count is what gets logged.
        int res = database.delete(HappAdSqliteOpenHelper.Tables.SCHEDULES, "1", null);
        Log.v("All Schedules deleted", res + "");
    }
}
