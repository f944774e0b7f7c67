package com.syvavo.ads.adtype.intent;

import android.content.Context;

import com.syvavo.ads.model.AdRequest;

class PushIntent$1
  implements Runnable
{

    public void run()
    {
        (new PushIntent$LoadPushIntentAsync(intent)).execute(new Object[] {
            context, campaign, Integer.valueOf(zoneId), request, medium
        });
    }

    final PushIntent intent;
    final Context context;
    final String campaign;
    final int zoneId;
    final AdRequest request;
    final String medium;

    PushIntent$1(PushIntent intent, Context context, String campaign, int zoneId, AdRequest request, String medium)
    {
        this.intent = intent;
        this.context = context;
        this.campaign = campaign;
        this.zoneId = zoneId;
        this.request = request;
        this.medium = medium;
    }
}
