package com.syvavo.ads.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The dates ("dd-MM-yyyy") on which the user last saw the wallpaper and a widget. The setters take
 * no context: they write to the preferences that the getters opened.
 */
public class UserProfileInfo {

	/**
	 * Set only by getPrefs. A getter must run in this process before any setter.
	 */
	private static SharedPreferences prefs;

	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("userProfileInfo", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static String getLastSeenLWP(Context context) {
		return getPrefs(context).getString("lastSeenLWP", "");
	}

	public static void setLastSeenLWP(String date) {
		// commit writes synchronously on the calling thread.
		prefs.edit().putString("lastSeenLWP", date).commit();
	}

	public static String getLastSeenWidget(Context context) {
		return getPrefs(context).getString("lastSeenWidget", "");
	}

	public static void setLastSeenWidget(String date) {
		prefs.edit().putString("lastSeenWidget", date).commit();
	}
}
