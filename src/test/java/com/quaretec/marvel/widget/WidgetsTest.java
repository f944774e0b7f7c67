/*
 * Places widgets through Robolectric's AppWidgetManager shadow and follows them the way Android
 * does. The provider's update starts a service by intent, runStartedService resolves that intent
 * through the manifest and runs the service, and the test then reads the views the service pushed.
 * A context shadow lets implicit service starts through below target SDK 21, AsyncTasks run
 * inline, and a local server answers ad and weather requests with fixed conditions for two places.
 * The sticker widgets are checked before and after the subscription flag; the weather widget is
 * checked for its forecast, its behaviour offline and its minute alarm.
 */
package com.quaretec.marvel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;
import com.quaretec.marvel.activity.Settings;

import localserver.AdEndpoints;
import localserver.LocalServer;
import localserver.WeatherEndpoints;
import localserver.WeatherEndpoints.Conditions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The home-screen widgets as Android drives them: a placed widget's update starts the update
 * service its manifest entry names, and the service's views are what the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.PlatformServiceStarts.class)
public class WidgetsTest {
	/** Robolectric refuses every implicit service start; Android does so only from target SDK 21. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class PlatformServiceStarts extends ShadowContextImpl {
		/**
		 * Below SDK 21 the check is skipped, so the widgets' implicit start intents reach their
		 * services; from 21 on, Robolectric's check applies unchanged.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow places widgets, hands back their providers and keeps the last views each widget
	 * was given.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

	@Before
	public void startServer() throws Exception {
		// AsyncTask background work runs on the calling thread, and its results are posted to the
		// main looper, which runStartedService then idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AdEndpoints.install();
		// Each place takes a name, a latitude and a longitude, then two Conditions; the first
		// temperature, 21 here, is what the widget is later checked to show.
		WeatherEndpoints.place("Montreal", 45.5, -73.57, new Conditions(21, 0, 113, "Clear", 40, "NW 10 km/h"),
				new Conditions(12, 24, 116, "Partly cloudy", 55, "W 5 km/h"));
		// These coordinates match the "48.86,2.44" city the test switches to later, and its first
		// temperature, -3, is the value checked after the switch.
		WeatherEndpoints.place("Montreuil", 48.86, 2.44, new Conditions(-3, 0, 326, "Light snow", 90, "N 20 km/h"),
				new Conditions(-5, 1, 326, "Light snow", 90, "N 20 km/h"));
		WeatherEndpoints.install();
		// The endpoints are installed before the server starts, so its first request already finds
		// them.
		LocalServer.start(0);
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	/** Runs the update service that the provider started, found through the manifest, as Android would. */
	@SuppressWarnings("unchecked")
	private void runStartedService() throws Exception {
		// Takes the oldest service start not yet taken, so each call handles one start.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Resolves the intent the way the package manager would, implicit actions included; a null
		// means no manifest entry matches, and the failure reports the action.
		ResolveInfo found = context.getPackageManager().resolveService(start, 0);
		assertNotNull(start.getAction(), found);
		// The service class named in the manifest is loaded and run through create and one start
		// command with start id 1.
		Robolectric.buildService((Class<? extends Service>) Class.forName(found.serviceInfo.name), start)
				.create().startCommand(0, 1);
		// Runs whatever the service posted to the main thread, so its views reach the widget.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView image(int widgetId, int viewId) {
		ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(viewId);
		// A hidden image fails here, before its pixel or its click is read.
		assertEquals(View.VISIBLE, image.getVisibility());
		return image;
	}

