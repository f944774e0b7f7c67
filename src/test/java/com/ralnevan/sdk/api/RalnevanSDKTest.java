/*
 * Checks how the SDK registers: the keys it stores, the single registration task it queues in
 * TaskDispatcher and the four alarms it schedules. This is checked both when register is called
 * directly and when the wallpaper's notification service starts it. Registration runs on another
 * thread, so both of those tests poll up to 100 times at 50 ms for the "appLastOpen" preference.
 * RegisterTask is also run directly to check a repeated key and a change of key, and initialize is
 * checked to refuse an empty sender.
 */
package com.ralnevan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.alarm.RegistrationTask;
import com.ralnevan.sdk.queue.TaskDispatcher;
import com.ralnevan.sdk.queue.TaskRecord;
import com.syvavo.livewallpaper.service.NotificationService;
import com.syvavo.livewallpaper.service.SyvavoContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RalnevanSDKTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void registerStoresTheKeysQueuesRegistrationAndSchedulesTheAlarms() throws Exception {
		RalnevanSDK.register(context, "app-key", "sender-1");
		// The registration thread's last step notes the app's opening.
		for (int i = 0; i < 100 && Preferences.getString2(context, "appLastOpen", null) == null; i++) {
			// The wait lasts 5 s at most, and a timeout shows up in the assertions after it.
			Thread.sleep(50);
		}

		assertEquals("app-key", RalnevanSDK.getAppId(context));
		assertEquals("sender-1", SdkSettings.getSenderId(context));
		TaskDispatcher queue = new TaskDispatcher(context);
		// Exactly one task is queued, and it is the registration.
		assertEquals(1, queue.count());
		TaskRecord record = queue.peek();
		assertEquals(RegistrationTask.class.getName(), record.getTask());
		// The task's extra is JSON that names the registration type.
		assertEquals("C2DM_REGISTRATION", new JSONObject(record.getExtra()).getString("REGISTRATION_TYPE"));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The registration schedules four alarms in total.
		assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
		// No push registration id yet, so push messaging is not enabled.
		assertTrue(!RalnevanSDK.isEnabled(context));
	}

	@Test
	public void theWallpapersNotificationServiceStartsTheSdk() throws Exception {
		// The service is created by name through SyvavoContext and then cast.
		NotificationService service = (NotificationService) SyvavoContext.createService(context, "notification");
		service.start(context);
		for (int i = 0; i < 100 && Preferences.getString2(context, "appLastOpen", null) == null; i++) {
			Thread.sleep(50);
		}

		assertEquals(1, new TaskDispatcher(context).count());
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void sameKeysKeepTheQueueAndANewKeyStartsAfreshKeepingThePreviousOne() {
		new RegisterTask(context, "old-key", "sender-1").run();
		// Running twice with the same keys leaves one queued task, not two.
		new RegisterTask(context, "old-key", "sender-1").run();
		assertEquals(1, new TaskDispatcher(context).count());

		// A registration id is set before the key changes, so the test can check where it goes.
		SdkSettings.setRegistrationId(context, "reg-1");
		new RegisterTask(context, "new-key", "sender-1").run();

		assertEquals("new-key", SdkSettings.getAppKey(context));
		// The new key replaces the old one, the old key and the id move to PREVIOUS_ entries, and
		// the current id is emptied.
		assertEquals("old-key", Preferences.getString2(context, "PREVIOUS_APP_KEY", null));
		assertEquals("reg-1", Preferences.getString2(context, "PREVIOUS_REGISTRATION_ID", null));
		assertEquals("", SdkSettings.getRegistrationId(context));
		// After the key change the queue still holds a single task.
		assertEquals(1, new TaskDispatcher(context).count());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anEmptySenderIsRefused() {
		// An empty sender id makes initialize throw IllegalArgumentException.
		RalnevanSDK.initialize(context, "app-key", "");
	}
}
