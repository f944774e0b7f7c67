/*
 * Loads an ad configuration from a remote feed and schedules when to load it again. refreshConfig
 * decides from a stored last-load time and a stored weekday and hour whether a load is due. If so,
 * it registers a user-created listener on the main thread whose callback starts
 * LoadNewConfigAsyncTask. fetchConfig posts the user key, package and channel to the feed and
 * downloads the returned XML only when its file name differs from the stored one. The static
 * updating flag and listener list link these steps: finishLoad clears the flag and notifies
 * listeners. Alarms carry the CONFIG_SCHEDULE action, and onReceive forces a refresh.
 */
package com.syvavo.ads.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavo.ads.user.IUserCreatedListener;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ConfigLoader extends BroadcastReceiver {

	/**
	 * Mirrors the "current_config_file" preference, and is written only through
	 * setCurrentConfigFile.
	 */
	private static String currentConfigFile;

	/**
	 * Set true by refreshConfig when the network is up and false by finishLoad; while it is true,
	 * new listeners are not called at once.
	 */
	public static boolean updating = false;

	/**
	 * Holds OnConfigLoadListener objects; entries are never removed, so each one is called on
	 * every later finishLoad.
	 */
	private static List listeners;

	/**
	 * Cached key that setUserKey only ever replaces with a non-empty value.
	 */
	private static String userKey = "";

	/**
	 * Synchronized on the class, so fetches never overlap. Returns the downloaded config, an empty
	 * string when the feed names the file already stored, or null when nothing usable came back or
	 * an exception was thrown.
	 */
	static synchronized String fetchConfig(Context context, String medium,
			float sdkVersion) {
		String response = null;
		String config = null;
		try {
			// Channel is "gp" unless medium is "kko" in any case; a null medium throws, which the
			// catch turns into finishLoad and a null result.
			String ch = "gp";
			if (medium.equalsIgnoreCase("kko")) {
				ch = "kko";
			}

			String params = String.format(
					"userKey=%s&packageName=%s&ch=%s&sdkVersion=%s",
					User.getUserKey(context), context.getPackageName(), ch,
					sdkVersion + "");

			Log.v("Config Loader", "get-config/?" + params);

			String configFeedUrl = CommonUtil.isStaging(context) ? "https://staging.feed.example/feed/"
					: "https://feed.example/feed/";

			response = NetworkUtil.postRequest(configFeedUrl + "get-config/",
					params);

			// Retries once with the key from getUserKey, which calls User.getUserKey only while
			// the cached key is empty.
			if (response != null && response.contains("invalid_request")) {
				Log.v("Config Loader", response);
				params = String.format(
						"userKey=%s&packageName=%s&ch=%s&sdkVersion=%s",
						getUserKey(context), context.getPackageName(), ch,
						sdkVersion + "");

				response = NetworkUtil.postRequest(configFeedUrl + "get-config/",
						params);
			}

			// the feed answers with the location of an XML config file,
			// which is downloaded only when it differs from the stored one
			if (response != null && !response.equalsIgnoreCase("")
					&& !response.equalsIgnoreCase("invalid_request")) {
				// Accepts only a whitespace-free value ending in ".xml" in any case; for
				// ".../cfg_12.xml" the file name becomes "cfg_12.xml".
				if (response.matches("([^\\s]+(\\.(?i)(xml))$)")) {
					String fileName = response.substring(response
							.lastIndexOf("/") + 1);
					String lastConfigFile = context.getSharedPreferences(
							"config_loader_prefs",
							Context.MODE_PRIVATE).getString(
							"current_config_file", "");

					Log.v("Last config file", fileName + ":" + lastConfigFile);
					if (lastConfigFile.equalsIgnoreCase(fileName)) {
						return "";
					}
					config = NetworkUtil.postRequest(response, "");
					// The name is stored only after a non-null download, so a failed download is
					// attempted again on the next fetch.
					if (config != null) {
						setCurrentConfigFile(context, fileName);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Only this failure path ends the load here; successful paths leave finishLoad to
			// other code.
			finishLoad(context);
		}

		return config;
	}

	/**
	 * Created once and reused, so every refresh hands User.addUserCreatedListener the same
	 * instance.
	 */
	static IUserCreatedListener userCreatedListener;

	/**
	 * With force set, the load runs whatever the schedule says; without a network it only marks
	 * the request in OfflineCache.
	 */
	public static void refreshConfig(final Context envContext, boolean force) {
		if (NetworkUtil.isNetworkAvailable(envContext)) {
			updating = true;
			if (userCreatedListener == null) {
				userCreatedListener = new IUserCreatedListener() {

					@Override
					public void onUserCreated(Context context) {
						new LoadNewConfigAsyncTask().execute(context);
					}
				};
			}
			boolean isTimeForUpdate = false;
			SharedPreferences configLoaderPrefs = envContext
					.getSharedPreferences("config_loader_prefs",
							Context.MODE_PRIVATE);
			Calendar currentTime = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss.SSS", Locale.US);
			String timeSaved = df.format(currentTime.getTime());
			Calendar timeToUpdate = Calendar.getInstance();
			String timeToCompare = configLoaderPrefs.getString(
					"last_config_load_time", "");
			boolean firstTimeUpdate = false;
			// An empty stored time means no load has happened yet, and timeSaved keeps the current
			// time.
			if (timeToCompare.equalsIgnoreCase("")) {
				firstTimeUpdate = true;
			} else {
				timeSaved = timeToCompare;
			}

			try {
				timeToUpdate.setTime(new SimpleDateFormat(
						"dd-MM-yyyy HH:mm:ss.SSS", Locale.US)
						.parse(timeSaved));
			} catch (ParseException e) {
				// On a parse failure timeToUpdate stays at the current time.
				e.printStackTrace();
			}
			int currentDay = timeToUpdate.get(Calendar.DAY_OF_WEEK);
			int configUpdateDay = getDayToUpdate(envContext);
			// Days from the last load's weekday to the update weekday: a last load on Friday (6)
			// with update day 2 gives -4, then 3, landing on Monday at the update hour.
			int daysToAdd = configUpdateDay - currentDay;
			if (daysToAdd < 0) {
				daysToAdd += 7;
			}

			Calendar todayUpdate = Calendar.getInstance();
			todayUpdate.setTime(timeToUpdate.getTime());
			todayUpdate.add(Calendar.DATE, daysToAdd);
			int hourToUpdate = getTimeToUpdate(envContext);
			todayUpdate.set(Calendar.HOUR_OF_DAY, hourToUpdate);
			todayUpdate.set(Calendar.MINUTE, 0);
			todayUpdate.set(Calendar.SECOND, 0);
			todayUpdate.set(Calendar.MILLISECOND, 0);
			// Due only when that slot falls after the last load and has already passed.
			if (todayUpdate.after(timeToUpdate) && currentTime.after(todayUpdate)) {
				isTimeForUpdate = true;
			}
			Log.v("Is Time for update", firstTimeUpdate + " " + isTimeForUpdate);

			if (firstTimeUpdate || isTimeForUpdate || force) {

				// The listener is added on the main looper, whatever thread refreshConfig runs on.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						User.addUserCreatedListener(envContext,
								userCreatedListener);
					}
				});
				// The load time is stored now, before the config arrives, so a later non-forced
				// call waits for the next slot.
				timeSaved = df.format(Calendar.getInstance().getTime());
				Log.v("Time saved", timeSaved);
				envContext.getSharedPreferences("config_loader_prefs",
						Context.MODE_PRIVATE).edit()
						.putString("last_config_load_time", timeSaved)
						.commit();
			} else {
				finishLoad(envContext);
			}

			// The next alarm is set whether or not a load ran this time.
			if (isUpdateWeekly(envContext)) {
				long nextUpdate = todayUpdate.getTimeInMillis()
						- currentTime.getTimeInMillis();

				// the update time of this week has passed, schedule for next week
				if (nextUpdate < 0) {
					int nextWeekDay = getDayToUpdate(envContext)
							- currentTime.get(Calendar.DAY_OF_WEEK);
					// Uses <= so that the same weekday moves a full week ahead: Monday now with
					// day 2 gives 0, then 7.
					if (nextWeekDay <= 0) {
						nextWeekDay += +7;
					}
					// This is the same object as currentTime, so its millis are read on the next
					// line before add changes them.
					Calendar nextWeekCal = currentTime;

					long currentTimeMillis = currentTime.getTimeInMillis();
					nextWeekCal.add(Calendar.DATE, nextWeekDay);
					nextWeekCal.set(Calendar.HOUR_OF_DAY, getTimeToUpdate(envContext));
					nextWeekCal.set(Calendar.MINUTE, 0);
					nextWeekCal.set(Calendar.SECOND, 0);
					nextWeekCal.set(Calendar.MILLISECOND, 0);
					nextUpdate = nextWeekCal.getTimeInMillis()
							- currentTimeMillis;
				}
				AlarmManager am = (AlarmManager) envContext
						.getSystemService(Context.ALARM_SERVICE);
				Intent configIntent = new Intent(
						"com.syvavo.ads.event.CONFIG_SCHEDULE");
				// RTC alarms do not wake the device. Request code 4000 and the same action are
				// shared with schedulePushUpdate, so FLAG_CANCEL_CURRENT makes a new schedule
				// replace the earlier pending one.
				am.set(AlarmManager.RTC, System.currentTimeMillis()
						+ nextUpdate
						+ CommonUtil
								.randomOffset(CommonUtil.maxDelayMinutes),
						PendingIntent.getBroadcast(envContext, 4000,
								configIntent, PendingIntent.FLAG_CANCEL_CURRENT));
				Log.v("Config Update Scheduled", nextUpdate + "");

			}
		} else {
			OfflineCache.markConfigRequested(envContext);
		}
	}
	
	/**
	 * Delay is randomOffset(onWifi), plus the milliseconds until today's onWifiForceTime hour if
	 * that hour is still ahead; at 10:00 with 14 it adds 14,400,000.
	 */
	public static void schedulePushUpdate(Context context, int onWifiForceTime, int onWifi) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent configIntent = new Intent(
				"com.syvavo.ads.event.CONFIG_SCHEDULE");
		
		int randomValue = CommonUtil.randomOffset(onWifi);
		if (onWifiForceTime > 0) {
			Calendar wifiTime = Calendar.getInstance();
			wifiTime.set(Calendar.HOUR_OF_DAY, onWifiForceTime);
			wifiTime.set(Calendar.MINUTE, 0);
			wifiTime.set(Calendar.SECOND, 0);
			wifiTime.set(Calendar.MILLISECOND, 0);
			long timeDiff = wifiTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			// If the hour has already passed today, only the random delay applies.
			if (timeDiff > 0) {
				randomValue += (int) timeDiff;
			}
		}
		am.set(AlarmManager.RTC, System.currentTimeMillis() + randomValue,
				PendingIntent.getBroadcast(context, 4000,
						configIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		Log.v("Config Update Scheduled via Push", randomValue + "");
	}

	public static void addOnConfigLoadListener(Context context,
			OnConfigLoadListener listener) {
		// A null listener is ignored; otherwise it is stored even after being called at once.
		if (listener != null) {
			if (!updating) {
				listener.onConfigLoaded(context);
			}
			if (listeners == null) {
				listeners = new ArrayList();
			}
			listeners.add(listener);
		}
	}

	private static void notifyListeners(Context context) {
		if (listeners != null && listeners.size() > 0) {
			for (int i = 0; i < listeners.size(); i++) {
				((OnConfigLoadListener) listeners.get(i))
						.onConfigLoaded(context);
			}
		}
	}

	public static void finishLoad(Context context) {
		updating = false;
		notifyListeners(context);
	}

	private static String getUserKey(Context context) {
		if (userKey == null || userKey.equalsIgnoreCase("")) {
			setUserKey(User.getUserKey(context));
		}
		return userKey;
	}

	private static void setUserKey(String userKey) {
		if (userKey != null && !userKey.equalsIgnoreCase("")) {
			ConfigLoader.userKey = userKey;
		}
	}

	/**
	 * Compared against Calendar.DAY_OF_WEEK, where the default 2 is Monday.
	 */
	private static int getDayToUpdate(Context context) {
		return context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).getInt("day_to_update",
				2);
	}

	public static void setDayToUpdate(Context context, int dayToUpdate) {
		context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).edit()
				.putInt("day_to_update", dayToUpdate).commit();
	}

	/**
	 * Hour of day on a 24-hour clock; the default is 8.
	 */
	private static int getTimeToUpdate(Context context) {
		return context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).getInt(
				"time_to_update",
				8);
	}

	public static void setTimeToUpdate(Context context, int timeToUpdate) {
		context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).edit()
				.putInt("time_to_update", timeToUpdate).commit();
		// Unlike setDayToUpdate, this setter re-runs the schedule check at once.
		refreshConfig(context, false);
	}

	public static void setUpdateWeekly(Context context, boolean isWeekly) {
		context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).edit()
				.putBoolean("update_config_weekly", isWeekly).commit();
		refreshConfig(context, false);
	}

	/**
	 * Defaults to true, so alarms are scheduled until this is turned off.
	 */
	public static boolean isUpdateWeekly(Context context) {
		return context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).getBoolean(
				"update_config_weekly", true);
	}

	public static void setCurrentConfigFile(Context context,
			String currentConfigFile) {
		context.getSharedPreferences("config_loader_prefs",
				Context.MODE_PRIVATE).edit()
				.putString("current_config_file", currentConfigFile)
				.commit();
		ConfigLoader.currentConfigFile = currentConfigFile;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each scheduled broadcast loads regardless of the stored time.
		refreshConfig(context, true);
	}

}
