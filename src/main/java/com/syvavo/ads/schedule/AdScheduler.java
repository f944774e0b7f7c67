/*
 * Turns campaign rules and periodic schedules into pending ad alarms, and dispatches stored
 * entries whose time has passed. scheduleNext is the hub. For a fresh event-based entry it derives
 * a target time from the matching rule's delay and the triggering event's age. It then either
 * handles the stored entry for the same campaign and zone, dispatching and rolling it forward when
 * overdue or re-arming it otherwise, or hands off to setScheduleTime, which stamps, saves and arms
 * a new entry. setAlarm turns a stored timestamp into an AlarmManager broadcast keyed by the entry
 * id, which cancelAlarms rebuilds to cancel.
 */
package com.syvavo.ads.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.db.HappAdScheduleModel;
import com.syvavo.ads.db.HappAdSqliteOpenHelper;
import com.syvavo.ads.model.Event;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.util.CommonUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdScheduler {
	/**
	 * schedules future
	 */
	
	public static synchronized void scheduleNext(final Context context, ScheduleList scheduleList, boolean isScheduleBased, boolean isRestore) {
		// Any exception below is caught and only logged, so a failure ends the call without
		// rescheduling, and steps already done, such as a delete, are not undone.
		try {
		
			Calendar currentCal = Calendar.getInstance(Locale.US);

			Rule rule = null;
			Calendar scheduleCal = Calendar.getInstance(Locale.US);
			String medium = scheduleList.getMedium();

			//Its a event based schedule, not a periodic event
	        if (!isRestore && scheduleList.getDay() <= 0 && scheduleList.getHours() <= 0
	                && scheduleList.getMins() <= 0 && (medium == null || medium.equalsIgnoreCase(""))
	                && !isScheduleBased) {

	            // The entry is treated as event based only when it carries no day, hour, minute or
	            // medium and is neither a restore nor schedule based; the first rule of the
	            // campaign whose zone matches then supplies the delay.
	            List<Rule> rulesList = Rule.getRulesForEvent(context, scheduleList.getCampaign());

	            if (rulesList != null && rulesList.size() > 0) {
	                for (Rule r : rulesList) {
	                    if (r != null && r.getZoneId() == scheduleList.getZoneId()) {
	                        rule = r;
	                        break;
	                    }
	                }

	                if (rule != null) {
	                	// The delay hour value is later split by 60 into hours and minutes, so it
	                	// is handled as a count of minutes.
	                	int days = rule.getDelayDay();
	                	int time = rule.getDelayHour();

	                	if(rule.getDelayType().equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.ABSOLUTE.name())){
	                		time -= currentCal.get(Calendar.HOUR_OF_DAY);

	                		if(time < 0)
	                			time = 0;
	                	}

	                	//Get the date on which event happened, not the current date
	                	long eventTime = Event.findEvent(context, rule.getEventName()).getTimestamp();

	                	//Take into account if the delay couple with periodic time

	                	long diff = currentCal.getTimeInMillis() - eventTime;
	                	boolean timePassed = false;

	                	if(diff > 0){
	                		// Whole days and leftover minutes since the event. For example, an
	                		// event 1 day 30 minutes ago with days 2 and time 90 gives dayDiff 1
	                		// and minDiff 30, leaving days 1 and time 60.
	                		int dayDiff = (int)(diff/(1000f*60*60*24));
	                		int minDiff = (int)((int)(diff%(1000f*60*60*24))/(float)(1000*60));

	                		boolean dayPassed = false;

	                		// The event's age is taken off the remaining delay. If the day delay
	                		// was already exceeded, or the minute delay was exceeded with no whole
	                		// day of delay left, the rule is skipped and nothing is scheduled.
	                		if(dayDiff <= days){
	                			days -= dayDiff;
	                		}
	                		else{
	                			Log.v("Day passed", days + "");
	                			dayPassed = true;
	                			timePassed = true;
	                		}

	                		if(minDiff <= time){
	                			time -= minDiff;
	                		}
	                		else if(!dayPassed && days > 0){
	                			// Borrows a day when fewer delay minutes remain than have elapsed:
	                			// days 1, time 20 and minDiff 30 give days 0 and time 1430, which
	                			// is 23 h 50 min.
	                			days--;
	                			time += 24*60 - minDiff;
	                		}
	                		else{
	                			Log.v("Hour passed", time + "");

	                			if(!dayPassed)
	                				timePassed = true;
	                		}

	                		if(timePassed)
	                			return;
	                	}

	                	// Continuing the first example, time 60 yields 1 hour and 0 minutes.
	                	int hours = time/60;
	                	int mins = time%60;

	                	// scheduleCal started at the current moment, so the remaining days are
	                	// counted from now rather than from the event.
	                	scheduleCal.add(Calendar.DAY_OF_MONTH, days);

	                	//Set absolute alarm
	                	if(rule.getDelayType().equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.ABSOLUTE.name())){
	                    	// An absolute delay pins the clock time to the rule's own value and
	                    	// ignores the reduced time computed above; only the day offset carries
	                    	// over.
	                    	scheduleCal.set(Calendar.HOUR_OF_DAY, rule.getDelayHour()/60);
	                    	scheduleCal.set(Calendar.MINUTE, rule.getDelayHour()%60);
	                	}
	                	else if(rule.getDelayType().equalsIgnoreCase(HappAdSqliteOpenHelper.DELAY_TYPE.RELATIVE.name())){
	                		scheduleCal.add(Calendar.HOUR_OF_DAY, hours);
	                		scheduleCal.add(Calendar.MINUTE, mins);

	                		// A zero spread is passed on to the random offset that setAlarm adds.
	                		scheduleList.setRandomOffset(0);
	                	}

	                    // Hours below 24 and minutes below 60 cause no carry in setHours and
	                    // setMins, so these fields are stored as given, and the rule key becomes
	                    // the medium.
	                    scheduleList.setDay(scheduleCal.get(Calendar.DAY_OF_MONTH));
	                    scheduleList.setHours(scheduleCal.get(Calendar.HOUR_OF_DAY));
	                    scheduleList.setMins(scheduleCal.get(Calendar.MINUTE));

	                    medium = buildRuleKey(rule);
	                    scheduleList.setMedium(medium);
	                }
	            }
	        }

	        // A stored entry for the same campaign and zone takes precedence over the time just
	        // computed, and only the first one is used. With none, setScheduleTime creates an
	        // entry from scheduleList and scheduleCal.
	        List<ScheduleList> list = ScheduleList.findByCampaignAndZone(context, scheduleList.getCampaign(), scheduleList.getZoneId());

			if(list != null && list.size() > 0) {	                

				ScheduleList s = list.get(0);

				if(s != null) {

					Log.v("Restored Schedule", s.toString());

					Calendar currCal = Calendar.getInstance(Locale.US);

					Log.v("Date", currCal.toString() + " " + currCal.after(s.getTimeStamp()));

					//If current time is past the schedule, dispatch it
					if(currCal.after(s.getTimeStamp())) {

						//Dispatch an ad
						AdScheduler.dispatchAd(context, s);

						Log.v("Schedule Passed", s.toString());

						// The overdue entry is deleted before any rollover; a periodic one is
						// saved again below with its moved timestamp.
						ScheduleList.delete(context, s);

						Log.v("Schedule removed", s.toString());

						// Finding a schedule for the same zone switches isScheduleBased on even
						// when the caller passed false; without one, the entry is dispatched once
						// and not re-armed.
						List<Schedule> schedules = HappAdScheduleModel.loadSchedulesByCampaign(context, scheduleList.getCampaign());

						Schedule schedule = null;

						if(schedules != null && schedules.size() > 0) {
							for(Schedule sch : schedules) {
								if(sch.getZoneId() == scheduleList.getZoneId()) {
									isScheduleBased = true;
									schedule = sch;
									break;
								}
							}
						}

						//Periodic schedules, not for rulebased event
						if(isScheduleBased && schedule != null) {
							// getTimeStamp returns the entry's own Calendar, so add moves s in
							// place and the next time counts from the old due time. If that is
							// still in the past, setAlarm fires with no delay.
							Calendar time = s.getTimeStamp();

							if(schedule.getType().equalsIgnoreCase("daily")) {
								time.add(Calendar.DAY_OF_MONTH, 1);	
							}
							else {
								// Weekly rollover uses the schedule day minus today's weekday,
								// with zero or less replaced by 7. Target 6 on weekday 4 adds 2
								// days; target 2 on weekday 4 adds 7.
								int currDay = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK);
								int diff = schedule.getDay() - currDay;

								diff = (diff <= 0)?7:diff;

								time.add(Calendar.DAY_OF_MONTH, diff);
							}
							s.setTimeStamp(time);

							Log.v("Scheduling next schedule", s.toString());
							ScheduleList.save(context, s);	
							AdScheduler.setAlarm(context, s, isScheduleBased);
						}
					}
					else {

						// Not yet due: the stored entry, not the caller's, is re-armed with its
						// saved timestamp and id.
						Log.v("Scheduled for future restore", scheduleList.getId() + "");

						//Set schedule for future
						AdScheduler.setAlarm(context, s, isScheduleBased);		
					}
				}
			}
	        else {
				//Set schedule for future
				setScheduleTime(context, scheduleList, scheduleCal, medium, isScheduleBased);
			}
		} catch (Exception e) {
			Log.e("Something went wrong", "Oops");
			//We failed so we won't reschedule
		}
	}
	
	/**
	 * Stamps scheduleList with its next due time, saves it as a new entry, adopts the returned id
	 * and arms the alarm. isWeekly selects the periodic path, where the day comes from the
	 * campaign's first schedule, over the rule path, where the day offset comes from
	 * alarmCalendar.
	 */
	private static synchronized void setScheduleTime(Context context, ScheduleList scheduleList, Calendar alarmCalendar, String medium, boolean isWeekly) {
		int days = 0;
		Calendar time = null;
		
		if(medium != null && !medium.equalsIgnoreCase("")) {
			scheduleList.setMedium(medium);
		}			
		
		// The due time starts at now with seconds kept. A nonzero hour replaces the hour and
		// clears the minutes, and a nonzero minute then replaces the minute; a zero hour or minute
		// leaves the current value.
		time = Calendar.getInstance();
		
		if(scheduleList.getHours() > 0) {
			time.set(Calendar.HOUR_OF_DAY, scheduleList.getHours());
			time.set(Calendar.MINUTE, 0);
		}
		
		if(scheduleList.getMins() > 0) {
			time.set(Calendar.MINUTE, scheduleList.getMins());
		}		
		
		Calendar currentCal = Calendar.getInstance();
		
		if(isWeekly) {
			List<Schedule> schedules = HappAdScheduleModel.loadSchedulesByCampaign(context, scheduleList.getCampaign());
			
			if(schedules != null && schedules.size() > 0) {
				// Only the campaign's first schedule decides between weekly and daily, and its
				// zone is not compared.
				Schedule schedule = schedules.get(0);
				
    			if(schedule.getType().equalsIgnoreCase("weekly")) {
    				// Here the entry's day is a weekday number. A past weekday, or today after the
    				// due time, wraps a week ahead: day 2 on weekday 4 gives diff -2, so 5 days.
    				int diff = scheduleList.getDay() - currentCal.get(Calendar.DAY_OF_WEEK);
    				days = (diff < 0 || (diff == 0 && currentCal.after(time)))?(diff + 7):diff;
    			}	    			
    			else if(schedule.getType().equalsIgnoreCase("daily")){
    				// A daily time already passed today moves to tomorrow.
    				if(currentCal.after(time))
        				days = 1;
    			}
			}
		}
		else {		
			// Rule path: the gap to alarmCalendar is rounded to whole days, so 1 day 14 hours
			// gives 2.
			days = Math.round((alarmCalendar.getTimeInMillis() - currentCal.getTimeInMillis())/(1000.0f*60*60*24));
			
			if(days <= 0) {
				// Minutes the due time lies behind now. A time passed by up to one minute is still
				// armed for today; a later one returns before anything is saved.
				float diff2 = (currentCal.getTimeInMillis() - time.getTimeInMillis())/(float)(1000 * 60);
				
				//If time has passed but not more than a min then we set it for future anyways
				if(currentCal.after(time) && diff2 > 1) {
					Log.v("Rule", "Time past already");
					return;
				}
				
				days = 0;
			}
		}
		
		time.add(Calendar.DAY_OF_MONTH, days);
		
		scheduleList.setTimeStamp(time);
		// The fields are cleared once the timestamp holds the target, so the stored entry is read
		// by its timestamp from here on.
		scheduleList.setDay(0);
		scheduleList.setHours(0);
		scheduleList.setMins(0);		
		
		// The returned row id becomes the entry id and later the PendingIntent request code.
		long id = ScheduleList.save(context, scheduleList);	
		
		Log.v("Scheduled for future", id + "");
		
		scheduleList.setId(id);
		
		setAlarm(context, scheduleList, isWeekly);
	}
	
	/**
	 * The delay in milliseconds is the time until the timestamp, held at zero when it has already
	 * passed, plus CommonUtil's random offset for the entry's spread.
	 */
	private static synchronized void setAlarm(Context context, ScheduleList scheduleList, boolean isWeekly) {	
		int spread = scheduleList.getRandomOffset();
		
		long delay = 0;
		
		Calendar currentCal = Calendar.getInstance(Locale.US);

		long diff = scheduleList.getTimeStamp().getTimeInMillis() - currentCal.getTimeInMillis();

		delay = diff >= 0 ? diff : 0;
		delay += CommonUtil.randomOffset(spread);
		
		Intent event = createTriggerIntent(context, scheduleList.getCampaign(), scheduleList.getMedium(), 
				scheduleList.getZoneId(), scheduleList.getAdType(), isWeekly);
		
	    // The id is narrowed to int as the request code. A PendingIntent with the same code and an
	    // equal intent is reused with its extras refreshed, so setting it again replaces the
	    // earlier alarm.
	    PendingIntent pendingEvent  = PendingIntent.getBroadcast(context, (int)scheduleList.getId(), 
	    		event, PendingIntent.FLAG_UPDATE_CURRENT);
	
	    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the device,
		// so a due alarm waits until the device is awake.
		alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingEvent);
		
		Log.v("Scheduled", "In secs" + delay + "r" + scheduleList.getId());
	}
	
    /**
     * Dispatches the ad of a schedule whose time has come.
     */
    private static synchronized void dispatchAd(Context context, ScheduleList scheduleList) {
		// An entry is shown directly only when its zone, ad type and medium are all set; otherwise
		// the campaign's rules are evaluated with whatever medium it has, possibly null.
		if(scheduleList.getZoneId() != -1 && scheduleList.getAdType() != null && 
				!scheduleList.getAdType().equalsIgnoreCase("") && scheduleList.getMedium() != null &&
				!scheduleList.getMedium().equalsIgnoreCase("")) {
			
			Log.v("Dispatching Ad", "Campaign=" + scheduleList.getCampaign() + " Action=" + 
	                scheduleList.getAdType() + " ZoneId=" + scheduleList.getZoneId() +
	                " Medium=" + scheduleList.getMedium());    			
			
	    	AdDispatcher.handleAd(context, scheduleList.getCampaign(), scheduleList.getAdType(), 
	    			scheduleList.getZoneId(), scheduleList.getMedium());
		}
		else{
			Log.v("Handling Ad", "Campaign=" + scheduleList.getCampaign());    			
			
	    	AdDispatcher.triggerRules(context, scheduleList.getCampaign(), scheduleList.getMedium());
		}
    }

    public static synchronized void initActiveSchedules(Context context) {/* Initializes the active schedules */
		List<Schedule> list = HappAdScheduleModel.loadActiveSchedules(context);

		if(list != null && list.size() > 0) {

			for(Schedule schedule : list) {

				// Weekly schedules keep their weekday number here; daily ones take today's day of
				// month instead.
				int fullDays = schedule.getDay();

				// getTime is read as milliseconds when splitting into hours. The mins value is the
				// remainder converted to minutes, and buildScheduleKey treats the same field as
				// minutes.
				int hours = (int)(schedule.getTime()/(float)(60*60*1000));
				int mins = (int)((schedule.getTime()%(float)(60*60*1000))/(60*1000));

				if(schedule.getType().equalsIgnoreCase("daily")){
					fullDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				}

				//A schedule of day and time
	    		ScheduleList s = new ScheduleList(schedule.getCampaign(), 
	    				schedule.getZoneId(), schedule.getAdType(), buildScheduleKey(schedule),
	    				hours, mins, fullDays);

	    		// Marked schedule based and not a restore, so scheduleNext skips the rule branch.
	    		AdScheduler.scheduleNext(context, s, true, false);


				Log.v("Init active schedules", schedule.toString());
			}
		}    	
    }

    public static synchronized void rescheduleAll(Context context) {
		List<ScheduleList> list = ScheduleList.findAll(context);

		if(list != null && list.size() > 0) {

			for(ScheduleList s : list) {

				// The flag passed as isWeekly is true exactly when the campaign has no schedules,
				// and isRestore keeps scheduleNext out of the rule computation even for entries
				// with no time fields.
				boolean isWeekly = false;
				List<Schedule> schedules = Schedule.getSchedules(context, s.getCampaign());

				if(schedules == null || schedules.size() <= 0)
					isWeekly = true;

				AdScheduler.scheduleNext(context, s, isWeekly, true);

				Log.v("Rescheduling", s.toString());    			
			}
		} 	
    }
    
    private static Intent createTriggerIntent(Context context, String campaign, String medium, int zoneId, String adType, boolean isWeekly) {
        // The extras carry what the receiver needs to dispatch or reschedule, and setPackage
        // limits delivery to this app.
        return new Intent("com.syvavo.ads.event.Trigger")
        	.setPackage(context.getPackageName())
        	.putExtra("campaign", campaign)
        	.putExtra("medium", medium)
        	.putExtra("zoneId", zoneId)
        	.putExtra("adType", adType)
        	.putExtra("isWeekly", isWeekly)
        	.putExtra("isScheduled", true);
    }
    
    private static String buildScheduleKey(Schedule schedule) {
    	String medium = "";

    	// Keys take the form adType-type-DAY@HH:MM. For example, ad type banner, type weekly, day
    	// 2 and time 570 give banner-weekly-MONDAY@09:30. A day outside 1 to 7 adds no name, and a
    	// negative time adds no suffix.
    	medium = schedule.getAdType() + "-" + schedule.getType() + "-";

    	switch(schedule.getDay()){
	    	case 1:
    			medium += "SUNDAY";
	    		break;
	    	case 2:
    			medium += "MONDAY";
	    		break;
	    	case 3:
    			medium += "TUESDAY";
	    		break;
	    	case 4:
    			medium += "WEDNESDAY";
	    		break;
	    	case 5:
    			medium += "THURSDAY";
	    		break;
	    	case 6:
    			medium += "FRIDAY";
	    		break;
	    	case 7:
    			medium += "SATURDAY";
	    		break;
    	}

    	if(schedule.getTime() >= 0) {
    		int h = schedule.getTime()/60;
    		int m = schedule.getTime()%60;
    		medium += "@" + String.format(Locale.US, "%02d:%02d", h, m);
    	}

    	return medium;
    }

    private static String buildRuleKey(Rule rule){
    	String key = "";

    	key = rule.getAdType();

    	int h = rule.getDelayHour()/60;
    	int m = rule.getDelayHour()%60;

    	if (rule.getDelayHour() > 0 || rule.getDelayDay() > 0){
    		key += "-Day" + rule.getDelayDay() + "@" + String.format(Locale.US, "%02d.%02d", h, m);
    	}

    	key += "-" + rule.getThresholdType() + "-" + rule.getThresholdValue() + "-" + rule.getEventName();
    	
    	return key;
    }
    
    public static void cancelAlarms(Context context) {

		List<ScheduleList> list = ScheduleList.findAll(context);

		if(list != null && list.size() > 0) {
			AlarmManager alarms = null;
			
			for(ScheduleList s : list) {
				if(alarms == null)
					alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);    

				// The action and package repeat createTriggerIntent's. PendingIntent matching
				// ignores extras, so the isWeekly value here does not change which alarm the entry
				// id cancels.
				Intent event = new Intent("com.syvavo.ads.event.Trigger")
			    	.setPackage(context.getPackageName())
			    	.putExtra("campaign", s.getCampaign())
		        	.putExtra("medium", s.getMedium())
		        	.putExtra("zoneId", s.getZoneId())
		        	.putExtra("adType", s.getAdType())
		        	.putExtra("isWeekly", false)
		        	.putExtra("isScheduled", true);
				
			    PendingIntent pendingEvent  = PendingIntent.getBroadcast(context, (int)s.getId(), 
			    		event, PendingIntent.FLAG_UPDATE_CURRENT);
			    alarms.cancel(pendingEvent);

				Log.v("Cancelled Alarm", s.toString());    			
			}
		}
    }

	public static void removeStaleSchedules(Context context, List<Rule> ruleList) {
		List<ScheduleList> scheduleLists = ScheduleList.findAll(context);
		
		if(scheduleLists != null && scheduleLists.size() > 0) {
			for(ScheduleList s : scheduleLists) {
				String campaign = s.getCampaign();    					
				boolean found = false;
				
				if(ruleList != null && ruleList.size() > 0) {
					// An entry is kept if any rule names its campaign, compared ignoring case, or
					// if its campaign has no schedules. A null or empty ruleList therefore deletes
					// every entry whose campaign has schedules.
					for(Rule rule : ruleList) {
						if(rule.getCampaign().equalsIgnoreCase(campaign))
							found = true;
					}
				}
				
				List<Schedule> schedules = Schedule.getSchedules(context, campaign);
				
				//Campaigns without schedules are kept
				if(schedules == null || schedules.size() <= 0) {
					found = true;
				}
				
				if(!found) {
					if(ScheduleList.delete(context, s)) {
						Log.v("Removed Schedule List", s.toString());
					}					
				}
			}
		}		
	}
}
