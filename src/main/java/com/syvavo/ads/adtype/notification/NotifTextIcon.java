/*
 * Shows one ad as a system notification with text and an optional image. display creates the
 * shared notification builder and posts the start of a background task to the main thread. The
 * task's background step fetches the slot's ads, picks the next one in rotation, loads the ad
 * image through a cache or the network, and sets the tap intent and small icon. Its main-thread
 * step fills a big-text style and a custom layout from the ad's JSON attributes and the image,
 * posts the notification and records a tracking event. display must run first, because the task
 * fills the builder it creates.
 */
package com.syvavo.ads.adtype.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.IAdRequest;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.ImageCache;
import com.syvavo.ads.util.NetworkUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifTextIcon implements IAdType {

	/**
	 * Prefix of the per-slot preference key that holds the index of the ad shown last, with the
	 * slot number appended after an underscore.
	 */
	protected static String lastLoadedAdKey = "last_loaded_ad";

	NotificationCompat.Builder builder;

	@Override
	public void display(Object... updatedparams) {
		// Arguments are positional: context, campaign name, slot number, ad request source and
		// medium.
		final Context context  = (Context) updatedparams[0];
		final String campaign = (String) updatedparams[1];
		final int slot = (Integer)updatedparams[2];
		final IAdRequest adRequest = (IAdRequest)updatedparams[3];
		final String medium = (String)updatedparams[4];

		builder = new NotificationCompat.Builder(context);
		Handler handler = new Handler(Looper.getMainLooper());
		// The task start is posted to the main looper because AsyncTask must be executed from the
		// main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				new LoadNotifAsync().execute(context, campaign, slot, adRequest, medium);
			}
		});
	}

	public class LoadNotifAsync extends AsyncTask<Object, Void, Void>{

		private Context context;
		String campaign;
		String medium;
		/**
		 * ad and image are produced in doInBackground and read in onPostExecute; image stays null
		 * when the ad has no valid image or loading failed.
		 */
		private Ad ad;
		private ImageCache imageCache;
		private Bitmap image;

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Object... updatedparams) {

			context  = (Context) updatedparams[0];
			campaign = (String) updatedparams[1];
			int slot = (Integer)updatedparams[2];
			IAdRequest adRequest = (IAdRequest)updatedparams[3];
			medium = (String)updatedparams[4];
			int count = 0;

			// This preferences file is separate from the text-only type's file, so the rotation of
			// the two types is tracked independently.
			SharedPreferences preferences = context.getSharedPreferences("richNotifTextIcon_prefs", Context.MODE_PRIVATE);

			// The next index is the stored one plus one, or 0 for a slot with no stored value.
			if(preferences.contains(lastLoadedAdKey+"_"+slot)){
				count = preferences.getInt(lastLoadedAdKey+"_"+slot, 0) + 1;
			} else{
				count = 0;
			}

			try {

				List<Ad> ads = adRequest.requestAds(context, campaign,slot, medium);

				// Wraps around: with two ads and a stored index of 1, count becomes 2 and resets
				// to 0. An empty list makes get(0) throw, and the generic catch logs it.
				if(count >= ads.size()){
					count = 0;
				}

				ad = ads.get(count);

				if(ad != null){

					// The index is stored only after an ad was selected, so failures do not
					// advance the rotation.
					preferences.edit().putInt(lastLoadedAdKey+"_"+slot, count).commit();

					if(ad.getImage().isValid()){

						// The key combines image URL, rotation index and slot, so the same URL at
						// another position or slot gets its own cache entry.
						String cacheKey = ad.getImage().getUrl()+"_"+count+"_"+slot;
						imageCache = ImageCache.getInstance(context);
						image = ImageCache.getInstance(context).get(cacheKey);

						// A cache miss downloads the bitmap here, on the background thread, and
						// stores it under the same key for later displays.
						if(image == null){
							image = NetworkUtil.loadBitmap(ad.getImage().getUrl());
							imageCache.put(cacheKey, image);
						}
					}


					String data = ad.getAdTargetAttr();
					String adData = null;

					// An empty target attribute string becomes null, and the adData extra is then
					// left off the intent entirely.
					if(data != null && !data.equalsIgnoreCase("")){
						adData = data.toString();
					}else {
						adData = null;
					}

					Intent pendingIntent = new Intent(context, ActivityPI.class);
					pendingIntent.putExtra("campaign", campaign)
					.putExtra("content", ad.getAdName())
					.putExtra("medium", medium)
					.putExtra("adTargetType", ad.getAdTarget())
					.putExtra("pixelFireTrackingType", ad.getTrackingType())
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if(adData != null && !adData.equalsIgnoreCase("")){
						pendingIntent.putExtra("adData", adData);
					}	

					// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent whose
					// extras are replaced by each new ad's.
					PendingIntent contentIntent = PendingIntent.getActivity(context,
							0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(contentIntent);
					builder.setSmallIcon(CommonUtil.getAppIcon(context));

				}

			}catch(InvalidConfigurationException exception){
				Log.v("Invalid configuration", exception.getMessage());

			}catch(Resources.NotFoundException e){
				// Used when the app icon lookup throws; the application's declared icon takes its
				// place.
				builder.setSmallIcon(context.getApplicationInfo().icon);
			}
			catch (Exception e){
				Log.v("Unknown Error", "Something went wrong, please try again later.");
			}

			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(ad != null && ad.isValid()){

				RemoteViews contentView = new RemoteViews(context.getPackageName(),CommonUtil.getResourceId(context, context.getPackageName(), "layout", "rich_notif_text_icon"));
				android.support.v4.app.NotificationCompat.BigTextStyle style = new android.support.v4.app.NotificationCompat.BigTextStyle(builder);

				try {
					String attribute = ad.getAdTypeAttr();
					if(attribute != null && !attribute.equalsIgnoreCase("")){

						JSONObject attributes = new JSONObject(attribute);

						if(attributes.has("tickerText")){
							String ticker = attributes.getString("tickerText");
							if(ticker != null && !ticker.equalsIgnoreCase("")){
								builder.setTicker(ticker);
							}
						}

						// Title and body are each optional here: a missing key just leaves that
						// text unset, unlike getString on an absent key.
						if(attributes.has("title")){
							String title = attributes.getString("title");
							contentView.setTextViewText(CommonUtil.getResourceId(context, context.getPackageName(), "id", "bodyTitle"), title);
							style.setBigContentTitle(title);
						}

						if(attributes.has("body")){
							String body = attributes.getString("body");
							contentView.setTextViewText(CommonUtil.getResourceId(context, context.getPackageName(), "id", "bodySummary"), body);
							style.bigText(body);
						}

						// Without a bitmap, the layout's image view shows the app icon and no
						// large icon is set.
						if(image != null){
							contentView.setImageViewBitmap(CommonUtil.getResourceId(context, context.getPackageName(), "id", "notifImg"), image);
							builder.setLargeIcon(image);
						}else {
							contentView.setImageViewResource(CommonUtil.getResourceId(context, context.getPackageName(), "id", "notifImg"),CommonUtil.getAppIcon(context));
						}

					}
				} catch (JSONException e) {
					// Malformed attribute JSON skips every text and image setting below, including
					// the app icon fallback, but the notification is still posted.
					e.printStackTrace();
				}

				builder.setStyle(style);
				Notification notif = builder.setAutoCancel(true).build();
				// The custom layout replaces the collapsed view after build; the big-text style
				// supplies the expanded view.
				notif.contentView = contentView;

				NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Fixed id 0 makes this notification replace any earlier one posted with id 0 by
				// this app.
				nManager.notify(0, notif);

				CampaignInfo campaignInfo = ad.getCampaign();
				campaignInfo.setCampaign(campaign);
				campaignInfo.setMedium(medium);

				CampaignTracker.getInstance().track(context, 1, campaignInfo);

			}
		}
	}
}
