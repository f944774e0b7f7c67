/*
 * Sends a broadcast whose action comes from the ad's JSON. It carries one string extra, "payload",
 * which is a JSON object of the utm fields plus any named extras. setPackage limits delivery to
 * receivers in this app's own package.
 */
package com.syvavo.ads.target.provider;

import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.target.model.IAdTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentAdTarget implements IAdTarget {

	private final String actionKey = "action";
	private final String nameKey = "name";
	private final String valueKey = "value";
	private final String payloadKey = "payload";
	
	@Override
	public void execute(Context context, JSONObject actionData,
			final String provider) {
		try {
			if (actionData != null && actionData.length() > 0) {

				JSONObject adData = new JSONObject(actionData
						.getString("adData"));
				String action = adData.getString(actionKey);
				
				// An empty action string sends nothing.
				if(action != null && !action.equalsIgnoreCase("")) {
					JSONArray extras = null;
					
					if (adData.has("extras")) {
						String _extras = adData.getString("extras");
						if (_extras != null && !_extras.equalsIgnoreCase("")) {
							extras = new JSONArray(_extras);
						}
					}
					
					JSONObject payload = new JSONObject();
					payload.put("utm_campaign", actionData.getString("campaign"));
					payload.put("utm_content", actionData.getString("content"));
					payload.put("utm_medium", actionData.getString("medium"));
					payload.put("utm_source", context.getPackageName());
					
					// Unlike ActivityAdTarget, values keep their JSON type through get. An extra
					// whose name matches a utm key overwrites that key in the payload.
					if (extras != null && extras.length() > 0) {
						for (int i = 0; i < extras.length(); i++) {
							JSONObject _extra = extras.getJSONObject(i);
							if (_extra != null && _extra.has(nameKey)) {
								payload.put(_extra.getString(nameKey), _extra.get(valueKey));
							}							
						}
					}
					
					if(payload != null && payload.length() > 0) {
						Intent intent = new Intent(action);
						
						intent.setPackage(context.getPackageName());
						// The payload travels as a JSON string, so receivers must parse it back
						// into a JSONObject.
						intent.putExtra(payloadKey, payload.toString());												
	
						context.sendBroadcast(intent);
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
