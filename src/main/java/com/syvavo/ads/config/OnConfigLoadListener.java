/*
 * Declares one callback, onConfigLoaded, which receives the Context to use.
 */
package com.syvavo.ads.config;

import android.content.Context;

public interface OnConfigLoadListener {

	void onConfigLoaded(Context context);
}
