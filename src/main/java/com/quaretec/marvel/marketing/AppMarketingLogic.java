package com.quaretec.marvel.marketing;

import android.content.Context;

import com.syvavo.ads.config.IAppLogicController;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;

/***************************************************************************************************
 * This class hooks into the adLibrary, allowing us to control whether we can show the campaign or
 * not.
 * 
 * In this project, it's used to hide the ads, when the user purchases the subscription.
 ***************************************************************************************************/
public class AppMarketingLogic implements IAppLogicController
{
	@Override
	public boolean isCampaignPassed(Context context, String campaignName)
	{
		// A campaign passes only when neither subscription check reports a subscription, so either
		// one alone is enough to hide the ads.
		return (!UnlockAdapter.isSubscribed(context) && !UnlockController.isSubscriptionOwned(context));
	}// ***********************************************************************************************
}// ********************************************************************************************************************
