package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.schedule.AdScheduler;

/**
 * This receiver is hooked to initialize the {@link AdScheduler} when the 
 * phone booted or reboot
 */
public class InitOnRebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Alarms do not survive a reboot, so the SDK must be initialised before the stored
		// schedules are rescheduled.
		AdInitializer.initialize(context);
		AdScheduler.rescheduleAll(context);
	}
}
