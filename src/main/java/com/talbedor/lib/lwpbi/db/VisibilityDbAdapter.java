/*
 * Stores visibility states in the SQLite table Visibilities (id, state, creation time) and hands
 * out one shared adapter. getInstance builds the adapter and opens the database once, and
 * getPastVisibilities and deleteVisibility then run on that connection. The helper creates the
 * table when the database file is first made.
 */
package com.talbedor.lib.lwpbi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbedor.lib.lwpbi.VisibilityState;
import com.talbedor.lib.lwpbi.utils.Defines;
import com.talbedor.lib.lwpbi.utils.Funcs;

public class VisibilityDbAdapter {

    /*
     * Fields
     */
    public static final String     KEY_ID              = "_id";

    public static final String     KEY_STATE           = "State";
    public static final String     KEY_CREATION_DATE   = "CretationDate";

    public static final String     TABLE               = "Visibilities";

    private static final String    TABLE_CREATE        = "CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_STATE + " INTEGER, "
                                                              + KEY_CREATION_DATE + " INTEGER" + ");";

    /*
     * around private fields
     */
    private SQLiteDatabase         mDb;
    private final SQLiteOpenHelper mDbHelper;

    /*
     * Singleton instance.
     */
    private static VisibilityDbAdapter INSTANCE        = null;

    private static final String[]  ALL_FIELDS          = { KEY_ID, KEY_STATE, KEY_CREATION_DATE };

    /**
     * The first call builds and opens the adapter; later calls return that same one and ignore
     * ctx.
     */
    public static VisibilityDbAdapter getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new VisibilityDbAdapter(ctx);
            INSTANCE.open();
        }

        return INSTANCE;
    }

    /**
     * Constructor for singleton class
     * 
     * @param ctx
     */
    public VisibilityDbAdapter(Context ctx) {
        this.mDbHelper = new SQLiteOpenHelper(ctx, Defines.DATABASE_NAME, null, Defines.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(TABLE_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the table and makes it anew, so every stored row is
                // lost.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    public void open() {
        try {
            // If the database cannot be opened for writing, a read-only one is opened instead; if
            // that also fails, its exception leaves open.
            this.mDb = this.mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            this.mDb = this.mDbHelper.getReadableDatabase();
        }
    }

    /**
     * retrieve cursor of the stored visibility states, oldest first
     * 
     * @return Cursor
     */
    public Cursor getPastVisibilities() {
        Funcs.logDebug("Getting all stored visibilities");
        // Oldest first by the CretationDate column; there is no selection, so every stored row is
        // returned.
        return this.mDb.query(TABLE, ALL_FIELDS, null, null, null, null, KEY_CREATION_DATE + " ASC");
    }

    /**
     * delete the VisibilityState in param
     * 
     * @param state
     * @return number of row deleted
     */
    public int deleteVisibility(VisibilityState state) {

        int aRet = 0;
        // A null state deletes nothing and returns 0; otherwise only the row whose _id matches the
        // state's id is removed, and the count is 0 when no row matches.
        if (state != null) {
            aRet = this.mDb.delete(TABLE, KEY_ID + "=?", new String[] { state.getId().toString() });
        }

        return aRet;
    }

}
