package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.configuration.Configuration;
import com.syvavo.livewallpaper.configuration.ConfigurationLayerFactory;
import com.syvavo.livewallpaper.configuration.IConfigurationLayer;
import com.syvavo.livewallpaper.raw.RawExternalHandler;
import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for building up a scenario from a file.
 */
public class ScenarioBuilder {
	public static ScenarioBuilder INSTANCE = new ScenarioBuilder();
	
	
	private ScenarioBuilder() {
	}
	
	/**
	 * This method translates the list of {@link IConfigurationLayer}s in to a list of {@link AbstractLayer}s.
	 * All layers will be created based on the order of the list. When done all layers will be added to the provided
	 * {@link Scenario}.
	 * @param context the {@link Context} which is required for creating the {@link AbstractLayer}s
	 * @param config the {@link Configuration} to translate in to a list of layers.
	 * @param scenario the generated {@link AbstractLayer}s will be added to this {@link Scenario}.
	 * @throws ScenarioBuildException this exception will be thrown inn the event of a failure to create the layers.
	 * @see {@link Configuration}
	 * @see {@link Scenario}
	 * @see {@link AbstractLayer}
	 */
	private void applyLayers(Context context, Configuration config, Scenario scenario, String fileName) throws ScenarioBuildException {
		try {
			//Create the layers in the order of the list.
			ArrayList<IConfigurationLayer> configLayers = config.getLayers();
			ArrayList<AbstractLayer> layers = new ArrayList<AbstractLayer>(configLayers.size());
			// Layers are created in list order, so included layers, which includeLayers appends,
			// come after the ones declared in the file.
			for(IConfigurationLayer configLayer : configLayers){
				layers.add(ConfigurationLayerFactory.createLayer(context, configLayer));
			}
			//Now add all the layers to the scenario
			scenario.addLayers(layers);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message survives, and it can be null when the cause had none.
			throw new ScenarioBuildException(e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new ScenarioBuildException(t.getMessage());
		}
	}

	/**
	 * Build a scenario from resource file.
	 * @param ctx the context for the resource
	 * @param scenario the name of the raw scenario resource
	 * @return the built scenario
	 */
	public Scenario buildFromRaw(Context ctx, String scenario) throws ScenarioBuildException {
		try {
			final JSONObject json = RawHandler.loadJsonByName(ctx, scenario);
			//Create the scenario and set the basic information
			final Configuration rawConfiguration = new Configuration(ctx, json);

			final Scenario rawScenario = new Scenario(ctx, rawConfiguration.getName(), rawConfiguration.getVersionCode(), rawConfiguration.getFrameRate(), rawConfiguration.getProbeTimer());
			rawScenario.setNextScenarioName(rawConfiguration.getNextScenario().getName());
			rawScenario.setNextScenarioDuration(rawConfiguration.getNextScenario().getDuration());
			rawScenario.setNextScenarioTransition(rawConfiguration.getNextScenario().getTransition());
			rawScenario.setServices(rawConfiguration.getServices());
			rawScenario.setCamera(rawConfiguration.getCamera());
			rawScenario.setSchedules(rawConfiguration.getSchedules());
			
			//Before creating the layers add all of the include once to the Scenario Configuration
			includeLayers(ctx, rawConfiguration, json);
			//Now create the layers and add them to the scenario.
			applyLayers(ctx, rawConfiguration, rawScenario, null);
			return rawScenario;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		}
	}

	/**
	 * Add all the configuration layers from to the configuration scenario.
	 * @param ctx the context for the resource
	 * @param scConf the configuration scenario 
	 * @param json the json containing the include nodes
	 * @throws ScenarioBuildException 
	 */
	public void includeLayers(Context ctx, Configuration scConf, JSONObject json) throws ScenarioBuildException {
		try {
			JSONArray inc = json.optJSONArray("include");
			// A missing "include" key leaves inc null and the loop does not run.
			for (int i = 0; inc != null && i < inc.length(); i++) {
				final String resId = inc.getString(i);
				//Fetch layer file
				final JSONObject jsonLy;
				int id = ctx.getResources().getIdentifier(ctx.getPackageName() + ":raw/" + resId, null, null);
				// A raw resource with the include name takes priority; otherwise the file is read
				// from layer/<name>.json in storage.
				if(id != 0){
					jsonLy = RawHandler.loadJsonByName(ctx, resId);
				}else{
					jsonLy = RawExternalHandler.readJsonFile(ctx, "layer/" + resId + ".json");
				}
				final IConfigurationLayer newLayer = ConfigurationLayerFactory.parseConfigurationLayer(ctx, jsonLy);
				scConf.getLayers().add(newLayer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		}
	}

	/**
	 * Build a scenario from external file
	 * @param ctx the context for the external
	 * @param name the name of the scenario to load
	 * @return the built scenario
	 */
	public Scenario buildFromExternal(Context ctx, String name) throws ScenarioBuildException {
		try {
			final JSONObject json = RawExternalHandler.readJsonFile(ctx, name);
			//Create the scenario and set the basic information
			final Configuration rawConfiguration = new Configuration(ctx, json);
			final Scenario rawScenario = new Scenario(ctx, rawConfiguration.getName(), rawConfiguration.getVersionCode(), rawConfiguration.getFrameRate(), rawConfiguration.getProbeTimer());
			rawScenario.setNextScenarioName(rawConfiguration.getNextScenario().getName());
			rawScenario.setNextScenarioDuration(rawConfiguration.getNextScenario().getDuration());
			rawScenario.setNextScenarioTransition(rawConfiguration.getNextScenario().getTransition());
			rawScenario.setServices(rawConfiguration.getServices());
			rawScenario.setCamera(rawConfiguration.getCamera());
			rawScenario.setSchedules(rawConfiguration.getSchedules());
			
			//Before creating the layers add all of the include once to the Scenario Configuration
			includeLayers(ctx, rawConfiguration, json);
			//Now create the layers and add them to the scenario.
			applyLayers(ctx, rawConfiguration, rawScenario, name);
			return rawScenario;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		}
	}

	/**
	 * Build a scenario from the name.
	 * If the name exists as an external file it is used, otherwise it will fallback to the raw resources.
	 * @param ctx the context for the scenario
	 * @param scenario the name of the scenario.
	 * @return the scenario that is read.
	 */
	public Scenario buildScenario(Context ctx, String scenario) {
		Scenario sc;

		try {
			if (FileUtils.fileExists(ctx, "scenario/" + scenario + ".json")) {
				sc = buildFromExternal(ctx, "scenario/" + scenario + ".json");
			} else {
				// Used when no external scenario/<name>.json exists; here the name is taken as a
				// raw resource name.
				sc = buildFromRaw(ctx, scenario);
			}
		} catch (Throwable e) {
			e.printStackTrace();

			//If the scenario couldn't be read, fall back to the raw one and remove the external scenario
			try {
				sc = buildFromRaw(ctx, scenario);
				// The stored config is deleted only after the raw build succeeded, so a failing
				// raw build keeps the external file.
				FileUtils.deleteScenarioConfig(ctx);
            } catch (Throwable error) {
    			// Returns null when both the first attempt and the raw fallback fail; callers must
    			// check for it.
    			sc =  null;
				error.printStackTrace();
            }
		}
		return sc;
	}
	
	/**
	 * Build a layer from an external config
	 * and add it to the scenario.
	 * @param context the context for reading resources
	 * @param scenario the scenario to add the layer to
	 * @param json the layer configuration
	 * @return the built scenario layer
	 */
	public static AbstractLayer addLayer(android.content.Context context, Scenario scenario, JSONObject json) throws ScenarioBuildException {
		try {
			final IConfigurationLayer newLayer = ConfigurationLayerFactory.parseConfigurationLayer(context, json);
			final AbstractLayer layer = ConfigurationLayerFactory.createLayer(context, newLayer);
			// The layer is added straight to the scenario, after any layers already in it.
			scenario.addLayer(layer);
			return layer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ScenarioBuildException(e.getMessage());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new ScenarioBuildException(t.getMessage());
		}
		
	}

}
