package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.configuration.ConfigurationSchedule;
import com.syvavo.livewallpaper.interaction.Interaction;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;

/**
 * A layer of the scenario: a simple Layer with one engine, or a CompositeLayer of other layers.
 * Each layer has a name, an enabled flag, touch regions, sensor and notification events,
 * interactions and schedules; the scenario hands it every frame and event in order.
 */
public abstract class AbstractLayer {

	protected Context context = null;
	protected String name = null;
	protected String className = null;
	protected boolean enabled = true;
	/**
	 * Regions, sensor events and notification events are handed each input in the order they were
	 * added.
	 */
	protected ArrayList<Action> actions = new ArrayList<Action>();
	protected ArrayList<SensorEvent> sensorEvents = new ArrayList<SensorEvent>();
	protected ArrayList<NotificationEvent> notificationEvents = new ArrayList<NotificationEvent>();
	protected ArrayList<Interaction> interactions = new ArrayList<Interaction>();
	protected ArrayList<Schedule> schedules = new ArrayList<Schedule>();

	/**
	 * The flag is assigned directly, without setEnabled, so an override such as a group's cascade
	 * does not run at construction.
	 */
	public AbstractLayer(Context context, String name, String className, boolean enabled) {
		this.context = context;
		this.name = name;
		this.className = className;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The layer's engine; a composite layer has none and returns null.
	 */
	public abstract GraphicEngine getEngine();

	public abstract void setEngine(GraphicEngine engine);

	public void addAction(Action action) {
		actions.add(action);
	}

	public void addSensorEvent(SensorEvent sensorEvent) {
		sensorEvents.add(sensorEvent);
	}

	public void addNotificationEvent(NotificationEvent notificationEvent) {
		notificationEvents.add(notificationEvent);
	}

	public void addInteraction(Interaction interaction) {
		interactions.add(interaction);
	}

	public ArrayList<Interaction> getInteractions() {
		return interactions;
	}

	/**
	 * Builds the layer's schedules; a bad "after" or "at" value throws JSONException.
	 */
	public void setSchedulesFromConfig(ArrayList<ConfigurationSchedule> configs) throws JSONException {
		// The old schedules are dropped before any new one is built, so if a config throws, the
		// layer keeps only the schedules built before it.
		schedules = new ArrayList<Schedule>(configs.size());
		for (ConfigurationSchedule config : configs) {
			schedules.add(new Schedule(context, config));
		}
	}

	public ArrayList<Schedule> getSchedules() {
		return schedules;
	}

	/**
	 * Returns this layer when it has the name, else null; a composite layer also searches its
	 * layers.
	 */
	public AbstractLayer findLayer(String layerName) {
		// The layer's own name must not be null; a null layerName never matches.
		return name.equals(layerName) ? this : null;
	}

	public abstract void attachRenderer(Context context, GLGenericRenderer renderer);

	public abstract void releaseRenderer(Context context, GLGenericRenderer renderer);

	public abstract void updateFrame(Context context, GLGenericRenderer renderer, int width, int height,
			float elapsedSeconds);

	public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

	/**
	 * Makes the engines recompute their dimensions before their next frame (the surface or the
	 * orientation changed).
	 */
	public abstract void pause();

	/**
	 * Hands a command at x, y to the touch regions that hold the point, while the layer is
	 * enabled.
	 * 
	 * @return true if a region handled it
	 */
	public boolean handleEvent(Context context, String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		boolean handled = false;
		if (enabled) {
			// Every region holding the point gets the command, not only the first, so overlapping
			// regions all run; the result is true if any of them handled it.
			for (Action act : actions) {
				if (act.contains(x, y)) {
					handled |= act.execute(context, action, x, y, z, extras);
				}
			}
		}
		return handled;
	}

	/**
	 * Hands a sensor reading to the sensor events, while the layer is enabled.
	 * 
	 * @return true if one used it
	 */
	public boolean handleMotion(Context context, String sensor, float x, float y, float z, long timestamp) {
		boolean handled = false;
		if (enabled) {
			// Every sensor event gets the reading, even after one has used it.
			for (SensorEvent event : sensorEvents) {
				handled |= event.onSensor(context, sensor, x, y, z, timestamp);
			}
		}
		return handled;
	}

	/**
	 * Hands a service message to the notification events, while the layer is enabled.
	 */
	public void onMessage(Context context, Bundle message) {
		if (enabled) {
			for (NotificationEvent event : notificationEvents) {
				event.onNotification(context, message);
			}
		}
	}
}
