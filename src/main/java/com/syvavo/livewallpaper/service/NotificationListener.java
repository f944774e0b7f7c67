package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.os.Bundle;

/**
 * Told by a NotificationService about each notification: with its data, without data, or as a
 * text.
 */
public interface NotificationListener {

	/**
	 * NotificationsAccelerometer calls this once for every reading.
	 */
	void onNotifyData(Context context, Bundle data);

	void onNotify(Context context);

	void onNotifyText(Context context, String text);
}
