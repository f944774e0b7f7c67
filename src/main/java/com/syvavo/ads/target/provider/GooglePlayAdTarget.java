/*
 * Reads the advertised package from the JSON string stored under "adData", then builds a store URI
 * for it. Unless the provider is null or "none", it first asks the shared TargetTracker for a
 * tracking parameter built from the action's campaign fields and the host package. It then starts
 * a view activity for the URI. Bad JSON, or no app able to open the URI, is only printed, so the
 * ad does nothing.
 */
package com.syvavo.ads.target.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syvavo.ads.target.model.IAdTarget;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.TargetTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the store page of the advertised app, whose package is the ad data's destination, with the
 * tracking parameters of the ad's tracking type appended.
 */
public class GooglePlayAdTarget implements IAdTarget {

	@Override
	public void execute(Context context, JSONObject actionData,
			final String provider) {
		try {
			// "adData" holds JSON text, not a nested object, so it is parsed a second time here.
			JSONObject adData = new JSONObject(actionData.getString("adData"));
			String packageName = adData.getString("destination");

			String targetTrackParam = null;

			if (provider != null && !provider.equalsIgnoreCase("none")) {
				CampaignInfo info = new CampaignInfo();

				info.setSource(context.getPackageName());
				info.setContent(actionData.getString("content"));
				info.setCampaign(actionData.getString("campaign"));
				info.setMedium(actionData.getString("medium"));

				targetTrackParam = TargetTracker.getInstance().trackTarget(context, provider, info);
			}

			String market = "market://details?id=" + packageName;
			if (targetTrackParam != null && !targetTrackParam.equalsIgnoreCase("")) {
				market += targetTrackParam.startsWith("&") ? targetTrackParam : "&" + targetTrackParam;
			}

			Log.v("Google Play", market);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
			// Required because the context may not be an Activity, and starting an activity from
			// such a context without a new task fails.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
