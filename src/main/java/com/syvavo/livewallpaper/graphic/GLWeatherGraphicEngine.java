/*
 * Plane engine whose texture follows the weather of the city stored in preferences. initScene
 * builds the plane through the superclass, registers a local receiver for the preferences event
 * and starts a daemon timer. The timer loads the weather immediately and then every 30 minutes.
 * Each load maps the reported condition to a texture name, selects that texture and marks the
 * engine dirty. draw then reloads the texture on the rendering side. destroyScene stops the timer
 * and unregisters the receiver.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.probe.weather.WeatherModel;
import com.syvavo.livewallpaper.probe.weather.WeatherReader;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import android.support.v4.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * GLWeatherGraphicEngine
 */
public class GLWeatherGraphicEngine extends GLPlaneGraphicEngine
{
    /**
     * The lock is static, so one lock is shared by every instance; it guards the check and update
     * of weatherCondition.
     */
    protected final static Object lock = new Object();

    /**
     * This is static, so a condition loaded by any instance is used by every instance's
     * createPlane. It is null until the first load, and then frame 0 of the current texture is
     * used.
     */
    protected static String weatherCondition = null;

    protected WeatherModel weather = null;

    protected BroadcastReceiver eventReceiver = null;

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long WEATHER_PERIOD_MILLIS = 30 * 60 * 1000;

    private Timer timer = null;

    protected String defaultCity = "New York";

    /**
     * Field initializers run after the super constructor, so getContext is usable here.
     * defaultCity is declared above this line, so it is already set when this runs.
     */
    protected String city = this.getContext().getSharedPreferences("livegarden_settings", 0)
            .getString("city", defaultCity);

    /**
     * Constructor
     * 
     * @param context
     * @param name
     */
    public GLWeatherGraphicEngine(Context context, String name)
    {
        super(context, name);
    }

