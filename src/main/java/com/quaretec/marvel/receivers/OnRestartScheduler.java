package com.quaretec.marvel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.unlock.UnlockScheduler;
import com.quaretec.marvel.unlock.UnlockTrial;

/***************************************************************************************************
 * This receiver calls the UnlockScheduler to request a server time when a subscription is owned,
 * and checks the remaining trial when the user is on trial.
 * 
 * It's used when the user restarts the device.
 ***************************************************************************************************/
public class OnRestartScheduler extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The two checks are independent, so a device that is both subscribed and on trial runs
		// both steps.
		if (UnlockController.isSubscriptionOwned(context))
			UnlockScheduler.requestServerTime(context);

		// Trial time is rechecked after a restart because the receiver only runs at boot, not on a
		// schedule.
		if (UnlockTrial.isOnTrial(context))
			UnlockTrial.checkTrialRemaining(context);
	}// ***********************************************************************************************
}// ********************************************************************************************************************
