package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the mail for an email notification of the scene, as SMSHandler opens the messages of an
 * sms one.
 */
public class EmailHandler implements ServiceHandler {

	/**
	 * Keeps nothing: launchGmail is given the context it opens the mail from.
	 */
	public EmailHandler(Context context) {
	}

	/**
	 * Opens Gmail (the mail app of the device without it) for a bundle that NotificationsEmail
	 * made; any other bundle opens nothing.
	 */
	public void launchGmail(Context context, Bundle params) {
		// All three checks ignore case; a null bundle or a missing key opens nothing.
		if (params != null && "com.homeapp.event.notification".equalsIgnoreCase(params.getString("action"))
				&& "graphic_engine_event".equalsIgnoreCase(params.getString("type"))
				&& "email".equalsIgnoreCase(params.getString("service"))) {
			// Null when Gmail is not installed or has no launch activity.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
			if (intent == null) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_APP_EMAIL);
			}
			// The wallpaper is not an activity, so the mail opens in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// If no app can handle the intent, ActivityNotFoundException is thrown and not caught
			// here.
			context.startActivity(intent);
		}
	}
}
