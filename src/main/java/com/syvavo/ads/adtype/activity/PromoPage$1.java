package com.syvavo.ads.adtype.activity;

import android.content.Context;

import com.syvavo.ads.model.AdRequest;

/**
 * Carries the display() arguments to the main thread and starts the load task there, in the same
 * extras order that display() received them.
 */
class PromoPage$1
  implements Runnable
{

    /**
     * The zone id is boxed again because the task reads extras[2] as an Integer.
     */
    public void run()
    {
        (new PromoPage$LoadPromoAsyncTask(page)).execute(new Object[] {
            context, campaign, Integer.valueOf(zoneId), request, medium
        });
    }

    final PromoPage page;
    final Context context;
    final String campaign;
    final int zoneId;
    final AdRequest request;
    final String medium;

    PromoPage$1(PromoPage page, Context context, String campaign, int zoneId, AdRequest request, String medium)
    {
        this.page = page;
        this.context = context;
        this.campaign = campaign;
        this.zoneId = zoneId;
        this.request = request;
        this.medium = medium;
    }
}
