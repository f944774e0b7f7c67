/*
 * Holds one ad's fields and moves them between three forms: a Bundle through toBundle and
 * fromBundle, and JSON strings in SharedPreferences through cacheAds and loadCachedAds. The cache
 * stores each ad under a "zoneId_adName" key and keeps a colon-joined index of those keys per
 * zone. It also records the time of writing from SystemClock.elapsedRealtime, so loadCachedAds can
 * reject entries older than the caller's time limit. isValid gates toBundle.
 */
package com.syvavo.ads.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.syvavo.ads.tracking.model.CampaignInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class representing
 *         one Ad payload.
 *         
 */
public class Ad
{
	private int zoneId;
	private String adName, zoneName;
	private String adType, adTypeAttr;
	private String adTarget, adTargetAttr;
	
	private String trackingType;
	
	private ImageAsset image;
	/**
	 * toBundle and cacheAds dereference the campaign and image without checks, so both must be set
	 * before those calls.
	 */
	private CampaignInfo campaign;
	
	/**
	 * Only adType and adTargetAttr must be non-empty. The image, campaign and other fields are not
	 * checked.
	 */
	public boolean isValid()
	{
		boolean isAdType = false;
		boolean isTarget = false;
		if (this.adType != null && !this.adType.equalsIgnoreCase(""))
		{
			isAdType = true;
		}
		
		if (this.adTargetAttr != null && !this.adTargetAttr.equalsIgnoreCase(""))
		{
			isTarget = true;
		}

		return isAdType && isTarget;
	}

	public ImageAsset getImage()
	{
		return image;
	}

	public void setImage(ImageAsset image)
	{
		this.image = image;
	}

	public String getAdType()
	{
		return this.adType;
	}

	public void setAdType(String adType)
	{
		this.adType = adType;
	}

	public int getZoneId()
	{
		return zoneId;
	}

	public void setZoneId(int zoneId)
	{
		this.zoneId = zoneId;
	}

	public String getAdName()
	{
		return adName;
	}

	public void setAdName(String adName)
	{
		this.adName = adName;
	}
	
	public CampaignInfo getCampaign()
	{
		return campaign;
	}

	public void setCampaign(CampaignInfo campaign)
	{
		this.campaign = campaign;
	}

	public String getZoneName()
	{
		return zoneName;
	}

	public void setZoneName(String zoneName)
	{
		this.zoneName = zoneName;
	}

	public String getAdTarget()
	{
		return adTarget;
	}

	public void setAdTarget(String adTarget)
	{
		this.adTarget = adTarget;
	}

	public String getAdTargetAttr()
	{
		return adTargetAttr;
	}

	public void setAdTargetAttr(String adTargetAttr)
	{
		this.adTargetAttr = adTargetAttr;
	}

	public String getAdTypeAttr()
	{
		return adTypeAttr;
	}

	public void setAdTypeAttr(String adTypeAttr)
	{
		this.adTypeAttr = adTypeAttr;
	}

	public String getTrackingType()
	{
		return trackingType;
	}

	public void setTrackingType(String trackingType)
	{
		this.trackingType = trackingType;
	}

	/**
	 * Returns null for a null or invalid ad. Its keys match those fromBundle reads.
	 */
	public static Bundle toBundle(Ad ad)
	{
		Bundle bundle = null;
		
		if (ad != null && ad.isValid())
		{
			bundle = new Bundle();
			bundle.putInt("zoneId", ad.getZoneId());
			bundle.putString("adName", ad.getAdName());
			bundle.putString("zoneName", ad.getZoneName());
			bundle.putString("adType", ad.getAdType());
			bundle.putString("adTypeAttr", ad.getAdTypeAttr());
			bundle.putString("adTarget", ad.getAdTarget());
			bundle.putString("adTargetAttr", ad.getAdTargetAttr());
			bundle.putString("trackingType", ad.getTrackingType());
			
			bundle.putString("utmCampaign", ad.getCampaign().getCampaign());
			bundle.putString("utmCustom", ad.getCampaign().getCustom());
			bundle.putString("utmContent", ad.getCampaign().getContent());
			bundle.putString("utmMedium", ad.getCampaign().getMedium());
			bundle.putString("utmSource", ad.getCampaign().getSource());
			
			bundle.putString("imgUrl", ad.getImage().getUrl());
			bundle.putString("imgSize", ad.getImage().getSize());
		}
		
		return bundle;
	}
	
