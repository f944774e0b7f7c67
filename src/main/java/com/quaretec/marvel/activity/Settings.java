/*
 * Builds a preference screen over one private settings store, locks or unlocks its custom widgets
 * according to purchase, subscription and trial checks, and reacts to each saved change. onCreate
 * loads the screen, finds the widgets by key and calls refreshUnlockState, and onResume repeats
 * that call each time the screen returns. Every write to the store passes through
 * onSharedPreferenceChanged. It sends a local broadcast, logs one analytics event per key and
 * toggles dependent widgets. For the city and location keys it runs a background city search or a
 * location-settings prompt, and then it sends two global broadcasts. The chosen city is held in
 * static fields and in the stored last_city value, and the activity finishes itself whenever it is
 * paused.
 */
package com.quaretec.marvel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.unlock.UnlockTrial;
import com.quaretec.marvel.util.AppRater;
import com.quaretec.marvel.view.ClockDisableClickableCheckPref;
import com.quaretec.marvel.view.ClockDisableClickableEditTextPref;
import com.quaretec.marvel.view.ClockDisableClickableListPref;
import com.quaretec.marvel.view.ClockDisableClickableUnitListPref;
import com.quaretec.marvel.view.FogDisableClickableCheckPref;
import com.quaretec.marvel.view.FogDisableClickableListPref;
import com.quaretec.marvel.view.StickerDisableClickableListPref;
import com.quaretec.marvel.view.TouchDisableClickableCheckPref;
import com.quaretec.marvel.view.TouchDisableClickableListPref;
import com.valneno.city.CityInfoData;

import android.support.v4.content.LocalBroadcastManager;

