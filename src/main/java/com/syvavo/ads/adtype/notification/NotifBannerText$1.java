package com.syvavo.ads.adtype.notification;

import android.content.Context;

import com.syvavo.ads.model.IAdRequest;

/**
 * Carries the display() arguments to the main thread and starts the load task there, in the same
 * extras order that display() received them.
 */
class NotifBannerText$1
  implements Runnable
{

    /**
     * The zone id is boxed again because the task reads extras[2] as an Integer.
     */
    public void run()
    {
        (new NotifBannerText$LoadNotifAsync(text)).execute(new Object[] {
            context, campaign, Integer.valueOf(zoneId), request, medium
        });
    }

    final NotifBannerText text;
    final Context context;
    final String campaign;
    final int zoneId;
    final IAdRequest request;
    final String medium;

    NotifBannerText$1(NotifBannerText text, Context context, String campaign, int zoneId, IAdRequest request, String medium)
    {
        this.text = text;
        this.context = context;
        this.campaign = campaign;
        this.zoneId = zoneId;
        this.request = request;
        this.medium = medium;
    }
}
