package com.syvavo.livewallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Tells its listener about each incoming call (the phone starts ringing), with the keys that
 * NotificationsSms sets: "service" is "call" and "recipient" the caller's number.
 */
public class NotificationsCall implements NotificationService {

	private Context context = null;

	private NotificationsCall.CallBroadcastReceiver receiver = null;

	NotificationListener listener = null;

	public NotificationsCall(Context context) {
		this.context = context;
		this.listener = null;
	}

	@Override
	public void start(Context context) {
		receiver = new NotificationsCall.CallBroadcastReceiver();
		// Each start makes a new receiver and keeps only the latest, so stop must follow start on
		// the same context, once per start.
		context.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public void stop(Context context) {
		context.unregisterReceiver(receiver);
	}

	@Override
	public void setListener(NotificationListener listener) {
		this.listener = listener;
	}

	/**
	 * Non-static, so the listener is read when a call comes in, and one set after start is still
	 * reached.
	 */
	public class CallBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the start of ringing is a new call; answering and hanging up are not.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
					&& listener != null) {
				// The intent's own extras are reused, so the phone-state keys such as the state
				// reach the listener too.
				Bundle bundle = intent.getExtras();
				String number = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

				bundle.putString("service", "call");
				bundle.putString("action", "com.homeapp.event.notification");
				bundle.putString("type", "graphic_engine_event");
				// A withheld or unknown number gives "", so "recipient" is never null.
				bundle.putString("recipient", number != null ? number : "");

				listener.onNotifyData(context, bundle);
			}
		}
	}
}
