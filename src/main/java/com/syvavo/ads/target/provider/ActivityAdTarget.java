/*
 * Launches an activity named in the ad's JSON, passing the campaign fields and any listed extras
 * as string intent extras. The activity class is resolved by name through reflection. A missing
 * class, bad JSON or an activity that cannot be started is printed and swallowed.
 */
package com.syvavo.ads.target.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.target.model.IAdTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdTarget implements IAdTarget {

	private final String activityNameKey = "activityName";
	private final String nameKey = "name";
	private final String valueKey = "value";
	
	@Override
	public void execute(Context context, JSONObject actionData,
			final String provider) {
		try {
			if (actionData != null && actionData.length() > 0) {

				// adData is a JSON string stored inside actionData, so it is parsed a second time.
				JSONObject adData = new JSONObject(actionData
						.getString("adData"));
				String activityName = adData.getString(activityNameKey);
				Class<?> cls = null;
				try {
					cls = Class.forName(activityName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				if (cls != null) {
					Intent intent = new Intent(context, cls);
					
					// NEW_TASK lets startActivity work from a non-Activity context.
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					// campaign, content and medium must all be present in actionData; a missing
					// key throws JSONException and the launch is skipped.
					intent.putExtra("utm_campaign", actionData.getString("campaign"));
					intent.putExtra("utm_content", actionData.getString("content"));
					intent.putExtra("utm_medium", actionData.getString("medium"));
					intent.putExtra("utm_source", context.getPackageName());
					
					JSONArray extras = null;
					
					if (adData.has("extras")) {
						String _extras = adData.getString("extras");
						if (_extras != null && !_extras.equalsIgnoreCase("")) {
							extras = new JSONArray(_extras);
						}
					}
					
					// Each extras entry is an object with name and value. Entries without name are
					// skipped, and value is read as a string.
					if (extras != null && extras.length() > 0) {
						for (int i = 0; i < extras.length(); i++) {
							JSONObject _extra = extras.getJSONObject(i);
							if (_extra != null && _extra.has(nameKey)) {
								intent.putExtra(_extra.getString(nameKey), _extra.getString(valueKey));
							}							
						}
					}
					
					context.startActivity(intent);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ActivityNotFoundException e2) {
			e2.printStackTrace();
		}
	}

}
