/*
 * Static helpers for SDK version checks, resource lookup, backend base URLs and random delay
 * offsets. The ad feed and marketing URLs switch between staging and production by a flag stored
 * in the "staging" preferences. The static staging field mirrors that flag: isStaging reloads it
 * on each call with the current field as default, and setStaging writes both.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.syvavo.ads.AdInitializer;

import java.util.Random;

public class CommonUtil {

	public static boolean staging = false;
	public static int maxDelayMinutes = 60;
	// Random spread, in minutes, that a scheduled ad gets unless its trigger names its own.
	public static int defaultRandomOffset = maxDelayMinutes;

	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static int getAppIcon(Context context) {

		AdInitializer.getStatus();

		int icon = context.getApplicationInfo().icon;

		return icon;
	}

	/**
	 * Returns 0 when the resource is not found or the lookup throws.
	 */
	public static int getResourceId(Context context, String packageName,
			String defType, String name) {
		int resId = 0;
		try {
			resId = context.getResources().getIdentifier(name, defType,
					packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	/**
	 * Both base URLs end with a slash, so callers append a path such as "remove-user-tag/".
	 */
	public static String getAdRequestUrl(Context context) {
		String url = "";
		if (isStaging(context)) {
			url = "http://staging.ads-backend.example/feed/ads/";
		} else {
			url = "http://ads-backend.example/feed/ads/";
		}
		return url;
	}

	public static String getMarketingUrl(Context context) {
		String url = "";
		if (isStaging(context)) {
			url = "http://staging.ads-backend.example/marketing/";
		} else {

			url = "http://ads-backend.example/marketing/";
		}

		return url;
	}

	// Random number generator for delay offset
	public static int randomOffset(int delayTime) {
		Random randomNumber = new Random();
		int offsetTime = 0;

		// nextInt gives 0 to delayTime-1 minutes, turned into milliseconds; with 60, the most is
		// 59*60000 = 3,540,000 ms. A zero or negative delay skips nextInt, which rejects
		// non-positive bounds, and yields 0.
		if (delayTime > 0) {
			// Add random offset to delay time, in minutes.
			offsetTime = 60 * 1000 * randomNumber.nextInt(delayTime);
		}

		Log.v("Random Offset Time", offsetTime + "");
		return offsetTime;
	}

	public static boolean isStaging(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"staging", 0);
		// The stored value wins; the static field is only the default when nothing is stored, and
		// it is overwritten with the result.
		staging = preferences.getBoolean("isStaging", staging);
		return staging;
	}

	public static void setStaging(Context context, boolean isStaging) {
		SharedPreferences preferences = context.getSharedPreferences(
				"staging", 0);
		// The flag is saved and the static field is updated, so later URL lookups switch at once.
		preferences.edit().putBoolean("isStaging", isStaging).commit();
		CommonUtil.staging = isStaging;

	}

}
