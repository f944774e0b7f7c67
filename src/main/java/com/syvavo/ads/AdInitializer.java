/*
 * Reads the SDK settings from the assets file config_ads.xml into static fields and the "keys"
 * preferences, then prepares the SDK. On the first run it seeds rules and schedules from the
 * campaign file and records the first start time. On later runs it reschedules everything.
 * loadConfigXml must run first, because the campaign, auto-update and push-registration steps read
 * the fields it fills. Each getter first tries its static field, then the stored preference, and
 * parses the XML again when both are empty.
 */
package com.syvavo.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.db.HappAdDBModel;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible for initializing the settings
 * required by the ad SDK
 */
public class AdInitializer {

	/**
	 * Cached from whichever Context reaches getKeysPrefs first; contexts passed later are not used
	 * to open it again.
	 */
	private static SharedPreferences keysPrefs;

	/**
	 * These public fields are filled by loadConfigXml and refilled from preferences by the getters
	 * when they are empty.
	 */
	public static String apiKey = null;
	public static String reserved = null;
	public static String gcmSenderId = null;
	public static String campaignFile = null;
	public static String kkoPrefix = null;
	public static String appLogicActivity = null;

	/**
	 * Stays true unless a gcm_sender_id tag is present. That tag's enabled attribute is then
	 * parsed, and a missing attribute parses as false.
	 */
	private static boolean gcmEnabled = true;
	private static boolean appLogicEnabled = false;
	private static boolean autoConfigUpdate = false;

	private static int status = -1;

	/**
	 * Initializes the settings required by this SDK,
	 * automatically sets the staging value
	 * for this library
	 *  
	 * @return always true
	 */
	public static boolean initialize(Context context) {
		// Any exception is logged, the remaining steps are skipped (markInitialized among them)
		// and true is still returned.
		try {
			loadConfigXml(context);

			HappAdDBModel.initHelper(context);

			// User.init keeps running on each call until some call reaches markInitialized.
			if (!isInitialized(context)) {
				User.init(context);
			}

			//The campaign file is used to initialize the rules
			//on the first start of the app.
			String path = campaignFile;
			// campaignFile is read from the field set by loadConfigXml just above, not from
			// preferences.
			if (path != null && !path.equalsIgnoreCase("")) {
				//if not initialized yet
				if (!getKeysPrefs(context).getBoolean("isDbDataInitialized", false)) {
					//load rules from campaign file
					List<Rule> rules = null;
					List<Schedule> schedules = null;
					// loadRules and loadSchedules share one try block. If loading rules throws,
					// schedules are never loaded and both lists stay null.
					try {
						rules = CampaignWrapper.loadRules(context);
						schedules = CampaignWrapper.loadSchedules(context);
					} catch (Exception e) {
						e.printStackTrace();
					}

					//if there are rules to add
					if (rules != null && rules.size() > 0) {
						Rule.saveRules(context, rules);
						Log.v("Initialize", "Rules initialized");
					}

					//if there are schedules to add
					if (schedules != null && schedules.size() > 0) {
						Schedule.saveSchedules(context, schedules);
						Log.v("Initialize", "Schedules initialized");
					}

					//initialize the active schedules
					AdScheduler.initActiveSchedules(context);

					long firstStart = Calendar.getInstance().getTimeInMillis();
					Log.v("First Start", "" + firstStart);
					// The isDbDataInitialized flag is set right after this even when nothing
					// loaded, so seeding is attempted once per install.
					getKeysPrefs(context).edit().putLong("APP_FIRST_START", firstStart).commit();

					//mark data in db as initialized
					getKeysPrefs(context).edit().putBoolean("isDbDataInitialized", true).commit();
				}
			}

			NetworkUtil.enableHttpCache(context);

			// autoConfigUpdate holds only what this call's XML parse set, because the flag is not
			// persisted.
			if (autoConfigUpdate) {
				ConfigLoader.refreshConfig(context, false);
			}

			//register for Push Ads if enabled
			if ((getApiKey(context) != null && !getApiKey(context).equalsIgnoreCase(""))
					&& gcmEnabled && (gcmSenderId != null && !gcmSenderId.equalsIgnoreCase(""))) {
				// Registration needs three things: a non-empty API key, gcmEnabled, and a
				// non-empty sender id. It is skipped when the device is already registered.
				if (!GCMRegistrar.isRegistered(context)) {
					GCMRegistrar.register(context, gcmSenderId);
				}

				Log.v("gcm", gcmSenderId);
			}

			// This is checked before markInitialized, so the first successful run seeds the data
			// and later runs reschedule it.
			if (isInitialized(context)) {
				AdScheduler.rescheduleAll(context);
			}

			markInitialized(context);
		} catch (Exception e) {
			Log.e("Intialization Error", "Oops, Something went wrong");
			e.printStackTrace();
		}

		return true;
	}

