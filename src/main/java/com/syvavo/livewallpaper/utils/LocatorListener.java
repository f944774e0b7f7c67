/*
 * Callback for one location result, with longitude passed before latitude.
 */
package com.syvavo.livewallpaper.utils;

public interface LocatorListener {
	public void onLocationResult(boolean hasAccuracy, float lon, float lat);
}
