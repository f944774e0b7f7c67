/*
 * Opens the SQLite database "data" at schema version 2 and defines its notifs and stats tables. A
 * new database gets both tables from onCreate. When the stored version differs, onUpgrade drops
 * both and rebuilds them, so their rows are lost.
 */
package com.ralnevan.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevan.sdk.logging.Logger;

final class DatabaseHelper extends SQLiteOpenHelper {
    
    // Database name
    private static final String DATABASE_NAME = "data";
    
    // Database version
    private static final int DATABASE_VERSION = 2;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // mid is unique and not null, so SQLite rejects a second row with the same mid and any row
        // without one.
        db.execSQL("create table if not exists notifs (" +
                "_id integer primary key autoincrement, " +
                "actionData text, " +
                "actionLabel text, " +
                "actionType text, " +
                "content text," +
                "date text, " +
                "subject text, " +
                "ruleLat text, " +
                "ruleLon text, " +
                "mid text unique not null," +
                "expirationDate text" +
                ");");
        
        db.execSQL("create table if not exists stats (" +
                "_id integer primary key autoincrement, " +
                "action text not null, " +
                "value text, " +
                "timestamp text" +
                ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        String message = "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data";
        Logger.getInstance();
        // Tables must be dropped before calling onCreate, because "if not exists" would otherwise
        // keep the old tables with their old columns. Only notifs and stats are dropped; TaskQueue
        // tables in the same database are kept.
        db.execSQL("DROP TABLE IF EXISTS notifs");
        db.execSQL("DROP TABLE IF EXISTS stats");
        onCreate(db);
    }
}
