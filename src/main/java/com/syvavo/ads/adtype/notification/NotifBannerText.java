package com.syvavo.ads.adtype.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.syvavo.ads.adtype.IAdType;
import com.syvavo.ads.model.IAdRequest;

/**
* Defines the AdType that will be displayed as a notification banner with a title text using 
* Android's standard Notification builder compatibility package. 
*
*/
public class NotifBannerText implements IAdType{

	protected static String imageAdLastUrlKey = "image_ad_last_url";
	protected static String lastLoadedAdKey = "last_loaded_ad";
	
	NotificationCompat.Builder builder;
	
	/**
	  * Begin processing of NotifBannerText Ad. It will receive a variable amount of 
	  * arguments since that is common amongst all Ad SDK modules. However the argument list
	  * will be exactly the same as NotifBanner.
	  *
	  * @param extras Variable amount of arguments. Defined here are:
	  *     - Context extras[0]
	  *     - String extras[1]
	  *     - Integer extras[2]
	  *     - IAdRequest extras[3]
	  *     - String extras[4]
	  */
	 @Override
	public void display(Object... extras) {
		Context context = (Context) extras[0];
		String  campaign= (String) extras[1];
		int zoneId = (Integer) extras[2];
		IAdRequest adRequest = (IAdRequest) extras[3];
		String medium = (String) extras[4];
		
		// The builder is created here on the caller's thread and shared with the load task, which
		// sets its content intent and icon before showNotif builds it.
		builder = new NotificationCompat.Builder(context);

		Handler mainHandler = new Handler(Looper.getMainLooper());
		// Posting to the main looper makes the AsyncTask get created and executed on the UI
		// thread, so showNotif also runs there.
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

	    StartLoadTask(NotifBannerText text, Context context, String campaign, int zoneId, IAdRequest request, String medium)
	    {
	        this.text = text;
	        this.context = context;
	        this.campaign = campaign;
	        this.zoneId = zoneId;
	        this.request = request;
	        this.medium = medium;
	    }
	}
}
