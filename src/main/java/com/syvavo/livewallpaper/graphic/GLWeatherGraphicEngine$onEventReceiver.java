/*
 * Broadcast receiver tied to a GLWeatherGraphicEngine. On the preferences event action, compared
 * without regard to case, it stops the engine's timer, reloads the city and its weather at once,
 * and then restarts the timer, which loads the weather once more straight away.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GLWeatherGraphicEngine$onEventReceiver extends BroadcastReceiver
{
     final GLWeatherGraphicEngine engine;

    /**
     * Constructor
     * 
     * @param engine
     */
    public GLWeatherGraphicEngine$onEventReceiver(GLWeatherGraphicEngine engine)
    {
        super();
        this.engine = engine;
    }

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *      android.content.Intent)
     */

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equalsIgnoreCase("com.homeapp.event.preferences"))
        {
            engine.stopTimer();
            engine.reloadCity();
            engine.startTimer();
        }
    }
}
