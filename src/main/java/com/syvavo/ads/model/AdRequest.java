/*
 * Singleton that serves ad lists for a zone, trying the "ads_cache" preferences first and asking
 * the provider only on a miss. A fetched list is then cached. The provider is created in
 * getInstance, so requestAds works only on an instance obtained there.
 */
package com.syvavo.ads.model;

import android.content.Context;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.provider.HappAdProvider;

import java.util.List;

public class AdRequest implements IAdRequest
{
	private static IAdRequest provider;
	private static AdRequest instance;

	private AdRequest() {}

	public static AdRequest getInstance()
	{
		if (instance == null)
		{
			instance = new AdRequest();
		}

		// A new provider replaces the static one on every call, even when the instance already
		// exists.
		provider = AdRequest.createProvider("happ_imageServer");

		return instance;
	}

	/**
	 * @see com.syvavo.ads.model.IAdRequest#requestAds(android.content.Context,
	 *      java.lang.String, int, java.lang.String)
	 */
	@Override
	public List requestAds(Context context,  String url, int zoneId, String filename)
			throws InvalidConfigurationException
	{
		List ads = null;
		
		// 3600000 ms is one hour, so cached ads are reused for up to an hour.
		ads = Ad.loadCachedAds(context, zoneId, "ads_cache", 3600000L);

		if (ads == null)
		{
			ads = provider.requestAds(context, url, zoneId, filename);
			Ad.cacheAds(context, ads, zoneId, "ads_cache");
		}
		
		return ads;
	}

	public static IAdRequest createProvider(String name)
	{
		if (name.equalsIgnoreCase("happ_imageServer"))
		{
			return new HappAdProvider();
		}

		// Any other name yields null.
		return null;

	}
}
