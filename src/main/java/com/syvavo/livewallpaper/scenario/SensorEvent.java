package com.syvavo.livewallpaper.scenario;

import android.content.Context;

/**
 * A sensor reaction of a layer ("sensorEvent" in the layer JSON). The class named by "type" extends
 * this one and has a public (Layer, String parameter) constructor; the layer hands it every
 * reading.
 */
public abstract class SensorEvent {

	protected Layer layer = null;
	/**
	 * The constructor's second argument, kept as given; each subclass reads it in its own way.
	 */
	protected String parameter = null;

	/**
	 * Subclasses need a public constructor with this signature.
	 */
	public SensorEvent(Layer layer, String parameter) {
		this.layer = layer;
		this.parameter = parameter;
	}

	/**
	 * Reacts to one reading of the named sensor ("Accelerometer", ...).
	 * 
	 * @return true if the reading was used
	 */
	public abstract boolean onSensor(Context context, String sensor, float x, float y, float z,
			long timestamp);
}
