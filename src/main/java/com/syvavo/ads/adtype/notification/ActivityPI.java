/*
 * Invisible activity launched by a notification tap. It copies the campaign fields from its intent
 * into a CampaignInfo, passes the ad target data to AdTargetController, records tracking event 2
 * and cancels the alarm tied to the trigger broadcast. It then finishes at once.
 */
package com.syvavo.ads.adtype.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvavo.ads.target.model.AdTargetController;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPI extends Activity {

	private String medium;
	private String content;
	private String campaign;
	private String adData;
	private String adTargetType;
	private String pixelFireTrackingType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		medium = getIntent().getStringExtra("medium");
		content = getIntent().getStringExtra("content");
		campaign = getIntent().getStringExtra("campaign");
		adTargetType = getIntent().getStringExtra("adTargetType");
		pixelFireTrackingType = getIntent().getStringExtra("pixelFireTrackingType");

		CampaignInfo info = new CampaignInfo();
		info.setCampaign(campaign);
		info.setSource(getPackageName());
		info.setContent(content);
		info.setMedium(medium);

		// Target handling, tracking and alarm cancelling all need a non-empty adTargetType and a
		// non-empty adData; otherwise the activity just closes.
		if (adTargetType != null && !adTargetType.equalsIgnoreCase("")) {
			adData = getIntent().getStringExtra("adData");
			if(adData != null && !adData.equalsIgnoreCase("")) {
				try {
					JSONObject payload = new JSONObject()
					.put("adData", adData)
					.put("campaign", campaign)
					.put("content", content)
					.put("medium", medium);

					AdTargetController.handleTarget(this, adTargetType, payload, pixelFireTrackingType);
					// Event code 2 marks the tap, while the notification tasks send 1 when the
					// banner is posted.
					CampaignTracker.getInstance().track(this, 2, info);
					
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				    Intent eventTriggerIntent = new Intent("com.syvavo.ads.event.Trigger");
				    // The PendingIntent is rebuilt with the same action and request code 0, so
				    // cancel removes any alarm set with an equal broadcast intent.
				    PendingIntent pendingTriggerIntent = PendingIntent.getBroadcast(this, 0, eventTriggerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pendingTriggerIntent);
				} catch (JSONException x) {
					x.printStackTrace();
				}
			}
		}
		// There is no layout, so the activity closes as soon as creation completes.
		finish();
        super.onCreate(savedInstanceState);
    }
}
