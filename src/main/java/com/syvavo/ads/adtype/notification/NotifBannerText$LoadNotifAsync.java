/*
 * Background worker behind the notification banner with title text. loadNotif picks the next ad
 * for the zone in rotation, saves that position and keeps the ad name and image in fields. It also
 * sets the tap PendingIntent and small icon on the Builder made by NotifBannerText.display.
 * showNotif then builds both a BigPictureStyle expanded view and a custom collapsed layout, posts
 * the notification and records a tracking event. Results pass between the two steps only through
 * fields, not through the task's return value.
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
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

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

public class NotifBannerText$LoadNotifAsync extends AsyncTask
{
    protected Object doInBackground(Object extras[])
    {
        return loadNotif(extras);
    }

    protected void onPostExecute(Object result)
    {
        showNotif((Void)result);
    }
	
    /**
     * Always returns null. Its argument order matches NotifBanner: Context, campaign, Integer zone
     * id, IAdRequest and medium.
     */
    protected Void loadNotif(Object extras[])
    {
        context = (Context)extras[0];
        campaign = (String)extras[1];
        int zoneId = ((Integer)extras[2]).intValue();
        IAdRequest adRequest = (IAdRequest)extras[3];
        medium = (String)extras[4];
        SharedPreferences richNotifBannerSharedPrefs = context.getSharedPreferences("richNotifBannerText_prefs", 0);
		int lastLoadedAd = 0;
        // A separate preference file keeps this rotation independent of NotifBanner's, even for
        // the same zone id.
        if(richNotifBannerSharedPrefs.contains((new StringBuilder(String.valueOf(NotifBannerText.lastLoadedAdKey))).append("_").append(zoneId).toString()))
            lastLoadedAd = 1 + richNotifBannerSharedPrefs.getInt((new StringBuilder(String.valueOf(NotifBannerText.lastLoadedAdKey))).append("_").append(zoneId).toString(), 0);
        imageCache = ImageCache.getInstance(context);

        try
        {
            // An empty list makes get(0) throw, and the generic catch below clears ad so nothing
            // is posted.
            List adList = adRequest.requestAds(context, campaign, zoneId, medium);
            if(lastLoadedAd >= adList.size())
                lastLoadedAd = 0;
            ad = (Ad)adList.get(lastLoadedAd);
            if(ad != null) {
                richNotifBannerSharedPrefs.edit().putInt((new StringBuilder(String.valueOf(NotifBannerText.lastLoadedAdKey)))
                        .append("_").append(zoneId).toString(), lastLoadedAd).commit();
                // The ad name becomes the default title for both the expanded and the collapsed
                // view.
                content = ad.getAdName();
                String cachedImageKey = (new StringBuilder(String.valueOf(ad.getImage().getUrl())))
                        .append("_").append(lastLoadedAd).append("_").append(zoneId).toString();
                bitmap = ImageCache.getInstance(context).get(cachedImageKey);
                if(bitmap == null) {
					bitmap = NetworkUtil.loadBitmap(ad.getImage().getUrl());
                    imageCache.put(cachedImageKey, bitmap);
                }
                // If getAdTargetAttr returns null, this throws and the generic catch clears ad, so
                // no notification appears.
                String adData = ad.getAdTargetAttr().toString();
                Intent i = (new Intent(context, ActivityPI.class))
                        .putExtra("adData", adData)
                        .putExtra("campaign", campaign)
                        .putExtra("content", ad.getAdName())
                        .putExtra("medium", medium)
                        .putExtra("adTargetType", ad.getAdTarget())
                        .putExtra("pixelFireTrackingType", ad.getTrackingType())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT means this shares one PendingIntent with
                // NotifBanner, and the latest ad's extras win.
                PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                text.builder.setContentIntent(pi);
                text.builder.setSmallIcon(CommonUtil.getAppIcon(context));
            }
        }
        catch(InvalidConfigurationException e)
        {
            Log.v("Invalid configuration", e.getMessage());
        }
        catch(Resources.NotFoundException e)
        {
            // Fall back to the application icon
            text.builder.setSmallIcon(context.getApplicationInfo().icon);
        }
        catch(Exception e)
        {
            Log.v("Unknown Error", "Something went wrong, please try again later.");
            // Clearing ad makes showNotif skip posting after any unexpected failure, even when the
            // builder was already set up.
            ad = null;
        }
        return null;
    }
	
    protected void showNotif(Void v)
    {
        super.onPostExecute(v);
        if(ad != null && ad.isValid())
        {
        	// The expanded view always uses the ad name as its title; the "title" override below
        	// changes only the collapsed layout.
        	NotificationCompat.BigPictureStyle notifStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(content).bigPicture(bitmap);            
        	
            RemoteViews richNotificationView = new RemoteViews(context.getPackageName(), CommonUtil.getResourceId(context, context.getPackageName(), "layout", "rich_notif_banner_text"));
            richNotificationView.setImageViewBitmap(CommonUtil.getResourceId(context, context.getPackageName(), "id", "notifImg"), bitmap);
            richNotificationView.setTextViewText(CommonUtil.getResourceId(context, context.getPackageName(), "id", "bodyTitle"), content);
			// setAutoCancel(true) stays on the builder, so the final notification closes when
			// tapped.
			text.builder.setStyle(notifStyle).setAutoCancel(true).build();
            try
            {
                String adJson = ad.getAdTypeAttr();
                if(adJson != null && !adJson.equalsIgnoreCase(""))
                {
                    JSONObject aJ = new JSONObject(adJson);
                    // getString throws when "tickerText" is absent, which also skips the title
                    // lookup; an ad JSON with only "title" keeps the ad name.
                    String tickerText = aJ.getString("tickerText");
                    if(tickerText != null && !tickerText.equalsIgnoreCase(""))
                        text.builder.setTicker(tickerText, richNotificationView);
                    // Only a non-empty title replaces the ad name in the collapsed layout's
                    // bodyTitle view.
                    String title = aJ.getString("title");
                    if(title != null && !title.equalsIgnoreCase(""))
                        richNotificationView.setTextViewText(CommonUtil.getResourceId(context, context.getPackageName(), "id", "bodyTitle"), title);
                }
            }
            catch(JSONException e)
            {
                Log.v("Rich Notif", "No Ticker Text");
            }
            Notification notification = text.builder.build();
            // The custom layout is assigned after build, so it replaces the builder's default
            // collapsed content.
            notification.contentView = richNotificationView;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is shared with NotifBanner, so a new banner of either type replaces the one
            // already shown.
            notificationManager.notify(0, notification);
            CampaignInfo trk = ad.getCampaign();
            trk.setCampaign(campaign);
            trk.setMedium(medium);
            // Event code 1 records the shown banner, with campaign and medium overwritten by this
            // request's values.
            CampaignTracker.getInstance().track(context, 1, trk);
        }
    }

    private Context context;
    private Bitmap bitmap;
    private ImageCache imageCache;
    private String content;
    private Ad ad;
    String campaign;
    String medium;
    final NotifBannerText text;

    public NotifBannerText$LoadNotifAsync(NotifBannerText text)
    {
        super();
        this.text = text;
    }
}
