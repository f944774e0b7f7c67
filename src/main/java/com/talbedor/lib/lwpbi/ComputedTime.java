/*
 * Per-day visibility summary serialized as JSON under the keys datetime, duration and nbVisible:
 * the start of the day, the visible time in milliseconds and the count of visible events.
 */
package com.talbedor.lib.lwpbi;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ComputedTime {
	@SerializedName("datetime")
	private Date datetime;
	
	@SerializedName("duration")
	private Integer duration;
	
	@SerializedName("nbVisible")
	private Integer visibleCount;
	
	public Date getDatetime() {
		return datetime;
	}

	public Integer getDuration() {
		return duration;
	}

	public Integer getVisibleCount() {
		return visibleCount;
	}

	public ComputedTime(Date datetime, Integer duration, Integer visibleCount)
	{
		this.datetime = datetime;
		this.duration = duration;
		this.visibleCount = visibleCount;
	}

}
