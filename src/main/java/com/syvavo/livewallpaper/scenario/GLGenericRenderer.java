package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.utils.PrecisionTimer;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.renderer.RajawaliRenderer;

/**
 * The wallpaper's renderer. When its scene is set up it builds the controller that
 * res/raw/controller_wallpaper names (controller_setting_wallpaper in preview) and attaches
 * itself to it; then it hands each frame (with the seconds since the last one), size change,
 * visibility change, command and sensor reading on to the controller. Releasing the scene
 * releases the controller.
 */
public class GLGenericRenderer extends RajawaliRenderer implements SensorEventInterface {

	private static final String TAG = GLGenericRenderer.class.getName();

	protected PrecisionTimer frameTimer = new PrecisionTimer();

	private boolean preview = false;
	private volatile ScenarioController controller = null;
	private volatile boolean visible = false;
	/**
	 * Objects registered for picking, in the order they were registered.
	 */
	private ArrayList<BaseObject3D> pickableObjects = new ArrayList<BaseObject3D>();

	public GLGenericRenderer(Context context) {
		super(context);
	}

	/**
	 * @param preview true when the wallpaper runs as a preview
	 */
	public GLGenericRenderer(Context context, boolean preview) {
		super(context);
		this.preview = preview;
	}

	/**
	 * The controller driving the scene, or null while there is none.
	 */
	public ScenarioController getController() {
		return controller;
	}

	@Override
	protected void initScene() {
		try {
			ScenarioController built = ControllerBuilder.INSTANCE.buildController(getContext(), preview);
			built.attachRenderer(this);
			// The wallpaper may have been shown while the scene was being set up.
			built.onWallpaperVisibility(visible);
			// Set once attached, so frames and commands reach only a controller that is ready.
			controller = built;
		} catch (Throwable e) {
			Log.d(TAG, "Exception while building the controller " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void destroyScene() {
		ScenarioController released = controller;
		controller = null;
		if (released != null) {
			released.releaseRenderer(this);
		}
		pickableObjects.clear();
	}

	/**
	 * The first surface sets the scene up; a later one (a new GL context) makes the engines upload
	 * their objects again.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		boolean existed = controller != null;
		super.onSurfaceCreated(gl, config);
		if (existed) {
			controller.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		if (controller != null) {
			controller.onOffsetChanged(width, height);
		}
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		if (controller != null) {
			frameTimer.update();
			try {
				controller.updateFrame(getContext(), this, getViewportWidth(), getViewportHeight(),
						frameTimer.getElapsedSeconds());
				// An error is printed and the frame skipped, so one bad frame does not end the
				// render thread.
				super.onDrawFrame(gl);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		if (controller != null) {
			controller.onWallpaperVisibility(visible);
		}
	}

	/**
	 * Hands the command to the controller; the answer is always null.
	 */
	@Override
	public Bundle handleCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		if (controller != null) {
			controller.handleEvent(getContext(), action, x, y, z, extras, resultRequested);
		}
		return null;
	}

	@Override
	public void onSensorEvent(String action, float x, float y, float z, long timestamp) {
		if (controller != null) {
			controller.handleMotion(getContext(), action, x, y, z, timestamp);
		}
	}

	/**
	 * Adds the object in front of the others (first in the drawing order) or, without the flag,
	 * after them.
	 */
	public void addChildWithOrder(BaseObject3D child, boolean first) {
		if (first) {
			mChildren.add(0, child);
		} else {
			addChild(child);
		}
	}

	/**
	 * Makes the object pickable.
	 */
	public void registerObject(BaseObject3D object) {
		if (!pickableObjects.contains(object)) {
			pickableObjects.add(object);
		}
	}
}
