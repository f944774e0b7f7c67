/*
 * Robolectric tests of the ads library run against a local HTTP server whose campaign config, ads
 * and images each test registers through AdEndpoints. One test shows a capped rich notification
 * from a triggered event. Others fetch a zone's store ads, drop a campaign for the wrong country,
 * and have an image ad call its listener on the main thread. setUp resets and installs the
 * endpoints before starting the server. tearDown stops it and puts back the default time zone,
 * which one test changes.
 */
package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.syvavo.ads.filter.AdCapper;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.model.Event;
import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.receiver.AdTriggerBrocastReceiver;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.ui.ImageAd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import localserver.AdEndpoints;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdsSdkTest {

	/**
	 * Both are set fresh in setUp; pkg is the key the endpoints use to answer this app's config
	 * and ad requests.
	 */
	private Context context;
	private String pkg;
	/**
	 * Read when the test instance is built, before any test changes the default, so tearDown can
	 * restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		pkg = context.getPackageName();
		// AsyncTask work runs inline on the calling thread, so background loads finish before the
		// next statement; the image ad test replaces this executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowAlarmManager.setAutoSchedule(true);
		// clear drops responses registered by an earlier test, so each test sees only its own
		// campaigns and ads.
		AdEndpoints.clear();
		AdEndpoints.install();
		// Port 0 lets the system pick any free port.
		LocalServer.start(0);
	}

	@After
	public void tearDown() {
		LocalServer.stop();
		TimeZone.setDefault(zone);
	}

	/**
	 * Runs every task queued on the paused main looper, such as broadcasts and posted callbacks;
	 * tests call it after each step that posts work, before asserting.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void triggeredEventOfLoadedCampaignShowsItsNotificationUntilCapped() throws Exception {
		// The rule asks zone 7 for a richNotifText ad on every TRIAL_END event (EVERY with
		// threshold 1).
		AdEndpoints.config(pkg, "<campaigns><campaign name=\"Trial\"><rule event=\"TRIAL_END\" thresholdType=\"EVERY\""
				+ " thresholdValue=\"1\" adType=\"richNotifText\" zoneId=\"7\" delayType=\"RELATIVE\"/></campaign></campaigns>");
		AdEndpoints.ad(pkg, 7, "{\"adName\":\"Sale\",\"adType\":{\"name\":\"richNotifText\",\"attr\":[{\"title\":\"Heroes\","
				+ "\"body\":\"Half price\"}]},\"adTarget\":{\"name\":\"url\",\"trackingType\":\"none\",\"attr\":[{\"destination\":\"a.example\"}]},"
				+ "\"img\":[{\"imgSizeCat\":\"medium\",\"imgUrl\":\"http://img.example/sale.png\"}]}");
		// The manifest's receivers are not started under Robolectric; registered as Android would
		context.registerReceiver(new AdTriggerBrocastReceiver(), new IntentFilter("com.syvavo.ads.event.Trigger"));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// capping stores the start of its window with the zone's name, here CET
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));

		// idle after initialize lets the config load finish before the event is triggered.
		AdInitializer.initialize(context);
		idle();
		InAppAction.triggerEvent(context, "TRIAL_END");
		idle();

		// Exactly one notification, whose big title and big text come from the ad's title and body
		// attributes.
		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Heroes", shown.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		assertEquals("Half price", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

		// capping.xml allows one ad a day
		notifications.cancelAll();
		// The second trigger shows nothing because the capper refuses, yet the event count still
		// reaches 2, so capped events are counted all the same.
		InAppAction.triggerEvent(context, "TRIAL_END");
		idle();
		assertEquals(0, shadowOf(notifications).size());
		assertFalse(AdCapper.canShowAd(context));
		assertEquals(2, Event.findEvent(context, "TRIAL_END").getCount());
	}

	@Test
	public void requestAdsGivesTheStoreItemsOfTheZone() throws Exception {
		AdEndpoints.ad(pkg, 4, "{\"adName\":\"Hulk\",\"adType\":{\"name\":\"store\",\"attr\":[{\"extras\":[{\"name\":\"product_id\","
				+ "\"value\":\"hulk_pack\"}]}]},\"img\":[{\"imgSizeCat\":\"medium\",\"imgUrl\":\"http://img.example/hulk.png\"}]}");
		AdEndpoints.ad(pkg, 4, "{\"adName\":\"Thor\",\"adType\":{\"name\":\"store\",\"attr\":[{\"extras\":[{\"name\":\"product_id\","
				+ "\"value\":\"thor_pack\"}]}]},\"img\":[{\"imgSizeCat\":\"medium\",\"imgUrl\":\"http://img.example/thor.png\"}]}");

		// Both ads are registered under zone 4; index 1 is Thor, the second registered, and the
		// campaign name is the one passed to the request.
		List<Ad> ads = AdRequest.getInstance().requestAds(context, "Marvel Store", 4, "store");

		assertEquals(2, ads.size());
		assertEquals("thor_pack", new JSONObject(ads.get(1).getAdTypeAttr()).getJSONArray("extras").getJSONObject(0).getString("value"));
		assertEquals("http://img.example/thor.png", ads.get(1).getImage().getUrl());
		assertEquals("Marvel Store", ads.get(1).getCampaign().getCampaign());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void filterDropsTheAdOfACampaignOutsideItsCountries() {
		// filters.xml shows the "Install" campaign in the USA only
		new AdTriggerBrocastReceiver().onReceive(context, new Intent("com.syvavo.ads.event.Trigger")
				.putExtra("campaign", "Install").putExtra("adType", "richNotifText").putExtra("zoneId", 1));

		// No scheduled alarm means the trigger was dropped before any delivery was scheduled, with
		// the fr-rFR qualifier placing the device in France.
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void imageAdTellsItsListenerOnceOnTheMainThread() throws Exception {
		// A blank 4x2 PNG is served under the file name that ends the ad's image URL.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AdEndpoints.image("hulk.png", png.toByteArray());
		AdEndpoints.ad(pkg, 5, "{\"adName\":\"Hulk\",\"adType\":{\"name\":\"image\",\"attr\":[{}]},"
				+ "\"img\":[{\"imgSizeCat\":\"medium\",\"imgUrl\":\"http://img.example/ad-images/hulk.png\"}]}");
		// the load runs on a worker thread, as on a device
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Each task gets a new thread, and the executor blocks until it ends, so the load runs
			// off the main thread but is done when the constructor returns.
			Thread worker = new Thread(task);
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		// Records the thread of each onAdLoaded call; a failed load leaves it empty, since
		// onAdFailed records nothing.
		final List<Thread> loaded = new ArrayList<Thread>();

		new ImageAd(context, "Banner", 5, "gp", new OnAdLoadListener() {
			public void onAdLoaded(CampaignInfo campaign) {
				loaded.add(Thread.currentThread());
			}

			public void onAdFailed(CampaignInfo campaign) {
			}
		});
		idle();

		// One call only, and on the main looper's thread, reached through the idle above.
		assertEquals(1, loaded.size());
		assertSame(Looper.getMainLooper().getThread(), loaded.get(0));
	}
}
