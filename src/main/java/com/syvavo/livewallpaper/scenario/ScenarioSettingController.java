/*
 * Variant controller that keeps its own context and scenario in context2 and scenario2. It sends
 * renderer, frame, input, message, visibility, offset and surface calls to scenario2. Its
 * overrides leave out the base class's schedules, sensor renderer, orientation checks, tween
 * updates, validation, fetching and database cleanup. Inherited methods such as dispatchEvent,
 * getCamera and pauseScene still act on the base class's scenario field, not on scenario2.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.db.HomeAppDB;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ScenarioSettingController extends ScenarioController {
    private static final String TAG = ScenarioSettingController.class.getName();
    private Context context2 = null;
    private Scenario scenario2 = null;

    public ScenarioSettingController(Context pContext, String pFilename, boolean pPreviewMode) {
        super(pContext, pFilename, pPreviewMode);
        context2 = pContext;

        // The superclass constructor already reaches this class's createScenario through start,
        // before context2 is assigned. This call builds scenario2 again now that context2 holds
        // pContext.
        createScenario(pFilename);
    }

    @Override
    public Scenario getScenario() {
        // Returns scenario2, so callers of getScenario get a different object from the one the
        // inherited methods read through the scenario field.
        return scenario2;
    }

    // ------------------------------------------------------------
    //
    // METHODS
    //
    // ------------------------------------------------------------

    /**
     * This method is called to attach the renderer to the scenario when it
     * opens.
     * 
     * @param pRenderer - the renderer that is doing the rendering of this
     *            scenario
     */
    @Override
    public void attachRenderer(GLGenericRenderer pRenderer) {
        // Unlike the base class, this keeps no renderer for sensor events and creates no
        // schedules.
        scenario2.attachRenderer(context2, pRenderer);
    }

    /**
     * This method is called to release the renderer from the scenario when it
     * closes.
     * 
     * @param pRenderer - the renderer that is doing the rendering of this
     *            scenario
     */
    @Override
    public void releaseRenderer(GLGenericRenderer pRenderer) {
        // Neither clears the database nor stops the controller.
        scenario2.releaseRenderer(context2, pRenderer);
    }

    /**
     * The tween manager is not advanced here.
     */
    @Override
    public void updateFrame(Context pContext, GLGenericRenderer pRenderer,
            int pWidth, int pHeight, float pElapsedSeconds) {
        // update the scenario
        scenario2.updateFrame(pContext, pRenderer, pWidth, pHeight, pElapsedSeconds);
    }

    @Override
    public boolean handleEvent(Context pContext, String pKey, int pValue, int pMin,
            int pMax, Bundle pBundle, boolean pPointer) {
        return scenario2.handleEvent(pContext, pKey, pValue, pMin, pMax, pBundle,
                pPointer);
    }

    @Override
    public boolean handleMotion(Context pContext, String pName, float pX, float pY,
            float pZ, long pTimestamp) {
        return scenario2.handleMotion(pContext, pName, pX, pY, pZ, pTimestamp);
    }

    @Override
    public boolean onMessage(Context pContext, Bundle pBundle) {
        // notify the scenario.
        scenario2.onMessage(pContext, pBundle);
        return true;
    }

    @Override
    public void onWallpaperVisibility(boolean pVisible) {
        // Only the scenario's visibility is set; no accelerometer, validation or fetch step runs.
        scenario2.setVisible(pVisible);
    }

    @Override
    public void onOffsetChanged(float pOffsetX, float pOffsetY) {
        // No orientation check follows the offset change.
        scenario2.onOffsetChanged(pOffsetX, pOffsetY);
    }

    @Override
    public void onSurfaceCreated(GL10 pGL, EGLConfig pEGLConfig) {
        scenario2.onSurfaceCreated(pGL, pEGLConfig);
    }

    @Override
    public void createScenario(String pFilename) {
        try {
            // The database is open while the build runs and is closed once the build succeeds. On
            // any Throwable, the raw build is tried with the same file name.
            HomeAppDB db = new HomeAppDB(context2);
            db.open();
            scenario2 = ScenarioBuilder.INSTANCE.buildScenario(context2, pFilename);
            db.close();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "Exception while creating scenarios, falling back to default");
            try {
                scenario2 = ScenarioBuilder.INSTANCE.buildFromRaw(context2, pFilename);
            } catch (ScenarioBuildException pE) {
                pE.printStackTrace();
            }
        }
    }
}
