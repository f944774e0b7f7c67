package com.syvavo.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.config.OnConfigLoadListener;
import com.syvavo.ads.model.Rule;

import java.util.List;

/**
 * Entry point for app-defined events, deferring them while a config update is running.
 */
public class InAppAction {

	/**
	 * Triggers the event that can be used to right away
	 * display ad or after some delay
	 */
	public static void triggerEvent(final Context context, String eventName) {
		//if no update is running at the moment, proceed with 
		//triggering and displaying the ad
		if (!ConfigLoader.updating) {
			// One Intent serves every rule, and each putExtra overwrites the previous rule's
			// values before sending. No medium or delay extras are added here.
			Intent alarm = new Intent("com.syvavo.ads.event.Trigger");
			List<Rule> rules = Rule.getTriggeredRules(context, eventName);
			if (rules != null && rules.size() > 0) {
				for (Rule r : rules) {
					if (r != null) {
						alarm.putExtra("campaign", r.getCampaign()).putExtra("adType", r.getAdType()).putExtra("zoneId", r.getZoneId());
						alarm.setPackage(context.getPackageName());
						context.sendBroadcast(alarm);
					}
				}
			}
		}
		//if the update is happening at the moment
		//store this event, it will be processed 
		//after update
		else {
			// Each deferred event registers another listener. The first flush empties the list, so
			// later flushes find nothing.
			storePendingEvent(context, eventName);
			ConfigLoader.addOnConfigLoadListener(context, new OnConfigLoadListener() {
				@Override
				public void onConfigLoaded(Context context) {
					//with update finished, 
					//process the pending events one by one
					flushPendingEvents(context);
				}
			});
		}
	}

	/**
	 * Stores the event in the SharedPreferences
	 * so that it can be processed after the update
	 * is finished
	 */
	private static void storePendingEvent(Context context, String eventName) {
		// Events are stored comma-separated, for example "a" then "b" gives "a,b". A name
		// containing a comma comes back as two events.
		SharedPreferences prefs = context.getSharedPreferences("user_events", Context.MODE_PRIVATE);
		String eventList = prefs.getString("event_list", "");
		if (!eventList.equalsIgnoreCase("")) eventList += ",";
		eventList += eventName;
		prefs.edit().putString("event_list", eventList).commit();
	}

	/**
	 * Processes the pending events after the update 
	 */
	static void flushPendingEvents(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_events", Context.MODE_PRIVATE);
		String eventList = prefs.getString("event_list", "");
		// An empty list splits into one empty string, which the check below skips.
		String[] events = eventList.split(",");
		if (events != null && events.length > 0) {
			for (String event : events) {
				if (!event.equalsIgnoreCase("")) {
					// Goes through triggerEvent again, so the updating check applies once more.
					triggerEvent(context, event);
				}
			}
			prefs.edit().putString("event_list", "").commit();
		}
	}
}
