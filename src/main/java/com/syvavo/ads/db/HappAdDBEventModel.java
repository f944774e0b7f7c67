/*
 * Reads, updates and inserts rows of the event table through the shared static database handle in
 * HappAdDBModel, calling ensureOpen before each query. Lookups by name scan every row and compare
 * in Java, ignoring case, while updates match the name exactly in SQL.
 */
package com.syvavo.ads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvavo.ads.model.Event;

public class HappAdDBEventModel extends HappAdDBModel {

	protected HappAdDBEventModel() {
		super(null);
	}

	protected static String[] columns = { "_id",
			"name", "count", "time", };

	/**
	 * Returns the first row whose name matches, or null if none does; the Event keeps the caller's
	 * spelling of the name, not the stored one.
	 */
	public static com.syvavo.ads.model.Event getEventByName(Context context,
			String nameOfEvent) {
		ensureOpen(context);
		Event event = null;
		Cursor cursor = database.query("event", columns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			if (name.equalsIgnoreCase(nameOfEvent)) {
				event = new Event();
				event.setName(nameOfEvent);
				event.setCount((cursor.getInt(cursor
						.getColumnIndex("count"))));
				event.setTimestamp((cursor.getLong(cursor
						.getColumnIndex("time"))));

				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		release();
		return event;
	}

	public static int updateEvent(Context context, Event event) {
		int returnValue = -1;
		ensureOpen(context);
		ContentValues values = new ContentValues();
		values.put("count", event.getCount());
		values.put("time", event.getTimestamp());

		// Concatenating with an empty string turns a null name into the text null.
		String[] whereValues = { event.getName() + "" };
		long value = database.update("event", values,
				"name=?", whereValues);
		release();

		// update reports how many rows changed, so the count is returned even when no row matched
		// the name.
		if (value != -1) {
			returnValue = event.getCount();
		}
		release();
		return returnValue;

	}

	public static boolean addEvent(Context context, String eventName) {
		ensureOpen(context);
		long rowId = HappAdSqliteOpenHelper.insertEvent(database, eventName);
		release();
		return rowId != -1;
	}

}