	/**
	 * Always builds a CampaignInfo and an ImageAsset, even when their keys are absent. In that
	 * case Bundle.getString yields null and getInt yields 0 for zoneId.
	 */
	public static Ad fromBundle(Bundle bundle)
	{
		Ad ad = null;
		
		if (bundle != null)
		{
			ad = new Ad();
			ad.setZoneId(bundle.getInt("zoneId"));
			ad.setAdName(bundle.getString("adName"));
			ad.setZoneName(bundle.getString("zoneName"));
			ad.setAdType(bundle.getString("adType"));
			ad.setAdTypeAttr(bundle.getString("adTypeAttr"));
			ad.setAdTarget(bundle.getString("adTarget"));
			ad.setAdTargetAttr(bundle.getString("adTargetAttr"));
			ad.setTrackingType(bundle.getString("trackingType"));
			
			CampaignInfo campaign = new CampaignInfo();
			campaign.setCampaign(bundle.getString("utmCampaign"));
			campaign.setContent(bundle.getString("utmContent"));
			campaign.setSource(bundle.getString("utmSource"));
			campaign.setCustom(bundle.getString("utmCustom"));
			campaign.setMedium(bundle.getString("utmMedium"));
			
			ad.setCampaign(campaign);
			
			ImageAsset image = new ImageAsset();
			image.setSize(bundle.getString("imgSize"));
			image.setUrl(bundle.getString("imgUrl"));
			
			ad.setImage(image);
		}
		
		return ad;
	}
	
