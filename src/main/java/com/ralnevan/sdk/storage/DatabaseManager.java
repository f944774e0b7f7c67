/*
 * Hands out writable handles from a single shared DatabaseHelper, created lazily from the context
 * passed on first use.
 */
package com.ralnevan.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseManager {

    // Private Instance
    private static DatabaseHelper instance = null;

    // Get Writable Database
    public static SQLiteDatabase getDatabase(Context ctx) {
        return getHelper(ctx).getWritableDatabase();
    }

    // Get Database Helper
    private synchronized static DatabaseHelper getHelper(Context ctx) {
        // Synchronized so that two first calls at the same time still create only one helper.
        if (instance == null) {
            instance = new DatabaseHelper(ctx);
        }
        return instance;
    }

}
