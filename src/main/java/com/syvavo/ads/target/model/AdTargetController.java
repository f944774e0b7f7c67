/*
 * Maps an ad's action type string to one of five IAdTarget implementations and runs it with the
 * ad's JSON arguments and provider name. A fresh target object is built on every call.
 */
package com.syvavo.ads.target.model;

import android.content.Context;

import com.syvavo.ads.target.provider.ActivityAdTarget;
import com.syvavo.ads.target.provider.GooglePlayAdTarget;
import com.syvavo.ads.target.provider.IntentAdTarget;
import com.syvavo.ads.target.provider.OpenUrlAdTarget;
import com.syvavo.ads.target.provider.SendSMSAdTarget;

import org.json.JSONObject;

public class AdTargetController {

	private AdTargetController() {

	}

	/**
	 * An unrecognised action type makes createTarget return null, so the call does nothing.
	 */
	public static void handleTarget(Context context, String actionType, JSONObject args, String provider) {
		IAdTarget adTarget = createTarget(actionType);

		if (adTarget != null) {
			adTarget.execute(context, args, provider);
		}

	}

	/**
	 * Matching ignores case, so "URL" and "url" both pick OpenUrlAdTarget. A null actionType
	 * throws NullPointerException at the first comparison.
	 */
	private static IAdTarget createTarget(String actionType) {
		IAdTarget adTarget = null;

		if (actionType.equalsIgnoreCase("googlePlay")) {
			adTarget = new GooglePlayAdTarget();
		} else if (actionType.equalsIgnoreCase("sms")) {
			adTarget = new SendSMSAdTarget();
		} else if (actionType.equalsIgnoreCase("activity")) {
			adTarget = new ActivityAdTarget();
		} else if (actionType.equalsIgnoreCase("url")) {
			adTarget = new OpenUrlAdTarget();
		} else if (actionType.equalsIgnoreCase("intent")) {
			adTarget = new IntentAdTarget();
		}

		return adTarget;
	}

}
