/*
 * Background worker behind the image notification banner. loadNotif runs off the UI thread. It
 * picks the next ad for the zone in rotation, stores that position in shared preferences and
 * fetches the ad image through ImageCache or the network. It also sets the tap PendingIntent and
 * small icon on the Builder that NotifBanner.display created. showNotif then runs on the UI thread
 * with that bitmap, fills a custom RemoteViews layout, posts the notification and records a
 * tracking event. The context, ad, campaign and medium fields carry state from the background step
 * to the UI step.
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

public class NotifBanner$LoadNotifAsync extends AsyncTask
{
    protected Object doInBackground(Object extras[])
    {
        return loadNotif(extras);
    }

    protected void onPostExecute(Object result)
    {
        showNotif((Bitmap)result);
    }

    /**
     * Expects extras as Context, campaign String, Integer zone id, IAdRequest and medium String,
     * in that order.
     */
    protected Bitmap loadNotif(Object extras[])
    {
        String adTargetAttrString;
        int lastLoadedAd = 0;
        adTargetAttrString = null;
        context = (Context)extras[0];
        campaign = (String)extras[1];
        int zoneId = ((Integer)extras[2]).intValue();
        IAdRequest adRequest = (IAdRequest)extras[3];
        medium = (String)extras[4];
        SharedPreferences richNotifBannerSharedPrefs = context.getSharedPreferences("richNotifBanner_prefs", 0);

        // Rotation example: a stored "last_loaded_ad_7" of 2 gives index 3, and with three ads the
        // wrap below resets it to 0, so zone 7 cycles 0, 1, 2, 0; a first run starts at 0.
        if(richNotifBannerSharedPrefs.contains((new StringBuilder(String.valueOf(NotifBanner.lastLoadedAdKey))).append("_").append(zoneId).toString()))
            lastLoadedAd = 1 + richNotifBannerSharedPrefs.getInt((new StringBuilder(String.valueOf(NotifBanner.lastLoadedAdKey))).append("_").append(zoneId).toString(), 0);
        imageCache = ImageCache.getInstance(context);

        Bitmap promoImage = null;
        try {
            // An empty list makes get(0) throw, and the generic catch leaves ad null, so showNotif
            // posts nothing.
            List<Ad> adList = adRequest.requestAds(context, campaign, zoneId, medium);
            if(lastLoadedAd >= adList.size())
                lastLoadedAd = 0;
            ad = adList.get(lastLoadedAd);
            if (ad != null) {
                // The index is saved only once an ad exists; commit writes synchronously, which is
                // acceptable on this background thread.
                richNotifBannerSharedPrefs.edit().putInt((new StringBuilder(String.valueOf(NotifBanner.lastLoadedAdKey)))
                        .append("_").append(zoneId).toString(), lastLoadedAd).commit();
                // The key combines URL, rotation index and zone, e.g. "<url>_1_7", so one image
                // shown at another index or zone is cached separately.
                String cachedImageKey = (new StringBuilder(String.valueOf(ad.getImage().getUrl())))
                        .append("_").append(lastLoadedAd).append("_").append(zoneId).toString();
                promoImage = ImageCache.getInstance(context).get(cachedImageKey);
                if(promoImage == null) {
                    promoImage = NetworkUtil.loadBitmap(ad.getImage().getUrl());
                    imageCache.put(cachedImageKey, promoImage);
                }
                String adTargetAttr = ad.getAdTargetAttr();
                if(adTargetAttr != null && !adTargetAttr.equalsIgnoreCase(""))
                    adTargetAttrString = ad.getAdTargetAttr().toString();
                Intent i = (new Intent(context, ActivityPI.class))
                        .putExtra("campaign", campaign)
                        .putExtra("content", ad.getAdName())
                        .putExtra("medium", medium)
                        .putExtra("adTargetType", ad.getAdTarget())
                        .putExtra("pixelFireTrackingType", ad.getTrackingType())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without adData, ActivityPI skips target handling and tracking.
                if(adTargetAttrString != null && !adTargetAttrString.equalsIgnoreCase(""))
                    i.putExtra("adData", adTargetAttrString);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every banner share one
                // PendingIntent, whose extras are replaced by the latest ad's.
                android.app.PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                banner.builder.setContentIntent(pendingIntent);
                banner.builder.setSmallIcon(CommonUtil.getAppIcon(context));
            }
        } catch (InvalidConfigurationException e) {
            Log.v("Invalid configuration", e.getMessage());
        } catch (Resources.NotFoundException e) {
            // Fall back to the application icon
            banner.builder.setSmallIcon(context.getApplicationInfo().icon);
        } catch (Exception e) {
            Log.v("Unknown Error", "Something went wrong, please try again later.");
        }
        return promoImage;
    }

    protected void showNotif(Bitmap bitmap)
    {
        super.onPostExecute(bitmap);
        // Only the ad is checked, so a null bitmap still produces a notification with an empty
        // image view.
        if(ad != null && ad.isValid())
        {
            RemoteViews richNotificationView = new RemoteViews(context.getPackageName(), CommonUtil.getResourceId(context, context.getPackageName(), "layout", "rich_notif_banner"));
            richNotificationView.setImageViewBitmap(CommonUtil.getResourceId(context, context.getPackageName(), "id", "notifImg"), bitmap);
            // setAutoCancel(true) stays on the builder, so the notification built below is
            // dismissed when tapped.
            banner.builder.setAutoCancel(true).build();
            try
            {
                String adJson = ad.getAdTypeAttr();
                if(adJson != null && !adJson.equalsIgnoreCase(""))
                {
                    JSONObject aJ = new JSONObject(adJson);
                    // The ticker is optional and is set only when the ad type JSON has
                    // "tickerText".
                    if(aJ.has("tickerText"))
                    {
                        String tickerText = aJ.getString("tickerText");
                        banner.builder.setTicker(tickerText, richNotificationView);
                    }
                }
            }
            catch(JSONException e)
            {
                Log.v("Rich Notif", "No Ticker Text");
            }
            Notification notification1 = banner.builder.build();
            // The custom layout replaces the content view after build, so it is what the collapsed
            // notification shows.
            notification1.contentView = richNotificationView;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 means each new banner replaces the previous one, including one posted by
            // NotifBannerText.
            notificationManager.notify(0, notification1);
            CampaignInfo trk = ad.getCampaign();
            trk.setCampaign(campaign);
            trk.setMedium(medium);
            // Event code 1 records that the banner was shown, with campaign and medium taken from
            // this request.
            CampaignTracker.getInstance().track(context, 1, trk);
        }
    }

    private Context context;
    private ImageCache imageCache;
    private Ad ad;
    String campaign;
    String medium;
    final NotifBanner banner;

    public NotifBanner$LoadNotifAsync(NotifBanner banner)
    {
        super();
        this.banner = banner;
    }
}
