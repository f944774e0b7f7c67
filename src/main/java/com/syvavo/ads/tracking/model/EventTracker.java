/*
 * Sends named app events through a provider. When online it posts an AsyncTask from the main
 * looper; when offline it saves the event to OfflineCache. First-start events are deduplicated
 * with a SharedPreferences flag. Daily LWP and widget events compare a dd-MM-yyyy string stored in
 * UserProfileInfo with today. The daily and first-start helpers call getInstance, which rebuilds
 * the static provider, before tracking.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.tracking.provider.SyvavoEventTracker;
import com.syvavo.ads.user.UserProfileInfo;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventTracker implements IEventTracker {

	private static EventTracker instance;
	protected static String providerName = "syvavoEventTracker";
	protected static IEventTracker provider;

	private EventTracker() {

	}

	public static synchronized EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}

		provider = createProvider(providerName);

		return instance;
	}

	@Override
	public void track(final Context context, final String type,
			final String message) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					new TrackEventAsyncTask().execute(context, type, message);
				}
			});
		} else {
			OfflineCache.saveEvent(context, type, message);
		}
	}

	private static IEventTracker createProvider(String name) {
		IEventTracker tracker = null;

		if (name.equalsIgnoreCase("syvavoEventTracker")) {
			tracker = new SyvavoEventTracker();
		}

		return tracker;
	}

	private static class TrackEventAsyncTask extends
			AsyncTask<Object, Integer, Void> {

		@Override
		protected Void doInBackground(Object... args) {
			Context context = (Context) args[0];
			String type = (String) args[1];
			String message = (String) args[2];

			// provider is not null-checked here, so this relies on getInstance having set a
			// recognised provider.
			provider.track(context, type, message);

			return null;
		}

	}

	/**
	 * Decides whether today's LWP_ACTIVE or WIDGET_ACTIVE event is due. A missing stored date is
	 * set to today and forces tracking. Otherwise the stored string is parsed, and its day of the
	 * month (Date.getDate, 1 to 31) is compared with today's. For example, a date stored on the
	 * 4th and today the 5th give 4 != 5, so the stored date is reset and the event fires. Any
	 * other type does nothing.
	 */
	private static void trackDailyActive(Context context, String type) {
		Date storedDate = null;
		String _storedDate = null;
		boolean track = false;
		long _storedDateLong = 0;
		long dateInt = new Date().getDate();

		if (type.equalsIgnoreCase("LWP_ACTIVE")) {
			_storedDate = UserProfileInfo.getLastSeenLWP(context);
			if (_storedDate == null || _storedDate.equalsIgnoreCase("")) {
				_storedDate = today();
				UserProfileInfo.setLastSeenLWP(_storedDate);
				track = true;
			}

			try {
				storedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(_storedDate);
				_storedDateLong = storedDate.getDate();
			} catch (ParseException e) {
				// On a parse failure _storedDateLong stays 0, which never equals a day of the
				// month, so the stored date is rewritten and the event fires.
				e.printStackTrace();
			}

			if (_storedDateLong != dateInt) {
				UserProfileInfo.setLastSeenLWP(today());
				track = true;
			}

			if (track) {
				EventTracker.getInstance().track(context, type, "");
			}
		} else if (type.equalsIgnoreCase("WIDGET_ACTIVE")) {

			// Same steps as the LWP branch, using the widget's own stored date.
			_storedDate = UserProfileInfo.getLastSeenWidget(context);
			if (_storedDate == null || _storedDate.equalsIgnoreCase("")) {
				_storedDate = today();
				UserProfileInfo.setLastSeenWidget(_storedDate);
				track = true;
			}

			try {
				storedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(_storedDate);
				_storedDateLong = storedDate.getDate();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (_storedDateLong != dateInt) {
				UserProfileInfo.setLastSeenWidget(today());
				track = true;
			}

			if (track) {
				EventTracker.getInstance().track(context, type, "");
			}
		}
	}

	/**
	 * The flag is written before tracking, so later calls with the same key never track again,
	 * whether or not this send succeeds. commit writes synchronously.
	 */
	private static void trackFirstStart(Context context, String type, String key) {
		SharedPreferences sp = context.getSharedPreferences("eventTracker",
				Context.MODE_PRIVATE);

		if (!sp.contains(key)) {
			sp.edit().putBoolean(key, true).commit();
			EventTracker.getInstance().track(context, type, "");
		}
	}

	public static void trackLwpActive(Context context) {
		trackDailyActive(context, "LWP_ACTIVE");
	}

	public static void trackLwpStart(Context context) {
		trackFirstStart(context, "LWP_START", "lwpFirstStart");
	}

	public static void trackWidgetActive(Context context) {
		trackDailyActive(context, "WIDGET_ACTIVE");
	}

	public static void trackWidgetStart(Context context) {
		trackFirstStart(context, "WIDGET_START", "widgetFirstStart");
	}

	private static String today() {
		// This is the same pattern trackDailyActive uses to parse stored values.
		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
		return today;
	}

}
