/*
 * Contract for a backend that records a campaign status together with its CampaignInfo.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;

public interface ICampaignTracker {

	public void track(Context context, int status, CampaignInfo info);
}
