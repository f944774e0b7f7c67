/*
 * Draws a home-screen sticker widget whose image and tap target depend on whether the sticker is
 * unlocked. The provider's onReceive refreshes shared static state on every broadcast: the
 * context, the widget manager, the installed ids and the subscription flag. onUpdate, or a
 * preferences broadcast, then starts the nested UpdateService by its action string. The service
 * reads that static state, decodes the locked or unlocked bitmap and scales it to a height taken
 * from an integer resource. It then pushes one RemoteViews to every installed id, unless the
 * enabled flag tells it to stop itself.
 */
package com.quaretec.marvel.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.EventTracker;
import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;
import com.quaretec.marvel.activity.Settings;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;

public class IronManStickerWidgetProvider extends AppWidgetProvider {
	/**
	 * Set by onEnabled and cleared by onDisabled; onStart reads it, so a service start that
	 * arrives after the last widget is removed stops without drawing.
	 */
	static boolean enabled = true;
	/**
	 * Copied from UnlockAdapter by refreshState on each broadcast; when true, the service treats
	 * the sticker as unlocked whatever the per-item check says.
	 */
	static boolean unlocked = false;
	/**
	 * This field and the ones below are written only by refreshState and read by UpdateService, so
	 * the service draws with whatever state the provider last received.
	 */
	static Context context;
	static AppWidgetManager widgetManager;
	static int[] widgetIds;
	static int widgetId;

	public static class UpdateService extends Service {
		private Application application;

		protected int cachedWidth = 0;
		protected int cachedHeight = 0;

		private Bitmap sticker;
		private boolean unlocked;

		@Override
		public void onCreate() {
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onStart(Intent intent, int startId) {

			if (!enabled) {
				stopSelf();
			} else if (intent != null) {
				String action = intent.getAction();

				if (action != null && action.equals("com.quaretec.marvel.widget.UPDATE_IRONMAN_STICKER_SERVICE")) {
					updateWidgets(widgetId);
				}
			}

		}

		/**
		 * One RemoteViews is built and the same object is applied to every id, so all instances
		 * show the same sticker and click target.
		 */
		public void updateWidgets(int widgetId) {
			application = getApplication();
			RemoteViews widgetView = buildViews(UpdateService.this, widgetId);

			for (int id : widgetIds) {
				widgetManager.updateAppWidget(id, widgetView);
			}
		}

		/**
		 * bindSticker has to run before bindClickIntent, because loadSticker inside it refreshes
		 * the unlocked field that picks the click target.
		 */
		public RemoteViews buildViews(Context context, int widgetId) {
			RemoteViews widgetViews = new RemoteViews(context.getPackageName(), 2130903074);

			/* Show images when updating */
			showImageViews(widgetViews);

			/* Add sticker to widget */
			bindSticker(widgetViews, widgetId);

			/* Bind intents */
			bindClickIntent(context, widgetViews, widgetId);

			return widgetViews;
		}
		
		public void bindSticker(RemoteViews widgetViews, int widgetId) {
			loadSticker();

			// Only screens in exactly the large size bucket use the first height resource; small,
			// normal and xlarge layouts all take the second.
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				widgetViews.setImageViewBitmap(R.id.imgSticker, scaleBitmap(sticker, context.getResources().getInteger(2131427330), context));
			} else {
				widgetViews.setImageViewBitmap(R.id.imgSticker, scaleBitmap(sticker, context.getResources().getInteger(2131427331), context));
			}
		}

		/**
		 * The result is truncated toward zero; for example, 100 dp at density 1.5 gives 150 px.
		 */
		public int dpToPx(DisplayMetrics displayMetrics, float dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		}

		/**
		 * Keeps the aspect ratio: for a 200x400 image and 100 dp at density 2, finalHeight is 200
		 * and the width is 200*200/400 = 100 px.
		 */
		public Bitmap scaleBitmap(Bitmap image, int height, Context context) {
			int finalHeight = dpToPx(context.getResources().getDisplayMetrics(), height);
			double scaledWidth = ((double) (image.getWidth() * finalHeight)) / image.getHeight();
			int finalWidth = (int) scaledWidth;
			return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
		}

