/*
 * Opens the messaging app on an sms: URI for the ad's destination number, with the ad's body
 * prefilled in sms_body. This code only opens the composer and does not send the message.
 */
package com.syvavo.ads.target.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvavo.ads.target.model.IAdTarget;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSMSAdTarget implements IAdTarget {

	/**
	 * Both fields are overwritten on each execute call.
	 */
	private String destination;
	private String body;
	
	@Override
	public void execute(Context context, JSONObject actionData,
			String provider) {
		// A null or empty actionData skips everything, including the adData parse.
		if (actionData != null && actionData.length() > 0) {

			try {
				JSONObject adData = new JSONObject(actionData
						.getString("adData"));
				destination = (String) adData.get("destination");
				body = adData.getString("body");
				
				Uri sms_uri = Uri.fromParts("sms", destination, null);
				
				Intent intent = new Intent(Intent.ACTION_VIEW, sms_uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sms_body", body);
				
				context.startActivity(intent);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ActivityNotFoundException e2) {
				e2.printStackTrace();
			}
		}
	}

}
