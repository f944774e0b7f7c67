/*
 * Android location listener that waits for a fix whose reported accuracy is under 1000 metres. It
 * then stops updates through Locator's shared manager and passes longitude and latitude to the
 * Locator's callback. Updates without such accuracy are counted, and once more than 30 have gone
 * by, the callback gets a failure with zero coordinates.
 */
package com.valneno.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class LocatorLocationListener
	implements LocationListener
{


    public LocatorLocationListener(Locator locator) {
        this.locator = locator;
        hasFix = false;
        accuracy = 0.0F;
        hasFix = false;
        accuracy = 0.0F;
        latitude = 0.0F;
        longitude = 0.0F;
        updateCount = 0;
    }

    public void onLocationChanged(Location location) {
        if(location.hasAccuracy() && location.getAccuracy() < 1000F) {
            Locator.locationManager.removeUpdates(Locator.locationListener);
            hasFix = true;
            accuracy = location.getAccuracy();
            latitude = (new Double(location.getLatitude())).floatValue();
            longitude = (new Double(location.getLongitude())).floatValue();
            // Longitude goes before latitude, matching the order of onLocationResult's parameters.
            locator.callback.onLocationResult(true, longitude,  latitude);
            Log.d("Locator", "****** onLocationChanged got accuracy " + latitude + " " + longitude);
        } else {
            Log.d("Locator", "****** onLocationChanged No accuracy....");
            // The count is checked before it is incremented, so the first failure report comes on
            // the 32nd update without usable accuracy.
            if(updateCount > 30) {
				locator.callback.onLocationResult(false, 0.0F, 0.0F);
                Locator.locationManager.removeUpdates(Locator.locationListener);
            }
        }
        updateCount++;
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    public void onProviderDisabled(String s) {
    }

    public void onProviderEnabled(String s) {
    }

    private boolean hasFix;
    private float accuracy;
    private float latitude;
    private float longitude;
    private int updateCount;
    final Locator locator;
}
