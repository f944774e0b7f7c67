/*
 * Android service that redraws every weather widget instance from the provider's static state.
 * Each start with the update action builds one RemoteViews in a fixed order. loadWidgetIcons fills
 * the frame tables. updateWeatherImage calls loadSkin, which decides the unlocked state, decodes
 * the character skin and, for unlocked users, rereads the GPS, unit and city preferences; it may
 * then launch the background fetch task and renders the skin with the weather icon and
 * temperature. setClickIntents wires taps according to the unlocked state. The same views are
 * pushed to all ids in widgetIds. Forecast data comes back asynchronously, so a fetch started
 * during one render shows up on a later one.
 */
package com.quaretec.marvel.widget;

import static com.quaretec.marvel.widget.WeatherWidgetProvider.*;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;
import com.quaretec.marvel.activity.Settings;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.unlock.UnlockTrial;
import com.valneno.reader.WeatherForecastModel;

import java.text.SimpleDateFormat;

public class WeatherWidgetProvider$UpdateService extends Service {

	/**
	 * Action strings shared with WeatherWidgetProvider: the provider matches its broadcasts
	 * against these and starts this service with UPDATE_DIGITAL_CLOCK_SERVICE.
	 */
	public static final String ACTION_UPDATE_DIGITAL_CLOCK = "com.quaretec.marvel.widget.UPDATE_DIGITAL_CLOCK";
	public static final String ACTION_UPDATE_DIGITAL_CLOCK_SERVICE = "com.quaretec.marvel.widget.UPDATE_DIGITAL_CLOCK_SERVICE";
	public static final String ACTION_MY_TIME_TICK = "com.quaretec.marvel.widget.MY_TIME_TICK";

	public static final String ACTION_ALARM_CALLED = "com.quaretec.marvel.widget.ALARM_CALLED";
	public static final String ACTION_RESCHEDULE_ALARMS = "com.quaretec.marvel.widget.RESCHEDULE_ALARMS";

	public static final String EXTRA_ANIMATE_BADGE_LAYOUT = "com.quaretec.marvel.widget.EXTRA_ANIMATE_BADGE_LAYOUT";


	SimpleDateFormat timeFormat;
	private Application application;
	/**
	 * Temperatures parsed from forecasts in updateWeatherImage: currentTemp from index 0 and the
	 * next-day pair from index 1, in the unit chosen by useCelsius. They keep their last values
	 * while forecasts is null.
	 */
	public static int nextDayHigh = 0;
	public static int nextDayLow = 0;
	public static int currentTemp = 0;
	private Bitmap skinBitmap;
	public static Bitmap weatherIcon;
	/**
	 * Stays 404 until showWeatherResult parses the first fetched code; updateWeatherIcon has a
	 * case for this value.
	 */
	public static int weatherCode = 404;
	public static String weatherDescription = "";

	/**
	 * Set by loadSkin on each render from the unlock, subscription and trial checks;
	 * updateWeatherImage and setClickIntents both branch on it.
	 */
	private boolean unlocked;


