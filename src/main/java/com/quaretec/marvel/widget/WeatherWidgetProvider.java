/*
 * Widget provider that receives widget lifecycle and custom broadcasts, keeps the state it shares
 * with the update service and fetch task in static fields, and starts the update service for every
 * redraw. A repeating per-minute alarm fires MY_TIME_TICK. Each tick may advance the skin
 * animation frame, counts toward a weather refresh and retries a pending location lookup.
 * initialize must run before anything that reads appContext, alarmManager or widgetManager, so
 * onReceive calls it first and the lifecycle callbacks reached through super.onReceive see fresh
 * values. requestLocation turns the best recent last-known fix into a stored "lat,long" string,
 * and updateWeatherIcon maps a numeric condition code to an icon bitmap and a description held on
 * the service class.
 */
package com.quaretec.marvel.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.EventTracker;
import com.quaretec.marvel.R;
import com.quaretec.marvel.service.UserLocationService;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.valneno.WeatherApi;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * First id from widgetIds, or -1 when none is installed; set by initialize on every broadcast.
	 */
	static int widgetId;
	/**
	 * All installed ids of this provider, re-read by initialize on each broadcast; the service
	 * pushes the same views to each of them.
	 */
	static int[] widgetIds;
	static AppWidgetManager widgetManager;
	/**
	 * Context of the latest broadcast. The static helpers here and in the service read system
	 * services and resources through it, so initialize must have run first.
	 */
	static Context appContext;
	
	private static AlarmManager alarmManager;

	private static PendingIntent previousTimeTickIntent;
	private static PendingIntent timeTickIntent;
	/**
	 * Set by onEnabled and cleared by onDisabled; the update service stops itself at once while it
	 * is false.
	 */
	static boolean enabled = true;
	/**
	 * Cleared by the fetch task when it finishes; updateWeatherImage launches no new task while it
	 * is true.
	 */
	protected static boolean updating = false;
	
	/**
	 * Kept by updateDayNightState and read by updateWeatherIcon to pick day or night drawables.
	 */
	private static boolean isDaytime;

	private static int refreshThreshold = 30; // 1 min = 1 count
	private static int minuteCounter = 0; // one count per minute tick
	/**
	 * Forecast list from WeatherApi. Index 0 is read as the current conditions and index 1 as the
	 * next day; the list is null until a fetch returns one.
	 */
	static List forecasts;
	/**
	 * Starts true so the first render launches a fetch. The minute counter, preference changes and
	 * onEnabled set it, and a task that ends with forecasts clears it.
	 */
	static boolean needsWeatherUpdate = true;
	/**
	 * Mirrors the location preference. loadSkin reloads it on each unlocked render, and the task
	 * uses it to choose between stored coordinates and the stored city.
	 */
	static boolean useGps = false;
	static boolean useCelsius = true;
	/**
	 * Fallback place when no city or coordinates are stored; in city mode the task overwrites it
	 * with last_city.
	 */
	static String defaultCity = "Montreal";
	/**
	 * City name or "lat,long" string handed to WeatherApi; the task resolves it before each fetch.
	 */
	static String currentLocation = "";
	/**
	 * True while a location service has been started and no fix has been stored yet; each minute
	 * tick then retries requestLocation.
	 */
	protected static boolean waitingForGps = false;
	/**
	 * Created by the first task run from the key string resource and reused afterwards.
	 */
	static WeatherApi weatherApi = null;
	/**
	 * Number of animation frames per skin. Every icon table has this length and skinIndex wraps at
	 * it, so the index runs from 0 to 3.
	 */
	protected static int skinCount = 4;
	protected static int skinIndex = 0;
	protected static int[] spiderManIcons = new int[skinCount]; 
	protected static int[] hulkIcons = new int[skinCount];
	protected static int[] wolverineIcons  = new int[skinCount];
	protected static int[] ironManIcons  = new int[skinCount];
	protected static int[] thorIcons  = new int[skinCount];
	protected static int[] captainAmericaIcons = new int[skinCount];
	protected static int[] daredevilIcons = new int[skinCount];
	protected static int[] drDoomIcons = new int[skinCount];
	protected static int[] cyclopsIcons = new int[skinCount];
	protected static int[] theThingIcons = new int[skinCount];
	
	/**
	 * Kept so onDisabled and loadSkin can stop the location service that requestLocation started.
	 */
	protected static Intent locationServiceIntent;
	

	/**
	 * Instance field filled by initialize, which onReceive calls before any branch that reads it.
	 */
	private PowerManager powerManager;


	/**
	 * Refreshes the shared context, system services and widget ids from the broadcast's context.
	 * onReceive calls it before everything else, including the lifecycle callbacks reached through
	 * super.onReceive.
	 */
	private void initialize(Context context) {
		appContext = context;
		alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		widgetManager = AppWidgetManager.getInstance(context);
		// Ids are looked up for this provider class only, so widgets of other providers are not
		// included.
		widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
		if(widgetIds != null && widgetIds.length > 0) {
			widgetId = widgetIds[0];
		} else {
			// -1 marks that no widget is placed; onReceive then handles none of the custom
			// actions.
			widgetId = -1;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.v("WIDGET", "On Deleted");
		super.onDeleted(context, appWidgetIds);
	}


	@Override
	public void onDisabled(Context context) {
		Log.v("WIDGET", "On Disabled");
		super.onDisabled(context);
		// Runs when the last widget is removed. The update service and any location service are
		// stopped and the minute alarms cancelled, so nothing redraws or polls afterwards.
		Intent serviceIntent = new Intent(context, WeatherWidgetProvider$UpdateService.class);
		context.stopService(serviceIntent);
		// The intent is set only once requestLocation has started a location service.
		if(locationServiceIntent != null) {
			context.stopService(locationServiceIntent);
		}

		// Calling cancel with a null PendingIntent throws, so only alarms that were set are
		// cancelled.
		if (previousTimeTickIntent != null) {
			alarmManager.cancel(previousTimeTickIntent);
		}
		if (timeTickIntent != null) {
			alarmManager.cancel(timeTickIntent);
		}
		// Cleared last; a service start that is already queued sees it and stops itself.
		enabled = false;
	}


	@Override
	public void onEnabled(Context context) {
		Log.v("WIDGET", "On Enabled");
		super.onEnabled(context);
		// Order: re-enable drawing, set up ads and tracking, try for a location fix, start the
		// minute alarm, flag a weather fetch, and fill the icon tables before the first render.
		// This runs from super.onReceive after initialize, so appContext and alarmManager are
		// already set.
		enabled = true;
		// The ad library is initialized only when its own check reports that it is not.
		if (!AdInitializer.isInitialized(context)) {
			AdInitializer.initialize(context);
		}
		EventTracker.trackWidgetStart(context);
		requestLocation();
		// true schedules the repeating minute alarm that drives MY_TIME_TICK.
		rescheduleAlarms(true);
		needsWeatherUpdate = true;
		loadWidgetIcons();
	}

	/**
	 * Fills each skin's four-frame table with drawable ids, frame n at index n. It only writes
	 * constant ids, so repeat calls are harmless; buildRemoteViews calls it on every render so the
	 * tables are filled before loadSkin reads them.
	 */
	public static void loadWidgetIcons() {
		spiderManIcons[0] = R.drawable.w_icon_sm_1;
		spiderManIcons[1] = R.drawable.w_icon_sm_1_2;
		spiderManIcons[2] = R.drawable.w_icon_sm_1_3;
		spiderManIcons[3] = R.drawable.w_icon_sm_1_4;

		hulkIcons[0] = R.drawable.w_icon_h_2;
		hulkIcons[1] = R.drawable.w_icon_h_2_2;
		hulkIcons[2] = R.drawable.w_icon_h_2_3;
		hulkIcons[3] = R.drawable.w_icon_h_2_4;

		wolverineIcons[0] = R.drawable.w_icon_wv_3;
		wolverineIcons[1] = R.drawable.w_icon_wv_3_2;
		wolverineIcons[2] = R.drawable.w_icon_wv_3_3;
		wolverineIcons[3] = R.drawable.w_icon_wv_3_4;

		ironManIcons[0] = R.drawable.w_icon_im_4;
		ironManIcons[1] = R.drawable.w_icon_im_4_2;
		ironManIcons[2] = R.drawable.w_icon_im_4_3;
		ironManIcons[3] = R.drawable.w_icon_im_4_4;

		thorIcons[0] = R.drawable.w_icon_t_5;
		thorIcons[1] = R.drawable.w_icon_t_5_2;
		thorIcons[2] = R.drawable.w_icon_t_5_3;
		thorIcons[3] = R.drawable.w_icon_t_5_4;

		captainAmericaIcons[0] = R.drawable.w_icon_ca_6;
		captainAmericaIcons[1] = R.drawable.w_icon_ca_6_2;
		captainAmericaIcons[2] = R.drawable.w_icon_ca_6_3;
		captainAmericaIcons[3] = R.drawable.w_icon_ca_6_4;

		daredevilIcons[0] = R.drawable.w_icon_dd_7;
		daredevilIcons[1] = R.drawable.w_icon_dd_7_2;
		daredevilIcons[2] = R.drawable.w_icon_dd_7_3;
		daredevilIcons[3] = R.drawable.w_icon_dd_7_4;

		drDoomIcons[0] = R.drawable.w_icon_dd_8;
		drDoomIcons[1] = R.drawable.w_icon_dd_8_2;
		drDoomIcons[2] = R.drawable.w_icon_dd_8_3;
		drDoomIcons[3] = R.drawable.w_icon_dd_8_4;

		cyclopsIcons[0] = R.drawable.w_icon_c_9;
		cyclopsIcons[1] = R.drawable.w_icon_c_9_2;
		cyclopsIcons[2] = R.drawable.w_icon_c_9_3;
		cyclopsIcons[3] = R.drawable.w_icon_c_9_4;

		theThingIcons[0] = R.drawable.w_icon_ft_10;
		theThingIcons[1] = R.drawable.w_icon_ft_10_2;
		theThingIcons[2] = R.drawable.w_icon_ft_10_3;
		theThingIcons[3] = R.drawable.w_icon_ft_10_4;
	}


	/**
	 * Every broadcast passes through here. initialize refreshes the static context and ids. The
	 * custom actions below are handled only when at least one widget exists and the action is
	 * non-null. super.onReceive then dispatches the standard widget actions to onUpdate,
	 * onEnabled, onDisabled and onDeleted.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		initialize(context);
		EventTracker.trackWidgetActive(context);
		Log.v("WIDGET", "On Recieve");
		String action = intent.getAction();
		boolean iWidgetsInitialized = false;
		if(widgetIds != null && widgetIds.length > 0) {
			iWidgetsInitialized = true;
			Log.v("WIDGET", "On Recieve: Widget ids are fine!");
		}

		if(iWidgetsInitialized && action != null) {
			Log.v("WIDGET", "On Recieve: Action is not NULL! => " + action);
			// Clock update requests and system time or time-zone changes only trigger a redraw.
			if (action.equals("com.quaretec.marvel.widget.UPDATE_DIGITAL_CLOCK") ||
					action.equals("android.intent.action.TIME_SET") ||
					action.equals("android.intent.action.TIMEZONE_CHANGED")) {
				Log.v("WIDGET", action + " action received, starting update service");
				// The service intent carries only the action, and the service draws only when the
				// action is ACTION_UPDATE_DIGITAL_CLOCK_SERVICE.
				Intent serviceIntent = new Intent(WeatherWidgetProvider$UpdateService.ACTION_UPDATE_DIGITAL_CLOCK_SERVICE);
				context.startService(serviceIntent);
			} else if (action.equals(WeatherWidgetProvider$UpdateService.ACTION_ALARM_CALLED)) {
				Log.v("WIDGET", "ACTION_ALARM_CALLED received; rescheduling alarm");
				// false cancels the previous tick alarm, if one is set, without scheduling a new
				// one.
				rescheduleAlarms(false);
				// The redraw with the badge animation extra is requested only while the screen is
				// on.
				if (powerManager.isScreenOn()) {
					Intent serviceIntent = new Intent(WeatherWidgetProvider$UpdateService.ACTION_UPDATE_DIGITAL_CLOCK_SERVICE);
					serviceIntent.putExtra(WeatherWidgetProvider$UpdateService.EXTRA_ANIMATE_BADGE_LAYOUT, true);
					context.startService(serviceIntent);
				}
			} else if (action.equals(WeatherWidgetProvider$UpdateService.ACTION_MY_TIME_TICK)) {
				Log.v("WIDGET", " ACTION_MY_TIME_TICK recieved; My time tick Recieved!");
				System.out.println("UPDATING CHARACTER WIDGET IMAGE!");
				SharedPreferences sharedPreferences = appContext.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
				String currentSkin = sharedPreferences.getString("widget_skins", "Spider-Man");
				// Frames advance only for subscribed or unlocked users. The index cycles 0, 1, 2,
				// 3, 0 because it resets once it reaches skinCount.
				if(UnlockAdapter.isSubscribed(appContext) || UnlockAdapter.isUnlocked(appContext, appContext.getResources().getString(R.string.product_key_weather_2012))) {
					skinIndex++;
					if(skinIndex >= skinCount) {
						skinIndex = 0;
					}
				}
				// While a location service is running, each tick checks again whether a fix can be
				// stored. Success forces a weather refresh on this same tick.
				if(waitingForGps) {
					Log.v("WIDGET", "Waiting on GPS Coords, checking for coords...");
					requestLocation();
					if(!waitingForGps) {
						Log.v("WIDGET", "GPS coords found!");
						minuteCounter = refreshThreshold; // force a weather update call
					} else {
						Log.v("WIDGET", "Still no location coords captured, set to check again in one minute.");
					}
				}

				// The counter counts ticks since the last refresh. Starting at 0 it climbs to 30
				// over 30 ticks, and the 31st tick sees 30 >= 30, flags a fetch and resets it.
				// Unless a new GPS fix forces one sooner, a refresh is flagged about every 31
				// minutes.
				if(minuteCounter >= refreshThreshold) {
					Log.v("WIDGET", "Weather count has flagged weather update!");
					needsWeatherUpdate = true;
					minuteCounter = 0;
					// In GPS mode the stored coordinates are refreshed before the fetch that the
					// flag triggers.
					if(useGps) {
						requestLocation();
					}
				} else {
					minuteCounter++;
					Log.v("WIDGET", "No weather update, incremented counter to :> "+ minuteCounter);
				}
				// Every tick redraws, so the animation frame advances even when no fetch is
				// flagged.
				Intent serviceIntent = new Intent(WeatherWidgetProvider$UpdateService.ACTION_UPDATE_DIGITAL_CLOCK_SERVICE);
				context.startService(serviceIntent);
			} else if (action.equals(WeatherWidgetProvider$UpdateService.ACTION_RESCHEDULE_ALARMS)) {
				Log.v("WIDGET", "ACTION_RESCHEDULE_ALARMS received; rescheduling alarms now and starting update service");
				// Cancels any previous tick alarm and redraws; no new repeating alarm is set here.
				rescheduleAlarms(false);
				Intent serviceIntent = new Intent(WeatherWidgetProvider$UpdateService.ACTION_UPDATE_DIGITAL_CLOCK_SERVICE);
				context.startService(serviceIntent);
			}
		}

		// Called last so the lifecycle callbacks run after initialize has refreshed the static
		// state.
		super.onReceive(context, intent);
	}


	/**
	 * Cancels previousTimeTickIntent when it is set and, with startTimer, schedules a repeating
	 * RTC alarm that broadcasts ACTION_MY_TIME_TICK at the start of each minute. RTC alarms do not
	 * wake the device, so ticks missed while it sleeps are delivered when it next wakes.
	 */
	private static void rescheduleAlarms(boolean startTimer) {
		Log.v("WIDGET", "rescheduleAlarms");
		if (previousTimeTickIntent != null) {
			alarmManager.cancel(previousTimeTickIntent);
		}
		if (startTimer) {
			Log.v("WIDGET", "Timer!");
			Time time = new Time();
			time.setToNow();
			// Aligns the first tick to the next whole minute. At 10:15:42 this is 18, so the first
			// broadcast fires at 10:16:00 and then every 60000 ms.
			int secondsUntilMinute = 60 - time.second;
			Intent intent = new Intent(WeatherWidgetProvider$UpdateService.ACTION_MY_TIME_TICK);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
			// so setRepeating replaces the earlier alarm instead of adding another.
			timeTickIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC triggerAtMillis is an absolute wall-clock time, not a delay, so the delay is added
			// to the current time (whole seconds, as time holds it).
			alarmManager.setRepeating(AlarmManager.RTC, time.toMillis(false) + secondsUntilMinute * 1000, 60000, timeTickIntent);
		}
	}


	/**
	 * Periodic and placement updates from the widget host only start the update service, which
	 * redraws all widgets.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager am, int[] appWidgetIds) {
		Log.v("WIDGET", "On Update");
		super.onUpdate(context, am, appWidgetIds);
		Intent serviceIntent = new Intent(WeatherWidgetProvider$UpdateService.ACTION_UPDATE_DIGITAL_CLOCK_SERVICE);
		context.startService(serviceIntent);
	}


	/**
	 * Picks a recent last-known fix from all enabled providers, reverse-geocodes it, stores the
	 * address coordinates as "lat,long" under last_location and clears waitingForGps. When no fix
	 * exists and GPS mode is on, it starts UserLocationService once and sets waitingForGps, so
	 * minute ticks keep calling back here. Nothing happens while the network provider is disabled.
	 */
	static void requestLocation() {
		Log.v("WIDGET", "Getting last known location...");
		LocationManager locationManager = null;
		Location bestLastKnownLocation = null;
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.v("WIDGET", "Getting location via network provider...");
			// Start values that any recent fix beats on accuracy and any older fix beats on time.
			float bestAccuracy = Float.MAX_VALUE;
			long bestTime = Long.MIN_VALUE;
			// One hour before now, compared against Location.getTime(), which is an epoch
			// timestamp. Fixes newer than this are chosen on accuracy.
			long minTime = System.currentTimeMillis() - 1000 * 60 * 60;
			Criteria criteria = new Criteria();
			criteria.setCostAllowed(false);
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);


			List<String> matchingProviders = locationManager.getAllProviders();

			// Each provider is queried separately; an exception from one is logged and the loop
			// moves on to the next.
			for (String provider : matchingProviders) {
				try {
					if(locationManager.isProviderEnabled(provider)) {
						Location location = locationManager.getLastKnownLocation(provider);

						if (location != null) {
							float accuracy = location.getAccuracy();
							long time = location.getTime();
							// Fixes from the last hour are ranked by accuracy. Older fixes count
							// only while no recent one has been found, and among them the newest
							// wins. Example: a fix 30 minutes old at 50 m beats one 10 minutes old
							// at 80 m, and once either is kept, a 2-hour-old fix is ignored.
							if (time > minTime && accuracy < bestAccuracy) {
								bestLastKnownLocation = location;
								bestAccuracy = accuracy;
								bestTime = time;
							}
							else if (time < minTime &&
									bestAccuracy == Float.MAX_VALUE && time > bestTime) {
								bestLastKnownLocation = location;
								bestTime = time;
							}
						}
					}
				} catch(Exception e) {
					Log.e("Location Error", e.getMessage());
				}
			}

			if (bestLastKnownLocation != null) {

				Log.v("WIDGET", "Found location " + bestLastKnownLocation.getLatitude() + " " + bestLastKnownLocation.getLongitude());
				Geocoder gCoder = new Geocoder(appContext);
				try {
					// Only the first address is used, and its own coordinates are stored rather
					// than the raw fix. An empty result or a geocoder failure throws, is printed,
					// and leaves waitingForGps unchanged.
					List<Address> addresses = gCoder.getFromLocation(bestLastKnownLocation.getLatitude(), bestLastKnownLocation.getLongitude(), 1);
					double latitude = addresses.get(0).getLatitude();
					double longitude = addresses.get(0).getLongitude();
					// The US locale keeps a dot as the decimal separator, and the default format
					// keeps up to three decimals: 12.34567 and -7.65432 are stored as
					// "12.346,-7.654".
					NumberFormat nf = NumberFormat.getInstance(Locale.US);
					appContext.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE)
					.edit()
					.putString("last_location", nf.format(latitude) +","+nf.format(longitude)).commit();
					System.out.println("CLOCK WIDGET FOUND LAST LOCATION - lat: " + latitude + ",  longitude: "+ longitude);
					waitingForGps = false;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if(useGps && !waitingForGps) {
				Log.v("WIDGET", "Getting location through GPS update, starting GPS service.");
				locationServiceIntent = new Intent(appContext, UserLocationService.class);
				appContext.startService(locationServiceIntent);
				waitingForGps = true;
			}
		}
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Daytime runs from 06:00 to 17:59 local time: at 17:59 isDaytime is true and at 18:00 it
	 * turns false.
	 */
	public static void updateDayNightState() {
		Date now = new Date();
        if (now.getHours() >= 6 && now.getHours() < 18) {
        	if (!isDaytime)  {
                isDaytime = true;
                
        	}
        } 
        else {
            if (isDaytime) {
                isDaytime = false;
               
            }
        }
	}
	
	
	/**
	 * Decodes a day or night drawable for the given condition code into the service's shared
	 * weatherIcon and loads the matching description string; updateWeatherImage then hands that
	 * icon to WidgetGraphic. Several codes share one drawable pair, and codes without a case fall
	 * back to the clear icons.
	 */
	public static void updateWeatherIcon(int weatherCode) {
		updateDayNightState();
		switch (weatherCode) {
		
        case 113: //sky is clear
        	if (isDaytime) {
        		// Each case follows this shape: the day drawable when isDaytime, the night variant
        		// otherwise, then the description resource.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_clear_noborder));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_clear_night));
        	}
            WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_clear);
            break;
        case 116: //partly cloudly
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_partly_cloudy));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_partly_cloudy_night));
        	}
            WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_partly_cloudly);
            break;
        case 119: // cloudy
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_cloudy));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_cloudy_night));
        	}
            WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_cloudy);
            break;
        case 122: // overcast 
        	if (isDaytime) {
        		// Overcast uses the erratic-weather pair rather than the cloudy one.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_erratic_weather));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_erratic_weather_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_overcast);
            break;
        case 143: // mist
        	if (isDaytime) {
        		// Mist shares the fog pair with code 248.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_fog));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_fog_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_mist);
            break;
        case 176: // patchy rain possible
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_rain_possible);
            break;
        case 179: // patchy snow possible
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_snow_possible);
            break;
        case 182: // patchy sleet possible
        	if (isDaytime) {
        		// The sleet pair is shared by code 182 and by the freezing, sleet and ice-pellet
        		// codes further down.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_sleet_possible);
            break;
        case 185: // patchy freezing drizzle possible
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_freezing_drizzle_possible);
            break;
        case 200: // thundery outbreaks possible
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_thunderstorm));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_thunderstorm_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_thunderstorm_possible);
            break;
        case 227: // moderate/light blowing snow
        	if (isDaytime) {
        		// Blowing snow, blizzard and the moderate or heavy snow codes all use the blizzard
        		// pair; lighter snow uses the flurries pair.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_blowing_snow);
            break;
        case 230: // blizzard
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_blizzard);
            break;
        case 248: // fog
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_fog));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_fog_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_fog);
            break;
        case 260: //freezing fog
        	if (isDaytime) {
        		// Freezing fog shows the sleet pair, not the fog pair.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_freezing_fog);
        	break;
        case 263: //Patchy light drizzle
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_light_drizzle);
        	break;
        case 266: //Light drizzle
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_drizzle);
        	break;
        case 281: //Freezing drizzle
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_freezing_drizzle);
        	break;
        case 284: //Heavy freezing drizzle
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_heavy_freezing_drizzle);
        	break;
        case 293: //Patchy light rain
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_light_rain);
        	break;
        case 296: //Light rain
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_rain);
        	break;
        case 299: //Moderate rain at times
        	if (isDaytime) {
        		// Moderate and heavy rain codes use the drizzle pair, while the light and patchy
        		// rain codes above use the rain pair.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_moderate_rain_times);
        	break;
        case 302: //Moderate rain
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_moderate_rain);
        	break;
        case 305: //Heavy rain at times
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_heavy_rain_times);
        	break;
        case 308: //Heavy rain
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_heavy_rain);
        	break;
        case 311: //Light freezing rain
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_freezing_rain);
        	break;
        case 314: //Moderate or Heavy freezing rain
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_freezing_rain);
        	break;
        case 317: //Light sleet
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_sleet);
        	break;
        case 320: //Moderate or heavy sleet
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_sleet);
        	break;
        case 323: // Patchy light snow
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_light_snow);
        	break;
        case 326: // light snow
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_snow);
        	break;
        case 329: // Patchy moderate snow
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_moderate_snow);
        	break;
        case 332: // moderate snow
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_moderate_snow);
        	break;
        case 335: // Patchy heavy snow
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_heavy_snow);
        	break;
        case 338: // heavy snow 
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_heavy_snow);
        	break;
        case 350: // ice
        	if (isDaytime) {
        		// Ice uses the sleet pair as well.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_ice);
        	break;
        case 353: // Light rain shower
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_rain_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_rain_shower);
        	break;
        case 356: // Moderate or heavy rain shower
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_rain_shower);
        	break;
        case 359: // Torrential rain shower
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_drizzle_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_torrential_rain_shower);
        	break;
        case 362: // Light sleet showers
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_sleet_shower);
        	break;
        case 365: //  Moderate or heavy sleet shower
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_sleet_shower);
        	break;
        case 368: //  Light snow showers
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_snow_showers);
        	break;
        case 371: //  Moderate or heavy snow showers
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_snow_showers);
        	break;
        case 374: //  Light  showers of ice pellets
        	if (isDaytime) {
        		 WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_light_ice_showers);
        	break;
        case 377: //  Moderate or heavy showers of ice pellets
        	if (isDaytime) {
        		 WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_sleet_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_ice_showers);
        	break;
        case 386: // Patchy light rain in area with thunder
        	if (isDaytime) {
        		// Rain with thunder uses the thunderstorm pair, like code 200. Snow with thunder
        		// below uses the flurries or blizzard pair according to intensity.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_thunderstorm));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_thunderstorm_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_light_rain_thunder);
        	break;
        case 389: // Moderate or heavy rain in area with thunder
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_thunderstorm));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_thunderstorm_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_rain_thunder);
        	break;
        case 392: // Patchy light snow in area with thunder
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_flurries_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_patchy_light_snow_thunder);
        	break;
        case 395: // Moderate or heavy snow in area with thunder
        	if (isDaytime) {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_blizzard_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_m_or_h_snow_thunder);
        	break;
        case 404:
        	if (isDaytime) {
        		// 404 is the initial weatherCode before any fetch is parsed, so before the first
        		// forecast the widget shows the clear icons with this case's own description.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_clear_noborder));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_clear_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_camera_lady);
        	break;
        default:
        	if (isDaytime) {
        		// Any code without a case gets the same icons and description as 113.
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_clear_noborder));
        	} else {
        		WeatherWidgetProvider$UpdateService.weatherIcon = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.w_icon_clear_night));
        	}
        	WeatherWidgetProvider$UpdateService.weatherDescription = appContext.getResources().getString(R.string.weather_dec_clear);
            break;
    }
	}

}
