/*
 * Broadcast receiver and static helpers that run a time-limited trial. An UNLOCK_TRIAL broadcast,
 * unless the user is already subscribed, reads duration and message from its JSON payload and
 * calls startTrial. startTrial waits for server time through UpdateTimeUtil, after which
 * activateTrial stores the trial, reloads the first-week schedule and resets the wallpaper. A
 * LOCK_TRIAL alarm, or a checkTrialRemaining run that finds no time left, calls endTrial. Trial
 * state lives in the unlock_trail preferences.
 */
package com.quaretec.marvel.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvavo.ads.InAppAction;
import com.quaretec.marvel.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockTrial extends BroadcastReceiver {

	/**
	 * Created from whichever context is passed first; later calls reuse it.
	 */
	private static SharedPreferences prefs;


	private static SharedPreferences getTrialPrefs(Context context) {
		if (prefs==null) {
			prefs = context.getSharedPreferences("unlock_trail", Context.MODE_PRIVATE);
		
		}
		
		return prefs;
	}
	
	
	public static boolean isOnTrial(Context context) {
		
		return getTrialPrefs(context).getBoolean("is_on_trial_period", false);
	}
	
	private static void setOnTrialPeriod(Context context, boolean onTrial) {

		// Every call also marks the trial as used, so ending a trial leaves is_trial_used true.
		getTrialPrefs(context).edit().putBoolean("is_on_trial_period", onTrial).putBoolean("is_trial_used", true).commit();
		System.out.println("Removing Susbcripiton access");

		
	}

	
	public static long getTrialStartTime(Context context) {
		return getTrialPrefs(context).getLong("trial_start_time", 0);
	}

	private static void setTrialStartTime(Context context, long startTime) {

		getTrialPrefs(context).edit().putLong("trial_start_time", startTime).commit();
	}
	
	
	public static long getTrialDuration(Context context) {
		return getTrialPrefs(context).getLong("trial_duration", 0);
	}

	private static void setTrialDuration(Context context, long duration) {

		getTrialPrefs(context).edit().putLong("trial_duration", duration).commit();
	}
	
	
	


	/**
	 * Activation waits until server time arrives; UnlockTrial$1 then records that time as the
	 * start and arms the end alarm.
	 */
	public static void startTrial(final Context context, long startTime, final long duration, String notifText) {

		  UpdateTimeUtil.registerListener(context, new UnlockTrial$1(duration));
		
	}

	/**
	 * Stores the start (seconds) and duration (milliseconds) and flags the trial as active. It
	 * then fetches the schedule on the first-week path so saveFirstWeekUnlockables records the
	 * items the trial opens.
	 */
	static void activateTrial(Context context, long startTime,
			long duration) {
		
		setTrialStartTime(context, startTime);
		setTrialDuration(context, duration);
		setOnTrialPeriod (context, true);
		
		reloadSchedule(context);

		// Sets the current wallpaper to the the_beginning_name string resource, then sends the
		// reschedule-alarms and preferences broadcasts.
		context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit().putString("current_wallpaper", context.getResources().getString(R.string.the_beginning_name)).commit();;           
		context.sendBroadcast(new Intent("com.quaretec.marvel.widget.RESCHEDULE_ALARMS"));
		context.sendBroadcast(new Intent("com.syvavo.event.preferences"));

		
		
	}

	private static void reloadSchedule(Context context) {
	
		UnlockScheduler.reloadSchedule(context);
		
	
		
	}

	
	
	/**
	 * Saves the week's items as comma-separated characterName_itemTypeitemCount keys; for example,
	 * two items give hero_suit1,hero_mask2. Nothing is written for a null or empty week, so an
	 * earlier list stays.
	 */
	public static void saveFirstWeekUnlockables(Context context,
			UnlockScheduler$WeeklyItems items) {
		
		String unlockables = "";

		
		if (items==null || items.itemsForWeek==null || items.itemsForWeek.size()<=0) {
			return;
			
		}
		
		
		for (Iterator iterator = items.itemsForWeek.iterator(); iterator.hasNext();) {
			UnlockScheduler$Schedule s = (UnlockScheduler$Schedule) iterator.next();
			if (!unlockables.equalsIgnoreCase("")) {
				unlockables = unlockables + ",";
				
			}
			unlockables =unlockables + s.characterName + "_" + s.itemType + s.itemCount;
			
		}
		
		
		if (!unlockables.equalsIgnoreCase("")) {
			getTrialPrefs(context).edit().putString("first_week_unlockables", unlockables).commit();
			
			
			
		}
	
		
	}

	public static boolean isFirstWeekUnlockable(Context context, String itemKey) {

		// Matches by substring against the stored comma-separated list; with no saved list, only
		// an empty key matches.
		return getTrialPrefs(context).getString("first_week_unlockables", "").contains(itemKey);

	}

	/**
	 * Always clears the trial flag. For a non-subscriber only, it swaps a wallpaper that is not
	 * unlocked for original_wallpaper_title and sends the reschedule and preferences broadcasts.
	 */
	static void endTrial(Context context) {
		setOnTrialPeriod(context, false);
		
		if (! UnlockAdapter.isSubscribed(context)) {
			SharedPreferences prefs =  context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
			 String wallpaperName =prefs.getString("current_wallpaper", "");
			 if (!UnlockAdapter.isSceneUnlocked(context, wallpaperName)) {
				 	prefs.edit().putString("current_wallpaper", context.getResources().getString(R.string.original_wallpaper_title)).commit();				 
			 }
			
			

        	context.sendBroadcast(new Intent("com.quaretec.marvel.widget.RESCHEDULE_ALARMS"));
        	context.sendBroadcast(new Intent("com.syvavo.event.preferences"));


			
		}
		
		
	}
	
	
	
	/**
	 * Fetches server time and lets UnlockTrial$2 decide whether to re-arm the end alarm or end the
	 * trial.
	 */
	public static void checkTrialRemaining(final Context context) {
		
		
		  UpdateTimeUtil.registerListener(context, new UnlockTrial$2());
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// REVOKE_TRIAL only raises the TRIAL_EXPIRED event and leaves the stored trial state
		// unchanged.
		if (intent.getAction().equalsIgnoreCase("com.quaretec.marvel.REVOKE_TRIAL")) {
			InAppAction.triggerEvent(context, "TRIAL_EXPIRED");	
		}else if (intent.getAction().equalsIgnoreCase("com.quaretec.marvel.LOCK_TRIAL") ) {


			endTrial(context);
			
			InAppAction.triggerEvent(context, "TRIAL_END");
			
			
		}else if ( intent.getAction().equalsIgnoreCase("com.quaretec.marvel.UNLOCK_TRIAL")) {
			
			// The trial is skipped only when both checks report a subscription.
			if (UnlockAdapter.isSubscribed(context) && UnlockController.isSubscriptionOwned(context)) {
				// already subscribed, no trial needed
			
			}else {
				// start trial
				
				long startTime=0,duration=1000 * 60;
				
				// With no extras, the trial runs with start 0 and a duration of 60000 ms, which is
				// one minute.
				String alertStr = "Trial Period_Your Trail Period is active now, check out all Stellar super heros. This trial period expires in 24 hours.";
				
				if (intent.getExtras()!=null) {
					try {
						// The payload extra holds a JSON string; a parse error keeps the
						// one-minute duration and the default message.
						JSONObject item =  new JSONObject(intent.getExtras().get("payload").toString());
						
						startTime= item.optInt("startTime",0);										
						// Within a parsed payload, a missing duration means 86400000 ms, or 24
						// hours. The value is read as an int, so it stays under about 24.8 days.
						duration = item.optInt("duration",24 * 60 * 60 * 1000);
						alertStr=item.optString("notifMessage","Trial Period_Your Trail Period is active now, check out all Stellar super heros. This trial period expires in 24 hours.");										
					} catch (JSONException e) {
						e.printStackTrace();
						
						
					}
					

					
				}
				
				startTrial(context, startTime ,duration,alertStr);

				
				
				
				
			}
			
		}
		
		
	}

	
	
	
	
}
