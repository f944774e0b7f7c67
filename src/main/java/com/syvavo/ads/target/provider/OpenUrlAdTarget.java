/*
 * Opens the ad's destination URL in a viewer activity, appending a tracking fragment that
 * TargetTracker builds for the given provider. Unlike the other targets, actionData is not checked
 * for null first. Every exception is printed and swallowed.
 */
package com.syvavo.ads.target.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.syvavo.ads.target.model.IAdTarget;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.TargetTracker;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlAdTarget implements IAdTarget {

	@Override
	public void execute(Context context, JSONObject actionData,
			final String provider) {
		try {
			JSONObject adData = new JSONObject(actionData.getString("adData"));
			String destination = (String) adData.get("destination");
			// The destination is percent-decoded first and then has HTML entities resolved, so an
			// escaped "&amp;" becomes "&".
			destination = Html.fromHtml(URLDecoder.decode(destination)).toString();
			
			if (!destination.contains("http")) {
				destination = "http://" + destination;
			}
			
			String targetTrackParam = "";
			
			// The provider "none" (any case) skips tracking and leaves the appended fragment
			// empty.
			if (provider != null && !provider.equalsIgnoreCase("none")) {
				CampaignInfo info = new CampaignInfo();
				
				info.setSource(context.getPackageName());
				info.setContent(actionData.getString("content"));
				info.setCampaign(actionData.getString("campaign"));
				info.setMedium(actionData.getString("medium"));

				targetTrackParam = TargetTracker.getInstance().trackTarget(context, provider, info);
			}
			
			Log.v("Open URL", destination+targetTrackParam);
			
			// Check for existing query params and add necessary stuff if needed
			if (!destination.contains("?")) {
				// The kko, pixel and referrer fragments begin with "&", so a URL without a query
				// becomes "...?&mc=..." once the fragment is appended.
				destination += "?";
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination + targetTrackParam));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(intent);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
