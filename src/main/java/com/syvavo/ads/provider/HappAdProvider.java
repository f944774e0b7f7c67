/*
 * Fetches the ad setup for one zone and turns it into Ad objects. requestAds first calls
 * requestAdConfig, which POSTs the package name and zone id. requestAdConfig turns the
 * "invalid_credential" and "invalid_request" replies into InvalidConfigurationException and posts
 * once more on a token error. parseAds then reads the reply's "ads" array; for each entry it
 * builds an Ad with a CampaignInfo and one image that selectAsset picks by screen density. A null
 * or empty reply makes requestAds return null without parsing.
 */
package com.syvavo.ads.provider;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.IAdRequest;
import com.syvavo.ads.model.ImageAsset;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HappAdProvider implements IAdRequest{

	@Override
	public List<Ad> requestAds(Context context, String adType, int zoneId,
			String medium) throws InvalidConfigurationException
	{
		String result = requestAdConfig(context, zoneId);
		List<Ad> ads = null;

		if (result != null && !result.equalsIgnoreCase(""))
		{
			// The campaign's source is the host package name, and medium is passed through
			// unchanged to every ad's CampaignInfo.
			ads = parseAds(context, result, zoneId, adType, medium);
		}
		
		return ads;
	}
	
	/**
	 * A JSONException ends the loop and returns the ads built so far, or null if it hit the first
	 * entry. Missing keys are skipped, not treated as errors. An empty "ads" array also yields
	 * null, because the list is only created when the first ad is added.
	 */
	private List<Ad> parseAds(Context context, String result, int zoneId, String adType, String medium)
	{
		JSONObject tmpAd = null;
		JSONObject tmpObj = null;
		JSONArray finArray = null;
		JSONObject fullJson;
		List<Ad> ads = null;
		
		try {
			fullJson = new JSONObject(result);
			JSONArray mJsonArray = fullJson.getJSONArray("ads");

			for (int i = 0; i < mJsonArray.length(); i++)
			{
				tmpObj = mJsonArray.getJSONObject(i);

				tmpAd = (tmpObj.has("adType")) ? tmpObj.getJSONObject("adType")
						: null;
				JSONObject adTarget = (tmpObj.has("adTarget")) ? tmpObj
						.getJSONObject("adTarget") : null;
				finArray = (tmpObj.has("img")) ? tmpObj.getJSONArray("img")
						: null;

				Ad ad = new Ad();
				
				String adName = null;
				if (tmpObj != null && tmpObj.length() > 0 && tmpObj.has("adName"))
				{
					adName = tmpObj.getString("adName");
					ad.setAdName(adName);
				}
				
				if (tmpAd != null && tmpAd.length() > 0)
				{
					if (tmpAd.has("name"))
						ad.setAdType(tmpAd.getString("name"));

					if (tmpAd.has("attr"))
					{
						JSONArray array = tmpAd.getJSONArray("attr");
						// Only the first object of the "attr" array is kept, stored as its JSON
						// text; an empty array throws and ends parsing.
						ad.setAdTypeAttr(array.getJSONObject(0).toString());
					}
				}

				if (adTarget != null && adTarget.length() > 0)
				{
					if (adTarget.has("name"))
						ad.setAdTarget(adTarget.getString("name"));

					if (adTarget.has("trackingType"))
						ad.setTrackingType(adTarget.getString("trackingType"));
					
					if (adTarget.has("attr"))
					{
						JSONArray array = adTarget.getJSONArray("attr");
						ad.setAdTargetAttr(array.getJSONObject(0).toString());
					}
				}
				
				ad.setZoneId(zoneId);
				CampaignInfo campaignData = createCampaignInfo(context, adType, adName, medium);
				ad.setCampaign(campaignData);
				
				List<ImageAsset> assets = new ArrayList<ImageAsset>();
				
				if (finArray != null)
				{
					for (int j = 0; j < finArray.length(); j++)
					{
						ImageAsset asset = new ImageAsset();
						JSONObject tmp = finArray.getJSONObject(j);
						
						if (tmp.has("imgSizeCat"))
							asset.setSize(tmp.getString("imgSizeCat"));

						if (tmp.has("imgUrl"))
							asset.setUrl(tmp.getString("imgUrl"));
						
						assets.add(asset);
					}
				}
				
				// The density passed in is densityDpi, so the thresholds in selectAsset are
				// compared against dots per inch.
				ImageAsset finAsset = selectAsset(context, assets, context.getResources().getDisplayMetrics().densityDpi);
				ad.setImage(finAsset);

				if (ads == null)
				{
					ads = new ArrayList<Ad>();
				}
				
				ads.add(ad);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ads;
	}
	
	private static String requestAdConfig(Context context, int zoneId) throws InvalidConfigurationException
	{
		String result = null;
		
		String postData = String.format(
				"packageName=%s&zoneid=%s",
				context.getPackageName(), zoneId);
		
		result = NetworkUtil.postRequest(CommonUtil.getAdRequestUrl(context),
				postData);
		
		// Both error replies are matched case-insensitively against the whole string, while the
		// token check below matches any substring.
		if (result != null && !result.equalsIgnoreCase(""))
		{
			if(result.equalsIgnoreCase("invalid_credential"))
			{
				throw new InvalidConfigurationException("Invalid Credentials, please check your configuration keys.");
			} else
				if (result.equalsIgnoreCase("invalid_request"))
					{
						throw new InvalidConfigurationException("Invalid request, please check your request keys.");
					}
			
			// Retry once when the token was rejected
			if (result.contains("invalid_token") || result.contains("token_expired"))
			{
				// The second reply is returned as-is, without the error checks above being run on
				// it.
				result = NetworkUtil.postRequest(CommonUtil.getAdRequestUrl(context),
						postData);
			}
		}
		
		return result;
	}
	
	public CampaignInfo createCampaignInfo(Context context, String adType, String adName,
			String medium) {
		CampaignInfo campaignData = new CampaignInfo();
		campaignData.setCampaign(adType);
		campaignData.setContent(adName);
		campaignData.setSource(context.getPackageName());
		campaignData.setMedium(medium);
		
		return campaignData;
	}
	
	/**
	 * Returns the first asset whose size equals the requested one, ignoring case. Otherwise it
	 * returns the first asset in the list, and null only for an empty list. For example, with
	 * assets [small, large] and size "tablet", it returns the small one.
	 */
	private static ImageAsset findAssetBySize(List<ImageAsset> assets, String size)
	{
		ImageAsset finAsset = null;
		
		for (ImageAsset temp : assets)
		{
			if ((temp.getSize() != null) && (temp.getSize().equalsIgnoreCase(size)))
			{
				finAsset = temp;
				break;
			}
		}
		
		if (finAsset == null && assets.size() > 0)
			finAsset = assets.get(0);
		
		return finAsset;
	}
	
	/**
	 * Maps density to a size bucket, for example 213 dpi gives "large" and 320 dpi gives
	 * "extra_large". The tablet override then replaces whatever bucket was chosen. Returns null
	 * for a null or empty list without querying telephony.
	 */
	private static ImageAsset selectAsset(Context context, List<ImageAsset> assets, int density)
	{
		ImageAsset finAsset = null;
		
		if ((assets != null) && (assets.size() > 0))
		{
			String size = "small";
			if (density <= 120) {
				size = "small";
			} else if (density <= 160) {
				size = "medium";
			} else if (density <= 240) {
				size = "large";
			} else if (density > 240) {
				size = "extra_large";
			}

			// Devices without telephony are treated as tablets
			if (((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				size = "tablet";
			}
			
			Log.v("Size", size + " " + density);
			
			finAsset = findAssetBySize(assets, size);
		}
		
		return finAsset;
	}
}
