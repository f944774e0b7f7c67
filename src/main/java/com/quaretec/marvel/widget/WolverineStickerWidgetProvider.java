/*
 * Handles the widget broadcasts for this sticker and keeps its state in static fields shared with
 * the update service: the context, widget manager, placed ids, first id and subscription state.
 * Every broadcast refreshes these fields in onReceive before the superclass dispatches it. This
 * means onUpdate, and the service it starts, always work with current ids. onEnabled and
 * onDisabled flip widgetEnabled, which the service checks before each redraw.
 */
package com.quaretec.marvel.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.EventTracker;
import com.quaretec.marvel.unlock.UnlockAdapter;

public class WolverineStickerWidgetProvider extends AppWidgetProvider
{
    // main thread, executed by callback

    static Context widgetContext;
    static AppWidgetManager appWidgetManager;
    static int[] appWidgetIds;
    /**
     * First placed widget id, or -1 when there are none. The service only uses it as a
     * PendingIntent request code.
     */
    static int firstWidgetId;
    static boolean widgetEnabled = true;
    /**
     * Set from the subscription check. When true, the sticker counts as unlocked even without its
     * own item unlock.
     */
    static boolean unlocked = false;

    private void refreshWidgetState(Context context)
    {
        widgetContext = context;

        appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                WolverineStickerWidgetProvider.class));

        unlocked = UnlockAdapter.isSubscribed(context);

        if (appWidgetIds != null && appWidgetIds.length > 0)
        {
            firstWidgetId = appWidgetIds[0];
        }
        else
        {
            firstWidgetId = -1;
        }
    } // end refreshWidgetState

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    } // end onDeleted

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        // Runs once the last instance is removed. widgetEnabled is cleared so that any later start
        // request stops the service immediately.
        context.stopService(new Intent(context, WolverineStickerWidgetProvider$UpdateService.class));

        widgetEnabled = false;
    } // end onDisabled

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        widgetEnabled = true;

        // in case android activate the widget but ad lib didn't start so far
        if (!AdInitializer.isInitialized(context))
        {
            // The ad library is started here only if it has not been started yet, so repeated
            // enables do not initialise it twice.
            AdInitializer.initialize(context);
        }

        EventTracker.trackWidgetStart(context);
    } // end onEnabled

    @Override
    public void onReceive(Context context, Intent intent)
    {
        refreshWidgetState(context);
        EventTracker.trackWidgetActive(context);

        String action = intent.getAction();
        // The preferences broadcast triggers a sticker refresh only while at least one widget is
        // placed.
        if (appWidgetIds != null && appWidgetIds.length > 0 && action != null)
        {
            if (action.equals("com.syvavo.event.preferences"))
            {
                // refresh the sticker after a preferences change
                context.startService(new Intent("com.quaretec.marvel.widget.UPDATE_WOLVERINE_STICKER_SERVICE"));
            }
        }

        // Dispatching to the superclass last ensures the callbacks it invokes see the statics
        // refreshed above.
        super.onReceive(context, intent);
    } // end onReceive

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts the update service through an implicit intent whose action the service compares
        // in onStart.
        context.startService(new Intent("com.quaretec.marvel.widget.UPDATE_WOLVERINE_STICKER_SERVICE"));
    } // end onUpdate
} // end WolverineStickerWidgetProvider
