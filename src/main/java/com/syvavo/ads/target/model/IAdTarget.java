/*
 * Contract each ad action implements: act on the ad's JSON within an Android context.
 */
package com.syvavo.ads.target.model;

import android.content.Context;

import org.json.JSONObject;

public interface IAdTarget {
	public void execute(Context context, JSONObject actionData, String provider);
}
