/*
 * Starts network-provider location updates only when the first Locator is created, and keeps the
 * manager and its listener in static fields; later instances only set their own result listener,
 * while updates still report to the instance that created the shared listener.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;
import android.location.LocationManager;

@SuppressWarnings("unused")
public class Locator {
	static private long startTime=System.currentTimeMillis();
	static private boolean enabled = true;
	
	static LocationManager locationManager = null;

	static LocatorLocationListener locationListener = null;
	
	LocatorListener listener = null;
	
	public Locator(Context context, LocatorListener _listener) {
		if( locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocatorLocationListener(this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
		listener = _listener;
	}
}
