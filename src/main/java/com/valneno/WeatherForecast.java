package com.valneno;

import android.content.Context;
import android.database.Cursor;

import com.valneno.reader.AbstractWeatherReader;
import com.valneno.reader.Utilities;
import com.valneno.reader.WeatherForecastModel;
import com.valneno.utils.NetworkStatus;
import com.valneno.utils.WeatherApiDB;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The forecast of one location: loads the forecast XML from the weather service, keeps it in the
 * weather_xml cache and parses it into the model. Every value in the XML is the "data" attribute
 * of its element: current_condition holds the current weather, and each forecast_conditions one
 * day (temp_C/temp_F its low, temp_max_C/temp_max_F its high); request/query names the location
 * the answer is for.
 */
public class WeatherForecast extends AbstractWeatherReader {

	/**
	 * Location first, then key. Neither is encoded here, so the location must arrive URL-encoded;
	 * isForThisLocation turns "%20" back into spaces.
	 */
	public static final String forecastUrl = "http://api.weather.example/weather/forecast/?q=%s&key=%s&format=xml";

	private final Context context;
	private final String apiKey;
	private final int cacheTimeout;

	public WeatherForecast(Context context, String aLocation, String apiKey, int cacheTimeout) {
		super(aLocation);
		this.context = context;
		this.apiKey = apiKey;
		this.cacheTimeout = cacheTimeout;
	}

	/**
	 * The cached XML is used when it answers this location and is younger than the cache
	 * timeout; otherwise a new one is downloaded and cached. With no network, or when the download
	 * gives no forecast, the cached forecast of this location is used whatever its age.
	 */
	public void loadForecast() {
		WeatherApiDB db = new WeatherApiDB(context).open();
		Cursor cursor = db.queryXml();
		String cachedXml = null;
		long cachedTime = 0;
		// Only the first row is read. The table holds one cached answer for whichever location was
		// fetched last.
		boolean hasRow = cursor.moveToFirst();
		if (hasRow) {
			cachedXml = cursor.getString(0);
			// Column 0 is the XML and column 1 its time in milliseconds. With no row the time
			// stays 0, so the age test always fails over to a download.
			cachedTime = cursor.getLong(1);
		}
		cursor.close();

		Document cached = cachedXml != null ? Utilities.parseString(cachedXml, true) : null;
		// A cached answer for another location counts as no cache, even when there is no network.
		if (cached != null && !isForThisLocation(cached))
			cached = null;

		// Compares age in milliseconds against cacheTimeout.
		if (cached == null || System.currentTimeMillis() - cachedTime > cacheTimeout) {
			if (new NetworkStatus().isNetworkAvailable(context)) {
				String xml = Utilities.fetchUrl(String.format(forecastUrl, location, apiKey));
				Document doc = xml != null ? Utilities.parseString(xml, true) : null;
				// Only answers with current conditions are stored, so an error answer never
				// replaces a good cache.
				if (doc != null && doc.getElementsByTagName("current_condition").getLength() > 0) {
					// Updating when a row exists keeps the table to the one row read above.
					if (hasRow)
						db.updateXml(xml);
					else
						db.insertXml(xml);
					cached = doc;
				}
			}
		}
		db.close();

		// When nothing was loaded, forecastModel keeps its earlier value, which may be null.
		if (cached != null)
			parseForecast(cached);
	}

	/**
	 * Fills the model from a forecast document; a document without current conditions (the
	 * service's error answer) leaves the model as it was.
	 */
	public void parseForecast(Document doc) {
		if (doc == null)
			return;
		NodeList current = doc.getElementsByTagName("current_condition");
		if (current.getLength() == 0)
			return;

		// getElementsByTagName searches all descendants, so the first current_condition in
		// document order is used.
		WeatherForecastModel model = readConditions((Element) current.item(0));
		NodeList days = doc.getElementsByTagName("forecast_conditions");
		for (int i = 0; i < days.getLength(); i++) {
			model.addForecast(readConditions((Element) days.item(i)));
		}
		forecastModel = model;
	}

	private boolean isForThisLocation(Document doc) {
		String query = data(doc.getDocumentElement(), "query");
		// Case is ignored and only "%20" is decoded: "New%20York" matches the query "new york",
		// but other escapes stay as they are.
		return query != null && query.equalsIgnoreCase(location.replace("%20", " "));
	}

	private static WeatherForecastModel readConditions(Element e) {
		WeatherForecastModel model = new WeatherForecastModel();
		model.setObservationTime(data(e, "observation_time"));
		model.setForecastDate(data(e, "date"));
		model.setTime(data(e, "time"));
		model.setTempC(data(e, "temp_C"));
		model.setTempF(data(e, "temp_F"));
		model.setTempMaxC(data(e, "temp_max_C"));
		model.setTempMaxF(data(e, "temp_max_F"));
		model.setHumidity(data(e, "humidity"));
		model.setWindCondition(data(e, "wind_condition"));
		model.setWeatherCode(data(e, "weatherCode"));
		model.setCondition(data(e, "weather"));
		return model;
	}

	/**
	 * The "data" attribute of the first element of that name under parent, or null.
	 */
	private static String data(Element parent, String tag) {
		// Searches all descendants, not just direct children.
		NodeList nodes = parent.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return null;
		Element e = (Element) nodes.item(0);
		// A missing attribute gives null here rather than the empty string that getAttribute
		// returns.
		return e.hasAttribute("data") ? e.getAttribute("data") : null;
	}
}
