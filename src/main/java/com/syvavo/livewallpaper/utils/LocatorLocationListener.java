/*
 * Handles network location updates for Locator: it stops updates and reports to the Locator's
 * listener once a fix is accurate enough, or reports failure after too many inaccurate ones.
 */
package com.syvavo.livewallpaper.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class LocatorLocationListener implements LocationListener {
    final Locator locator;
	private boolean hasFix = false;
	private float accuracy = 0;
	private float latitude = 0;
	private float longitude = 0;
	private int updateCount = 0;
	
    public LocatorLocationListener (Locator locator) {
        this.locator = locator;
        hasFix = false;
        accuracy = 0;
		hasFix = false;
		accuracy = 0;
		latitude = 0;
		longitude = 0;
		updateCount = 0;
    }
	
	public void onLocationChanged(Location loc) {
		// A fix counts only if it reports an accuracy under 1000 metres; for example 850 passes,
		// while 1200 or no accuracy goes to the retry branch.
		if( loc.hasAccuracy() && loc.getAccuracy() < 1000) {
			Locator.locationManager.removeUpdates( Locator.locationListener);
			hasFix = true;
			accuracy = loc.getAccuracy();
			latitude = new Double(loc.getLatitude()).floatValue();
			longitude = new Double(loc.getLongitude()).floatValue();
			locator.listener.onLocationResult(true, longitude, latitude);
			Log.d("Locator", "****** onLocationChanged got accuracy " + latitude +" " + longitude);
		} else {
			Log.d("Locator", "****** onLocationChanged No accuracy....");
			// updateCount is checked before it is incremented, so the call with count 0 is the
			// first update and failure is reported on the 32nd update; updates stop at that point.
			if(updateCount > 30) {
				locator.listener.onLocationResult(false, 0, 0);
				Locator.locationManager.removeUpdates( Locator.locationListener);
			}
		}
		updateCount++;
	}


	public void onProviderDisabled(String provider) {
	}


	public void onProviderEnabled(String provider) {
	}


	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
