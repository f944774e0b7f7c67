package com.syvavo.livewallpaper.scenario;

/**
 * Receives the sensor readings that the controller sends to its renderer.
 */
public interface SensorEventInterface {

	/**
	 * Called once for each reading the controller forwards, with its three axis values.
	 */
	void onSensorEvent(String action, float x, float y, float z, long timestamp);
}
