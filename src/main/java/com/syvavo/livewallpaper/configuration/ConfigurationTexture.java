package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the container class which contains the configuration for a texture
 * composed by a list of bitmaps.
 */
public class ConfigurationTexture {

	private String name;
	private ArrayList bitmaps;
	private int increment;
	private ArrayList vshaders;
	private ArrayList fshaders;

	public ConfigurationTexture(Context context, JSONObject jsonObject)
			throws JSONException {

		setName(jsonObject.getString("name"));
		bitmaps = new ArrayList();
		JSONArray array = jsonObject.getJSONArray("bitmaps");
		for (int i = 0; i < array.length(); i++) {
			String bitmap = array.getString(i);
			bitmaps.add(bitmap);
		}
		// When "increment" is given, the bitmap list is read as the first and last frames of a
		// numbered sequence.
		setIncrement(jsonObject.optInt("increment", -1));
		if (increment != -1) {
			ArrayList tmp = expandSequence(bitmaps, increment);
			// The original list is kept when expansion fails or yields nothing.
			if (tmp != null && tmp.size() > 0) {
				bitmaps = tmp;
			}
		}

		this.vshaders = new ArrayList();
		JSONArray varrayV = jsonObject.optJSONArray("vshader");
		if (varrayV != null) {
			for (int i = 0; i < varrayV.length(); i++) {
				String string = varrayV.getString(i);
				vshaders.add(string);
			}
		}
		this.fshaders = new ArrayList();
		JSONArray varrayF = jsonObject.optJSONArray("fshader");
		if (varrayF != null) {
			for (int i = 0; i < varrayF.length(); i++) {
				String string = varrayF.getString(i);
				fshaders.add(string);
			}
		}

	}

	/**
	 * Returns the texture name which will be used to identify it within the
	 * engine.
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Allows to define a name for a texture, which will used later on within
	 * the engine.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the list of bitmaps which constitutes the texture.
	 */
	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}

	public int getIncrement() {
		return increment;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	// counts the digits right before a four character extension
	private int countTrailingDigits(String str) {
		int limit = str.length() - 5;
		int count = 0;
		int f = limit;
		while (f > 0) {
			if (Character.isDigit(str.charAt(f))) {
				count++;
			} else {
				break;
			}
			f--;
		}
		return count;
	}

	/**
	 * Returns 0 when no digits precede the extension.
	 */
	private int parseFrameNumber(String str) {
		int frameNumber = 0;
		int dd = countTrailingDigits(str);
		if (dd > 0) {
			frameNumber = Integer.valueOf(str.substring(str.length()
					- (4 + dd), str.length() - 4));
		}
		return frameNumber;
	}

	/**
	 * Expands from the first to the last entry, keeping the zero padding; e.g. "f001.png" to
	 * "f005.png" with increment 2 gives f001, f003, f005. Returns null on any error, such as an
	 * empty list.
	 */
	public ArrayList expandSequence(ArrayList bitmap, int increment) {
		ArrayList bmps = new ArrayList();
		try {
			int digits = countTrailingDigits((String) bitmap.get(0));
			String path = ((String) bitmap.get(0)).substring(0,
					((String) bitmap.get(0)).length() - (digits + 4));
			String extension = ((String) bitmap.get(0)).substring(
					((String) bitmap.get(0)).length() - 4,
					((String) bitmap.get(0)).length());

			int min = parseFrameNumber((String) bitmap.get(0));
			int max = parseFrameNumber((String) bitmap.get(bitmap.size() - 1));
			// With no digits the template becomes "%00d", which the formatter rejects, so the
			// result is null.
			String template = path + "%0" + digits + "d" + extension;
			int n = min;
			// An increment of zero or less never reaches max, so this loop does not end when min
			// <= max.
			while (n <= max) {
				bmps.add(String.format(template, n));
				n = n + increment;
			}
		} catch (Throwable t) {
			bmps = null;
		}
		return bmps;
	}

	public ArrayList getVshaders() {
		return vshaders;
	}

	public ArrayList getFshaders() {
		return fshaders;
	}

}
