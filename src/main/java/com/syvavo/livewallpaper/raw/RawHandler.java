package com.syvavo.livewallpaper.raw;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON files shipped as raw resources (scenarios, layers, controllers).
 */
public class RawHandler {

	/**
	 * Parses res/raw/rawName. An unknown name throws Resources.NotFoundException, a file that is
	 * not a JSON object throws JSONException.
	 */
	public static JSONObject loadJsonByName(Context context, String rawName) throws JSONException {
		// getIdentifier gives 0 for an unknown name, and openRawResource(0) throws before the try,
		// so there is no stream to close then.
		int id = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + rawName, null, null);
		InputStream is = context.getResources().openRawResource(id);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads 1024-byte chunks until the end of the stream; only the bytes read each time
			// are copied, so a short last chunk adds no stale bytes.
			int bytesRead = is.read(buffer);
			while (bytesRead != -1) {
				bos.write(buffer, 0, bytesRead);
				bytesRead = is.read(buffer);
			}
			return new JSONObject(bos.toString("UTF-8"));
		} catch (IOException e) {
			throw new JSONException("Cannot read raw " + rawName + ": " + e.getMessage());
		} finally {
			// Runs on success, on an IOException and on a JSONException from parsing; a failure to
			// close is ignored.
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
