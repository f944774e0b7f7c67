package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.interaction.State;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A layer drawn by one engine. Every engine is initialised when the renderer is attached, and
 * drawn each frame while the layer is enabled; a disabled engine keeps its objects out of the
 * renderer. A layer whose engine could not be created (see ConfigurationLayerFactory) draws
 * nothing.
 */
public class Layer extends AbstractLayer {

	private GraphicEngine engine = null;
	/**
	 * Set by pause() and cleared by the next frame that is drawn, so a layer paused while disabled
	 * recomputes its dimensions once it is enabled and drawn again.
	 */
	private boolean refreshPending = false;

	public Layer(Context context, String name, String className, boolean enabled) {
		super(context, name, className, enabled);
	}

	@Override
	public GraphicEngine getEngine() {
		return engine;
	}

	@Override
	public void setEngine(GraphicEngine engine) {
		this.engine = engine;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (engine != null) {
			// A layer without an engine only records the flag.
			engine.setEnable(enabled);
		}
	}

	@Override
	public void attachRenderer(Context context, GLGenericRenderer renderer) {
		if (engine != null) {
			engine.initScene(context, renderer);
		}
	}

	@Override
	public void releaseRenderer(Context context, GLGenericRenderer renderer) {
		if (engine != null) {
			engine.destroyScene(context, renderer);
		}
	}

	/**
	 * Draws the engine while the layer is enabled. A state the engine returns becomes the layer's
	 * state.
	 */
	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int width, int height,
			float elapsedSeconds) {
		if (engine != null && enabled) {
			// The dimensions are recomputed before draw so that this frame already uses the new
			// size.
			if (refreshPending) {
				refreshPending = false;
				engine.recalculateDimensions();
			}
			State state = engine.draw(context, renderer, width, height, elapsedSeconds);
			if (state != null) {
				// A database is opened and closed for each frame whose draw returns a state.
				HomeAppDB db = new HomeAppDB(context);
				db.open();
				db.setState(state.getLayer(), state.getName());
				db.close();
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (engine != null) {
			engine.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void pause() {
		// Leaves the engine alone; the refresh waits for the next drawn frame.
		refreshPending = true;
	}

	/**
	 * The engine gets the reading too.
	 */
	@Override
	public boolean handleMotion(Context context, String sensor, float x, float y, float z, long timestamp) {
		boolean handled = super.handleMotion(context, sensor, x, y, z, timestamp);
		if (engine != null && enabled) {
			// The |= always calls the engine, even when super already handled the reading, and
			// keeps super's result.
			handled |= engine.onSensorEvent(context, sensor, x, y, z, timestamp);
		}
		return handled;
	}
}
