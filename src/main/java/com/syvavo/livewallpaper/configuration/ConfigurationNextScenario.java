package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the name, the episode and the required version code of the next
 * scenario.
 */
public class ConfigurationNextScenario {
	private String name, episode;
	private int versionCode;
	private int duration;
	private String transition;

	/**
	 * All three keys are required; a missing key or non-integer "version_code" throws
	 * JSONException.
	 */
	public ConfigurationNextScenario(Context context, JSONObject jsonObject)
			throws JSONException {
		setName(jsonObject.getString("name"));
		setEpisode(jsonObject.getString("episode"));
		setVersionCode(jsonObject.getInt("version_code"));
		// Optional: -1 and an empty string when absent.
		duration = jsonObject.optInt("duration", -1);
		transition = jsonObject.optString("transition", "");
	}

	/**
	 * Returns the next scenario
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the next scenario
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the episode to be executed in the next scenario
	 * 
	 * @return
	 */
	public String getEpisode() {
		return episode;
	}

	/**
	 * Sets the episode to be executed in the next scenario
	 * 
	 * @param episode
	 */
	public void setEpisode(String episode) {
		this.episode = episode;
	}

	/**
	 * Returns the version code required to display the next scenario
	 * 
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Sets the version code required to display the next scenario
	 * 
	 * @param versionCode
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Returns the duration given for the change to the next scenario, or -1
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Returns the transition given for the change to the next scenario, or an empty string
	 */
	public String getTransition() {
		return transition;
	}

}
