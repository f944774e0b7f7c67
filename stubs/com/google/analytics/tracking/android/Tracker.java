/*
 * Stand-in for Google Analytics v2's Tracker (com.google.analytics.tracking.android), which no
 * registry serves: records each hit it is sent in the log and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Hits are only logged; the library's tracker sends them.
 */
public class Tracker {

	private static final String TAG = "Analytics";

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String screen) {
		Log.i(TAG, "view " + screen);
	}

	public void sendTiming(String category, long interval, String name, String label) {
		Log.i(TAG, "timing " + category + " / " + interval + " / " + name + " / " + label);
	}

	public void setCampaign(String campaign) {
		Log.i(TAG, "campaign " + campaign);
	}

	public void sendTransaction(Transaction transaction) {
		Log.i(TAG, "transaction " + transaction);
	}
}
