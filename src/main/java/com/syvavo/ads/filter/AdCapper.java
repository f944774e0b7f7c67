/*
 * Caps how many ads may be shown in a time window of whole days, reading a limit and a range in
 * days from the capping.xml asset. canShowAd loads that config through loadCappingConfig and keeps
 * the window's start date and the shown count in the "adCapper" preferences. When the window is
 * unset or isDurationExpired reports it over, it restarts the window at a count of 0. It then
 * denies the ad once the count reaches the limit, or else increments the count. All state is held
 * in static fields shared by every caller.
 */
package com.syvavo.ads.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdCapper 
{
	private static SharedPreferences prefs;
	
	private static int limit;
	private static int duration;
	private static int count = 0;
	
	private static String initDate;

	/**
	 * Each call that passes uses up one slot. Example with limit 3: the first three calls store
	 * counts 1, 2 and 3 and return true, and the fourth sees 3 >= 3 and returns false until the
	 * window expires.
	 */
	public static boolean canShowAd(Context ctx)
	{
		// Without a capping configuration every ad is allowed
		boolean allow = true;
		prefs = ctx.getSharedPreferences("adCapper", Context.MODE_PRIVATE);
		
		// When the asset cannot be opened or parsed, the config load returns false and capping is
		// skipped, so the ad is allowed.
		if (loadCappingConfig(ctx))
		{
			initDate = prefs.getString("capInitDate", "");
			if (initDate.equalsIgnoreCase("") || isDurationExpired(initDate))
			{
				Date now = new Date();
				initDate = now.toString();
				
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("capInitDate", initDate);
				edit.putInt("capCount", 0);
				
				edit.commit();
				
				Log.v("Capping Initialized", initDate);
			}
			
			// The count is read after any reset, so a new window starts from 0.
			count = prefs.getInt("capCount", 0);
				
			if (count >= limit)
			{
				allow = false;
				Log.v("Capping Failed", "No More Ads");
			}
			else
			{
				SharedPreferences.Editor edit = prefs.edit();
				count++;
				edit.putInt("capCount", count);
				edit.commit();
				
				Log.v("Capping Passed", "Ads are fun!!!");
			}
		}
		
		return allow;
	}
	
	private static boolean isDurationExpired(String initDate)
	{
		Date now = new Date();
		// Parses the Date.toString() text stored in canShowAd, so both ends must keep that format;
		// text that cannot be read starts a new window.
		Date init;
		try
		{
			init = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(initDate);
		}
		catch (ParseException e)
		{
			return true;
		}
		
		long diff = now.getTime() - init.getTime();
		
		// Integer division truncates to whole days. With a range of 2, a window begun 47 hours ago
		// gives 1 day and is not expired, while at 48 hours it gives 2 and is expired.
		long diffDays = diff / (24 * 60 * 60 * 1000);
		
		if (diffDays >= duration)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true after a full parse even if the limit or range tags are absent. In that case
	 * those statics keep their earlier values, which are 0 on the first load.
	 */
	private static boolean loadCappingConfig(Context context)
	{
		boolean isLoaded = false;
		XmlPullParser parser = null;

		try
		{
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(context.getAssets().open("capping.xml"), null);

			String tag = null;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					tag = parser.getName();
				}
				else if (eventType == XmlPullParser.TEXT && tag != null)
				{
					if (tag.equalsIgnoreCase("limit"))
					{
						limit = Integer.parseInt(parser.getText());
						Log.v("Cap Limit", "Limit:" + limit);
					}
					else if (tag.equalsIgnoreCase("range"))
					{
						duration = Integer.parseInt(parser.getText());
						Log.v("Cap Duration", "Days:" + duration);
					}
				}
				else if (eventType == XmlPullParser.END_TAG && tag != null)
				{
					// Clearing the tag at its end stops the whitespace text that follows the
					// element from reaching Integer.parseInt under the same tag name.
					if (tag.equalsIgnoreCase("limit"))
					{
						tag = null;
					}
					else if (tag.equalsIgnoreCase("range"))
					{
						tag = null;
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
