package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.opengl.Matrix;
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
 * visibility change, command and sensor reading on to the controller, and a tap on a registered
 * object as the controller's object pick. Releasing the scene releases the controller.
 */
public class GLGenericRenderer extends RajawaliRenderer implements SensorEventInterface {

	private static final String TAG = GLGenericRenderer.class.getName();

	protected PrecisionTimer frameTimer = new PrecisionTimer();

	private boolean preview = false;
	/**
	 * Volatile because it is written in initScene and destroyScene but read by touch, sensor and
	 * visibility callbacks that may run on other threads.
	 */
	private volatile ScenarioController controller = null;
	/**
	 * Recorded even without a controller, so a controller built later starts with the current
	 * visibility.
	 */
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
			// On any failure the controller stays null: no frame is drawn and every command,
			// reading and pick is dropped.
			Log.d(TAG, "Exception while building the controller " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void destroyScene() {
		// Cleared before the release, so a command arriving meanwhile finds no controller rather
		// than a released one.
		ScenarioController released = controller;
		controller = null;
		if (released != null) {
			released.releaseRenderer(this);
		}
		// Registrations belong to the scene; the next scene registers its objects again.
		pickableObjects.clear();
	}

	/**
	 * The first surface sets the scene up; a later one (a new GL context) makes the engines upload
	 * their objects again.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Read before super, which sets the scene up on a first surface and so sets the
		// controller; a controller built by that call is not told a second time.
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
			// The timer advances only while a controller exists; without one the frame skips the
			// scene's drawing too.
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
			// Index 0, so it comes before every object already added.
			mChildren.add(0, child);
		} else {
			addChild(child);
		}
	}

	/**
	 * Makes the object pickable.
	 */
	public void registerObject(BaseObject3D object) {
		// Registering twice is a no-op, so a pick never weighs the same object twice.
		if (!pickableObjects.contains(object)) {
			pickableObjects.add(object);
		}
	}

	/**
	 * Hands the controller, as a "click", the registered object drawn under the point (pixels from
	 * the top left of the viewport): of the shown ones whose bounds the line of sight through the
	 * point crosses, the nearest.
	 */
	public synchronized void pickObject(float x, float y) {
		// Nothing to pick without a controller, and a zero viewport would divide by zero below.
		if (controller == null || mViewportWidth == 0 || mViewportHeight == 0) {
			return;
		}
		// The point on the near and on the far plane, back in the scene's coordinates.
		float[] viewProjection = new float[16];
		float[] inverse = new float[16];
		Matrix.multiplyMM(viewProjection, 0, mCamera.getProjectionMatrix(), 0, mCamera.getViewMatrix(), 0);
		// A singular camera matrix cannot be undone; the tap is dropped.
		if (!Matrix.invertM(inverse, 0, viewProjection, 0)) {
			return;
		}
		// Pixels to normalised device coordinates with y flipped: on a 1080 × 1920 viewport, (540,
		// 0) becomes (0, 1), the top centre.
		float ndcX = 2 * x / mViewportWidth - 1;
		float ndcY = 1 - 2 * y / mViewportHeight;
		// Depth -1 is the near plane, 1 the far plane.
		float[] near = unproject(inverse, ndcX, ndcY, -1);
		float[] far = unproject(inverse, ndcX, ndcY, 1);

		BaseObject3D picked = null;
		float nearest = Float.MAX_VALUE;
		for (BaseObject3D object : pickableObjects) {
			// Only objects in the renderer and visible count; a registered object an engine took
			// out stays registered but is skipped.
			if (mChildren.contains(object) && object.isVisible()) {
				float distance = hitDistance(object, near, far);
				// Every distance is a fraction of the same near-to-far segment, so comparing them
				// finds the nearest; on a tie the first registered wins, since only a strictly
				// smaller one replaces it.
				if (distance >= 0 && distance < nearest) {
					nearest = distance;
					picked = object;
				}
			}
		}
		if (picked != null) {
			controller.onObjectPicked(picked, "click");
		}
	}

	private static float[] unproject(float[] inverse, float x, float y, float z) {
		float[] point = new float[4];
		Matrix.multiplyMV(point, 0, inverse, 0, new float[] { x, y, z, 1 }, 0);
		// Dividing by w undoes the perspective; w is set back to 1 so the point can go through the
		// object's inverse matrix.
		return new float[] { point[0] / point[3], point[1] / point[3], point[2] / point[3], 1 };
	}

	/**
	 * Where the segment from near to far enters the object's box (0 at near, 1 at far), or -1 when
	 * it misses. The segment is taken into the object's own coordinates (undoing its position,
	 * rotation and scale), where the box holds its vertices.
	 */
	private static float hitDistance(BaseObject3D object, float[] near, float[] far) {
		float[] vertices = object.getGeometry().getVertices();
		// With fewer than one vertex there is no box to hit, so the object is never picked.
		if (vertices == null || vertices.length < 3) {
			return -1;
		}
		float[] model = new float[16];
		float[] inverse = new float[16];
		Matrix.setIdentityM(model, 0);
		// Translate, rotate about x, y, z, then scale; the inverse undoes them in reverse, and the
		// box lines up only if the object is placed in this same order.
		Matrix.translateM(model, 0, object.getX(), object.getY(), object.getZ());
		Matrix.rotateM(model, 0, object.getRotX(), 1, 0, 0);
		Matrix.rotateM(model, 0, object.getRotY(), 0, 1, 0);
		Matrix.rotateM(model, 0, object.getRotZ(), 0, 0, 1);
		Matrix.scaleM(model, 0, object.getScaleX(), object.getScaleY(), object.getScaleZ());
		if (!Matrix.invertM(inverse, 0, model, 0)) {
			return -1;
		}
		float[] start = new float[4];
		float[] end = new float[4];
		// The inverse is affine, so a point keeps its fraction along the segment, and enter stays
		// comparable across objects.
		Matrix.multiplyMV(start, 0, inverse, 0, near, 0);
		Matrix.multiplyMV(end, 0, inverse, 0, far, 0);

		// The range starts as the whole segment, 0 to 1; each axis can only narrow it.
		float enter = 0;
		float leave = 1;
		for (int axis = 0; axis < 3; axis++) {
			float min = Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;
			// Vertices are x, y, z triples; starting at axis and stepping by 3 reads one
			// coordinate of each.
			for (int i = axis; i < vertices.length; i += 3) {
				min = Math.min(min, vertices[i]);
				max = Math.max(max, vertices[i]);
			}
			float direction = end[axis] - start[axis];
			if (direction == 0) {
				// Parallel to this side of the box: inside its slab or never.
				if (start[axis] < min || start[axis] > max) {
					return -1;
				}
			} else {
				// Slab test: t1 = 0.6 and t2 = 0.3 narrow the range to 0.3..0.6. When the ranges
				// of the axes do not overlap, the segment misses the box.
				float t1 = (min - start[axis]) / direction;
				float t2 = (max - start[axis]) / direction;
				enter = Math.max(enter, Math.min(t1, t2));
				leave = Math.min(leave, Math.max(t1, t2));
				if (enter > leave) {
					return -1;
				}
			}
		}
		// 0 when the near point already lies in the box.
		return enter;
	}
}