	public WeatherWidgetProvider$UpdateService() {
		timeFormat = new SimpleDateFormat("h:mma");

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart(Intent intent, int startId) {

		Log.v("WIDGET", "WIDGET SERVICE: Service Start!");

		String action = null;

		// After onDisabled clears enabled, any later start stops the service without drawing.
		if(!enabled) {
			Log.v("WIDGET", "Service Because not enabled!");	
			stopSelf();
		} 
		else if (intent != null) {
			action = intent.getAction();
			Log.v("WIDGET", " WIDGET SERVICE: GET ACTION!");

			if (action != null && action.equals(ACTION_UPDATE_DIGITAL_CLOCK_SERVICE)) {
				Log.v("WIDGET", "WIDGET SERVICE: Action => ");
				boolean animateBadgeLayout = intent.getBooleanExtra(EXTRA_ANIMATE_BADGE_LAYOUT, false);

				// widgetId is the first installed id. It only seeds PendingIntent request codes,
				// because every id receives the same views.
				updateWidget(widgetId, animateBadgeLayout);
			}
		}


	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void updateWidget(int appWidgetId, boolean animateBadgeLayout) {

		application = getApplication();
		RemoteViews rv = buildRemoteViews(this, appWidgetId, animateBadgeLayout);

		// One RemoteViews is reused for every widget id, so all instances show the same image and
		// click targets.
		for(int widgetId : widgetIds) {
			widgetManager.updateAppWidget(widgetId, rv);
		}

	}


	/**
	 * Order matters here. The icon tables must be filled before loadSkin, inside
	 * updateWeatherImage, indexes them with skinIndex. setClickIntents reads the unlocked flag
	 * that loadSkin sets.
	 */
	public RemoteViews buildRemoteViews(Context ctxt, int appWidgetId, boolean animateBadgeLayout) {
		RemoteViews views = new RemoteViews(ctxt.getPackageName(), R.layout.weather_widget);

		WeatherWidgetProvider.loadWidgetIcons();

		showWidgetViews(views);

		updateWeatherImage(views, appWidgetId);

		setClickIntents(ctxt, views, appWidgetId);


		return views;
	}



	public void updateWeatherImage(RemoteViews views, int appWidgetId) {
		loadSkin();
		if(unlocked) {
			// A fetch is launched only when one is flagged, updating is not set and a connection
			// exists; otherwise the existing forecasts are drawn as they are.
			if(needsWeatherUpdate && !updating) {
				if(isNetworkAvailable()) {
					WeatherWidgetProvider$UpdateService$UpdateWeatherDataTask updateTask = new WeatherWidgetProvider$UpdateService$UpdateWeatherDataTask(this);
					// The task runs asynchronously, so the data drawn below during this render is
					// still the previous forecast.
					updateTask.execute(new Void[]{null, null, null});
				}


			}

			// Rebuilds the static weatherIcon and description from the last parsed code, with the
			// day or night variant chosen by the current hour.
			updateWeatherIcon(weatherCode);

			if(forecasts != null) {
				if(useCelsius) {
					// Index 0 supplies the current temperature and index 1 the next day; each
					// string is parsed with Integer.parseInt.
					currentTemp = Integer.parseInt(((WeatherForecastModel) forecasts.get(0)).getTempC());
					nextDayHigh = Integer.parseInt(((WeatherForecastModel) forecasts.get(1)).getTempMaxC());
					nextDayLow = Integer.parseInt(((WeatherForecastModel) forecasts.get(1)).getTempC());
				} else {
					currentTemp = Integer.parseInt(((WeatherForecastModel) forecasts.get(0)).getTempF());
					nextDayHigh = Integer.parseInt(((WeatherForecastModel) forecasts.get(1)).getTempMaxF());
					nextDayLow = Integer.parseInt(((WeatherForecastModel) forecasts.get(1)).getTempF());
				}

			}
			boolean weatherDataAvailble = false;
			if(forecasts != null) {
				weatherDataAvailble = true;
			}

			WidgetGraphic widgetGraphic = new WidgetGraphic(appContext, skinBitmap, weatherDataAvailble, WeatherWidgetProvider$UpdateService.weatherIcon, currentTemp);
			// Large-screen layouts get the rendered graphic scaled to 340dp tall and all others to
			// 140dp; the width follows the bitmap's aspect ratio.
			if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				views.setImageViewBitmap(R.id.widget_weather_icon, scaleBitmapToDp(WidgetGraphic.getRenderedBitmap(), 340, appContext));
			}
			else {
				views.setImageViewBitmap(R.id.widget_weather_icon, scaleBitmapToDp(WidgetGraphic.getRenderedBitmap(),  140 , appContext));
			}
		} 
		else {
			// Without an unlock the widget shows the default icon and no weather data.
			views.setImageViewResource(R.id.widget_weather_icon, R.drawable.w_icon_default);
		}

	}


	/**
	 * applyDimension multiplies by the display density and the cast truncates, so 140dp at density
	 * 1.5 gives 210 pixels.
	 */
	public static int dpToPixels(DisplayMetrics metrics, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}


	public static Bitmap scaleBitmapToDp(Bitmap bitmap, int heightInDp, Context ctxt) {
		int heightInPixels = dpToPixels(ctxt.getResources().getDisplayMetrics(), heightInDp);
		// The width keeps the aspect ratio: a 200x100 bitmap scaled to 280 pixels high becomes
		// 200*280/100 = 560 pixels wide.
		int widthInPixels = (int) ((double) (bitmap.getWidth() * heightInPixels) / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, widthInPixels, heightInPixels, true);
	}


	private void showWidgetViews(RemoteViews views) {

		views.setViewVisibility(R.id.widget_weather_layout, View.VISIBLE);
		views.setViewVisibility(R.id.widget_weather_icon, View.VISIBLE);

	}


	/**
	 * Unlocked widgets open Settings from the settings button and, when a known clock activity is
	 * installed, that clock from the clock overlay. Locked widgets send both taps to MarvelStore.
	 */
	public void setClickIntents(Context ctxt, RemoteViews views, int appWidgetId) {

		if(unlocked) {
			Intent intent = new Intent(appContext, Settings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The widget id is the request code, so each id gets its own PendingIntent; the clock
			// intent below always uses 0.
			views.setOnClickPendingIntent(R.id.widget_settings_button, PendingIntent.getActivity(ctxt, appWidgetId, intent, 0));


			if (hasClockApp()) {
				Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = findClockApp();
				alarmClockIntent.setComponent(cn);
				views.setOnClickPendingIntent(R.id.widget_clock_overlay_layout, PendingIntent.getActivity(ctxt, 0, alarmClockIntent, 0));
			}
		}


		else {

			Intent intent = new Intent(appContext, MarvelStore.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, appWidgetId, intent, 0);
			views.setOnClickPendingIntent(R.id.widget_clock_overlay_layout, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_settings_button, pendingIntent);
		}

	}


	/**
	 * Known clock activities as {label, package, activity class}. Only the package and class are
	 * used, and the rows are tried in order.
	 */
	private static final String[][] sClockApps = {
		{ "HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },

		{ "Standard Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock" },

		{ "Froyo Nexus Desk Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock" },

		{ "Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.AlarmClock" },

		{ "Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },

		{ "Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
	};

	public static boolean hasClockApp() {
		return findClockApp() != null;
	}


	/**
	 * Returns the first row whose activity the package manager resolves, or null when none is
	 * installed. getActivityInfo throws NameNotFoundException for a missing activity, and the loop
	 * then moves on to the next row.
	 */
	public static ComponentName findClockApp() {
		PackageManager pm = appContext.getPackageManager();

		for (int i = 0; i < sClockApps.length; i++) {
			String name = sClockApps[i][0];
			String packageName = sClockApps[i][1];
			String className = sClockApps[i][2];

			try {
				ComponentName cn = new ComponentName(packageName, className);
				ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
				return cn;
			} catch (PackageManager.NameNotFoundException nnfe) {
				// Try other apps
			}
		}
		return null;
	}


	/**
	 * Called at the start of every updateWeatherImage, so preference changes take effect on the
	 * next render. Does nothing while appContext is unset.
	 */
	public void loadSkin() {
		if (appContext != null) {
			SharedPreferences sharedPreferences = appContext.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE
					);

			// Any one of the four checks unlocks the widget.
			unlocked = UnlockAdapter.isUnlocked(appContext, getResources().getString(R.string.product_key_weather_2012)) ||
					UnlockAdapter.isSubscribed(appContext) || UnlockController.isSubscriptionOwned(appContext) || UnlockTrial.isOnTrial(appContext);

			if (skinBitmap != null) {
				// The previous skin is recycled before a new one is decoded, so each render holds
				// one skin bitmap.
				skinBitmap.recycle();
				skinBitmap = null;
			}
			if (!unlocked) {
				skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.w_icon_default));
			} else {

				String currentSkin = sharedPreferences.getString("widget_skins", "Spider-Man");
				Log.v("WIDGET", "Capture Preference: " + currentSkin);

				// Ten fixed skin names map to their four-frame tables indexed by skinIndex, which
				// the minute tick advances. Any other name is looked up as a drawable resource of
				// that name.
				if(currentSkin.equalsIgnoreCase("Spider-Man")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(spiderManIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Iron Man")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(ironManIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Wolverine")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(wolverineIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Hulk")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(hulkIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Thor")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(thorIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Captain America")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(captainAmericaIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Daredevil")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(daredevilIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Dr Doom")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(drDoomIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("Cyclops")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(cyclopsIcons[skinIndex]));
				} else if(currentSkin.equalsIgnoreCase("The Thing")) {
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(theThingIcons[skinIndex]));
				} else {
					int drawableId = getResources().getIdentifier(currentSkin, "drawable", getPackageName());
					skinBitmap = BitmapFactory.decodeStream(getResources().openRawResource(drawableId));
				}

				if (appContext != null) {
					// A change of the GPS preference flags a refetch. Turning GPS on also stops a
					// running location service and clears waitingForGps, so requestLocation may
					// start the service afresh.
					boolean prevGps = useGps;
					useGps = sharedPreferences.getBoolean(appContext.getResources().getString(R.string.user_use_location_key), false);
					if(prevGps != useGps) {
						needsWeatherUpdate = true;
						if(useGps) {
							if(locationServiceIntent != null) {
								appContext.stopService(locationServiceIntent);
							}

							waitingForGps = false;
							requestLocation();
						}
					}

					String temperatureUnit = sharedPreferences.getString(appContext.getResources().getString(R.string.user_weather_unit_key), "celsius");
					// The comparison ignores case; any other stored value leaves useCelsius
					// unchanged.
					if(temperatureUnit.equalsIgnoreCase("Celsius")) {
						useCelsius = true;
						Log.v("WIDGET", "Celsius");
					} else if(temperatureUnit.equalsIgnoreCase("Farenheit")) {
						useCelsius = false;
						Log.v("WIDGET", "Farenheit");
					}

					// A stored city that differs from the last location used flags a refetch. In
					// GPS mode currentLocation holds stored coordinates, so this comparison can
					// flag one too.
					if(!currentLocation.equalsIgnoreCase(sharedPreferences.getString("last_city", currentLocation))) {
						needsWeatherUpdate = true;
					}
				}
			}
		}
	}

}
