package com.syvavo.ads.adtype.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.ui.PromoActivity;

/**
  * The PromoPage AdType class, on display(Object...) will asynchronously 
  * request an ad and show it in a PromoActivity.
  */
public class PromoPage implements IAdType {

	protected static String imageAdLastUrlKey = "image_ad_last_url";
	protected static String lastLoadedAdKey = "last_loaded_ad";
	Intent intent;

     /**
       * Implementation of display(Object... extras) for retrieving and displaying
       * PromoPage Ads.
       *
       * @param extras Variable amount of arguments. Here it's used for receiving
       * the following data:
       *     - Context extras[0]
       *     - String extras[1]
       *     - Integer extras[2]
       *     - AdRequest extras[3]
       *     - String extras[4]
       */
    @Override
    public void display(Object... extras) {
		Context context = (Context) extras[0];
		String campaign = (String) extras[1];
		int zoneId = (Integer) extras[2];
		AdRequest adRequest = (AdRequest) extras[3];
        String medium = (String) extras[4];

		// The intent is kept on the instance so the load task can add the image key and ad bundle
		// before starting the activity. NEW_TASK is needed because the caller's context may not be
		// an Activity.
		intent = new Intent(context, PromoActivity.class);
		intent.putExtra("zoneId", zoneId);
		intent.putExtra("campaign", campaign);
		intent.putExtra("medium", medium);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Handler mainHandler = new Handler(Looper.getMainLooper());
		// Posting to the main looper makes the AsyncTask get created and executed on the UI
		// thread, so its onPostExecute also runs there.
		mainHandler.post(new StartLoadTask(this, context, campaign, zoneId, adRequest, medium));
	}

	/**
	 * Carries the display() arguments to the main thread and starts the load task there, in the same
	 * extras order that display() received them.
	 */
	static class StartLoadTask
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

	    StartLoadTask(PromoPage page, Context context, String campaign, int zoneId, AdRequest request, String medium)
	    {
	        this.page = page;
	        this.context = context;
	        this.campaign = campaign;
	        this.zoneId = zoneId;
	        this.request = request;
	        this.medium = medium;
	    }
	}
}
