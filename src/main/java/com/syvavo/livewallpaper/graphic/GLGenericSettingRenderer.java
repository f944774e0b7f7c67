package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.scenario.ControllerBuilder;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.scenario.SensorEventInterface;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.materials.SkyboxMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Cube;

public class GLGenericSettingRenderer extends GLGenericRenderer implements SensorEventInterface {

	// --------------------------------------------
	// attributes
	// --------------------------------------------

	/**
	 * Log tag to use for debugging purpose.
	 */
	private static final String LOG_TAG = GLGenericSettingRenderer.class.getName();

	/**
	 * Width of surface view.
	 */
	private int surfaceWidth = -1;

	/**
	 * Height of surface view.
	 */
	private int surfaceHeight = -1;

	/**
	 * Current scenario controller.
	 */
	private ScenarioController controller2 = null;

	/**
	 * Latch notifying whether initScene has been completed or not.
	 */
	private CountDownLatch sceneReady = null;

	// --------------------------------------------
	// operations
	// --------------------------------------------

	/**
	 * Constructor to use.
	 * 
	 * @param context
	 *            Current application context.
	 */
	public GLGenericSettingRenderer(Context context) {
		super(context);
		// A count of one: onDrawFrame, handleCommand and onSensorEvent wait on it until initScene
		// has run once.
		sceneReady = new CountDownLatch(1);
	}

	/**
	 * @see GLGenericRenderer#initScene()
	 */
	@Override
	protected void initScene() {

		// load controller configuration
		try {
			// On failure controller2 stays null, and the attachRenderer call below is skipped so
			// the latch is still released.
			controller2 = ControllerBuilder.INSTANCE.buildController(getContext(), true);
		} catch (Throwable e) {
			Log.d(LOG_TAG, "Exception while trying to read the controller configuration file " + e.getMessage());
			e.printStackTrace();
		}

		// notify controller that new renderer has been created
		if (null != controller2) {
			controller2.attachRenderer(this);
		}

		// Released last, so the waiting threads only go on once the controller has the renderer
		// attached.
		sceneReady.countDown();
	}

	/**
	 * @see GLGenericRenderer#destroyScene()
	 */
	@Override
	protected void destroyScene() {
		// notify controller that current renderer is not used anymore
		try {
			controller2.releaseRenderer(this);

			onSurfaceDestroyed();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see GLGenericRenderer#onSurfaceCreated(GL10,
	 *      javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		try {
			super.onSurfaceCreated(unused, config);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see GLGenericRenderer#onSurfaceChanged(GL10, int, int)
	 */
	@Override
	public void onSurfaceChanged(GL10 arg0, int width, int height) {
		super.onSurfaceChanged(arg0, width, height);

		// save surface width and height.
		this.surfaceWidth = width;
		this.surfaceHeight = height;

		// update controller
		if (null != controller2) {
			controller2.onOffsetChanged(width, height);
		}
	}

	/**
	 * @see GLGenericRenderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
	 */
	@Override
	public void onDrawFrame(GL10 unused) {
		try {
			// Blocks the GL thread until the scene is ready; an interrupt stops the wait, and the
			// null check below covers that case.
			sceneReady.await();
		} catch (InterruptedException e) {
		}
		if (null != controller2) {
			// The timer moves only while a controller exists, so the elapsed time passed on is
			// measured between frames that were actually drawn.
			frameTimer.update();

			// handle rendering for controller
			try {
				controller2.updateFrame(getContext(), this, surfaceWidth, surfaceHeight, frameTimer.getElapsedSeconds());
				// Any error from the controller or the base draw is printed and the frame skipped,
				// so one bad frame does not end the render thread.
				super.onDrawFrame(unused);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback called when the live wallpaper visibility is changed from a
	 * launcher.
	 * 
	 * @param visible
	 *            true if the wallpaper is now visible, false otherwise.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (null != controller2) {
			controller2.onWallpaperVisibility(visible);
		}
	}

	/**
	 * @see GLGenericRenderer#handleCommand(String, int, int, int,
	 *      android.os.Bundle, boolean).
	 */
	@Override
	public Bundle handleCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		try {
			// Touch commands wait for the scene as well, so events that come early are held rather
			// than dropped. The result is always null.
			sceneReady.await();
		} catch (InterruptedException e) {
		}
		if (null != controller2) {
			if (controller2.handleEvent(this.getContext(), action, x, y, z, extras, resultRequested)) {

			}
		}
		return null;
	}

	/**
	 * @see SensorEventInterface#onSensorEvent(String, float, float, float,
	 *      long)
	 */
	@Override
	public void onSensorEvent(String action, float angleX, float angleY, float angleZ, long timeStampNanos) {
		try {
			sceneReady.await();
		} catch (InterruptedException e) {
		}
		if (null != controller2) {
			controller2
					.handleMotion(this.getContext(), action, angleX, angleY, angleZ, timeStampNanos);
		}
	}

	/**
	 * Method to set the skybox for a renderer.
	 * 
	 * @param px2
	 *            Plus X face.
	 * @param nx1
	 *            Minus X face.
	 * @param py4
	 *            Plus Y face.
	 * @param ny0
	 *            Minus Y face.
	 * @param pz3
	 *            Plus Z face.
	 * @param nz5
	 *            Minus Z face.
	 */
	@Override
	public void setSkybox(int px2, int nx1, int py4, int ny0, int pz3, int nz5) {
		// The cube's size of 700 must enclose the rest of the scene for the skybox to show behind
		// it.
		mSkybox = new Cube(700, true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;
		// RGB_565 uses half the memory of ARGB_8888 for the six faces, at the cost of alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap[] textures = new Bitmap[6];
		// The array order ny0, nx1, pz3, nz5, px2, py4 is the face order handed to
		// addCubemapTextures; the digit in each parameter name gives its slot.
		textures[0] = BitmapFactory.decodeResource(mContext.getResources(), ny0, options);
		textures[1] = BitmapFactory.decodeResource(mContext.getResources(), nx1, options);
		textures[2] = BitmapFactory.decodeResource(mContext.getResources(), pz3, options);
		textures[3] = BitmapFactory.decodeResource(mContext.getResources(), nz5, options);
		textures[4] = BitmapFactory.decodeResource(mContext.getResources(), px2, options);
		textures[5] = BitmapFactory.decodeResource(mContext.getResources(), py4, options);

		TextureInfo skyboxTexture = mTextureManager.addCubemapTextures(textures, false, false);

		SkyboxMaterial skyboxMaterial = new SkyboxMaterial();
		skyboxMaterial.addTexture(skyboxTexture);
		mSkybox.setMaterial(skyboxMaterial);
	}

	/**
	 * Method to retrieve the Skybox for a renderer.
	 */
	@Override
	public Cube getSkybox() {
		return mSkybox;
	}
}
