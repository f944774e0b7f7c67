package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Animation definition. When "increment" is present, the bitmap list is replaced by a generated
 * frame sequence.
 */
public class ConfigurationAnimation {
	// initialization parameters
	private String name;
	private ArrayList bitmaps;
	private int increment;
	private ArrayList vshaders;
	private ArrayList fshaders;

	public ConfigurationAnimation(Context c, JSONObject config) throws JSONException {
		setName(config.getString("name"));
		
		// get bitmap parameters
		bitmaps = new ArrayList();
		JSONArray arTexture = config.getJSONArray("bitmaps");
		for (int i = 0; i < arTexture.length(); i++) {
			String fileName = arTexture.getString(i);
			bitmaps.add(fileName);
		}

		// get increment
		setIncrement(config.optInt("increment", -1));
		
		// if increment is defined, create the necessary filenames for the frame
		// sequence
		if (increment != -1) {
			// If the sequence cannot be built or comes out empty, the listed names are kept.
			ArrayList frameNames = buildFrameNames(bitmaps, increment);
			if (frameNames != null && frameNames.size() > 0) {
				bitmaps = frameNames;
			}
		}
		
		// get vertex shader source
		vshaders = new ArrayList();
		JSONArray arVShader = config.optJSONArray("vshader");
		if (arVShader != null) {
			for (int i = 0; i < arVShader.length(); i++) {
				String fileName = arVShader.getString(i);
				vshaders.add(fileName);
			}
		}

		// get fragment shader source
		fshaders = new ArrayList();
		JSONArray arFShader = config.optJSONArray("fshader");
		if (arFShader != null) {
			for (int i = 0; i < arFShader.length(); i++) {
				String fileName = arFShader.getString(i);
				fshaders.add(fileName);
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}
	
	
	/*
	 * Private helper function to count the number of digits at the end of the
	 * given string. 
	 */
	private int countTrailingDigits(String str)
	{
		int count = 0;
		// Stops before index 0, so the first character is never counted. An all-digit string such
		// as "123" therefore counts 2.
		for (int i = str.length() - 1; i > 0; i--)
		{
			if (Character.isDigit(str.charAt(i)))
				count++;
			else
				break;
		}
		return count;
	}
	
	/*
	 * Private helper function to parse (as an integer) the number at the end of
	 * the given string. If there are no trailing digits, 0 is returned.
	 */
	private int parseTrailingNumber(String str)
	{
		int count = countTrailingDigits(str);
		if (count > 0)
			return Integer.valueOf(str.substring(str.length() - count, str.length()));
		else 
			return 0;
	}
	
	/*
	 * Helper function to build a frame sequence. The first name of the list is
	 * the "start" frame and the last one the "end" frame; every "increment"-th
	 * number in between is used. Each frame name is assumed to be of the form:
	 * 		<prefix><frame_number>
	 * in which <frame_number> is zero-padded to the digit count of the first
	 * name. Returns null if the sequence cannot be built.
	 */
	private ArrayList buildFrameNames(ArrayList imageNames, int increment)
	{
		ArrayList frameNames = new ArrayList();
		try {
			int digits = countTrailingDigits((String) imageNames.get(0));
			String prefix = ((String) imageNames.get(0)).substring(0, ((String) imageNames.get(0)).length() - digits);
			int startNumber = parseTrailingNumber((String) imageNames.get(0));
			int endNumber = parseTrailingNumber((String) imageNames.get(imageNames.size() - 1));
			// For example, "frame001" to "frame010" with increment 3 gives frame001, frame004,
			// frame007, frame010.
			String formatString = prefix + "%0" + digits + "d";
			// An increment of 0 or less never reaches endNumber, so the loop does not end.
			for (int i = startNumber; i <= endNumber; i+=increment) {
				frameNames.add(String.format(formatString, i));
			}
		} catch (Throwable t) {
			frameNames = null;
		}
		return frameNames;
	}
	
}
