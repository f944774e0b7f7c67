/*
 * Robolectric tests that open each app screen through an activity controller and check what it
 * shows, saves or starts first. Before each test, AsyncTask work is made to run inline, the ad
 * endpoints are reset and a local server is started, and the package manager is set up to resolve
 * and bind the billing intent; after each test the server is stopped. Store tests register ads and
 * their images with AdEndpoints, build MarvelStore, then idle the main looper so posted work
 * finishes before the asserts. The other tests check the intents started, the finishing state and
 * the saved preferences of the launcher popup, the ringtone entry and the settings screen.
 */
package com.quaretec.marvel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaretec.marvel.R;
import com.quaretec.marvel.store.StoreFront;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.wallpaper.WallpaperService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import localserver.AdEndpoints;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The app's screens open as Android opens them, with their layouts and what they show first. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The app's package name is the key the store ads are registered under in AdEndpoints.ad.
	 */
	private final String pkg = context.getPackageName();
	/** How the app binds Play's billing service; here the billing stand-in answers. */
	private final Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
			.setPackage("com.android.vending");

	@Before
	public void startServer() throws Exception {
		// Runs every AsyncTask body on the calling thread, so background loading has ended once
		// setup or an idle call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clearing before installing keeps ads and images registered by an earlier test from
		// reaching this one.
		AdEndpoints.clear();
		AdEndpoints.install();
		LocalServer.start(0);
		// Play's billing service is installed: binding it gives a binder the stand-in answers for;
		// as on Android, unbinding does not call onServiceDisconnected
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				billing, new ComponentName("com.android.vending", "Billing"), new Binder());
		// With this off, the test can count unbound connections without a disconnect callback also
		// running.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// A resolvable service entry lets a package-manager query for the billing intent find a
		// match, and not only a direct bind.
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "Billing";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(billing, service);
	}

	@After
	public void stopServer() {
		// Runs after every test, including failed ones.
		LocalServer.stop();
	}

	/**
	 * Encodes a 4x4 opaque image filled with one colour as PNG bytes; index i maps to x = i % 4
	 * and y = i / 4, so i = 6 sets pixel (2, 1).
	 */
	private static byte[] png(int rgb) throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++) {
			image.setRGB(i % 4, i / 4, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Builds one store ad as JSON: product_id, page_number and is_character_item extras, and a
	 * medium image whose file name is the product id plus ".png", matching the names given to
	 * AdEndpoints.image.
	 */
	private static String storeAd(String product, int page, boolean character) {
		return "{\"adName\":\"" + product + "\",\"adType\":{\"name\":\"store\",\"attr\":[{\"extras\":["
				+ "{\"name\":\"product_id\",\"value\":\"" + product + "\"},{\"name\":\"page_number\",\"value\":\"" + page + "\"},"
				+ "{\"name\":\"is_character_item\",\"value\":\"" + character + "\"}]}]},"
				+ "\"img\":[{\"imgSizeCat\":\"medium\",\"imgUrl\":\"http://img.example/ad-images/" + product + ".png\"}]}";
	}

	@Test
	public void storeShowsItsFirstPageAfterTheSubscriptionCheckEndsUnpaid() throws Exception {
		// the store's zone is its item count (store_item_count)
		AdEndpoints.ad(pkg, 10, storeAd("thor_pack", 2, false));
		// Registered second but numbered page 1, so the first page must be chosen by page number
		// and not by the order the ads were added.
		AdEndpoints.ad(pkg, 10, storeAd("hulk_pack", 1, true));
		AdEndpoints.image("thor_pack.png", png(0x0000ff));
		AdEndpoints.image("hulk_pack.png", png(0x00ff00));

		MarvelStore store = Robolectric.buildActivity(MarvelStore.class).setup().get();
		// Runs the work the store posted to the main thread, such as showing the loaded ad, before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		// Play owns nothing for this user: no subscription, the store stays open
		assertFalse(UnlockController.isSubscriptionOwned(context));
		assertFalse(UnlockAdapter.isSubscribed(context));
		assertFalse(store.isFinishing());
		// One unbound connection shows the store bound the billing service for its check and
		// released it afterwards.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

		// the first page is the lowest page number: the Hulk item, with its info and buy buttons
		ImageView image = (ImageView) store.findViewById(R.id.store_image_one);
		// Pixel (1, 1) comes from png(0x00ff00); the decoded bitmap carries full alpha, giving
		// 0xff00ff00, the page-1 item rather than the 0x0000ff image.
		assertEquals(0xff00ff00, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
		LinearLayout actions = (LinearLayout) store.findViewById(R.id.action_button_container);
		// Two children: an info button and a buy button.
		assertEquals(2, actions.getChildCount());

		store.findViewById(R.id.purchase_button).performClick();
		Intent buy = shadowOf(store).getNextStartedActivity();
		assertEquals(StoreFront.class.getName(), buy.getComponent().getClassName());
		// The buy intent names the product on screen, so StoreFront receives the id of the page-1
		// item.
		assertEquals("hulk_pack", buy.getStringExtra("purchase_id"));
	}

	@Test
	public void storeWithNoItemsOpensTheSettingsAndCloses() {
		// no ads in the store's zone
		MarvelStore store = Robolectric.buildActivity(MarvelStore.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// With no ads, the store saves an empty flag in marvel_settings before sending the user to
		// Settings.
		assertTrue(context.getSharedPreferences("marvel_settings", 0).getBoolean("isMarvelStoreEmpty", false));
		assertEquals(Settings.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertTrue(store.isFinishing());
	}

	@Test
	public void purchaseQueryThroughTheBillingServiceEndsUnpaid() {
		// The product id comes from a string resource, the same value the unlock check reads.
		String hulk = context.getString(R.string.marvel_hulk_unlocked_id);
		StoreFront front = Robolectric.buildActivity(StoreFront.class,
				new Intent(context, StoreFront.class).putExtra("purchase_id", hulk)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The billing binder answers no purchase data, so the query ends with this toast.
		assertEquals("Requested product is not available for purchase.", ShadowToast.getTextOfLatestToast());
		assertFalse(UnlockAdapter.isUnlocked(context, hulk));
		// Nothing is started after the failed query: the screen neither opens another activity nor
		// unlocks the item.
		assertNull(shadowOf(front).getNextStartedActivity());
	}

	@Test
	public void launcherOffersTheWallpaperOnceAndThenForwardsToSettings() {
		InstallPopupActivity popup = Robolectric.buildActivity(InstallPopupActivity.class).setup().get();

		// The first open starts the live wallpaper picker for a result, preselecting the app's own
		// wallpaper service.
		Intent picker = shadowOf(popup).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(context, WallpaperService.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The first open records firstStart, so it is saved even before the picker returns.
		assertTrue(context.getSharedPreferences("marvel_settings", 0).contains("firstStart"));
		assertFalse(popup.isFinishing());
		// A cancelled picker still finishes the popup.
		shadowOf(popup).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(popup.isFinishing());

		// commit writes synchronously, so the next popup built on the line below reads
		// isWallpaperSet as true.
		context.getSharedPreferences("marvel_settings", 0).edit().putBoolean("isWallpaperSet", true).commit();
		popup = Robolectric.buildActivity(InstallPopupActivity.class).setup().get();
		// Once the wallpaper is set, the popup skips the picker, forwards to Settings and closes.
		assertEquals(Settings.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void ringtoneEntrySendsToTheStorePageOfTheRingtoneApp() {
		KKORingToneActivity ringtone = Robolectric.buildActivity(KKORingToneActivity.class).setup().get();

		Intent store = shadowOf(ringtone).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// A view intent with host "details" and an id query parameter opens the store page of that
		// package.
		assertEquals("details", store.getData().getHost());
		assertEquals("com.talbedor.kkotones", store.getData().getQueryParameter("id"));
		assertTrue(ringtone.isFinishing());
	}

	@Test
	public void settingsScreenHasEveryKeyItsCodeReads() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		for (String key : new String[] {"store_link", "wallpaper_list", "touch_enable_box", "touch_effect_list",
				"touch_sound_box", "fog_enable_box", "fog_color_list", "widget_skins", "weather_unit_pref",
				"weather_location_gps", "weather_location_pref", "sticker_skins", "notification_email_box",
				"settings_icon", "rate_link", "share_link", "terms_link"}) {
			// The key is the failure message, so a missing preference is named in the report.
			assertNotNull(key, settings.findPreference(key));
		}
		assertTrue(settings.findPreference("cat_store") instanceof PreferenceCategory);
		// a device without telephony shows no SMS settings
		assertNull(settings.findPreference("notification_sms_box"));
		// The touch effect box starts checked on a fresh install.
		assertTrue(((CheckBoxPreference) settings.findPreference("touch_enable_box")).isChecked());
		// the header is a banner, so the preference list has most of the screen under it
		int header = settings.findViewById(R.id.settings_image).getLayoutParams().height;
		// The header must be under a quarter of the screen height; on a 1920 px tall display that
		// means less than 480 px.
		assertTrue(header + " px", header * 4 < context.getResources().getDisplayMetrics().heightPixels);

		// Passing the terms preference straight to the click handler checks that it opens the
		// terms screen.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("terms_link"));
		assertEquals(TermAndConditionsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
