/*
 * Turns a trigger intent into either an immediate notification or a scheduled ad. When "notifText"
 * is present, the notification is shown at once and no campaign or filter check applies. Otherwise
 * a non-empty campaign that passes AdFilter gets its hour, minute and day worked out from the
 * extras. These values are packed into a ScheduleList and handed to AdScheduler.scheduleNext.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.db.HappAdSqliteOpenHelper;
import com.syvavo.ads.filter.AdFilter;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleList;
import com.syvavo.ads.util.CommonUtil;

import java.util.Calendar;

/**
 * This {@link BroadcastReceiver} is used to trigger the Ads.
 */
public class AdTriggerBrocastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String campaign = intent.getStringExtra("campaign");
		
		Log.v("On Receive", campaign + intent.getExtras().keySet());
		
		//If there is a message in the push notif message
		if (intent.hasExtra("notifText"))
		{
			String message = intent.getStringExtra("notifText");
			String tickerText = intent.getStringExtra("notifTickerText");
			String medium = intent.getStringExtra("medium");
			String adTarget = intent.getStringExtra("adTarget");
			Log.v("Handling", "PushNotifMsg");
			AdDispatcher.showNotification(context, campaign, message, tickerText, medium, adTarget);
			return;
		}

		//Nothing to schedule without a campaign
		if (campaign == null || campaign.equalsIgnoreCase(""))
		{
			return;
		}

		//Do filtering
		if (!AdFilter.isAdAllowed(context, campaign))
		{
			return;
		}
		
		Calendar cal = Calendar.getInstance();
		// With no "scheduleType" extra, hourToShow is read as an absolute hour of the day.
		String delayType = HappAdSqliteOpenHelper.DELAY_TYPE.ABSOLUTE.name();
		
		int hour = 0;
		int min = 0;
		int day = 0;
		
		if (intent.hasExtra("scheduleType"))
		{
			delayType = intent.getStringExtra("scheduleType");
		}
		 
		if (intent.hasExtra("hourToShow"))
		{
			if (delayType.equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.RELATIVE.name()))
			{
				// RELATIVE adds the hourToShow value as an offset from the current hour.
				cal.add(Calendar.HOUR_OF_DAY, intent.getIntExtra("hourToShow", 0));
				// Example: at 22:00 with hourToShow 3, cal rolls to 01:00 on the next date, so
				// hour is 1. That date change also carries into the dayToShow addition below.
				hour = cal.get(Calendar.HOUR_OF_DAY);
			} else
			{
				hour = intent.getIntExtra("hourToShow", 0);
			}
		}
		
		if (intent.hasExtra("minToShow"))
		{
			min = intent.getIntExtra("minToShow", 0);
		}
		
		if (intent.hasExtra("dayToShow"))
		{
			cal.add(Calendar.DATE, intent.getIntExtra("dayToShow", 0));
			// day is the day of the month, not a weekday. Example: on the 30th of a 31-day month,
			// dayToShow 2 gives 1.
			day = cal.get(Calendar.DATE);
		}
		
		String adType = intent.getStringExtra("adType");
		// -1 marks an intent that carried no zone id.
		int zoneId = intent.getIntExtra("zoneId", -1);
		String medium = intent.getStringExtra("medium");
		
		int randomOffset = intent.getIntExtra("randomOffset", CommonUtil.defaultRandomOffset);
		// The "isWeekly" extra is passed as scheduleNext's third argument, and "isScheduled" as
		// its fourth.
		boolean isMonthly = intent.getBooleanExtra("isWeekly", false);
		
		boolean schedContainsDay = intent.getBooleanExtra("isScheduled", false);
		ScheduleList sList = new ScheduleList(campaign, zoneId, adType, medium, hour, min, day);
		sList.setRandomOffset(randomOffset);
		AdScheduler.scheduleNext(context, sList, isMonthly, schedContainsDay);
    }
}
