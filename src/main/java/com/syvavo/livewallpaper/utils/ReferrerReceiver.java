/*
 * Handles the Play Store install referrer broadcast: it initializes the analytics libraries,
 * URL-decodes the referrer, saves the raw string and splits it into key=value pairs, then stores
 * the known utm_ parameters and reports the source. Both store methods write to the
 * ReferralParamsFile preferences, so the raw referrer and the utm values are kept side by side.
 */
package com.syvavo.livewallpaper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvavo.livewallpaper.R;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.lwpbi.SyvavoLwpBi;
import com.talbedor.lib.token.SyvavoToken;
import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {
	/**
	 * Only these keys are persisted from the parsed referrer; other pairs are dropped.
	 */
	private static final String[] utmKeys = new String[] { "utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign" };

	@Override
    public void onReceive(Context context, Intent intent) {
        String referrer;
        
        // A broadcast whose extras can't be read ends handling here, before any initialization or
        // storing.
        try {
        	Bundle extras = intent.getExtras();
        	if (extras != null) {
        		// Reading the extras unparcels them, so a malformed bundle fails here
        		if (extras.containsKey(null)) {
        		}
        	}
        }
        catch (Exception e) {
        	return;
        }
        // A failed initialization is only printed; the referrer is still parsed and stored.
        try {
        	SyvavoToken.setClientSecret(context.getString(R.string.talbedor_client_secret));
        	SyvavoLwpBi.initialize(context);
        } 
        catch (Exception e) {
        	e.printStackTrace();
        }
        
        Map<String, String> referralParams = new HashMap<String, String>();
        // Any other action is ignored; a null action would throw here.
        if( intent.getAction().equals("com.android.vending.INSTALL_REFERRER") ) {
            referrer = intent.getStringExtra("referrer");
            // The referrer string may arrive URL-encoded
            if ( null != referrer && referrer.length() != 0) {
                try {
                	// If decoding fails, the undecoded string is stored and parsed instead.
                	referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch ( Exception e ) {
                    e.getStackTrace();
                } 
                storeReferrer(context, referrer);
                // Pairs without a value are skipped: for a=1&b&c= only a is kept, and for a=1=2
                // the stored value is 1.
                String [] pairs = referrer.split("&");
                for(String aPair : pairs) {
                	String [] tmp = aPair.split("=");
                	if (tmp.length > 1) {
                		referralParams.put(tmp[0], tmp[1]);
                	}
                }
                storeReferralParams(context, referralParams);

            }

        }

    }

	public static void storeReferralParams(Context context, Map<String, String> params) {
        // Store referral params in shared preference and stats server
        SharedPreferences paramFile = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = paramFile.edit();
        EasyTracker myTracker = (EasyTracker) SyvavoContext.createService(context, "analytic");
        for (String key : utmKeys) {
            String value = params.get(key);
            if (value != null) {
                // Only utm_source is logged and set as the analytics campaign, in the form
                // utm_source=value; every present key is written to preferences.
                if (key.contains("utm_source")) {
                	SyvavoBI.logEvent(context, key, value);
                	myTracker.getTracker().setCampaign(key+"="+value);
                }
                editor.putString(key, value);
            }
        }
        // commit writes synchronously, so the values are saved before onReceive returns.
        editor.commit();
    }
	
	public static void storeReferrer(Context context, String referrer) {
        // Store the raw referrer in shared preferences
        SharedPreferences paramFile = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = paramFile.edit();
        editor.putString("referrer", referrer);
        editor.commit();
    }
}
