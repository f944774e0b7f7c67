/*
 * Robolectric tests of the weather client against a local server seeded with two places whose
 * names both begin with "mont". They cover city search, forecast fetching with its SQLite cache
 * used when offline, and the Locator callback on a simulated fix. Places are registered before the
 * endpoints are installed and the server starts, and the server is stopped after each test.
 */
package com.valneno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valneno.city.CityInfoData;
import com.valneno.reader.WeatherForecastModel;
import com.valneno.utils.Locator;

import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.WeatherEndpoints;
import localserver.WeatherEndpoints.Conditions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Montreal gets two Conditions, today and the next day, while Montreuil gets one.
		WeatherEndpoints.place("Montreal", 45.5, -73.57, new Conditions(21, 0, 113, "Sunny", 40, "NW 10 km/h"),
				new Conditions(12, 24, 116, "Partly cloudy", 55, "W 5 km/h"));
		WeatherEndpoints.place("Montreuil", 48.86, 2.44, new Conditions(15, 0, 119, "Cloudy", 70, "S 8 km/h"));
		WeatherEndpoints.install();
		LocalServer.start(0);
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	@Test
	public void citySearchGivesTheServersMatchesAndNoneForAnEmptyQuery() {
		CityInfoData found = new CityInfoData("mont", "key");
		String[] names = found.getCityNames();
		String[] coordinates = found.getCityCoordinates();
		// Names and coordinates are parallel arrays whose order comes from the server, so
		// Montreal's index is looked up and Montreuil takes the other of the two.
		int montreal = Arrays.asList(names).indexOf("Montreal");
		assertEquals(2, names.length);
		assertEquals("45.5,-73.57", coordinates[montreal]);
		assertEquals("48.86,2.44", coordinates[1 - montreal]);

		// An empty query yields an empty array rather than null.
		assertArrayEquals(new String[0], new CityInfoData("", "key").getCityNames());
	}

	@Test
	public void forecastComesFromTheServerAndFromTheCacheWithoutNetwork() {
		WeatherApi api = new WeatherApi("key");
		List forecasts = api.fetchForecast(context, "Montreal", 1);
		WeatherForecastModel now = (WeatherForecastModel) forecasts.get(0);
		WeatherForecastModel tomorrow = (WeatherForecastModel) forecasts.get(1);
		// Fahrenheit is derived and rounded: 21 C is 69.8 F, giving "70"; tomorrow's maximum of 24
		// C is 75.2 F, giving "75".
		assertEquals(Arrays.asList("21", "70", "113", "Sunny"),
				Arrays.asList(now.getTempC(), now.getTempF(), now.getWeatherCode(), now.getCondition()));
		assertEquals(Arrays.asList("12", "24", "75"),
				Arrays.asList(tomorrow.getTempC(), tomorrow.getTempMaxC(), tomorrow.getTempMaxF()));

		// A place the server does not know gives null, not an empty list.
		assertNull(api.fetchForecast(context, "Atlantis", 1));

		// the server's weather changes, the cached forecast has expired and the network is down
		WeatherEndpoints.place("Montreal", 45.5, -73.57, new Conditions(-3, 0, 326, "Light snow", 90, "N 20 km/h"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("weather").getPath(), null, 0);
		// Zeroing every row's timestamp in weather_xml makes the cached Montreal forecast count as
		// expired.
		db.execSQL("UPDATE weather_xml SET timestamp = 0");
		db.close();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the expired cache is still returned (21, not the server's new
		// -3).
		assertEquals("21", ((WeatherForecastModel) api.fetchForecast(context, "Montreal", 1).get(0)).getTempC());

		Shadows.shadowOf(cm).setActiveNetworkInfo(online);
		// Once online again the expired entry is fetched anew and the new condition is returned.
		assertEquals("Light snow", ((WeatherForecastModel) api.fetchForecast(context, "Montreal", 1).get(0)).getCondition());
	}

	@Test
	public void locatorReportsTheFirstAccurateFix() {
		final float[] found = new float[2];
		// The callback gets longitude before latitude; found keeps that order, as the final
		// assertion expects.
		new Locator(context, (status, lon, lat) -> {
			found[0] = lon;
			found[1] = lat;
		});
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(-73.57);
		fix.setAccuracy(50);
		Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The simulated fix is delivered through the main looper, so it must idle before the
		// callback has run.
		ShadowLooper.idleMainLooper();

		assertArrayEquals(new float[] { -73.57f, 45.5f }, found, 0.001f);
	}
}
