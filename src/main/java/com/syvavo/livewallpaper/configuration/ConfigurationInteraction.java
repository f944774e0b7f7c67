/*
 * Describes one transition rule: in a given state, an event moves to next_state and triggers the
 * named class, optionally on a named layer, with its parameter object. All values come from JSON
 * in the constructor. They are exposed through getters and setters.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationInteraction implements IConfigurationLayer {
	// initialization parameters
	private String state = null;
	private String event = null;
	private String nextState = null;
	private String layer = null;
	private String className = null;
	private JSONObject parameters = null;

	public ConfigurationInteraction(Context c, JSONObject config) throws JSONException {
		// The keys state, event, next_state and class are required, and any missing one throws
		// JSONException.
		setState(config.getString("state"));
		setEvent(config.getString("event"));
		setNextState(config.getString("next_state"));
		// The layer key is optional and becomes an empty string, not null, when absent.
		setLayer(config.optString("layer", ""));
		setClassName(config.getString("class"));
		// Substituting an empty JSONObject lets callers read the parameters without a null check,
		// unless setParameters is later given null.
		JSONObject j = config.optJSONObject("parameters"); 
		// We must always have parameters!
		if (j != null) {
			setParameters(j);			
		} else {
			setParameters(new JSONObject());
		}
		
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getNextState() {
		return nextState;
	}

	public void setNextState(String nextState) {
		this.nextState = nextState;
	}

	public String getLayer() {
		return layer;
	}

	public void setLayer(String layer) {
		this.layer = layer;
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
