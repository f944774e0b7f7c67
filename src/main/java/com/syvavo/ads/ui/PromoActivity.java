/*
 * Shows one ad full screen, taking the ad from the "adBundle" extra and its image from ImageCache
 * under "cachedImageKey". It builds an ImageAdView through the constructor that takes a ready
 * bitmap and registers itself as the listener. That constructor calls onAdLoaded at once. A click
 * on the view calls onAdFailed, which this activity treats as the click: it runs the ad target,
 * tracks event 2, stores a per-campaign click flag in "promoPrefs" and closes. onAdLoaded tracks
 * an impression (event 1) once per session, and not at all for a campaign whose click flag is
 * stored.
 */
package com.syvavo.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.target.model.AdTargetController;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActivity extends Activity implements OnAdLoadListener {
	private RelativeLayout promoLayout;
	private ImageView closeButton;
	private boolean impressionRegistered;
	private SharedPreferences prefs;
	private boolean utmContactLogged = false;

	private Bitmap bitmap;
	private Ad ad;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(CommonUtil.getResourceId(this, getPackageName(), "layout", "promo_layout"));

		Bundle b = getIntent().getBundleExtra("adBundle");
		if (null != b) {
			setAd(Ad.fromBundle(b));
		}
		if(prefs == null){
			prefs = getSharedPreferences("promoPrefs", Context.MODE_PRIVATE);
		}
		// ad is set only from the "adBundle" extra; without it, ad is null and no click state is read.
		utmContactLogged = ad != null &&
				prefs.getBoolean("isUtmContactLogged" + CampaignInfo.toUrlParams(ad.getCampaign()),
						false);
		// Both flags must be restored before the ImageAdView below is built, because its
		// constructor calls onAdLoaded synchronously.
		impressionRegistered = false;
		if (icicle != null) {
			if (icicle.containsKey("isImpressionRegisteredForSession"))
				impressionRegistered = icicle.getBoolean("isImpressionRegisteredForSession", false);
		}
	    // b is logged only when the extra was present.
	    if (b != null)
	    	Log.v("Bunble",b.keySet().toString());
		
		promoLayout = (RelativeLayout) findViewById(CommonUtil.getResourceId(this, getPackageName(), "id", "promoLayout"));
		
		// loading the ads by passing zoneId, bitmap, ad and adListener
		if (getIntent().getExtras() != null) {
			int zoneId = getIntent().getExtras().getInt("zoneId");
			String campaign = getIntent().getStringExtra("campaign");
			String medium = getIntent().getStringExtra("medium");
			String cacheKey = getIntent().getStringExtra("cachedImageKey");

			Bitmap bmp = ImageCache.getInstance(PromoActivity.this).get(cacheKey);
			setBitmap(bmp);
			// A missing "zoneId" extra reads as 0, and then no ad view is added.
			if (zoneId != 0) {
				ImageAdView promoAd = new ImageAdView(this, campaign, zoneId, bitmap, ad, this);
				promoAd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				promoAd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				promoAd.setAdjustViewBounds(true);
				promoAd.invalidate();
				promoAd.requestLayout();
				promoLayout.addView(promoAd, 0);
				// The view's click handler reads medium only when clicked, so setting it after
				// construction still reaches the click, though not the onAdLoaded call already
				// made.
				if (medium != null && !medium.equalsIgnoreCase(""))
					promoAd.setMedium(medium);
			}
		}
		
		closeButton = (ImageView) promoLayout.findViewById(CommonUtil.getResourceId(this, getPackageName(), "id", "btnPromoClose"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setBitmap(Bitmap bm) {
		this.bitmap = bm;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	@Override
	public void onAdLoaded(CampaignInfo campaignInfo) {
		// Setting the flag first limits tracking to one impression, even if the listener fires
		// again.
		if (!impressionRegistered){
			impressionRegistered = true;
			if(!utmContactLogged){
				CampaignTracker.getInstance().track(this, 1, campaignInfo);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the flag keeps a recreated activity, for example after rotation, from counting
		// the impression again.
		outState.putBoolean("isImpressionRegisteredForSession", impressionRegistered);
	}

	@Override
	public void onAdFailed(CampaignInfo campaignInfo) {
		if (ad != null) {
			try {
				JSONObject params = new JSONObject().put("adData", ad.getAdTargetAttr()).put("campaign", campaignInfo.getCampaign())
						.put("content", campaignInfo.getContent()).put("medium", campaignInfo.getMedium());
				AdTargetController.handleTarget(this, ad.getAdTarget(), params, ad.getTrackingType());
				CampaignTracker.getInstance().track(this, 2, campaignInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//---store click state in shared preference and turn on --//
			if(prefs == null){
				prefs = getSharedPreferences("promoPrefs", Context.MODE_PRIVATE);
			}
			utmContactLogged = true;
			// The flag is keyed by the campaign's URL params, the same form of key onCreate reads
			// to skip later impressions.
			prefs.edit().putBoolean("isUtmContactLogged" + CampaignInfo.toUrlParams(campaignInfo),
					utmContactLogged).commit();
			//--done storing--//
		}
		// The activity closes on every click, whether or not an ad was set.
		finish();
	}
}
