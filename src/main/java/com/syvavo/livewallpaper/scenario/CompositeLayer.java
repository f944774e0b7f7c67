package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A group of layers (a scene), drawn in the order they were included. Enabling or disabling it
 * does the same to every layer in it; frames and events go on to each layer, which follows its
 * own enabled flag. Its class name is only kept.
 */
public class CompositeLayer extends AbstractLayer {

	private ArrayList<AbstractLayer> layers = new ArrayList<AbstractLayer>();

	public CompositeLayer(Context context, String name, String className, boolean enabled) {
		super(context, name, className, enabled);
	}

	/**
	 * A null layer (one that failed to build) is left out.
	 */
	public void addLayer(AbstractLayer layer) {
		if (layer != null) {
			layers.add(layer);
		}
	}

	public ArrayList<AbstractLayer> getLayers() {
		return layers;
	}

	@Override
	public GraphicEngine getEngine() {
		return null;
	}

	@Override
	public void setEngine(GraphicEngine engine) {
		// A group never holds an engine; this fails at once instead of ignoring the engine.
		throw new UnsupportedOperationException("A composite layer has no engine: " + name);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Cascades to every layer, so enabling the group also re-enables a layer disabled on its
		// own. The constructor does not cascade, and a layer added later keeps its own flag.
		super.setEnabled(enabled);
		for (AbstractLayer layer : layers) {
			layer.setEnabled(enabled);
		}
	}

	/**
	 * Searches this layer, then its layers in order, depth first.
	 */
	@Override
	public AbstractLayer findLayer(String layerName) {
		// Depth first in inclusion order: with duplicate names the group itself wins, then the
		// first match among its layers.
		if (name.equals(layerName)) {
			return this;
		}
		for (AbstractLayer layer : layers) {
			AbstractLayer found = layer.findLayer(layerName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void attachRenderer(Context context, GLGenericRenderer renderer) {
		for (AbstractLayer layer : layers) {
			layer.attachRenderer(context, renderer);
		}
	}

	@Override
	public void releaseRenderer(Context context, GLGenericRenderer renderer) {
		for (AbstractLayer layer : layers) {
			layer.releaseRenderer(context, renderer);
		}
	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int width, int height,
			float elapsedSeconds) {
		for (AbstractLayer layer : layers) {
			layer.updateFrame(context, renderer, width, height, elapsedSeconds);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		for (AbstractLayer layer : layers) {
			layer.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void pause() {
		for (AbstractLayer layer : layers) {
			layer.pause();
		}
	}

	@Override
	public boolean handleEvent(Context context, String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		// The group's own regions run first, then every layer's; no step stops the others,
		// whatever an earlier one returned.
		boolean handled = super.handleEvent(context, action, x, y, z, extras, resultRequested);
		for (AbstractLayer layer : layers) {
			handled |= layer.handleEvent(context, action, x, y, z, extras, resultRequested);
		}
		return handled;
	}

	@Override
	public boolean handleMotion(Context context, String sensor, float x, float y, float z, long timestamp) {
		// Same order as for commands: the group's own sensor events, then every layer.
		boolean handled = super.handleMotion(context, sensor, x, y, z, timestamp);
		for (AbstractLayer layer : layers) {
			handled |= layer.handleMotion(context, sensor, x, y, z, timestamp);
		}
		return handled;
	}

	@Override
	public void onMessage(Context context, Bundle message) {
		super.onMessage(context, message);
		for (AbstractLayer layer : layers) {
			layer.onMessage(context, message);
		}
	}
}
