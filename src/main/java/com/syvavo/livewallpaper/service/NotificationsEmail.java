package com.syvavo.livewallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Tells its listener about new mail. Gmail broadcasts android.intent.action.PROVIDER_CHANGED on
 * content://gmail-ls/... whenever the unread mail of an account changes, with the extras
 * "account" and "count" (the unread mails); each one with unread mail is passed on with the keys
 * that NotificationsSms sets: "service" is "email" and "recipient" the account.
 */
public class NotificationsEmail implements NotificationService {

	private Context context = null;

	private NotificationsEmail.EmailBroadcastReceiver receiver = null;

	NotificationListener listener = null;

	public NotificationsEmail(Context context) {
		this.context = context;
		this.listener = null;
	}

	@Override
	public void start(Context context) {
		receiver = new NotificationsEmail.EmailBroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
		filter.addDataScheme("content");
		filter.addDataAuthority("gmail-ls", null);
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void stop(Context context) {
		context.unregisterReceiver(receiver);
	}

	@Override
	public void setListener(NotificationListener listener) {
		this.listener = listener;
	}

	public class EmailBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A change that leaves no unread mail (all read) is no new mail.
			if (intent.getIntExtra("count", 0) > 0 && listener != null) {
				// A missing "count" reads as 0, so such intents are dropped before this point. The
				// intent's extras are reused, so "account" and "count" stay in the bundle.
				Bundle bundle = intent.getExtras();
				String account = bundle.getString("account");

				bundle.putString("service", "email");
				bundle.putString("action", "com.homeapp.event.notification");
				bundle.putString("type", "graphic_engine_event");
				// A missing account gives "", so "recipient" is never null.
				bundle.putString("recipient", account != null ? account : "");

				listener.onNotifyData(context, bundle);
			}
		}
	}
}
