/*
 * Runs the store screen, showing one store item at a time, with arrows and swipes to page through
 * them. onCreate checks subscription state, may bind the billing verification connection, and
 * builds the sound, animations, views and fling detector. Each onResume starts
 * MarvelStore$LoadStoreTask, which calls loadStoreItems, sortItemsByPage or
 * filterByWeeklySchedule, loadCrossSellItems and preloadImages off the main thread, then removes
 * owned items and picks the starting index. Navigation moves currentIndex with wrap-around, and
 * animateItemChange alternates two image views so the new image slides over the old. Action
 * buttons open a market page or StoreFront and finish the activity.
 */
package com.quaretec.marvel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.util.ImageCache;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.quaretec.marvel.R;
import com.quaretec.marvel.store.StoreFront;
import com.quaretec.marvel.store.StoreFront.BILLING_TYPE;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.unlock.UnlockScheduler;
import com.quaretec.marvel.unlock.UnlockScheduler$WeeklyItems;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarvelStore extends MemoryCleanActivity {

	/**
	 * Read by LoadStoreTask.onStoreLoaded to choose the starting item: the first item whose
	 * productId matches ignoring case, else index 0; null or empty also means index 0.
	 */
	public static String preselectedProductId = "";

	// Store sorting and management
	protected String sharedPrefsName = "store_shared";
	/**
	 * Replaced as a whole by loadStoreItems and filterByWeeklySchedule and appended to by
	 * loadCrossSellItems; currentIndex indexes into it, and the button and animation methods read
	 * the current item without a bounds check.
	 */
	protected ArrayList<MarvelStore$StoreItem> storeItems = new ArrayList<MarvelStore$StoreItem>();
	protected ArrayList<MarvelStore$StoreItem> crossSellItems;
	/**
	 * Created in onResume and handed to the load task; cancelled and set to null once loading ends
	 * or in onDestroy.
	 */
	protected ProgressDialog loadingDialog;

	// Item images
	protected MarvelStore$StoreItemView firstItemView = new MarvelStore$StoreItemView(this);
	/**
	 * The two views take turns as the shown image; animateItemChange compares currentItemView with
	 * firstItemView by reference to pick which one receives the next item.
	 */
	protected MarvelStore$StoreItemView secondItemView = new MarvelStore$StoreItemView(this);
	protected MarvelStore$StoreItemView currentItemView = new MarvelStore$StoreItemView(this);

	// Swipe gestures
	protected GestureDetector gestureDetector;
	protected Context appContext;
	/**
	 * Index into storeItems of the item on screen; showNextItem and showPreviousItem wrap it back
	 * into range.
	 */
	protected int currentIndex = 0;
	protected boolean isBusy = false;

	/**
	 * Seconds for each half of the purchase button pulse; onWindowFocusChanged multiplies it by
	 * 1000 to get milliseconds.
	 */
	protected float pulseDurationFactor = 0.5f;

	// UI Elements
	protected ImageButton leftArrowButton;
	protected ImageButton rightArrowButton;
	protected ImageButton infoButton;
	protected ImageButton purchaseButton;
	protected AlphaAnimation hiddenAnimation;
	protected AlphaAnimation visibleAnimation;
	protected LinearLayout actionButtonContainer;
	protected ImageView badgeImage;

	// Account management
	protected boolean isSingleItem = false;
	protected boolean isUnlocked = false;

	// Sound
	protected SoundPool soundPool;
	protected int swipeSoundId;
	/**
	 * Set by the SoundPool load listener; until then playSwipeSound does nothing.
	 */
	protected boolean isSoundLoaded = false;

	// Counter of the store items.
	protected int storeItemCount = 0;

	/**
	 * Chooses one of three paths. A subscribed user is sent to Settings and the activity finishes.
	 * With a network, or with a stored flag saying the last load found an empty store, the screen
	 * is built. Otherwise a toast is shown and Settings opens. The items themselves are loaded in
	 * onResume, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.appContext = this;

		// Window features must be requested before setContentView further down.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		// Decides later how many items loadStoreItems requests and whether LoadStoreTask filters
		// by weekly schedule or sorts by page.
		this.isUnlocked = UnlockController.isSubscriptionOwned(this.appContext);

		SharedPreferences settings = getSharedPreferences("marvel_settings",
				MODE_PRIVATE);

		// The verification connection is bound only when neither local flag reports a
		// subscription; its callbacks may finish or restart this activity once purchases are read.
		if (!UnlockAdapter.isSubscribed(this.appContext)
				&& !UnlockController.isSubscriptionOwned(this.appContext)) {
			MarvelStore$SubscriptionVerificationService serviceConn = new MarvelStore$SubscriptionVerificationService(this);
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
		}

		if (UnlockAdapter.isSubscribed(this.appContext)) {
			this.openSettingsAndFinish();
			this.finish();
		} else {
			// isMarvelStoreEmpty is written by LoadStoreTask.onStoreLoaded; when it is true the
			// screen is built even without a network.
			if (settings.getBoolean("isMarvelStoreEmpty", false)
					|| this.isNetworkAvailable()) {
				// A single-stream pool on the ring stream; swipeSoundId is the handle that
				// playSwipeSound plays.
				this.soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
				this.swipeSoundId = this.soundPool.load(this, R.raw.swipe, 1);
				this.soundPool
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool,
									int sampleId, int status) {
								isSoundLoaded = true;
							}
						});

				// Both animations last 1 ms and keep their end state, so attaching one to a button
				// pins its alpha at 0 or 1; this hides and shows the info and purchase buttons
				// without removing them.
				this.hiddenAnimation = new AlphaAnimation(0.0f, 0.0f);
				this.hiddenAnimation.setDuration(1);
				this.hiddenAnimation.setFillAfter(true);

				this.visibleAnimation = new AlphaAnimation(1.0f, 1.0f);
				this.visibleAnimation.setDuration(1);
				this.visibleAnimation.setFillAfter(true);

				setContentView(R.layout.main);

				// Must follow setContentView, because the lookups in bindViews search the layout
				// that was just set.
				bindViews();

				// Action buttons start hidden; onStoreLoaded attaches visibleAnimation once items
				// are known.
				this.infoButton.setAnimation(hiddenAnimation);
				this.purchaseButton.setAnimation(hiddenAnimation);

				this.currentIndex = 0;

				// Fling direction is judged from horizontal travel of more than 10 px together
				// with a horizontal speed above 10. For example, a fling from x=300 to x=100
				// travels 200 px leftward and calls onSwipeLeft, which shows the next item.
				this.gestureDetector = new GestureDetector(
						new GestureDetector.SimpleOnGestureListener() {
							@Override
							public boolean onFling(MotionEvent start,
									MotionEvent finish, float velocityX,
									float velocityY) {
								if (start.getX() - finish.getX() > 10
										&& Math.abs(velocityX) > 10) {
									onSwipeLeft();
								} else if (finish.getX() - start.getX() > 10
										&& Math.abs(velocityX) > 10) {
									onSwipeRight();
								}
								// Returning false leaves the fling unconsumed; onTouchEvent
								// returns the superclass result either way.
								return false;
							}

							@Override
							public boolean onDown(MotionEvent e) {
								// Returning true from onDown lets the detector go on to report
								// onFling for the same gesture.
								return true;
							}
						});
			} else {
				// Reached only with no network and no stored empty-store flag.
				Toast toast = Toast
						.makeText(
								this,
								"Unable to access store at this time. No connection available, try again later...",
								Toast.LENGTH_LONG);
				toast.show();
				openSettingsAndFinish();
				finish();
			}
		}
	}

	public void bindViews() {
		this.firstItemView.imageView = (ImageView) findViewById(R.id.store_image_one);
		this.secondItemView.imageView = (ImageView) findViewById(R.id.store_image_two);
		this.leftArrowButton = (ImageButton) findViewById(R.id.left_arrow_button);
		this.rightArrowButton = (ImageButton) findViewById(R.id.right_arrow_button);
		this.actionButtonContainer = (LinearLayout) findViewById(R.id.action_button_container);
		this.infoButton = (ImageButton) findViewById(R.id.info_button);
		this.purchaseButton = (ImageButton) findViewById(R.id.purchase_button);
		this.badgeImage = (ImageView) findViewById(R.id.badge_image);
	}

	/**
	 * Filters storeItems in three stages. If the all-access upgrade is unlocked, only
	 * cross-promotion items survive. Then each individually unlocked product is removed by id.
	 * Finally, cross-promotion items whose app is installed are dropped. It is called from
	 * onStoreLoaded after all loading, so it also sees the appended cross-sell items.
	 */
	protected void removeOwnedItems() {
		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.all_access_regular_upgrade))) {
			// keep only the cross-promotion items
			this.removeItemsWithoutPackage();
		}

		// Each of these blocks removes at most one item, because removeItemByProductId stops at
		// the first match.
		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_captain_america))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_captain_america));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_capt_win_soldier))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_capt_win_soldier));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_captain_america_ip))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_captain_america_ip));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_thor))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_thor));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_thor_ip))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_thor_ip));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_iron_man))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_iron_man));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_hulk))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_hulk));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_hawkeye))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_hawkeye));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_falcon))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_falcon));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_black_widow))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_black_widow));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_marvels_avengers))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_marvels_avengers));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_marvels_captainamerica))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_marvels_captainamerica));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_bonus_pack_1))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_bonus_pack_1));
		}

		if (UnlockAdapter.isUnlocked(this,
				getResources().getString(R.string.marvel_bonus_pack_2))) {
			this.removeItemByProductId(getResources().getString(
					R.string.marvel_bonus_pack_2));
		}

		// i advances only when nothing is removed, because remove(i) shifts the next item into
		// slot i. With [A (promo, installed), B, C], A is removed and B is then checked at index
		// 0.
		for (int i = 0; i < this.storeItems.size();) {
			if (!this.storeItems.get(i).crossPromoPackage.isEmpty()
					&& !this.storeItems.get(i).crossPromoPackage
							.equalsIgnoreCase("")
					&& isPackageInstalled(this.storeItems.get(i).crossPromoPackage)) {
				this.storeItems.remove(i);
			} else {
				i += 1;
			}
		}
	}

	/**
	 * Compares ids ignoring case and removes only the first match; the break matters because
	 * listSize still holds the size from before the removal.
	 */
	protected void removeItemByProductId(String productId) {
		int listSize = this.storeItems.size();

		for (int i = 0; i < listSize; ++i) {
			if (this.storeItems.get(i).productId.equalsIgnoreCase(productId)) {
				this.storeItems.remove(i);
				break;
			}
		}
	}

	/**
	 * Keeps only items with a cross-promotion package, using the same index handling as the
	 * installed-package loop in removeOwnedItems.
	 */
	protected void removeItemsWithoutPackage() {
		for (int i = 0; i < this.storeItems.size();) {
			if (this.storeItems.get(i).crossPromoPackage.isEmpty()
					|| this.storeItems.get(i).crossPromoPackage
							.equalsIgnoreCase("")) {
				this.storeItems.remove(i);
			} else {
				i += 1;
			}
		}
	}

	/**
	 * A package counts as installed when the package manager can return a launch intent for it, so
	 * an installed app with no launchable activity counts as not installed.
	 */
	protected boolean isPackageInstalled(String pkgName) {
		return (this.getPackageManager().getLaunchIntentForPackage(pkgName) != null);
	}

	/**
	 * Runs on the background thread of LoadStoreTask. It clears the list, requests the configured
	 * number of ads (the all-access count when isUnlocked) and replaces storeItems with the parsed
	 * items. When the request returns no ads, the list stays cleared. An exception from the
	 * request sends the user to Settings and finishes the activity.
	 */
	public void loadStoreItems() {
		int numItemsInitiallyNeeded = 0;

		if (this.storeItems != null && this.storeItems.size() > 0) {
			this.storeItems.clear();
		}

		// Get the num of items to be loaded from config file.
		int storeCount = Integer.parseInt(this.getResources().getString(
				R.string.store_item_count));
		// The resource strings hold plain integers; Integer.parseInt turns them into the requested
		// ad count.
		numItemsInitiallyNeeded = storeCount;

		if (this.isUnlocked) {
			numItemsInitiallyNeeded = Integer.parseInt(this.getResources()
					.getString(R.string.store_item_count_all_access));
		}

		try {
			List<Ad> ads = null;

			ads = AdRequest.getInstance().requestAds(this, "Marvel Store",
					numItemsInitiallyNeeded, "store");

			if (ads != null && ads.size() > 0) {
				this.storeItems = (ArrayList<MarvelStore$StoreItem>) this
						.parseAdItems(ads);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// In case of failure we need to simply close the store activity,
			// and open up the settings menu.
			this.openSettingsAndFinish();
		}

		System.out.println("");
	}

	/**
	 * Requests the cross-sell ads and appends the parsed items after the existing storeItems.
	 * LoadStoreTask calls this after sorting or weekly filtering, so cross-sell items are neither
	 * reordered nor filtered and sit at the end of the list.
	 */
	public void loadCrossSellItems() {
		// Get the num of items to be loaded from config file.
		int storeCountCsRequired = Integer.parseInt(this.getResources()
				.getString(R.string.store_cross_sell_item_count));

		try {
			List<Ad> ads = null;

			ads = AdRequest.getInstance().requestAds(this,
					"Marvel Cross Sell Store", storeCountCsRequired, "store");

			if (ads != null && ads.size() > 0) {
				this.crossSellItems = (ArrayList<MarvelStore$StoreItem>) this
						.parseAdItems(ads);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// In case of failure we need to simply close the store activity,
			// and open up the settings menu.
			this.openSettingsAndFinish();
		}

		if (this.crossSellItems != null && this.crossSellItems.size() > 0) {
			boolean didAdd = this.storeItems.addAll(this.crossSellItems);
			System.out.println("Added cross sell items to list: " + didAdd);
		}
	}

	/**
	 * Turns each ad into a MarvelStore$StoreItem. The ad's type attribute is parsed as JSON whose
	 * "extras" array holds name/value pairs; names are matched ignoring case and unknown names are
	 * ignored. storeItemCount is set to the number of ads, which sortItemsByPage relies on. If an
	 * ad fails to parse, the exception is caught and the items built so far are returned, or null
	 * when none were built.
	 */
	private List<MarvelStore$StoreItem> parseAdItems(List<Ad> ads) {
		ArrayList<MarvelStore$StoreItem> storeItems = null;

		try {
			if (ads.size() != 0) {
				// Set the num of store items.
				this.storeItemCount = ads.size();
				for (int i = 0; i < ads.size(); i++) {
					JSONObject obj = new JSONObject(ads.get(i).getAdTypeAttr());
					JSONArray extras = obj.getJSONArray("extras");

					MarvelStore$StoreItem newItem = new MarvelStore$StoreItem(this);
					for (int j = 0; j < extras.length(); j++) {
						if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("product_id")) {
							newItem.productId = extras.getJSONObject(j)
									.getString("value");
						} else if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("cross_promo_package")) {
							newItem.crossPromoPackage = extras.getJSONObject(j)
									.getString("value");
						} else if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("ga_screen_name")) {
							newItem.screenName = extras.getJSONObject(j)
									.getString("value");
						} else if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("required_app_version_code")) {
							// required_app_version_code is read as a JSON int, while page_number
							// and schedule_id are read as strings and passed to Integer.parseInt.
							newItem.requiredVersionCode = extras
									.getJSONObject(j).getInt("value");
						} else if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("is_character_item")) {
							// Only the value "true", in any letter case, marks a character item.
							newItem.isCharacterItem = extras.getJSONObject(j)
									.getString("value")
									.equalsIgnoreCase("true");
						} else if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("page_number")) {
							newItem.page = Integer.parseInt(extras
									.getJSONObject(j).getString("value"));
						} else if (extras.getJSONObject(j).getString("name")
								.equalsIgnoreCase("schedule_id")) {
							newItem.scheduleId = Integer.parseInt(extras
									.getJSONObject(j).getString("value"));
						}
					}

					// The image URL comes from the ad itself, not from the extras.
					newItem.imageUrl = ads.get(i).getImage().getUrl();

					if (storeItems == null) {
						storeItems = new ArrayList<MarvelStore$StoreItem>();
					}

					// A non-zero page no larger than the current list size becomes the insert
					// index; otherwise the item is appended. With two items already parsed, page 1
					// goes to index 1 and shifts the old second item to index 2, while page 5 is
					// appended at index 2.
					if (newItem.page != 0 && newItem.page <= storeItems.size()) {
						storeItems.add(newItem.page, newItem);
					} else {
						storeItems.add(storeItems.size(), newItem);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storeItems;
	}

	// preload any store images
	final void preloadImages() {

		// Fills the shared ImageCache so that onStoreLoaded and animateItemChange can read bitmaps
		// by URL; only cache misses are downloaded.
		if (this.storeItems != null && this.storeItems.size() > 0) {

			String url = "";

			for (MarvelStore$StoreItem item : this.storeItems) {
				System.out.println("Load image " + item.screenName);
				url = item.imageUrl;
				// Get the store images.
				Bitmap b = ImageCache.getInstance(this).get(url);

				// On a miss, the bitmap is fetched with NetworkUtil.loadBitmap and stored under
				// the same URL.
				if (b == null) {
					b = NetworkUtil.loadBitmap(url);
					// Place the images in the cache.
					ImageCache.getInstance(this).put(url, b);
				}
			}
		}
	}

	/**
	 * Starts a pulsing scale on the purchase button on every focus change, whether focus is gained
	 * or lost. The button grows to 105 percent around a pivot at the centre of the info button's
	 * current size. Each half lasts pulseDurationFactor seconds (0.5 s, so 500 ms), the animation
	 * repeats forever (-1) and it reverses direction on each repeat (mode 2).
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		ScaleAnimation pulseAnimation = new ScaleAnimation(1, 1.05f, 1, 1.05f,
				this.infoButton.getWidth() / 2, this.infoButton.getHeight() / 2);
		pulseAnimation
				.setDuration((long) (this.pulseDurationFactor * 1000.0f));
		pulseAnimation.setRepeatCount(-1);
		pulseAnimation.setRepeatMode(2);
		pulseAnimation.setFillAfter(true);

		this.purchaseButton.startAnimation(pulseAnimation);
	}

	/**
	 * Acts on the item at currentIndex. An item with a cross-promotion package opens the market
	 * page for that package; any other item selects in-app billing and starts StoreFront with the
	 * item's product id. Both branches send an analytics event first and finish this activity
	 * afterwards.
	 */
	public void handlePurchaseBtnClick(View view) {
		if (!this.storeItems.get(this.currentIndex).crossPromoPackage.isEmpty()
				&& !this.storeItems.get(this.currentIndex).crossPromoPackage
						.equalsIgnoreCase("")) {

			EasyTracker tracker = (EasyTracker) SyvavoContext
					.createService(this, "analytic");
			EasyTracker
					.getTracker()
					.sendEvent("MARVEL_STORE_INTERACTION",
							"Click Cross-Sell Button",
							"click cross-sell "
									+ this.storeItems.get(this.currentIndex).crossPromoPackage,
							Long.valueOf(0L));

			// The market address is a resource prefix with the package name appended.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(this.getResources().getString(
							R.string.market_pkg_lAddr)
							+ this.storeItems.get(this.currentIndex).crossPromoPackage));
			this.startActivity(intent);
			this.finish();
		} else {
			// User has clicked to buy the current item shown in the store page.
			EasyTracker tracker = (EasyTracker) SyvavoContext
					.createService(this, "analytic");
			EasyTracker
					.getTracker()
					.sendEvent("MARVEL_STORE_INTERACTION",
							"Click Purchase Button",
							"click purchase "
									+ this.storeItems.get(this.currentIndex).productId,
							Long.valueOf(0L));

			// First set billing type to in-app.
			StoreFront.setBillingType(BILLING_TYPE.INAPP_BILLING);

			// Intent for starting the store front activity where the purchase
			// is made.
			Intent intent = new Intent(this, StoreFront.class);
			intent.putExtra("purchase_id",
					this.storeItems.get(this.currentIndex).productId);
			// whether any store item requires a newer app version
			intent.putExtra("requestUpdateAfterPurchase",
					this.doesAppNeedUpdate2());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Uses the same cross-promotion branch as handlePurchaseBtnClick. The other branch differs by
	 * selecting subscription billing and sending the fixed subscription id from resources as
	 * purchase_id, while the analytics label still names the item's product id.
	 */
	public void handleSubscriptionButtonClick(View view) {
		if (!this.storeItems.get(this.currentIndex).crossPromoPackage.isEmpty()
				&& !this.storeItems.get(this.currentIndex).crossPromoPackage
						.equalsIgnoreCase("")) {

			EasyTracker tracker = (EasyTracker) SyvavoContext
					.createService(this, "analytic");
			EasyTracker
					.getTracker()
					.sendEvent("MARVEL_STORE_INTERACTION",
							"Click Cross-Sell Button",
							"click cross-sell "
									+ this.storeItems.get(this.currentIndex).crossPromoPackage,
							Long.valueOf(0L));

			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(this.getResources().getString(
							R.string.market_pkg_lAddr)
							+ this.storeItems.get(this.currentIndex).crossPromoPackage));
			this.startActivity(intent);
			this.finish();
		} else {
			// User has clicked to subscribe from the store page.
			EasyTracker tracker = (EasyTracker) SyvavoContext
					.createService(this, "analytic");
			EasyTracker
					.getTracker()
					.sendEvent("MARVEL_STORE_INTERACTION",
							"Click Subscription Button",
							"click subscription "
									+ this.storeItems.get(this.currentIndex).productId,
							Long.valueOf(0L));

			// First set billing type to subscription.
			StoreFront.setBillingType(BILLING_TYPE.SUBSCRIPTION_BILLING);

			// Intent for starting the store front activity where the purchase
			// is made.
			Intent intent = new Intent(this, StoreFront.class);
			intent.putExtra("purchase_id", this.getResources().getString(
					R.string.specified_subscription_id));
			// whether any store item requires a newer app version
			intent.putExtra("requestUpdateAfterPurchase",
					this.doesAppNeedUpdate2());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Compares the installed versionCode with each item's requiredVersionCode and returns true at
	 * the first item that needs more. Installed 12 with items requiring 0, 10 and 14 gives true at
	 * the third item. If the package lookup fails, currentVersion stays 0, so any item with a
	 * positive requirement makes this true.
	 */
	protected boolean doesAppNeedUpdate2() {
		boolean updateRequired = false;
		int currentVersion = 0;
		// check version of app currently installed
		try {
			currentVersion = this
					.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			System.out
					.println("EXCEPTION in MarvelStore::doesAppNeedUpdate() while checking application version code!");
			System.out.println(e.getMessage());
		}

		// if any item requires a version above what is currently installed,
		// return true
		if (this.storeItems != null && this.storeItems.size() > 0) {
			for (int i = 0, len = this.storeItems.size(); i < len; ++i) {
				if (currentVersion < this.storeItems.get(i).requiredVersionCode) {
					updateRequired = true;

					break;
				}
			}
		}

		return updateRequired;
	}

	/**
	 * Opens Settings without finishing the store, unlike openSettingsAndFinish.
	 */
	public void handleSettingsIconClick(View view) {
		EasyTracker tracker = (EasyTracker) SyvavoContext
				.createService(this, "analytic");
		EasyTracker.getTracker().sendEvent("STORE_INTERACTION", "Click Settings Icon",
				"settings", Long.valueOf(0L));

		Intent intent = new Intent(this, Settings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * Arrow clicks do not check isSingleItem; onStoreLoaded makes both arrows invisible in that
	 * case instead.
	 */
	public void handleLeftArrowClick(View view) {
		EasyTracker tracker = (EasyTracker) SyvavoContext
				.createService(this, "analytic");
		EasyTracker.getTracker().sendEvent("STORE_INTERACTION", "Click Left Arrow",
				"goto left item", Long.valueOf(0L));

		this.showPreviousItem();
	}

	public void handleRightArrowClick(View view) {
		EasyTracker tracker = (EasyTracker) SyvavoContext
				.createService(this, "analytic");
		EasyTracker.getTracker().sendEvent("STORE_INTERACTION", "Click Right Arrow",
				"goto right item", Long.valueOf(0L));

		this.showNextItem();
	}

	/**
	 * A rightward fling shows the previous item and a leftward fling shows the next one; both are
	 * ignored when only one item is loaded.
	 */
	public void onSwipeRight() {
		if (!this.isSingleItem) {
			EasyTracker tracker = (EasyTracker) SyvavoContext
					.createService(this, "analytic");
			EasyTracker.getTracker().sendEvent("STORE_INTERACTION", "Swipe Right",
					"goto right item", Long.valueOf(0L));

			this.showPreviousItem();
		}
	}

	public void onSwipeLeft() {
		if (!this.isSingleItem) {
			EasyTracker tracker = (EasyTracker) SyvavoContext
					.createService(this, "analytic");
			EasyTracker.getTracker().sendEvent("STORE_INTERACTION", "Swipe Left",
					"goto left item", Long.valueOf(0L));

			this.showNextItem();
		}
	}

	/**
	 * Wraps past the end: with three items, index 2 becomes 3 and then 0.
	 */
	public void showNextItem() {
		++this.currentIndex;

		if (this.currentIndex >= this.storeItems.size()) {
			// Wrap around to show the first item.
			this.currentIndex = 0;
		}

		this.animateItemChange(false);
	}

	/**
	 * Wraps before the start: index 0 becomes -1 and then size - 1, which is 2 with three items.
	 */
	public void showPreviousItem() {
		--this.currentIndex;

		if (this.currentIndex < 0) {
			// Wrap around to show the last item.
			this.currentIndex = this.storeItems.size() - 1;
		}

		this.animateItemChange(true);
	}

	/**
	 * Expects currentIndex to already point at the item to show. The view not currently shown
	 * receives that item's bitmap and slides in over the other one. goRight true (from
	 * showPreviousItem) plays northslide_in on the old view and wesslide_in on the new one; false
	 * plays southslide_in and eastslide_in. currentItemView then switches to the incoming view.
	 */
	public void animateItemChange(boolean goRight) {
		Animation slideInFromNorthAnim = AnimationUtils.loadAnimation(this,
				R.anim.northslide_in);
		Animation slideInFromSouthAnim = AnimationUtils.loadAnimation(this,
				R.anim.southslide_in);
		Animation slideInFromWestAnim = AnimationUtils.loadAnimation(this,
				R.anim.wesslide_in);
		Animation slideInFromEastAnim = AnimationUtils.loadAnimation(this,
				R.anim.eastslide_in);

		this.playSwipeSound();

		if (this.currentItemView == this.firstItemView) {
			// peek checks whether the URL recorded on the incoming view is still cached. If it is
			// not, that view's old bitmap is recycled and the new image is obtained through load;
			// otherwise get is used.
			if (ImageCache.getInstance(this).peek(this.secondItemView.imageUrl) == null) {
				if (this.secondItemView.bitmap != null) {
					this.secondItemView.bitmap.recycle();
					this.secondItemView.bitmap = null;
					System.gc();
				}

				this.secondItemView.bitmap = ImageCache.getInstance(this).load(
						this.storeItems.get(this.currentIndex).imageUrl);
				this.secondItemView.imageView
						.setImageBitmap(this.secondItemView.bitmap);
			} else {
				this.secondItemView.bitmap = ImageCache.getInstance(this).get(
						this.storeItems.get(this.currentIndex).imageUrl);
				this.secondItemView.imageView
						.setImageBitmap(this.secondItemView.bitmap);
			}

			this.firstItemView.imageView
					.startAnimation(goRight ? slideInFromNorthAnim
							: slideInFromSouthAnim);
			// Raising the incoming view puts it above the outgoing one, so it draws on top during
			// and after its slide.
			this.secondItemView.imageView.bringToFront();
			this.secondItemView.imageView.startAnimation(goRight ? slideInFromWestAnim
					: slideInFromEastAnim);

			this.currentItemView = this.secondItemView;
		} else {
			if (ImageCache.getInstance(this).peek(this.firstItemView.imageUrl) == null) {
				if (this.firstItemView.bitmap != null) {
					this.firstItemView.bitmap.recycle();
					this.firstItemView.bitmap = null;
					System.gc();
				}

				this.firstItemView.bitmap = ImageCache.getInstance(this).load(
						this.storeItems.get(this.currentIndex).imageUrl);
				this.firstItemView.imageView
						.setImageBitmap(this.firstItemView.bitmap);
			} else {
				this.firstItemView.bitmap = ImageCache.getInstance(this).get(
						this.storeItems.get(this.currentIndex).imageUrl);
				this.firstItemView.imageView
						.setImageBitmap(this.firstItemView.bitmap);
			}

			this.secondItemView.imageView
					.startAnimation(goRight ? slideInFromNorthAnim
							: slideInFromSouthAnim);
			this.firstItemView.imageView.bringToFront();
			this.firstItemView.imageView.startAnimation(goRight ? slideInFromWestAnim
					: slideInFromEastAnim);

			this.currentItemView = this.firstItemView;
		}

		// Bring all the required ui elements front.
		this.leftArrowButton.bringToFront();
		// Raising an image view puts it above every sibling, so the arrows, action buttons and
		// badge are raised again here to stay visible over the images.
		this.rightArrowButton.bringToFront();
		this.actionButtonContainer.bringToFront();
		this.infoButton.bringToFront();
		this.purchaseButton.bringToFront();
		this.badgeImage.bringToFront();

		// Analytics and buttons are refreshed only after currentIndex and the view order are
		// settled, because both read the item at currentIndex.
		this.trackItemView();
		this.updateActionButtons();
	}

	/**
	 * Rebuilds the action button row from the item at currentIndex, removing all views first so no
	 * button is added twice. A cross-promotion item gets only the purchase button, with the
	 * view-in-location image and padding. A character item gets the info and purchase buttons with
	 * no padding. Any other item with a positive scheduleId gets no buttons, and the rest get only
	 * the purchase button with padding.
	 */
	protected void updateActionButtons() {
		if (!this.storeItems.get(this.currentIndex).crossPromoPackage
				.isEmpty()
				&& !this.storeItems.get(this.currentIndex).crossPromoPackage
						.equalsIgnoreCase("")) {
			// show only the "View in location button".
			this.actionButtonContainer.removeAllViews();
			this.actionButtonContainer.addView(this.purchaseButton);
			this.infoButton.setAnimation(this.hiddenAnimation);

			this.purchaseButton.setImageDrawable(this.getResources()
					.getDrawable(R.drawable.view_in_location_button));
			// Converts 15 dp to pixels for the current screen; at a density of 2.0 this gives 30
			// px.
			int pad = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
							.getDisplayMetrics());
			this.purchaseButton.setPadding(pad, pad, pad, pad);
		} else if (this.storeItems.get(this.currentIndex).isCharacterItem) {
			// show the info and purchase button.
			this.actionButtonContainer.removeAllViews();
			this.actionButtonContainer.addView(this.infoButton);
			this.actionButtonContainer.addView(this.purchaseButton);

			this.infoButton.setImageDrawable(this.getResources().getDrawable(
					R.drawable.info_button));
			this.infoButton.setAnimation(this.visibleAnimation);
			this.infoButton.bringToFront();

			this.purchaseButton.setImageDrawable(this.getResources()
					.getDrawable(R.drawable.already_subscribed_btn));
			this.purchaseButton.setPadding(0, 0, 0, 0);
		} else {

			// Check if there is a weekly unlock item.
			if (this.storeItems.get(this.currentIndex).scheduleId > 0) {

				this.actionButtonContainer.removeAllViews();

			} else {

				this.actionButtonContainer.removeAllViews();
				this.actionButtonContainer.addView(this.purchaseButton);
				this.infoButton.setAnimation(this.hiddenAnimation);
				this.purchaseButton.setImageDrawable(this.getResources()
						.getDrawable(R.drawable.already_subscribed_btn));
				int pad = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
								getResources().getDisplayMetrics());
				this.purchaseButton.setPadding(pad, pad, pad, pad);
			}

		}
	}

	/**
	 * Sends a screen view named by the item's ga_screen_name extra; items without one send
	 * nothing, and an empty list is skipped before get(currentIndex) is reached.
	 */
	protected void trackItemView() {
		if (!this.storeItems.isEmpty()) {
			String screenName = this.storeItems.get(this.currentIndex).screenName;

			if (!screenName.isEmpty() && !screenName.equalsIgnoreCase("")) {
				EasyTracker tracker = (EasyTracker) SyvavoContext
						.createService(this, "analytic");

				EasyTracker.getTracker().sendView(screenName);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector first, so flings
		// trigger swipes while the normal handling still runs.
		this.gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Dismisses a loading dialog that is still showing before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.cancel();
			this.loadingDialog = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Creates a new dialog and load task on every resume, so the item list is reloaded each time
	 * the store comes back to the foreground. The dialog is only configured here; the task's
	 * onPreExecute shows it and onStoreLoaded cancels it.
	 */
	@Override
	protected void onResume() {
		// Show loading dialog.
		this.loadingDialog = new ProgressDialog(this);
		this.loadingDialog.setCancelable(false);
		this.loadingDialog.setMessage("Loading ....");

		MarvelStore$LoadStoreTask task = new MarvelStore$LoadStoreTask(this,
				this.loadingDialog);
		// new Void[0] passes no arguments, and loadStoreData does not read them.
		task.execute(new Void[0]);

		super.onResume();
	}

	/**
	 * A network counts as available while it is still connecting, not only once connected; a null
	 * active network means none.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Starts Settings as a new task and finishes the store. It is called from onCreate, from
	 * LoadStoreTask.onStoreLoaded when no items remain, and from loadStoreItems and
	 * loadCrossSellItems when an ad request throws.
	 */
	final void openSettingsAndFinish() {
		Intent intent = new Intent(this, Settings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		this.finish();
	}

	private void playSwipeSound() {
		if (this.isSoundLoaded) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			float actualVolume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			float maxVolume = (float) audioManager
					.getStreamMaxVolume(AudioManager.STREAM_RING);
			// Volume is the ring stream's level as a fraction of its maximum, so level 5 of 7
			// gives about 0.71, applied equally to both channels; play then uses priority 1, no
			// loop and normal rate.
			final float volume = actualVolume / maxVolume;

			Log.v("Volume", volume + "");

			// Play the sound with the correct volume
			this.soundPool.play(swipeSoundId, volume, volume, 1, 0, 1f);
		}
	}

	// Sort the items on the Page attribute.
	final void sortItemsByPage() {
		// Sorts by page in ascending order with a simple exchange sort over the first
		// storeItemCount positions: for each i, any later item with a smaller page is swapped into
		// i. Pages [3, 1, 2] become [1, 3, 2] at i=0 and [1, 2, 3] at i=1. storeItemCount comes
		// from parseAdItems, so this runs before cross-sell items are appended.
		MarvelStore$StoreItem item;

		for (int i = 0; i < this.storeItemCount; i++) {
			for (int j = i; j < this.storeItemCount; j++) {
				if (this.storeItems != null && this.storeItems.size() > 0) {
					if (this.storeItems.get(i).page > this.storeItems.get(j).page) {
						item = this.storeItems.get(j);

						this.storeItems.set(j, this.storeItems.get(i));
						this.storeItems.set(i, item);
					}
				}
			}
		}
	}

	// Filter the items as per the scheduling config file.
	final void filterByWeeklySchedule() {
		// Builds a new list in the order of the pending weeks from UnlockScheduler: for each week
		// it takes the first item whose scheduleId equals that week, and items that match no
		// pending week are dropped. With no pending weeks the list stays empty until
		// loadCrossSellItems appends to it.
		List<UnlockScheduler$WeeklyItems> items = UnlockScheduler
				.getPendingWeeks(this.appContext);
		ArrayList<MarvelStore$StoreItem> arrlList = new ArrayList<MarvelStore$StoreItem>();

		if (items != null && items.size() > 0) {
			for (UnlockScheduler$WeeklyItems weeklyItem : items) {

				if (this.storeItems != null && this.storeItems.size() > 0) {
					for (MarvelStore$StoreItem arrItem : this.storeItems) {
						if (arrItem.scheduleId == weeklyItem.week) {
							arrlList.add(arrItem);
							break;
						}
					}
				}
			}
		}
		// Replaces the field with the new list instead of filtering the old one in place.
		this.storeItems = arrlList;
	}
}
