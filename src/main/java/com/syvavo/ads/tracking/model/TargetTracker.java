/*
 * Builds the tracking query fragment appended to ad URLs, choosing its format by provider name:
 * kko, pixel, referrer or utmInfo. The pixel format also fires a pixel through PixelCodeLogger. An
 * unrecognised provider yields null.
 */
package com.syvavo.ads.tracking.model;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.provider.PixelCodeLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TargetTracker implements ITargetTracker {

	private static TargetTracker instance;

	private TargetTracker() {

	}

	public static synchronized TargetTracker getInstance() {
		if (instance == null) {
			instance = new TargetTracker();
		}

		return instance;
	}

	public String trackTarget(Context context, String provider,
			CampaignInfo info) {
		return buildTargetParams(context, provider, info);
	}

	private String buildTargetParams(Context context, String provider,
			CampaignInfo info) {
		String param = null;

		// provider must not be null; OpenUrlAdTarget checks this before calling.
		if (provider.equalsIgnoreCase("kko")) {
			param = buildKkoParam(context, info);
		} else if (provider.equalsIgnoreCase("pixel")) {
			param = buildPixelParam(context, info);
			PixelCodeLogger.firePixel(context, info);
		} else if (provider.equalsIgnoreCase("referrer")) {
			param = buildReferrerParam(info);
		} else if (provider.equalsIgnoreCase("utmInfo")) {
			param = buildUtmParam(info);
		}

		Log.v("Traget Tracker", provider + ": " + param);
		return param;
	}

	private String buildKkoParam(Context context, CampaignInfo info) {
		String kkoParam = null;

		if (info != null) {
			String partner = null;
			try {
				partner = AdInitializer.getKkoPrefix(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty prefix, or a lookup that threw, falls back to the fixed "Gc_vendor_"
			// prefix.
			if (partner == null || partner.equalsIgnoreCase("")) {
				partner = "Gc_vendor_";
			}
			// For example, content "Big Banner" and source "a.b.c" give "&mc=" + prefix +
			// "Big_Banner_a_b_c". Spaces in content become underscores before encoding, and dots
			// in source become underscores. content and source must be non-null.
			kkoParam = "&mc=" + partner + URLEncoder.encode(info.getContent().replace(" ", "_"))
					+ "_"
					+ info.getSource().replace(".", "_");
		}

		return kkoParam;

	}

	private String buildReferrerParam(CampaignInfo info) {
		String referrer = null;

		if (info != null) {
			String utmParams = CampaignInfo.toUrlParams(info);
			String utmParamsEncoded = "";
			try {
				// The utm fragment is encoded again as one value, so its "&" and "=" become %26
				// and %3D inside the single referrer parameter.
				utmParamsEncoded = URLEncoder.encode(utmParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			referrer = "&referrer=" + utmParamsEncoded;
		}

		return referrer;
	}

	private String buildPixelParam(Context context, CampaignInfo info) {
		String pixelParam = null;

		if (info != null) {
			pixelParam = "&pixel=" + PixelCodeLogger.buildPixelKey(context, info);
		}

		return pixelParam;
	}

	private String buildUtmParam(CampaignInfo info) {
		String utmParamString = null;

		// Unlike the other formats, this fragment has no leading "&" unless campaign is empty, and
		// info must not be null.
		utmParamString = CampaignInfo.toUrlParams(info);

		return utmParamString;
	}

}
