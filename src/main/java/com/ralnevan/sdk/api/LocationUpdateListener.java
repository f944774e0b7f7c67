package com.ralnevan.sdk.api;

import android.location.Location;

/**
 * Listener for location updates.
 */
public interface LocationUpdateListener {
    
    /**
     * Passes the user's location.
     * 
     * @param isUpToDate whether the user's location was up to date
     * @param location the user's current location
     */
    public void onLocationUpdated(final boolean isUpToDate,
            final Location location);
}
