/*
 * Keeps EventInfos records queued in the "Events" SQLite table: insert writes one row, getEvents
 * returns every row as a cursor, and deleteEvent removes a row by its internal id. getInstance
 * creates one shared instance and opens it. The table lives in the same database file as the
 * Campaign table, through DataBaseHelper.
 */
package com.talbedor.lib.bi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbedor.lib.bi.EventInfos;
import com.talbedor.lib.bi.utils.Defines;
import com.talbedor.lib.bi.utils.Funcs;

public class EventDbAdaper {

    /*
     * Fields
     */
    public static final String     KEY_ID              = "_id";

    /**
     * DataBaseHelper reads these names to build the table, so a change only reaches an existing
     * database after Defines.DATABASE_VERSION rises.
     */
    public static final String     KEY_ACTION          = "Action";
    public static final String     KEY_OPTIONS         = "Options";
    public static final String     KEY_PARAMS          = "Params";
    public static final String     KEY_CREATION_DATE   = "CreationDate";
    public static final String     KEY_TIMEZONE_OFFSET = "TimeZoneOffset";

    public static final String     TABLE               = "Events";

    /*
     * around private fields
     */
    private SQLiteDatabase         mDb;
    /**
     * Uses the same database name and version as CampaignDbAdaper.
     */
    private final DataBaseHelper   mDbHelper;

    /*
     * Singleton instance.
     */
    private static EventDbAdaper   INSTANCE            = null;

    /**
     * The projection getEvents returns, with the columns in this order.
     */
    private static final String[]  ALL_FIELDS          = { KEY_ID, KEY_ACTION, KEY_OPTIONS, KEY_PARAMS, KEY_CREATION_DATE, KEY_TIMEZONE_OFFSET };

    /**
     * Only the first call's Context is used. Later calls return the same already opened instance.
     */
    public static EventDbAdaper getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new EventDbAdaper(ctx);
            INSTANCE.open();
        }

        return INSTANCE;
    }

    /**
     * Constructor for singleton class
     * 
     * @param ctx
     */
    public EventDbAdaper(Context ctx) {
        this.mDbHelper = new DataBaseHelper(ctx, Defines.DATABASE_NAME, null, Defines.DATABASE_VERSION);
    }

    /**
     * Must run before any query, because mDb stays null until then. getInstance calls it for you.
     */
    public void open() {
        try {
            this.mDb = this.mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            // This read-only fallback leaves insert and delete unable to write.
            this.mDb = this.mDbHelper.getReadableDatabase();
        }
    }

    /**
     * _id is not put, so SQLite assigns it as the INTEGER PRIMARY KEY.
     */
    private ContentValues buildContentValues(EventInfos infos) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ACTION, infos.getAction());
        initialValues.put(KEY_OPTIONS, infos.getOption());
        initialValues.put(KEY_PARAMS, infos.getParams());
        initialValues.put(KEY_CREATION_DATE, infos.getCreationTime());
        initialValues.put(KEY_TIMEZONE_OFFSET, infos.getTimeZoneOffset());
        return initialValues;
    }

    /**
     * insert new EventInfos in BiDB
     * 
     * @param infos
     * @return id on the new insertion
     */
    public Long insert(EventInfos infos) {
        // A null infos returns null instead of a row id, and nothing is written.
        Long aRet = null;
        if (infos != null) {
            Funcs.logDebug("Inserting event : " + infos);
            ContentValues initialValues = buildContentValues(infos);

            // Returns the new row id, or -1 if SQLite reports an error.
            aRet = this.mDb.insert(TABLE, null, initialValues);
        }

        return aRet;
    }

    /**
     * retrieve cursor of eventsInfos on BiDB
     * 
     * @return Cursor
     */
    public Cursor getEvents() {
        Funcs.logDebug("Getting all waiting events");
        // Reads every queued event with no filter or ordering. The caller must close the returned
        // cursor.
        Cursor aRet = this.mDb.query(TABLE, ALL_FIELDS, null, null, null, null, null);
        Funcs.logDebug(aRet.getCount() + " waiting events");

        return aRet;
    }

    /**
     * delete the EventInfos in param from BiDB
     * 
     * @param infos
     * @return number of row deleted
     */
    public int deleteEvent(EventInfos infos) {

        // With null infos nothing is deleted and 0 is returned.
        int aRet = 0;
        if (infos != null) {
            Funcs.logDebug("Deleting event : " + infos);
            // Deletes by infos.getId(), so the id must be set, for example from the _id column. A
            // null id throws NullPointerException.
            aRet = this.mDb.delete(TABLE, KEY_ID + "=?", new String[] { infos.getId().toString() });
        }

        return aRet;
    }

}
