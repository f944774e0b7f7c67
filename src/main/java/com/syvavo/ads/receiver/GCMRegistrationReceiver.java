/*
 * Stores a non-empty registration id delivered in the intent and sends the user info. This happens
 * only when the id differs from the one already stored, so a repeat delivery of the same id
 * triggers no send.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.user.User;

public class GCMRegistrationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String gcmId = bundle.getString("registration_id");
		
		if (gcmId != null && !gcmId.equalsIgnoreCase(""))
		{
			String prevVal = User.getGcmId(context);
			
			if (prevVal == null || !prevVal.equals(gcmId))
			{
				User.setGcmId(context, gcmId);
				User.sendUserInfoIfConnected(context, true);
				Log.v("Bundle", gcmId);
			}
		}
	}
}
