/*
 * Decides whether a campaign's ad may run on this device, using per-campaign filters read from the
 * filters.xml asset. isAdAllowed reloads the filters through loadFilters on every call into a
 * static map from the filter element's campaign attribute to a list of country and feature
 * strings. It then checks the device's ISO3 country and system features against the list for the
 * given title. Titles without a stored filter are always allowed.
 */
package com.syvavo.ads.filter;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdFilter 
{
	/**
	 * Maps a campaign name to its list of country and feature entries. Each load puts entries
	 * again, replacing the list for any campaign it finds.
	 */
	private static HashMap filters = new HashMap();
	
	/**
	 * Returns true when no filter exists for the title, when the device country is in its list, or
	 * when any entry names a feature the device has. Example: a list of [USA,
	 * android.hardware.camera] passes a device in the US, and passes a device elsewhere only if it
	 * has a camera.
	 */
	public static boolean isAdAllowed(Context ctx, String adTitle) 
	{
		boolean allow = false;
		boolean filterFound = false;
		
		// If the asset cannot be read or parsed, the whole check is skipped and the ad is allowed.
		if (loadFilters(ctx) && filters != null && filters.size() > 0)
		{
			if (filters.containsKey(adTitle))
			{
				filterFound = true;
				
				List allowed = (List)filters.get(adTitle);
				
				// getISO3Country yields three-letter codes such as "USA", so country entries must
				// use that form to match.
				if (allowed.indexOf(ctx.getResources().getConfiguration().locale.getISO3Country()) != -1)
				{
					Log.v("Filter Passed", "Passed");
					allow = true;
				}
				
				// Countries and features share one list, so every entry is also tried as a system
				// feature name.
				Iterator itr = allowed.iterator();
				while (itr.hasNext())
				{
					String feature = (String)itr.next();
					if (!feature.equalsIgnoreCase("") && ctx.getPackageManager().hasSystemFeature(feature))
					{
						allow = true;
					}
				}
				
			}
		}
		
		if (!filterFound || allow)
			return true;
		else
			return false;
	}
	
	private static boolean loadFilters(Context context)
	{
		boolean isLoaded = false;
		XmlPullParser parser = null;
		String adTitle = null;
		List filterList = null;

		try
		{
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(context.getAssets().open("filters.xml"), null);

			String currentTag, lastTag = null;
			
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					currentTag = parser.getName();
					lastTag = currentTag;
					
					if (lastTag.equalsIgnoreCase("filter"))
					{
						adTitle = parser.getAttributeValue(null, "campaign");
					}
				}
				else if (eventType == XmlPullParser.TEXT && lastTag != null)
				{
					if (lastTag.equalsIgnoreCase("country"))
					{
						if (filterList == null) filterList = new ArrayList();
						
						String country = parser.getText();
						if (country != null && !country.equalsIgnoreCase(""))
							filterList.add(country);
					}
					else if (lastTag.equalsIgnoreCase("feature"))
					{
						if (filterList == null) filterList = new ArrayList();
						
						String feature = parser.getText();
						if (feature != null && !feature.equalsIgnoreCase(""))
							filterList.add(feature);
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (parser.getName().equalsIgnoreCase("filter"))
					{
						// A filter with no non-empty entries is not stored, so its campaign stays
						// unfiltered and its ads are allowed.
						if (filterList != null && filterList.size() > 0)
						{
							filters.put(adTitle, filterList);
							
							adTitle = null;
							filterList = null;
						}
					}
					else if (parser.getName().equalsIgnoreCase("country") || parser.getName().equalsIgnoreCase("feature"))
					{
						// Clearing the tag stops the whitespace after the element from being read
						// as another entry.
						lastTag = null;
					}
				}
			}

			isLoaded = true;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException ex)
		{
			isLoaded = false;

			Log.v("No Config Found", ex.getMessage());
		}

		return isLoaded;
	}
}
