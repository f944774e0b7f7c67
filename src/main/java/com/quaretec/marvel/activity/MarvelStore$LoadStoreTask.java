package com.quaretec.marvel.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.syvavo.ads.util.ImageCache;

import java.util.Calendar;

// Async task for loading the store items, need to show the progress dialog.
public class MarvelStore$LoadStoreTask extends AsyncTask {
	
	/**
	 * Activity this task loads and updates; all work goes through its fields and methods.
	 */
	final MarvelStore store;
	ProgressDialog dialog;

	public MarvelStore$LoadStoreTask(MarvelStore store, ProgressDialog dialog) {
		this.store = store;
		this.dialog = dialog;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		// The task is started with a Void[] array, so this cast holds. This runs off the main
		// thread, so nothing reached from here may touch views.
		return loadStoreData((Void[]) args);
	}

	@Override
	public void onPostExecute(Object result) {
		// Runs on the main thread once loading ends; the result is always null.
		onStoreLoaded((Void) result);
	}

	@Override
	public void onPreExecute() {
		// Not cancellable, so the user cannot dismiss it while items are still loading.
		this.dialog.setCancelable(false);
		this.dialog.setMessage("Loading ....");
		this.dialog.show();
	}

	protected Void loadStoreData (Void... args) {
		this.store.loadStoreItems();

		// Unlocked users only get the items of the pending weekly schedule,
		// otherwise the items are sorted by page number.
		if (!this.store.isUnlocked) {
			this.store.sortItemsByPage();
		} else {
			this.store.filterByWeeklySchedule();
		}

		// Load the cross sell items.
		this.store.loadCrossSellItems();

		// Preload the images and place them in cache.
		this.store.preloadImages();

		// Nothing to return here, so return null.
		return null;
	}

	public  void onStoreLoaded (Void unused) {

		// Remove owned items ...
		this.store.removeOwnedItems();

		// Every item was removed as owned, installed or unscheduled, so the store records that it
		// is empty and closes.
		if (this.store.storeItems.isEmpty()) {
			Calendar refreshDate = Calendar.getInstance();
			refreshDate.setFirstDayOfWeek(Calendar.MONDAY);
			refreshDate.setMinimalDaysInFirstWeek(4);
			// Only the date fields are set, so refreshDay is just today's day of the month, 1 to
			// 31; for example it is 17 on the 17th. The week settings do not change it.
			refreshDate.set(refreshDate.get(Calendar.YEAR),
					refreshDate.get(Calendar.MONTH),
					refreshDate.get(Calendar.DAY_OF_MONTH));
			int refreshDay = refreshDate.get(Calendar.DAY_OF_MONTH);

			SharedPreferences settings = this.store
					.getSharedPreferences("marvel_settings",
							MarvelStore.MODE_PRIVATE);
			settings.edit()
					.putInt("lastMarvelStoreUpdateCheck",
							refreshDay).commit();
			settings.edit().putBoolean("isMarvelStoreEmpty", true).commit();

			this.store.openSettingsAndFinish();
			
			if (this.store.loadingDialog != null
					&& this.store.loadingDialog.isShowing()) {
				this.store.loadingDialog.cancel();
				this.store.loadingDialog = null;
			}

			this.store.finish();
		} else {
			// Mark that there are items in store.
			this.store.getSharedPreferences("marvel_settings",
					MarvelStore.MODE_PRIVATE).edit()
					.putBoolean("isMarvelStoreEmpty", false).commit();

			// Separates a match at index 0 from no match at all.
			boolean hasAdjustedInitialIndex = false;

			// If a preselected product id is set, start at that product,
			// otherwise at 0.
			if (MarvelStore.preselectedProductId != null
					&& !MarvelStore.preselectedProductId.isEmpty()) {
				int listCount = this.store.storeItems.size();

				for (int i = 0; i < listCount; ++i) {
					// Compared without case; the first matching item wins.
					if (this.store.storeItems.get(i).productId
							.equalsIgnoreCase(MarvelStore.preselectedProductId)) {
						this.store.currentIndex = i;
						hasAdjustedInitialIndex = true;
						break;
					}
				}
			}

			// Default to the first item.
			if (!hasAdjustedInitialIndex) {
				this.store.currentIndex = 0;
			}

			// Load the bitmap of the current item into the first view.
			this.store.firstItemView.bitmap = ImageCache.getInstance(this.store.appContext)
					.get(this.store.storeItems
							.get(this.store.currentIndex).imageUrl);
			// animateItemChange peeks this imageUrl in the cache to decide whether the bitmap may
			// be recycled, so it must name the bitmap the view holds.
			this.store.firstItemView.imageView
					.setImageBitmap(this.store.firstItemView.bitmap);
			this.store.firstItemView.imageUrl = this.store.storeItems
					.get(this.store.currentIndex).imageUrl;

			// Load the same bitmap into the second view.
			this.store.secondItemView.bitmap = ImageCache.getInstance(this.store.appContext)
					.get(this.store.storeItems
							.get(this.store.currentIndex).imageUrl);
			this.store.secondItemView.imageView
					.setImageBitmap(this.store.secondItemView.bitmap);
			this.store.secondItemView.imageUrl = this.store.storeItems
					.get(this.store.currentIndex).imageUrl;

			// The first swipe checks for firstItemView and loads the next item into
			// secondItemView.
			this.store.currentItemView = this.store.firstItemView;
			this.store.infoButton.setAnimation(this.store.visibleAnimation);
			this.store.purchaseButton.setAnimation(this.store.visibleAnimation);

			// Reads storeItems at currentIndex, so currentIndex must already be set.
			this.store.updateActionButtons();

			// Check if there is a weekly unlock item.
			if (this.store.storeItems.get(this.store.currentIndex).scheduleId > 0) {

				// Items with a scheduleId get no action buttons.
				this.store.actionButtonContainer.removeAllViews();
			}
		}

		// If there is only one item to be shown at the store then
		// disable the arrow functionality.
		if (this.store.storeItems.size() == 1) {
			// The swipe handlers do nothing while isSingleItem is set, and the arrows are hidden
			// to match.
			this.store.isSingleItem = true;
			this.store.leftArrowButton.setVisibility(View.INVISIBLE);
			this.store.rightArrowButton.setVisibility(View.INVISIBLE);
		} else {
			this.store.isSingleItem = false;
			this.store.leftArrowButton.setVisibility(View.VISIBLE);
			this.store.rightArrowButton.setVisibility(View.VISIBLE);
		}

		// This is the same dialog the task showed, so it is dismissed here once loading is done.
		if (this.store.loadingDialog != null
				&& this.store.loadingDialog.isShowing()) {
			this.store.loadingDialog.cancel();
			this.store.loadingDialog = null;
		}
	}
}
