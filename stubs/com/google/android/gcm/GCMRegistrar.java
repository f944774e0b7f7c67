/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no registry
 * serves: a push service, so a plain stand-in. No push server can be reached here, so the device
 * is never registered; register records the sender it was asked for, and sends nothing.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";

	public static void register(Context context, String senderId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("senderId", senderId).commit();
	}

	public static boolean isRegistered(Context context) {
		// Always false; the library checks its stored registration id.
		return false;
	}
}
