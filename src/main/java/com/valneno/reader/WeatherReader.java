/*
 * Keeps one shared WeatherForecast and returns it for the requested location. A repeat request for
 * the same location reuses that forecast. It reloads from the network when the cached XML row is
 * missing or older than cacheTimeout, and otherwise reparses the stored XML. A new location
 * replaces the forecast and loads it at once. All of this state is static, so the method is
 * synchronized.
 */
package com.valneno.reader;

import android.content.Context;
import android.database.Cursor;

import com.valneno.WeatherForecast;
import com.valneno.utils.WeatherApiDB;

import org.w3c.dom.Document;

public class WeatherReader {
    private static WeatherForecast forecast;
    /**
     * Cache age limit in milliseconds (600000 = 10 minutes). The aCacheTimeOut argument is passed
     * only to new forecasts and never changes this value.
     */
    private static int cacheTimeout = 600000;
    static String query = "";
    static String apiKey = "";
	private static final String className = WeatherReader.class.getName();


	public static synchronized AbstractWeatherReader getWeatherReader(Context mContext, String aLocation, String aApiKey, int aCacheTimeOut) {

	    if(forecast instanceof AbstractWeatherReader && query.equals(aLocation.replace(" ", "%20"))) {
	    	long now = System.currentTimeMillis();
	    	WeatherApiDB mySqliteDB = null;
	    	Cursor xmlCursor = null;
	    	try {
	    		mySqliteDB = new WeatherApiDB(mContext);
	    		mySqliteDB.open();
	    		xmlCursor = mySqliteDB.queryXml();
	    		xmlCursor.moveToFirst();

	    		if(xmlCursor.getCount() > 0){
	    			// Columns follow queryXml's order: 0 is the xml and 1 its timestamp.
	    			Long time = xmlCursor.getLong(1);

	    			if((now - time) > cacheTimeout) { //Refresh cache if expired
	    				forecast.loadForecast();
	    			}
	    			else {
	    				Document doc = Utilities.parseString(xmlCursor.getString(0), true);
	    				forecast.parseForecast(doc);
	    			}
	    		} else {
	    			forecast.loadForecast();
	    		}
	    	} catch (Exception e) {
	    		e.getStackTrace();
	    	} finally {
	    		if (xmlCursor != null) xmlCursor.close();
	    		if (mySqliteDB != null) mySqliteDB.close();
	    	}
	    } else {

	    	// Spaces are encoded so the stored query matches later requests, e.g. "New York"
	    	// becomes "New%20York".
	    	query = aLocation.replace(" ", "%20");
	    	apiKey = aApiKey;
	    	forecast = new WeatherForecast(mContext, query, apiKey, aCacheTimeOut);
	    	forecast.loadForecast();
	    }
		return forecast;
	}

}
