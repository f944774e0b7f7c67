package com.ralnevan.sdk.location;

import android.content.Context;

/**
 * Holds the context that the SDK's location lookups use.
 */
public class LocationHelper {

    private final Context context;

    public LocationHelper(final Context context) {
        // The context is held for the helper's whole life.
        this.context = context;
    }
}
