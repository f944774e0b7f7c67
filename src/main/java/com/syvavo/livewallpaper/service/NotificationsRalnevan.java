/*
 * Registers the app with an external push SDK, using a sender id and a key that are read from
 * string resources when the object is built. start registers and then queries whether the SDK is
 * enabled. stop does nothing. setListener stores the listener, and getListener returns it.
 */
package com.syvavo.livewallpaper.service;

import android.content.Context;

import com.syvavo.livewallpaper.R;
import com.ralnevan.sdk.api.RalnevanSDK;

public class NotificationsRalnevan implements NotificationService {

	private Context context = null;
	private NotificationListener listener = null;
	private String sender;
	private String key;

	/**
	 * Both credentials are read from resources once. start uses the context it is given, not the
	 * stored one, to register.
	 */
	public NotificationsRalnevan(Context context) {
		this.sender = context.getResources().getString(R.string.ralnevan_sender);
		this.key = context.getResources().getString(R.string.ralnevan_key);		
		this.context = context;
		this.listener = null;
	}

	@Override
	public void start(Context context) {
		RalnevanSDK.register(context, key, sender);
		RalnevanSDK.isEnabled(context);
	}

	@Override
	public void stop(Context context) {
	}

	@Override
	public void setListener(NotificationListener listener) {
		this.listener = listener;
	}
	
	public NotificationListener getListener() {
		return listener;
	}

}
