package com.syvavo.livewallpaper.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;

import aurelienribon.tweenengine.Tween;

import com.quaretec.marvel.wallpaper.WallpaperService;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class GLWallpaperTest {

	@Test
	public void wallpaperEngineRunsTheControllersScenario() throws Exception {
		Engine engine = showWallpaper("wallpaper_scenario");
		final GLGenericRenderer renderer = rendererOf(engine);
		ScenarioController controller = renderer.getController();
		assertEquals(ScenarioController.class, controller.getClass());
		final GraphicEngine sky = controller.getScenario().findLayer("sky").getEngine();
		GraphicEngine ground = controller.getScenario().findLayer("ground").getEngine();
		assertTrue(renderer.getChildren().contains(sky.getBaseObject3D()));
		assertTrue(renderer.getChildren().contains(ground.getBaseObject3D()));

		// Frames advance a tween through the accessor the controller registered.
		synchronized (renderer) {
			// The render thread is already running frames, so the tween is started holding the
			// renderer's lock.
			Tween.to(sky, GraphicEngineTweenAccessor.Y, 0.1f).target(42f).start(controller.getTweenManager());
		}
		waitFor(() -> sky.getBaseObject3D().getY() == 42f);

		// A tap reaches the layer whose region holds it; a scroll moves the layer under it.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// The down at (50,100) lands in the ground's region, the move to (20,30) in the sky's.
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 30, 0));
		assertEquals("[ground:ACTION_RESET@50,100, sky:ACTION_MOVE_SCROLL@20,30]",
				ScenarioTest.events.toString());
		// TouchAction sets the layer's x to the scroll's x.
		assertEquals(20f, sky.getBaseObject3D().getX(), 0f);

		// A new stored scenario (the broadcast the controller sends) rebuilds the scene.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.homeapp.event.destroy.scene"));
		ShadowLooper.idleMainLooper();
		// The rebuilt scene has a new controller, and the old sky object leaves the renderer.
		assertNotSame(controller, renderer.getController());
		assertTrue(renderer.getChildren().contains(
				renderer.getController().getScenario().findLayer("sky").getEngine().getBaseObject3D()));
		assertFalse(renderer.getChildren().contains(sky.getBaseObject3D()));

		destroy(engine);
		assertTrue(renderer.getChildren().isEmpty());
		// Destroying the engine empties the renderer and drops its controller.
		assertNull(renderer.getController());
	}

	/**
	 * The wallpaper service reading the engine's test raw files (ScenarioTest.TestRawResources).
	 */
	public static class TestRawWallpaper extends WallpaperService {
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built on first use: a service's base context, which super.getResources() needs, is
			// attached only after construction.
			if (resources == null) {
				resources = new ScenarioTest.TestRawResources(super.getResources());
			}
			return resources;
		}
	}

	/**
	 * Stores the test resource as the scenario that the controller of the test raw
	 * controller_wallpaper asks for, and creates, sizes (480x800) and shows a wallpaper engine.
	 */
	public static Engine showWallpaper(String scenario) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The event log is static, so it is cleared for each wallpaper.
		ScenarioTest.events.clear();
		// The named resource is stored at the path the wallpaper's controller reads.
		ScenarioTest.store(scenario, "scenario/scenario_wallpaper.json");
		return showWallpaper(Robolectric.buildService(TestRawWallpaper.class).create().get());
	}

	/**
	 * Creates, sizes (480x800) and shows an engine of the wallpaper service.
	 */
	public static Engine showWallpaper(WallpaperService service) throws Exception {
		Engine engine = service.onCreateEngine();
		// Must come before onCreate, which reads the preview state from the record.
		attachAsWallpaper(engine);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// Gives the renderer a 480x800 viewport; taps in other tests assume this size.
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * The engine's renderer, once its controller is attached and its viewport sized.
	 */
	public static GLGenericRenderer rendererOf(Engine engine) throws Exception {
		// The renderer is private to the engine.
		final GLGenericRenderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
		// The controller and viewport are set up on the render thread, so they appear only later.
		waitFor(() -> renderer.getController() != null && renderer.getViewportWidth() > 0);
		return renderer;
	}

	/**
	 * Hides the engine and destroys its surface and itself, once the scene is released.
	 */
	public static void destroy(Engine engine) throws Exception {
		// Taken before destruction so the renderer can still be checked afterwards.
		final GLGenericRenderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
		// Same order as the framework: hide, destroy the surface, then the engine.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		waitFor(() -> renderer.getChildren().isEmpty());
		// the release goes on on the render thread after the renderer empties
		((Thread) ReflectionHelpers.getField(engine, "mRenderThread")).join(5000);
	}

	/**
	 * Robolectric cannot attach a wallpaper engine to a window, so the engine gets the record
	 * that an attached engine reads whether it is a preview from (not a preview).
	 */
	public static void attachAsWallpaper(Engine engine) throws Exception {
		// allocateInstance makes the wrapper without running its constructor, which needs a real
		// window connection; its fields keep their defaults, so it reads as no preview.
		Field field = Unsafe.class.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object wrapper = ((Unsafe) field.get(null)).allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
	}

	/**
	 * Lets the render thread run, moving Robolectric's clock on by a frame at a time.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds, each moving the clock by 16 ms and sleeping 5 ms real time, about 5 s
		// in all.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 1000);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}
}
