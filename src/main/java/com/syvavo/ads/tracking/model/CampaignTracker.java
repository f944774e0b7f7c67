/*
 * Reports a campaign status with its CampaignInfo through a provider chosen by name; the only name
 * createProvider recognises maps to SyvavoCampaignTracker. With a network, the report runs in an
 * AsyncTask started from the main looper. Without one, it is saved to OfflineCache.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.tracking.provider.SyvavoCampaignTracker;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

public class CampaignTracker implements ICampaignTracker {

	private static CampaignTracker instance;
	protected static String providerName = "syvavoCampaignTracker";
	protected static ICampaignTracker provider;

	private CampaignTracker() {

	}

	/**
	 * The provider is rebuilt on every call, not just the first, so each getInstance replaces the
	 * shared static provider with a new object.
	 */
	public static synchronized CampaignTracker getInstance() {
		if (instance == null) {
			instance = new CampaignTracker();
		}

		provider = createProvider(providerName);

		return instance;
	}

	@Override
	public void track(final Context context, final int status, final CampaignInfo info) {
		if(NetworkUtil.isNetworkAvailable(context)) {
			// Posting to the main looper lets track be called from any thread, because AsyncTask
			// expects to be created and executed on the main thread.
			Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
				@Override
				public void run() {
					new TrackCampaignAsyncTask(CampaignTracker.this).execute(context, status, info);
				}
	                });
		} else {
			OfflineCache.saveCampaignStat(context, status, info);
		}
	}

	private static ICampaignTracker createProvider(String name) {
		ICampaignTracker tracker = null;

		if (name.equalsIgnoreCase("syvavoCampaignTracker")) {
			tracker = new SyvavoCampaignTracker();
		}

		return tracker;
	}

	private static class TrackCampaignAsyncTask extends
			AsyncTask<Object, Integer, Void> {

		final CampaignTracker tracker;

		TrackCampaignAsyncTask(CampaignTracker tracker) {
			super();
			this.tracker = tracker;
		}

		@Override
		protected Void doInBackground(Object... args) {
			Context context = (Context) args[0];
			final int status = (Integer) args[1];
			CampaignInfo info = (CampaignInfo) args[2];

			// The null check covers a providerName that createProvider does not recognise.
			if (provider != null) {
				provider.track(context, status, info);
			}

			return null;
		}

	}

}
