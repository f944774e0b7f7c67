package com.syvavo.ads.adtype.intent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.model.AdRequest;

/**
  * Defines the AdType that will compute an Ad and send an Intent so that the App that uses this
  * SDK can do some action based on that Intent.
  *
  **/
public class PushIntent implements IAdType {

	private final String nameKey = "name";
	private final String valueKey = "value";
	private final String extrasKey = "extras";

    /**
      * Method that will begin the Ad request and compute its results on a background task.
      *
      *	@param extras An Object of variable arguments. Here it is expected the following arguments:
      *		- Context extras[0]
      *		- String  extras[1]
      *		- int     extras[2]
      *		- AdRequest extras[3]
      *		- String  extras[4]
      */
	@Override
	public void display(Object... extras) {
		Context context  = (Context) extras[0];
		String  campaign = (String) extras[1];
		int     zoneId   = (Integer) extras[2];
		AdRequest   adRequest = (AdRequest) extras[3];
        String  medium   = (String) extras[4];

		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new StartLoadTask(this, context, campaign, zoneId, adRequest, medium));
	}

	static class StartLoadTask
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

	    StartLoadTask(PushIntent intent, Context context, String campaign, int zoneId, AdRequest request, String medium)
	    {
	        this.intent = intent;
	        this.context = context;
	        this.campaign = campaign;
	        this.zoneId = zoneId;
	        this.request = request;
	        this.medium = medium;
	    }
	}
}
