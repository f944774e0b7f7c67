/*
 * Runs the app under Robolectric the way a device would, from one input file. start reads the
 * properties and their overrides, installs the local server's endpoints with that data, sets up
 * the device, then runs each section in turn and prints what the app shows. Every section goes
 * through section, so a failure is printed and the next one still runs. The counters toasts,
 * dialogs and broadcasts and the seen set are shared by all sections, so shown prints only what is
 * new since its last call. The Settings section needs settingsActivity, which only the wallpaper
 * section fills.
 */
package com.quaretec.marvel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretec.marvel.widget.WidgetsTest;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GLWallpaperTest;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import localserver.AdEndpoints;
import localserver.LocalServer;
import localserver.ScheduleEndpoints;
import localserver.TalbedorEndpoints;
import localserver.WeatherEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would and prints what each component shows; Robolectric is the host
 * and reads the manifest. Not a test: it asserts nothing and `mvn -B test` leaves it out. Run it
 * with `mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`; its input is
 * start/input.properties (or -Dstart.input=FILE), any key overridden by -Dstart.KEY=VALUE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.PlatformServiceStarts.class)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	private final Properties in = new Properties();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * How many toasts, dialogs and broadcasts shown has already printed; broadcasts also counts
	 * those the run sent itself.
	 */
	private int toasts, dialogs, broadcasts;
	/**
	 * Notifications and alarms already printed, compared by identity, so each object is printed
	 * once even if another looks equal.
	 */
	private final java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	/**
	 * Class name of the wallpaper's settings activity, set by wallpaper from its meta-data.
	 */
	private String settingsActivity;

	@Test
	public void start() throws Exception {
		String file = System.getProperty("start.input");
		// An explicit -Dstart.input file wins over the bundled resource; the properties are read
		// as UTF-8.
		try (InputStream s = file != null ? new FileInputStream(file) : getClass().getResourceAsStream("/start/input.properties")) {
			in.load(new InputStreamReader(s, StandardCharsets.UTF_8));
		}
		for (String key : System.getProperties().stringPropertyNames()) {
			// Each system property start.KEY overrides KEY: the six characters of "start." are
			// cut, so -Dstart.frames=120 sets frames to 120.
			if (key.startsWith("start.")) in.setProperty(key.substring(6), System.getProperty(key));
		}
		servers();
		device();
		// The first launcher pass may answer the picker; the second, run after the wallpaper, does
		// not.
		section("launcher", () -> launcher(false));
		section("wallpaper", this::wallpaper);
		section("launcher again", () -> launcher(true));
		// Needs settingsActivity, which the wallpaper section sets, so this section must run after
		// it.
		section("Settings (the wallpaper's)", () -> activity(new Intent().setClassName(pkg, settingsActivity)));
		section("MarvelStore", () -> activity(new Intent().setClassName(pkg, pkg + ".activity.MarvelStore")));
		section("StoreFront", () -> activity(new Intent().setClassName(pkg, pkg + ".store.StoreFront")
				.putExtra("purchase_id", in.getProperty("purchase_id"))));
		section("TermAndConditionsActivity", () -> activity(new Intent().setClassName(pkg, pkg + ".activity.TermAndConditionsActivity")));
		section("KKORingToneActivity", () -> activity(new Intent().setClassName(pkg, pkg + ".activity.KKORingToneActivity")));
		section("widgets", this::widgets);
		section("boot", () -> broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
		section("weekly unlock", () -> broadcast(new Intent(pkg + ".UNLOCK_SCHEDULE")
				.putExtra("weekly_unlockable", in.getProperty("unlock.items")).putExtra("notification_text", in.getProperty("unlock.text"))));
		section("trial", () -> broadcast(new Intent(pkg + ".UNLOCK_TRIAL").putExtra("payload", in.getProperty("trial.payload"))));
		section("subscription push", () -> broadcast(new Intent(pkg + ".SUBSCRIPTION_INTENT")
				.putExtra("payload", in.getProperty("subscription.payload"))));
		section("ad trigger", () -> broadcast(new Intent("com.syvavo.ads.event.Trigger").putExtra("campaign", in.getProperty("trigger.campaign"))
				.putExtra("adType", in.getProperty("trigger.adType")).putExtra("zoneId", Integer.parseInt(in.getProperty("trigger.zoneId")))));
		section("ad push", () -> broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg)
				.putExtra("message", in.getProperty("push.message"))));
		LocalServer.stop();
	}

	/** The local server stand-in with every area's endpoints, serving the input's data. */
	private void servers() throws Exception {
		AdEndpoints.install();
		TalbedorEndpoints.install();
		WeatherEndpoints.install();
		ScheduleEndpoints.install();
		AdEndpoints.config(pkg, in.getProperty("ads.config"));
		for (String key : in.stringPropertyNames()) {
			// A key ads.zoneN or ads.zoneN.anything gives the ad of zone N: after the eight
			// characters of "ads.zone", the part before the first dot is the number, so
			// ads.zone12.b is zone 12.
			if (key.startsWith("ads.zone")) AdEndpoints.ad(pkg, Integer.parseInt(key.substring(8).split("\\.")[0]), in.getProperty(key));
			// ads.image.NAME serves, under NAME, the bytes of the file whose path is the value.
			if (key.startsWith("ads.image.")) AdEndpoints.image(key.substring(10), Files.readAllBytes(Paths.get(in.getProperty(key))));
		}
		ScheduleEndpoints.schedule(pkg, in.getProperty("schedule"));
		// city.at is "lat,lon", and weather.days holds one conditions string per day, split on
		// '|'.
		String[] at = floats("city.at"), days = in.getProperty("weather.days").split("\\|");
		WeatherEndpoints.Conditions[] next = new WeatherEndpoints.Conditions[days.length];
		for (int i = 0; i < days.length; i++) next[i] = conditions(days[i]);
		WeatherEndpoints.place(in.getProperty("city"), Double.parseDouble(at[0]), Double.parseDouble(at[1]),
				conditions(in.getProperty("weather")), next);
		System.out.println("local server " + LocalServer.start(0));
	}

	private static WeatherEndpoints.Conditions conditions(String s) {
		// Six comma-separated fields, with the first three and the fifth parsed as int; the limit
		// -1 keeps empty trailing fields, so "20,15,60,Sunny,113," gives an empty sixth field
		// instead of too few fields.
		String[] v = s.split(",", -1);
		return new WeatherEndpoints.Conditions(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), v[3],
				Integer.parseInt(v[4]), v[5]);
	}

	/** The device: mounted storage, a screen of the surface's size (mdpi), a phone, an accelerometer, a fix at the city, the store's billing service. */
	private void device() {
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName play = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		// The billing service is registered for its action, and binding to it hands back a plain
		// Binder; the next call keeps unbindService from reporting a disconnect.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
		shadowOf(app.getPackageManager()).addIntentFilterForService(play, new IntentFilter(billing.getAction()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing, play, new Binder());
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// A content provider class from the tests is registered under the authority media.
		Robolectric.setupContentProvider(com.quaretec.marvel.unlock.UnlockRulesTest.LegacyMediaStore.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] size = floats("size");
		// A size of "480, 800" gives the qualifiers w480dp-h800dp; the strings are trimmed because
		// the split leaves the space.
		RuntimeEnvironment.setQualifiers("w" + size[0].trim() + "dp-h" + size[1].trim() + "dp");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(sensors).addSensor(accelerometer);
		String[] at = floats("city.at");
		// Both the GPS and the network provider report the same last known fix at city.at.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(Double.parseDouble(at[0]));
			location.setLongitude(Double.parseDouble(at[1]));
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
		}
	}

	/** The launcher icon: the launcher activity (the screen it leads to is printed), then the picker's answer. */
	private void launcher(boolean again) throws Exception {
		Activity launcher = activity(app.getPackageManager().getLaunchIntentForPackage(pkg));
		// Only the first pass answers an activity started for a result, taken as the picker, with
		// RESULT_OK and no data; peek leaves it queued, while get takes it.
		if (!again && shadowOf(launcher).peekNextStartedActivityForResult() != null) {
			System.out.println("  the user sets the wallpaper in the picker");
			shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
			shown();
		}
		System.out.println("  launcher finishing: " + launcher.isFinishing());
	}

	/** Opens an activity as the host does and prints its title and views. */
	private Activity activity(Intent intent) throws Exception {
		// The component is looked up in the manifest first, so an activity not declared there
		// throws and its section prints the failure.
		ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		System.out.println("  starts " + info.name);
		// setup takes the activity through creation to resumed and visible before the looper is
		// settled.
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
		settle();
		System.out.println("  title: " + activity.getTitle() + (activity.isFinishing() ? " (finishing)" : ""));
		dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		shown();
		return activity;
	}

	/** The live wallpaper, then its preview. */
	private void wallpaper() throws Exception {
		// The scene is written to the marvel_settings preferences under current_wallpaper before
		// the service is created.
		app.getSharedPreferences("marvel_settings", 0).edit().putString("current_wallpaper", in.getProperty("scene")).commit();
		ResolveInfo service = app.getPackageManager().resolveService(
				new Intent(android.service.wallpaper.WallpaperService.SERVICE_INTERFACE).setPackage(pkg), PackageManager.GET_META_DATA);
		settingsActivity = new WallpaperInfo(app, service).getSettingsActivity();
		ServiceController<? extends Service> controller = Robolectric.buildService(
				Class.forName(service.serviceInfo.name).asSubclass(Service.class)).create();
		android.service.wallpaper.WallpaperService wallpapers = (android.service.wallpaper.WallpaperService) controller.get();
		String[] size = floats("size");
		Engine engine = engine(wallpapers, false, size);
		GLGenericRenderer renderer = GLWallpaperTest.rendererOf(engine);
		int frames = Integer.parseInt(in.getProperty("frames"));
		// Each frame advances the main looper by 16 ms and sleeps 16 ms of real time for the app's
		// other threads; frames=60 gives about one second of both.
		for (int i = 0; i < frames; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			Thread.sleep(16);
		}
		System.out.println("  after " + frames + " frames, scene " + renderer.getController().getScenario().getName() + ":");
		for (Map.Entry<String, String> layer : layers(renderer).entrySet()) {
			System.out.println("    " + layer.getKey() + ": " + layer.getValue());
		}
		shown();
		String[] tap = floats("tap"), scroll = floats("scroll"), fling = floats("fling"), tilt = floats("tilt");
		// A tap repeats its point as the end, so touch sends no move.
		touch(engine, renderer, "tap " + in.getProperty("tap"), 50, tap[0], tap[1], tap[0], tap[1]);
		touch(engine, renderer, "scroll " + in.getProperty("scroll"), 400, scroll);
		touch(engine, renderer, "fling " + in.getProperty("fling"), 60, fling);
		Map<String, String> before = layers(renderer);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { f(tilt[0]), f(tilt[1]), f(tilt[2]) }).build());
		changed("tilt " + in.getProperty("tilt"), before, renderer);
		before = layers(renderer);
		// The SMS is broadcast as the system would send it, as one 3GPP PDU built by pdu from
		// sms.from and sms.text.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { pdu(in.getProperty("sms.from"), in.getProperty("sms.text")) }));
		// The count includes this SMS, so shown does not list it as a broadcast from the app.
		broadcasts = shadowOf(app).getBroadcastIntents().size();
		changed("SMS from " + in.getProperty("sms.from"), before, renderer);
		engine.onVisibilityChanged(false);
		System.out.println("  hidden");
		GLWallpaperTest.destroy(engine);
		System.out.println("  destroyed: " + renderer.getChildren().size() + " objects left");

		// A second engine on the same service, this time marked as a preview.
		Engine preview = engine(wallpapers, true, size);
		renderer = GLWallpaperTest.rendererOf(preview);
		settle();
		System.out.println("  preview engine, scene " + renderer.getController().getScenario().getName() + ": " + layers(renderer));
		shown();
		GLWallpaperTest.destroy(preview);
		controller.destroy();
		shown();
	}

	/** An engine attached as the wallpaper or its preview, its surface created and sized, shown. */
	private static Engine engine(android.service.wallpaper.WallpaperService service, boolean preview, String[] size) throws Exception {
		Engine engine = service.onCreateEngine();
		GLWallpaperTest.attachAsWallpaper(engine);
		// The preview flag lives on the engine's hidden mIWallpaperEngine field and is set by
		// reflection after attaching.
		ReflectionHelpers.setField(ReflectionHelpers.getField(engine, "mIWallpaperEngine"), "mIsPreview", preview);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The callbacks come in the platform's order: created, surface created, surface sized to
		// the screen, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** A finger down at x1,y1, moved to x2,y2 and up after the given milliseconds. */
	private void touch(Engine engine, GLGenericRenderer renderer, String what, long millis, String... xy) throws Exception {
		Map<String, String> before = layers(renderer);
		// Down at time 0, a move at half the duration only when the end point differs, and up at
		// the full duration: a 400 ms scroll moves at 200 ms.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, f(xy[0]), f(xy[1]), 0));
		if (!xy[0].equals(xy[2]) || !xy[1].equals(xy[3])) {
			engine.onTouchEvent(MotionEvent.obtain(0, millis / 2, MotionEvent.ACTION_MOVE, f(xy[2]), f(xy[3]), 0));
		}
		engine.onTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, f(xy[2]), f(xy[3]), 0));
		changed(what, before, renderer);
	}

	private void changed(String what, Map<String, String> before, GLGenericRenderer renderer) throws Exception {
		settle();
		String changes = "";
		for (Map.Entry<String, String> layer : layers(renderer).entrySet()) {
			// A layer that is new since before prints as null -> its state; layers gone since
			// before are not listed.
			if (!layer.getValue().equals(before.get(layer.getKey()))) {
				changes += "\n    " + layer.getKey() + ": " + before.get(layer.getKey()) + " -> " + layer.getValue();
			}
		}
		System.out.println("  " + what + ": " + (changes.isEmpty() ? "no layer changed" : changes));
		shown();
	}

	/** Each layer with an object (of a name in several scenes, the shown scene's): drawn or not, where, turned and scaled. */
	private static Map<String, String> layers(GLGenericRenderer renderer) {
		Map<String, String> layers = new LinkedHashMap<String, String>();
		synchronized (renderer) {
			// allLayers is called by reflection on the shown scenario.
			List<AbstractLayer> all = ReflectionHelpers.callInstanceMethod(renderer.getController().getScenario(), "allLayers");
			for (AbstractLayer layer : all) {
				GraphicEngine e = layer.getEngine();
				if (e == null || e.getBaseObject3D() == null) continue;
				rajawali.BaseObject3D o = e.getBaseObject3D();
				// For a name used by several layers, a disabled layer never replaces one already
				// stored, while an enabled one does; so an enabled sky followed by a disabled sky
				// keeps the enabled one.
				if (!layer.isEnabled() && layers.containsKey(layer.getName())) continue;
				// The state reads shown only when the object is both among the renderer's children
				// and visible; position, rotation and the x scale follow.
				layers.put(layer.getName(), String.format("%s at %.1f,%.1f,%.1f turned %.0f,%.0f,%.0f scaled %.2f",
						renderer.getChildren().contains(o) && o.isVisible() ? "shown" : "hidden", o.getX(), o.getY(), o.getZ(),
						o.getRotX(), o.getRotY(), o.getRotZ(), o.getScaleX()));
			}
		}
		return layers;
	}

	/** The widget providers: each one placed on the home screen and updated. */
	private void widgets() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		List<ResolveInfo> providers = app.getPackageManager().queryBroadcastReceivers(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(pkg), PackageManager.GET_META_DATA);
		for (ResolveInfo provider : providers) {
			System.out.println("  " + provider.activityInfo.name);
			// The provider's appwidget-provider XML resource comes from its receiver meta-data.
			XmlResourceParser xml = app.getResources().getXml(provider.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			while (xml.next() != XmlResourceParser.START_TAG) ;
			int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
			int id = shadowOf(widgets).createWidget(Class.forName(provider.activityInfo.name).asSubclass(AppWidgetProvider.class), layout);
			settle();
			shown();
			// The view the widget host made for that id is dumped like an activity's content.
			dump(shadowOf(widgets).getViewFor(id), "    ");
		}
	}

	/** A broadcast as the system or a push sends it, to the receivers of the manifest. */
	private void broadcast(Intent intent) throws Exception {
		System.out.println("  " + intent + " " + intent.getExtras());
		// Lists the manifest receivers that match, for the output only; the intent is then sent
		// through the application.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			System.out.println("  to " + r.activityInfo.name);
		}
		app.sendBroadcast(intent);
		// Counting after the send keeps this intent itself out of shown's broadcast list.
		broadcasts = shadowOf(app).getBroadcastIntents().size();
		settle();
		shown();
	}

	/** What the app asked of the host since last time: activities, services (run), notifications, toasts, dialogs, alarms, broadcasts. */
	private void shown() throws Exception {
		// getNextStartedActivity removes each intent from the queue, so every started activity is
		// printed once.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("  -> starts activity " + i);
		}
		List<String> services = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			ResolveInfo s = app.getPackageManager().resolveService(i, 0);
			// Names in this package are shortened by cutting the package, so pkg.service.X prints
			// as .service.X; an intent that resolves to nothing prints as the intent.
			services.add(s != null ? s.serviceInfo.name.replace(pkg, "") : i.toString());
			// Only services of this package are built and run, with flags 0 and start id 1; a
			// failure is printed and the listing goes on.
			if (s != null && pkg.equals(s.serviceInfo.packageName)) {
				Intent start = i;
				run(() -> Robolectric.buildService(Class.forName(s.serviceInfo.name).asSubclass(Service.class), start).create().startCommand(0, 1));
				settle();
			}
		}
		list("starts services", services);
		List<Notification> shownNotifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (Notification n : shownNotifications) {
			if (!seen.add(n)) continue;
			System.out.println("  -> notification: " + n.tickerText + " / " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Several new toasts show as one line with only the latest text.
		if (shadowOf(app).getShownToasts().size() > toasts) {
			System.out.println("  -> toast: " + ShadowToast.getTextOfLatestToast());
		}
		toasts = shadowOf(app).getShownToasts().size();
		List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
		// Only dialogs past the last count are printed; Math.min keeps subList in range if the
		// list got shorter.
		for (Dialog d : shownDialogs.subList(Math.min(dialogs, shownDialogs.size()), shownDialogs.size())) {
			System.out.println("  -> dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + " / "
					+ shadowOf((AlertDialog) d).getMessage() : d));
		}
		dialogs = shownDialogs.size();
		List<ScheduledAlarm> set = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		for (ScheduledAlarm a : set) {
			if (!seen.add(a)) continue;
			// RTC alarms carry wall-clock milliseconds and print as a date; the others count from
			// boot, so 90000 prints as 90 s after boot.
			boolean rtc = a.getType() == android.app.AlarmManager.RTC || a.getType() == android.app.AlarmManager.RTC_WAKEUP;
			System.out.println("  -> alarm at " + (rtc ? new java.util.Date(a.getTriggerAtMs()) : a.getTriggerAtMs() / 1000 + " s after boot") + ": "
					+ (a.operation != null ? shadowOf(a.operation).getSavedIntent() : a.onAlarmListener));
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		List<String> actions = new ArrayList<String>();
		// Only broadcasts sent since the last count are listed, by action.
		for (Intent i : sent.subList(Math.min(broadcasts, sent.size()), sent.size())) actions.add(i.getAction());
		list("broadcasts", actions);
		broadcasts = sent.size();
	}

	/** One line for a kind of request, each distinct item once with how many times. */
	private static void list(String what, List<String> items) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		// merge counts each item and keeps first-seen order: [a, b, a] prints as a x2, b; an empty
		// list prints nothing.
		for (String item : items) counts.merge(item, 1, Integer::sum);
		String line = "";
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			line += (line.isEmpty() ? "" : ", ") + e.getKey() + (e.getValue() > 1 ? " x" + e.getValue() : "");
		}
		if (!line.isEmpty()) System.out.println("  -> " + what + ": " + line);
	}

	/** A plain dump of the views shown: class, id and text, indented by depth. */
	private void dump(View v, String pad) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		String line = pad + v.getClass().getSimpleName();
		if (v.getId() > 0) {
			try {
				// getResourceEntryName throws for ids that are not resources, such as generated
				// ones, and the number is printed instead.
				line += " #" + app.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				line += " #" + v.getId();
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String text = ((TextView) v).getText().toString().replace('\n', ' ');
			// Text is put on one line and cut to 70 characters, followed by ..., when it is
			// longer.
			line += " \"" + (text.length() > 70 ? text.substring(0, 70) + "..." : text) + "\"";
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), pad + "  ");
		}
	}

	/** One step of the run: its heading, and what failed if it failed (logged to stderr, as the host would). */
	private static void section(String name, Step step) {
		System.out.println("== " + name);
		run(step);
	}

	private static void run(Step step) {
		try {
			// Throwable is caught, errors included, so one failing step never stops the run; the
			// short form goes to stdout and the stack trace to stderr.
			step.run();
		} catch (Throwable e) {
			System.out.println("  failed: " + e);
			e.printStackTrace();
		}
	}

	private interface Step {
		void run() throws Exception;
	}

	/** Lets the main looper and the app's threads run for about half a second. */
	private static void settle() throws InterruptedException {
		// 30 rounds of 16 ms of looper time and 10 ms of real sleep give 480 ms on the looper and
		// about 300 ms of real time; each idle goes through run, so a failing task is printed and
		// settling goes on.
		for (int i = 0; i < 30; i++) {
			run(() -> ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS));
			Thread.sleep(10);
		}
	}

	/** A GSM SMS-DELIVER PDU from the sender, its text in UCS-2. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(4);
		pdu.write(from.length());
		pdu.write(0x81);
		// Address digits are written as swapped nibbles, padded with F when their count is odd:
		// from "12345" becomes "12345F" and the bytes 0x21, 0x43, 0xF5.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		// The text is encoded as UTF-16BE, and its byte count goes in the single length byte: "Hi"
		// gives 4.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(0);
		pdu.write(8);
		pdu.write(new byte[7], 0, 7);
		pdu.write(ud.length);
		pdu.write(ud, 0, ud.length);
		return pdu.toByteArray();
	}

	private String[] floats(String key) {
		// Returns the split strings unparsed; callers trim or parse them.
		return in.getProperty(key).split(",");
	}

	private static float f(String s) {
		return Float.parseFloat(s.trim());
	}
}