public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static handle to the settings store. It is assigned in onCreate and is null until an
	 * instance has been created. The background search reads it directly, and its UI callback
	 * reaches it as Settings.preferences.
	 */
	public static SharedPreferences preferences;

	private TouchDisableClickableListPref touchEffectList;
	protected TouchDisableClickableCheckPref touchSoundPref;
	private ClockDisableClickableListPref widgetSkinsList;
	private StickerDisableClickableListPref stickerSkinsList;
	private FogDisableClickableListPref fogColorList;
	private FogDisableClickableCheckPref fogEnablePref;
	private ClockDisableClickableCheckPref gpsPref;
	private ClockDisableClickableUnitListPref unitPref;
	/**
	 * Index of the chosen match into cityInfo's name and coordinate arrays. It is reset to 0 for
	 * every new search and set by the chooser dialog before applyCitySelection reads it.
	 */
	public static int selectedCityIndex = 0;
	public static String defaultCity = "Montreal";
	/**
	 * Last accepted city text. The city branch compares each edit against it to decide whether a
	 * search is needed, and the cancel and failure paths write it back into the field.
	 */
	public static String lastCityLocation = defaultCity;

	protected ProgressDialog progressDialog;
	/**
	 * Result of the latest city search. The worker thread replaces it, and the UI-thread callback
	 * and applyCitySelection read it.
	 */
	public static CityInfoData cityInfo;
	private PreferenceScreen rootScreen;
	private Preference storeLink;
	protected PreferenceCategory storeCategory;

	private Preference smsCategory;
	ClockDisableClickableEditTextPref cityLocationPref;

	protected Context context;
	/**
	 * Set by refreshUnlockState when the subscription, trial or one extra unlock grants the clock
	 * and weather widgets. The GPS branch reads it to decide whether to reopen the city field.
	 */
	private boolean unlocked = false;


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The static handle is opened on the same file name that the preference manager is pointed
		// at below, so both read and write one store.
		preferences = getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		
		context = this;
		
		EasyTracker tracker = (EasyTracker) SyvavoContext.createService(this, "analytic");
		EasyTracker.getTracker().sendView("Settings");

		// Widgets persist into the same store, and this activity is registered on it. Every saved
		// change therefore reaches onSharedPreferenceChanged, including the code's own setText and
		// setChecked calls.
		getPreferenceManager().setSharedPreferencesName("marvel_settings");
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();		
		prefs.registerOnSharedPreferenceChangeListener(this);

		setTitle(2131492890);
		setContentView(2130903071);
		// Each cast below assumes the XML declares that key with the matching custom class; a
		// different class makes the cast throw.
		addPreferencesFromResource(2131034120);
		rootScreen = (PreferenceScreen) findPreference("settings_root");
		smsCategory = rootScreen.findPreference("cat_notification_sms");
		cityLocationPref = (ClockDisableClickableEditTextPref) rootScreen
				.findPreference("weather_location_pref");
		gpsPref = (ClockDisableClickableCheckPref) rootScreen
				.findPreference("weather_location_gps");

		unitPref = (ClockDisableClickableUnitListPref) rootScreen
				.findPreference("weather_unit_pref");

		touchEffectList = (TouchDisableClickableListPref) rootScreen
				.findPreference("touch_effect_list");
		touchSoundPref = (TouchDisableClickableCheckPref) rootScreen
				.findPreference("touch_sound_box");
		
		fogColorList = (FogDisableClickableListPref) rootScreen
				.findPreference("fog_color_list");
		fogEnablePref = (FogDisableClickableCheckPref) rootScreen
				.findPreference("fog_enable_box");
		
		widgetSkinsList = (ClockDisableClickableListPref) rootScreen
				.findPreference("widget_skins");
		
		// Captured once, so the first edit is compared with the text shown when the screen opened.
		lastCityLocation = cityLocationPref.getText();

		stickerSkinsList = (StickerDisableClickableListPref) rootScreen
				.findPreference("sticker_skins");
		storeLink = rootScreen.findPreference("store_link");
		storeCategory = (PreferenceCategory) findPreference("cat_store");
		// Runs after setContentView so the image view exists. refreshUnlockState comes last
		// because it dereferences every widget looked up above without null checks.
		scaleBackgroundImage();
		refreshUnlockState();
	}

	protected void onResume() {
		super.onResume();
		// Counts a launch for the rating prompt, removes the SMS group on devices without
		// telephony, and reapplies the unlock state.
		AppRater.appLaunched(this, "settings");
		hideSmsCategoryIfNoTelephony();
		refreshUnlockState();
		if(touchEffectList != null){				
			// The lookup falls back to the same string, so either a stored "Character Effect" or
			// no stored value makes the list select its entry at index 0.
			if (getSharedPreferences("marvel_settings", MODE_PRIVATE).getString("touch_effect_list", "Character Effect").equalsIgnoreCase("Character Effect")){
				touchEffectList.setValueIndex(0);
			}
		}

	}

	/**
	 * Sets the lock and touch state of the gated widgets from the current purchase checks and
	 * stored toggles. It must run after onCreate has assigned the widgets.
	 */
	protected void refreshUnlockState() {
		// Any single purchased item unlocks the fog group, whether checked by resource id or by
		// item name. An owned subscription, an active subscription or a trial does the same. The
		// chain stops at the first true check.
		if (UnlockAdapter.isUnlocked(this, getResources().getString(2131492993))
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492974))
				|| UnlockController.isItemUnlocked(context, "spiderman_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492976))
				|| UnlockController.isItemUnlocked(context, "wolverine_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492987))
				|| UnlockController.isItemUnlocked(context, "thor_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492986))
				|| UnlockController.isItemUnlocked(context, "hulk_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492977))
				|| UnlockController.isItemUnlocked(context, "wolverine_scene2")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492975))
				|| UnlockController.isItemUnlocked(context, "ironman_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492978))
				|| UnlockController.isItemUnlocked(context, "daredevil_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492984))
				|| UnlockController.isItemUnlocked(context, "captainamerica_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492979))
				|| UnlockController.isItemUnlocked(context, "drdoom_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492981))
				|| UnlockController.isItemUnlocked(context, "cyclops_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492982))
				|| UnlockController.isItemUnlocked(context, "spiderman_scene2")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492989))
				|| UnlockController.isItemUnlocked(context, "thing_scene1")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492988))
				|| UnlockController.isItemUnlocked(context, "thor_scene2")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492985))
				|| UnlockController.isItemUnlocked(context, "captainamerica_scene2")
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492983))
				|| UnlockController.isItemUnlocked(context, "spiderman_scene3")
				|| UnlockController.isSubscriptionOwned(context)
				|| UnlockAdapter.isSubscribed(context)
				|| UnlockTrial.isOnTrial(context)) {

			fogEnablePref.setUnlocked(true);
			// The fog color list stays usable only while fog is on, and a missing key counts as
			// on. For example, an owner who turned fog off still sees a locked color list.
			if (preferences.getBoolean("fog_enable_box", true)) {
				fogColorList.setUnlocked(true);
			} else {
				fogColorList.setUnlocked(false);
			}

		} else { 			
			fogColorList.setUnlocked(false);	
			fogEnablePref.setUnlocked(false);
		}

		// A narrower set gates the widget skins, stickers, GPS, units and city widgets: an owned
		// subscription, an active subscription, a trial, or one specific unlock.
		if (UnlockController.isSubscriptionOwned(context)
				|| UnlockAdapter.isSubscribed(context)
				|| UnlockTrial.isOnTrial(context)
				|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492990))) {
			unlocked = true;
			widgetSkinsList.setUnlocked(true);
			stickerSkinsList.setTouchEnabled(true);	
			gpsPref.setUnlocked(true);
			unitPref.setUnlocked(true);
			cityLocationPref.setUnlocked(true);
			// The stored flag overrides the line above; the GPS branch of the change listener
			// writes it. With no flag saved, the field stays unlocked.
			cityLocationPref.setUnlocked(preferences.getBoolean("prefs.locationCity.enabled", true));
		} else {
			unlocked = false;		
			widgetSkinsList.setUnlocked(false);
			stickerSkinsList.setTouchEnabled(false);	
			gpsPref.setUnlocked(false);
			unitPref.setUnlocked(false);
			cityLocationPref.setUnlocked(false);
		}

		// An owned subscription only retitles the store entry, while an active subscription
		// removes the whole store category.
		if (UnlockController.isSubscriptionOwned(context)) {
			storeLink.setTitle(getResources().getString(
					2131492915));
			storeLink.setSummary(getResources().getString(
					2131492917));
		}

		if (UnlockAdapter.isSubscribed(context)) {
			rootScreen.removePreference(storeCategory);
		}

		// Touch effect and touch sound follow the master touch switch, which defaults to on. The
		// change listener repeats this when the switch flips.
		if (preferences.getBoolean("touch_enable_box", true)){
			touchEffectList.setTouchEnabled(true);
			touchSoundPref.setTouchEnabled(true);
		} else {
			touchEffectList.setTouchEnabled(false);
			touchSoundPref.setTouchEnabled(false);
		}

	}

	/**
	 * Removes the SMS notification group when the package manager reports no telephony feature.
	 */
	protected void hideSmsCategoryIfNoTelephony() {
		PackageManager pm = getPackageManager();
		if (!pm.hasSystemFeature("android.hardware.telephony")) {
			rootScreen.removePreference(smsCategory);
		}
	}

	protected void onPause() {
		super.onPause();
		// Both dialogs are dismissed before the activity is finished here. Leaving the screen
		// therefore closes it each time, and the next visit runs onCreate again.
		if(AppRater.getDialog() != null){ 
			AppRater.getDialog().dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		finish();
	}


	/**
	 * Handles each saved change in the store, matching keys without regard to case. The local
	 * broadcast goes out for every key. Once the city field has been found, the key picks one
	 * analytics event and any widget update, and the two global broadcasts at the end follow.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, final String preference) {
		// Refreshes the context used by the dialogs and toasts built in the search callbacks.
		context = this;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.syvavo.event.preferences"));
		// The listener is registered before the widgets are looked up, so while the city field is
		// still unset only the local broadcast goes out.
		if(cityLocationPref != null) {
			EasyTracker tracker = (EasyTracker) SyvavoContext.createService(this, "analytic");

			if (preference.equalsIgnoreCase("fog_color_list")){
				String fogColor = prefs.getString("fog_color_list", "White");
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Fog Color Settings", fogColor, new Long(0));
			} else if (preference.equalsIgnoreCase("touch_effect_list")) {
				String touchEffect = prefs.getString("touch_effect_list", "Character Effect");
				// For the default effect, the event label gets a space and the current wallpaper
				// name appended.
				if (touchEffect.equalsIgnoreCase("Character Effect")){
					String currWall = prefs.getString("current_wallpaper", "Marvel Logo");
					touchEffect = touchEffect + " " + currWall;
				}
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Touch Effect Settings", touchEffect, new Long(0));

			} else if (preference.equalsIgnoreCase("weather_unit_pref")) {
				String unit = prefs.getString("weather_unit_pref", "Celsius");
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Clock Weather Units Settings", "clock weather units " + unit, new Long(0));

			} else if (preference.equalsIgnoreCase("wallpaper_list") || preference.equalsIgnoreCase("current_wallpaper")){
				String currWall = prefs.getString("current_wallpaper", "Marvel Logo");
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Active Wallpaper Settings", currWall, new Long(0));

			} else if (preference.equalsIgnoreCase("notification_sms_box")) {		
				if(prefs.getBoolean("notification_sms_box", true)){
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Notification Settings", "sms notification on", new Long(0));
				}else{
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Notification Settings", "sms notification off", new Long(0));					
				}

			}  else if (preference.equalsIgnoreCase("notification_email_box")) {	
				if(prefs.getBoolean("notification_email_box", true)){
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Notification Settings", "gmail notification on", new Long(0));
				}else{
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Notification Settings", "gmail notification off", new Long(0));					
				}

				// Touch Sound
			} else if (preference.equalsIgnoreCase("touch_sound_box")) {		
				if(prefs.getBoolean("touch_sound_box", true)){
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Touch Sound Settings", "touch sound on", new Long(0));
				}else{
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Touch Sound Settings", "touch sound off", new Long(0));					
				}
				// Touch effect
			} else if (preference.equalsIgnoreCase("touch_enable_box")) {		
				if(prefs.getBoolean("touch_enable_box", true)){
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Touch Enable Settings", "touch effect on", new Long(0));
					touchEffectList.setTouchEnabled(true);
					touchSoundPref.setTouchEnabled(true);

				}else{
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Touch Enable Settings", "touch effect off", new Long(0));					
					touchEffectList.setTouchEnabled(false);
					touchSoundPref.setTouchEnabled(false);
				}				
				// Show Settings Icon
			} else if (preference.equalsIgnoreCase("settings_icon")) {		
				if(prefs.getBoolean("settings_icon", true)){
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Settings Icon Enable Settings", "settings icon on", new Long(0));
				}else{
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Settings Icon Enable Settings", "settings icon off", new Long(0));					
				}
				// Fog Enable
			} else if (preference.equalsIgnoreCase("fog_enable_box")) {		
				if(prefs.getBoolean("fog_enable_box", true)){
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Fog Enable Settings", "fog on", new Long(0));

					// Turning fog back on unlocks the color list only when one of these per-item
					// checks passes; otherwise the list keeps its current lock state.
					if (UnlockAdapter.isUnlocked(this, getResources().getString(2131492993))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492974))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492976))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492986))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492987))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492977))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492975))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492978))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492984))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492979))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492980))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492981))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492982))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492983))
							|| UnlockAdapter.isUnlocked(this, getResources().getString(2131492985))) {
						fogColorList.setUnlocked(true);

					}
				}else{
					EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Fog Enable Settings", "fog off", new Long(0));					
					// Fog off always locks the color list, whatever is owned.
					fogColorList.setUnlocked(false);	
				}					
			// Widget Skins
			} else if (preference.equalsIgnoreCase("widget_skins")) {		
				String theme = prefs.getString("widget_skins", "Spider-Man");
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Widget Skins Settings", theme, new Long(0));					

				// Sticker Skins
			} else if (preference.equalsIgnoreCase("sticker_skins")) {		
				String theme = prefs.getString("widget_skins", "Spider-Man");
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Sticker Skins Settings", theme, new Long(0));					
				
				// City Location
			} else if (preference.equalsIgnoreCase(getResources().getString(2131493105))) {
				// Only text that differs from lastCityLocation starts a search. The code's own
				// writes set the text equal to lastCityLocation, so when they come back through
				// this listener no new search starts.
				if (!(cityLocationPref.getText().equalsIgnoreCase(lastCityLocation))) {
					System.out.println("locationCity.getText() " + cityLocationPref.getText());
					System.out.println("mLastCityLocation " + lastCityLocation);
					
					if (isNetworkAvailable()) {
						Log.v("Settings", preference);
						// The search text is read from the store, not the widget, and falls back
						// to defaultCity.
						String search = preferences.getString(
								getResources().getString(
										2131493105),
								defaultCity);						
						// Spaces become %20 and every non-ASCII character is dropped. For example,
						// "Saint Jérôme" becomes "Saint%20Jrme".
						search = search.replace(" ", "%20");
						search = search.replaceAll("[^\\x00-\\x7f]", "");
						
						EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Localization City Click", "set city manually " + search, new Long(0));					
						// A non-cancelable progress dialog covers the screen until the UI-thread
						// callback dismisses it.
						progressDialog = ProgressDialog.show(this, "Searching",
								"Searching for best matches...", true);
						progressDialog.setCancelable(false);
						(new Thread(new Runnable() {
							@Override
							public void run() {
								// The outer search variable is reassigned, so the inner class
								// cannot capture it; the worker repeats the read and the encoding
								// itself.
								String search = preferences.getString(
										getResources().getString(
												2131493105),
										defaultCity);	
								search = search.replace(" ", "%20");
								search = search.replaceAll("[^\\x00-\\x7f]", "");
								// CityInfoData is built here, off the main thread, from the
								// encoded text and a string resource. Its name and coordinate
								// arrays are read with the same selectedCityIndex.
								cityInfo = new CityInfoData(search,getResources().getString(2131492881));
								selectedCityIndex = 0;								
								// Dialogs, toasts and preference writes belong on the UI thread,
								// so the result is handled there.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();

										// More than one name shows a chooser. Exactly one name is
										// applied without asking. No names, or a null result,
										// shows a toast and falls back to defaultCity. isFinishing
										// keeps the chooser off an activity that is already
										// finishing, such as one paused mid-search.
										if (!isFinishing() && cityInfo != null && cityInfo.getCityNames() != null && cityInfo.getCityNames().length > 1) {
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setTitle("Select Intended City");
											builder.setItems(cityInfo.getCityNames(),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															selectedCityIndex = which;
															applyCitySelection();
														}
													});
											builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

												@Override
												public void onCancel(
														DialogInterface dialog) {
													// Dismissing the chooser without a pick restores the
													// previous city text.
													cityLocationPref.setText(lastCityLocation);
												}
											});
											AlertDialog alert = builder.create();
											alert.show();
										} else if (cityInfo != null && cityInfo.getCityNames() != null && cityInfo.getCityNames().length > 0) {
											// Otherwise just select the first city found
											applyCitySelection();
										} else {
											Toast toast = Toast.makeText(context, getResources().getString(2131493103),Toast.LENGTH_LONG);
											toast.show();
											// Store a default city
											Settings.preferences.edit().putString("last_city",defaultCity).commit();
											lastCityLocation = defaultCity;
											cityLocationPref.setText(defaultCity);
										}
									}
								});
							}
						})).start();						
					} else {
						// Without a connection, the edit is rolled back to lastCityLocation after
						// a toast.
						Toast toast = Toast.makeText(this, getResources().getString(2131493111),Toast.LENGTH_LONG);
						toast.show();
						cityLocationPref.setText(lastCityLocation);
					}					
				}
			} else if (preference.equalsIgnoreCase(getResources().getString(2131493106))) {

				// The location toggle is honoured only with a network connection; otherwise it is
				// unchecked and the city field enabled.
				if (isNetworkAvailable()) {
					boolean gpsState = preferences.getBoolean(preference, false);
					System.out.println("VVVV this is the current gpsState: " + gpsState);
					// With the toggle on, the city field is locked. If the network location
					// provider is off, the toggle is reverted instead. The user then gets a
					// settings prompt when a last location or city is already stored, or just an
					// unlocked field otherwise.
					if (gpsState) {
						cityLocationPref.setUnlocked(false);	
						LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {	
							EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Localization Settings", "gps state on", new Long(0));
							cityLocationPref.setUnlocked(false);
						} else {
							if (preferences.contains("last_location") || preferences.contains("last_city")) {
								// Unchecking is itself a preference write, so it also reaches this
								// listener.
								gpsPref.setChecked(false);
								// The city field reopens only when refreshUnlockState set
								// unlocked.
								if (unlocked) {
									cityLocationPref.setUnlocked(true);							
								}
								tracker = (EasyTracker) SyvavoContext.createService(
										this, "analytic");
								
								EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Localization Settings", "gps state localization prompt", new Long(0));
								DialogInterface.OnClickListener alertHandler = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The dialog passes -1 for the positive button and -2 for
										// the negative one.
										switch (which) {
										case -1 /*DialogInterface.BUTTON1*/: {
											// Yes 
											openLocationSettings();
										}
										break;
										case -2 /*DialogInterface.BUTTON2*/: {
											// No 
											dialog.dismiss();											
										}
										break;
										}
									}
								};	

								new AlertDialog.Builder(this)
								.setMessage(getResources().getString(2131493108))
								.setPositiveButton(getResources().getString(2131493109),alertHandler)
								.setNegativeButton(getResources().getString(2131493110),alertHandler)
								.show();

							} else {
								// With no stored location or city, the toggle is reverted and the
								// city field opened without a prompt, whatever unlocked says.
								gpsPref.setChecked(false);
								cityLocationPref.setUnlocked(true);
							}
						}

					} else {
						cityLocationPref.setUnlocked(true);	
						// gps off event					
						tracker = (EasyTracker) SyvavoContext.createService(this, "analytic");
						EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Localization Settings", "gps state off", new Long(0));
					}
				} else {
					Toast toast = Toast.makeText(this, getResources().getString(2131493111), Toast.LENGTH_LONG);
					toast.show();
					gpsPref.setChecked(false);
					cityLocationPref.setEnabled(true);		
				}              
				// Persists the city field's final lock state so that refreshUnlockState restores
				// it on the next visit.
				preferences.edit().putBoolean("prefs.locationCity.enabled",cityLocationPref.isUnlocked()).commit();

			}        			
			// Both global broadcasts go out after every change that passed the null check, whether
			// or not a branch matched.
			sendBroadcast(new Intent("com.quaretec.marvel.widget.RESCHEDULE_ALARMS"));		
			sendBroadcast(new Intent("com.syvavo.event.preferences"));
		}
	}



	/**
	 * Handles taps on the store, rate, share and terms entries and returns true for them. Any
	 * other key goes to the default handling, so checkboxes and lists still open and toggle
	 * normally.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		//Prepare tracking variable
		EasyTracker tracker = (EasyTracker) SyvavoContext.createService(this, "analytic");
		String key = preference.getKey();
		System.out.println("PREFERENCE ITEM CLICKED :> " + key );
		if (key.equals("store_link")) {
			EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Store Click", "store", new Long(0));
			// The product id reaches the store activity through a static field set before it
			// starts.
			MarvelStore.preselectedProductId = getResources().getString(2131492991);
			Intent intent = new Intent(this, MarvelStore.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		} else if (key.equals("rate_link")) {
			EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Misc Settings", "pop up rate window initiated", new Long(0));
			// The rate dialog gets an editor on the settings store and a source label.
			AppRater.showRateDialog( this, this.getSharedPreferences("marvel_settings", MODE_PRIVATE).edit(),"ratings_initiated_from_settings");
			return true;
		} else if(key.equals("share_link")) {
			EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Share Click", "share", new Long(0));
			// The shared text is a resource message, a space and the share URL. It is offered
			// through the system chooser so the user picks the target app.
			Uri shareUrl = Uri.parse(getResources().getString(2131493128));
			String subject = getResources().getString(2131492901);
			String title = "Share " + getResources().getString(2131492928);
			String message = getResources().getString(2131492903) + " "+ shareUrl.toString();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_ICON, 2130837644);
			final Intent chooser = Intent.createChooser(intent, title);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooser);
			return true;
		} else if (key.equals("terms_link")) {	
			EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Terms Item Clock", "terms and condtions page", new Long(0));
			Intent termsintent = new Intent(this, TermAndConditionsActivity.class);
			startActivity(termsintent);
			return true;
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Resizes the header image to fit within 97% of the screen width, then resizes its view to
	 * match. It does nothing when the view has no drawable.
	 */
	private void scaleBackgroundImage() {
		int paddingPercent = 3;
		ImageView imgView = (ImageView) findViewById(2131165253);
		// Get the source image's dimensions
		Drawable drawable = imgView.getDrawable();
		if (drawable != null) {
			// Assumes the drawable is a BitmapDrawable; any other drawable type makes the cast
			// throw.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int screenWidth = displayMetrics.widthPixels;
			// For example, a 1080-pixel screen gives 1080 - 32.4 = 1047.6, which truncates to
			// 1047.
			int maximumWidth = (int) ((float) screenWidth - screenWidth
					* (paddingPercent / 100.0));

			Log.i("Test", "original width = " + Integer.toString(width));
			Log.i("Test", "original height = " + Integer.toString(height));
			Log.i("Test", "bounding = " + Integer.toString(maximumWidth));

			// Determine how much to scale: the dimension requiring less scaling
			// is
			// closer to the its side. This way the image always stays inside
			// your
			// bounding box AND either x/y axis touches it.
			float xScale = ((float) maximumWidth) / width;
			// Both scales divide by the same width bound, so the image is fitted inside a
			// maximumWidth square. For example, a 500x250 image gives xScale 2.094 and yScale
			// 4.188, and the smaller, 2.094, yields about 1047x523.
			float yScale = ((float) maximumWidth) / height;
			// Taking the smaller factor keeps both sides within the bound. A factor above 1
			// enlarges small images.
			float scale = (xScale <= yScale) ? xScale : yScale;

			Log.i("Test", "xScale = " + Float.toString(xScale));
			Log.i("Test", "yScale = " + Float.toString(yScale));
			Log.i("Test", "scale = " + Float.toString(scale));

			// Create a matrix for the scaling and add the scaling data
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			// Create a new bitmap and convert it to a format understood by the
			// ImageView
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);
			width = scaledBitmap.getWidth(); // re-use
			height = scaledBitmap.getHeight(); // re-use
			BitmapDrawable result = new BitmapDrawable(scaledBitmap);

			Log.i("Test", "scaled width = " + Integer.toString(width));
			Log.i("Test", "scaled height = " + Integer.toString(height));

			// Apply the scaled bitmap
			imgView.setImageDrawable(result);

			// Now change ImageView's dimensions to match the scaled image
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView
					.getLayoutParams();
			// Resizing the view to the scaled bitmap makes the layout match it. The cast assumes
			// the parent is a LinearLayout.
			params.width = width;
			params.height = height;
			imgView.setLayoutParams(params);
			Log.i("Test", "done");
		}
	}

	/**
	 * Opens the system location source settings only if the network provider is still off when the
	 * user confirms.
	 */
	public void openLocationSettings(){		
		LocationManager  locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(!locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(settingsIntent);
		}
	}

	/**
	 * Returns true only for an active network that reports itself connected; having no active
	 * network counts as offline.
	 */
	public boolean isNetworkAvailable(){
		ConnectivityManager connectivityManager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Applies the match at selectedCityIndex. lastCityLocation is updated before the text, so the
	 * resulting change event compares equal and starts no new search. last_city receives that
	 * match's coordinates as text. Both arrays must be longer than selectedCityIndex.
	 */
	public void applyCitySelection() {
		System.out.println("City Name :> "+ cityInfo.getCityNames()[selectedCityIndex]);
		System.out.println("City coordinates"+ cityInfo.getCityCoordinates()[selectedCityIndex].toString());
		System.out.println("Selected index :> "+ selectedCityIndex);
		lastCityLocation = cityInfo.getCityNames()[selectedCityIndex].toString();
		cityLocationPref.setText(cityInfo.getCityNames()[selectedCityIndex].toString());
		preferences.edit().putString("last_city", cityInfo.getCityCoordinates()[selectedCityIndex].toString()).commit();
	}
}
