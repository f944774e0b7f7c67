package com.syvavo.livewallpaper.service;

import android.content.Context;

/**
 * A source of notifications a scenario listens to (SMS, push, accelerometer, ...); it tells its
 * listener about each one while it is started.
 */
public interface NotificationService {

	void start(Context context);

	/**
	 * After stop the listener hears nothing until start is called again.
	 */
	void stop(Context context);

	void setListener(NotificationListener listener);
}
