/*
 * Turns incoming SMS broadcasts into notification bundles for a listener. start registers an inner
 * receiver for the SMS-received action on the given context, and stop unregisters it, so stop must
 * follow start with the same context. The receiver adds service, action and type keys, and the SMS
 * handler checks those keys before it reads the pdus.
 */
package com.syvavo.livewallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class NotificationsSms implements NotificationService {

	private Context context=null;

	private NotificationsSms.SMSBroadcastReceiver receiver = null;

	NotificationListener listener=null;

	public NotificationsSms(Context context) {
		this.context =  context;
		this.listener = null;
	}

	@Override
	public void start(Context context) {
		receiver = new NotificationsSms.SMSBroadcastReceiver();
		context.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public void stop(Context context) {
		context.unregisterReceiver(receiver);
	}

	@Override
	public void setListener(NotificationListener listener) {
		this.listener=listener;
	}

	public class SMSBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();

				// With no listener set, the broadcast is ignored. The extras bundle itself is
				// changed and passed on, so the listener gets the original pdus together with the
				// added keys.
				if (listener!=null) {

					// Pass along the raw message information to the next handler
					bundle.putString("service", "sms");
					bundle.putString("action", "com.homeapp.event.notification");
					bundle.putString("type", "graphic_engine_event");
					bundle.putString("recipient", "");

					listener.onNotifyData(context, bundle);
				}
			}
		}
	}

}
