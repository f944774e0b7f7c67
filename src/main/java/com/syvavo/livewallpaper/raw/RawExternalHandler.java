package com.syvavo.livewallpaper.raw;

import android.content.Context;

import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON files stored on the device (downloaded scenarios and layers), relative to the
 * storage that FileUtils uses.
 */
public class RawExternalHandler {

	/**
	 * Parses the stored file, e.g. "scenario/scenario_wallpaper.json" or "layer/sky.json". A
	 * missing or malformed file throws JSONException.
	 */
	public static JSONObject readJsonFile(Context context, String relativePath) throws JSONException {
		try {
			return new JSONObject(new String(FileUtils.readFile(context, relativePath), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is supported on every Java platform, so this branch only satisfies the checked
			// exception and the throws clause.
			throw new JSONException(e.getMessage());
		}
	}
}
