/*
 * Runs the wallpaper on the services scenario and checks that its layers respond to accelerometer
 * readings, SMS, call and mail broadcasts, and taps picked from registered objects. Parallax and
 * Notice are the sensor and notification handlers the scenario names. They move a layer and log to
 * ScenarioTest's shared event list.
 */
package com.syvavo.livewallpaper.scenario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService.Engine;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The services a scenario lists and the picking of its objects, run by the wallpaper's controller.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServicesTest {

	/** Moves its layer across by the tilt times the parameter. */
	public static class Parallax extends SensorEvent {
		/**
		 * The parameter is read as a float multiplier on the averaged x reading. One reading of 5
		 * averages to 0.5, and the asserted X of 1 means this scenario's parameter is 2.
		 */
		public Parallax(Layer layer, String parameter) {
			super(layer, parameter);
		}

		@Override
		public boolean onSensor(Context c, String sensor, float x, float y, float z, long timestamp) {
			layer.getEngine().getBaseObject3D().setX(x * Float.parseFloat(parameter));
			return true;
		}
	}

	/**
	 * Logs "layer:service recipient", for example "hero:call 5550123" for a ringing call from that
	 * number.
	 */
	public static class Notice extends NotificationEvent {
		public Notice(Layer layer) {
			super(layer);
		}

		@Override
		public void onNotification(Context c, Bundle message) {
			ScenarioTest.events.add(layer.getName() + ":" + message.getString("service") + " "
					+ message.getString("recipient"));
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sensorReadingsAndIncomingMessagesReachTheLayers() throws Exception {
		// The device reports telephony before the wallpaper starts, so the SMS and call broadcasts
		// below are expected to reach the hero.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the engine is created, so it exists when startup
		// registers for sensor readings.
		shadowOf(sensors).addSensor(accelerometer);
		Engine engine = GLWallpaperTest.showWallpaper("services_scenario");
		GLGenericRenderer renderer = GLWallpaperTest.rendererOf(engine);

		// The controller averages the last ten readings: one reading of 5 tilts it by 0.5.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 5, 0, 9.8f }).build());
		// The cast gives the concrete layer whose engine the Parallax handler moved.
		Layer hills = (Layer) renderer.getController().getScenario().findLayer("hills");
		assertEquals(1f, hills.getEngine().getBaseObject3D().getX(), 1e-5f);

		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp"));
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550123"));
		// Answering is no new call; mail all read is no new mail.
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		Uri unread = Uri.parse("content://gmail-ls/unread/^i");
		// A count of 2 unread is new mail for the account. The same account at 0 adds no entry.
		context.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, unread)
				.putExtra("account", "me@example.com").putExtra("count", 2));
		context.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, unread)
				.putExtra("account", "me@example.com").putExtra("count", 0));
		// Idling delivers the queued broadcasts on the main looper. The log then holds exactly one
		// entry each for sms, call and email, in the order sent.
		ShadowLooper.idleMainLooper();
		assertEquals("[hero:sms , hero:call 5550123, hero:email me@example.com]", ScenarioTest.events.toString());
		// Destroying waits for the scene release, so the render thread is done before the next
		// case.
		GLWallpaperTest.destroy(engine);
	}

	@Test
	public void tapPicksTheRegisteredObjectUnderIt() throws Exception {
		Engine engine = GLWallpaperTest.showWallpaper("services_scenario");
		// Waits until the controller is attached and the 480x800 viewport is sized, so taps are
		// mapped against real dimensions.
		GLWallpaperTest.rendererOf(engine);

		// The hero is a small plane in the middle, the hills behind it fill the view but are not
		// registered.
		tap(engine, 20, 20);
		assertEquals("[]", ScenarioTest.events.toString());
		// (240,400) is the centre of the 480x800 view, where the hero sits, so its Open runs.
		tap(engine, 240, 400);
		assertEquals("[open hero]", ScenarioTest.events.toString());
		GLWallpaperTest.destroy(engine);
	}

	/**
	 * Sends a down and an up at the same point, 50 ms apart, which is a tap rather than a drag.
	 */
	private static void tap(Engine engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
