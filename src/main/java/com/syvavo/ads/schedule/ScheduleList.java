/*
 * Holds one stored schedule entry: campaign, zone, ad type, medium key, a day/hour/minute target,
 * a random offset spread and the resolved timestamp. Static helpers pass it to
 * HappAdScheduleListModel for insert, delete and lookup. The time setters carry overflow upward,
 * minutes into hours and hours into days, so the day must be set first.
 */
package com.syvavo.ads.schedule;

import android.content.Context;

import com.syvavo.ads.db.HappAdScheduleListModel;
import com.syvavo.ads.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleList {
	private long id;
	private String campaign;
    private int zoneId;
    private String adType;
	private String medium;
	private int hours;
	private int mins;
	private int day;
	private int randomOffset;
	private Calendar timeStamp;
	
	public ScheduleList() {
		setRandomOffset(CommonUtil.defaultRandomOffset);
	}
	
	public ScheduleList(String campaign, int zoneId, String adType, String medium, int hours, int mins, int day) {
		super();
		this.setCampaign(campaign);
		this.setZoneId(zoneId);
		this.setAdType(adType);
		this.setMedium(medium);
		// Day is set before hours and minutes so that their carries add onto it. For example, day
		// 3, hours 26 and mins 135 end as day 4, hours 4, mins 15.
		this.setDay(day);
		this.setHours(hours);
		this.setMins(mins);
		this.setRandomOffset(CommonUtil.defaultRandomOffset);
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getCampaign() {
		return campaign;
	}
	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}	
	public int getZoneId() {
		return zoneId;
	}
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public String getMedium() {
		return medium;
	}
	public void setMedium(String medium) {
		this.medium = medium;
	}
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		// Whole days are added to day and only the remainder is kept; a negative value keeps its
		// negative remainder and leaves day unchanged.
		int day = hours/24;
		
		if(day > 0) {
			setDay(day + getDay());
		}
		
		this.hours = hours%24;
	}
	public int getMins() {
		return mins;
	}
	public void setMins(int mins) {
		// Whole hours carry through setHours, so 135 minutes on 23 hours gives day plus 1, hours
		// 1, mins 15.
		int extrahours = mins/60;
		
		if(extrahours > 0) {
			setHours(extrahours + getHours());
		}
		
		this.mins = mins%60;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	/**
	 * Returns the stored Calendar itself, so calling add on it changes this entry's timestamp.
	 */
	public Calendar getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStampFromString(String timeStamp) {
		Calendar time = Calendar.getInstance(Locale.US);
		
		try {
			// On a parse failure the stack trace is printed and the timestamp falls back to the
			// current time.
			time.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(timeStamp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		this.timeStamp = time;
	}	
	public void setTimeStamp(Calendar timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getRandomOffset() {
		return randomOffset;
	}
	public void setRandomOffset(int randomOffset) {
		this.randomOffset = randomOffset;
	}
	
	public static long save(Context context, ScheduleList scheduleLists) {
		
		// Returns insertSchedule's result, which AdScheduler takes as the entry id.
		return HappAdScheduleListModel.insertSchedule(context, scheduleLists);		
	}
	
	public static boolean delete(Context context, ScheduleList scheduleList) {
		
		return HappAdScheduleListModel.deleteSchedule(context, scheduleList);
	}
	
	public static List<ScheduleList> findByCampaignAndZone(Context context, String campaign, int zoneId) {
		
		return HappAdScheduleListModel.getSchedulesByCampaign(context, campaign, zoneId);
	}
	
	public static List<ScheduleList> findAll(Context context) {
			
		return HappAdScheduleListModel.getAllSchedules(context);		
	}



	@Override
	public String toString() {
		return "ScheduleList [id=" + id + ", campaign=" + campaign + ", zoneId="
				+ zoneId + ", adType=" + adType + ", medium=" + medium
				+ ", hours=" + hours + ", mins=" + mins + ", day=" + day
				+ ", randomOffset=" + randomOffset + ", timeStamp="
				+ timeStamp + "]";
	}
}
