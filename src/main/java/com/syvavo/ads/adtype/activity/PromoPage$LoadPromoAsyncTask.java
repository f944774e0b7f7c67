package com.syvavo.ads.adtype.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.IAdRequest;
import com.syvavo.ads.util.ImageCache;
import com.syvavo.ads.util.NetworkUtil;

import java.util.List;

/**
  * Worker which gets an ad using IAdRequest.requestAds(Context, String, int, String)
  * in doInBackground(). Once an Ad is loaded its image is saved to the cache and a Bitmap
  * is returned. On the UI thread in onPostExecute(Object) the ad will be shown to the user.
*/
class PromoPage$LoadPromoAsyncTask extends AsyncTask
{
    /**
     * Runs on a worker thread. It does the network and cache work and hands the Bitmap, which may
     * be null, to onPostExecute.
     */
    protected Object doInBackground(Object extras[])
    {
        return loadPromo(extras);
    }

    protected void onPostExecute(Object result)
    {
        showPromo((Bitmap)result);
    }

    /**
	  * Makes the requests to the backend to get an Ad and picks the next one in rotation.
	  * Retrieves the Bitmap image to be shown to user, from the cache or the network.
	  * 
	  * @param extras Variable amount of arguments
	  * 	- Context extras[0]
	  *  	- String extras[1]
	  * 	- int extras[2]
	  * 	- IAdRequest extras[3]
	  * 	- String extras[4]
	  *
	  * @return The Bitmap containing the image of the Ad. 
	  */
    protected Bitmap loadPromo(Object extras[])
    {
        // Stays null on any failure or empty result, so showPromo will then show nothing.
        Bitmap bitmap = null;
		int lastLoadedAd = 0;
        context = (Context)extras[0];
        campaign = (String)extras[1];
        int zoneId = ((Integer)extras[2]).intValue();
        IAdRequest adRequest = (IAdRequest)extras[3];
        medium = (String)extras[4];
        // The rotation counter is kept per zone, under the key last_loaded_ad_<zoneId>.
        SharedPreferences promoPageSharedPreferences = context.getSharedPreferences("promoPage_prefs", 0);

		// Get the last ad key from prefs
		if (promoPageSharedPreferences.contains(PromoPage.lastLoadedAdKey + "_" + zoneId)) {
			// The next ad is the one after the last shown. For example, a stored value of 2 gives
			// index 3. With no stored value, rotation starts at 0.
			lastLoadedAd = promoPageSharedPreferences.getInt(PromoPage.lastLoadedAdKey + "_" + zoneId, 0) + 1;
		}

        imageCache = ImageCache.getInstance(context);

        try {
			List<Ad> adList = adRequest.requestAds(context, campaign, zoneId, medium);
			if (adList != null && adList.size() > 0) {
				// Loop around the ad list
				if (lastLoadedAd >= adList.size()) {
					// Wraps past the end of the list. For example, with 3 ads and a stored value
					// of 2, index 3 becomes 0. This also handles a list that has shrunk since the
					// last run.
					lastLoadedAd = 0;
				}

				ad = adList.get(lastLoadedAd);

				if (ad != null) {
					// Store the counter in pref storage
					promoPageSharedPreferences.edit().putInt(PromoPage.lastLoadedAdKey + "_" + zoneId, lastLoadedAd).commit();
					// The key includes the index and the zone, so the same image URL is cached
					// separately for each rotation slot and zone.
					String cachedImageKey = ad.getImage().getUrl() + "_" + lastLoadedAd + "_" + zoneId;

					bitmap = ImageCache.getInstance(context).get(cachedImageKey);
					// Get image from the server
					if (bitmap == null) {
						bitmap = NetworkUtil.loadBitmap(ad.getImage().getUrl());
						// Store it into cache
						imageCache.put(cachedImageKey, bitmap);
					}
					// Kept as a field so showPromo, on the UI thread, can pass it to
					// PromoActivity.
					this.cachedImageKey = cachedImageKey;
					ad.getCampaign().setCampaign(campaign);
					ad.getCampaign().setMedium(medium);
                    adBundle = Ad.toBundle(ad);
				}
			}
        } catch (InvalidConfigurationException e) {
            // Configuration errors are only logged, and the null bitmap suppresses display.
            Log.v("Invalid configuration", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("Unknown Error", "Something went wrong, please try again later.");
        }
        return bitmap;
    }

    /**
	  * Actually shows the ad.
	  */
    protected void showPromo(Bitmap bitmap)
    {
        super.onPostExecute(bitmap);
        // The activity starts only with a valid ad and a loaded image. Any failure silently shows
        // nothing.
        if(ad != null && ad.isValid() && bitmap != null)
        {
            promoPage.intent.putExtra("cachedImageKey", cachedImageKey);
			promoPage.intent.putExtra("adBundle", adBundle);
            context.startActivity(promoPage.intent);
        }
    }

    Context context;
    String campaign;
    String cachedImageKey;
    Ad ad;
    private ImageCache imageCache;
    Bundle adBundle;
    String medium;
    final PromoPage promoPage;

    PromoPage$LoadPromoAsyncTask(PromoPage promoPage)
    {
        super();
		this.promoPage = promoPage;
    }
}
