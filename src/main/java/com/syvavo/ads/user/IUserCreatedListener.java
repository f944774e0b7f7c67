package com.syvavo.ads.user;

import android.content.Context;

/**
 * Called once the ad SDK's user exists, right away when it already does.
 */
public interface IUserCreatedListener {

	/**
	 * Runs on the thread that called init or addUserCreatedListener.
	 */
	void onUserCreated(Context context);
}
