package com.syvavo.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The engine's store: the current state of each layer (for the interactions), the schedules that
 * have run and the episodes of the downloaded scenarios.
 */
public class HomeAppDB {
	public static final String TABLE_STATES = "states";
	public static final String TABLE_SCHEDULES = "schedules";
	public static final String TABLE_SCENARIO = "scenario";
	private static final String DATABASE_NAME = "HomeAppDB";
	/**
	 * onCreate runs only when the file is first made. Any schema change needs a higher version and
	 * its steps in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	Context context;
	HomeAppDBHelper helper;
	SQLiteDatabase database;

	public HomeAppDB(Context context) {
		this.context = context;
		helper = new HomeAppDBHelper(context);
	}

	public void open() {
		// Calling open again reuses the connection already open.
		if (database == null) {
			database = helper.getWritableDatabase();
		}
	}

	/**
	 * Call only after open(); open() may be called again afterwards.
	 */
	public void close() {
		// Every method except getLastEpisode needs the database open.
		database.close();
		helper.close();
		database = null;
	}

	/**
	 * Removes the layer states and the schedule records; the episodes stay.
	 */
	public void clear() {
		// Run in turn, not in one transaction, so a failure between the two deletes leaves the
		// schedules.
		database.delete(TABLE_STATES, null, null);
		database.delete(TABLE_SCHEDULES, null, null);
	}

	/**
	 * Records a schedule that has run.
	 */
	public void addSchedule(String action, long timestamp, long delay, String layer) {
		ContentValues values = new ContentValues();
		values.put("action", action);
		values.put("timestamp", timestamp);
		values.put("delay", delay);
		values.put("layer", layer);
		database.insert(TABLE_SCHEDULES, null, values);
	}

	/**
	 * Returns the state stored for the layer, or null when it has none.
	 */
	public String getState(String layer) {
		String state = null;
		Cursor cursor = database.query(TABLE_STATES, new String[] { "_id", "state" }, "layer = ?",
				new String[] { layer }, null, null, null);
		// layer is UNIQUE, so there is at most one row.
		if (cursor.moveToFirst()) {
			state = new StateCursorHelper(cursor).getState();
		}
		cursor.close();
		return state;
	}

	/**
	 * Stores the layer's state, replacing the one it had.
	 */
	public void setState(String layer, String state) {
		ContentValues values = new ContentValues();
		values.put("layer", layer);
		values.put("state", state);
		// On a duplicate layer, REPLACE deletes the old row and inserts a new one, which gets a
		// new _id.
		database.insertWithOnConflict(TABLE_STATES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveEpisode(int episode) {
		ContentValues values = new ContentValues();
		values.put("current", episode);
		// Each save adds a row; earlier episodes stay and the newest is found by _id.
		database.insert(TABLE_SCENARIO, null, values);
	}

	/**
	 * Returns the episode saved last, or -1 when none was saved.
	 */
	public static int getLastEpisode(Context context) {
		int episode = -1;
		// Opens and closes its own connection, independent of any open instance.
		HomeAppDB db = new HomeAppDB(context);
		db.open();
		Cursor cursor = db.database.query(TABLE_SCENARIO, new String[] { "current" }, null, null, null,
				null, "_id DESC", "1");
		if (cursor.moveToFirst()) {
			episode = new CurrentScenarioCursorHelper(cursor).getCurrent();
		}
		cursor.close();
		db.close();
		return episode;
	}

	static class HomeAppDBHelper extends SQLiteOpenHelper {

		HomeAppDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STATES
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,layer TEXT UNIQUE,state TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULES
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,action TEXT,timestamp INTEGER,delay INTEGER,layer TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCENARIO
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,current INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