	/**
	 * Does nothing for a null or empty list. Example: zone 5 with ads "a" and "b" writes "5_a" and
	 * "5_b" as {"ad":{...}} strings, the index "5" as "5_a:5_b:", and "5_time" as the current
	 * elapsed time. Two ads with the same name in one zone share a key, so the later one
	 * overwrites the earlier and the index lists that key twice.
	 */
	public static void cacheAds(Context context, List ads, int zoneId, String prefs)
	{
		if (ads != null && ads.size() > 0)
		{
			String key = "";
			SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
		
			for (int i=0; i<ads.size(); i++)
		    {
				Ad ad = (Ad)ads.get(i);
				
				JSONObject container = new JSONObject();
				JSONObject json = new JSONObject();

				try
				{
					json.put("zoneId", ad.getZoneId());
					json.put("adName", ad.getAdName());
					json.put("zoneName", ad.getZoneName());
					json.put("imgSize", ad.getImage().getSize());
					json.put("imgUrl", ad.getImage().getUrl());
					json.put("adType", ad.getAdType());
					json.put("adTypeAttr", ad.getAdTypeAttr());
					json.put("adTarget", ad.getAdTarget());
					json.put("adTargetAttr", ad.getAdTargetAttr());
					json.put("trackingType", ad.getTrackingType());
					json.put("utmCampaign", ad.getCampaign().getCampaign());
					json.put("utmSource", ad.getCampaign().getSource());
					json.put("utmContent", ad.getCampaign().getContent());
					json.put("utmMedium", ad.getCampaign().getMedium());
					json.put("utmCustom", ad.getCampaign().getCustom());
					
					container.put("ad", json);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// The container receives the "ad" object only after every field was put, so an ad
				// whose fields threw JSONException is left out of both the cache and the index.
				if (container.length() > 0)
				{
					String adKey = ad.getZoneId() +"_" + ad.getAdName();
					edit.putString(adKey, container.toString()).commit();
					
					key += adKey +":";
				}
			}
			
			// elapsedRealtime counts from boot, so the stored time means nothing across a reboot,
			// which loadCachedAds handles.
			edit.putString(zoneId +"", key).putLong(zoneId +"" +"_time", SystemClock.elapsedRealtime()).commit();
		}
	}
	
	/**
	 * Returns null when the zone's entry is stale or missing, or when no ad parses, and callers
	 * read null as a cache miss. Example with a timeDelta of 3600000: an entry stored at 1,000,000
	 * ms is fresh at 4,000,000 ms (age 3,000,000) and stale at 4,700,000 ms. A missing time of -1
	 * passes only in the first timeDelta ms after boot, and then the empty index still yields
	 * null.
	 */
	public static List loadCachedAds(Context context, int zoneId, String prefsFile, long timeDelta)
	{
		List ads = null;
		String entries = "";
		SharedPreferences pref = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);

		long previousSystemBoot = pref.getLong(zoneId +"" +"_time", -1);
		long currentSystemTime = SystemClock.elapsedRealtime();
		
		// After a reboot the stored time can exceed the current clock; such a negative age is
		// treated as stale.
		if (previousSystemBoot <= currentSystemTime && (currentSystemTime - previousSystemBoot) < timeDelta)
		{
			entries = pref.getString(zoneId+"", "");
			
			if (entries != null && !entries.equalsIgnoreCase(""))
			{
				// String.split drops the trailing empty piece left by the final ':' that cacheAds
				// appends.
				String[] keys = entries.split(":");
			
				for (int i=0; i<keys.length; i++)
				{
					String jsonStr = pref.getString(keys[i], "");
					
					if (jsonStr != null && !jsonStr.equalsIgnoreCase(""))
					{
						try
						{
							JSONObject json = new JSONObject(jsonStr);
							JSONObject adJson = json.getJSONObject("ad");
							
							Ad ad = new Ad();
							// zoneId, adName and adType are required: getInt and getString throw
							// JSONException when they are absent, which skips only this ad. The
							// remaining fields are optional through has().
							ad.setZoneId(adJson.getInt("zoneId"));
							ad.setAdName(adJson.getString("adName"));
							if (adJson.has("zoneName"))
							{
								ad.setZoneName(adJson.getString("zoneName"));
							}
							ad.setAdType(adJson.getString("adType"));
							
							if (adJson.has("adTypeAttr"))
							{
								ad.setAdTypeAttr(adJson.getString("adTypeAttr"));
							}
							
							if (adJson.has("adTarget"))
							{
								ad.setAdTarget(adJson.getString("adTarget"));
							}
							
							if (adJson.has("adTargetAttr"))
							{
								ad.setAdTargetAttr(adJson.getString("adTargetAttr"));
							}
							
							if (adJson.has("trackingType"))
							{
								ad.setTrackingType(adJson.getString("trackingType"));
							}
							
							CampaignInfo campaign = new CampaignInfo();
							
							if (adJson.has("utmCampaign"))
							{
								campaign.setCampaign(adJson.getString("utmCampaign"));
							}
							
							if (adJson.has("utmContent"))
							{
								campaign.setContent(adJson.getString("utmContent"));
							}
							
							if (adJson.has("utmSource"))
							{
								campaign.setSource(adJson.getString("utmSource"));
							}
							
							if (adJson.has("utmMedium"))
							{
								campaign.setMedium(adJson.getString("utmMedium"));
							}
							
							if (adJson.has("utmCustom"))
							{
								campaign.setCustom(adJson.getString("utmCustom"));
							}
							
							ad.setCampaign(campaign);
							
							ImageAsset image = new ImageAsset();
							if (adJson.has("imgSize"))
							{
								image.setSize(adJson.getString("imgSize"));
							}
							
							if (adJson.has("imgUrl"))
							{
								image.setUrl(adJson.getString("imgUrl"));
							}
							
							ad.setImage(image);
							
							// The list is created only when an ad parses, so null means nothing
							// was loaded.
							if (ads == null)
							{
								ads = new ArrayList();
							}
							
							ads.add(ad);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return ads;
	}
}
