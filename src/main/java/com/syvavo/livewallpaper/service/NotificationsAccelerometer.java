package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Tells its listener each accelerometer reading while it is started: the bundle holds the
 * device's axes as floats "x", "y" and "z".
 */
public class NotificationsAccelerometer implements NotificationService, SensorEventListener {

	/**
	 * The listener always gets this context, not the one passed to start.
	 */
	private Context context = null;

	/**
	 * Null until setListener is called; readings that arrive before then are dropped.
	 */
	NotificationListener listener = null;

	public NotificationsAccelerometer(Context context) {
		this.context = context;
		this.listener = null;
	}

	/**
	 * Listens to the accelerometer at the game rate; starting again while started changes
	 * nothing.
	 */
	@Override
	public void start(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer sends no readings.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void stop(Context context) {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void setListener(NotificationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			Bundle bundle = new Bundle();
			// For the accelerometer, values 0 to 2 are the x, y and z axes in m/s², with gravity
			// included; a phone lying flat reads z of about 9.81.
			bundle.putFloat("x", event.values[0]);
			bundle.putFloat("y", event.values[1]);
			bundle.putFloat("z", event.values[2]);
			// A new bundle is made for each reading, at the game rate.
			listener.onNotifyData(context, bundle);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
