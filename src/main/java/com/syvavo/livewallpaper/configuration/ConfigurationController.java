/*
 * Holds a controller's type and scenario name read from JSON. Both keys are required, so a missing
 * one makes the constructor throw JSONException.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationController {
	// initialization parameters
	private String type;
	private String scenario;
	
	public ConfigurationController(Context c, JSONObject config) throws JSONException {
		setType(config.getString("type"));
		setScenario(config.getString("scenario"));
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}
}
