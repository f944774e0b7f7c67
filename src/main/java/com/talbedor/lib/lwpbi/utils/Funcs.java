/*
 * Small helpers for the library: debug logging gated on Defines.debugEnabled, day comparisons in
 * the device's default time zone, and a new Gson on each call.
 */
package com.talbedor.lib.lwpbi.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class Funcs {

	public static void logDebug(String msg) {
		// Null counts as disabled, as before startDebug runs.
		if (Defines.debugEnabled != null && Defines.debugEnabled) {
			Log.d("SyvavoLwpBiLib", msg);
		}
	}

	/**
	 * Midnight, local time, of the given date's day.
	 */
	public static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Same year and same day of year, so 23:59 and 00:01 of the next day differ, while two
		// times on one date match.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static Gson getGson() {
		return new Gson();
	}
}
