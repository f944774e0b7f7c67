/*
 * Downloads a scenario's configuration JSON and every asset it references that the app does not
 * already hold. It posts the current scenario name and episode to the server. When that request is
 * skipped, fails or answers "invalid_scenario", it instead asks for the next episode of
 * "scenario_wallpaper". It saves the JSON, then fetches included layers, OBJ models, their
 * material files and bitmaps. On success it records any fallback episode and sends the
 * controller's destroy event; on any failure it deletes the saved scenario config and clears the
 * controller's pending state. isDue lets a scheduler ask whether the start time plus the interval
 * has passed and the task has not run yet.
 */
package com.syvavo.livewallpaper.task;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.syvavo.livewallpaper.configuration.Configuration;
import com.syvavo.livewallpaper.configuration.ConfigurationCompositeLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationTexture;
import com.syvavo.livewallpaper.configuration.IConfigurationLayer;
import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.utils.FileUtils;
import com.syvavo.livewallpaper.utils.URLLib;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchRemoteScenarioTask implements Runnable {
	private static final String TAG = FetchRemoteScenarioTask.class.getName();

	private Context context = null;
	private ScenarioController controller = null;
	private String scenarioName = null;
	/**
	 * Both startTime and interval default to -1, meaning unscheduled; isDue and toString use them
	 * only when both are set.
	 */
	private long startTime = -1;
	private long interval = -1;
	/**
	 * Set to true when run ends, on success and on failure alike, so isDue returns false
	 * afterwards.
	 */
	private boolean executed = false;

	/**
	 * With no time given, isDue never returns true for this task.
	 */
	public FetchRemoteScenarioTask(ScenarioController controller) {
		this.context = controller.getContext();
		this.controller = controller;
		setScenarioName(null);
		setStartTime(-1);
		setInterval(-1);
		setExecuted(false);
	}

	public FetchRemoteScenarioTask(ScenarioController controller, long time, long interval) {
		this.context = controller.getContext();
		this.controller = controller;
		setScenarioName(null);
		setStartTime(time);
		setInterval(interval);
		setExecuted(false);
	}
	
	public FetchRemoteScenarioTask(ScenarioController controller, String scenario, long time, long interval) {
		this.context = controller.getContext();
		this.controller = controller;
		setScenarioName(scenario);
		setStartTime(time);
		setInterval(interval);
		setExecuted(false);
	}

	public void run() {
		try {
			// The lowercased scenario name is the last path segment of the static asset base; for
			// a scenario named Garden the base ends in /garden, and the download helpers append
			// /bitmap/ or /obj/ to it.
			String object = "http://content.example/static/"+controller.getScenario().getName().toLowerCase();
			String scenario = controller.getScenario().getName().toLowerCase();
			
			// This is the installed app's versionCode. The first request is sent only when the
			// scenario's version code does not exceed it; otherwise text stays null and the
			// fallback runs.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version = pInfo.versionCode;
			
			/* Send Request */
			String text = null;
			if (controller.getScenario().getVersionCode() <= version) {
				Map<String, String> postData = new HashMap<String, String>();
	
				postData.put("scenario", controller.getScenario().getName());
				postData.put("episode", controller.getScenario().getEpisode());
	
				// Any failure of this first request is printed and swallowed, which leaves text
				// null so the fallback branch handles it.
				try {
					text = URLLib.Http.post("http://content.example/scenario", postData);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			int episode = -1;
			// The fallback episode is one past the last stored episode, or 2 when none is stored
			// (-1). For example, a last episode of 4 requests episode 5. A failure of this second
			// post is not caught here and goes to the outer handlers.
			if(text == null ||text.equalsIgnoreCase("invalid_scenario")) {
				int lastEpisode = HomeAppDB.getLastEpisode(context);
				if (lastEpisode == -1) {
					episode = 2;
				} else {
					episode = lastEpisode + 1;
				}
				Map<String, String> postData = new HashMap<String, String>();
				postData.put("scenario", "scenario_wallpaper");
				postData.put("episode", Integer.toString(episode));
				text = URLLib.Http.post("http://content.example/scenario", postData);
			}
			
			// The response is parsed and turned into a Configuration before it is written, so an
			// unparsable body throws before the file is saved.
			JSONObject root_object = new JSONObject(text);
			Configuration config = new Configuration(context, root_object);
			FileUtils.writeFile(context, "scenario/scenario_wallpaper.json", text.getBytes());
			// Download included layers that are neither bundled nor stored locally
			JSONArray include_array = root_object.getJSONArray("include");
			for (int i = 0; i < include_array.length(); i++) {
				String layer = include_array.getString(i);
				// A layer is skipped when the package has a raw resource of that name
				// (getIdentifier returns nonzero) or a saved layer JSON exists. Otherwise it is
				// fetched synchronously on this same thread.
				if (context.getResources().getIdentifier(
						context.getPackageName() + ":raw/" + layer, null, null) != 0
						|| FileUtils.layerExists(context, layer + ".json"))
					continue;
				FetchRemoteLayerTask lt = new FetchRemoteLayerTask(context,scenario, layer);
				lt.run();
			}

			// Download bitmaps and obj used by layers
			ArrayList<IConfigurationLayer> layers = config.getLayers();
			for (IConfigurationLayer lay : layers) {
				if(lay instanceof ConfigurationLayer) {
					ConfigurationLayer c_layer = (ConfigurationLayer)lay;
					// A blank obj name means the layer has no model. Otherwise the model and its
					// material file are both fetched.
					if(c_layer.getObj().trim().length() > 0) {			
						downloadObj(object,c_layer.getObj());
						downloadMtl(object,c_layer.getObj());
					}

					ArrayList<ConfigurationTexture> textures = c_layer.getTextures();
					for(ConfigurationTexture t : textures) {
						// An increment of -1 means the bitmap list is used as listed. Any other
						// value first passes the list through expandSequence, and the same
						// existence check is then applied to the result.
						if(t.getIncrement() == -1) {
							ArrayList<String> bitmaps = t.getBitmaps();
							for(String b : bitmaps) {
								// A bitmap is fetched only when it is neither a drawable resource
								// nor stored as .png or .jpg. Both extensions are requested, and
								// downloadBitmap ignores the one the server cannot serve.
								if (context.getResources().getIdentifier(
										context.getPackageName() + ":drawable/" + b, null, null) == 0
										&& !(FileUtils.bitmapExists(context, b + ".png") || FileUtils
												.bitmapExists(context, b + ".jpg"))) {
									downloadBitmap(object,b + ".png");
									downloadBitmap(object,b + ".jpg");
								}
							}
							continue;
						}
						ArrayList<String> bitmaps = t.expandSequence(t.getBitmaps(),t.getIncrement());
						for(String b : bitmaps) {
							if (context.getResources().getIdentifier(
									context.getPackageName() + ":drawable/" + b, null, null) == 0
									&& !(FileUtils.bitmapExists(context, b + ".png") || FileUtils
											.bitmapExists(context, b + ".jpg"))) {
								downloadBitmap(object,b + ".png");
								downloadBitmap(object,b + ".jpg");
							}
						}
					}
				} else {
					// Every layer that is not a ConfigurationLayer is cast to a composite layer.
					// Its included layers get the same skip-or-fetch rule as the top-level include
					// list.
					ConfigurationCompositeLayer c_layer = (ConfigurationCompositeLayer)lay;
					for(String s : c_layer.getIncludes()) {
						if (context.getResources().getIdentifier(
								context.getPackageName() + ":raw/" + s, null, null) != 0
								|| FileUtils.layerExists(context, s + ".json"))
							continue;
						FetchRemoteLayerTask lt = new FetchRemoteLayerTask(context, scenario, s);
						lt.run();
					}
				}
			}
			// episode stays -1 unless the fallback ran. Only a fallback episode is saved, which
			// makes the next fallback request the episode after it.
			if(episode != -1) {
				HomeAppDB db = new HomeAppDB(context);
				db.open();
				db.saveEpisode(episode);
				db.close();
			}
			setExecuted(true);
			controller.sendDestroyEvent();
		} catch (IOException io) {
			setExecuted(true);
			FileUtils.deleteScenarioConfig(context);
			controller.clearPending();
			io.printStackTrace();
		} catch (Throwable t) {
			setExecuted(true);
			FileUtils.deleteScenarioConfig(context);
			controller.clearPending();
			t.printStackTrace();
		}
	}

	/**
	 * Names that are not a single plain path component are refused. The file is read from
	 * base/bitmap/name and saved under bitmap/. An IOException, such as a missing file on the
	 * server, is ignored silently, while a malformed URL is printed.
	 */
	private void downloadBitmap(String object, String fileName) {
		if (!NfcTransferLayerTask.isPlainName(fileName))
			return;
		java.net.URL url = null;
		InputStream is = null;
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

	/**
	 * This works like downloadBitmap but for base/obj/name saved under obj/, and here I/O failures
	 * are printed.
	 */
	private void downloadObj(String object, String name) {
		if (!NfcTransferLayerTask.isPlainName(name))
			return;
		java.net.URL url = null;
		InputStream is = null;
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
			// For example, "tree_obj" becomes "tree_mtl". A name without "_obj" is left unchanged,
			// so the same name as the model is requested.
			String mtl = name.replace("_obj", "_mtl");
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

	public void setStartTime(long time) {
		this.startTime = time;
	}

	public void setScenarioName(String scenario) {
		this.scenarioName = scenario;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	/**
	 * Due means both values are set, startTime+interval is strictly earlier than now, and the task
	 * has not run. With start 1000 and interval 500, a now of 1600 is due but a now of 1500 is
	 * not.
	 */
	public boolean isDue() {
		boolean isExpired = false;
		if (startTime != -1 && interval != -1) {
			Calendar calendar = Calendar.getInstance();
			long now = calendar.getTimeInMillis();
			if (startTime + interval < now) {
				isExpired = true;
			}
		}
		return isExpired && !executed ? true : false;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();

		s.append(FetchRemoteScenarioTask.class.getSimpleName()).append(" ");
		s.append("Executed").append(" ").append(Boolean.toString(executed)).append(" ");
		// The due time is appended only for scheduled tasks, and it is shown as a Date of
		// startTime+interval.
		if (startTime != -1 && interval != -1) {
			s.append("when").append(" ").append(new Date(startTime + interval).toString());
		}
		return s.toString();
	}
}
