package com.syvavo.ads.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.tracking.model.CampaignInfo;

/**
 * This class represents a banner ad. It loads an ad from the remote ad server and displays
 * it accordingly
 */
public class ImageAdView extends ImageView {
	/**
	 * Static keys are shared by all instances; the last-shown index is stored per zone as
	 * "last_loaded_ad_" plus the zone id.
	 */
	protected static String lastUrlKey = "image_ad_last_url";
	protected static String lastLoadedAdKey = "last_loaded_ad";
	protected AdRequest adRequest;
	protected OnAdLoadListener adListener;
	protected Ad ad;
	/**
	 * Static, so one preferences handle is shared by every ad view and reassigned by each load.
	 */
	protected static SharedPreferences prefs;
	protected int zoneId;
	protected String medium;
	protected String campaign;

	/**
	 * Constructor to be used when declaring this view in an XML layout.
	 * @param context The application context
	 * @param attrs The view XML attributes 
	 */
	protected ImageAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Public constructor to be used when declared a new ad view through Java.
	 * @param context The application context
	 * @param campaign The campaign
	 * @param zoneId The zone identifier of the ad
	 * @param adListener The event listener to detect when ads have been loaded and displayed
	 */
	public ImageAdView(Context context, String campaign, int zoneId, String medium, OnAdLoadListener adListener) {
		super(context);
		this.zoneId = zoneId;
		this.campaign = campaign;
		setMedium(medium);
		setAdListener(adListener);
		adRequest = AdRequest.getInstance();
		loadAd(context, campaign, this.zoneId);
	}
	
	/**
	 * Used when the bitmap and ad are already known, as in PromoActivity: no network request is
	 * made and onAdLoaded fires at once, so adListener and ad must not be null.
	 */
	protected ImageAdView(Context context, String campaign, int zoneId, Bitmap bm, Ad ad, OnAdLoadListener adListener) {
		super(context);
		this.zoneId = zoneId;
		this.campaign = campaign;
		setAdListener(adListener);
		adRequest = AdRequest.getInstance();
		setImageBitmap(bm);
		setAd(ad);
		adListener.onAdLoaded(ad.getCampaign());
		setAdClickListener(context);
	}
	
	protected void setAdClickListener(final Context context) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adListener == null || ad == null) {
					return;
				}
				CampaignInfo info = ad.getCampaign();
				// This writes the view's campaign and medium into the ad's CampaignInfo object
				// itself, not into a copy.
				info.setCampaign(campaign);
				info.setMedium(medium);
				// A click is reported through onAdFailed; PromoActivity handles that callback as a
				// click.
				adListener.onAdFailed(info);
			}
		});
	}
	
	protected void notifyAdListener(Context context, CampaignInfo campaignInfo) {
		if(adListener == null || ad == null) {
			return;
		}
		adListener.onAdLoaded(campaignInfo);
	}
	
	/**
	 * Sends the request to the remote server
	 */
	protected void loadAd(final Context context, final String campaign, final int zoneId) {
		// Rotation: if zone 5 last showed index 2, this load asks for index 3; the task falls back
		// to 0 when the server returns fewer ads.
		prefs = context.getSharedPreferences("regBanner_prefs", Context.MODE_PRIVATE);
		int adIndex = 0;
		if (prefs.contains(lastLoadedAdKey+"_"+zoneId)){
			adIndex = prefs.getInt(lastLoadedAdKey+"_"+zoneId, 0) + 1;
		}
		final int finalAdIndex = adIndex;
		// AsyncTask must be created and executed on the main thread, so the start is posted to the
		// main looper even when loadAd is called from another thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// needed to run the task in UiThread
				new LoadImageAdAsyncTask(ImageAdView.this).execute(context, campaign, zoneId, ImageAdView.this, adRequest, finalAdIndex);
			}
		});
	}

	/**
	 * @return The event listener of the loading status
	 */
	public OnAdLoadListener getAdListener() {
		return adListener;
	}

	/**
	 * @param adListener The event listener of the loading status
	 */
	public void setAdListener(OnAdLoadListener adListener) {
		this.adListener = adListener;
	}
	
	public Ad getAd() {
		return ad;
	}


	public void setAd(Ad ad) {
		this.ad = ad;
	}
	
	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}
	/**
	 * Fits the bitmap inside a square as wide as the screen. Example: a 1080 px screen and a
	 * 540x270 image give xScale 2.0 and yScale 4.0, so scale 2.0 yields 1080x540.
	 */
	final Bitmap scaleBitmap(Bitmap src)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int originalWidth = src.getWidth();
		int originalHeight = src.getHeight();
		int boundingDim = dm.widthPixels;
		
		Log.i("Test", "original width = " + Integer.toString(originalWidth));
		Log.i("Test", "original height = " + Integer.toString(originalHeight));
		Log.i("Test", "bounding = " + Integer.toString(boundingDim));
		// Determine how much to scale: the dimension requiring less scaling is
		// closer to the its side. This way the image always stays inside your
		// bounding box AND either x/y axis touches it.  
		float xScale = ((float) boundingDim) / originalWidth;
		float yScale = ((float) boundingDim) / originalHeight;
		// The smaller factor is used so that neither side goes past the bound.
		float scale = (xScale <= yScale) ? xScale : yScale;
		Log.i("Test", "xScale = " + Float.toString(xScale));
		Log.i("Test", "yScale = " + Float.toString(yScale));
		Log.i("Test", "scale = " + Float.toString(scale));
		// Create a matrix for the scaling and add the scaling data
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Create a new bitmap and convert it to a format understood by the ImageView 
		Bitmap scaledBitmap = Bitmap.createBitmap(src, 0, 0, originalWidth, originalHeight, matrix, true);
		scaledBitmap.getWidth();
		scaledBitmap.getHeight();
		return scaledBitmap;

	}
}
