package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.configuration.ConfigurationCamera;
import com.syvavo.livewallpaper.configuration.ConfigurationSchedule;
import com.syvavo.livewallpaper.configuration.ConfigurationService;
import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.interaction.Interaction;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import rajawali.Camera;

/**
 * A running scenario: its layers in order, the services it listens to, its schedules, its camera
 * and the next scenario. It hands every frame, command, sensor reading, message, event and surface
 * change on to its layers.
 */
public class Scenario {

	private Context context = null;
	private String name = null;
	private int versionCode;
	private int frameRate;
	private int probeTimer;
	private String nextScenarioName = null;
	private int nextScenarioDuration;
	private String nextScenarioTransition = null;
	/**
	 * Empty arrays, so getServices and getSchedules never return null before the setters run.
	 */
	private ConfigurationService[] services = new ConfigurationService[0];
	private Schedule[] schedules = new Schedule[0];
	private Camera camera = null;
	private ArrayList<AbstractLayer> layers = new ArrayList<AbstractLayer>();
	/**
	 * Only sensor readings depend on this; frames, commands and messages go on while hidden.
	 */
	private boolean visible = true;

	public Scenario(Context context, String name, int versionCode, int frameRate, int probeTimer) {
		this.context = context;
		this.name = name;
		this.versionCode = versionCode;
		this.frameRate = frameRate;
		this.probeTimer = probeTimer;
	}

