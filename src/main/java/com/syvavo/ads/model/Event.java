/*
 * Counts named events through HappAdDBEventModel, where incrementCount looks up an event and
 * either updates its count and timestamp or inserts it as new.
 */
package com.syvavo.ads.model;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.db.HappAdDBEventModel;

import java.util.Calendar;

public class Event
{
	private String name;
	private int count;
	private long timestamp;
	
	/**
	 * Starts at count 0, stamped with the creation time in milliseconds.
	 */
	public Event(String name)
	{
		this.name = name;
		this.count = 0;
		this.timestamp = Calendar.getInstance().getTimeInMillis();
	}
	
	public Event(){}
	
	/**
	 * Returns the count after this occurrence. Example: a stored count of 4 becomes 5 with a fresh
	 * timestamp, while an unknown name is inserted and 1 is returned.
	 */
	public static int incrementCount(Context context, String name)
	{
		int count = 1;
		Event event = Event.findEvent(context, name);
		
		if (event != null)
		{
			count = event.getCount();
			// The incremented count is written back to the event before it is updated.
			count++;
			
			event.setCount(count);
			event.setTimestamp(Calendar.getInstance().getTimeInMillis());
			HappAdDBEventModel.updateEvent(context, event);
			
			Log.v("Increment Count", name);
		}
		else
		{
			Event.insertEvent(context, name);
			Log.v("Insert Event", name);
		}
		
		return count;
	}
	
	public static void insertEvent(Context context, String name)
	{
		HappAdDBEventModel.addEvent(context, name);
	}
	
	public static Event findEvent(Context context, String name)
	{
		return HappAdDBEventModel.getEventByName(context, name);
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
