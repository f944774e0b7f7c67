/*
 * Handles weekly unlock broadcasts and records the unlocked items in a private preferences file.
 * onReceive passes the JSON list from the weekly_unlockable extra to unlockFromJson, which calls
 * unlockItem for each entry, then sends a preferences broadcast and stores which item types were
 * unlocked. Afterwards a notification may be shown, and the schedule is moved on by a week.
 * isItemUnlocked reads the stored flags and also lets trial-covered items through while a trial
 * runs. Subscription ownership is a separate flag in the same file and is set through
 * setSubscription.
 */
package com.quaretec.marvel.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvavo.livewallpaper.utils.SoundManagement;
import com.quaretec.marvel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockController extends BroadcastReceiver {
	public static SharedPreferences getUnlockedItemPrefs(Context context) {
		return context.getSharedPreferences("unlocked_item_prefs", Context.MODE_PRIVATE);
	}

	public static boolean isSubscriptionOwned(Context context) {
		return getUnlockedItemPrefs(context).getBoolean("subscription_owned", false);
	}

	private static void setSubscriptionOwned(Context context, boolean owned) {
		getUnlockedItemPrefs(context).edit().putBoolean("subscription_owned", owned).commit();
	}
	/**
	 * Ownership is stored first. The scheduler receives the server-time request and the start time
	 * only when owned is true, so clearing ownership makes no scheduler call.
	 */
	public static void setSubscription(Context context, boolean owned, long startTime) {
		setSubscriptionOwned(context, owned);
		if (owned) {
			UnlockScheduler.requestServerTime(context);
			UnlockScheduler.setSubscriptionStartTime(context, startTime);
		}
	}

	/**
	 * Static caches of the item name arrays, filled lazily by loadItemArrays and kept for the life
	 * of the process.
	 */
	protected static String[] clockNames;
	protected static String[] sceneNames;
	protected static String[] stickerNames;

	/**
	 * Each array is loaded only while it is still null, so resources are read once. unlockItem
	 * calls this before it uses any array.
	 */
	private static void loadItemArrays(Context context) {
		if (clockNames == null) {
			clockNames = context.getResources().getStringArray(R.array.clockNames);
		}

		if (sceneNames == null) {
			sceneNames = context.getResources().getStringArray(R.array.sceneNames);
		}

		if (stickerNames == null) {
			stickerNames = context.getResources().getStringArray(R.array.stickerNames);
		}
	}

	/**
	 * An item counts as unlocked when its name is stored as true, or when a trial is running and
	 * UnlockTrial reports the item as covered. The trial path writes nothing, so that access lasts
	 * only while isOnTrial returns true.
	 */
	public static boolean isItemUnlocked(Context context, String itemName) {
		boolean isItemUnlocked = getUnlockedItemPrefs(context).getBoolean(itemName, false);

		// items covered by the trial count as unlocked while the user is on trial
		if (UnlockTrial.isOnTrial(context) && UnlockTrial.isFirstWeekUnlockable(context, itemName)) {
			isItemUnlocked = true;
		}

		return isItemUnlocked;
	}

	/**
	 * Returns the type string saved by the last unlockFromJson that finished parsing, or an empty
	 * string if none has been saved.
	 */
	public static String getLastUnlockedItemTypes(Context context) {
		return getUnlockedItemPrefs(context).getString("item_types_last_unlocked", "");
	}

	public static void setLastUnlockedItemTypes(Context context, String types) {
		getUnlockedItemPrefs(context).edit().putString("item_types_last_unlocked", types).commit();
	}

	/**
	 * Records one unlock entry. The base key is charName and itemType joined by an underscore, and
	 * an entry takes effect only when the composed name appears in the matching resource array,
	 * compared case-insensitively. An unknown type does nothing.
	 */
	protected static void unlockItem(Context context, String charName, String itemType, int itemCount) {
		SharedPreferences prefs = getUnlockedItemPrefs(context);

		boolean newItemUnlocked = false;

		String key = String.format("%s_%s", charName, itemType);

		loadItemArrays(context);
		// Example: charName "hero" and itemCount 2 give key "hero_clock" and itemKey
		// "hero_clock2". If clockNames contains "hero_clock2", the count under "hero_clock"
		// becomes its stored value plus one and "hero_clock2" is set to true; otherwise nothing is
		// written.
		if (itemType.equalsIgnoreCase("clock")) {
			int currentCount = prefs.getInt(key, 0);
			int itemNumber = currentCount + 1;
			String itemKey = key + itemCount;
			for (String clockName : clockNames) {
				if (clockName.equalsIgnoreCase(itemKey)) {
					prefs.edit().putInt(key, itemNumber).putBoolean(itemKey, true).commit();
					newItemUnlocked = true;
					break;
				}
			}
		} else if (itemType.equalsIgnoreCase("sticker")) {
			// Stickers keep no count; only the boolean under the key with itemCount appended is
			// set.
			key = key + itemCount;
			for (String stickerName : stickerNames) {
				if (stickerName.equalsIgnoreCase(key)) {
					prefs.edit().putBoolean(key, true).commit();
				}
			}
		} else if (itemType.equalsIgnoreCase("scene")) {
			int currentCount = prefs.getInt(key, 0);
			for (int i = 0; i < itemCount; i++) {
				currentCount++;
				String itemKey = key + itemCount;
				for (String sceneName : sceneNames) {
					if (sceneName.equalsIgnoreCase(itemKey)) {
						prefs.edit().putInt(key, currentCount + itemCount).putBoolean(itemKey, true).commit();
						newItemUnlocked = true;
						break;
					}
				}
			}
		}

		// Sounds are changed only when a clock or scene entry matched an array name.
		if (newItemUnlocked) {
			playUnlockSound(context, charName);
		}
	}

	/**
	 * Sets the notification and alarm sounds for the character whose name resource equals
	 * charName, ignoring case. A name that matches no branch changes nothing.
	 */
	private static void playUnlockSound(Context context, String charName) {
		if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_spiderman))) {
			SoundManagement.setAsNotification(context, R.raw.spiderman_notification);
			SoundManagement.setAsAlarm(context, R.raw.spiderman_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_hulk))) {
			SoundManagement.setAsNotification(context, R.raw.hulk_notification);
			SoundManagement.setAsAlarm(context, R.raw.hulk_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_wolverine))) {
			SoundManagement.setAsNotification(context, R.raw.wolverine_notification);
			SoundManagement.setAsAlarm(context, R.raw.wolverine_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_ironman))) {
			SoundManagement.setAsNotification(context, R.raw.iron_man_notification);
			SoundManagement.setAsAlarm(context, R.raw.iron_man_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_wolverine_desert))) {
			SoundManagement.setAsNotification(context, R.raw.wolverine_desert_notification);
			SoundManagement.setAsAlarm(context, R.raw.wolverine_desert_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_captain_america))) {
			SoundManagement.setAsNotification(context, R.raw.cap_noti);
			SoundManagement.setAsAlarm(context, R.raw.cap_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_daredevil))) {
			SoundManagement.setAsNotification(context, R.raw.dare_devil_noti);
			SoundManagement.setAsAlarm(context, R.raw.dare_devil_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_thor))) {
			SoundManagement.setAsNotification(context, R.raw.thor_noti);
			SoundManagement.setAsAlarm(context, R.raw.thor_noti);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(R.string.char_dr_doom))) {
			SoundManagement.setAsNotification(context, R.raw.dr_noti);
			SoundManagement.setAsAlarm(context, R.raw.dr_alarm);

		} else if (charName.equalsIgnoreCase(context.getResources().getString(2131493126))) {
			SoundManagement.setAsNotification(context, 2131099828);
			SoundManagement.setAsAlarm(context, 2131099827);
		}
		
	}

	/**
	 * Only intents that carry the weekly_unlockable extra are handled; all others are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && intent.hasExtra("weekly_unlockable")) {

			String unlockables = intent.getStringExtra("weekly_unlockable");
			String notificationMsg = intent.getStringExtra("notification_text");
			// The notification is shown unless the sender sets should_show_notif to false.
			boolean showNotification = intent.getBooleanExtra("should_show_notif", true);

			System.out.println("ON Receive" + unlockables);

			unlockFromJson(context, unlockables);

			// A missing or empty notification text shows nothing.
			if (notificationMsg != null  && !notificationMsg.equalsIgnoreCase("") && showNotification) {
				UnlockNotificationManager.showNotification(context,notificationMsg);
			}

			// Runs after every handled intent, even when the JSON could not be parsed.
			UnlockScheduler.advanceWeek(context);
		}
	}

	/**
	 * Parses a JSON array of objects with charName, itemType and an optional itemCount that
	 * defaults to 1, and unlocks each entry in order. Types are joined with no separator: entries
	 * of type clock, clock, scene give "clockscene". A type already contained in that string is
	 * not added again.
	 */
	private void unlockFromJson(Context context, String unlocableItems) {
		String types = "";
		try {
			JSONArray jArray = new JSONArray(unlocableItems);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject item = new JSONObject(jArray.get(i).toString());
				String charName = item.getString("charName");
				String itemType = item.getString("itemType");
				int itemCount = item.optInt("itemCount", 1);

				if (!types.contains(itemType)) {
					types += itemType;
				}
				unlockItem(context, charName, itemType, itemCount);
			}

			// These two steps run only after every entry has been processed. If parsing fails
			// partway, entries already handled stay unlocked because each one was committed, but
			// neither step runs.
			context.sendBroadcast(new Intent("com.syvavo.event.preferences"));
			setLastUnlockedItemTypes(context, types);

		} catch (JSONException e) {
			// A parse failure is only logged; the caller carries on.
			e.printStackTrace();
		}
	}
}
