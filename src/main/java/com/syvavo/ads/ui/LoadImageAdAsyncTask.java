/*
 * Fetches one ad for a zone off the UI thread, moves through the zone's ads using an index kept in
 * shared preferences, gets its image from the cache or the network, then shows it on the UI
 * thread. doInBackground hands a fixed positional array (context, campaign, zone id, target view,
 * request object, requested index) to loadAdImage. loadAdImage stores the chosen ad on the view
 * and fills info. onPostExecute passes the bitmap to showImage, which notifies the listener, sets
 * the click handler and shows the scaled bitmap. The fields carry state from the background step
 * to the UI step.
 */
package com.syvavo.ads.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.IAdRequest;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.util.ImageCache;
import com.syvavo.ads.util.NetworkUtil;

import java.util.List;

class LoadImageAdAsyncTask extends AsyncTask {
	final ImageAdView view;
	private Ad ad;
	private Context context;
	private ImageView imageView;
	/**
	 * The loaded ad's campaign, set only once the ad is in the view; showImage tells the listener.
	 */
	private CampaignInfo info;

	LoadImageAdAsyncTask(ImageAdView view) {
		super();
		this.view = view;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadAdImage(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showImage((Bitmap)result);
	}
	
	protected Bitmap loadAdImage(Object... params) {
		Bitmap bm = null;
		int adIndexRequest;
		context = (Context) params[0];
		String campaign = (String)params[1];
		int zoneId = (Integer)params[2];
		imageView = (ImageView)params[3];
		IAdRequest adRequest = (IAdRequest)params[4];
		//moving ad. index
		adIndexRequest = (Integer)params[5];
		SharedPreferences preferences = context.getSharedPreferences("regBanner_prefs", Context.MODE_PRIVATE);
		try {				
			
			List<Ad> ads = adRequest.requestAds(context, campaign, zoneId, view.getMedium());
			int adIndex = 0;
			// A requested index past the end wraps to 0; for example, with 3 ads and a stored
			// index of 2, the request is 3, 3 > 3 is false, so ad 0 is used. An empty list makes
			// get(0) throw, which the generic catch below absorbs.
			if (ads.size() > adIndexRequest){
				adIndex = adIndexRequest;
			}
			ad = ads.get(adIndex);
			if (ad != null) {
				// Saving the chosen index lets the next loadAd request the one after it.
				preferences.edit().putInt(view.lastLoadedAdKey + "_"+zoneId, adIndex).commit();
				// The key includes index and zone, so the same image URL in different slots is
				// cached separately.
				String cacheKey = ad.getImage().getUrl()+"_"+ adIndex +"_"+zoneId;
				bm = ImageCache.getInstance(context).get(cacheKey);
				if(bm==null){
					bm = NetworkUtil.loadBitmap(ad.getImage().getUrl());
					ImageCache.getInstance(context).put(cacheKey, bm);
				}
				view.setAd(ad);
				info = ad.getCampaign();
				info.setCampaign(campaign);
				info.setMedium(view.medium);
			}
		} catch (InvalidConfigurationException e) {
			Log.v("Invalid configuration", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Unknown Error", "Something went wrong, please try again later.");
		}
		// On any failure bm stays null and info is never set, so showImage neither notifies nor
		// changes the image.
		return bm;
	}
		
	/**
	 * This runs on the UI thread, where the listener is told of a loaded ad and the click is set
	 * up; a null bitmap from a failed load leaves the view unchanged.
	 */
	protected void showImage(Bitmap bm) {
		super.onPostExecute(bm);
		if (info != null) {
			view.notifyAdListener(context, info);
			view.setAdClickListener(context);
		}
		if ((imageView != null) && (bm != null)) {
			imageView.setImageBitmap(view.scaleBitmap(bm));
			imageView.invalidate();
			imageView.requestLayout();
		}
	}

};
