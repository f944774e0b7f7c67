/*
 * Keeps CampaignInfos records queued in the "Campaign" SQLite table: insert writes one row,
 * getCampaigns returns every row as a cursor, and deleteCampaign removes a row by its internal id.
 * getInstance creates one shared instance and opens it. An instance built directly with the
 * constructor has no database handle until open() is called.
 */
package com.talbedor.lib.bi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbedor.lib.bi.CampaignInfos;
import com.talbedor.lib.bi.utils.Defines;
import com.talbedor.lib.bi.utils.Funcs;

public class CampaignDbAdaper {

    /*
     * Fields
     */
    public static final String      KEY_ID              = "_id";

    /**
     * DataBaseHelper builds its CREATE TABLE from these constants, so a rename only reaches an
     * existing database after Defines.DATABASE_VERSION is raised and onUpgrade rebuilds the
     * tables.
     */
    public static final String      KEY_STEP_ID         = "StepId";
    public static final String      KEY_CAMPAIGN        = "Campaign";
    public static final String      KEY_CUSTOMS         = "Customs";
    public static final String      KEY_CREATION_DATE   = "CreationDate";
    public static final String      KEY_TIMEZONE_OFFSET = "TimeZoneOffset";

    public static final String      TABLE               = "Campaign";

    /*
     * around private fields
     */
    private SQLiteDatabase          mDb;
    /**
     * Uses the same database name and version as EventDbAdaper, so both tables live in one file.
     */
    private final DataBaseHelper    mDbHelper;

    /*
     * Singleton instance.
     */
    private static CampaignDbAdaper INSTANCE            = null;

    /**
     * The projection getCampaigns returns, with the columns in this order.
     */
    private static final String[]   ALL_FIELDS          = { KEY_ID, KEY_STEP_ID, KEY_CAMPAIGN, KEY_CUSTOMS, KEY_CREATION_DATE, KEY_TIMEZONE_OFFSET };

    /**
     * Only the first call's Context builds the helper. Later calls ignore ctx and return the same
     * opened instance.
     */
    public static CampaignDbAdaper getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new CampaignDbAdaper(ctx);
            INSTANCE.open();
        }

        return INSTANCE;
    }

    /**
     * Constructor for singleton class
     * 
     * @param ctx
     */
    public CampaignDbAdaper(Context ctx) {
        this.mDbHelper = new DataBaseHelper(ctx, Defines.DATABASE_NAME, null, Defines.DATABASE_VERSION);
    }

    public void open() {
        try {
            // If the writable open throws, the handle falls back to read-only, and insert and
            // delete then cannot write.
            this.mDb = this.mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            this.mDb = this.mDbHelper.getReadableDatabase();
        }
    }

    /**
     * _id is left out so SQLite assigns it through the INTEGER PRIMARY KEY column.
     */
    private ContentValues buildContentValues(CampaignInfos infos) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CAMPAIGN, infos.getName());
        initialValues.put(KEY_STEP_ID, infos.getStepId());
        initialValues.put(KEY_CUSTOMS, infos.getCustom());
        initialValues.put(KEY_CREATION_DATE, infos.getCreationTime());
        initialValues.put(KEY_TIMEZONE_OFFSET, infos.getTimeZoneOffset());
        return initialValues;
    }

    /**
     * insert new CampaignInfos in BiDB
     * 
     * @param infos
     * @return id on the new insertion
     */
    public Long insert(CampaignInfos infos) {
        Funcs.logDebug("Inserting campaign : " + infos);
        ContentValues initialValues = buildContentValues(infos);

        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        return this.mDb.insert(TABLE, null, initialValues);
    }

    /**
     * retrieve cursor of campaignInfos on BiDB
     * 
     * @return Cursor
     */
    public Cursor getCampaigns() {
        Funcs.logDebug("Getting all waiting campaigns");
        // No selection or orderBy, so every queued row comes back in no guaranteed order. The
        // caller owns the cursor and must close it.
        Cursor aRet = this.mDb.query(TABLE, ALL_FIELDS, null, null, null, null, null);
        Funcs.logDebug(aRet.getCount() + " waiting campaigns");
        return aRet;
    }

    /**
     * delete the CampaignInfos in param from BiDB
     * 
     * @param infos
     * @return number of row deleted
     */
    public int deleteCampaign(CampaignInfos infos) {
        // A null infos deletes nothing and returns 0.
        int aRet = 0;
        if (infos != null) {
            Funcs.logDebug("Deleting campaign : " + infos);
            // Matches on infos.getId(), so the id must already be set, for example from the _id
            // column. A null id throws NullPointerException.
            aRet = this.mDb.delete(TABLE, KEY_ID + "=?", new String[] { infos.getId().toString() });
        }

        return aRet;
    }
}
