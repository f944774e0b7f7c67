/*
 * Defines the SQLite schema for the ads database and the static helpers that write model objects
 * into it. The nested interfaces hold table and column names that the model classes in this
 * package reuse in their queries, so a rename here changes both the created schema and every
 * query. onCreate builds all five tables, and onUpgrade rebuilds them from scratch for older
 * versions. Each insert helper takes a database the caller has already opened and maps one model
 * object to one row through ContentValues.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.ScheduleList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HappAdSqliteOpenHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "happ_ads_master.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. onUpgrade only
     * acts on versions 1 to 3, so a new version needs a matching case there, or existing tables
     * stay as they are.
     */
    private static final int DATABASE_VERSION = 4;
    
    /**
     * These table names are used in the CREATE statements and by the model classes. onUpgrade
     * repeats them as literals, so both places must change together.
     */
    protected interface Tables {
        public static final String RULES = "rules";
        public static final String SCHEDULES = "schedule";
        public static final String EVENTS = "event";
        public static final String SCHEDULE_LIST = "scheduleList";
        public static final String TIMETRACKING = "timeTracking";
    }
    
    protected interface RulesTableColumns {
        public static final String _ID = "_id";
        public static final String CAMPAIGN = "campaign";
        public static final String DELAY_HOUR = "delayHour";
        public static final String DELAY_DAY = "delayDay";
        public static final String DELAY_TYPE = "delayType";
        public static final String ZONE_ID = "zoneId";
        public static final String AD_TYPE = "adType";
        public static final String THRESHOLD_TYPE = "thresholdType";
        public static final String THRESHOLD_VALUE = "thresholdValue";
        public static final String EVENT = "event";
        public static final String IS_EXECUTED = "isExecuted";
    }
    
    protected interface ScheduleTableColumns {
        public static final String _ID = "_id";
        public static final String CAMPAIGN = "campaign";
        public static final String ZONE_ID = "zoneId";
        public static final String AD_TYPE = "adType";
        public static final String TYPE = "type";
        public static final String DAY = "day";
        public static final String TIME = "time";
        public static final String IS_ACTIVE = "isActive";
    }
    
    protected interface EventTableColumns {
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String COUNT = "count";
        public static final String TIME = "time";
    }
    
    protected interface ScheduleListTableColumns {
        public static final String _ID = "_id";
        public static final String CAMPAIGN = "campaign";
        public static final String MEDIUM = "medium";
        public static final String ZONE_ID = "zoneId";
        public static final String AD_TYPE = "adType";
        public static final String HOURS = "hours";
        public static final String MINS = "mins";
        public static final String DAY = "day";
        public static final String TIME_TO_SHOW = "timeToShow";
        public static final String RANDOM_OFFSET = "randomOffset";
    }
    /**
     * Each string is the real column name in the database. Changing one without raising
     * DATABASE_VERSION leaves existing installs with the old column, and queries that name the new
     * one fail.
     */
    protected interface TimeTrackerTableColumns {
        public static final String _ID = "_id";
        public static final String KEY = "key";
        public static final String NUM_TRACKS = "trackCount";
        public static final String TOTAL_TIME = "totalTime";
        public static final String TIME_STARTED = "timeLastStart";
        public static final String TIME_THRESHOLD = "tresholdTime";
        public static final String TIME_LAST_SENT = "timeLastSent";
    }
    
    public enum DELAY_TYPE {
        RELATIVE, ABSOLUTE
    };
    
    public enum ACTION_TYPE {
        ACTIVITY, NOTIFICATION
    };
    
    public enum THRESHOLD_TYPE {
        AFTER, EVERY
    };
    
    public enum SCHEDULE_TYPE {
        RECURRING, ONCE
    };
    
    public HappAdSqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when no database file exists yet, or from onUpgrade after the old tables are
        // dropped. The NOT NULL columns below make db.insert in the helpers fail and return -1
        // when the matching getter gives null.
        db.execSQL("CREATE TABLE " + Tables.RULES + " ("
                + RulesTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RulesTableColumns.CAMPAIGN + " TEXT NOT NULL, "
                + RulesTableColumns.DELAY_HOUR + " INTEGER, "
                + RulesTableColumns.DELAY_DAY + " INTEGER, "
                + RulesTableColumns.DELAY_TYPE + " TEXT NOT NULL, "
                + RulesTableColumns.AD_TYPE + " TEXT, "
                + RulesTableColumns.ZONE_ID + " INTEGER NOT NULL, "
                + RulesTableColumns.THRESHOLD_TYPE + " INTEGER, "
                + RulesTableColumns.THRESHOLD_VALUE + " INTEGER, "
                + RulesTableColumns.EVENT + " TEXT, "
                + RulesTableColumns.IS_EXECUTED + " INTEGER NOT NULL "
                + ")");
        
        // name is UNIQUE, so calling insertEvent for a name that already has a row fails instead
        // of adding a second row.
        db.execSQL("CREATE TABLE " + Tables.EVENTS + " ("
                + EventTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + EventTableColumns.NAME
                + " TEXT UNIQUE, " + EventTableColumns.COUNT + " INTEGER, " + EventTableColumns.TIME
                + " INTEGER " + ")");
        
        db.execSQL("CREATE TABLE " + Tables.SCHEDULES + " ("
                + ScheduleTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ScheduleTableColumns.CAMPAIGN + " TEXT NOT NULL, "
                + ScheduleTableColumns.ZONE_ID + " INTEGER NOT NULL, "
                + ScheduleTableColumns.AD_TYPE + " TEXT NOT NULL, "
                + ScheduleTableColumns.TYPE + " TEXT NOT NULL, "
                + ScheduleTableColumns.DAY + " INTEGER NOT NULL, "
                + ScheduleTableColumns.TIME + " INTEGER, "
                + ScheduleTableColumns.IS_ACTIVE + " INTEGER NOT NULL "
                + ")");
        
        // timeToShow is TEXT because insertScheduleList writes a formatted date string, not a
        // number.
        db.execSQL("CREATE TABLE " + Tables.SCHEDULE_LIST + " ("
                + ScheduleListTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ScheduleListTableColumns.CAMPAIGN + " TEXT NOT NULL, "
                + ScheduleListTableColumns.MEDIUM + " TEXT NOT NULL, "
                + ScheduleListTableColumns.ZONE_ID + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.AD_TYPE + " TEXT NOT NULL, "
                + ScheduleListTableColumns.HOURS + " INTEGER, "
                + ScheduleListTableColumns.MINS + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.DAY + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.RANDOM_OFFSET + " INTEGER NOT NULL, "
                + ScheduleListTableColumns.TIME_TO_SHOW + " TEXT NOT NULL "
                + ")");
        
        // key is UNIQUE and is the column updateTracker matches on, so there is at most one row
        // per tracker key.
        db.execSQL("CREATE TABLE " + Tables.TIMETRACKING + " ("
                + TimeTrackerTableColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TimeTrackerTableColumns.KEY + " TEXT UNIQUE NOT NULL, "
                + TimeTrackerTableColumns.NUM_TRACKS + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TOTAL_TIME + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TIME_STARTED + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TIME_THRESHOLD + " INTEGER NOT NULL, "
                + TimeTrackerTableColumns.TIME_LAST_SENT + " INTEGER NOT NULL "
                + ")");
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases 1, 2 and 3 fall through to the same block. Every table is dropped and recreated,
        // so all stored rules, schedules, events and trackers are lost on that upgrade. Any other
        // oldVersion leaves the database unchanged.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                db.execSQL("drop table if exists rules;");
                db.execSQL("drop table if exists schedule;");
                db.execSQL("drop table if exists scheduleList;");
                db.execSQL("drop table if exists event;");
                db.execSQL("drop table if exists timeTracking;");
                onCreate(db);
                break;
            default:
                break;
        }
    }
    
    //	SqlHelper Helper methods
    public static boolean insertRules(SQLiteDatabase db, List<Rule> rule) {
        // Starts at -1, so a null or empty list reports false.
        long newRowId = -1;
        if (rule != null && rule.size()>0) {
            for (Rule r : rule) {
                // Only the last row id is kept, so the result tells whether the final insert
                // succeeded. With three rules where the first fails and the third succeeds, this
                // returns true.
                newRowId = insertRule(db, r);
            }
        }
        return newRowId != -1;
    }
    
    public static long insertRule(SQLiteDatabase db, Rule rule) {
        long newRowId = -1;
        if (rule != null) {
            ContentValues values = new ContentValues();
            values.put(RulesTableColumns.CAMPAIGN, rule.getCampaign());
            values.put(RulesTableColumns.DELAY_HOUR, rule.getDelayHour());
            values.put(RulesTableColumns.DELAY_DAY, rule.getDelayDay());
            values.put(RulesTableColumns.DELAY_TYPE, rule.getDelayType());
            values.put(RulesTableColumns.ZONE_ID, rule.getZoneId());
            values.put(RulesTableColumns.AD_TYPE, rule.getAdType());
            values.put(RulesTableColumns.THRESHOLD_TYPE, rule.getThresholdType());
            values.put(RulesTableColumns.THRESHOLD_VALUE, rule.getThresholdValue());
            values.put(RulesTableColumns.EVENT, rule.getEventName());
            // Stored as 1 or 0 because SQLite has no boolean type.
            values.put(RulesTableColumns.IS_EXECUTED, rule.isExecuted() ? 1 : 0);
            
            // insert returns the new row id, or -1 when a constraint rejects the row, such as the
            // NOT NULL campaign, delayType or zoneId columns.
            newRowId = db.insert(Tables.RULES, null, values);
        }
        return newRowId;
    }
    
    /**
     * Records the first occurrence of an event with count 1 and the current time in milliseconds.
     * Because the name column is UNIQUE, calling this for a name already stored returns -1, and
     * the existing row keeps its count.
     */
    public static long insertEvent(SQLiteDatabase db, String eventName) {
        ContentValues values = new ContentValues();
        values.put(EventTableColumns.NAME, eventName);
        values.put(EventTableColumns.COUNT, 1);
        values.put(EventTableColumns.TIME, Calendar.getInstance().getTimeInMillis());
        
        long newRowId = db.insert(Tables.EVENTS, null, values);
        
        return newRowId;
    }
    
    /**
     * Each schedule becomes its own row, and no transaction wraps the loop, so rows inserted
     * before a failing one stay in the table. As in insertRules, the result reflects only the last
     * insert, and a null or empty list gives false.
     */
    public static boolean insertSchedules(SQLiteDatabase db, List<Schedule> schedule) {
        long newRowId = -1;
        if (schedule != null && schedule.size()>0) {
            for (Schedule s : schedule) {
                ContentValues values = new ContentValues();
                values.put(ScheduleTableColumns.CAMPAIGN, s.getCampaign());
                values.put(ScheduleTableColumns.ZONE_ID, s.getZoneId());
                values.put(ScheduleTableColumns.AD_TYPE, s.getAdType());
                values.put(ScheduleTableColumns.TYPE, s.getType());
                values.put(ScheduleTableColumns.DAY, s.getDay());
                values.put(ScheduleTableColumns.TIME, s.getTime());
                // Stored as 1 or 0; HappAdScheduleModel reads any value above 0 back as active.
                values.put(ScheduleTableColumns.IS_ACTIVE, s.getActive() ? 1 : 0);
                
                newRowId = db.insert(Tables.SCHEDULES, null, values);
            }
        }
        return newRowId != -1;
    }
    
    public static long insertScheduleList(SQLiteDatabase db, ScheduleList list) {
        long newRowId = -1;
        if (list != null) {
            ContentValues values = new ContentValues();
            values.put(ScheduleListTableColumns.CAMPAIGN, list.getCampaign());
            values.put(ScheduleListTableColumns.MEDIUM, list.getMedium());
            values.put(ScheduleListTableColumns.ZONE_ID, list.getZoneId());
            values.put(ScheduleListTableColumns.AD_TYPE, list.getAdType());
            values.put(ScheduleListTableColumns.HOURS, list.getHours());
            values.put(ScheduleListTableColumns.MINS, list.getMins());
            values.put(ScheduleListTableColumns.DAY, list.getDay());
            values.put(ScheduleListTableColumns.RANDOM_OFFSET, list.getRandomOffset());
            // Formats the time as day-month-year followed by 24-hour hours and minutes, dropping
            // seconds. Locale.US keeps the digits and separators the same whatever the device
            // locale is. Any code that reads this column back must parse the same pattern.
            values.put(ScheduleListTableColumns.TIME_TO_SHOW, new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(list.getTimeStamp().getTime()));
            
            newRowId = db.insert(Tables.SCHEDULE_LIST, null, values);
        }
        return newRowId;
    }
}
