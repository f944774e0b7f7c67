/*
 * Builds stored scenarios through ScenarioBuilder and checks their layers, engines, schedules,
 * touch regions, state-driven interactions, renderer attachment and raw-file fallback. setUp wraps
 * the app context so raw resources come from test JSON, mounts external storage, clears the shared
 * event log and stores test_scenario. TouchAction and Open are classes the test scenarios name.
 * They write to the static events list, which the wallpaper tests in the same package also read.
 */
package com.syvavo.livewallpaper.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScenarioTest {

	/**
	 * Static and shared across test classes, so every user clears it before acting.
	 */
	static final ArrayList<String> events = new ArrayList<String>();

	/**
	 * Records each command as "parameter:action@x,y", for example "sky:ACTION_RESET@100,50", and
	 * always reports it as handled.
	 */
	public static class TouchAction extends Action {
		public TouchAction(Context c, Layer l, float left, float top, float right, float bottom, String p) {
			super(c, l, left, top, right, bottom, p);
		}

		@Override
		public boolean execute(Context c, String action, int x, int y, int z, Bundle extras) {
			events.add(parameter + ":" + action + "@" + x + "," + y);
			// A scroll moves the layer along with the finger.
			if (action.equals("ACTION_MOVE_SCROLL")) {
				// The layer's X becomes the raw touch x, so a scroll to (20,30) leaves X at 20.
				layer.getEngine().getBaseObject3D().setX(x);
			}
			return true;
		}
	}

	/**
	 * A Runnable made with a context, layer and JSON parameters. It ignores the parameters and
	 * logs "open <layer name>" each time it runs.
	 */
	public static class Open implements Runnable {
		private final AbstractLayer layer;

		public Open(Context c, AbstractLayer layer, JSONObject parameters) {
			this.layer = layer;
		}

		@Override
		public void run() {
			events.add("open " + layer.getName());
		}
	}

	/**
	 * The app's resources, except that res/raw/<name> is read from the test resources'
	 * raw/<name>.json where there is one: the engine's minimal controller, scenario and layer,
	 * which the app's raw files replace with its own.
	 */
	public static class TestRawResources extends Resources {
		/**
		 * The app's assets, metrics and configuration are reused, so every lookup other than raw
		 * files resolves exactly as in the app.
		 */
		public TestRawResources(Resources app) {
			super(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
		}

		@Override
		public InputStream openRawResource(int id) {
			// For example, a raw id whose entry name is layer_wallpaper reads
			// /raw/layer_wallpaper.json from the test classpath. Ids with no such file fall
			// through to the app's own raw stream.
			InputStream in = ScenarioTest.class.getResourceAsStream("/raw/" + getResourceEntryName(id) + ".json");
			return in != null ? in : super.openRawResource(id);
		}
	}

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Scenario building goes through this wrapper, so every raw lookup sees the test JSON,
		// while everything else is the application's.
		context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			// One resources object per context, so repeated getResources calls return the same
			// instance.
			private final Resources resources = new TestRawResources(getBaseContext().getResources());

			@Override
			public Resources getResources() {
				return resources;
			}
		};
		// Stored scenarios live on the external storage, as on a device with one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing here keeps events logged by an earlier case out of this case's assertions.
		events.clear();
		store("test_scenario", "scenario/test_scenario.json");
	}

	/**
	 * Reads the classpath file /scenario/<resource>.json and writes it to path in app storage. The
	 * delimiter "\A" makes next() return the whole stream as one string. The resource name and
	 * path differ: for example, the wallpaper helper stores any named resource at
	 * scenario/scenario_wallpaper.json.
	 */
	public static void store(String resource, String path) throws Exception {
		InputStream in = ScenarioTest.class.getResourceAsStream("/scenario/" + resource + ".json");
		String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		FileUtils.writeFile(RuntimeEnvironment.getApplication(), path, json.getBytes("UTF-8"));
	}

	@Test
	public void storedScenarioGivesItsLayersEnginesTouchRegionsAndSchedules() {
		// The scenario is found by name and read from the file setUp stored.
		Scenario scenario = ScenarioBuilder.INSTANCE.buildScenario(context, "test_scenario");

		assertEquals("test_scenario", scenario.getName());
		GraphicEngine sky = scenario.findLayer("sky").getEngine();
		assertTrue(sky instanceof GLPlaneGraphicEngine);
		assertEquals("sky", sky.getTexture(0).getName());
		assertEquals(1, sky.getTexture(0).getFrames().size());
		// The composite takes its child from res/raw/layer_wallpaper and disables it with itself.
		AbstractLayer scene = scenario.findLayer("scene");
		assertTrue(scene instanceof CompositeLayer);
		assertNull(scene.getEngine());
		assertFalse(scenario.findLayer("foreground").getEngine().isEnable());
		assertEquals(rajawali.Camera.class, scenario.getCamera().getClass());
		// The scenario's own schedule, then the layer's.
		Schedule[] schedules = scenario.getSchedules();
		assertEquals(2, schedules.length);
		assertEquals("scene", schedules[0].getLayer());
		// The scenario's own schedule is already expired, while the layer's 60000 ms schedule has
		// not run out.
		assertTrue(schedules[0].isExpired());
		assertEquals(60000, schedules[1].getDelay());
		assertFalse(schedules[1].isExpired());

		// A command reaches the touch region only inside its rectangle.
		assertTrue(scenario.handleEvent(context, "ACTION_RESET", 100, 50, 0, null, false));
		assertFalse(scenario.handleEvent(context, "ACTION_RESET", 101, 20, 0, null, false));
		assertEquals("[sky:ACTION_RESET@100,50]", events.toString());
	}

	@Test
	public void clickMovesTheInteractionToItsNextStateKeptByTheDatabase() throws Exception {
		Scenario scenario = ScenarioBuilder.INSTANCE.buildScenario(context, "test_scenario");
		JSONObject click = new JSONObject().put("layer", "sky").put("event", "click");

		// No state stored yet: the layer is in its first interaction's state.
		scenario.dispatchEvent(context, new JSONObject().put("layer", "sky").put("event", "drag"));
		assertNull(state("sky"));
		// The first click runs Open and stores "open". The second moves to "closed" without
		// running Open again, so the log keeps one entry.
		scenario.dispatchEvent(context, click);
		assertEquals("[open sky]", events.toString());
		assertEquals("open", state("sky"));
		scenario.dispatchEvent(context, click);
		assertEquals("closed", state("sky"));
		assertEquals(1, events.size());
	}

	@Test
	public void enablingASceneShowsItsLayersAndReleasingEmptiesTheRenderer() {
		Scenario scenario = ScenarioBuilder.INSTANCE.buildScenario(context, "test_scenario");
		GLGenericRenderer renderer = new GLGenericRenderer(context);
		// Attaching adds the objects of enabled layers only. Foreground belongs to the disabled
		// scene composite, so it is absent.
		scenario.attachRenderer(context, renderer);
		Object sky = scenario.findLayer("sky").getEngine().getBaseObject3D();
		Object foreground = scenario.findLayer("foreground").getEngine().getBaseObject3D();
		assertTrue(renderer.getChildren().contains(sky));
		assertFalse(renderer.getChildren().contains(foreground));

		// Enabling the composite adds its child's object. Hiding an engine removes its object, and
		// unhiding puts it back.
		scenario.findLayer("scene").setEnabled(true);
		assertTrue(renderer.getChildren().contains(foreground));
		scenario.findLayer("sky").getEngine().setHidden(true);
		assertFalse(renderer.getChildren().contains(sky));
		scenario.findLayer("sky").getEngine().setHidden(false);
		assertTrue(renderer.getChildren().contains(sky));

		scenario.releaseRenderer(context, renderer);
		// Releasing removes every object the scenario had added.
		assertTrue(renderer.getChildren().isEmpty());
	}

	@Test
	public void malformedStoredScenarioFallsBackToTheRawOne() throws Exception {
		// The truncated JSON cannot be parsed, which forces the controller onto the raw scenario
		// of the same name.
		FileUtils.writeFile(context, "scenario/scenario_wallpaper.json", "{\"name\": ".getBytes("UTF-8"));

		ScenarioController controller = new ScenarioController(context, "scenario_wallpaper", false);

		Scenario scenario = controller.getScenario();
		assertEquals("scenario_wallpaper", scenario.getName());
		assertNotNull(scenario.findLayer("background"));
		assertNotNull(scenario.findLayer("foreground"));
		// After the fallback, the malformed stored file has been deleted.
		assertFalse(FileUtils.fileExists(context, "scenario/scenario_wallpaper.json"));
		controller.stop(context);
	}

	/**
	 * Opens and closes its own database connection per read. It returns null while the layer has
	 * no stored state.
	 */
	private String state(String layer) {
		HomeAppDB db = new HomeAppDB(context);
		db.open();
		String state = db.getState(layer);
		db.close();
		return state;
	}
}