	private static int pixel(ImageView image) {
		// Only the top-left pixel is compared, and the locked and unlocked stickers differ there.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private String clickTarget(ImageView view) {
		// performClick fires the pending intent set on the view, and the class of the started
		// activity shows where the tap leads.
		view.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void stickerWidgetsShowTheLockedStickerUntilSubscribed() throws Exception {
		Class<?>[] providers = {HulkStickerWidgetProvider.class, IronManStickerWidgetProvider.class,
				DrDoomStickerWidgetProvider.class, ThorStickerWidgetProvider.class, WolverineStickerWidgetProvider.class};
		int[] ids = new int[providers.length];
		int locked = 0;
		for (int i = 0; i < providers.length; i++) {
			// Placing the widget with the sticker layout triggers the update that starts the
			// service run next.
			ids[i] = widgets.createWidget(providers[i].asSubclass(AppWidgetProvider.class), R.layout.sticker_widget);
			runStartedService();
			ImageView sticker = image(ids[i], R.id.imgSticker);
			// locked keeps only the last widget's pixel, and the later loop compares each
			// subscribed sticker with that one value.
			locked = pixel(sticker);
			assertEquals(MarvelStore.class.getName(), clickTarget(sticker));
		}

		// the test's own purchase; the app announces it with the preferences event
		context.getSharedPreferences("marvel_settings", 0).edit().putBoolean("isSubscribed", true).commit();
		for (int i = 0; i < providers.length; i++) {
			// The preferences event is delivered to each provider directly, and each start it
			// triggers is run at once.
			widgets.getAppWidgetProviderFor(ids[i]).onReceive(context, new Intent("com.syvavo.event.preferences"));
			runStartedService();
			ImageView sticker = image(ids[i], R.id.imgSticker);
			// Once subscribed, every sticker's image changes and a tap opens the settings instead
			// of the store.
			assertNotEquals(providers[i].getSimpleName(), locked, pixel(sticker));
			assertEquals(Settings.class.getName(), clickTarget(sticker));
		}
	}

	@Test
	public void weatherWidgetShowsTheCitysWeatherAndKeepsItWithoutNetwork() throws Exception {
		// the test's own purchase of the gold widgets, and the city as the settings store it
		context.getSharedPreferences("marvel_settings", 0).edit().putBoolean("isWidgetsUnlocked", true)
				.putString("last_city", "45.5,-73.57").commit();
		int id = widgets.createWidget(WeatherWidgetProvider.class, R.layout.weather_widget);
		// the first update starts the forecast fetch; the minute tick after it shows the result
		runStartedService();
		// The provider is kept so the minute ticks can be sent to it directly.
		WeatherWidgetProvider provider = (WeatherWidgetProvider) widgets.getAppWidgetProviderFor(id);
		provider.onReceive(context, new Intent(WeatherWidgetProvider$UpdateService.ACTION_MY_TIME_TICK));
		runStartedService();

		// The forecast is read from static fields of the update service, not from the widget's
		// views.
		assertEquals(21, WeatherWidgetProvider$UpdateService.currentTemp);
		assertEquals(context.getString(R.string.weather_dec_clear), WeatherWidgetProvider$UpdateService.weatherDescription);
		assertNotNull(image(id, R.id.widget_weather_icon).getDrawable());
		assertEquals(Settings.class.getName(), clickTarget(image(id, R.id.widget_settings_button)));

		// another city is chosen while the network is down: the widget keeps the forecast it has
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		context.getSharedPreferences("marvel_settings", 0).edit().putString("last_city", "48.86,2.44").commit();
		provider.onReceive(context, new Intent(WeatherWidgetProvider$UpdateService.ACTION_MY_TIME_TICK));
		runStartedService();
		// The values are still the first city's: with no network the new city is not fetched, and
		// the old forecast stays.
		assertEquals(21, WeatherWidgetProvider$UpdateService.currentTemp);
		assertEquals(context.getString(R.string.weather_dec_clear), WeatherWidgetProvider$UpdateService.weatherDescription);

		// back online, the next tick fetches the new city's weather
		shadowOf(cm).setActiveNetworkInfo(online);
		provider.onReceive(context, new Intent(WeatherWidgetProvider$UpdateService.ACTION_MY_TIME_TICK));
		runStartedService();
		// As with the first city, the first tick back online starts the fetch and the second one
		// shows the result.
		provider.onReceive(context, new Intent(WeatherWidgetProvider$UpdateService.ACTION_MY_TIME_TICK));
		runStartedService();
		assertEquals(-3, WeatherWidgetProvider$UpdateService.currentTemp);
		assertEquals(context.getString(R.string.weather_dec_light_snow), WeatherWidgetProvider$UpdateService.weatherDescription);

		// the first widget placed sets the clock's tick at the next whole minute
		SystemClock.setCurrentTimeMillis(1400000045500L); // 16:54:05.5 UTC
		provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		// 1400000045500 is 5.5 s past a whole minute, so the next minute is 54.5 s later:
		// 1400000045500 + 54500 = 1400000100000.
		assertEquals(1400000100000L, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime);
	}
}
