package com.syvavo.livewallpaper.service;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Locale;

/**
 * Creates the services that a scenario names in its "service" list and that the app asks for:
 * "sms", "notification" (push), "call", "email" and "accelerometer" give a NotificationService,
 * "analytic" the EasyTracker.
 */
public class SyvavoContext {

	/**
	 * The services handed out by getService, one per name.
	 */
	private static final HashMap<String, Object> services = new HashMap<String, Object>();

	/**
	 * Returns a new service for the name (ignoring case). Any other name throws
	 * IllegalArgumentException.
	 */
	public static Object createService(Context context, String name) {
		// Every call builds a new object; getService is the cached path. A null name throws
		// NullPointerException.
		if (name.equalsIgnoreCase("sms")) {
			return new NotificationsSms(context);
		}
		if (name.equalsIgnoreCase("notification")) {
			return new NotificationsRalnevan(context);
		}
		if (name.equalsIgnoreCase("call")) {
			return new NotificationsCall(context);
		}
		if (name.equalsIgnoreCase("email")) {
			return new NotificationsEmail(context);
		}
		if (name.equalsIgnoreCase("accelerometer")) {
			return new NotificationsAccelerometer(context);
		}
		if (name.equalsIgnoreCase("analytic")) {
			return new EasyTracker();
		}
		throw new IllegalArgumentException("No service named " + name);
	}

	/**
	 * Returns the one service of that name, created for the application on the first call.
	 */
	public static synchronized Object getService(Context context, String name) {
		// Lower-casing in Locale.US keys "SMS" and "sms" alike under any default locale. In a
		// Turkish locale, "I" would not lower to "i".
		String key = name.toLowerCase(Locale.US);
		Object service = services.get(key);
		if (service == null) {
			// The application context is handed in, so the cached service never holds an activity
			// that may be destroyed.
			service = createService(context.getApplicationContext(), name);
			services.put(key, service);
		}
		return service;
	}
}
