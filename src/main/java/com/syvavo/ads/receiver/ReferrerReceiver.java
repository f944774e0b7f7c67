/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer, saves the
 * decoded string in private preferences, and splits it into key=value pairs. trackCampaign then
 * copies the recognised utm keys into a CampaignInfo and passes it to CampaignTracker. It tracks
 * only when at least one of those keys is present.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

	private static final String referrerFile = "ReferralParamsFile";
	private static final String note = "referrer";
	private static final String[] utmKeys = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};
	
	public ReferrerReceiver() {}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle extras = intent.getExtras();
		    if (extras != null) {
		        // Touch the extras so that a malformed bundle fails here
		        extras.containsKey(null);
		    }
		} catch (Exception e) {
			// A bundle that fails to unpack aborts the receiver before anything is saved or
			// tracked.
			return;
		}
	    
		Map<String, String> params = new HashMap<String, String>();
	    
	    if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");
            
            if((referrer == null) || (referrer.length() == 0)) return;
            
    		try{
    			// If decoding fails the exception is swallowed and the raw referrer is saved and
    			// parsed instead.
    			referrer = URLDecoder.decode(referrer, "UTF-8");
    		  }
    		  catch (Exception e) {
    			  
    			  e.getStackTrace();
    		  }
    		
    		saveReferrer(context, referrer);
    		
    		String[] pairs = referrer.split("&");
    		for(String pair : pairs){
    			// Only the part up to a second '=' becomes the value, so "a=b=c" stores a → b.
    			// Because split drops trailing empty strings, "utm_term=" gives one element and is
    			// skipped.
    			String[] keyVal=pair.split("=");

    			if (keyVal.length < 2)
    			{
    				continue;
    			}

    			if (keyVal[1] != null && keyVal[1].contains("\n"))
    			{
    				// Keeps only the text before the first newline, so "x\ny" is stored as "x".
    				keyVal[1] = keyVal[1].split("\n")[0];
    			}
    			
    			// A repeated key keeps the last value seen.
    			params.put(keyVal[0], keyVal[1]); 
    		}
    		
    		trackCampaign(context, params);
	    }
	}
	
	/**
	 * Only keys listed in utmKeys are read; a CampaignInfo is created on the first one found. The
	 * SDK is initialized first if needed, because tracking relies on it.
	 */
	public static void trackCampaign(Context context, Map<String, String> params)
	{
		Log.v("Params", params.toString());
		
		CampaignInfo campaignData = null;
		
		String value = null;
		for (String key : utmKeys)
		{
			value = params.get(key);
			
			if (value != null)
			{
				if (campaignData == null)
				{
					campaignData = new CampaignInfo();
				}
				
				if (key.equalsIgnoreCase("utm_campaign")) {
	    			campaignData.setCampaign(value);
	    		} else if (key.equalsIgnoreCase("utm_source")) {
	    			campaignData.setSource(value);
	    		} else if (key.equalsIgnoreCase("utm_content")) {
	    			campaignData.setContent(value);
	    		} else if (key.equalsIgnoreCase("utm_medium")) {
	    			campaignData.setMedium(value);
	    		} else if (key.equalsIgnoreCase("utm_custom")) {
	    			campaignData.setCustom(value);
	    		} 
			}
			
			
		}
		
		if (campaignData != null)
		{
			if (!AdInitializer.isInitialized(context))
			{
				AdInitializer.initialize(context);
			}
			
			CampaignTracker.getInstance().track(context, 4, campaignData);
		}
	}
	
	/**
	 * Overwrites any earlier referrer; commit writes synchronously before returning.
	 */
	public static void saveReferrer(Context context, String referrer) {
		SharedPreferences prefs = context.getSharedPreferences(referrerFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editer=prefs.edit();
		editer.putString(note,referrer);
		editer.commit();
	 }
	
}
