package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationSchedule;
import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.utils.GraphicUtil;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A timed action of the scenario: "after" a number of seconds from when the scenario was built, or
 * "at" a time of day (HH:mm, today). When it runs, its class runs on its layer (a Runnable with a
 * public (Context, AbstractLayer, JSONObject parameters) constructor, like an interaction's), and
 * its "state", when given, becomes the layer's state.
 */
public class Schedule {

	private Context context = null;
	/**
	 * 0 means "after" a number of seconds; any other value means a time of day.
	 */
	private int startMode;
	private String trigger = null;
	private String layer = null;
	private String notification = null;
	private String className = null;
	private JSONObject parameters = null;
	private long timestamp;
	private long delay;

	/**
	 * An "after" that is not a whole number or an "at" that is not HH:mm throws JSONException.
	 */
	public Schedule(Context context, ConfigurationSchedule config) throws JSONException {
		this.context = context;
		startMode = config.getStartMode();
		// The time value is read from getState() and the state to store from getTrigger().
		trigger = config.getTrigger();
		layer = config.getLayer();
		notification = config.getNotification();
		className = config.getClassName();
		parameters = config.getParameters();
		// Must be set before the delay is computed, because untilTimeOfDay reads it.
		timestamp = System.currentTimeMillis();
		try {
			if (startMode == 0) {
				// Seconds to milliseconds: "90" gives 90000. A negative number makes the schedule
				// due at once.
				delay = Long.parseLong(config.getState().trim()) * 1000;
			} else {
				delay = untilTimeOfDay(config.getState().trim());
			}
		} catch (NumberFormatException e) {
			throw new JSONException("Bad schedule time: " + config.getState());
		} catch (ParseException e) {
			throw new JSONException("Bad schedule time: " + config.getState());
		}
	}

	private long untilTimeOfDay(String time) throws ParseException {
		// The time of day is set on today's date; a time already past is due at once.
		Calendar at = Calendar.getInstance();
		// Only the hour and minute of the parsed time are used; the date comes from the timestamp.
		// Built at 14:00, "18:15" gives 15300000 ms and "09:30" gives a negative delay.
		at.setTime(GraphicUtil.timeFormat.parse(time));
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(timestamp);
		due.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
		due.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
		// Seconds are zeroed, so the schedule is due at the start of the minute.
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		return due.getTimeInMillis() - timestamp;
	}

	public String getLayer() {
		return layer;
	}

	public String getNotification() {
		return notification;
	}

	/**
	 * The class the schedule runs.
	 */
	public String getAction() {
		return className;
	}

	/**
	 * When the schedule was built, in milliseconds.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Milliseconds from the timestamp until the schedule is due.
	 */
	public long getDelay() {
		return delay;
	}

	public boolean isExpired() {
		// A negative delay makes this true from the start.
		return System.currentTimeMillis() >= timestamp + delay;
	}

	/**
	 * Runs the class on the target layer, then stores the schedule's state for the layer.
	 */
	public void execute(AbstractLayer target) throws Exception {
		// The constructor must declare exactly these parameter types.
		Class<?>[] parameterTypes = { Context.class, AbstractLayer.class, JSONObject.class };
		Runnable runnable = (Runnable) Class.forName(className.trim()).getConstructor(parameterTypes)
				.newInstance(context, target, parameters);
		runnable.run();
		// The state is stored only when run returns without throwing; a blank trigger stores
		// nothing.
		if (trigger.trim().length() > 0) {
			HomeAppDB db = new HomeAppDB(context);
			db.open();
			// Stored under the schedule's own layer name, not under the target's.
			db.setState(layer, trigger);
			db.close();
		}
	}
}
