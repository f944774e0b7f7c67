/*
 * Turns JSON layer descriptions into runtime layers in two steps. parseConfigurationLayer reads
 * the "type" field and builds a configuration object. createLayer then checks that object's class
 * and builds either a Layer or a CompositeLayer. Engines, lights, materials, actions and events
 * are classes named in the configuration, loaded by reflection and built through their public
 * constructors. Composite layers load each included layer by name, parse it with the same method
 * and build it recursively. Every method catches all Throwables, prints the stack trace and
 * returns what it had built so far, which may be null or only partly configured.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.Interaction;
import com.syvavo.livewallpaper.raw.RawExternalHandler;
import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.Action;
import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.Layer;
import com.syvavo.livewallpaper.scenario.NotificationEvent;
import com.syvavo.livewallpaper.scenario.PictureFactory;
import com.syvavo.livewallpaper.scenario.ResourceObj;
import com.syvavo.livewallpaper.scenario.SensorEvent;
import com.syvavo.livewallpaper.scenario.Texture;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory class which creates layer components from a configuration file, in
 * json format.
 */
public class ConfigurationLayerFactory {

	/**
	 * Returns a ConfigurationCompositeLayer for type "composite_layer" or a ConfigurationLayer for
	 * "layer", ignoring case. It returns null for any other type, a missing "type" key, a null
	 * jsonObject, or a constructor that throws.
	 */
	public static IConfigurationLayer parseConfigurationLayer(Context context,
			JSONObject jsonObject) {
		IConfigurationLayer layer = null;
		try {
			if (jsonObject.getString("type").equalsIgnoreCase("composite_layer")) {
				layer = new ConfigurationCompositeLayer(context, jsonObject);
			} else if (jsonObject.getString("type").equalsIgnoreCase("layer")) {
				layer = new ConfigurationLayer(context, jsonObject);
			}
		} catch (JSONException json) {
			json.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return layer;
	}

	/**
	 * A null argument or an unknown configuration class fails both instanceof checks, so the
	 * result is null.
	 */
	public static AbstractLayer createLayer(Context context,
			IConfigurationLayer configurationLayer) {
		AbstractLayer layer = null;
		try {
			if (configurationLayer instanceof ConfigurationLayer) {
				layer = createSimpleLayer(context,
						(ConfigurationLayer) configurationLayer);
			} else if (configurationLayer instanceof ConfigurationCompositeLayer) {
				layer = createCompositeLayer(context,
						(ConfigurationCompositeLayer) configurationLayer);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return layer;
	}

	/**
	 * The Layer exists before anything else is loaded, so a throw at a later step still returns it
	 * with only the parts attached before the failure. For example, an unloadable light class
	 * leaves it without an engine.
	 */
	public static AbstractLayer createSimpleLayer(Context context,
			ConfigurationLayer configurationLayer) {
		AbstractLayer layer = null;
		try {
			layer = new Layer(context, configurationLayer.getName(),
					configurationLayer.getClassName(),
					configurationLayer.isEnabled());
			// create engine
			Class<?>[] parameterTypesEngine = { Context.class, String.class };
			// The engine class must be a GraphicEngine with a public (Context, String)
			// constructor, since getConstructor finds only public constructors. It receives the
			// layer name.
			Class<?> engineClass = Class.forName(configurationLayer
					.getClassName());
			Constructor<?> constructorEngine = engineClass
					.getConstructor(parameterTypesEngine);
			GraphicEngine engine = (GraphicEngine) constructorEngine
					.newInstance(context, configurationLayer.getName());
			engine.setParameters(configurationLayer.getParameters());
			engine.setEnable(configurationLayer.isEnabled());
			engine.setSelectable(configurationLayer.isSelectable());
			engine.setInitialPosition(configurationLayer.getPosition());
			engine.setInitialRotation(configurationLayer.getRotation());
			engine.setInitialScale(configurationLayer.getScale());
			engine.setJSONInitialPosition(configurationLayer.getPosition());
			engine.setJSONInitialRotation(configurationLayer.getRotation());
			engine.setJSONInitialScale(configurationLayer.getScale());

			// create light
			Constructor<?> constructorLight;
			// A blank light name falls back to the Rajawali DirectionalLight. In either case the
			// engine receives a no-argument constructor rather than a light object.
			if (configurationLayer.getLight().trim().length() > 0) {
				String lightClass = configurationLayer.getLight().trim();
				Class<?>[] parameterTypesLight = new Class[0];
				Class<?> lightClassD = Class.forName(lightClass);
				constructorLight = lightClassD
						.getConstructor(parameterTypesLight);
				engine.setLight(constructorLight);
			} else {
				String lightClass = "rajawali.lights.DirectionalLight";
				Class<?>[] parameterTypesLight = new Class[0];
				Class<?> lightClassD = Class.forName(lightClass);
				constructorLight = lightClassD
						.getConstructor(parameterTypesLight);
				engine.setLight(constructorLight);
			}
			// create material
			Constructor<?> constructorMaterial;
			// Like the light, a blank material name falls back to SimpleMaterial, and only its
			// no-argument constructor is passed on.
			if (configurationLayer.getMaterial().trim().length() > 0) {
				String lightClass = configurationLayer.getMaterial().trim();
				Class<?>[] parameterTypesMat = new Class[0];
				Class<?> materialClassD = Class.forName(lightClass);
				constructorMaterial = materialClassD
						.getConstructor(parameterTypesMat);
				engine.setMaterial(constructorMaterial);
			} else {
				String materialDefault = "rajawali.materials.SimpleMaterial";
				Class<?>[] parameterTypesMat = new Class[0];
				Class<?> lightClassD = Class.forName(materialDefault);
				constructorMaterial = lightClassD
						.getConstructor(parameterTypesMat);
				engine.setMaterial(constructorMaterial);
			}
			// set object
			if (configurationLayer.getObj().trim().length() > 0) {
				ResourceObj robj = new ResourceObj(
						configurationLayer.getObj().trim());
				engine.setObject(robj);
			} else {
				engine.setObject(null);
			}
			// create textures
			ArrayList<ConfigurationTexture> texturesConf = configurationLayer
					.getTextures();
			for (ConfigurationTexture tex : texturesConf) {
				Texture texture = new Texture(context, tex.getName());
				texture.setBitmaps(PictureFactory.createBitmapList(context,
						tex.getBitmaps()));
				// Normal maps and overlays are set only when at least one vshader is listed. A
				// texture with fshaders but no vshaders keeps neither.
				if (tex.getVshaders().size() > 0) {
					texture.setNormalMaps(tex.getVshaders());
					texture.setOverlays(tex.getFshaders());
				}
				engine.addTexture(texture);
			}

			// The engine is attached before actions, sensor events and notification events are
			// built, and each of them receives this layer in its constructor.
			layer.setEngine(engine);
			ArrayList<ConfigurationAction> actionsConf = configurationLayer
					.getTouchEvents();
			for (ConfigurationAction action : actionsConf) {
				// getConstructor needs an exact match. The action class therefore needs a public
				// constructor declaring exactly Context, Layer, four floats and String, in that
				// order.
				Class<?>[] parameterTypesAction = { Context.class, Layer.class,
						float.class, float.class, float.class, float.class,
						String.class };
				Class<?> actionClass = Class.forName(action.getType());
				Constructor<?> constructorAction = actionClass
						.getConstructor(parameterTypesAction);
				Action act = (Action) constructorAction.newInstance(context,
						layer, action.getLeft(), action.getTop(),
						action.getRight(), action.getBottom(),
						action.getParameter());
				layer.addAction(act);
			}
			// parse sensor events
			ArrayList<ConfigurationSensorEvent> sensorEventsConf = configurationLayer
					.getSensorEvents();
			// Sensor event classes need a public (Layer, String) constructor and receive the
			// configured parameter string.
			for (ConfigurationSensorEvent sensevent : sensorEventsConf) {
				Class<?>[] parameterTypesAction = { Layer.class, String.class };
				Class<?> actionClass = Class.forName(sensevent.getType());
				Constructor<?> constructorAction = actionClass
						.getConstructor(parameterTypesAction);
				SensorEvent obj = (SensorEvent) constructorAction.newInstance(
						layer, sensevent.getParameter());
				layer.addSensorEvent(obj);
			}
			// parse notifications events
			ArrayList<ConfigurationNotificationEvent> notifEventsConf = configurationLayer
					.getNotificationEvents();
			// Notification event classes are built with the layer alone through a public (Layer)
			// constructor, and no parameter is passed.
			for (ConfigurationNotificationEvent notifevent : notifEventsConf) {
				Class<?>[] parameterTypesAction = { Layer.class };
				Class<?> actionClass = Class.forName(notifevent.getType());
				Constructor<?> constructorAction = actionClass
						.getConstructor(parameterTypesAction);
				NotificationEvent obj = (NotificationEvent) constructorAction
						.newInstance(layer);
				layer.addNotificationEvent(obj);
			}
			// configure interactions
			ArrayList<ConfigurationInteraction> interactionsConf = configurationLayer
					.getInteractions();
			for (ConfigurationInteraction interaction : interactionsConf) {
				// fill layer when empty
				String scopeViewId = interaction.getLayer().trim().length() > 0 ? interaction
						.getLayer().trim()
						: layer.getName();
				Interaction inter = new Interaction(context, scopeViewId,
						interaction.getState(), interaction.getEvent(),
						interaction.getNextState(), interaction.getClassName(),
						interaction.getParameters());
				layer.addInteraction(inter);
			}
			layer.setSchedulesFromConfig(configurationLayer.getSchedules());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return layer;
	}

	/**
	 * Children are added in include order. A failure while loading one of them ends the loop, so
	 * later includes, interactions and schedules are not added, and the partly filled
	 * CompositeLayer is returned.
	 */
	public static AbstractLayer createCompositeLayer(Context context,
			ConfigurationCompositeLayer configurationLayer) {
		CompositeLayer compLayer = null;
		try {
			compLayer = new CompositeLayer(context,
					configurationLayer.getName(),
					configurationLayer.getClassName(),
					configurationLayer.isEnabled());
			// add all included layers
			ArrayList<String> layers = configurationLayer.getIncludes();
			for (String laystr : layers) {
				IConfigurationLayer layerConf = null;
				// search layer in the raw resources, else in external storage
				int id = context.getResources().getIdentifier(
						context.getPackageName() + ":raw/" + laystr, null, null);
				if (id != 0) {
					JSONObject rawComponent = RawHandler.loadJsonByName(
							context, laystr);
					layerConf = ConfigurationLayerFactory
							.parseConfigurationLayer(context, rawComponent);
				} else {
					JSONObject rawComponent = RawExternalHandler.readJsonFile(
							context, "layer/" + laystr + ".json");
					layerConf = ConfigurationLayerFactory
							.parseConfigurationLayer(context, rawComponent);
				}

				// Nested composites are built recursively with their own enabled flag. A null
				// layerConf from a failed parse takes the else branch, and the
				// NullPointerException from lay.setEnabled is caught below.
				if (layerConf instanceof ConfigurationCompositeLayer) {
					compLayer
							.addLayer(createCompositeLayer(
									context,
									(ConfigurationCompositeLayer) layerConf));
				} else {
					ConfigurationLayer lay = (ConfigurationLayer) layerConf;
					// Included simple layers take the composite's enabled flag in place of their
					// own before they are built.
					lay.setEnabled(configurationLayer.isEnabled());
					compLayer.addLayer(createSimpleLayer(context, lay));
				}
			}
			// configure interactions
			ArrayList<ConfigurationInteraction> interactionsConf = configurationLayer
					.getInteractions();
			for (ConfigurationInteraction interaction : interactionsConf) {
				// Same fallback as for simple layers, but a blank target resolves to the
				// composite's name.
				String scopeViewId = interaction.getLayer().trim().length() > 0 ? interaction
						.getLayer().trim()
						: compLayer.getName();
				Interaction inter = new Interaction(context, scopeViewId,
						interaction.getState(), interaction.getEvent(),
						interaction.getNextState(), interaction.getClassName(),
						interaction.getParameters());
				compLayer.addInteraction(inter);
			}
			// Schedules are set last, after all children and interactions are in place.
			compLayer.setSchedulesFromConfig(configurationLayer.getSchedules());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return compLayer;
	}

}