		private void showImageViews(RemoteViews widgetViews) {
			widgetViews.setViewVisibility(R.id.imgWidgetBackground, View.VISIBLE);
			widgetViews.setViewVisibility(R.id.imgSticker, View.VISIBLE);
		}

		/**
		 * The two branches differ only in the target activity; using widgetId as the request code
		 * keeps PendingIntents made for different ids apart.
		 */
		public void bindClickIntent(Context context, RemoteViews widgetViews, int widgetId) {
			/* Open settings when unlocked, the store otherwise */
			if (unlocked) {
				Intent activityIntent = new Intent(context, Settings.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pending = PendingIntent.getActivity(context, widgetId, activityIntent, 0);
				widgetViews.setOnClickPendingIntent(R.id.imgSticker, pending);
			} else {
				Intent activityIntent = new Intent(IronManStickerWidgetProvider.context, MarvelStore.class); // MarvelStore
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pending = PendingIntent.getActivity(context, widgetId, activityIntent, 0);
				widgetViews.setOnClickPendingIntent(R.id.imgSticker, pending);
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * If the provider has not stored a context yet, this returns and leaves the previous
		 * bitmap and unlocked value in place.
		 */
		public void loadSticker() {

			if (context == null) {
				return;
			}

			unlocked = IronManStickerWidgetProvider.unlocked || UnlockController.isItemUnlocked(context, "ironman_sticker1");

			// Frees the bitmap decoded on the previous update before replacing it, so repeated
			// updates do not keep old pixel buffers.
			if (sticker != null) {
				sticker.recycle();
				sticker = null;
			}

			// The locked state decodes one raw resource and the unlocked state another, both at
			// full size until scaleBitmap resizes them.
			if (!unlocked) {
				sticker = BitmapFactory.decodeStream(getResources().openRawResource(2130837678));
			} else {
				sticker = BitmapFactory.decodeStream(getResources().openRawResource(2130837672));
			}
		}
	}

	private void refreshState(Context context) {
		IronManStickerWidgetProvider.context = context;
		widgetManager = AppWidgetManager.getInstance(context);
		widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, IronManStickerWidgetProvider.class));
		unlocked = UnlockAdapter.isSubscribed(context);
		// With no installed widgets, widgetId falls back to -1.
		if (widgetIds != null && widgetIds.length > 0) {
			widgetId = widgetIds[0];
		} else {
			widgetId = -1;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Runs when the last instance is removed: it stops the service and clears enabled so that any
	 * later start stops at once.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		context.stopService(new Intent(context, UpdateService.class));
		enabled = false;
	}

	/**
	 * Setting enabled again lets the service draw; the ads are initialized only if that has not
	 * been done yet.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		IronManStickerWidgetProvider.enabled = true;
		/* Initialize ads if we need to */
		if (!AdInitializer.isInitialized(context)) {
			AdInitializer.initialize(context);
		}
		EventTracker.trackWidgetStart(context);
	}

	/**
	 * refreshState runs before super.onReceive so that onUpdate and the service see the current
	 * ids, context and subscription state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		refreshState(context);
		EventTracker.trackWidgetActive(context);

		String action = intent.getAction();
		if (widgetIds != null && widgetIds.length > 0 && action != null && action.equals("com.syvavo.event.preferences")) {
			// The preferences broadcast redraws only when at least one widget exists; the service
			// intent carries only an action and is resolved by it.
			context.startService(new Intent("com.quaretec.marvel.widget.UPDATE_IRONMAN_STICKER_SERVICE"));
		}

		super.onReceive(context, intent);
	}

	/**
	 * appWidgetIds goes unused here because the service redraws every id that refreshState found.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		context.startService(new Intent("com.quaretec.marvel.widget.UPDATE_IRONMAN_STICKER_SERVICE"));
	}
}
