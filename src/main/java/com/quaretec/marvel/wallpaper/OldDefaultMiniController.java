/*
 * Hosts character mini controllers built from named child layers and runs a cross-fade between two
 * mask planes. initScene finds the masks, builds the child list in a fixed order, shows the first
 * mask and sets pendingSwitch. The next updateFrame then stops every child, resets the masks and
 * activates the child at nextIndex. Commands, picking, surface, settings and orientation calls
 * reach only the active child, while drawScene reaches every child. Repeated pauses in one
 * orientation queue a switch to the next child. setActive, isLayerEnabled and the base updateFrame
 * together rerun initScene after the controller is switched off and on.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class OldDefaultMiniController extends MiniScenarioController {
    //References to internal plane engines
    protected GL3DPlaneGraphicEngine maskPlane, maskNextPlane, activePlane;

    //Animation counter
    protected float elapsed = 0;

    //Time lapse between mask transitions
    protected float interval = 0.5f;

    //Mask transition length
    protected float duration = 3;

    //State of the engine (transitioning or not)
    protected boolean transitioning = false;

    //Last orientation ID
    protected int lastOrientation;

    //List of controllers (mini == small scene)
    protected ArrayList miniControllers = new ArrayList();

    //Current active controller ID
    protected int activeIndex = 0;

    /**
     * Each index stays -1 until initScene finds that scene's layer, then holds the scene's
     * position in miniControllers. Of these indexes, only ironManIndex is read in this class.
     */
    protected int defaultIndex = -1, spidermanIndex = -1, hulkIndex = -1, ironManIndex = -1, wolverineIndex = -1, thorIndex = -1, desertWolverineIndex = -1;

    /**
     * On the first switch, activeIndex becomes 3, or 0 when there are fewer than four mini scenes.
     */
    protected int nextIndex = 3;

    //Switch status
    protected boolean pendingSwitch = false;

    //Enable status
    protected boolean active = false;

    //Pause counter
    protected int orientationCounter = 0;

    //Pause threshold (for changing character after repeated pauses)
    protected int orientationThreshold = 10;

    //Current tween
    protected Tween currentTween;


    public OldDefaultMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {

        super(context, renderer, layer, tweenManager);
    }

    @Override
    public void initScene(GLGenericRenderer r) {
        // Masks start hidden at base Z. Both layers must exist, since later steps use both planes
        // without null checks.
        if (layer.findLayer("marvel_mask") != null) {
            maskPlane = (GL3DPlaneGraphicEngine) layer.findLayer("marvel_mask").getEngine();
            maskPlane.setAlpha(0.0f);
            maskPlane.getBaseObject3D().setZ(maskPlane.getInitialPosZ());

        }
        if (layer.findLayer("marvel_mask_next") != null) {
            maskNextPlane = (GL3DPlaneGraphicEngine) layer.findLayer("marvel_mask_next").getEngine();
            maskNextPlane.setAlpha(0.0f);
            maskNextPlane.getBaseObject3D().setZ(maskPlane.getInitialPosZ());
        }

        // index is the next free slot in miniControllers, so a scene's index depends on which
        // earlier scenes exist. Example: with no wolverine layer but ironman and hulk present,
        // ironManIndex is 0 and hulkIndex is 1.
        int index = 0;

        // initScene runs again after each off/on cycle, so the list is cleared and rebuilt with
        // new child controllers rather than growing.
        miniControllers.clear();

        //Add available miniature scenarios.
        if (layer.findLayer("wolverine_scene") != null) {
            System.out.println("WOLVERINE FOUND");
            miniControllers.add(new WolverineMiniController(context, r, (CompositeLayer) layer.findLayer("wolverine_scene"), tweenManager));
            wolverineIndex = 0;
            index++;
        }
        if (layer.findLayer("ironman_scene") != null) {
            System.out.println("IRON FOUND");
            miniControllers.add(new IronManMiniController(context, r, (CompositeLayer) layer.findLayer("ironman_scene"), tweenManager));
            ironManIndex = index;
            index++;
        }
        if (layer.findLayer("hulk_scene") != null) {
            System.out.println("HULK FOUND");
            miniControllers.add(new HulkMiniController(context, r, (CompositeLayer) layer.findLayer("hulk_scene"), tweenManager));
            hulkIndex = index;
            index++;
        }
        if (layer.findLayer("thor_scene") != null) {
            System.out.println("THOR FOUND");
            miniControllers.add(new ThorMiniController(context, r, (CompositeLayer) layer.findLayer("thor_scene"), tweenManager));
            thorIndex = index;
            index++;
        }
        if (layer.findLayer("spiderman_scene") != null) {
            System.out.println("SPIDER FOUND");
            miniControllers.add(new SpidermanMiniController(context, r, (CompositeLayer) layer.findLayer("spiderman_scene"), tweenManager));
            spidermanIndex = index;
            index++;
        }

        if (layer.findLayer("desert_wolverine_scene") != null) {
            System.out.println("DESERT WOLVERINE FOUND");
            miniControllers.add(new DesertWolverineMiniController(context, r, (CompositeLayer) layer.findLayer("desert_wolverine_scene"), tweenManager));
            desertWolverineIndex = index;
            index++;
        }

        // maskPlane becomes the visible mask with a 0.001 Z nudge over its base depth, and
        // re-adding it moves it to the end of the renderer's child list.
        activePlane = maskPlane;
        activePlane.setAlpha(1.0f);
        activePlane.getBaseObject3D().setZ(activePlane.getInitialPosZ() + 0.001f);
        this.renderer.removeChild(activePlane.getBaseObject3D());
        this.renderer.addChild(activePlane.getBaseObject3D());

        transitioning = false;

        //Load preferences
        SharedPreferences sharedPrefs = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
        loadSettings(sharedPrefs);

        // pendingSwitch makes the next updateFrame pick and activate a child. orientationCounter
        // restarts so earlier pauses don't count toward an automatic switch.
        pendingSwitch = true;
        orientationCounter = 0;
        // Applies the mask scale for the current orientation now, without waiting for a change
        // event.
        onOrientationChanged(context.getResources().getConfiguration().orientation);
    }

    @Override
    public void drawScene(GLGenericRenderer r) {

        // Every child gets drawScene, whereas updateFrame updates only the active child.
        int size = miniControllers.size();
        for (int i = 0; i < size; i++) {
            ((MiniScenarioController) miniControllers.get(i)).drawScene(r);
        }
    }

    @Override
    public void updateFrame(Context context, GLGenericRenderer r, int surfaceWidth, int surfaceHeight, float deltaInterval) {
        // The base call reruns initScene when initialized is false and isLayerEnabled (the active
        // flag here) is true, so a restart happens before this frame's mask and child work.
        super.updateFrame(context, r, surfaceWidth, surfaceHeight, deltaInterval);
        // Mask timer example: with interval 0.5, two frames of deltaInterval 0.25 reach it and
        // start a 3-unit fade. Counting then pauses until transitionListener clears transitioning.
        if (!transitioning) {
            elapsed += deltaInterval;
            if (elapsed >= interval) {
                elapsed = 0;
                startTransition();
            }
        }
        //Only the active mini controller is updated

        if (!miniControllers.isEmpty()) {
            ((MiniScenarioController) miniControllers.get(activeIndex)).updateFrame(context, r, surfaceWidth, surfaceHeight, deltaInterval);

            //Pending switch
            if (pendingSwitch) {
                // A switch first stops and deactivates every child. It then stops this
                // controller's own mask tween (and the children's tweens again) and restarts the
                // mask cycle through resetState.
                int size = miniControllers.size();
                for (int i = 0; i < size; i++) {
                    ((MiniScenarioController) miniControllers.get(i)).stopTweens();
                    ((MiniScenarioController) miniControllers.get(i)).setActive(false);
                }
                stopTweens();
                resetState();
                // Example: nextIndex starts at 3, so with six children index 3 becomes active, and
                // with two children it falls back to 0. Under base MiniScenarioController
                // behavior, setActive(true) enables the child's layer but leaves it uninitialized,
                // so the child's own updateFrame reinitializes it on the next frame.
                activeIndex = nextIndex < size ? nextIndex : 0;
                ((MiniScenarioController) miniControllers.get(activeIndex)).setActive(true);

                pendingSwitch = false;

                //Tell the Iron Man scene whether it is the selected one
                if (ironManIndex >= 0)
                    ((IronManMiniController) miniControllers.get(ironManIndex)).setRepositioning(activeIndex == ironManIndex);
            }
        }

    }

    /**
     * Hides both masks at base depth, then restores whichever mask is activePlane to full alpha
     * with the Z nudge. It clears the timer and starts a new fade at once, so transitioning is
     * true on return.
     */
    public void resetState() {
        maskPlane.setAlpha(0.0f);
        maskPlane.getBaseObject3D().setZ(maskPlane.getInitialPosZ());
        maskNextPlane.setAlpha(0.0f);
        maskNextPlane.getBaseObject3D().setZ(maskNextPlane.getInitialPosZ());
        activePlane.setAlpha(1.0f);
        activePlane.getBaseObject3D().setZ(activePlane.getInitialPosZ() + 0.001f);
        elapsed = 0;
        startTransition();
    }

    /**
     * This is the mask transition event listener
     */
    protected final TweenCallback transitionListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween source) {
            // Runs when the fade tween ends: clears transitioning, swaps activePlane to the other
            // mask, and hides the faded one. It also advances the faded mask's texture index
            // between 0 and 1 (0 becomes 1; 1 becomes 2, which wraps to 0).
            transitioning = false;
            if (activePlane == maskPlane) {
                activePlane = maskNextPlane;
                maskPlane.setAlpha(0.0f);
                int t = maskPlane.getCurrentTextureIndex() + 1;
                if (t > 1)
                    t = 0;
                maskPlane.setCurrentTexture(t);
                maskPlane.setDirty(true);
                activePlane.getBaseObject3D().setZ(activePlane.getInitialPosZ() + 0.001f);
                maskPlane.getBaseObject3D().setZ(maskPlane.getInitialPosZ());
                // Re-adding both planes, the active one first, leaves the hidden mask last in the
                // renderer's child list.
                renderer.removeChild(activePlane.getBaseObject3D());
                renderer.addChild(activePlane.getBaseObject3D());
                renderer.removeChild(maskPlane.getBaseObject3D());
                renderer.addChild(maskPlane.getBaseObject3D());
            } else {

                activePlane = maskPlane;
                maskNextPlane.setAlpha(0.0f);
                int t = maskNextPlane.getCurrentTextureIndex() + 1;
                if (t > 1)
                    t = 0;
                maskNextPlane.setCurrentTexture(t);
                maskNextPlane.setDirty(true);

                activePlane.getBaseObject3D().setZ(activePlane.getInitialPosZ() + 0.001f);
                maskNextPlane.getBaseObject3D().setZ(maskNextPlane.getInitialPosZ());
                renderer.removeChild(activePlane.getBaseObject3D());
                renderer.addChild(activePlane.getBaseObject3D());
                renderer.removeChild(maskNextPlane.getBaseObject3D());
                renderer.addChild(maskNextPlane.getBaseObject3D());
            }
            // The finished tween is dropped from tweens, so stopTweens only kills tweens still
            // held in the list.
            tweens.remove(currentTween);

        }
    };

    public void startTransition() {
        transitioning = true;
        // currentTween is stored and added to tweens so stopTweens can kill a fade that is still
        // running. The other mask is set opaque at the same moment.
        currentTween = Tween.to(activePlane == maskPlane ? maskPlane : maskNextPlane, GraphicEngineTweenAccessor.ALPHA, duration).delay(0.0f).setCallback(transitionListener).start(this.tweenManager);
        tweens.add(currentTween);
        if (activePlane == maskPlane)
            maskNextPlane.setAlpha(1.f);
        else maskPlane.setAlpha(1.f);
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            //Auto switch character after several pauses in the same orientation
            if (context.getResources().getConfiguration().orientation == lastOrientation) {
                // A pause counts only when the orientation matches the one recorded at the
                // previous pause; pauses in another orientation neither count nor reset the
                // counter. lastOrientation starts at 0, which is neither portrait (1) nor
                // landscape (2), so the first pause only records the orientation.
                orientationCounter++;
                if (orientationCounter >= orientationThreshold) {
                    orientationCounter = 0;
                    // On the tenth counted pause, nextIndex moves one past the active child and
                    // wraps: with six children and activeIndex 5 it becomes 0. The switch itself
                    // happens in the next updateFrame.
                    nextIndex = activeIndex + 1;
                    if (nextIndex >= miniControllers.size())
                        nextIndex = 0;
                    pendingSwitch = true;
                }
            }
            lastOrientation = context.getResources().getConfiguration().orientation;
        }
    }

    @Override
    public boolean onCommand(Context context, String inAction, int x, int y, int z, Bundle extras,
                             boolean resultRequested) {
        // Commands reach only the active child, and only once its layer is enabled and it is
        // initialized. The child's result is ignored and false is returned.
        if (!miniControllers.isEmpty() && ((MiniScenarioController) miniControllers.get(activeIndex)).isLayerEnabled() && ((MiniScenarioController) miniControllers.get(activeIndex)).isInitialized()) {
            ((MiniScenarioController) miniControllers.get(activeIndex)).onCommand(context, inAction, x, y, z, extras, resultRequested);
        }
        return false;
    }

    @Override
    public void onObjectPicked(BaseObject3D pickedObject, String texture) {
        // The same guard applies to picking, surface creation, settings and orientation, so a
        // child still waiting for re-init misses these calls.
        if (!miniControllers.isEmpty() && ((MiniScenarioController) miniControllers.get(activeIndex)).isLayerEnabled() && ((MiniScenarioController) miniControllers.get(activeIndex)).isInitialized()) {
            ((MiniScenarioController) miniControllers.get(activeIndex)).onObjectPicked(pickedObject, texture);
        }
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!miniControllers.isEmpty() && ((MiniScenarioController) miniControllers.get(activeIndex)).isLayerEnabled() && ((MiniScenarioController) miniControllers.get(activeIndex)).isInitialized()) {
            ((MiniScenarioController) miniControllers.get(activeIndex)).onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void loadSettings(SharedPreferences sharedPrefs) {
        if (!miniControllers.isEmpty() && ((MiniScenarioController) miniControllers.get(activeIndex)).isLayerEnabled() && ((MiniScenarioController) miniControllers.get(activeIndex)).isInitialized()) {
            ((MiniScenarioController) miniControllers.get(activeIndex)).loadSettings(sharedPrefs);
        }
    }

    @Override
    public void onOrientationChanged(int aOrientation) {
        // The active child receives the current configuration orientation, not the aOrientation
        // argument.
        if (!miniControllers.isEmpty() && ((MiniScenarioController) miniControllers.get(activeIndex)).isLayerEnabled() && ((MiniScenarioController) miniControllers.get(activeIndex)).isInitialized()) {
            ((MiniScenarioController) miniControllers.get(activeIndex)).onOrientationChanged(context.getResources().getConfiguration().orientation);
        }

        // Landscape scales both masks to 1.7 in X and Y and stores that as their initial scale;
        // any other orientation restores 1.0. Z scale stays 1.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maskPlane.setInitialScaleX(1.7f);
            maskPlane.setInitialScaleY(1.7f);
            maskPlane.getBaseObject3D().setScale(1.7f, 1.7f, 1f);

            maskNextPlane.setInitialScaleX(1.7f);
            maskNextPlane.setInitialScaleY(1.7f);
            maskNextPlane.getBaseObject3D().setScale(1.7f, 1.7f, 1f);
        } else {
            maskPlane.setInitialScaleX(1.0f);
            maskPlane.setInitialScaleY(1.0f);
            maskPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1f);

            maskNextPlane.setInitialScaleX(1.0f);
            maskNextPlane.setInitialScaleY(1.0f);
            maskNextPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1f);
        }
    }

    @Override
    public void stopTweens() {
        // super.stopTweens kills the mask tween held in tweens. currentTween is then cleared, and
        // every child's tweens are stopped as well.
        super.stopTweens();

        currentTween = null;
        for (int i = 0; i < miniControllers.size(); i++) {
            ((MiniScenarioController) miniControllers.get(i)).stopTweens();
        }
    }

    @Override
    public void setActive(boolean yes) {
        //When enabling, only the mask layers and the active mini scene are enabled,
        // not the whole layer tree
        if (yes) {
            // Both mask layers must exist here, since findLayer's result is used directly.
            layer.findLayer("marvel_mask").setEnabled(yes);
            layer.findLayer("marvel_mask_next").setEnabled(yes);
            if (!miniControllers.isEmpty()) {
                ((MiniScenarioController) miniControllers.get(activeIndex)).setActive(yes);
            }
        } else {
            layer.setEnabled(yes);
        }
        // Turning off clears initialized, so a later setActive(true) followed by updateFrame
        // reruns initScene through the base class.
        if (!yes) initialized = yes;
        active = yes;
    }

    /**
     * The base updateFrame checks this, so re-init follows setActive and not the layer's own
     * enabled flag. setActive(true) never sets that flag on the whole layer.
     */
    @Override
    public boolean isLayerEnabled() {
        //Custom layer enable state
        return active;
    }
}
