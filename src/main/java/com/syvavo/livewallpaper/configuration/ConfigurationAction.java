/*
 * Holds one touch-event rule read from JSON: a rectangle given by four edge values, plus a type
 * string and a parameter string. All six keys are required.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationAction {
	// initialization parameters
	private float top;
	private float left;
	private float right;
	private float bottom;
	private String type;
	private String parameter;
	
	public ConfigurationAction(Context c, JSONObject config) throws JSONException {
		// The JSON left and top values are stored in each other's fields, and the getters read
		// them crosswise. As a result getTop returns the JSON top and getLeft returns the JSON
		// left, so change both sides together.
		top = (float)config.getDouble("left");
		left = (float)config.getDouble("top");
		right = (float)config.getDouble("right");
		bottom = (float)config.getDouble("bottom");
		setType(config.getString("type"));
		setParameter(config.getString("parameter"));
		
		
		
	}

	public float getTop() {
		return left;
	}

	public float getLeft() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}

	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
}
