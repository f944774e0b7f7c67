package com.syvavo.livewallpaper.probe.weather;

/**
 * The weather of a place as the engine reads it: its condition ("Sunny", "Rain", "Partly Cloudy",
 * ...). The weather service's com.valneno.reader.WeatherForecastModel is one.
 */
public interface WeatherModel {

	/**
	 * Free text from the service, not a fixed set of values.
	 */
	String getCondition();
}
