/*
 * Contract for a backend that records an event given its type and message.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;

public interface IEventTracker {
	public void track(Context context, String type, String message);
}
