package com.syvavo.ads.config;

import android.content.Context;

/**
 * Implemented by the app class named in config_ads.xml under app_logic; AdDispatcher asks it
 * before each ad whether the campaign may be shown.
 */
public interface IAppLogicController {

	/**
	 * Returning false keeps the named campaign from being shown.
	 */
	boolean isCampaignPassed(Context context, String campaignName);
}
