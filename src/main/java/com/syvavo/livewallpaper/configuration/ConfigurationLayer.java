/*
 * Describes one renderable layer parsed from JSON: its class, its parameters, its transform, its
 * display options, and the textures, events, schedules and interactions attached to it. The
 * constructor fills every field in one pass and hands each array element to its own configuration
 * class with the same Context. Getters return the stored objects and lists themselves, so changes
 * made through them alter this configuration.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rajawali.math.Number3D;

public class ConfigurationLayer implements IConfigurationLayer
{
	private String name;
	private String className;
	private JSONObject parameters;
	private int timer;
	private Number3D position = null;
	private Number3D rotation = null;
	private Number3D scale = null;
	private boolean enabled;
	private String light;
	private boolean selectable;
	private String material;
	private String obj;
	private ArrayList textures;
	private ArrayList touchEvents;
	private ArrayList sensorEvents;
	private ArrayList notificationEvents;
	private ArrayList interactions;
	private ArrayList schedules;

	public ConfigurationLayer(Context c, JSONObject config) throws JSONException
	{
		setName(config.getString("name"));
		setClassName(config.getString("class"));

		// An absent parameters object becomes an empty one, so getParameters does not return null
		// after construction.
		JSONObject jP = config.optJSONObject("parameters"); 
		if (jP != null) {
			setParameters(jP);			
		} else {
			setParameters(new JSONObject());
		}

		// The timer defaults to -1 and enable defaults to true when those keys are missing.
		setTimer(config.optInt("timer", -1));
		setEnabled(config.optBoolean("enable", true));
		
		// Position and rotation default to zeros. If either object is present, each of x, y and z
		// is required, and a missing component throws JSONException.
		position = new Number3D();
		JSONObject jPosition = config.optJSONObject("position");
		if (jPosition != null) {
			// For example, {"x":1,"y":2,"z":0.5} sets the position to (1, 2, 0.5), with each
			// double narrowed to float.
			position.setAll((float) jPosition.getDouble("x"), (float) jPosition.getDouble("y"), (float) jPosition.getDouble("z"));
		} else {
			position.setAll(0f, 0f, 0f);
		}

		rotation = new Number3D();
		JSONObject jRotation = config.optJSONObject("rotation");
		if (jRotation != null) {
			rotation.setAll((float) jRotation.getDouble("x"), (float) jRotation.getDouble("y"), (float) jRotation.getDouble("z"));
		} else {
			rotation.setAll(0f, 0f, 0f);
		}
		
		// Scale defaults to 1 on every axis, which keeps the object at its modelled size, whereas
		// zeros would collapse it.
		scale = new Number3D();
		JSONObject jScale = config.optJSONObject("scale");
		if (jScale != null) {
			scale.setAll((float) jScale.getDouble("x"), (float) jScale.getDouble("y"), (float) jScale.getDouble("z"));
		} else {
			scale.setAll(1f, 1f, 1f);
		}
		
		// The light, material and obj values default to empty strings, and selectable defaults to
		// false.
		light = config.optString("light", "");
		
		selectable = config.optBoolean("selectable", false);
		
		material = config.optString("material", "");
		
		obj = config.optString("obj", "");

		textures = new ArrayList();
		// get texture parameters
		JSONArray arTexture = config.getJSONArray("textures");
		for (int i = 0; i < arTexture.length(); i++) {
			JSONObject jObject = arTexture.getJSONObject(i);
			textures.add(new ConfigurationTexture(c, jObject));
		}

		touchEvents = new ArrayList();
		// get touch event parameters
		JSONArray arTouchEvent = config.getJSONArray("touchEvent");
		for (int i = 0; i < arTouchEvent.length(); i++) {
			JSONObject jObject = arTouchEvent.getJSONObject(i);
			touchEvents.add(new ConfigurationAction(c, jObject));
		}
		
		sensorEvents = new ArrayList();
		// get sensor event parameters
		JSONArray arSensorEvent = config.optJSONArray("sensorEvent");
		// Missing sensorEvent and notificationEvent arrays are replaced by empty ones. Their loops
		// then run zero times and the lists stay empty.
		if (arSensorEvent == null) {
			arSensorEvent = new JSONArray();
		}
		for (int i = 0; (arSensorEvent != null) && (i < arSensorEvent.length()); i++) {
			JSONObject jObject = arSensorEvent.getJSONObject(i);
			sensorEvents.add(new ConfigurationSensorEvent(c, jObject));
		}
		
		notificationEvents = new ArrayList();
		// get notification event parameters
		JSONArray arNotificationEvent = config.optJSONArray("notificationEvent");
		if (arNotificationEvent == null) {
			arNotificationEvent = new JSONArray();
		}
		for (int i = 0; (arNotificationEvent != null) && (i < arNotificationEvent.length()); i++) {
			JSONObject jObject = arNotificationEvent.getJSONObject(i);
			notificationEvents.add(new ConfigurationNotificationEvent(c, jObject));
		}

		// get schedule parameters
		schedules = new ArrayList();		
		// The schedule and interaction arrays are optional, and when they are absent their lists
		// stay empty rather than null.
		JSONArray arSchedule = config.optJSONArray("schedule");
		if (arSchedule != null) { 
			for (int i = 0; (arSchedule != null && i < arSchedule.length()); i++) {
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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}
	
	public JSONObject getParameters()
	{
		return parameters;
	}

	public void setParameters(JSONObject parameters)
	{
		this.parameters = parameters;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public Number3D getPosition() {
		return position;
	}

	public Number3D getRotation() {
		return rotation;
	}

	public Number3D getScale() {
		return scale;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getLight() {
		return light;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	public String getMaterial() {
		return material;
	}

	public String getObj() {
		return obj;
	}

	public ArrayList getTextures() {
		return textures;
	}

	public ArrayList getTouchEvents() {
		return touchEvents;
	}

	public ArrayList getSensorEvents() {
		return sensorEvents;
	}
	
	public ArrayList getNotificationEvents() {
		return notificationEvents;
	}

	public ArrayList getSchedules() {
		return schedules;
	}

	public ArrayList getInteractions() {
		return interactions;
	}

}
