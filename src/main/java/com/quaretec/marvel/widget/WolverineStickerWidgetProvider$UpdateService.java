/*
 * Keeps this sticker widget's image and tap target current by rebuilding RemoteViews each time it
 * is started with its own update action. onStart stops the service if the provider has disabled
 * the widget; otherwise pushUpdate builds one view tree and sends it to every placed widget id.
 * Inside buildViews the bitmap step must come before the click step, because loading the bitmap
 * also decides whether the sticker is unlocked. The widget manager, ids and context are static
 * fields on the provider, set in its refreshWidgetState before this service can do any work.
 */
package com.quaretec.marvel.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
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

import com.quaretec.marvel.activity.MarvelStore;
import com.quaretec.marvel.activity.Settings;
import com.quaretec.marvel.unlock.UnlockController;

public class WolverineStickerWidgetProvider$UpdateService extends Service
{
    private Application application;
    /**
     * Holds the currently decoded sticker so the next load can recycle it before decoding again.
     */
    private Bitmap stickerBitmap;
    /**
     * Written by loadStickerBitmap and read by bindClickIntent within the same build, which keeps
     * the image and the tap destination consistent.
     */
    private boolean stickerUnlocked;

    protected int offsetX = 0;
    protected int offsetY = 0;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // widgetEnabled is cleared by the provider's onDisabled, after which every start request
        // ends with stopSelf.
        if (!WolverineStickerWidgetProvider.widgetEnabled)
        {
            stopSelf();
        }
        else
        { // todo use the super method?
            if (intent != null)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    // Only this sticker's update action triggers a redraw. Null intents, null
                    // actions and other actions leave the service running without touching the
                    // widgets.
                    if (action.equals("com.quaretec.marvel.widget.UPDATE_WOLVERINE_STICKER_SERVICE"))
                        pushUpdate(WolverineStickerWidgetProvider.firstWidgetId);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The widgetId argument serves only as the PendingIntent request code, and every id in the
     * provider's appWidgetIds receives the same views. That array has to be set by
     * refreshWidgetState first, since looping over a null array throws.
     */
    public void pushUpdate(int widgetId)
    {
        application = getApplication();
        RemoteViews customViews = buildViews(this, widgetId);

        for (int i : WolverineStickerWidgetProvider.appWidgetIds)
        {
            WolverineStickerWidgetProvider.appWidgetManager.updateAppWidget(i, customViews);
        }
    }

    public RemoteViews buildViews(Context context, int widgetId)
    {
        RemoteViews customViews = new RemoteViews(context.getPackageName(), 2130903074);

        // The order matters: bindClickIntent reads stickerUnlocked, which bindStickerImage
        // refreshes through loadStickerBitmap.
        showImageViews(customViews);
        bindStickerImage(customViews, widgetId);
        bindClickIntent(context, customViews, widgetId);

        return customViews;
    }

    public void bindStickerImage(RemoteViews customViews, int widgetId)
    {
        loadStickerBitmap();

        // Only large-size screens use the first height resource. Small, normal and extra-large
        // screens take the second. Both values are dp, and scaleBitmap converts them to pixels.
        if ((WolverineStickerWidgetProvider.widgetContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int height = WolverineStickerWidgetProvider.widgetContext.getResources().getInteger(2131427330);
            customViews.setImageViewBitmap(2131165255, scaleBitmap(stickerBitmap, height, WolverineStickerWidgetProvider.widgetContext));
        }
        else
        {
            int height = WolverineStickerWidgetProvider.widgetContext.getResources().getInteger(2131427331);
            customViews.setImageViewBitmap(2131165255, scaleBitmap(stickerBitmap, height, WolverineStickerWidgetProvider.widgetContext));
        }
    }

    public int dpToPx(DisplayMetrics displayMetrics, float dp)
    {
        // The dp value is multiplied by the screen density and truncated, so 10.5 dp at density
        // 1.5 becomes 15 px rather than 15.75.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public Bitmap scaleBitmap(Bitmap bm, int dp, Context context)
    {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = dpToPx(metrics, dp);

        // Width follows the same factor as height so the proportions stay fixed. A 300x600 image
        // at 100 dp on a density-2.0 screen becomes 200 px high and 300*200/600 = 100 px wide. The
        // multiplication is done in int before dividing as double.
        int width = (int) ((double) (bm.getWidth() * height) / bm.getHeight());

        Bitmap bMapScaled = Bitmap.createScaledBitmap(bm, width, height, true);

        return bMapScaled;
    } // end scaleBitmap

    private void showImageViews(RemoteViews customViews)
    {
        customViews.setViewVisibility(2131165254, View.VISIBLE);
        customViews.setViewVisibility(2131165255, View.VISIBLE);
    }

    public void bindClickIntent(Context context, RemoteViews customViews, int widgetId)
    {
        if (stickerUnlocked)
        {
            Intent configurationActivity = new Intent(context, Settings.class);
            configurationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An unlocked sticker opens the Settings activity. NEW_TASK is required because the
            // widget launches it from outside any activity task.
            customViews.setOnClickPendingIntent(2131165255,
                    PendingIntent.getActivity(context, widgetId, configurationActivity, 0));
        }
        else
        {
            // A locked sticker leads to the store activity instead, using the same widgetId
            // request code.
            Intent configurationActivity = new Intent(WolverineStickerWidgetProvider.widgetContext, MarvelStore.class);
            configurationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customViews.setOnClickPendingIntent(2131165255,
                    PendingIntent.getActivity(context, widgetId, configurationActivity, 0));
        }
    } // end bindClickIntent

    public void loadStickerBitmap()
    {
        // With no provider context, the method returns without change, so stickerBitmap and
        // stickerUnlocked keep whatever they held before.
        if (WolverineStickerWidgetProvider.widgetContext != null)
        {
            // check if the sticker is unlocked
            stickerUnlocked = WolverineStickerWidgetProvider.unlocked
                    || UnlockController.isItemUnlocked(WolverineStickerWidgetProvider.widgetContext, "wolverine_sticker1");

            if (stickerBitmap != null)
            {
                // Recycling before decoding the next image keeps repeated updates from holding two
                // full bitmaps at once.
                stickerBitmap.recycle();
                stickerBitmap = null;
            }

            // The locked and unlocked states use different raw resources. The locked id is shared
            // with the other sticker service.
            if (!stickerUnlocked)
            {
                stickerBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                        2130837678));
            }
            else
            {
                stickerBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                        2130837679));
            }
        }
    } // end loadStickerBitmap

} // end WolverineStickerWidgetProvider$UpdateService
