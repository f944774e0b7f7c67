/*
 * Turns campaign events into shown ads. triggerRules looks up the rules stored for an event and
 * either sends a delayed rule out as a package-local "Trigger" broadcast or passes it straight to
 * handleAd. handleAd shows an ad only when several checks pass: the network is up, AdCapper allows
 * it, an optional app-logic class agrees and the notification preference is on. When the network
 * is down it queues the request in OfflineCache instead. showNotification separately posts a plain
 * notification that opens ActivityPI and records it with CampaignTracker.
 */
package com.syvavo.ads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.adtype.activity.PromoPage;
import com.syvavo.ads.adtype.intent.PushIntent;
import com.syvavo.ads.adtype.notification.ActivityPI;
import com.syvavo.ads.adtype.notification.NotifBanner;
import com.syvavo.ads.adtype.notification.NotifText;
import com.syvavo.ads.adtype.notification.NotifTextIcon;
import com.syvavo.ads.config.IAppLogicController;
import com.syvavo.ads.filter.AdCapper;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDispatcher {

	/**
	 * Shared across all calls; each handleAd that passes its checks overwrites it, including with
	 * null when the campaign type is not recognised.
	 */
	private static IAdType currentAdType = null;

	/**
	 * Matches campaignType case-insensitively against five fixed names and returns a new instance
	 * each call, or null for any other string; campaignType must not be null.
	 */
	private static IAdType createAdType(Context context, String campaignType) {
		IAdType ad = null;
		if (campaignType.equalsIgnoreCase("richNotifBanner")) {
			ad = new NotifBanner();
		} else if (campaignType.equalsIgnoreCase("richNotifText")) {
			ad = new NotifText();
		} else if (campaignType.equalsIgnoreCase("richNotifTextIcon")) {
			ad = new NotifTextIcon();
		} else if (campaignType.equalsIgnoreCase("promoPage")) {
			ad = new PromoPage();
		} else if (campaignType.equalsIgnoreCase("intent")) {
			ad = new PushIntent();
		}
		return ad;
	}

	/**
	 * A rule with a positive day or hour delay is broadcast with its schedule instead of being
	 * shown now. Example: delayDay 0 and delayHour 2 give a broadcast, while 0 and 0 go straight
	 * to handleAd. Null entries in the list are skipped.
	 */
	public static void triggerRules(Context context, String campaign, String medium) {
		List<Rule> rmList = Rule.getRulesForEvent(context, campaign);
		for (Rule r : rmList) {
			if (r != null) {
				if (r.getDelayHour() > 0 || r.getDelayDay() > 0) {
					Intent trigger = new Intent("com.syvavo.ads.event.Trigger");
					// Setting the package limits delivery of the broadcast to receivers inside
					// this app.
					trigger.setPackage(context.getPackageName());
					trigger.putExtra("campaign", campaign);
					trigger.putExtra("adType", r.getAdType());
					trigger.putExtra("zoneId", r.getZoneId());
					trigger.putExtra("medium", medium);
					trigger.putExtra("dayToShow", r.getDelayDay());
					trigger.putExtra("hourToShow", r.getDelayHour());
					trigger.putExtra("scheduleType", r.getDelayType());
					context.sendBroadcast(trigger);
				} else {
					handleAd(context, campaign, r.getAdType(), r.getZoneId(), medium);
				}
			}
		}
	}

	/**
	 * The checks run in a fixed order: network, then cap, then app logic, then the notification
	 * preference. A failure at any step after the network check drops the ad silently; only the
	 * offline case is cached for later.
	 */
	public static void handleAd(Context context, String campaign, String campaignType, int zoneId, String medium) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			if (AdCapper.canShowAd(context)) {
				boolean showAd = true;
				String appLogicClass = AdInitializer.getAppLogicActivity(context);
				// The app-logic check runs only when the stored flag is on and a non-empty class
				// name is configured; otherwise showAd stays true.
				if (AdInitializer.isAppLogicEnabled(context) && (appLogicClass != null && !appLogicClass.equalsIgnoreCase(""))) {
					showAd = isAppLogicPassed(context, campaign, appLogicClass);
				}

				if (showAd) {
					// The preference defaults to true, so only an explicit false stored under
					// is_notifs_enabled blocks ads.
					if (areNotifsEnabled(context)) {
						Log.v("Handling Ad", "Campaign=" + campaign + " Action=" + campaignType + " ZoneId=" + zoneId + " Medium=" + medium);
						currentAdType = createAdType(context, campaignType);
						if (currentAdType != null) {
							currentAdType.display(context, campaign, zoneId, AdRequest.getInstance(), medium);
							// The rule is marked executed only after a recognised type was
							// displayed; an unknown campaign type leaves the rule unmarked.
							Rule.markExecuted(context, campaign, zoneId);
						}
					}
				}
			}
		} else {
			// save ad to cache if the network is not available
			OfflineCache.saveAd(context, campaign, campaignType, zoneId, medium);
		}
	}

	/**
	 * targetList is JSON with a "name" string and an "attr" array, and only the first attr element
	 * is used. Example: {"name":"url","attr":["x"]} adds adTargetType "url" and adData "x".
	 */
	public static void showNotification(Context ctx, String campaign, String title, String message, String medium, String targetList) {
		if (areNotifsEnabled(ctx)) {
			Intent notifIntent = new Intent(ctx, ActivityPI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			notifIntent.putExtra("campaign", campaign).putExtra("content", title).putExtra("medium", medium);

			// With a null targetList the intent carries only the campaign, content and medium
			// extras.
			if (targetList != null) {
				String adData = null, adType = null;
				try {
					JSONObject json = new JSONObject(targetList);
					// If "name" parses but "attr" is missing, adType is already set when the
					// exception is thrown, so adTargetType is still added without adData.
					adType = json.getString("name");
					adData = json.getJSONArray("attr").get(0).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (adType != null && !adType.equalsIgnoreCase("")) notifIntent.putExtra("adTargetType", adType);
				if (adData != null && !adData.equalsIgnoreCase("")) notifIntent.putExtra("adData", adData);
			}

			// The request code is always 0 and FLAG_UPDATE_CURRENT is set, so every notification
			// reuses one PendingIntent whose extras are replaced by the latest call's.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setContentIntent(PendingIntent.getActivity(ctx, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(CommonUtil.getAppIcon(ctx)).setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), CommonUtil.getAppIcon(ctx))).setContentTitle(title).setAutoCancel(true);

			if (message != null && !message.equalsIgnoreCase("")) {
				builder.setTicker(message);
			}

			NotificationManager notifMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed notification id 0 makes each new notification replace the previous one
			// instead of stacking.
			notifMgr.notify(0, builder.build());

			CampaignInfo info = new CampaignInfo();
			info.setCampaign(campaign);
			info.setSource(ctx.getPackageName());
			info.setContent(title);
			info.setMedium(medium);
			// The tracked info uses the app package as the source and the notification title as
			// the content.
			CampaignTracker.getInstance().track(ctx, 1, info);
		}
	}

	/**
	 * Loads the class by name and needs a public no-argument constructor. It then calls
	 * isCampaignPassed(Context, String) reflectively. If any step throws, or the class does not
	 * implement IAppLogicController, the result is true, so a misconfigured class never blocks
	 * ads.
	 */
	private static boolean isAppLogicPassed(Context context, String campaignId, String appLogicClass) {
		boolean isPassed = false;
		try {
			Class<?> appLogicController = Class.forName(appLogicClass);
			Object appLogic = appLogicController.newInstance();
			if (appLogic instanceof IAppLogicController) {
				Method isPassedMethod = appLogicController.getMethod("isCampaignPassed", Context.class, String.class);
				// A null return fails when it is unboxed and lands in the catch, which also yields
				// true.
				isPassed = (Boolean) isPassedMethod.invoke(appLogic, context, campaignId);
			} else {
				// class does not implement required interface
				Log.v("App Logic class is invalid", "Class must implement " + IAppLogicController.class.getName());
				isPassed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isPassed = true;
		}
		Log.v("IS App Logic Campaign Passed?", "" + isPassed);
		return isPassed;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("ad_dispatcher", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the "ad_dispatcher" preferences file on each call, so a change takes effect on the
	 * next ad.
	 */
	private static boolean areNotifsEnabled(Context context) {
		return getPrefs(context).getBoolean("is_notifs_enabled", true);
	}

}
