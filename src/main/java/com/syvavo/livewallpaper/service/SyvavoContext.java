package com.syvavo.livewallpaper.service;

import android.content.Context;

/**
 * Creates the services a scenario names in its "service" list.
 */
public class SyvavoContext {

	/**
	 * Returns a new service for the name: "sms" gives NotificationsSms. Any other name throws
	 * IllegalArgumentException.
	 */
	public static Object createService(Context context, String name) {
		if (name.equalsIgnoreCase("sms")) {
			return new NotificationsSms(context);
		}
		throw new IllegalArgumentException("No service named " + name);
	}
}
