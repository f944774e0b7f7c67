/*
 * Stand-in for Google Analytics v2's EasyTracker (com.google.analytics.tracking.android), which
 * no registry serves: an analytics service, so a plain stand-in. The app gets an instance from
 * its "analytic" service and then asks the class for the one tracker, which only logs what it is
 * sent.
 */
package com.google.analytics.tracking.android;

public class EasyTracker {

	private static final Tracker tracker = new Tracker();

	public static Tracker getTracker() {
		return tracker;
	}
}
