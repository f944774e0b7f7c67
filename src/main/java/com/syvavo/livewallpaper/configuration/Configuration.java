/*
 * Parses the top-level JSON scenario description into settings and child configuration objects,
 * which the wallpaper reads through getters. The constructor reads the scalar fields first. It
 * then builds lists of services, layers and schedules, a camera, and a list of interactions,
 * handing each JSON element to its own configuration class with the same Context. A missing
 * required key or a malformed child throws JSONException, so no partly built object is returned.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
	// initialization parameters
	private String name;
	private int versionCode;
	private ConfigurationNextScenario nextScenario;
	private int frameRate;
	private int probeTimer;
	private ArrayList services;
	private ArrayList layers;
	private ArrayList interactions;
	private ArrayList schedules;
	private ConfigurationCamera camera;
	

	public Configuration(Context c, JSONObject config) throws JSONException {
		setName(config.getString("name"));
		// Optional scalars fall back to defaults: version_code to 1 and probe_timer to -1.
		setVersionCode(config.optInt("version_code", 1));
		setNextScenario(new ConfigurationNextScenario(c, config.getJSONObject("next_scenario")));
		setFrameRate(config.getInt("frame_rate"));
		probeTimer = config.optInt("probe_timer", -1);
		
		// get service parameters
		services = new ArrayList();		
		// The optional arrays service, schedule and interaction leave an empty list, never null,
		// when absent.
		JSONArray arService = config.optJSONArray("service");
		if (arService != null) {
			for (int i = 0; i < arService.length(); i++) {
				JSONObject jObject = arService.getJSONObject(i);
				services.add(new ConfigurationService(c, jObject));
			}
		}
		
		// get layer parameters
		layers = new ArrayList();		

		// The layer and camera keys are required, and a missing one throws JSONException. An empty
		// layer array is accepted and leaves the list empty.
		JSONArray arLayer = config.getJSONArray("layer");
		for (int i = 0; i < arLayer.length(); i++) {
			// Each layer element goes through ConfigurationLayerFactory rather than being built by
			// a fixed class.
			layers.add(ConfigurationLayerFactory.parseConfigurationLayer(c, arLayer.getJSONObject(i)));
		}

		// get schedule parameters
		schedules = new ArrayList();		
		JSONArray arSchedule = config.optJSONArray("schedule");
		if (arSchedule != null) {
			for (int i = 0; i < arSchedule.length(); i++) {
				JSONObject jObject = arSchedule.getJSONObject(i);
				schedules.add(new ConfigurationSchedule(c, jObject));
			}
		}

		// get camera parameters
		JSONObject jCamera = config.getJSONObject("camera");
		// The camera is parsed after the layers and schedules, so an error in any of those stops
		// construction before the camera is read.
		camera = new ConfigurationCamera(c, jCamera);
		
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
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public ConfigurationNextScenario getNextScenario() {
		return nextScenario;
	}
	public void setNextScenario(ConfigurationNextScenario nextScenario) {
		this.nextScenario = nextScenario;
	}
	public int getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	public ArrayList getServices() {
		return services;
	}
	public ArrayList getLayers() {
		return layers;
	}
	public int getProbeTimer() {
		return probeTimer;
	}
	public ConfigurationCamera getCamera() {
		return camera;
	}
	public ArrayList getSchedules() {
		return schedules;
	}
}
