/*
 * Reader bound to a location whose constructor also records an API key.
 */
package com.valneno.reader;

public class WeatherInfoData extends AbstractWeatherReader {

	private static String apiKey = "";
	private static final String[] xpaths = { "//humidity[@data]", "//temp_C[@data]", "//temp_F[@data]", "//weather[@data]", "//wind_condition[@data]" };
	private String tokenExpired = "token_expired";

	public WeatherInfoData(String location, String apiKey) {
		super(location);
		// apiKey is static, so each new instance overwrites the key for every other instance.
		WeatherInfoData.apiKey = apiKey;
	}

	public String toString() {
		return "GoogleWeatherReader for location: " + location;
	}

}
