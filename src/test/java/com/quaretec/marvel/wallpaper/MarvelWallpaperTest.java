package com.quaretec.marvel.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.quaretec.marvel.activity.MarvelStore;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GLWallpaperTest;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.lang.reflect.Field;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The wallpaper's own scenario (res/raw) run by its controller, one scene at a time. */
@RunWith(RobolectricTestRunner.class)
public class MarvelWallpaperTest {

	/** The current_wallpaper value of each scene, in the order of the controller's scene indices. */
	private static final String[] SCENES = { "Marvel Logo", "Spider-Man", "Wolverine", "Iron Man", "Hulk", "Thor",
			"Wolverine - Desert", "Captain America", "Daredevil", "Dr Doom", "Iron Man - Sky", "Spider-Man Web",
			"Cyclops", "Thor - Sky", "The Thing", "Captain America TWS", "Spider-Man - Back Flip" };

	private final Application context = RuntimeEnvironment.getApplication();

	/** The ads and unlock feeds the controller starts ask this machine. */
	@Before
	public void startServer() throws Exception {
		LocalServer.start(0);
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	@Test
	public void aSwitchByPreferenceShowsEachSceneWithAllItsLayers() throws Exception {
		Engine engine = show("Marvel Logo");
		MarvelScenarioController controller = controllerOf(engine);
		// One mini controller per scene, in the same order as SCENES.
		assertEquals(SCENES.length, controller.miniControllers.size());
		for (int i = 0; i < SCENES.length; i++) {
			if (i > 0) {
				select(SCENES[i]);
				// Writing the setting alone changes nothing; this broadcast makes the controller
				// read it and switch scenes.
				context.sendBroadcast(new Intent("com.syvavo.event.preferences"));
				// Delivers the broadcast, which runs on the main looper.
				ShadowLooper.idleMainLooper();
			}
			MiniScenarioController scene = shown(controller, i);
			// No newspaper before a message; a tap where the store icon shows opens the store.
			if (i == 0) {
				assertTrue(controller.newspaperTextNotif.isHidden() && controller.newspaperEmailNotif.isHidden());
			}
			tap(engine, 62, 80);
			Intent started = shadowOf(context).getNextStartedActivity();
			// The scene name tells which scene failed. A missing start is reported as null rather
			// than throwing.
			assertEquals(SCENES[i], MarvelStore.class.getName(),
					started == null ? null : started.getComponent().getClassName());
			// Every layer the scene's controller looks up was found with its engine (the logo
			// scene has no fog planes).
			for (Class<?> c = scene.getClass(); c != (i > 0 ? Object.class : MiniScenarioController.class);
					c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (GraphicEngine.class.isAssignableFrom(field.getType())) {
						// The layer fields are not public, so reflection must open them.
						field.setAccessible(true);
						assertNotNull(SCENES[i] + " " + field.getName(), field.get(scene));
					}
				}
			}
		}
		GLWallpaperTest.destroy(engine);
		// The released controller no longer hears the settings.
		select("Hulk");
		context.sendBroadcast(new Intent("com.syvavo.event.preferences"));
		ShadowLooper.idleMainLooper();
		// After destroy the broadcast reaches no receiver, so no scene change is queued.
		assertFalse(controller.sceneChangePending);
	}

	@Test
	public void startsOnTheSelectedSceneWhereATapOnTheCharacterStartsItsAnimation() throws Exception {
		Engine engine = show("Spider-Man");
		SpidermanMiniController spiderman = (SpidermanMiniController) shown(controllerOf(engine), 1);
		assertFalse(spiderman.falling);
		// The tap lands on the character.
		tap(engine, 240, 300);
		assertTrue(spiderman.falling);
		GLWallpaperTest.destroy(engine);

		// The scene key selects the same scene as its display name, index 5.
		engine = show("thor_scene1");
		ThorMiniController thor = (ThorMiniController) shown(controllerOf(engine), 5);
		// Before the first timed strike (1.5 s after the scene is set up).
		assertFalse(thor.lightningActive);
		tap(engine, 240, 300);
		assertTrue(thor.lightningActive);
		GLWallpaperTest.destroy(engine);
	}

	private void select(String scene) {
		context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
				.putString("current_wallpaper", scene).commit();
	}

	/**
	 * Shows the wallpaper on the scene, on a device with external storage, where the billing
	 * service the controller binds to is the stand-in (nothing bought) and, as on a device,
	 * unbinding calls no onServiceDisconnected.
	 */
	private Engine show(String scene) throws Exception {
		// The controller needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(context).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
		shadowOf(context).setUnbindServiceCallsOnServiceDisconnected(false);
		select(scene);
		return GLWallpaperTest.showWallpaper(Robolectric.buildService(WallpaperService.class).create().get());
	}

	private static MarvelScenarioController controllerOf(Engine engine) throws Exception {
		GLGenericRenderer renderer = GLWallpaperTest.rendererOf(engine);
		return (MarvelScenarioController) renderer.getController();
	}

	/**
	 * Waits for the scene to be set up, then checks that its composite alone is enabled (the logo
	 * scene's controller enables its layers one by one and leaves its composite off).
	 */
	private static MiniScenarioController shown(final MarvelScenarioController controller, final int index)
			throws Exception {
		final MiniScenarioController scene = controller.miniControllers.get(index);
		// Setup happens off the test thread, so this polls until the requested index is current
		// and initialized.
		GLWallpaperTest.waitFor(() -> controller.currentSceneIndex == index && scene.isInitialized());
		assertTrue(scene.isLayerEnabled());
		for (AbstractLayer layer : ((CompositeLayer) controller.getScenario().findLayer("main_scene")).getLayers()) {
			if (layer.getName().endsWith("_scene")) {
				// Only the shown scene's layer may be enabled. For the logo scene none is.
				assertEquals(layer.getName(), layer == scene.layer && index > 0, layer.isEnabled());
			}
		}
		return scene;
	}

	private static void tap(Engine engine, float x, float y) {
		// DOWN at 0 ms and UP at 50 ms at the same point make a short tap.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
