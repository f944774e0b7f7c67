/*
 * Keeps the given context and a LocationHelper built from that same context at construction.
 */
package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.location.LocationHelper;

public class RalnevanLocation {
    Context context;
    LocationHelper locationHelper;

    public RalnevanLocation(final Context context) {
        super();
        this.context = context;
        this.locationHelper = new LocationHelper(context);
    }
}
