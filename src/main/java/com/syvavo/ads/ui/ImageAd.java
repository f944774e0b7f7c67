package com.syvavo.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.target.model.AdTargetController;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a banner ad. It loads an ad from the remote ad server and displays
 * it accordingly
 * @see ImageAdView
 */
public class ImageAd extends ImageAdView {

	/**
	 * Set on click and read back from preferences on load; while true, the load path skips the
	 * type 1 track call.
	 */
	boolean utmContactLogged = false;
	
	/**
	 * Public constructor to be used when declare this view in an XML layout.
	 * @param context The application context
	 * @param attrs The view XML attributes 
	 */
	public ImageAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageAd(Context context, String campaign, int zoneId, String medium, OnAdLoadListener adListener) {
		super(context, campaign, zoneId, medium, adListener);
	}

	@Override
	protected void setAdClickListener(final Context context) {
		super.setAdClickListener(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached before the async load sets an ad, so a click can arrive
				// with none.
				if(ad == null) {
					return;
				}
				try {
					JSONObject params = new JSONObject().put("adData", ad.getAdTargetAttr()).put("campaign", ad.getCampaign().getCampaign())
							.put("content", ad.getCampaign().getContent()).put("medium", ad.getCampaign().getMedium());
					AdTargetController.handleTarget(context, ad.getAdTarget(), params, ad.getTrackingType());
					// Type 2 is tracked on click; type 1 is tracked on load.
					CampaignTracker.getInstance().track(context, 2, ad.getCampaign());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//---store click state in shared preference and turn on --//
				if(prefs == null){
					// prefs is a static field shared by every ad view; it is filled here only if
					// no load has run in this process.
					prefs = context.getSharedPreferences("regBanner_prefs", Context.MODE_PRIVATE);
				}
				// The preference key appends the campaign's URL params, so the flag is kept per
				// campaign and outlives this view.
				utmContactLogged = true;
				prefs.edit().putBoolean("isUtmContactLogged"
						+ CampaignInfo.toUrlParams(ad.getCampaign()),
						utmContactLogged).commit();
				//--done storing--//
				adListener.onAdFailed(ad.getCampaign());
			}
		});
	}

	@Override
	protected void notifyAdListener(Context context, CampaignInfo campaignInfo) {
		super.notifyAdListener(context, campaignInfo);
		//---retrieve click state from shared preference--//
		utmContactLogged = context.getSharedPreferences("regBanner_prefs", Context.MODE_PRIVATE).getBoolean("isUtmContactLogged" + CampaignInfo.toUrlParams(ad.getCampaign()),
				false);
		//--done retriving--//
		if(!utmContactLogged){
			CampaignTracker.getInstance().track(context, 1, campaignInfo);
		}
	}
}
