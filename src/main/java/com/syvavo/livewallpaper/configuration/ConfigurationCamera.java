package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scenario's camera: "class" names a rajawali Camera with a public no-argument constructor;
 * blank or absent gives rajawali's Camera.
 */
public class ConfigurationCamera {
	private String className;

	public ConfigurationCamera(Context c, JSONObject config) throws JSONException {
		// A missing key gives "". The name is stored untrimmed.
		setClassName(config.optString("class", ""));
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
