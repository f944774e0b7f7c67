package com.valneno.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Utility for looking up a location
 */
public class Locator {

	private static long startTime = System.currentTimeMillis();
	private static boolean active = true;
	static LocationManager locationManager = null;
	static LocatorLocationListener locationListener = null;
	LocatorListener callback = null;

	/**
	 * Creates a location lookup object
	 * 
	 * @param context
	 *            The current context
	 * @param callBack
	 *            A object implementing the LocatorListener which will be notified on lookup completion
	 */
	public Locator(Context context, LocatorListener callBack) {

		// The manager and listener are static and built only once; later Locators replace only
		// their own callback.
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// The listener keeps the first Locator, so results go to that instance's callback.
			locationListener = new LocatorLocationListener(this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
		callback = callBack;

	}

}
