package com.syvavo.ads.model;

import android.content.Context;

import com.syvavo.ads.db.HappAdScheduleModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable so a schedule can travel in an Intent or Bundle; bump serialVersionUID if the field
 * layout changes.
 */
public class Schedule implements Serializable{

	private static final long serialVersionUID = 1L;
	protected String campaign;
	protected int zoneId;
	protected String adType;
	protected String type;
	protected int day;
	protected int time;
	protected boolean active;
	
	/**
	 * No-arg constructor leaves day at 0, which setDay would never store.
	 */
	public Schedule() {
		
	}
	
	/**
	 * Goes through the setters so an out-of-range day is clamped here too.
	 */
	public Schedule(String campaign, int zoneId, String adType, String  type, int day, int time, boolean active) {
		super();
		setCampaign(campaign);
		setZoneId(zoneId);
		setAdType(adType);
		setType(type);
		setDay(day);
		setTime(time);
		setActive(active);
	}
	
	/**
	 * @return the campaign
	 */
	public String getCampaign() {
		return campaign;
	}
	
	/**
	 * @param campaign the campaign to set
	 */
	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}
	
	/**
	 * @return the zoneId
	 */
	public int getZoneId() {
		return zoneId;
	}
	
	/**
	 * @param zoneId the zoneId to set
	 */
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}
	
	/**
	 * @return the adType
	 */
	public String getAdType() {
		return adType;
	}
	
	/**
	 * @param adType the adType to set
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @return the day
	 */
	public int getDay() {
		return day;
	}
	
	/**
	 * @param day Calendar.MONDAY etc.; values outside 1..7 fall back to Saturday
	 */
	public void setDay(int day) {
		// Matches the Calendar day constants SUNDAY=1 through SATURDAY=7; 0, negatives and 8+ all
		// become SATURDAY (7).
		if (day > 0 && day <= 7) {
			this.day = day;
		} else {
			this.day = Calendar.SATURDAY;
		}
	}
	
	/**
	 * @return the time
	 */
	public int getTime() {
		return time;
	}
	
	/**
	 * @param time the time to set
	 */
	public void setTime(int time) {
		this.time = time;
	}
	
	/**
	 * @return the isActive
	 */
	public boolean getActive() {
		return active;
	}
	
	/**
	 * @param isActive the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Schedule [campaign=" + campaign + ", zoneId=" + zoneId
				+ ", adType=" + adType + ", type=" + type + ", day=" + day
				+ ", time=" + time + ", isActive=" + active + "]";
	}
	
	/**
	 * Persistence is delegated to HappAdScheduleModel; these statics only forward the call.
	 */
	public static void saveSchedules(Context context, List<Schedule> schedules) {
		HappAdScheduleModel.saveSchedules(context, schedules);
	}
	
	public static void clearSchedules(Context context) {
		HappAdScheduleModel.deleteAllSchedules(context);
	}
	
	public static List<Schedule> getSchedules(Context context, String type)
	{
		return HappAdScheduleModel.loadSchedulesByCampaign(context, type);
	}
}
