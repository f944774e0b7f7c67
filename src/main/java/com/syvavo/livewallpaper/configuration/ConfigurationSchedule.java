package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the configuration of a scheduler, which requires either an 'after' or
 * an 'at' attribute.
 */
public class ConfigurationSchedule {

	/**
	 * 0 when the 'after' attribute is set, 1 when the 'at' attribute is set.
	 */
	private int startMode;

	private String className = null;
	private JSONObject parameters = null;

	/**
	 * Optional state read from the 'state' attribute.
	 */
	private String trigger;

	/**
	 * Value of the 'after' or 'at' attribute.
	 */
	private String state;

	/**
	 * Layer read from the 'layer' attribute.
	 */
	private String layer;

	/**
	 * Optional name of a notification.
	 */
	private String notification;

	/**
	 * A non-blank "after" wins over "at"; if both are blank a JSONException is thrown.
	 */
	public ConfigurationSchedule(Context context, JSONObject jsonObject)
			throws JSONException {
		String after = jsonObject.optString("after", "");
		if (after.trim().length() == 0) {
			String stringAt = jsonObject.optString("at", "");
			if (stringAt.trim().length() == 0) {
				throw new JSONException(
						"Scheduler needs 'after' or 'at' attribute.");
			} else {
				// Start mode 1 marks an 'at' schedule, 0 an 'after' schedule.
				setStartMode(1);
				setState(stringAt);
			}
		} else {
			setStartMode(0);
			setState(after);
		}
		// The optional "state" key feeds the trigger, while the after/at value is stored as state.
		setTrigger(jsonObject.optString("state", ""));
		// "layer" and "class" are required; "state" and "notification" default to empty strings.
		setLayer(jsonObject.getString("layer"));
		setNotification(jsonObject.optString("notification", ""));
		setClassName(jsonObject.getString("class"));
		JSONObject jsonParams = jsonObject.optJSONObject("parameters");
		if (jsonParams != null) {
			setParameters(jsonParams);
		} else {
			// A missing or non-object "parameters" becomes an empty object, so the parameters are
			// never null.
			setParameters(new JSONObject());
		}
	}

	public int getStartMode() {
		return startMode;
	}

	public void setStartMode(int startMode) {
		this.startMode = startMode;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLayer() {
		return layer;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public JSONObject getParameters() {
		return parameters;
	}

	public void setParameters(JSONObject parameters) {
		this.parameters = parameters;
	}

}
