/*
 * On any received intent, initializes the SDK and flushes the offline cache when a network is
 * available. Without connectivity it does nothing, so cached entries wait for a later broadcast.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

public class SendUserInfoOnConnectedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null)
		{
			Log.v("On connected", "On Receive");
			
			if (NetworkUtil.isNetworkAvailable(context))
			{
				AdInitializer.initialize(context);
				OfflineCache.flushAll(context);
			}
		}
	}
}
