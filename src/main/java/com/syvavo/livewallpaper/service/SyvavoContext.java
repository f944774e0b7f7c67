package com.syvavo.livewallpaper.service;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Creates the services that a scenario names in its "service" list and that the app asks for.
 */
public class SyvavoContext {

	/**
	 * Returns a new service for the name: "sms" gives NotificationsSms, "analytic" the
	 * EasyTracker. Any other name throws IllegalArgumentException.
	 */
	public static Object createService(Context context, String name) {
		if (name.equalsIgnoreCase("sms")) {
			return new NotificationsSms(context);
		}
		if (name.equalsIgnoreCase("analytic")) {
			return new EasyTracker();
		}
		throw new IllegalArgumentException("No service named " + name);
	}
}