	public String getName() {
		return name;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * The episode the scenario is on: the one saved last, or -1.
	 */
	public String getEpisode() {
		return Integer.toString(HomeAppDB.getLastEpisode(context));
	}

	public void setNextScenarioName(String nextScenarioName) {
		this.nextScenarioName = nextScenarioName;
	}

	public void setNextScenarioDuration(int nextScenarioDuration) {
		this.nextScenarioDuration = nextScenarioDuration;
	}

	public void setNextScenarioTransition(String nextScenarioTransition) {
		this.nextScenarioTransition = nextScenarioTransition;
	}

	public void setServices(ArrayList<ConfigurationService> services) {
		// The array is a copy, so later changes to the list do not reach the scenario.
		this.services = services.toArray(new ConfigurationService[services.size()]);
	}

	public ConfigurationService[] getServices() {
		return services;
	}

	/**
	 * Creates the camera the configuration names (rajawali's Camera when it names none).
	 */
	public void setCamera(ConfigurationCamera config) throws JSONException {
		String className = config.getClassName().trim().length() > 0 ? config.getClassName().trim()
				: "rajawali.Camera";
		try {
			// The class needs a public no-argument constructor; a class that is not a Camera fails
			// the cast, and that is reported as a JSONException too.
			camera = (Camera) Class.forName(className).getConstructor().newInstance();
		} catch (Exception e) {
			throw new JSONException("Cannot create camera " + className + ": " + e);
		}
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * Builds the scenario's own schedules; a bad "after" or "at" value throws JSONException.
	 */
	public void setSchedules(ArrayList<ConfigurationSchedule> configs) throws JSONException {
		schedules = new Schedule[configs.size()];
		for (int i = 0; i < schedules.length; i++) {
			// Each schedule takes its timestamp here, so an "after" delay counts from when this
			// loop runs.
			schedules[i] = new Schedule(context, configs.get(i));
		}
	}

	/**
	 * The scenario's own schedules, then those of its layers in order.
	 */
	public Schedule[] getSchedules() {
		ArrayList<Schedule> all = new ArrayList<Schedule>();
		for (Schedule schedule : schedules) {
			all.add(schedule);
		}
		// Nested layers are included, so the schedules of layers inside composites are returned
		// too.
		for (AbstractLayer layer : allLayers()) {
			all.addAll(layer.getSchedules());
		}
		return all.toArray(new Schedule[all.size()]);
	}

	/**
	 * Adds the layers after those already there; a null entry (a layer that failed to build) is
	 * left out.
	 */
	public void addLayers(ArrayList<AbstractLayer> newLayers) {
		for (AbstractLayer layer : newLayers) {
			addLayer(layer);
		}
	}

	public void addLayer(AbstractLayer layer) {
		if (layer != null) {
			layers.add(layer);
		}
	}

	/**
	 * Finds a layer by name at any depth, the first one in order; null if there is none.
	 */
	public AbstractLayer findLayer(String layerName) {
		for (AbstractLayer layer : layers) {
			// With duplicate names, the earliest match in top-level order wins.
			AbstractLayer found = layer.findLayer(layerName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Every layer, composites before the layers they hold.
	 */
	private ArrayList<AbstractLayer> allLayers() {
		ArrayList<AbstractLayer> all = new ArrayList<AbstractLayer>();
		addAll(all, layers);
		return all;
	}

	private void addAll(ArrayList<AbstractLayer> all, ArrayList<AbstractLayer> list) {
		for (AbstractLayer layer : list) {
			all.add(layer);
			// Depth first, each composite before its children: [A holding B and C, D] gives A, B,
			// C, D.
			if (layer instanceof CompositeLayer) {
				addAll(all, ((CompositeLayer) layer).getLayers());
			}
		}
	}

	/**
	 * Gives the renderer the scenario's camera and initialises every layer's engine.
	 */
	public void attachRenderer(Context context, GLGenericRenderer renderer) {
		// The camera is set before the layers are initialised; it is null if setCamera was never
		// called.
		renderer.setCamera(camera);
		for (AbstractLayer layer : layers) {
			layer.attachRenderer(context, renderer);
		}
	}

	public void releaseRenderer(Context context, GLGenericRenderer renderer) {
		for (AbstractLayer layer : layers) {
			layer.releaseRenderer(context, renderer);
		}
	}

	public void updateFrame(Context context, GLGenericRenderer renderer, int width, int height,
			float elapsedSeconds) {
		for (AbstractLayer layer : layers) {
			layer.updateFrame(context, renderer, width, height, elapsedSeconds);
		}
	}

	/**
	 * Hands a command at x, y to every layer.
	 * 
	 * @return true if a layer handled it
	 */
	public boolean handleEvent(Context context, String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		boolean handled = false;
		for (AbstractLayer layer : layers) {
			// The |= does not stop early, so every layer sees the command even after one has
			// handled it.
			handled |= layer.handleEvent(context, action, x, y, z, extras, resultRequested);
		}
		return handled;
	}

	/**
	 * Hands a sensor reading to every layer while the wallpaper is visible.
	 * 
	 * @return true if a layer used it
	 */
	public boolean handleMotion(Context context, String sensor, float x, float y, float z, long timestamp) {
		boolean handled = false;
		// While hidden no layer is asked, and the result is false.
		if (visible) {
			for (AbstractLayer layer : layers) {
				handled |= layer.handleMotion(context, sensor, x, y, z, timestamp);
			}
		}
		return handled;
	}

	/**
	 * Hands a service message to every layer.
	 */
	public void onMessage(Context context, Bundle message) {
		for (AbstractLayer layer : layers) {
			layer.onMessage(context, message);
		}
	}

	/**
	 * Runs the interaction that the event {"layer": name, "event": e} triggers: the first one, in
	 * layer order, for that layer and event whose state is the layer's current state. A layer with
	 * no stored state is in the state of the first interaction given for it. The interaction's class
	 * runs on the layer and its next state is stored.
	 */
	public void dispatchEvent(Context context, JSONObject event) {
		// A missing key becomes an empty string.
		String layerName = event.optString("layer", "");
		String eventName = event.optString("event", "");
		HomeAppDB db = new HomeAppDB(context);
		db.open();
		try {
			// A null result means no state is stored for the layer yet.
			String current = db.getState(layerName);
			for (AbstractLayer layer : allLayers()) {
				for (Interaction interaction : layer.getInteractions()) {
					if (!interaction.getLayer().equals(layerName)) {
						continue;
					}
					// The first interaction given for the layer sets the default state, even when
					// its event differs. For example, with (closed, tap to open) and then (open,
					// tap to closed), a layer with no stored state is closed, and tap runs the
					// first interaction.
					if (current == null) {
						current = interaction.getState();
					}
					// Event names match without regard to case; states must match exactly.
					if (interaction.getEvent().equalsIgnoreCase(eventName)
							&& interaction.getState().equals(current)) {
						// The interaction runs on the layer found by name, which may differ from
						// the layer that holds the interaction.
						interaction.execute(findLayer(layerName));
						db.setState(layerName, interaction.getNextState());
						// Only one interaction runs per event; the finally block still closes the
						// database.
						return;
					}
				}
			}
		} finally {
			// Runs on every path, including when execute throws.
			db.close();
		}
	}

	/**
	 * Handles sensor readings only while visible.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The surface changed size: the engines recompute their dimensions before the next frame.
	 */
	public void onOffsetChanged(float width, float height) {
		// Width and height are not used; the layers refresh on their next drawn frame.
		pause();
	}

	/**
	 * The GL context was (re)created: the engines upload their objects again.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		for (AbstractLayer layer : layers) {
			layer.onSurfaceCreated(gl, config);
		}
	}

	/**
	 * Pauses the layers so that they refresh their dimensions (orientation change).
	 */
	public void pause() {
		for (AbstractLayer layer : layers) {
			layer.pause();
		}
	}
}
