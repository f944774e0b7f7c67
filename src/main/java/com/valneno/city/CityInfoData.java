package com.valneno.city;

import com.valneno.reader.Utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * City search: building it asks the weather service for the cities matching the query (already
 * URL-encoded by the caller) and keeps their names and coordinates ("lat,lon"), index for index.
 * No match, or a failed request, leaves both arrays empty.
 */
public class CityInfoData {

	/**
	 * The query is inserted as given, so the caller's URL-encoding is what the service receives.
	 */
	private static final String searchUrl = "http://api.weather.example/weather/search/?query=%s&key=%s&format=xml";

	private String[] cityNames = new String[0];
	private String[] cityCoordinates = new String[0];

	public CityInfoData(String query, String apiKey) {
		String xml = Utilities.fetchUrl(String.format(searchUrl, query, apiKey));
		Document doc = xml != null ? Utilities.parseString(xml, true) : null;
		if (doc == null)
			return;

		NodeList results = doc.getElementsByTagName("result");
		// Both arrays are sized alike, so a name and its coordinates share an index.
		cityNames = new String[results.getLength()];
		cityCoordinates = new String[results.getLength()];
		for (int i = 0; i < results.getLength(); i++) {
			Element result = (Element) results.item(i);
			cityNames[i] = data(result, "areaName");
			// A result lacking a latitude or longitude element puts the text "null" in its place,
			// e.g. "null,2.35".
			cityCoordinates[i] = data(result, "latitude") + "," + data(result, "longitude");
		}
	}

	/**
	 * The arrays themselves are returned, so callers share them with this object.
	 */
	public String[] getCityNames() {
		return cityNames;
	}

	public String[] getCityCoordinates() {
		return cityCoordinates;
	}

	private static String data(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		// Unlike WeatherForecast.data, an element without a "data" attribute gives "".
		return nodes.getLength() > 0 ? ((Element) nodes.item(0)).getAttribute("data") : null;
	}
}
