/*
 * Fetches a weather forecast off the main thread for the widget update service and publishes the
 * result through static fields shared with WeatherWidgetProvider. doInBackground resolves the
 * location from stored preferences into currentLocation, then asks WeatherApi for a forecast and
 * stores it in forecasts. onPostExecute runs on the main thread: when forecasts exist it sets
 * weatherCode from the first one and clears needsWeatherUpdate, and it always clears updating so a
 * later render can launch another task.
 */
package com.quaretec.marvel.widget;

import static com.quaretec.marvel.widget.WeatherWidgetProvider.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quaretec.marvel.R;
import com.valneno.WeatherApi;
import com.valneno.reader.WeatherForecastModel;

import java.util.List;

public class WeatherWidgetProvider$UpdateService$UpdateWeatherDataTask extends AsyncTask {

	final WeatherWidgetProvider$UpdateService service;

	protected WeatherWidgetProvider$UpdateService$UpdateWeatherDataTask(WeatherWidgetProvider$UpdateService service) {
		this.service = service;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return updateWeatherData((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showWeatherResult((Void) result);
	}

	protected Void updateWeatherData(Void... params) {
		Log.v("WIDGET", "Update Weather Info");
			// In GPS mode the stored "lat,long" written by requestLocation wins, and the previous
			// currentLocation is kept when none is stored. In city mode last_city is used and
			// copied into defaultCity. An empty result falls back to defaultCity below.
			SharedPreferences sharedPreferences = appContext.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		if(useGps) {
			currentLocation = sharedPreferences.getString("last_location", currentLocation);
			Log.v("WIDGET", "Using GPS with location :> " + currentLocation);
		} else {
			currentLocation = sharedPreferences.getString("last_city", defaultCity);
			defaultCity = currentLocation;
			Log.v("WIDGET", "Using City Setting with location :> " + currentLocation);
		}
		if(currentLocation == null || currentLocation.equalsIgnoreCase("")) {
			currentLocation = defaultCity;
		}
		Log.v("WIDGET", "Checking for weather update..." + currentLocation);


		List latestForecasts = null;
		if(weatherApi != null) {
			latestForecasts = weatherApi.fetchForecast(appContext, currentLocation, 1);
			Log.v("WIDGET", "Forecast " + latestForecasts);
		} else {
			Log.v("WIDGET", "No current weather API loaded, loading new weather API!");
			// On this first pass the new client's result goes straight into forecasts, so
			// latestForecasts stays null and the "first forecast pull" message is logged.
			weatherApi = new WeatherApi(appContext.getResources().getString(R.string.weatherapi_api));

			if(weatherApi != null) {
				forecasts = weatherApi.fetchForecast(appContext, currentLocation, 1);
				Log.v("WIDGET", "Forecast " + forecasts);
			}
		}

		if (latestForecasts != null) {
			Log.v("WIDGET", "Weather changed, storing latest weather data to " + ((WeatherForecastModel) latestForecasts.get(0)).getCondition() + ", " + ((WeatherForecastModel) latestForecasts.get(0)).getTempC());
			forecasts = latestForecasts;
		} else {
			Log.v("WIDGET", "Weather poll failed or first forecast pull");
		}
		return null;
	}

	protected void showWeatherResult(Void result) {
		
		Log.v("WIDGET", "Weather update finished");

		if(forecasts != null) {

			// The code string of the first forecast is parsed to an int, and updateWeatherIcon
			// maps it to an icon on the next render.
			WeatherWidgetProvider$UpdateService.weatherCode = Integer.parseInt(((WeatherForecastModel) forecasts.get(0)).getWeatherCode());

			needsWeatherUpdate = false;
		}
		
		updating = false;

		super.onPostExecute(result);
	}}
