/*
 * Runs a preview scene of fog planes and two cross-fading mask planes found under the
 * "preview_scene" composite layer. The constructor calls onOrientationChanged to give the off-axis
 * camera its Z offset. attachRenderer then collects the plane engines, shows the first mask,
 * starts the looping fog tweens through unregisterServices and initializes ads if needed. On each
 * updateFrame idle time is counted, and once it reaches interval registerServices starts a mask
 * fade; the tween's callback swaps which mask is active and advances the hidden one's texture. The
 * transitioning flag, shared by these three steps, keeps a new fade from starting while one is
 * running.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import aurelienribon.tweenengine.BaseTween;

import com.syvavo.ads.AdInitializer;
import com.syvavo.livewallpaper.camera.OffAxisProjectionCamera;
import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.scenario.SceneDimensions;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;

import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class MarvelPreviewScenarioController extends ScenarioController {
    private SceneDimensions sceneDimensions;
    private OffAxisProjectionCamera camera;
    protected GLGenericRenderer renderer3;
    /**
     * Fog engines are looked up by layer name in attachRenderer and stay null when that layer is
     * absent; the looping tweens in unregisterServices use all six.
     */
    protected GL3DPlaneGraphicEngine fog1Plane, fog2Plane, fog3Plane, fog4Plane, fog5Plane, fog6Plane;
    /**
     * maskPlane and maskNextPlane take turns; after attachRenderer, activePlane points at one of
     * them, and that is the mask whose alpha the next fade tweens.
     */
    protected GL3DPlaneGraphicEngine maskPlane, maskNextPlane, activePlane;
    protected GLHeightMapPlaneGraphicEngine spidermanPlane;
    /**
     * Camera Z offset, shared by cameraPosition and the off-axis camera's offset set in
     * onOrientationChanged.
     */
    protected float startZ = -108.8f;
    protected Number3D cameraPosition = new Number3D(0, 0, startZ);

    /**
     * Sums deltaRate between fades and goes back to 0 when a fade starts.
     */
    protected float elapsed = 0;
    /**
     * interval is the idle time before a fade starts; duration is the fade length handed to the
     * tween.
     */
    protected float interval = 2,duration = 3;
    /**
     * True from registerServices until the tween callback runs; while it is true, updateFrame
     * stops adding to elapsed.
     */
    protected boolean transitioning = false;

    public MarvelPreviewScenarioController(Context context, String aScenarioURI, boolean aSurfaceSupportAlphaChannel) {
        super(context, aScenarioURI, aSurfaceSupportAlphaChannel);
        // Sets the camera offset at construction, before any renderer is attached.
        this.onOrientationChanged();
    }

    @Override
    public void attachRenderer(GLGenericRenderer r) {
        super.attachRenderer(r);
        renderer3 = r;
        sceneDimensions = new SceneDimensions(this.getContext(), 60f, 1300f, 2.0f);
        //Reset default camera position (camera is off axis)
        cameraPosition = new Number3D(0, 0, startZ);
        // The scenario must contain a "preview_scene" composite layer; every lookup below is a
        // named child of it, and each plane is read only when its layer exists.
        CompositeLayer previewLayer = (CompositeLayer) getScenario().findLayer("preview_scene");
        if (previewLayer.findLayer("fog_1") != null)
            fog1Plane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("fog_1").getEngine();
        if (previewLayer.findLayer("fog_2") != null)
            fog2Plane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("fog_2").getEngine();
        if (previewLayer.findLayer("fog_3") != null)
            fog3Plane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("fog_3").getEngine();
        if (previewLayer.findLayer("fog_4") != null)
            fog4Plane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("fog_4").getEngine();
        if (previewLayer.findLayer("fog_5") != null)
            fog5Plane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("fog_5").getEngine();
        if (previewLayer.findLayer("fog_6") != null)
            fog6Plane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("fog_6").getEngine();

        if (previewLayer.findLayer("marvel_mask") != null) {
            maskPlane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("marvel_mask").getEngine();
            // Both masks start hidden at their base Z; the block after the spiderman setup then
            // makes maskPlane the visible one.
            maskPlane.setAlpha(0.0f);
            maskPlane.getBaseObject3D().setZ(maskPlane.getInitialPosZ());

        }
        if (previewLayer.findLayer("marvel_mask_next") != null) {
            maskNextPlane = (GL3DPlaneGraphicEngine) previewLayer.findLayer("marvel_mask_next").getEngine();
            maskNextPlane.setAlpha(0.0f);
            maskNextPlane.getBaseObject3D().setZ(maskNextPlane.getInitialPosZ());

        }
        if (previewLayer.findLayer("spiderman") != null) {
            spidermanPlane = (GLHeightMapPlaneGraphicEngine) previewLayer.findLayer("spiderman").getEngine();
            // The spiderman plane is placed at Z -50, and its initial X/Y/Z are set to the same
            // values so the engine's stored start position matches where it was put.
            spidermanPlane.getBaseObject3D().setPosition(0.0f, 0.0f, -50.0f);
            spidermanPlane.setInitialPosX(0.0f);
            spidermanPlane.setInitialPosY(0.0f);
            spidermanPlane.setInitialPosZ(-50.0f);
        }

        // maskPlane becomes the first visible mask, so the "marvel_mask" layer must exist here.
        // Its Z is nudged 0.001 past its base so the two masks never sit at the same depth.
        activePlane = maskPlane;
        activePlane.setAlpha(1.0f);
        activePlane.getBaseObject3D().setZ(activePlane.getInitialPosZ() + 0.001f);
        // Removing and re-adding the object moves it to the end of the renderer's child list.
        renderer3.removeChild(activePlane.getBaseObject3D());
        renderer3.addChild(activePlane.getBaseObject3D());

        transitioning = false;


        // Starts the looping fog tweens on tweenManager; the ad initializer runs only when it
        // reports itself uninitialized.
        this.unregisterServices();
        if (!AdInitializer.isInitialized(getContext()))
            AdInitializer.initialize(getContext());
    }

    @Override
    public void releaseRenderer(GLGenericRenderer r) {
        super.releaseRenderer(r);
    }

    @Override
    public void checkOrientation() {
        if (maskPlane != null) {
            if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
    }

    @Override
    public void onOrientationChanged() {
        sceneDimensions = new SceneDimensions(this.getContext(), 60f, 1000f, 1.0f);
        camera = (OffAxisProjectionCamera) this.getCamera();
        // getCamera must return an OffAxisProjectionCamera or this cast throws.
        camera.setOffset(new Number3D(0, 0, startZ));
        DisplayMetrics metrics = new DisplayMetrics();
        camera.setProjectionMatrix(
                metrics.widthPixels, metrics.heightPixels);
    }


    /**
     * Recalculate animation
     */
    @Override
    public void updateFrame(Context context, GLGenericRenderer r, int aSurfaceWidth, int aSurfaceHeight, float deltaRate) {
        // Idle time accumulates only while no fade runs. Example: with interval 2 and deltaRate
        // 0.5 per frame, elapsed reaches 2 on the fourth frame, which resets it and starts a fade;
        // nothing is added again until the tween callback clears transitioning.
        if (!transitioning) {
            elapsed += deltaRate;
            if (elapsed >= interval) {
                elapsed = 0;
                this.registerServices();
            }
        }

        super.updateFrame(context, r, aSurfaceWidth, aSurfaceHeight, deltaRate);
    }

    protected final TweenCallback transitionListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween source) {
            // Runs when the fade tween ends. It clears transitioning so updateFrame counts toward
            // the next fade, then swaps which mask is active.
            transitioning = false;
            // The mask that just faded is hidden and drops back to its base Z. The other mask,
            // already set opaque by registerServices, becomes active with the 0.001 Z nudge.
            if (activePlane == maskPlane) {
                activePlane = maskNextPlane;
                maskPlane.setAlpha(0.0f);
                // The texture index cycles between 0 and 1: from 0 it becomes 1, and from 1 it
                // becomes 2, which wraps to 0. setDirty flags the changed texture on the engine.
                int t = maskPlane.getCurrentTextureIndex() + 1;
                if (t > 1)
                    t = 0;
                maskPlane.setCurrentTexture(t);
                maskPlane.setDirty(true);
                activePlane.getBaseObject3D().setZ(activePlane.getInitialPosZ() + 0.001f);
                maskPlane.getBaseObject3D().setZ(maskPlane.getInitialPosZ());
                // Both planes are re-added, the active one first and the hidden one last, so the
                // hidden mask ends up at the end of the renderer's child list.
                renderer3.removeChild(activePlane.getBaseObject3D());
                renderer3.addChild(activePlane.getBaseObject3D());
                renderer3.removeChild(maskPlane.getBaseObject3D());
                renderer3.addChild(maskPlane.getBaseObject3D());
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
                renderer3.removeChild(activePlane.getBaseObject3D());
                renderer3.addChild(activePlane.getBaseObject3D());
                renderer3.removeChild(maskNextPlane.getBaseObject3D());
                renderer3.addChild(maskNextPlane.getBaseObject3D());
            }
        }
    };

    public void registerServices() {
        // Called only from updateFrame while transitioning is false. It starts a duration-long
        // ALPHA tween on the active mask with transitionListener as its callback, and in the same
        // call sets the other mask's alpha to 1.
        transitioning = true;
        Tween.to(activePlane == maskPlane ? maskPlane : maskNextPlane, GraphicEngineTweenAccessor.ALPHA, duration).delay(0.0f).setCallback(transitionListener).start(this.tweenManager);
        if (activePlane == maskPlane)
            maskNextPlane.setAlpha(1.f);
        else maskPlane.setAlpha(1.f);
    }

    public void unregisterServices() {
        // A repeat count of -1 loops these tweens forever. Each fog gets its own ALPHA period
        // and delay, and fogs 1 and 2 also get an X tween toward 15 or -15. All six fog planes
        // must exist, or these calls get null targets.
        Tween.to(fog1Plane, GraphicEngineTweenAccessor.ALPHA, 3.0f).delay(0.5f).repeat(-1, 0).start(this.tweenManager);
        Tween.to(fog1Plane, GraphicEngineTweenAccessor.X, 3.0f).target(15).repeat(-1, 0).start(this.tweenManager);

        Tween.to(fog2Plane, GraphicEngineTweenAccessor.ALPHA, 9.0f).delay(0.6f).repeat(-1, 0).start(this.tweenManager);
        Tween.to(fog2Plane, GraphicEngineTweenAccessor.X, 9.0f).target(-15).repeat(-1, 0).start(this.tweenManager);

        Tween.to(fog5Plane, GraphicEngineTweenAccessor.ALPHA, 6.0f).delay(0.55f).repeat(-1, 0).start(this.tweenManager);
        Tween.to(fog6Plane, GraphicEngineTweenAccessor.ALPHA, 8.0f).delay(0.6f).repeat(-1, 0).start(this.tweenManager);

        Tween.to(fog3Plane, GraphicEngineTweenAccessor.ALPHA, 2.0f).delay(0.55f).repeat(-1, 0).start(this.tweenManager);

        Tween.to(fog4Plane, GraphicEngineTweenAccessor.ALPHA, 4.0f).delay(0.6f).repeat(-1, 0).start(this.tweenManager);
    }
}
