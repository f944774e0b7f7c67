/*
 * Holds one helper and one database handle shared by every model subclass, guarded by class-level
 * synchronization. ensureOpen keeps an already open handle and otherwise opens a writable one;
 * release has an empty body, so the handle stays open between calls.
 */
package com.syvavo.ads.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class HappAdDBModel {

	protected static HappAdSqliteOpenHelper dbHelper;

	protected static SQLiteDatabase database;

	protected HappAdDBModel(Context context) {
		initHelper(context);
	}

	public static synchronized void initHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new HappAdSqliteOpenHelper(context);
		}
	}

	protected synchronized static void openDatabase(Context context) {
		try {
			if (database == null) {
				initHelper(context);
			}
			database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected synchronized static void release() {
	}

	protected synchronized static void ensureOpen(Context context) {
		if (database != null && database.isOpen()) {
			return;
		}

		openDatabase(context);
	}

}
