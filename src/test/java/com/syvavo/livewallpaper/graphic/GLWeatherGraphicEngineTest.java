/*
 * Serves weather for two cities from the local server, builds the weather scenario and attaches it
 * to a renderer. It checks that the sky engine shows the texture of the configured city's
 * condition. The texture changes on first attach and again when the settings broadcast names a new
 * city.
 */
package com.syvavo.livewallpaper.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.Scenario;
import com.syvavo.livewallpaper.scenario.ScenarioBuilder;
import com.syvavo.livewallpaper.scenario.ScenarioTest;

import localserver.LocalServer;
import localserver.WeatherEndpoints;
import localserver.WeatherEndpoints.Conditions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GLWeatherGraphicEngineTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void engineShowsTheTextureOfTheConfiguredCitysCondition() throws Exception {
		// Montreal is given rain and Oslo snow, so each city maps to a distinct texture name that
		// the assertions can tell apart.
		WeatherEndpoints.place("Montreal", 45.5, -73.57, new Conditions(12, 0, 296, "Rain", 80, "W 5 km/h"));
		WeatherEndpoints.place("Oslo", 59.9, 10.75, new Conditions(-4, 0, 326, "Snow", 90, "N 10 km/h"));
		WeatherEndpoints.install();
		LocalServer.start(0);
		// The engine reads the city from the "city" key of these preferences. commit writes it
		// synchronously, before the scenario is built.
		context.getSharedPreferences("livegarden_settings", 0).edit().putString("city", "Montreal").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The scenario file is written to external storage, which the mounted state above makes
		// available.
		ScenarioTest.store("weather_scenario", "scenario/weather_scenario.json");
		Scenario scenario = ScenarioBuilder.INSTANCE.buildScenario(context, "weather_scenario");
		GLWeatherGraphicEngine sky = (GLWeatherGraphicEngine) scenario.findLayer("sky").getEngine();
		GLGenericRenderer renderer = new GLGenericRenderer(context);
		try {
			// Attaching starts the timer, which reads the city's weather at once.
			scenario.attachRenderer(context, renderer);
			// The timer fetches on another thread, so this polls for up to 500 × 10 ms, about five
			// seconds, before failing.
			for (int i = 0; !sky.getCurrentTexture().getName().equals("rain"); i++) {
				assertTrue("timed out", i < 500);
				Thread.sleep(10);
			}
			// A texture change also marks the engine dirty, so the renderer redraws it.
			assertTrue(sky.isDirty());

			// A new city in the settings is read at once.
			context.getSharedPreferences("livegarden_settings", 0).edit().putString("city", "Oslo").commit();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.homeapp.event.preferences"));
			// Idling the main looper delivers the local broadcast, so the Oslo fetch completes
			// before the next assertion without polling.
			ShadowLooper.idleMainLooper();
			assertEquals("snow", sky.getCurrentTexture().getName());
		} finally {
			// Cleanup runs even on failure, so the timer, renderer and server don't outlive this
			// case.
			sky.stopTimer();
			scenario.releaseRenderer(context, renderer);
			LocalServer.stop();
		}
	}
}
