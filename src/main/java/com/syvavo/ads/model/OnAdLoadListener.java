package com.syvavo.ads.model;

import com.syvavo.ads.tracking.model.CampaignInfo;

/**
 * Event listener for receiving callbacks on ad loading. 
 * 
 */
public interface OnAdLoadListener 
{
	/**
	 * Called when ads are loaded successfully.
	 */
	abstract void onAdLoaded(CampaignInfo campaign);
	/**
	 * Called when ads have failed loading.
	 */
	abstract void onAdFailed(CampaignInfo campaign);
}
