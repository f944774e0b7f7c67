package com.valneno;

import android.content.Context;

import com.valneno.reader.AbstractWeatherReader;
import com.valneno.reader.WeatherForecastModel;
import com.valneno.reader.WeatherReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the weather reader for the app: the forecast of a location (a city name or
 * "lat,lon"), cached for ten minutes by WeatherReader.
 */
public class WeatherApi {

	/**
	 * 600000 ms is ten minutes.
	 */
	private static final int CACHE_TIMEOUT = 600000;

	private final String apiKey;

	public WeatherApi(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * The current conditions first, then up to the given number of forecast days; null when no
	 * forecast could be had for the location.
	 */
	public List fetchForecast(Context context, String location, int days) {
		AbstractWeatherReader reader = WeatherReader.getWeatherReader(context, location, apiKey, CACHE_TIMEOUT);
		// A location with no forecast gives null here and from this method.
		WeatherForecastModel model = reader.getForecastModel();
		if (model == null)
			return null;

		List forecasts = new ArrayList();
		forecasts.add(model);
		List nextDays = model.getForecasts();
		// Capped by both bounds: days 3 with 5 forecast days gives 4 entries. Days 0 or less gives
		// the current conditions only.
		for (int i = 0; i < days && i < nextDays.size(); i++) {
			forecasts.add(nextDays.get(i));
		}
		return forecasts;
	}
}
