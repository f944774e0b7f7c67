/*
 * Serializable holder for one weather observation or forecast, with every value kept as a string.
 * A model can hold child models in its forecasts list, so a current-conditions model can carry a
 * list of forecast days. toString lists only some fields, and equals compares just condition,
 * weather code and both temperatures.
 */
package com.valneno.reader;

import com.syvavo.livewallpaper.probe.weather.WeatherModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherForecastModel implements Serializable, WeatherModel {

	private static final long serialVersionUID = 1783279176271688779L;
	private String tempC;
	private String humidity;
	private String tempF;
	private String tempMaxC;
	private String tempMaxF;
	private String windCondition;
	private String weatherCode;
	private String forecastDate;
	private String time;
	private String condition;
	private String observationTime;

	/**
	 * Raw list of child WeatherForecastModel entries. getForecasts returns this same list, so
	 * changes made through it reach the model, and addForecast drops null entries.
	 */
	private ArrayList forecasts = new ArrayList();

	public String getTempC() {
		return tempC;
	}

	public void setTempC(String tempC) {
		this.tempC = tempC;
	}

	public String getTempMaxC() {
		return tempMaxC;
	}

	public void setTempMaxC(String tempMaxC) {
		this.tempMaxC = tempMaxC;
	}

	public String getTempMaxF() {
		return tempMaxF;
	}

	public void setTempMaxF(String tempMaxF) {
		this.tempMaxF = tempMaxF;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getTempF() {
		return tempF;
	}

	public void setTempF(String tempF) {
		this.tempF = tempF;
	}

	public String getWindCondition() {
		return windCondition;
	}

	public void setWindCondition(String windCondition) {
		this.windCondition = windCondition;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setWeatherCode(String weatherCode) {
		this.weatherCode = weatherCode;
	}

	public String getWeatherCode() {
		return weatherCode;
	}

	public void setObservationTime(String observationTime) {
		this.observationTime = observationTime;
	}

	public void setForecastDate(String forecastDate) {
		this.forecastDate = forecastDate;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List getForecasts() {
		return this.forecasts;
	}

	public void addForecast(WeatherForecastModel forecast) {
		if (forecast != null)
			forecasts.add(forecast);
	}

	public String toString() {
		return describe();
	}

	/**
	 * Builds name=value pairs in a fixed order, each followed by ", ", so a non-empty result
	 * always ends with a trailing comma and space. Observation time, forecast date, time, weather
	 * code and condition are left out when null or empty.
	 */
	private String describe() {

		StringBuffer buffer = new StringBuffer();

		if (observationTime != null && !observationTime.equals(""))
			buffer.append("observationTime=" + observationTime + ", ");
		if (forecastDate != null && !forecastDate.equals(""))
			buffer.append("forecastDate=" + forecastDate + ", ");
		if (time != null && !time.equals(""))
			buffer.append("time=" + time + ", ");
		if (String.valueOf(tempC) != null && !String.valueOf(tempC).equals(""))
			buffer.append("tempC=" + tempC + ", ");
		if (String.valueOf(tempF) != null && !String.valueOf(tempF).equals(""))
			buffer.append("tempF=" + tempF + ", ");
		if (weatherCode != null && !weatherCode.equals(""))
			buffer.append("weatherCode=" + weatherCode + ", ");
		if (condition != null && !condition.equals(""))
			buffer.append("condition=" + condition + ", ");

		return buffer.toString();
	}

	public boolean equals(Object obj)
	{
		// A null obj is unequal; unset fields match only other unset fields.
		if(obj == null || getClass() != obj.getClass())
			return false;

		WeatherForecastModel model = (WeatherForecastModel)obj;
		// Only condition, weather code and the two temperatures count, compared
		// case-insensitively. Humidity, wind, maximums, dates and child forecasts are ignored, so
		// "Sunny"/"20" equals "SUNNY"/"20" even when humidity differs.
		if(sameIgnoreCase(getCondition(), model.getCondition()) && sameIgnoreCase(getWeatherCode(), model.getWeatherCode()) && sameIgnoreCase(getTempC(), model.getTempC()) && sameIgnoreCase(getTempF(), model.getTempF()))
			return true;
		else
			return false;
	}

	/**
	 * Null-aware comparison: two nulls match, but null and "" do not.
	 */
	private static boolean sameIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
