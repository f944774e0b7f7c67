/*
 * Callback receiving the outcome of a location lookup: success flag, longitude, latitude.
 */
package com.valneno.utils;

public interface LocatorListener {
	void onLocationResult(boolean status, float lon, float lat);
}
