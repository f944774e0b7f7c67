package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import aurelienribon.tweenengine.TweenManager;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;

import aurelienribon.tweenengine.Tween;

/**
 * This class represents the generic character scene (child of CompositeLayer).
 * Each mini controller responds to its own commands.
 */
public abstract class MiniScenarioController {

    /**
     * Plane graphic engine reference (from layers)
     */
    protected GL3DPlaneGraphicEngine planeOne,planeTwo,planeThree,planeFour,planeFive,planeSix;

    /**
     * Reference to the composite layer (inner layer)
     */
    protected CompositeLayer layer;

    /**
     * Renderer reference
     */
    protected GLGenericRenderer renderer;

    /**
     * Application's context
     */
     protected Context context;

    /**
     * Initialization state
     */
     protected boolean initialized = false;

    /**
     * TweenManager reference
     */
     protected TweenManager tweenManager;

     /**
      * List of tweens (used for dispose)
      */
     protected ArrayList tweens = new ArrayList();

     /**
      * Visibility state
      */
     protected boolean visible = true;

    /**
     * Constructor (initializes base components)
     */
     public MiniScenarioController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {
          // Only references are stored here. Nothing touches the layer until initScene runs.
          this.layer = layer;
          this.context = context;
          this.renderer = renderer;
          this.tweenManager = tweenManager;
     }

    /**
     * Scene initialization
     */
     public abstract void initScene(GLGenericRenderer renderer);

    /**
     * Execute initialization code when surface is created
     */
     public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

    /**
     * Code executed when an object is picked.
     */
     public abstract void onObjectPicked(BaseObject3D pickedObject,String texture);

    /**
     * Set paused state (event)
     */
     public abstract void setPaused(boolean paused);

    /**
     * Main drawing function
     */
     public abstract void drawScene(GLGenericRenderer r);

    /**
     * Trigger application commands
     */
     public abstract boolean onCommand(Context context, String inAction, int x, int y, int z, Bundle extras,
                                       boolean resultRequested);

    /**
     * Update orientation
     */
     public abstract void onOrientationChanged(int orientation);

    /**
     * Load settings
     */
     public abstract void loadSettings(SharedPreferences preferences);

    /**
     * Called every frame.
     * We check if the layer is enabled and eventually re-init
     * the mini controller cleaning up all data
     */
     public void updateFrame(Context context, GLGenericRenderer r, int surfaceWidth, int surfaceHeight, float deltaInterval) {
          // Re-initialises lazily. initialized drops to false when the controller is deactivated,
          // and the scene is rebuilt on the first frame after the layer is enabled again.
          if (!initialized) {
               if (isLayerEnabled()) {
                    System.out.println("RE-INIT CONTROLLER!!");
                    //Eventually kill any tweens
                    stopTweens();
                    //Restart
                    initScene(r);
                    // Set after initScene, so initScene can still see initialized as false.
                    initialized = true;
               }
          }
     }

    /**
     * Stop and forget all tweens
     */
     public void stopTweens() {
          // Each entry in tweens must be an aurelienribon.tweenengine.Tween, or the cast throws.
          int size = tweens.size();
          for (int i=0;i<size;i++) {
               ((aurelienribon.tweenengine.Tween)tweens.get(i)).kill();
          }
          tweens.clear();
     }

     /**
      * Update offset
      */
     public void onOffsetChanged(float xOffset, float yOffset) {

     }

     /**
      * Check if the layer is enabled
      */
     public boolean isLayerEnabled() {
          return layer.isEnabled();
     }

     /**
      * Enable/Disable a layer
      */
     public void setActive(boolean yes) {
          layer.setEnabled(yes);
          // Disabling clears initialized so the next enable triggers a fresh initScene. Enabling
          // leaves it as it is.
          if (!yes) initialized = yes;
     }

    /**
     * Check if the controller is initialized
     */
     public boolean  isInitialized() {
          return initialized;
     }

     /**
      * Update visibility
      */
     public void updateVisibility() {
          // Only planeOne is checked. The other five planes must be non-null whenever planeOne is
          // set and enabled.
          if (planeOne != null && planeOne.isEnable()) {
               if (visible) {
                    planeOne.setHidden(false);
                    planeTwo.setHidden(false);
                    planeThree.setHidden(false);
                    planeFour.setHidden(false);
                    planeFive.setHidden(false);
                    planeSix.setHidden(false);
               } else {
                    planeOne.setHidden(true);
                    planeTwo.setHidden(true);
                    planeThree.setHidden(true);
                    planeFour.setHidden(true);
                    planeFive.setHidden(true);
                    planeSix.setHidden(true);
               }
          }
     }
}
