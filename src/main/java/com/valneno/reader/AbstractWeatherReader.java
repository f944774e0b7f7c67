/*
 * Holds the location given at construction and a forecast model that only subclasses can assign,
 * read back through getForecastModel.
 */
package com.valneno.reader;

public abstract class AbstractWeatherReader implements IWeatherReader {

	protected WeatherForecastModel forecastModel;
	protected String location;

	public AbstractWeatherReader(String aLocation) {
		this.location = aLocation;
	}

	public WeatherForecastModel getForecastModel() {
		return forecastModel;
	}

}
