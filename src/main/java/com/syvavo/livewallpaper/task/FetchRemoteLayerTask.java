/*
 * Downloads a layer definition and its assets from a remote server and caches them on the device.
 * run posts the layer and scenario names and parses the JSON reply. It then saves the reply under
 * layer/ and, for a plain layer, fetches the obj, mtl and bitmap files it needs. For a composite
 * layer, it instead runs a nested task on the same thread for each included layer that is neither
 * a raw resource nor already cached. When a scenario controller was given, the parsed layer is
 * added to its scenario and reported back. Every error is caught and printed, so run never throws.
 */
package com.syvavo.livewallpaper.task;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.ConfigurationCompositeLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationLayer;
import com.syvavo.livewallpaper.configuration.ConfigurationTexture;
import com.syvavo.livewallpaper.scenario.ScenarioBuilder;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.utils.FileUtils;
import com.syvavo.livewallpaper.utils.URLLib;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchRemoteLayerTask implements Runnable {

	private Context context;
	
	private ScenarioController scenarioController;

	/**
	 * The layer name, trimmed and lower-cased. It is sent as the name parameter and used as the
	 * cached file name. It is null when the task is built from a controller alone.
	 */
	private String name;
	
	/**
	 * Both startTime and duration use -1 to mean unset. toString prints their sum as a date only
	 * when both are set.
	 */
	private long startTime;
	
	private long duration;
	
	private boolean executed;

	private String scenario;
	
	private final static String className = FetchRemoteLayerTask.class.getName();
	
	/**
	 * Used for nested include downloads. With no controller, run only caches files and reports
	 * nothing.
	 */
	public FetchRemoteLayerTask(Context context, String scenario, String name){
		
		this.context = context;
		
		this.scenarioController = null;
		
		this.scenario = scenario;

		setName(name.trim().toLowerCase());

		setStartTime(-1);

		setDuration(-1);

		setExecuted(false);	
	}
	
	public FetchRemoteLayerTask(ScenarioController controller){

		this.context = controller.getContext();

		this.scenarioController = controller;
		
		setName(null);

		setStartTime(-1);

		setDuration(-1);

		setExecuted(false);	

		this.scenario = controller.getScenario().getName().toLowerCase();
	}
	
	public FetchRemoteLayerTask(ScenarioController controller, String layerName, long startTime, long duration){
		this.context = controller.getContext();

		this.scenarioController = controller;

		
		setName(layerName.trim().toLowerCase());

		setStartTime(startTime);

		setDuration(duration);

		setExecuted(false);		

		this.scenario = controller.getScenario().getName().toLowerCase();
	}
	
	@Override
	public void run(){
		try {
			// Every obj, mtl and bitmap download is fetched below this base, which ends in the
			// scenario name.
			String baseURL = "http://layers.example/static/" + scenario;
			Map<String,String> parameters = new HashMap<String,String>();
			parameters.put("name", name);
			parameters.put("scenario", scenario);
	
			String response = null;
			try {
				String url = "http://layers.example/layer";
				response = URLLib.Http.post(url, parameters);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			
			JSONObject layerJSON = new JSONObject(response);
			ConfigurationLayer layerConfig = null;
			// Any type other than layer is handled as a composite that carries an include array.
			if (layerJSON.getString("type").equalsIgnoreCase("layer")) {
				layerConfig = new ConfigurationLayer(context, layerJSON);
				try {
					// The name must be a single path segment so the file stays inside layer/; for
					// example ../x.json is not written.
					if (isPlainFileName(name + ".json")) {
						FileUtils.writeFile(context, "layer/" + name +".json", response.getBytes());
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				
				// A blank obj name means there is no mesh. Otherwise the mtl name is derived from
				// it; for example, rock_obj becomes rock_mtl.
				if (layerConfig.getObj().trim().length() > 0) {
					downloadObj(baseURL,layerConfig.getObj());
					downloadMtl(baseURL, layerConfig.getObj());
				}
				// Traverse bitmaps
				 ArrayList<ConfigurationTexture> textures =  layerConfig.getTextures();
				 for (ConfigurationTexture texture:textures) {
					 // An increment of -1 uses the bitmap list as it is. Any other value expands
					 // the list into a sequence with expandSequence first.
					 if (texture.getIncrement() == -1) {						 
						 for (String bitmap:texture.getBitmaps()) {
								// A bitmap is fetched only when it is neither a packaged drawable
								// nor saved locally as png or jpg. Both extensions are then
								// requested, and downloadBitmap prints and skips whichever one
								// fails.
								if (context.getResources().getIdentifier(context.getPackageName()+":drawable/"+bitmap, null, null) == 0) {
									if (!FileUtils.bitmapExists(context, bitmap + ".png") && !FileUtils.bitmapExists(context, bitmap + ".jpg")) {
										downloadBitmap(baseURL, bitmap + ".png");
										downloadBitmap(baseURL, bitmap + ".jpg");
									}					
								}			    		 
						 }
					 }
					 else {
			    		 ArrayList<String> expandedTextureNameList = texture.expandSequence(texture.getBitmaps(), texture.getIncrement());
			    		 for (String bitmap : expandedTextureNameList) {
								if (context.getResources().getIdentifier(context.getPackageName()+":drawable/"+bitmap, null, null) == 0) {
									if (!FileUtils.bitmapExists(context, bitmap + ".png") && !FileUtils.bitmapExists(context, bitmap + ".jpg")) {
										downloadBitmap(baseURL, bitmap + ".png");
										downloadBitmap(baseURL, bitmap + ".jpg");
									}					
								}
			    		 }
					 }
				 }
			} else {
				new ConfigurationCompositeLayer(context, layerJSON);
				try {
					if (isPlainFileName(name + ".json")) {
						FileUtils.writeFile(context, "layer/" + name +".json", response.getBytes());
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				
	    	    JSONArray layers = layerJSON.getJSONArray("include");

	    	    for (int j = 0; j < layers.length(); ++j) {
	    	    	String includeLayerName = layers.getString(j);
	    	    	// An include is downloaded only when there is no raw resource and no cached
	    	    	// layer JSON for it. Each nested task finishes before the next include starts,
	    	    	// and nested composites repeat this process.
	    	    	if (context.getResources().getIdentifier(context.getPackageName()+":raw/"+includeLayerName, null, null) == 0) {
	    	    		if (!FileUtils.layerExists(context, includeLayerName+".json")) {
	    	    			// Download layer
	    	    			FetchRemoteLayerTask task = new FetchRemoteLayerTask(context, scenario, includeLayerName);
	    	    			task.run();
	    	    		}
	    	    	}
	    	    }
			}
			if (scenarioController != null) {
				// This runs after all downloads, so the controller gets the layer once its assets
				// are cached.
				scenarioController.onLayerChanged(ScenarioBuilder.addLayer(context, scenarioController.getScenario(), layerJSON));
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
    }	
	
	/**
	 * Saves the file into the bitmap/ folder under the same name. Names that are not a single path
	 * segment are skipped before any connection opens, and HTTP or I/O errors are printed.
	 */
	private void downloadBitmap(String baseURL, String filename){
		if (!isPlainFileName(filename)) {
			return;
		}
		java.io.InputStream in = null;
	
        try {
        	
        	URL url = new URL(baseURL + "/bitmap/" + filename);
		
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        	conn.setDoInput(true);
        	
        	conn.connect();

            FileUtils.saveStream(context, conn.getInputStream(), filename, "bitmap/");

		} catch (MalformedURLException e) {
			e.printStackTrace();

        } catch (IOException e) {
        	
			e.printStackTrace();
			
		} finally {
			
			try {
				
				if (in != null) 
					in.close();
				
			} catch (IOException e) {
				
			}
		}		
	}
	
	/**
	 * Same steps as downloadBitmap, but it fetches from the obj path and saves into the obj/
	 * folder.
	 */
	private void downloadObj(String baseURL, String filename){
		if (!isPlainFileName(filename)) {
			return;
		}
		java.io.InputStream in = null;
	
        try {
        	
        	URL url = new URL(baseURL + "/obj/" + filename);
		
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        	conn.setDoInput(true);
        	
        	conn.connect();

            FileUtils.saveStream(context, conn.getInputStream(), filename, "obj/");

		} catch (MalformedURLException e) {
			e.printStackTrace();

        } catch (IOException e) {
        	
			e.printStackTrace();
			
		} finally {
			
			try {
				
				if (in != null) 
					in.close();
				
			} catch (IOException e) {
				
			}
		}		
	}
	
	private void downloadMtl(String baseURL, String filename){
		// Both the obj name and the derived mtl name must be plain, because the mtl name is the
		// one that is fetched and saved.
		if (!isPlainFileName(filename) || !isPlainFileName(filename.replace("_obj", "_mtl"))) {
			return;
		}
		java.io.InputStream in = null;
	
        try {
        	String mtlFilename = filename.replace("_obj", "_mtl");
        	URL url = new URL(baseURL + "/obj/" + mtlFilename);
		
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        	conn.setDoInput(true);
        	
        	conn.connect();

            FileUtils.saveStream(context, conn.getInputStream(), mtlFilename, "obj/");

		} catch (MalformedURLException e) {
			e.printStackTrace();

        } catch (IOException e) {
        	
			e.printStackTrace();
			
		} finally {
			
			try {
				
				if (in != null) 
					in.close();
				
			} catch (IOException e) {
				
			}
		}		
	}
	
	/**
	 * Accepts only a non-empty single path segment. It rejects null, the empty string, . and ..,
	 * and any name with a forward or back slash; for example leaf.png passes and a/leaf.png fails.
	 */
	private static boolean isPlainFileName(String filename) {
		return filename != null && filename.length() > 0
				&& !filename.equals(".") && !filename.equals("..")
				&& filename.indexOf('/') < 0 && filename.indexOf('\\') < 0;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		ret.append(FetchRemoteLayerTask.class.getSimpleName()).append(" ");
		ret.append("Executed").append(" ").append(Boolean.toString(executed)).append(" ");
		// Example: a startTime of 1000 and a duration of 500 print the date for epoch millisecond
		// 1500. If either is still -1, the when part is left out.
		if ((startTime != -1) && (duration != -1)) {
			ret.append("when").append(" ").append(new Date(startTime+duration).toString());
		}
		return ret.toString();
	}
	
	
}
