/*
 * Describes a layer that groups other layers. It is parsed from JSON into a name, a class name, an
 * enabled flag, a parameter object, a list of included layer names, and optional schedules and
 * interactions. Each schedule and interaction element is parsed by its own configuration class
 * with the same Context. A missing name, class or include key throws JSONException.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationCompositeLayer implements IConfigurationLayer {
	// initialization parameters
	private String name;
	private String className;
	private boolean enabled;
	private JSONObject parameters;
	private ArrayList schedules;
	private ArrayList interactions;
	private ArrayList includes;
	
	public ConfigurationCompositeLayer(Context c, JSONObject config) throws JSONException {
		setName(config.getString("name"));
		setClassName(config.getString("class"));
		// The layer is enabled unless the JSON sets enable to false.
		setEnabled(config.optBoolean("enable", true));		

		// A missing parameters object is replaced by an empty one, so the field is not null after
		// construction.
		JSONObject jP = config.optJSONObject("parameters"); 
		if (jP != null) {
			setParameters(jP);			
		} else {
			setParameters(new JSONObject());
		}

		// get layer parameters
		includes = new ArrayList();		
	
		// The include array is required and is read as layer names in array order. An empty array
		// leaves the list empty.
		JSONArray arLayer = config.getJSONArray("include");
		for (int i = 0; i < arLayer.length(); i++) {
			includes.add(arLayer.getString(i));
		}
		
		// get schedule parameters
		schedules = new ArrayList();		
		// Absent schedule or interaction arrays leave their lists empty rather than null.
		JSONArray arSchedule = config.optJSONArray("schedule");
		if (arSchedule != null) {
			for (int i = 0; i < arSchedule.length(); i++) {
				JSONObject jObject = arSchedule.getJSONObject(i);
				schedules.add(new ConfigurationSchedule(c, jObject));
			}
		}
		
		// get interaction parameters
		interactions = new ArrayList();		
		JSONArray arInteraction = config.optJSONArray("interaction");
		if (arInteraction != null) {
			for (int i = 0; i < arInteraction.length(); i++) {
				JSONObject jObject = arInteraction.getJSONObject(i);
				interactions.add(new ConfigurationInteraction(c, jObject));
			}
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setParameters(JSONObject parameters) {
		this.parameters = parameters;
	}
	public ArrayList<String> getIncludes() {
		return includes;
	}

	public ArrayList getInteractions() {
		return interactions;
	}

	public ArrayList getSchedules() {
		return schedules;
	}
}
