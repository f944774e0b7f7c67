/*
 * Drives a wallpaper scenario. The constructor builds the scenario from an id, falling back to a
 * raw build. Outside preview mode, start then registers broadcast receivers and notification
 * services; in preview mode it starts only the accelerometer. The renderer calls attachRenderer,
 * updateFrame, onWallpaperVisibility, onOffsetChanged and the input methods, which mostly delegate
 * to the Scenario, and updateFrame also advances the TweenManager. Service listeners and receivers
 * call back into onMessage, dispatchEvent and sendSensor. releaseRenderer ends everything by
 * clearing the database and calling stop, which shuts down the single-thread executor for good.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import aurelienribon.tweenengine.TweenManager;

import com.syvavo.livewallpaper.configuration.ConfigurationService;
import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.service.NotificationService;
import com.syvavo.livewallpaper.task.FetchRemoteScenarioTask;
import com.syvavo.livewallpaper.task.ScenarioValidatorTask;
import com.syvavo.livewallpaper.task.ScheduleTimerTask;
import com.syvavo.livewallpaper.tween.ATransformable3DTweenAccessor;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import rajawali.ATransformable3D;
import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.util.OnObjectPickedListener;

import android.support.v4.content.LocalBroadcastManager;
import aurelienribon.tweenengine.Tween;

public class ScenarioController implements OnObjectPickedListener {
    /**
     * Log tag, also used by RendererNotificationListener.
     */
    static final String TAG = ScenarioController.class.getName();
    Context context = null;
    Scenario scenario = null;
    /**
     * Every service started by start or registerServices is kept here so unregisterServices can
     * stop each one.
     */
    private ArrayList notificationServices = null;
    /**
     * Built by attachRenderer outside preview mode and handed to ScenarioValidatorTask; it stays
     * null until the first attach.
     */
    private ArrayList scheduleTasks = null;
    /**
     * A single worker thread for delayed fetch tasks. stop calls shutdownNow, after which the
     * executor accepts no new tasks.
     */
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Starting at -1 makes the first onWallpaperVisibility call exceed the interval, so it runs a
     * validation.
     */
    private long lastValidationTime = -1;
    private Random random = null;
    /**
     * Static, so every controller instance shares it; scheduleTimers resets it to zero.
     */
    private static int scheduleCounter = 0;
    private static int retryLimit = 5;
    private boolean previewMode = false;
    /**
     * Lets attachRenderer keep only the first renderer for sensor events.
     */
    private boolean firstRender = true;
    private GLGenericRenderer renderer = null;
    private static int initialState = 0;
    private AtomicBoolean pendingFlag = new AtomicBoolean(false);
    private BroadcastReceiver eventReceiver = null;
    private BroadcastReceiver mediaReceiver = null;
    private FetchRemoteScenarioTask fetchTask = null;
    /**
     * The gap between validation runs: 2 * 60 * 1000 = 120000 ms.
     */
    private static long validationIntervalMillis = 2 * 60 * 1000;
    /**
     * Advanced by updateFrame; tween accessors for GraphicEngine and ATransformable3D are
     * registered in the constructor.
     */
    protected final TweenManager tweenManager;

    /**
     * Create the new scenario using the scenario id
     *
     * @param pContext - context where this service will run
     * @param pScenarioId - unique scenario id for the requested scenario
     * @param pPreviewMode - true if this scenario will run in preview mode
     */
    public ScenarioController(Context pContext, String pScenarioId, boolean pPreviewMode) {
        this.context = pContext;
        notificationServices = new ArrayList();
        executor = new ScheduledThreadPoolExecutor(1);
        random = new Random();
        previewMode = pPreviewMode;
        firstRender = true;
        fetchTask = null;

        tweenManager = new TweenManager();
        // Tween.registerAccessor is static, so these registrations apply to every tween in the
        // process, not only to this controller's manager.
        Tween.registerAccessor(GraphicEngine.class, new GraphicEngineTweenAccessor());
        Tween.registerAccessor(ATransformable3D.class, new ATransformable3DTweenAccessor());
        Scheduler.getInstance().setController(this);

        // start comes last so that every field it reads, including previewMode and
        // notificationServices, is already set. A subclass override of createScenario runs here,
        // before the subclass constructor body.
        start(pScenarioId);

    }

    public void start(String pScenarioId) {
        // Create the scenario
        createScenario(pScenarioId);

        // Preview mode skips the receivers and the message services, so on stop only the services
        // list needs unwinding.
        if (!previewMode) {
            eventReceiver = new ScenarioController$onEventReceiver(this);
            LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver,
                    new IntentFilter("com.homeapp.event.child"));
            mediaReceiver = new ScenarioController$onEventReceiverSD(this);

            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media-mounted intents carry a file URI, and an IntentFilter with no data scheme
            // would not match them.
            filter.addDataScheme("file");
            context.registerReceiver(mediaReceiver, new IntentFilter(filter));

            registerServices();
            onInit();
        } else {
            // In preview mode only the scenario's accelerometer entries are started, so the
            // preview still gets filtered tilt events.
            ConfigurationService[] services = scenario.getServices();

            for (ConfigurationService service : services) {
                if (service.getName().equalsIgnoreCase("accelerometer")) {
                    NotificationService notificationService = (NotificationService) SyvavoContext
                            .createService(context, "accelerometer");
                    notificationService.start(context);
                    notificationService.setListener(new ScenarioController$AccelerometerListener(this));
                    notificationServices.add(notificationService);
                }
            }

        }
    }

    /**
     * Attaches the renderer to the scenario. The first renderer attached is
     * kept to receive sensor events.
     * 
     * @param pRenderer
     */
    public void attachRenderer(GLGenericRenderer pRenderer) {
        // Only the first renderer receives sensor events; later renderers are still attached to
        // the scenario.
        if (firstRender) {
            renderer = pRenderer;
            firstRender = false;
        }
        scenario.attachRenderer(context, pRenderer);
        // orientation is -1 on the first attach, so checkOrientation treats it as a change and
        // pauses the scene once. The next line stores the current value either way.
        checkOrientation();
        orientation = getContext().getResources().getConfiguration().orientation;
        if (!previewMode) {
            // Outside preview mode, each attach replaces scheduleTasks with a fresh list sized to
            // the schedule count.
            if (scenario.getSchedules().length > 0) {
                scheduleTasks = new ArrayList(scenario.getSchedules().length);
                scheduleTimers();
            } else {
                scheduleTasks = new ArrayList();
            }
        }
    }

    /**
     * Releases the renderer from the scenario, removes the scenario data and
     * stops the controller.
     * 
     * @param pRenderer
     */
    public void releaseRenderer(GLGenericRenderer pRenderer) {
        scenario.releaseRenderer(context, pRenderer);

        // Database cleanup runs before stop. Any release stops the controller, not just the
        // release of the last renderer.
        cleanupDatabase();
        stop(context);
    }

    protected void setVisible(boolean pVisible) {
        if (pVisible) {
            // Only registerServices sets accelerometerService, so in preview mode the
            // accelerometer is not started or stopped here.
            if (accelerometerService != null) {
                accelerometerService.start(getContext());
            }
        } else {
            if (accelerometerService != null) {
                accelerometerService.stop(getContext());
            }
        }
    }

    public void stop(Context pContext) {
        // shutdownNow also drops any delayed fetch task that is still waiting.
        executor.shutdownNow();

        // The receivers exist only outside preview mode, so they are unregistered only there.
        if (!previewMode && eventReceiver != null) {
            LocalBroadcastManager.getInstance(pContext).unregisterReceiver(eventReceiver);
        }
        if (!previewMode && mediaReceiver != null) {
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        unregisterServices();
    }

    public Context getContext() {
        return context;
    }

    public Scenario getScenario() {
        return scenario;
    }

    private void registerServices() {
        ConfigurationService[] services = scenario.getServices();

        for (ConfigurationService service : services) {
            // Service names are matched without regard to case. Each matching entry starts a new
            // service, so a repeated name starts that service twice.
            if (service.getName().equalsIgnoreCase("sms")) {
                // The sms service is skipped on devices without the telephony feature.
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    NotificationService notificationService = (NotificationService) SyvavoContext
                            .createService(context, "sms");
                    notificationService.start(context);
                    notificationService.setListener(new ScenarioController$RendererNotificationListener(this));
                    notificationServices.add(notificationService);
                }
            } else if (service.getName().equalsIgnoreCase("notification")) {
                NotificationService notificationService = (NotificationService) SyvavoContext
                        .createService(context, "notification");
                notificationService.start(context);
                notificationService.setListener(new ScenarioController$RendererNotificationListener(this));
                notificationServices.add(notificationService);

            } else if (service.getName().equalsIgnoreCase("call")) {
                NotificationService notificationService = (NotificationService) SyvavoContext
                        .createService(context, "call");
                notificationService.start(context);
                notificationService.setListener(new ScenarioController$RendererNotificationListener(this));
                notificationServices.add(notificationService);

            } else if (service.getName().equalsIgnoreCase("email")) {
                NotificationService notificationService = (NotificationService) SyvavoContext
                        .createService(context, "email");
                notificationService.start(context);
                notificationService.setListener(new ScenarioController$RendererNotificationListener(this));
                notificationServices.add(notificationService);

            } else if (service.getName().equalsIgnoreCase("accelerometer")) {
                NotificationService notificationService = (NotificationService) SyvavoContext
                        .createService(context, "accelerometer");
                notificationService.start(context);
                notificationService.setListener(new ScenarioController$AccelerometerListener(this));
                notificationServices.add(notificationService);

                // Kept separately so setVisible can resume and pause the sensor as the wallpaper
                // is shown and hidden. With two accelerometer entries, the last one is kept.
                accelerometerService = notificationService;
            }
        }
    }

    private void unregisterServices() {
        // Stops every service and then empties the list, so a second call has nothing to stop.
        Iterator iterator = notificationServices.iterator();

        while (iterator.hasNext()) {
            NotificationService notificationService = (NotificationService) iterator.next();
            notificationService.stop(context);
        }
        notificationServices.clear();
        accelerometerService = null;
    }

    public boolean onTouch(MotionEvent pEvent) {
        // Returning false reports the touch as not consumed.
        return false;
    }

    public void onTouchMove(MotionEvent pEvent) {
    }

    public void dispatchEvent(Context pContext, JSONObject pObject) {
        scenario.dispatchEvent(pContext, pObject);
    }

    private void scheduleTimers() {
        Schedule[] schedules = scenario.getSchedules();
        int length = schedules.length;

        for (int i = 0; i < length; i++) {
            ScenarioController$ScheduleRunnable runnable = new ScenarioController$ScheduleRunnable(this, context,
                    schedules[i]);
            // Each schedule gets its own runnable wrapped in a ScheduleTimerTask; this method only
            // collects the tasks.
            ScheduleTimerTask task = new ScheduleTimerTask(schedules[i], runnable);
            scheduleTasks.add(task);

        }
        scheduleCounter = 0;
    }

    private void onInit() {
    }

    public void sendDestroyEvent() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.homeapp.event.destroy.scene"));
    }

    public void onLayerChanged(AbstractLayer pLayer) {
    }

    public void clearPending() {
        // The previous value that getAndSet returns is discarded, so this call acts as set(false).
        pendingFlag.getAndSet(false);
    }

    /**
     * Remove any data created by the scenario, called on wallpaper close only
     */
    private void cleanupDatabase() {
        // Failures are printed and not rethrown, so releaseRenderer still reaches stop.
        try {
            HomeAppDB db = new HomeAppDB(context);
            db.open();
            db.clear();
            db.close();
        } catch (Throwable pThrowable) {
            pThrowable.printStackTrace();
        }
    }

    /**
     * The scenario is updated first, then the tweens are advanced by the frame's elapsed seconds.
     */
    public void updateFrame(Context pContext, GLGenericRenderer pRenderer,
            int pWidth, int pHeight, float pElapsedSeconds) {
       
        // update the scenario
        scenario.updateFrame(pContext, pRenderer, pWidth, pHeight, pElapsedSeconds);
        // The seconds since the last frame are the tween time step.
        tweenManager.update(pElapsedSeconds);
    }

    public void onViewportChanged(float pOffset, float pX, float pY, float pZ,
            int pWidth, int pHeight) {
    }

    public boolean handleEvent(Context pContext, String pKey, int pValue, int pMin,
            int pMax, Bundle pBundle, boolean pPointer) {
      return scenario.handleEvent(pContext, pKey, pValue, pMin, pMax, pBundle,
                pPointer);
    }

    public boolean handleMotion(Context pContext, String pName, float pX, float pY,
            float pZ, long pTimestamp) {
       return scenario.handleMotion(pContext, pName, pX, pY, pZ, pTimestamp);
    }

    public boolean onMessage(Context pContext, Bundle pBundle) {
        // notify the scenario, whose layers' notification events react to the message.
        scenario.onMessage(pContext, pBundle);
        // Always reports the message as handled.
        return true;
    }

    public void onWallpaperVisibility(boolean pVisible) {
        // setVisible runs in both modes; every step inside the following block is skipped in
        // preview mode.
        setVisible(pVisible);
        if (!previewMode) {
            // set (in)visible on event dispatcher
            scenario.setVisible(pVisible);

            // do a validation once a preset threshold
            if (Calendar.getInstance().getTimeInMillis() - lastValidationTime > validationIntervalMillis) {

                // lastValidationTime is set at the end of every call, so the interval is measured
                // from the last visibility change, not from the last validation. For example, with
                // calls at 0 s, 90 s and 180 s, only the first runs a validation, because each
                // later gap is 90000 ms, which is not over 120000.
                new ScenarioValidatorTask(scheduleTasks).execute((Void)null);
            }
            //start or update fetchtask
            if (pVisible) {
                if (fetchTask != null) {
                    // A due task is replaced by a new one stamped with the current time, which the
                    // executor runs 5000 ms later.
                    if (fetchTask.isDue()) {
                        long now = Calendar.getInstance().getTimeInMillis();
                        fetchTask = new FetchRemoteScenarioTask(this, now, 5000L);
                        executor.schedule(fetchTask, 5000L,
                                TimeUnit.MILLISECONDS);
                    }
                } else {
                    // Without a current fetch task, this only prints a line and schedules nothing.
                    System.out
                            .println("^^^^^^^^^^^^^^^^^^^^^^^^^ ScenarioController currentFetchTask null rescheduling");
                }
            }
        }

        // This also runs in preview mode.
        lastValidationTime = Calendar.getInstance().getTimeInMillis();
    }

    public void onOffsetChanged(float pOffsetX, float pOffsetY) {
        scenario.onOffsetChanged(pOffsetX, pOffsetY);
        // An offset change is also used to detect a rotation.
        checkOrientation();

    }

    public void onSurfaceCreated(GL10 pGL, EGLConfig pEGLConfig) {
        scenario.onSurfaceCreated(pGL, pEGLConfig);
    }

    /**
     * Creates the scenario. If anything goes wrong, the default scenario
     * will be loaded.
     * 
     * @param pScenarioId
     */
    public void createScenario(String pScenarioId){
        try {
            // Any Throwable from the normal build triggers the raw build with the same id. If the
            // raw build throws ScenarioBuildException, the error is printed and scenario keeps its
            // previous value, which is null on the first build.
            scenario = ScenarioBuilder.INSTANCE.buildScenario(context, pScenarioId);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG,"Exception while creating scenarios, falling back to default");
            try {
                scenario = ScenarioBuilder.INSTANCE.buildFromRaw(context, pScenarioId);
            } catch (ScenarioBuildException pE) {
                pE.printStackTrace();
            }
        }
    }

    /**
     * Is used to determine if you have picked 3D object on screen in on Touch.
     */
    @Override
    public void onObjectPicked(BaseObject3D pObject) {
        // Builds {"layer": object name, "event": "click"} and sends it through the same
        // dispatchEvent path that child-event broadcasts use.
        JSONObject object = new JSONObject();
        try {
            Log.d(TAG, "onObjectPicked " + pObject.getName());
            object.put("layer", pObject.getName());
            object.put("event", "click");

            dispatchEvent(context, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is used to determine if you have picked 3D object on screen in on Touch.
     */
    @Override
    public void onObjectPicked(BaseObject3D pObject, String pEvent) {
        // Same as the one-argument form, but the caller supplies the event name.
        JSONObject object = new JSONObject();
        try {
            Log.d(TAG, "onObjectPicked " + pObject.getName() + " " + pEvent);
            object.put("layer", pObject.getName());
            object.put("event", pEvent);

            dispatchEvent(context, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a sensor event to the renderer, if one is attached.
     */
    public void sendSensor(String pName, float pX, float pY, float pZ, long pTimestamp) {
        // Sensor events that arrive before the first attachRenderer are dropped.
        if (renderer != null) {
            renderer.onSensorEvent(pName, pX, pY, pZ, pTimestamp);
        }
    }

    public Camera getCamera() {
        return this.scenario.getCamera();
    }

    /**
     * Check if the orientation has changed. If it has the scene should be
     * restarted
     */
    public void checkOrientation() {
        // On a change, the scene is paused and the new value is stored. A SceneDimensions is then
        // built from the current display metrics but not kept, and onOrientationChanged is called.
        if (orientation != getContext().getResources().getConfiguration().orientation) {
            // pause the scene to refresh the layers
            pauseScene();
            // update the orientation
            orientation = getContext().getResources().getConfiguration().orientation;

            // get the scene dimensions for the current orientation
            new SceneDimensions(getContext());

            // notify subclasses that an orientation change has occured.
            onOrientationChanged();
        }
    }

    /**
     * this will pause the scene (during refresh of layers). should be
     * overwritten to change child scene
     */
    public void pauseScene() {
        scenario.pause();
    }

    /*
     * Notify scene of orientation change. Should be overwritten.
     * 
     */
    public void onOrientationChanged() {
    }
    /**
     * Keep track of the orientation to detect when it changes
     */
    protected int orientation = -1;
    
    /**
     * Set only by registerServices and cleared by unregisterServices.
     */
    protected NotificationService accelerometerService = null;
    protected boolean enabled = true;

    public TweenManager getTweenManager() {
        return tweenManager;
    }
    
    
}
