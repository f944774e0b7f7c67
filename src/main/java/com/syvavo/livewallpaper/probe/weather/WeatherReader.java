package com.syvavo.livewallpaper.probe.weather;

import com.valneno.WeatherForecast;
import com.valneno.reader.Utilities;

/**
 * Reads the current weather of a city from the weather service that com.valneno reads (the same
 * answer, parsed by its WeatherForecast). It keeps no cache and needs no Context: the engine asks
 * again every half hour.
 */
public class WeatherReader {

	private final WeatherModel weather;

	private WeatherReader(WeatherModel weather) {
		this.weather = weather;
	}

	/**
	 * Fetches the weather of the city; a reader whose weather is null when the service cannot be
	 * reached or does not know the city.
	 */
	public static WeatherReader loadWeather(String city) {
		// Only spaces are escaped. For example, "New York" becomes "New%20York".
		String query = city.replace(" ", "%20");
		WeatherForecast forecast = new WeatherForecast(null, query, "", 0);
		// fetchUrl returns the page itself, so this waits on the network. Keep it off the main
		// thread.
		String xml = Utilities.fetchUrl(String.format(WeatherForecast.forecastUrl, query, ""));
		// With no page, nothing is parsed and the model stays unset.
		if (xml != null) {
			forecast.parseForecast(Utilities.parseString(xml, true));
		}
		return new WeatherReader(forecast.getForecastModel());
	}

	public WeatherModel getWeather() {
		return weather;
	}
}
