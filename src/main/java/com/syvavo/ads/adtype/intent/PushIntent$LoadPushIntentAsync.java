/*
 * Background worker that requests ads for a zone, takes the first one and broadcasts an Intent
 * whose action comes from that ad's type-attribute JSON. doInBackground hands the five arguments
 * packed by PushIntent.StartLoadTask to loadAndBroadcast. That method merges the ad's "extras"
 * name/value array and the campaign tracking fields into one JSON payload, which travels on the
 * intent as a string extra. Nothing is returned to the UI thread, and JSON or configuration
 * failures are only printed.
 */
package com.syvavo.ads.adtype.intent;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.tracking.model.CampaignInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushIntent$LoadPushIntentAsync extends AsyncTask
{

    protected Object doInBackground(Object extras[])
    {
        return loadAndBroadcast(extras);
    }

    /**
     * Always returns null; the broadcast is its only effect. The casts sit outside the try, so
     * arguments in another order throw an uncaught ClassCastException.
     */
    protected Void loadAndBroadcast(Object extras[])
    {
        Context context = (Context)extras[0];
        String campaign = (String)extras[1];
        int zoneId = ((Integer)extras[2]).intValue();
        AdRequest adRequest = (AdRequest)extras[3];
        String medium = (String)extras[4];
		try {
			List<Ad> adList = adRequest.requestAds(context, campaign, zoneId, medium);
			if (adList == null || adList.size() <= 0) {
				return null;
			}

			// Only the first ad is used; there is no rotation counter here.
			Ad ad = adList.get(0);
			JSONObject adJson = new JSONObject(ad.getAdTypeAttr());

			JSONArray adExtras = null;
			// getString throws JSONException when "extras" is absent, so such an ad skips the
			// broadcast through the catch below.
			String extras_str = adJson.getString("extras");

			if(extras_str != null && !extras_str.equalsIgnoreCase("")) {
				adExtras = new JSONArray(extras_str);
			}

			String action = null;
			if (adJson.has("action")) {
				action = adJson.getString("action");
			}
			if(action != null && !action.equalsIgnoreCase("")) {
				JSONObject payload = null;

				// Create the payload JSON
				if(payload == null) {
					payload = new JSONObject();
				}

				if (adExtras != null && adExtras.length() > 0) {
					// For example [{"name":"k","value":3}] adds "k":3 to the payload; entries
					// without "name" are skipped.
					for (int i = 0; i < adExtras.length(); i++) {
						JSONObject extraObject = adExtras.getJSONObject(i);
						if(extraObject != null) {
							if (extraObject.has("name")) {
								payload.put(extraObject.getString("name"), extraObject.get("value"));
							}
						}
					}
				}

				Intent i = (new Intent(action)).setPackage(context.getPackageName());

				CampaignInfo t=ad.getCampaign();
				if(t!=null){
					// These keys are written after the extras, so they replace any extra with the
					// same name, and a null field removes its key.
					payload.put("utm_campaign",t.getCampaign());
					payload.put("utm_content",t.getContent());
					payload.put("utm_medium",t.getMedium());
					payload.put("utm_source",t.getSource());
					payload.put("utm_custom",t.getCustom());
				}
				// Put payload extra into intent, if not empty payload
				if(payload != null && payload.length() > 0){
					i.putExtra("payload", payload.toString());
				}
				context.sendBroadcast(i);
			}
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}catch (JSONException x){
			x.printStackTrace();
		}
		return null;
    }

    final PushIntent intent;

    PushIntent$LoadPushIntentAsync(PushIntent intent)
    {
        super();
        this.intent = intent;
    }
}
