package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes a service defined in the configuration.
 */
public class ConfigurationService {
	/**
	 * Service type
	 */
	private String type;
	/**
	 * Service name
	 */
	private String name;

	/**
	 * Both "type" and "name" are required keys.
	 */
	public ConfigurationService(Context context, JSONObject jsonObject)
			throws JSONException {
		setType(jsonObject.getString("type"));
		setName(jsonObject.getString("name"));
	}

	/**
	 * Returns the type of the service
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type of the service
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the name of the service to be executed
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the service to be executed
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

}