	private static void markInitialized(Context context) {
		getKeysPrefs(context).edit().putBoolean("is_initialized", true).commit();
	}

	public static boolean isInitialized(Context context) {
		return getKeysPrefs(context).getBoolean("is_initialized", false);
	}

	/**
	 * Works as a small state machine. A start tag sets currentTag and reads any enabled attribute.
	 * The next text event is assigned to that tag's field and then clears currentTag. A missing
	 * asset or a parse error stops the loop and keeps the values already read.
	 */
	private static void loadConfigXml(Context context) {
		try {
			// load keys from config file
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();

			parser.setInput(context.getAssets().open("config_ads.xml"), null);

			int eventType = parser.getEventType();
			String currentTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					currentTag = parser.getName();
					if (currentTag.equalsIgnoreCase("gcm_sender_id")) {
						// Boolean.parseBoolean gives true only for "true" ignoring case, and false
						// for a null or missing attribute.
						gcmEnabled = Boolean.parseBoolean(parser.getAttributeValue(null, "enabled"));
					} else if (currentTag.equalsIgnoreCase("app_logic")) {
						appLogicEnabled = Boolean.parseBoolean(parser.getAttributeValue(null, "enabled"));
						// Of the three enabled flags, only app_logic's is persisted; gcmEnabled
						// and autoConfigUpdate live only in memory.
						getKeysPrefs(context).edit().putBoolean("is_app_logic_enabled", appLogicEnabled).commit();
					} else if (currentTag.equalsIgnoreCase("auto_config_update")) {
						autoConfigUpdate = Boolean.parseBoolean(parser.getAttributeValue(null, "enabled"));
						if (autoConfigUpdate) {
							// Only a true value is stored, so enabled="false" does not clear a
							// weekly setting saved earlier.
							ConfigLoader.setUpdateWeekly(context, autoConfigUpdate);
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (currentTag != null) {
						if (currentTag.equalsIgnoreCase("api_key")) {
							apiKey = parser.getText();
							getKeysPrefs(context).edit().putString("api_key", apiKey).commit();
							currentTag = null;
						} else if (currentTag.equalsIgnoreCase("gcm_sender_id")) {
							gcmSenderId = parser.getText();
							getKeysPrefs(context).edit().putString("gcm_sender_id", gcmSenderId).commit();
							currentTag = null;
						} else if (currentTag.equalsIgnoreCase("staging")) {
							// Staging is on only when the text equals "true" ignoring case; any
							// other text turns it off.
							boolean staging = parser.getText().equalsIgnoreCase("true") ? true : false;
							CommonUtil.setStaging(context, staging);
							Log.v("Staging", "" + CommonUtil.staging);
							currentTag = null;
						} else if (currentTag.equalsIgnoreCase("campaign_file")) {
							campaignFile = parser.getText();
							getKeysPrefs(context).edit().putString("campaign_file", campaignFile).commit();
							currentTag = null;
						} else if (currentTag.equalsIgnoreCase("kko_prefix")) {
							kkoPrefix = parser.getText();
							getKeysPrefs(context).edit().putString("kko_prefix", kkoPrefix).commit();
							Log.v("Prefix", kkoPrefix);
							currentTag = null;
						} else if (currentTag.equalsIgnoreCase("app_logic")) {
							appLogicActivity = parser.getText();
							getKeysPrefs(context).edit().putString("app_logic", appLogicActivity).commit();
							Log.v("App Logic Activity", appLogicActivity);
							currentTag = null;
						} else if (currentTag.equalsIgnoreCase("update_day")) {
							// Applied only when weekly updates are already on, so
							// auto_config_update must come earlier in the XML or be stored from a
							// previous run. If it is not, currentTag stays set.
							if (ConfigLoader.isUpdateWeekly(context)) {
								String day = parser.getText();
								Log.v("Day to update config", day);
								// An unrecognised day name is stored as -1.
								ConfigLoader.setDayToUpdate(context, parseDayOfWeek(day));
								currentTag = null;
							}
						} else if (currentTag.equalsIgnoreCase("update_time")) {
							if (ConfigLoader.isUpdateWeekly(context)) {
								String time = parser.getText();
								Log.v("Tiime to update config", time);
								// Non-numeric text is logged and leaves the stored hour in place.
								try {
									// Example: text "3" stores hour 3, while "3am" throws and is
									// logged.
									ConfigLoader.setTimeToUpdate(context, Integer.parseInt(time));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								currentTag = null;
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getStatus() {
		return status;
	}

	/**
	 * Opened lazily with MODE_PRIVATE; every reader and writer of the "keys" file in this class
	 * goes through here.
	 */
	private static SharedPreferences getKeysPrefs(Context context) {
		if (keysPrefs == null) {
			keysPrefs = context.getSharedPreferences("keys", Context.MODE_PRIVATE);
		}
		return keysPrefs;
	}

	/**
	 * Resolves the key in three steps: the field, then the stored api_key, then a fresh parse of
	 * the asset. Returns "" when none has it, and each call made while the key is empty parses the
	 * XML again.
	 */
	public static String getApiKey(Context c) {
		if (apiKey == null || apiKey.equalsIgnoreCase("")) {
			apiKey = getKeysPrefs(c).getString("api_key", "");
		}
		if (apiKey.equalsIgnoreCase("")) {
			// load keys from config file
			loadConfigXml(c);
		}
		return apiKey;
	}

	public static String getGcmSenderId(Context c) {
		if (gcmSenderId == null || gcmSenderId.equalsIgnoreCase("")) {
			gcmSenderId = getKeysPrefs(c).getString("gcm_sender_id", "");
		}
		if (gcmSenderId.equalsIgnoreCase("")) {
			loadConfigXml(c);
		}
		return gcmSenderId;
	}

	/**
	 * Returns the same constant string on every call.
	 */
	public static String getFixedKey(Context context) {
		String key = "YOUR_FIXED_KEY";
		return key;
	}

	/**
	 * Same field-then-preference-then-XML lookup as getApiKey, returning "" when the prefix is
	 * configured nowhere.
	 */
	public static String getKkoPrefix(Context context) {
		if (kkoPrefix == null || kkoPrefix.equalsIgnoreCase("")) {
			kkoPrefix = getKeysPrefs(context).getString("kko_prefix", "");
		}
		if (kkoPrefix.equalsIgnoreCase("")) {
			loadConfigXml(context);
		}
		return kkoPrefix;
	}

	/**
	 * Uses the same lookup chain. handleAd treats an empty result as no app-logic class.
	 */
	public static String getAppLogicActivity(Context context) {
		if (appLogicActivity == null || appLogicActivity.equalsIgnoreCase("")) {
			appLogicActivity = getKeysPrefs(context).getString("app_logic", "");
		}
		if (appLogicActivity.equalsIgnoreCase("")) {
			loadConfigXml(context);
		}
		return appLogicActivity;
	}

	/**
	 * Rereads the stored flag on every call and overwrites the static field, defaulting to false.
	 */
	public static boolean isAppLogicEnabled(Context context) {
		appLogicEnabled = getKeysPrefs(context).getBoolean("is_app_logic_enabled", false);
		return appLogicEnabled;
	}

	/**
	 * Maps names ignoring case onto java.util.Calendar's DAY_OF_WEEK numbering: "monday" gives 2
	 * and "SATURDAY" gives 7. Any other text gives -1.
	 */
	private static int parseDayOfWeek(String day) {
		if (day.equalsIgnoreCase("SUNDAY")) {
			return 1;
		} else if (day.equalsIgnoreCase("MONDAY")) {
			return 2;
		} else if (day.equalsIgnoreCase("TUESDAY")) {
			return 3;
		} else if (day.equalsIgnoreCase("WEDNESDAY")) {
			return 4;
		} else if (day.equalsIgnoreCase("THURSDAY")) {
			return 5;
		} else if (day.equalsIgnoreCase("FRIDAY")) {
			return 6;
		} else if (day.equalsIgnoreCase("SATURDAY")) {
			return 7;
		}
		return -1;
	}
}
