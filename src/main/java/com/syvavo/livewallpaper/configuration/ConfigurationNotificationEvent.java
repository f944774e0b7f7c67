package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which holds the configuration parameters of a notification event.
 * These parameters are loaded from json configuration files.
 */
public class ConfigurationNotificationEvent {
	private String type;
	private String parameter;

	/**
	 * Both "type" and "parameter" are required keys; missing ones throw JSONException.
	 */
	public ConfigurationNotificationEvent(Context context,
			JSONObject jsonObject) throws JSONException {
		setType(jsonObject.getString("type"));
		setParameter(jsonObject.getString("parameter"));
	}

	/**
	 * Returns the event type that should receive the layer
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * Allows to define the event type that the layer will receive
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Allows to store the parameter defined in the configuration file.
	 * 
	 * @param parameter
	 */
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

}
