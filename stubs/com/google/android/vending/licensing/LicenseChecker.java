/*
 * Stand-in for the Licence Verification Library's LicenseChecker
 * (com.google.android.vending.licensing) and the licence server behind it, neither of which can be
 * had here. It always refuses: checkAccess answers dontAllow, later, on the main thread, as the
 * library answers after the server's reply. The public key is not read.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	/** The reason the library gives when the server says the app is not licensed. */
	private static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always refuses; the library asks Play's licensing service.
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}
}
