/*
 * Stores and reads ScheduleList entries in the scheduleList table through the shared handle from
 * HappAdDBModel. Unlike the rule and event lookups, the campaign and zone filter runs in SQL.
 * Query methods return null instead of an empty list, and each row's timeToShow text is handed to
 * setTimeStampFromString to rebuild the timestamp.
 */
package com.syvavo.ads.db;

import android.content.Context;
import android.database.Cursor;

import com.syvavo.ads.schedule.ScheduleList;

import java.util.ArrayList;
import java.util.List;

public class HappAdScheduleListModel extends HappAdDBModel {

	protected HappAdScheduleListModel() {
		super(null);
	}

	protected static String[] columns = { "_id",
			"campaign", "medium",
			"zoneId", "adType",
			"hours", "mins",
			"day", "randomOffset",
			"timeToShow", };

	public static synchronized long insertSchedule(Context context,
			ScheduleList schedule) {
		ensureOpen(context);
		long rowId = HappAdSqliteOpenHelper.insertScheduleList(database,
				schedule);
		release();
		return rowId;
	}

	/**
	 * Deletes by row id alone and returns true only when at least one row was removed, so an id
	 * with no matching row gives false.
	 */
	public static synchronized boolean deleteSchedule(Context context,
			ScheduleList schedule) {
		ensureOpen(context);
		String[] whereArgs = new String[] { Long.toString(schedule.getId()) };
		return database.delete("scheduleList", "_id"
				+ " = ?", whereArgs) > 0;
	}
	
	/**
	 * Both conditions must hold exactly; for campaign spring and zone 3 the bound arguments are
	 * spring and 3. Returns null when no row matches.
	 */
	public static List getSchedulesByCampaign(Context context, String campaignId, int zoneId) {
		ScheduleList scheduleList = null;
		ensureOpen(context);
		String[] whereArgs = new String[] { campaignId, Integer.toString(zoneId) };
		Cursor cursor = database.query("scheduleList", columns, "campaign = ? AND zoneId = ?", whereArgs, null, null, null);
		cursor.moveToFirst();
		List schedules = null;
		while (!cursor.isAfterLast()) {
			scheduleList = new ScheduleList();
			scheduleList.setId(cursor.getInt(cursor	.getColumnIndex("_id")));
			scheduleList.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));
			scheduleList.setMedium(cursor.getString(cursor
					.getColumnIndex("medium")));
			scheduleList.setZoneId((cursor.getInt(cursor	.getColumnIndex("zoneId"))));
			scheduleList.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));
			scheduleList.setDay((cursor.getInt(cursor	.getColumnIndex("day"))));
			scheduleList.setHours((cursor.getInt(cursor	.getColumnIndex("hours"))));
			scheduleList.setMins((cursor.getInt(cursor
					.getColumnIndex("mins"))));
			scheduleList.setRandomOffset(cursor.getInt(cursor
					.getColumnIndex("randomOffset")));
			// timeToShow is kept as text and converted back into a timestamp by ScheduleList here.
			scheduleList.setTimeStampFromString(cursor.getString(cursor
					.getColumnIndex("timeToShow")));
			if (schedules == null) {
				schedules = new ArrayList();
			}
			schedules.add(scheduleList);
			cursor.moveToNext();
		}
		cursor.close();
		return schedules;
	}

	/**
	 * Reads every schedule with no filter, in table order; an empty table gives null.
	 */
	public static List getAllSchedules(Context context) {
		ensureOpen(context);
		ScheduleList scheduleList = null; 
		Cursor cursor = database.query("scheduleList", columns,
				null, null, null, null, null);
		cursor.moveToFirst();
		List schedules = null;
		while (!cursor.isAfterLast()) {
			scheduleList = new ScheduleList();
			scheduleList.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			scheduleList.setCampaign(cursor.getString(cursor
					.getColumnIndex("campaign")));
			scheduleList.setZoneId((cursor.getInt(cursor	.getColumnIndex("zoneId"))));
			scheduleList.setMedium(cursor.getString(cursor
					.getColumnIndex("medium")));
			scheduleList.setAdType(cursor.getString(cursor
					.getColumnIndex("adType")));
			scheduleList.setDay((cursor.getInt(cursor	.getColumnIndex("day"))));
			scheduleList.setHours((cursor.getInt(cursor	.getColumnIndex("hours"))));
			scheduleList.setMins((cursor.getInt(cursor
					.getColumnIndex("mins"))));
			scheduleList.setRandomOffset(cursor.getInt(cursor
					.getColumnIndex("randomOffset")));
			scheduleList.setTimeStampFromString(cursor.getString(cursor
					.getColumnIndex("timeToShow")));
			if (schedules == null) {
				schedules = new ArrayList();
			}
			schedules.add(scheduleList);
			cursor.moveToNext();
		}
		cursor.close();
		return schedules;
	}

}
