/*
 * Creates the Events and Campaign tables that EventDbAdaper and CampaignDbAdaper use, taking their
 * names from those classes' constants. When the version passed in rises, onUpgrade drops both
 * tables and recreates them, so any rows still queued are lost.
 */
package com.talbedor.lib.bi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserts that omit _id get an automatic
     * id.
     */
    private static final String EVENT_TABLE_CREATE    = "CREATE TABLE " + EventDbAdaper.TABLE + " (" + EventDbAdaper.KEY_ID + " INTEGER PRIMARY KEY, " + EventDbAdaper.KEY_ACTION + " TEXT, "
                                                              + EventDbAdaper.KEY_OPTIONS + " TEXT, " + EventDbAdaper.KEY_PARAMS + " TEXT, " + EventDbAdaper.KEY_CREATION_DATE + " INTEGER, "
                                                              + EventDbAdaper.KEY_TIMEZONE_OFFSET + " INTEGER" + ");";

    private static final String CAMPAIGN_TABLE_CREATE = "CREATE TABLE " + CampaignDbAdaper.TABLE + " (" + CampaignDbAdaper.KEY_ID + " INTEGER PRIMARY KEY, " + CampaignDbAdaper.KEY_STEP_ID
                                                              + " INTEGER, " + CampaignDbAdaper.KEY_CAMPAIGN + " TEXT, " + CampaignDbAdaper.KEY_CUSTOMS + " TEXT, " + CampaignDbAdaper.KEY_CREATION_DATE
                                                              + " INTEGER, " + CampaignDbAdaper.KEY_TIMEZONE_OFFSET + " INTEGER" + ");";

    /**
     * Both adapters pass Defines.DATABASE_NAME and Defines.DATABASE_VERSION, so they share this
     * schema.
     */
    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet, creating both tables together.
        db.execSQL(EVENT_TABLE_CREATE);
        db.execSQL(CAMPAIGN_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets this run even when a table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + CampaignDbAdaper.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EventDbAdaper.TABLE);
        // Recreates both tables empty with the current schema.
        onCreate(db);
    }

}