    /**
     * initScene()
     * 
     * @see com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine#initScene(android.content.Context,
     *      com.syvavo.livewallpaper.scenario.GLGenericRenderer)
     */
    @Override
    public void initScene(Context context, GLGenericRenderer renderer)
    {
        super.initScene(context, renderer);
        eventReceiver = new GLWeatherGraphicEngine$onEventReceiver(this);
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, new IntentFilter("com.homeapp.event.preferences"));
        startTimer();
    }

    /**
     * createPlane
     * 
     * @see com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine#createPlane(float, float, int, float)
     */
    @Override
    protected void createPlane(float px, float py, int autoFillH, float scale)
    {
        // The texture is chosen by condition name once a weather load has happened; frame 0 is
        // always used.
        if (getCurrentTexture() == null)
        {
            setCurrentTexture(0);
        }
        int index = 0;
        AbstractBitmap ct = null;
        if (weatherCondition == null)
        {
            ct = getCurrentTexture().getFrame(index);
        }
        else
        {
            setCurrentTexture(weatherCondition);
            ct = getCurrentTexture().getFrame(index);
        }

        /* Get scene dimensions */
        SceneDimensions d = new SceneDimensions(getContext(), 60, getInitialPosZ(), scale);

        /* Get width and height in the scene */
        float width = d.percentToSceneWidth(px);
        float height = d.percentToSceneHeight(py);

        /*
         * RepeatCount is used only for autofill purpose so
         * if type of autofill is width it is calculated
         */
        int repeatCount = 1;

        // With width autofill the texture is repeated enough times to cover the width. For
        // example, a width of 1000 and a bitmap 256 wide give ceil(3.906) = 4 repeats.
        if (autoFillH == 1)
        {
            repeatCount = (int)Math.ceil(width / ct.loadBitmap(getContext()).getWidth()) + 0;
        }

        // Width and height are truncated to ints for the plane.
        plane = new SimplePlane((int)width, (int)height, 1, repeatCount, 1);
        plane.setX(d.percentToSceneWidthLandscape(getInitialPosX()));
        plane.setY(d.percentToSceneHeightLandscape(getInitialPosY()));
        plane.setZ(getInitialPosZ());
    }

    /**
     * 
     * @see com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine#destroyScene(android.content.Context,
     *      com.syvavo.livewallpaper.scenario.GLGenericRenderer)
     */
    @Override
    public void destroyScene(Context context, GLGenericRenderer renderer)
    {
        // The plane is torn down first, then the timer is stopped. The receiver is nulled after
        // unregistering, so a second destroyScene skips unregistering.
        super.destroyScene(context, renderer);
        stopTimer();
        if (eventReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
            eventReceiver = null;
        }
    }

    /**
     * draw
     * 
     * @see com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine#draw(android.content.Context,
     *      com.syvavo.livewallpaper.scenario.GLGenericRenderer, float)
     */
    @Override
    public State draw(Context context, GLGenericRenderer renderer, float elapsedRealtime)
    {
        // The dirty flag may be set from the timer thread by updateWeatherTexture. The texture
        // swap itself happens here during drawing. If there is no current texture the plane is
        // removed; if there is no plane yet the whole scene is initialised, which also registers
        // the receiver and starts the timer.
        if (isDirty())
        {
            if (plane != null)
            {
                if (getCurrentTexture() != null)
                {
                    reloadTexture(context, renderer);
                }
                else
                {
                    renderer.removeChild(plane);
                }
            }
            else
            {
                /* Initialize 2d scene */
                initScene(context, renderer);
            }
            setDirty(false);
        }
        return null;
    }

    /**
     * Loads the weather of the city now and then every 30 minutes, replacing a timer already
     * running.
     */
    public void startTimer()
    {
        // Any running timer is cancelled first, so at most one timer per engine schedules loads.
        stopTimer();
        // A daemon timer thread does not keep the process alive on its own.
        timer = new Timer("weather", true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                reloadCity();
            }
        }, 0, WEATHER_PERIOD_MILLIS);
    }

    /**
     * Stops the weather updates.
     */
    public void stopTimer()
    {
        if (timer != null)
        {
            // cancel drops the scheduled runs; a load that is already running may still finish.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reload weather information after preference city update
     */
    public void reloadCity()
    {
        // Read current city
        city = this.getContext().getSharedPreferences("livegarden_settings", 0).getString("city", defaultCity);
        // Reload weather information
        loadWeather(city);
    }

    /**
     * 
     * @param city
     */
    private void loadWeather(String city)
    {
        // Load weather information
        weather = WeatherReader.loadWeather(city).getWeather();
        // Update weather texture depending on weather model
        updateWeatherTexture();
    }

    /**
     * updateWeatherTexture
     */
    private void updateWeatherTexture()
    {
        synchronized (lock)
        {
            // Set default as sun
            String newWeather = "sun";

            // If weather information is available use it
            if (weather != null)
            {
                String homeappWeather = weather.getCondition();
                if (homeappWeather != null)
                {
                    // Names match without regard to case and map to texture names; for example
                    // "Mostly Cloudy" gives "mostly_cloudy" and "Icy" gives "ice".
                    if (homeappWeather.equalsIgnoreCase("Sunny"))
                    {
                        newWeather = "sun";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Rain"))
                    {
                        newWeather = "rain";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Overcast"))
                    {
                        newWeather = "overcast";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Mostly Cloudy"))
                    {
                        newWeather = "mostly_cloudy";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Partly Cloudy"))
                    {
                        newWeather = "partly_cloudy";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Cloudy"))
                    {
                        newWeather = "cloudy";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Snow"))
                    {
                        newWeather = "snow";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Icy"))
                    {
                        newWeather = "ice";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Storm"))
                    {
                        newWeather = "storm";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Thunderstorm"))
                    {
                        newWeather = "thunderstorm";
                    }
                    else if (homeappWeather.equalsIgnoreCase("Mist"))
                    {
                        newWeather = "mist";
                    }
                }
            }
            // Update texture only if the weather changed
            if (!newWeather.equalsIgnoreCase(weatherCondition))
            {
                weatherCondition = newWeather;
                // Set new texture
                setCurrentTexture(weatherCondition);
                // Marking the engine dirty makes the next draw call reload the texture.
                setDirty(true);
            }
        }
    }
}
