/*
 * Takes a single layer as a JSON string, parses it into a ConfigurationLayer and saves it as
 * layer/<name>.json when the name is a plain file name. It then downloads the layer's model,
 * material file and any bitmaps not already bundled or stored, all from one fixed static server
 * base. Errors while saving are caught on their own so that downloads still proceed; any other
 * error is printed. isPlainName is package-visible and also guards the downloads in
 * FetchRemoteScenarioTask.
 */
package com.syvavo.livewallpaper.task;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationTexture;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class NfcTransferLayerTask implements Runnable {
	private static final String TAG = NfcTransferLayerTask.class.getName();

	/**
	 * Every download in this class appends /obj/ or /bitmap/ to this one base, whichever scenario
	 * the layer belongs to.
	 */
	private static final String SCENARIO_SERVER_ADDRESS = "http://content.example/static/livegarden";
	private Context context = null;
	private String layerJson = null;
	private boolean executed = false;

	public NfcTransferLayerTask(Context context, String layerJson) {
		this.context = context;
		this.layerJson = layerJson;
		setExecuted(false);
	}

	public void run() {
		try {
			JSONObject rootObject = new JSONObject(layerJson);
			ConfigurationLayer layer = new ConfigurationLayer(context, rootObject);

			// A rejected name or a failed write is caught here, so the asset downloads below still
			// run even when the layer JSON was not saved.
			try {
				if (!isPlainName(layer.getName()))
					throw new IOException("Invalid layer name: " + layer.getName());
				FileUtils.writeFile(context, "layer/" + layer.getName() + ".json", layerJson.getBytes());
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// Download bitmap and obj used by layer
			if (layer.getObj().trim().length() > 0) {
				downloadObj(SCENARIO_SERVER_ADDRESS, layer.getObj());
				downloadMtl(SCENARIO_SERVER_ADDRESS, layer.getObj());
			}

			Iterator<ConfigurationTexture> ir = layer.getTextures().iterator();
			while (ir.hasNext()) {
				ConfigurationTexture t = ir.next();
				// Bitmap names are used as listed; there is no increment expansion here.
				for (String b : t.getBitmaps()) {
					if (context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + b, null, null) == 0
							&& !(FileUtils.bitmapExists(context, b + ".png") || FileUtils.bitmapExists(context, b + ".jpg"))) {
						downloadBitmap(SCENARIO_SERVER_ADDRESS, b + ".png");
						downloadBitmap(SCENARIO_SERVER_ADDRESS, b + ".jpg");
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Accepts only a non-empty single path component. It rejects null, "", ".", "..", any '/' or
	 * '\', and any name that File.getName would shorten. For example, "leaf.png" passes, while
	 * "../leaf.png" and "a/b" fail, so a name cannot add directory parts to the URL or the saved
	 * path.
	 */
	static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	private void downloadBitmap(String object, String fileName) {
		java.net.URL url = null;
		InputStream is = null;
		if (!isPlainName(fileName))
			return;
		try {
			url = new URL(object + "/bitmap/" + fileName);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			FileUtils.saveStream(context, urlConnection.getInputStream(), fileName, "bitmap/");
		} catch (MalformedURLException m) {
			m.printStackTrace();
		} catch (IOException e) {
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}

	private void downloadObj(String object, String name) {
		java.net.URL url = null;
		InputStream is = null;
		if (!isPlainName(name))
			return;
		try {
			url = new URL(object + "/obj/" + name);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			FileUtils.saveStream(context, urlConnection.getInputStream(), name, "obj/");
		} catch (MalformedURLException m) {
			m.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}

	private void downloadMtl(String object, String name) {
		java.net.URL url = null;
		InputStream is = null;
		try {
			String mtl = name.replace("_obj", "_mtl");
			// The check is applied to the derived material name, which is the name actually used
			// in the URL and the saved file.
			if (!isPlainName(mtl))
				return;
			url = new URL(object + "/obj/" + mtl);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			FileUtils.saveStream(context, urlConnection.getInputStream(), mtl, "obj/");
		} catch (MalformedURLException m) {
			m.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();

		s.append(NfcTransferLayerTask.class.getSimpleName()).append(" ");
		s.append("Executed").append(" ").append(Boolean.toString(executed)).append(" ");
		return s.toString();
	}
}
