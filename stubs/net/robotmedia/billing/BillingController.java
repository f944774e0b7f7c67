/*
 * Stand-in for the robotmedia Android Billing Library's BillingController (net.robotmedia.billing),
 * which no registry serves. The code only calls its debug logger, under the short name a.
 */
package net.robotmedia.billing;

import android.util.Log;

public class BillingController {

	private static final String TAG = "BillingController";

	public static void a(String message) {
		Log.d(TAG, message);
	}
}
