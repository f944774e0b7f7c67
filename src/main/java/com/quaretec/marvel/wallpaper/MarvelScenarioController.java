/*
 * Runs a live wallpaper that keeps a list of character sub-scenes, one active at a time, and adds
 * shared touch effects, tilt-driven camera parallax, spinning SMS and email notification planes, a
 * fading store icon and touch sounds. attachRenderer builds the list from the scene layers it
 * finds, looks up every effect engine and starts the billing checks; the other methods use those
 * engines and indexes. registerServices turns saved preferences into the next scene, the active
 * effect and feature flags. Each updateFrame advances sway, notification and tilt state, then
 * applies a queued scene switch or forwards the frame to the active sub-scene. It finishes by
 * updating the effects and the icon fade.
 */
package com.quaretec.marvel.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.InAppAction;
import com.syvavo.ads.tracking.model.EventTracker;
import com.syvavo.ads.tracking.model.TimeTracker;
import com.syvavo.livewallpaper.camera.OffAxisProjectionCamera;
import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.scenario.SceneDimensions;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.service.EmailHandler;
import com.syvavo.livewallpaper.service.SMSHandler;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.google.analytics.tracking.android.EasyTracker;
import com.quaretec.marvel.activity.MarvelStore;
import com.quaretec.marvel.graphic.GL3DPlaneAnimationGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import android.support.v4.content.LocalBroadcastManager;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.Timeline;

public class MarvelScenarioController extends ScenarioController {
	
	/**
	 * Notification animation built by showNotification; onInit kills and frees it when a
	 * notification ends.
	 */
	protected Timeline timeline;
	
	protected GL3DPlaneAnimationGraphicEngine touchEffectElectric;
	protected GL3DPlaneAnimationGraphicEngine touchEffectSmoke;	
	protected GL3DPlaneAnimationGraphicEngine touchEffectExplosion;
	protected GL3DPlaneAnimationGraphicEngine touchEffectBlob;
	protected GL3DPlaneAnimationGraphicEngine touchEffectSpiderman;
	protected GL3DPlaneAnimationGraphicEngine touchEffectIronman;
	protected GL3DPlaneAnimationGraphicEngine touchEffectHulk;
	protected GL3DPlaneAnimationGraphicEngine touchEffectWolverine;
	protected GL3DPlaneAnimationGraphicEngine touchEffectThor;
	protected GL3DPlaneAnimationGraphicEngine touchEffectCaptainAmerica;
	protected GL3DPlaneAnimationGraphicEngine touchEffectDareDevil;
	protected GL3DPlaneAnimationGraphicEngine touchEffectDrDoom;
	protected GL3DPlaneAnimationGraphicEngine touchEffectCyclops;
	protected GL3DPlaneAnimationGraphicEngine touchEffectThing;
	protected GL3DPlaneAnimationGraphicEngine touchEffectFree;
	/**
	 * Chosen by registerServices and compared by identity with the touchEffect fields throughout,
	 * which decides placement, animation, sound and analytics label for each touch.
	 */
	protected GL3DPlaneAnimationGraphicEngine activeTouchEffect;
	/**
	 * Shown by cleanupDatabase at the position of touchEffectIronman, blinked by an alpha tween
	 * and hidden again by tweenCallback or by updateFrame.
	 */
	protected GL3DPlaneGraphicEngine ironManGlow;
	
	/**
	 * Both notification planes start hidden; showNotification reveals one of them and its timeline
	 * hides it again at the end.
	 */
	protected GL3DPlaneGraphicEngine newspaperTextNotif;
	protected GL3DPlaneGraphicEngine newspaperEmailNotif;
	protected DisplayMetrics displayMetrics;
	/**
	 * Assigned only in onOrientationChanged from getCamera(); updateCameraTilt and the
	 * screen-to-scene conversions in handleEvent read it.
	 */
	private OffAxisProjectionCamera camera;
	protected Number3D cameraPosition;
	 
	private SceneDimensions sceneDimensions;

	/**
	 * Visibility timestamps in milliseconds; their difference is reported as display time when the
	 * wallpaper is hidden.
	 */
	private long shownStartTime;
	private long shownEndTime;
	private long displayDuration;
	
	/**
	 * Last message bundle from onMessage, handed to the SMS or email handler when the notification
	 * plane is tapped.
	 */
	private Bundle notificationBundle;
	
	protected GL3DPlaneGraphicEngine storeIcon;
	protected GLGenericRenderer activeRenderer;
	
	protected final float smoothStepMin = 0.02f;
	protected final float smoothStepMax = 0.025f;
	
	/**
	 * 2.8274333 is 0.9π; used as tiltSpeed while not swaying, so with dt 0.016 the camera angle
	 * moves by at most about 0.045 per frame.
	 */
	protected final float maxTiltAngle = 2.8274333f;
	
	protected final float tiltEpsilonX = 0.03141593f; //Minimal change required to trigger a smooth tilt response 
	/**
	 * 0.03141593 is π/100, about 1.8 degrees.
	 */
	protected final float tiltEpsilonY = 0.03141593f;

	/**
	 * Registered in attachRenderer; releaseRenderer unregisters it and sets it to null so a second
	 * release does nothing.
	 */
	protected BroadcastReceiver eventReceiver2 = null;
	
	/**
	 * Latest tilt from handleMotion, already offset and scaled; updateCameraTilt uses it as the
	 * target while not swaying.
	 */
	protected float tiltAngleX = 0;
	protected float tiltAngleY = 0;
	
	/**
	 * Where the camera angle is heading; updateCameraTilt clamps these values and then eases
	 * currentX and currentY toward them.
	 */
	protected float targetX = 0f;
	protected float targetY = 0f;
	protected float currentX = 0f;
	protected float currentY = 0f;
	
	protected float screenWidth = 0f;
	protected float screenHeight = 0f;
	
	/**
	 * Field of view passed to every SceneDimensions, so touch positions are converted with the
	 * same view angle the scene uses.
	 */
	protected float cameraFov = 60f;
	
	/**
	 * Position in this list is what each SceneIndex field stores; only scenes whose layer exists
	 * get an entry.
	 */
	protected ArrayList<MiniScenarioController> miniControllers = new ArrayList<MiniScenarioController>();	//sub scenarios
	
	/**
	 * -1 means the scene's layer was not found in attachRenderer.
	 */
	protected int defaultSceneIndex = -1;
	protected int spidermanSceneIndex = -1;
	protected int hulkSceneIndex = -1;
	protected int ironManSceneIndex = -1;
	protected int wolverineSceneIndex = -1;
	protected int thorSceneIndex = -1;
	protected int desertWolverineSceneIndex = -1;
	protected int captainAmericaSceneIndex = -1;
	protected int dareDevilSceneIndex = -1;
	protected int drDoomSceneIndex = -1;
	protected int ironMan2SceneIndex = -1;	//sky scene
	protected int spiderman2SceneIndex = -1;	//spider web scene aka spiderman2
	protected int cyclopsSceneIndex = -1;
	protected int thor2SceneIndex = -1;
	protected int thingSceneIndex = -1;
	protected int captainAmerica2SceneIndex = -1;
	protected int spiderman3SceneIndex = -1;
	
	/**
	 * currentSceneIndex is the sub-scene receiving frames, events and settings; nextSceneIndex is
	 * chosen by registerServices and becomes current on the next updateFrame while
	 * sceneChangePending is set.
	 */
	protected int currentSceneIndex = 0;
	protected int nextSceneIndex = 0;
	
	protected boolean sceneChangePending = false;
	
	/**
	 * Also used as the depth in handleEvent's SceneDimensions through Math.abs(cameraPosition.z),
	 * which is 108.8.
	 */
	protected float cameraZ = -108.8f;
	
	/**
	 * Set by ACTION_MOVE_SCROLL and cleared by ACTION_RESET; while it is true, updateFrame keeps
	 * the drag effects visible.
	 */
	protected boolean touchMoving = false;
	
	protected MarvelScenarioController$SubscriptionVerificationService subscriptionService = null;
	protected MarvelScenarioController$CheckForPreviousInappContentOwnershipService inappService = null;
	
	/**
	 * Each flag is raised before its bindService call and cleared by the matching connection when
	 * the check ends or disconnects.
	 */
	protected boolean subscriptionCheckRunning = false;
	protected boolean inappCheckRunning = false;
	
	/**
	 * Duration of every store icon alpha tween.
	 */
	protected float fadeSpeed = 1.0f;
	/**
	 * Time the icon stays up before fadeOutStoreIcon starts fading it out; fadeTimer counts toward
	 * it.
	 */
	protected float fadeDelay = 3.0f;
	protected float fadeTimer = 0;
	
	/**
	 * Last value given to onWallpaperVisibility; onMessage shows a notification at once only while
	 * this is true.
	 */
	protected boolean shown;
	
	protected boolean isSmsNotification = false;
	protected boolean isEmailNotification = false;
	
	protected boolean smsEnabled = true;
	protected boolean emailEnabled = true;
	protected boolean settingsIconEnabled = true;
	
	protected boolean notificationActive = false;
	
	/**
	 * Service name saved by onMessage while a notification cannot be shown at once;
	 * onWallpaperVisibility handles it and then sets it to an empty string.
	 */
	protected String pendingService = null;
	
	protected float notifFadeDuration = 1.5f;
	protected float notifHoldDuration = 4.0f;
	/**
	 * 1.5 * 2 + 4.0 = 7.0, matching the grow, hold and shrink steps of showNotification's
	 * timeline; updateNotificationTimer ends the notification at this time.
	 */
	protected float notifCycleDuration = notifFadeDuration * 2f + notifHoldDuration;
	protected float notifTimer = 0f;
	
	/**
	 * Sway starts once tiltOverlap has held for swayDuration (5.0) of accumulated dt; until then
	 * the camera follows the tilt.
	 */
	protected boolean swayActive = false;
	protected float swayDuration = 5.0f;
	protected float swayElapsed = 0f;
	
	/**
	 * Current point on the sway circle used as the tilt target while swayActive.
	 */
	protected float swayX = 0f;
	protected float swayY = 0f;
	
	/**
	 * Reference tilt used to decide tiltOverlap; it is replaced only when a reading moves away
	 * from it on both axes.
	 */
	protected float lastTiltX = 0.0f;
	protected float lastTiltY = 0.0f;
	
	protected boolean tiltOverlap = false;
	
	protected float swayAngle = 0f;
	/**
	 * Maximum change per unit of dt applied to currentX and currentY; updateCameraTilt sets it on
	 * every call.
	 */
	protected float tiltSpeed = 0f;
	protected Number3D anchorPosition = new Number3D();
	protected Number3D tempPosition = new Number3D();
	
	protected boolean touchEnabled = true;
	protected boolean touchSoundEnabled = true;
	
	protected boolean soundsLoaded = false;		//Set once soundsLoadedCount reaches soundsToLoad
	protected int soundsLoadedCount = 0;
	protected int soundsToLoad = 9;				//Number of loaded sounds after which playback is allowed
	/**
	 * Passed to SoundPool as the maximum number of streams that can play at once.
	 */
	protected int maxStreams = 5;
	
	//flags to disable touch events when scene is not yet setup or is in the progress of updating settings
	protected boolean inSceneSetup = false;
	protected boolean inSettingsUpdate = false;

	/**
	 * Plays on STREAM_RING, and playSound scales the volume by the ring stream's current level.
	 */
	protected SoundPool soundPool;
	
	/**
	 * Sample ids returned by SoundPool.load; playEffectSound maps activeTouchEffect to one of
	 * them.
	 */
	protected int soundSpiderman;
	protected int soundHulk;
	protected int soundIronMan;
	protected int soundWolverine;
	protected int soundThor;
	protected int soundCaptainAmerica;
	protected int soundDareDevil;
	protected int soundDrDoom;
	protected int soundCyclops;
	protected int soundThing;
	protected int soundFree;
	
	protected int soundElectricity;
	protected int soundSmoke;
	protected int soundExplosion;
	protected int soundBlob;
	
	/**
	 * One shared callback that hides ironManGlow; every cleanupDatabase tween reuses it.
	 */
	protected final TweenCallback tweenCallback = new MarvelScenarioController$2(this);
	
	/**
	 * Creates the sound pool and queues 15 sound loads. Loading is asynchronous, and soundsLoaded
	 * becomes true only after nine completion callbacks, so touches before that play no sound.
	 */
	public MarvelScenarioController(final Context context, final String scenarioName, final boolean previewMode) {
		super(context, scenarioName, previewMode);
		
		displayMetrics = this.getContext().getResources().getDisplayMetrics();
		
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		cameraPosition = new Number3D(0f, 0f, cameraZ);
		
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_RING, 0);
		// Set before the first load call so that each completion reaches the counting listener.
		soundPool.setOnLoadCompleteListener(new MarvelScenarioController$1(this));
		
		soundsLoadedCount = 0;
		soundsLoaded = false;
		
		soundSpiderman = soundPool.load(this.getContext(), 2131099810 ,1);
		soundHulk = soundPool.load(this.getContext(), 2131099737 ,1);
		soundIronMan = soundPool.load(this.getContext(), 2131099778 ,1);
		soundWolverine = soundPool.load(this.getContext(), 2131099880 ,1);
		soundThor = soundPool.load(this.getContext(), 2131099861 ,1);
		soundCaptainAmerica = soundPool.load(this.getContext(), 2131099669 ,1);
		soundDareDevil = soundPool.load(this.getContext(), 2131099695 ,1);
		soundDrDoom = soundPool.load(this.getContext(), 2131099726 ,1);
		soundCyclops = soundPool.load(this.getContext(), 2131099681 ,1);
		soundThing = soundPool.load(this.getContext(), 2131099837 ,1);
		soundFree = soundPool.load(this.getContext(), 2131099779 ,1);
		
		soundElectricity = soundPool.load(this.getContext(), 2131099727 ,1);
		soundSmoke = soundPool.load(this.getContext(), 2131099790 ,1);
		soundExplosion = soundPool.load(this.getContext(), 2131099728 ,1);
		soundBlob = soundPool.load(this.getContext(), 2131099648 ,1);
	}

	@Override
	public void attachRenderer(GLGenericRenderer renderer) {
		super.attachRenderer(renderer);
		
		activeRenderer = renderer;
		
		sceneDimensions = new SceneDimensions(this.getContext(), cameraFov, 1000f, 1f);
		
		displayMetrics = this.getContext().getResources().getDisplayMetrics();
		
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		cameraPosition = new Number3D(0f, 0f, cameraZ);
		
		// main_scene must exist and be a CompositeLayer; each lookup below checks for a child of
		// it and then fetches that child from the whole scenario.
		CompositeLayer mainScene =  (CompositeLayer)getScenario().findLayer("main_scene");
		
		// Next free list position; each scene found appends a sub-scene and takes this value. If
		// spiderman_scene is missing, for example, wolverine_scene gets 1 instead of 2.
		int mainControllerIndex = 0;
		
		if (mainScene.findLayer("default_scene") != null) {
			miniControllers.add(new DefaultMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("default_scene"), tweenManager));
			defaultSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("spiderman_scene") != null) {
			miniControllers.add(new SpidermanMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("spiderman_scene"), tweenManager));
			spidermanSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("wolverine_scene") != null) {
			miniControllers.add(new WolverineMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("wolverine_scene"), tweenManager));
			wolverineSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
				
		if (mainScene.findLayer("ironman_scene") != null) {
			miniControllers.add(new IronManMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("ironman_scene"), tweenManager));
			ironManSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("hulk_scene") != null) {
			miniControllers.add(new HulkMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("hulk_scene"), tweenManager));
			hulkSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("thor_scene") != null) {
			miniControllers.add(new ThorMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("thor_scene"), tweenManager));
			thorSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("desert_wolverine_scene") != null) {
			miniControllers.add(new DesertWolverineMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("desert_wolverine_scene"), tweenManager));
			desertWolverineSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("captain_america_scene") != null) {
			miniControllers.add(new CaptainAmericaMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("captain_america_scene"), tweenManager));
			captainAmericaSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("dare_devil_scene") != null) {
			miniControllers.add(new DareDevilMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("dare_devil_scene"), tweenManager));
			dareDevilSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("dr_doom_scene") != null) {
			miniControllers.add(new DrDoomMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("dr_doom_scene"), tweenManager));
			drDoomSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("ironman2_scene") != null) {
			miniControllers.add(new Ironman2MiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("ironman2_scene"), tweenManager));
			ironMan2SceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("spiderman2_scene") != null) {
			miniControllers.add(new Spiderman2MiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("spiderman2_scene"), tweenManager));
			spiderman2SceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("cyclops_scene") != null) {
			miniControllers.add(new CyclopsMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("cyclops_scene"), tweenManager));
			cyclopsSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("thor2_scene") != null) {
			miniControllers.add(new Thor2MiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("thor2_scene"), tweenManager));
			thor2SceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("thing_scene") != null) {
			miniControllers.add(new ThingMiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("thing_scene"), tweenManager));
			thingSceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("captain_america2_scene") != null) {
			miniControllers.add(new CaptainAmerica2MiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("captain_america2_scene"), tweenManager));
			captainAmerica2SceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
		
		if (mainScene.findLayer("spiderman3_scene") != null) {
			miniControllers.add(new Spiderman3MiniController(this.getContext(), renderer, (CompositeLayer)getScenario().findLayer("spiderman3_scene"), tweenManager));
			spiderman3SceneIndex = mainControllerIndex;
			mainControllerIndex += 1;
		}
			
		// Overlay planes start hidden and appear only through showNotification.
		if (mainScene.findLayer("notif_newspaper_email") != null) {
			newspaperEmailNotif = (GL3DPlaneGraphicEngine)getScenario().findLayer("notif_newspaper_email").getEngine();
			newspaperEmailNotif.setHidden(true);
		}
		
		if (mainScene.findLayer("notif_newspaper_text") != null) {
			newspaperTextNotif = (GL3DPlaneGraphicEngine)getScenario().findLayer("notif_newspaper_text").getEngine();
			newspaperTextNotif.setHidden(true);
		}
		
		// Every effect starts with its animation reset; unregisterServices later hides and resets
		// all of them again.
		if (mainScene.findLayer("touch_effect_electric") != null) {
			touchEffectElectric = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_electric").getEngine();
			touchEffectElectric.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_smoke") != null) {
			touchEffectSmoke = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_smoke").getEngine();
			touchEffectSmoke.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_explosion") != null) {
			touchEffectExplosion = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_explosion").getEngine();
			touchEffectExplosion.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_blob") != null) {
			touchEffectBlob = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_blob").getEngine();
			touchEffectBlob.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_spiderman") != null) {
			touchEffectSpiderman = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_spiderman").getEngine();
			touchEffectSpiderman.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_ironman") != null) {
			touchEffectIronman = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_ironman").getEngine();
			touchEffectIronman.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_hulk") != null) {
			touchEffectHulk = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_hulk").getEngine();
			touchEffectHulk.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_wolverine") != null) {
			touchEffectWolverine = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_wolverine").getEngine();
			touchEffectWolverine.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_thor") != null) {
			touchEffectThor = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_thor").getEngine();
			touchEffectThor.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_captain_america") != null) {
			touchEffectCaptainAmerica = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_captain_america").getEngine();
			touchEffectCaptainAmerica.resetAnimation();
			// Only this effect gets a custom frame delay.
			touchEffectCaptainAmerica.setFrameDelay(0.031f);
		}
		
		if (mainScene.findLayer("touch_effect_dare_devil") != null) {
			touchEffectDareDevil = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_dare_devil").getEngine();
			touchEffectDareDevil.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_dr_doom") != null) {
			touchEffectDrDoom = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_dr_doom").getEngine();
			touchEffectDrDoom.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_cyclops") != null) {
			touchEffectCyclops = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_cyclops").getEngine();
			touchEffectCyclops.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_thing") != null) {
			touchEffectThing = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_thing").getEngine();
			touchEffectThing.resetAnimation();
		}
		
		if (mainScene.findLayer("touch_effect_free") != null) {
			touchEffectFree = (GL3DPlaneAnimationGraphicEngine)getScenario().findLayer("touch_effect_free").getEngine();
			touchEffectFree.resetAnimation();
		}
		
		if (mainScene.findLayer("store_icon") != null) {
			storeIcon = (GL3DPlaneGraphicEngine)getScenario().findLayer("store_icon").getEngine();
		}
		
		if (mainScene.findLayer("touch_effect_ironman_glow") != null) {
			ironManGlow = (GL3DPlaneGraphicEngine)getScenario().findLayer("touch_effect_ironman_glow").getEngine();
		}

		SharedPreferences wallpaperSharedPreferences = this.getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
				
		// Both start at 0, so registerServices alone would not queue a switch when the chosen
		// scene is at index 0.
		currentSceneIndex = 0;
		nextSceneIndex = 0;
		
	    // Runs after all engines are looked up because it hides and resets every effect through
	    // unregisterServices and may dereference storeIcon.
	    registerServices();
	    
	    // Forces updateFrame to activate the chosen sub-scene on the first frame, even when its
	    // index equals currentSceneIndex.
	    sceneChangePending = true;
	    
	    // Rereads the preferences whenever the preferences event is broadcast.
	    eventReceiver2 = new MarvelScenarioController$onEventReceiver(this);
		this.getContext().registerReceiver(eventReceiver2, new IntentFilter("com.syvavo.event.preferences"));

		// The event is sent on every attachRenderer call.
		EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
		EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "First Time Wallpaper activated", "first time wallpaper activated", (long) 0);
		
		if( !AdInitializer.isInitialized(getContext()) )
		{
			AdInitializer.initialize(getContext());
		}
		
		EventTracker.trackLwpStart(getContext());
	    
	    // LWP_INSTALL fires only while isWallpaperSet is false; stop() sets it back to false, so
	    // the event fires again after the wallpaper is stopped and attached again.
	    if (!wallpaperSharedPreferences.getBoolean("isWallpaperSet", false)) {
	    	InAppAction.triggerEvent(getContext(), "LWP_INSTALL");
	    }
	    
	    wallpaperSharedPreferences.edit().putBoolean("isWallpaperSet", true).commit();
	    
	    //Check for previously purchased in-app content.
	    if (inappService == null || inappCheckRunning)
	    {
	    	System.out.println("INITIAL PREVIOUS INAPP CONTENT CHECK LAUNCHING");
	    	// The flag is raised before binding; the purchase scan itself runs later in the
	    	// connection's onServiceConnected.
	    	inappCheckRunning = true;
	    	inappService = new MarvelScenarioController$CheckForPreviousInappContentOwnershipService(this);
	    	getContext().bindService(createBillingServiceIntent(), inappService, Context.BIND_AUTO_CREATE);
	    }
	    
	    //Check if subscription is still purchased.
	    if (subscriptionService == null || subscriptionCheckRunning)
	    {
	    	System.out.println("INITIAL SUBSCRIPTION VERIFICATION LAUNCHING");
	    	// Same launch pattern as the in-app check, with its own flag and connection object.
	    	subscriptionCheckRunning = true;
	    	subscriptionService = new MarvelScenarioController$SubscriptionVerificationService(this);
	    	getContext().bindService(createBillingServiceIntent(), subscriptionService, Context.BIND_AUTO_CREATE);
	    }
	}
	
	/**
	 * After the base release, calls drawScene with the released renderer on each sub-scene, then
	 * unregisters the preferences receiver.
	 */
	@Override
	public void releaseRenderer(final GLGenericRenderer renderer) {
		super.releaseRenderer(renderer);
		
		final int size = miniControllers.size();
		for(int i = 0; i < size; i++) {
			miniControllers.get(i).drawScene(renderer);
		}
		
		if (eventReceiver2 != null) {
			this.getContext().unregisterReceiver(eventReceiver2);
			eventReceiver2 = null;
		}
	}
	
	@Override
	public void checkOrientation() {
		// Blocks touch handling and touch sounds while orientation and layout change.
		inSettingsUpdate = true;
		if (!miniControllers.isEmpty())
		{
			if (miniControllers.get(currentSceneIndex).isInitialized())
			{
				// The sub-scene is told only if it is initialized and the stored orientation
				// differs from the device's; this comparison runs before super.checkOrientation.
				if(orientation != this.getContext().getResources().getConfiguration().orientation) {
					miniControllers.get(currentSceneIndex).onOrientationChanged(this.getContext().getResources().getConfiguration().orientation);
				}
			}
		}
		super.checkOrientation();
		
		if (storeIcon != null) {
			// Landscape moves the icon 40 units right of its JSON position and scales the icon,
			// touchEffectSpiderman and touchEffectHulk to 1.7; any other orientation restores
			// scale 1.0.
			if(orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				storeIcon.resetToJSONInitialPosition();
				storeIcon.setInitialPosX(storeIcon.getInitialPosX() + 40f);
				storeIcon.getBaseObject3D().setX(storeIcon.getInitialPosX());
				storeIcon.setInitialScaleX(1.7f);
				storeIcon.setInitialScaleY(1.7f);
				storeIcon.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
				touchEffectSpiderman.setInitialScaleX(1.7f);
				touchEffectSpiderman.setInitialScaleY(1.7f);
				touchEffectSpiderman.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
				touchEffectHulk.setInitialScaleX(1.7f);
				touchEffectHulk.setInitialScaleY(1.7f);
				touchEffectHulk.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			} else {
				storeIcon.resetToJSONInitialPosition();
				storeIcon.getBaseObject3D().setX(storeIcon.getInitialPosX());
				storeIcon.setInitialScaleX(1.0f);
				storeIcon.setInitialScaleY(1.0f);
				storeIcon.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
				touchEffectSpiderman.setInitialScaleX(1.0f);
				touchEffectSpiderman.setInitialScaleY(1.0f);
				touchEffectSpiderman.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
				touchEffectHulk.setInitialScaleX(1.0f);
				touchEffectHulk.setInitialScaleY(1.0f);
				touchEffectHulk.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}
		}
		
		// Touch handling resumes only after the icon and effect scales are set.
		inSettingsUpdate = false;
	}
	
	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// inSceneSetup blocks touch handling and touch sounds while the surface is rebuilt; only
		// the active sub-scene gets the surface callback.
		inSceneSetup = true;
		super.onSurfaceCreated(gl, config);
		miniControllers.get(currentSceneIndex).onSurfaceCreated(gl, config);
		inSceneSetup = false;
	}
	
	@Override
	public void onOrientationChanged() {
		sceneDimensions = new SceneDimensions(this.getContext(), cameraFov, 1000f, 1f);
		// Fetches the camera and reapplies the current cameraPosition as its offset.
		camera = (OffAxisProjectionCamera) getCamera();
		camera.setOffset(cameraPosition);
		DisplayMetrics dm = new DisplayMetrics();
		camera.setProjectionMatrix(dm.widthPixels, dm.heightPixels);
	}
	
	@Override
	public void updateFrame(final Context context, final GLGenericRenderer renderer, final int updateTimes, final int elapsedTime, final float dt) {
		//Start swaying the camera once the device has been held still long enough
		if (tiltOverlap)
		{
			// Accumulates only while tiltOverlap holds; at 60 frames per second (dt about 0.0167),
			// 300 still frames reach swayDuration 5.0.
			swayElapsed += dt;
			
			if (swayElapsed >= swayDuration)
			{
				swayActive = true;
			}
		}
		else
		{
			// Any large tilt stops the sway and restarts the hold timer and the sway circle from
			// zero.
			swayActive = false;
			swayElapsed = 0;
			swayAngle = 0f;
		}
		
		// Notification, tilt and sway state advance before the scene work, so they keep running on
		// the frame a scene switch happens.
		updateNotificationTimer(dt);
		
		updateCameraTilt(renderer, dt);
		
		// A queued switch stops tweens on and deactivates every sub-scene, activates the new one,
		// and skips forwarding this frame.
		if (sceneChangePending)
		{
			System.out.println("Wallpaper Changing: Prevous :> " + currentSceneIndex + " , Next :> " + nextSceneIndex);
			final int size = miniControllers.size();
			for(int i = 0; i < size; i++) {
				miniControllers.get(i).stopTweens();
				miniControllers.get(i).setActive(false);
			}
			
			currentSceneIndex = nextSceneIndex;
			miniControllers.get(currentSceneIndex).setActive(true);
			sceneChangePending = false;
			
			// Hides and resets every touch effect so none carries over into the new scene.
			unregisterServices();
		}
		else
		{
			miniControllers.get(currentSceneIndex).updateFrame(context, renderer, updateTimes, elapsedTime, dt);
		}
		
		// While a drag is active, the blob, explosion and smoke effects stay visible on animation
		// 1, looping and reset to frame 0 each frame, and turn 25 degrees per frame; the electric
		// and captain-america effects are kept visible on animation 1.
		if (touchMoving && touchEnabled) {	//Want to ensure that these effects happens only when touchEnabled
			if (activeTouchEffect == touchEffectBlob || activeTouchEffect == touchEffectExplosion || activeTouchEffect == touchEffectSmoke){
				activeTouchEffect.setHidden(false);
				activeTouchEffect.setAnimation(1);
				activeTouchEffect.setCurrentFrame(0);
				activeTouchEffect.setLoop(true);
				
				activeTouchEffect.getBaseObject3D().setRotZ( activeTouchEffect.getBaseObject3D().getRotZ() + 25f);
			}
			else if (activeTouchEffect == touchEffectElectric){
				activeTouchEffect.setHidden(false);
				activeTouchEffect.setAnimation(1);
			}
			else if (activeTouchEffect == touchEffectCaptainAmerica){
				activeTouchEffect.setHidden(false);
				activeTouchEffect.setAnimation(1);
			}
		}
		// A visible effect is hidden once isDirty() reports false, and the glow is hidden with it
		// and its tweens killed.
		if (activeTouchEffect.isEnable() && !activeTouchEffect.isHidden()) {
			if (!activeTouchEffect.isDirty()) {
				activeTouchEffect.setHidden(true);
				
				ironManGlow.setHidden(true);
				tweenManager.killTarget(ironManGlow);
			}
		}
		
		// A visible icon counts toward its fade-out; only when alpha has reached exactly 0 is it
		// hidden.
		if (!storeIcon.isHidden()) {
			if (storeIcon.getAlpha() > 0) {
				fadeOutStoreIcon(dt);
			} else {
				storeIcon.setAlpha(0);
				storeIcon.setHidden(true);
			}
		}
		
		// The base frame update runs last, after all controller state for this frame is set.
		super.updateFrame(context, renderer, updateTimes, elapsedTime, dt);
	}
	
	public void updateNotificationTimer(float dt)
	{
		if (notificationActive) {
			notifTimer = notifTimer + dt;
			// Example: with dt 0.016, a notification started at notifTimer 0 ends through onInit
			// after about 438 frames (7.0 / 0.016).
			if (notifTimer >= notifCycleDuration)
			{
				notifTimer = 0;
				onInit();
			}
		}
	}

	/**
	 * Sends an LWP_INTERACTION event whose action is advanceEvent and whose label adds the active
	 * effect's name, for example "Click Smoke"; an effect that matches no branch keeps the
	 * "Electricity" label.
	 */
	public void trackInteraction(String advanceEvent){
		// get current effect name to track
		String interacionString = "Electricity";
		
		if(activeTouchEffect == touchEffectElectric)
			interacionString = "Electricity";
		else if(activeTouchEffect == touchEffectSmoke)
			interacionString = "Smoke";
		else if(activeTouchEffect == touchEffectBlob)
			interacionString = "Blob";
		else if(activeTouchEffect == touchEffectExplosion)
			interacionString = "Explosion";
		else if(activeTouchEffect == touchEffectSpiderman)
			interacionString = "Character Effect Spiderman";
		else if(activeTouchEffect == touchEffectHulk)
			interacionString = "Character Effect Hulk";
		else if(activeTouchEffect == touchEffectIronman)
			interacionString = "Character Effect Iron Man";
		else if(activeTouchEffect == touchEffectWolverine)
			interacionString = "Character Effect Wolverine";
		else if(activeTouchEffect == touchEffectThor)
			interacionString = "Character Effect Thor";
		else if(activeTouchEffect == touchEffectCaptainAmerica)
			interacionString = "Character Effect Captain America";
		else if(activeTouchEffect == touchEffectDareDevil)
			interacionString = "Character Effect Daredevil";
		else if(activeTouchEffect == touchEffectDrDoom)
			interacionString = "Character Effect Dr Doom";
		else if(activeTouchEffect == touchEffectCyclops)
			interacionString = "Character Effect Cyclops";
		else if(activeTouchEffect == touchEffectThing)
			interacionString = "Character Effect The Thing";
		else if(activeTouchEffect == touchEffectFree)
			interacionString = "Character Effect Marvel Logo";
		
        EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
        EasyTracker.getTracker().sendEvent("LWP_INTERACTION", advanceEvent, advanceEvent + " " + interacionString, (long) 0);
	}
	
	@Override
	public boolean handleEvent(final Context context, final String erm, final int x, final int y, final int type, final Bundle bundle, final boolean surfaceReDrawn) {
		// Every event reaches the active sub-scene first, regardless of the touch flags checked
		// below; the method returns whatever the base handler returns.
		miniControllers.get(currentSceneIndex).onCommand(context, erm, x, y, type, bundle, surfaceReDrawn);

			// Scroll events mark a drag in progress but are ignored while touch is disabled,
			// during surface setup or during an orientation update.
			if (erm.equalsIgnoreCase("ACTION_MOVE_SCROLL") && touchEnabled && !inSceneSetup && !inSettingsUpdate) {
				touchMoving = true;
				// Effects outside this list follow the finger, including touchEffectThor,
				// touchEffectCaptainAmerica and touchEffectThing as well as the four generic
				// effects.
				if (!(activeTouchEffect == touchEffectHulk ||
					  activeTouchEffect == touchEffectSpiderman ||
					  activeTouchEffect == touchEffectIronman ||
					  activeTouchEffect == touchEffectWolverine ||
					  activeTouchEffect == touchEffectDareDevil ||
					  activeTouchEffect == touchEffectDrDoom ||
					  activeTouchEffect == touchEffectCyclops ||
					  activeTouchEffect == touchEffectFree))
				{
					// Converts pixels to scene units at the camera's depth of 108.8, so the effect
					// lands under the finger.
					SceneDimensions dimensions = new SceneDimensions(this.getContext(), cameraFov, Math.abs(cameraPosition.z), 1f);
					activeTouchEffect.getBaseObject3D().setX(dimensions.screenToSceneX(camera, x));
					activeTouchEffect.getBaseObject3D().setY(dimensions.screenToSceneY(camera, y));
				}
				
			}
			
			// A touch release ends the drag and stops looping. A hidden effect is shown at the
			// touch point, gets its extras, plays its sound and is logged. A visible one restarts
			// only if it is a generic effect, because the second list names every character
			// effect.
			if (erm.equalsIgnoreCase("ACTION_RESET") && touchEnabled && !inSceneSetup && !inSettingsUpdate) {
					touchMoving = false;
					
					activeTouchEffect.setLoop(false);
					
					if (activeTouchEffect.isHidden()) {
							SceneDimensions dimensions = new SceneDimensions(this.getContext(), cameraFov, Math.abs(cameraPosition.z), 1f);
							activeTouchEffect.setHidden(false);
							activeTouchEffect.getBaseObject3D().setX(dimensions.screenToSceneX(camera, x));
							activeTouchEffect.getBaseObject3D().setY(dimensions.screenToSceneY(camera, y));
							activeTouchEffect.setAnimation(1);
							// Shows the glow at this effect's position and starts its blink tween.
							if (activeTouchEffect == touchEffectIronman) {
								cleanupDatabase();
							} else if (activeTouchEffect == touchEffectCaptainAmerica) {
								activeTouchEffect.setAnimation(12); //switch to charge animation
							} else if (activeTouchEffect == touchEffectCyclops) {
								// nextInt(359) gives 0 to 358 degrees of random rotation.
								activeTouchEffect.getBaseObject3D().setRotZ(new Random().nextInt(359));
							} else if (activeTouchEffect == touchEffectThing) {
								// This effect also hands the raw touch coordinates to the active
								// sub-scene's onOffsetChanged.
								miniControllers.get(currentSceneIndex).onOffsetChanged(x, y);
							}
							
							playEffectSound();
							
							trackInteraction("Click");
					} else if (!(activeTouchEffect == touchEffectHulk ||
								activeTouchEffect == touchEffectSpiderman ||
								activeTouchEffect == touchEffectIronman ||
								activeTouchEffect == touchEffectWolverine ||
								activeTouchEffect == touchEffectDareDevil ||
								activeTouchEffect == touchEffectThor ||
								activeTouchEffect == touchEffectDrDoom ||
								activeTouchEffect == touchEffectCaptainAmerica ||
								activeTouchEffect == touchEffectCyclops ||
								activeTouchEffect == touchEffectThing || (
								activeTouchEffect == touchEffectFree)))
					{
						SceneDimensions dimensions = new SceneDimensions(this.getContext(), cameraFov, Math.abs(cameraPosition.z), 1f);
						activeTouchEffect.getBaseObject3D().setX(dimensions.screenToSceneX(camera, x));
						activeTouchEffect.getBaseObject3D().setY(dimensions.screenToSceneY(camera, y));
						activeTouchEffect.setAnimation(1);
						if (activeTouchEffect == touchEffectCaptainAmerica) {
							activeTouchEffect.setAnimation(12); //switch to charge animation
						}
						
						playEffectSound();
						
						trackInteraction("Click");
					}	
			}	
			
			// A fling shows the store icon and tweens its alpha to 1 over fadeSpeed, whatever
			// touchEnabled says. An alpha of 0 is raised to 0.01 first, because updateFrame hides
			// an icon whose alpha is 0 before the tween has raised it.
			if (erm.equalsIgnoreCase("ACTION_MOVE_FLING")) {

				if (settingsIconEnabled)
				{
					storeIcon.setHidden(false);
					if (storeIcon.getAlpha() == 0.0f){
						storeIcon.setAlpha(0.01f);
					}
					fadeTimer = 0.0f;
					tweenManager.killTarget(storeIcon);
					Tween.to(storeIcon, GraphicEngineTweenAccessor.ALPHA, fadeSpeed).target(1).start(tweenManager);
				}
				
				// For the wolverine and cyclops effects, a fling places the effect between the
				// fling's start and end points, turned along the swipe.
				if ((activeTouchEffect == touchEffectWolverine ||
					 activeTouchEffect == touchEffectCyclops)
					&& touchEnabled && !inSceneSetup && !inSettingsUpdate)
				{
					SceneDimensions dimensions = new SceneDimensions(this.getContext(), cameraFov, Math.abs(cameraPosition.z), 1f);
					float startX = dimensions.screenToSceneX(camera, bundle.getFloat("startX"));
					float startY = dimensions.screenToSceneY(camera, bundle.getFloat("startY"));
					float endX = dimensions.screenToSceneX(camera, bundle.getFloat("endX"));
					float endY = dimensions.screenToSceneY(camera, bundle.getFloat("endY"));
					
                	// Example: a swipe from scene point (0,0) to (10,10) centers the effect at
                	// (5,5) and rotates it by 45 degrees.
                	Number3D center = midpoint(new Number3D(startX, startY, 0.0f), new Number3D(endX, endY, 0.0f));
                	activeTouchEffect.getBaseObject3D().setRotZ(angleBetween(new Number3D(startX, startY, 0.0f), new Number3D(endX, endY, 0.0f)));										
					activeTouchEffect.getBaseObject3D().setX(center.x);
					activeTouchEffect.getBaseObject3D().setY(center.y);
					activeTouchEffect.setHidden(false);
					activeTouchEffect.setAnimation(1);
					
					playEffectSound();
					
					trackInteraction("Click");
				}
			}
		
		return super.handleEvent(context, erm, x, y, type, bundle, surfaceReDrawn);
	}
	
	@Override
	public boolean handleMotion(final Context context, final String erm, final float x, final float y, final float z, final long timestamp) {
		// atan(x / sqrt(y^2 + z^2)) is the angle between the gravity vector and the plane normal
		// to the x axis, so a device lying flat (x 0, y 0, z 9.81) reads 0 on both axes.
		tiltAngleX = (float) Math.atan(x / Math.sqrt((y*y) + (z*z)));
		tiltAngleY = (float) Math.atan(y / Math.sqrt((x*x) + (z*z)));
		// The Y angle is shifted by 0.15π (about 27 degrees) and both angles are scaled by 0.55,
		// so a flat device gives tiltAngleY = -0.4712 * 0.55 = -0.2592.
		tiltAngleY = tiltAngleY - (float)(Math.PI * 0.15f);

		tiltAngleX = tiltAngleX * 0.55f;
		tiltAngleY = tiltAngleY * 0.55f;
		
		// Overlap is true when either axis stays within ±0.0314 of the reference; e.g. lastTiltX
		// 0.10 and a new X of 0.12 count as overlap whatever Y does.
		if (tiltAngleX > lastTiltX - tiltEpsilonY && tiltAngleX < lastTiltX + tiltEpsilonY || tiltAngleY > lastTiltY - tiltEpsilonY && tiltAngleY < lastTiltY + tiltEpsilonY) //Check if motion is considered large enough to find motion within
		{
			tiltOverlap = true;
		}
		else
		{
			// Only a reading outside the window on both axes moves the reference point.
			tiltOverlap = false;
			lastTiltX = tiltAngleX;
			lastTiltY = tiltAngleY;
		}
		
		return super.handleMotion(context, erm, x, y, z, timestamp);
	}
	
	public void updateCameraTilt(final GLGenericRenderer renderer, final float dt)
	{
		// Clamp limits of 0.09π and 0.14π radians for the X and Y tilt targets.
		final float maxX = 0.28274336f;
		final float maxY = 0.43982297f;
		
		if (!swayActive)
		{
			// Without sway, the camera follows the latest sensor tilt at the fast speed.
			targetX = tiltAngleX;
			targetY = tiltAngleY;
			tiltSpeed = maxTiltAngle;
		}
		else
		{
			swayAngle += dt;
			// Sway traces a circle of radius 0.08π (0.2513) around the center, advancing by dt on
			// each call, and uses the slow speed of π/100.
			swayX = (float) (Math.sin(swayAngle) * 0.25132740666957804);
			swayY = (float) (Math.cos(swayAngle) * 0.25132740666957804);
			targetX = swayX;
			targetY = swayY;
			tiltSpeed = 0.03141593f / 1f;
		}
		
		if (Math.abs(targetX) > maxX) //Check if tilt exceeds maximum angle
		{
			if (targetX > 0f) //Between 0 and PI/2
			{
				targetX = maxX;
			}
			else //Between 0 to -PI/2
			{
				targetX = -maxX;
			}
		}
		
		if (Math.abs(targetY) > maxY) //Check if tilt exceeds maximum angle
		{
			if (targetY > 0f) //Between 0 and PI/2
			{
				targetY = maxY;
			}
			else //Between 0 to -PI/2
			{
				targetY = -maxY;
			}
		}
		
		// Each axis moves toward its target by at most tiltSpeed * dt and snaps to the target
		// instead of overshooting it; an axis already on target stays put.
		if (targetX > currentX)
		{
			if (currentX + (tiltSpeed * dt) < targetX)
			{
				currentX += tiltSpeed * dt;
			}
			else {
				currentX = targetX;
			}
		} 
		else if (targetX < currentX) 
		{
			if (currentX - (tiltSpeed * dt) > targetX)
			{
				currentX -= tiltSpeed * dt;
			}
			else
			{
				currentX = targetX;
			}
		} 
		
		if (targetY > currentY)
		{
			if (currentY + (tiltSpeed * dt)  < targetY)
			{
				currentY += tiltSpeed * dt;
			}
			else {
				currentY = targetY;
			}
		} 
		else if (targetY < currentY) 
		{
			if (currentY - (tiltSpeed * dt) > targetY)
			{
				currentY -= tiltSpeed * dt;
			}
			else
			{
				currentY = targetY;
			}
		}
		
		// Divides by π/2, so angleX and angleY are fractions of a quarter turn.
		float angleX = currentX / 1.5707964f;
		float angleY = currentY / 1.5707964f;
		
		float xOffSet = angleX * (screenWidth * 0.5f) + (screenWidth * 0.5f);
		float yOffSet = angleY * 1.5f * (screenHeight * 0.5f) + (screenHeight * 0.5f);
		
		// The screen size cancels out: x = 0.5 * angleX and y = -0.75 * angleY. At the clamp
		// limits, angleX is 0.18, giving x 0.09, and angleY is 0.28, giving y -0.21.
		cameraPosition.x = (xOffSet / screenWidth) - 0.5f;
		cameraPosition.y = ((screenHeight - yOffSet)  / screenHeight) - 0.5f;
		
		// The offset and projection are reapplied on every frame, using the renderer's current
		// viewport size.
		camera.setOffset(cameraPosition);
		camera.setProjectionMatrix(renderer.getViewportWidth(), renderer.getViewportHeight());
	}

	/**
	 * Reads the marvel_settings preferences and chooses the scene, the active touch effect and the
	 * feature flags. Runs from attachRenderer and on each preferences event.
	 */
	public void registerServices() {
		final SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		// see which wallpaper should be active

		String startupWallpaper = sharedPreferences.getString("current_wallpaper", "Marvel Logo");
		
		// A wallpaper name that matches no branch leaves index 0, the first sub-scene in the list.
		nextSceneIndex = 0;
		
		// Each scene accepts either its display name or its internal id, compared ignoring case;
		// the default value maps to defaultSceneIndex.
		if (startupWallpaper.equalsIgnoreCase("Marvel Logo")){
			nextSceneIndex = defaultSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Spider-Man") || startupWallpaper.equalsIgnoreCase("spiderman_scene1") ){
			nextSceneIndex = spidermanSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Wolverine") || startupWallpaper.equalsIgnoreCase("wolverine_scene1") ){
			nextSceneIndex = wolverineSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Iron Man") || startupWallpaper.equalsIgnoreCase("ironman_scene1") ) {
			nextSceneIndex = ironManSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Hulk") || startupWallpaper.equalsIgnoreCase("hulk_scene1")) {
			nextSceneIndex = hulkSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Thor") || startupWallpaper.equalsIgnoreCase("thor_scene1")) {
			nextSceneIndex = thorSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Wolverine - Desert") || startupWallpaper.equalsIgnoreCase("wolverine_scene2")) {
			nextSceneIndex = desertWolverineSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Captain America") || startupWallpaper.equalsIgnoreCase("captainamerica_scene1")) {
			nextSceneIndex = captainAmericaSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Daredevil") || startupWallpaper.equalsIgnoreCase("daredevil_scene1")) {
			nextSceneIndex = dareDevilSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Dr Doom") || startupWallpaper.equalsIgnoreCase("drdoom_scene1")) {
			nextSceneIndex = drDoomSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Iron Man - Sky") || startupWallpaper.equalsIgnoreCase("ironman_scene2")) {
			nextSceneIndex = ironMan2SceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Spider-Man Web") || startupWallpaper.equalsIgnoreCase("spiderman_scene2")) {
			nextSceneIndex = spiderman2SceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Cyclops") || startupWallpaper.equalsIgnoreCase("cyclops_scene1")) {
			nextSceneIndex = cyclopsSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Thor - Sky") || startupWallpaper.equalsIgnoreCase("thor_scene2")) {
			nextSceneIndex = thor2SceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("The Thing") || startupWallpaper.equalsIgnoreCase("thing_scene1")) {
			nextSceneIndex = thingSceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Captain America TWS") || startupWallpaper.equalsIgnoreCase("captainamerica_scene2")) {
			nextSceneIndex = captainAmerica2SceneIndex;
		} else if (startupWallpaper.equalsIgnoreCase("Spider-Man - Back Flip") || startupWallpaper.equalsIgnoreCase("spiderman_scene3")) {
			nextSceneIndex = spiderman3SceneIndex;
		}
		
		// Changing scenes resets the stored effect to "Character Effect" so the new scene's own
		// effect is used, and queues the switch for updateFrame.
		if (nextSceneIndex != currentSceneIndex) {
			sharedPreferences.edit().putString("touch_effect_list", "Character Effect").commit();
			sceneChangePending = true;
		}
		
		// Read after the reset above, so a scene change always picks a character effect.
		String startupEffect = sharedPreferences.getString("touch_effect_list", "Character Effect");
		// Every effect is hidden and reset before a new one is picked, so the previous effect
		// cannot stay on screen.
		unregisterServices();
		
		// Related scenes share one effect; for example all three spider scenes use
		// touchEffectSpiderman.
		if (startupEffect.equalsIgnoreCase("Character Effect")) {
			if  (nextSceneIndex == defaultSceneIndex) {
				activeTouchEffect = touchEffectFree;
			} else if (nextSceneIndex == spidermanSceneIndex ||
					   nextSceneIndex == spiderman2SceneIndex ||
					   nextSceneIndex == spiderman3SceneIndex) {
				activeTouchEffect = touchEffectSpiderman;
			} else if (nextSceneIndex == hulkSceneIndex) {
				activeTouchEffect = touchEffectHulk;
			} else if (nextSceneIndex == ironManSceneIndex || nextSceneIndex == ironMan2SceneIndex){
				activeTouchEffect = touchEffectIronman;
			} else if (nextSceneIndex == wolverineSceneIndex || nextSceneIndex == desertWolverineSceneIndex){
				activeTouchEffect = touchEffectWolverine;
			} else if (nextSceneIndex == thorSceneIndex || nextSceneIndex == thor2SceneIndex) {
				activeTouchEffect = touchEffectThor;
			} else if (nextSceneIndex == captainAmericaSceneIndex || nextSceneIndex == captainAmerica2SceneIndex) {
				activeTouchEffect = touchEffectCaptainAmerica;
			} else if (nextSceneIndex == dareDevilSceneIndex) {
				activeTouchEffect = touchEffectDareDevil;
			} else if (nextSceneIndex == drDoomSceneIndex) {
				activeTouchEffect = touchEffectDrDoom;
			} else if (nextSceneIndex == cyclopsSceneIndex) {
				activeTouchEffect = touchEffectCyclops;
			} else if (nextSceneIndex == thingSceneIndex) {
				activeTouchEffect = touchEffectThing;
			} else {
				activeTouchEffect = touchEffectFree;
			}
			System.out.println("Touch effect: " + activeTouchEffect.getName() + " " + nextSceneIndex);
		} else if (startupEffect.equalsIgnoreCase("Electricity")){
			activeTouchEffect = touchEffectElectric;
		} else if (startupEffect.equalsIgnoreCase("Smoke")){
			activeTouchEffect = touchEffectSmoke;
		} else if (startupEffect.equalsIgnoreCase("Blob")){
			activeTouchEffect = touchEffectBlob;
		} else if (startupEffect.equalsIgnoreCase("Explosion")){
			activeTouchEffect = touchEffectExplosion;
		}
		
		touchSoundEnabled = sharedPreferences.getBoolean("touch_sound_box", true);
		touchEnabled = sharedPreferences.getBoolean("touch_enable_box", true);
		
		smsEnabled = sharedPreferences.getBoolean("notification_sms_box", true);
		emailEnabled = sharedPreferences.getBoolean("notification_email_box", true);

		settingsIconEnabled = sharedPreferences.getBoolean("settings_icon", true);
		
		// Disabling the icon kills any running alpha tween first, so a fade-in cannot bring it
		// back.
		if (!settingsIconEnabled) {
			tweenManager.killTarget(storeIcon);
			storeIcon.setAlpha(0f);
			storeIcon.setHidden(true);
		}
		
		// Settings go to the sub-scene at currentSceneIndex; a switch queued above happens on the
		// next updateFrame.
		miniControllers.get(currentSceneIndex).loadSettings(sharedPreferences);
    }
	
	/**
	 * Needs every touchEffect engine to be present; runs on each registerServices call and on each
	 * applied scene switch.
	 */
	public void unregisterServices() {
        // hide and reset all touch effects
		touchEffectExplosion.setHidden(true);
		touchEffectExplosion.resetAnimation();
		
		touchEffectElectric.setHidden(true);
		touchEffectElectric.resetAnimation();
		
		touchEffectSmoke.setHidden(true);
		touchEffectSmoke.resetAnimation();
		
		touchEffectBlob.setHidden(true);
		touchEffectBlob.resetAnimation();
		
		touchEffectSpiderman.setHidden(true);
		touchEffectSpiderman.resetAnimation();
		
		touchEffectIronman.setHidden(true);
		touchEffectIronman.resetAnimation();
		
		touchEffectHulk.setHidden(true);
		touchEffectHulk.resetAnimation();
		
		touchEffectWolverine.setHidden(true);
		touchEffectWolverine.resetAnimation();
		
		touchEffectThor.setHidden(true);
		touchEffectThor.resetAnimation();

		touchEffectCaptainAmerica.setHidden(true);
		touchEffectCaptainAmerica.resetAnimation();
		
		touchEffectDareDevil.setHidden(true);
		touchEffectDareDevil.resetAnimation();
		
		touchEffectDrDoom.setHidden(true);
		touchEffectDrDoom.resetAnimation();
		
		touchEffectCyclops.setHidden(true);
		touchEffectCyclops.resetAnimation();
		
		touchEffectThing.setHidden(true);
		touchEffectThing.resetAnimation();
		
		touchEffectFree.setHidden(true);
		touchEffectFree.resetAnimation();

    }
	
	@Override
	public void onObjectPicked(final BaseObject3D object, final String type) {
		super.onObjectPicked(object, type);
		EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
		
		// The base handler runs first, and the active sub-scene also receives every pick at the
		// end.
		if (type.equalsIgnoreCase("click")) {
			if (object.getName().equalsIgnoreCase("store_icon")) {
				EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click Store Icon", "store", (long) 0);
				// The store's static preselected product is set before the activity starts.
				MarvelStore.preselectedProductId = getContext().getResources().getString(2131492991);
				
				Intent launch = new Intent(getContext(), MarvelStore.class);
				// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
				// is not an Activity.
				launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(launch);
			} else if (notificationActive) {
				if (isSmsNotification) {
					EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click Notification", "Click Notification SMS", (long) 0);
					// The notification is cleared before the handler opens, so its timeline and
					// planes are gone when the user comes back.
					onInit();
					SMSHandler smsHandler = new SMSHandler();
					smsHandler.setNewTask(true);
					smsHandler.handle(getContext(), notificationBundle);
				} else if (isEmailNotification) {
					EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click Notification", "Click Notification Email", (long) 0);
					onInit();
					EmailHandler emailHandler = new EmailHandler(getContext());
					emailHandler.launchGmail(getContext(), notificationBundle);
				}
			}
		}
		
		miniControllers.get(currentSceneIndex).onObjectPicked(object, type);
	}

	@Override
	public boolean onMessage(Context context, Bundle bundle) {
			//update notification settings
			notificationBundle = bundle;
			// The bundle is stored first, so a notification shown later still opens with the
			// latest message.
			String service = bundle.getString("service");
			
			// Only sms and email are handled right away, and only while visible; any other value,
			// or any message while hidden, is saved in pendingService.
			if (shown && (service.equalsIgnoreCase("sms") || service.equalsIgnoreCase("email"))) {
				handleNotification(service);
			} else {
				pendingService = service;
			}
			
			// Every message is reported as handled.
			return true;
	}

	@Override
	public void onWallpaperVisibility(boolean visible) {
		super.onWallpaperVisibility(visible);
		
		this.shown = visible;
		
		EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
		
		if (visible)
		{
			// Example: shown at 1000 ms and hidden at 61000 ms, the timing sent is 60000 ms.
			shownStartTime = System.currentTimeMillis();
			EasyTracker.getTracker().sendView("Live Wallpaper Shown");
			// Scenes with no branch below, such as ironMan2SceneIndex, captainAmerica2SceneIndex
			// and spiderman3SceneIndex, are reported as "Free Scene".
			String currentScene = "Free Scene";
			
			if (currentSceneIndex == defaultSceneIndex) {
				currentScene = "Free Scene";
			}
			else if (currentSceneIndex == spidermanSceneIndex){
				currentScene = "Spiderman Scene";			
			}
			else if (currentSceneIndex == hulkSceneIndex){
				currentScene = "Hulk Scene";
			}
			else if (currentSceneIndex == ironManSceneIndex) {
				currentScene = "Iron Man Scene";
			}
			else if (currentSceneIndex == wolverineSceneIndex) {
				currentScene = "Wolverine Scene";
			}
			else if (currentSceneIndex == thorSceneIndex) {
				currentScene = "Thor Scene";
			}
			else if (currentSceneIndex == desertWolverineSceneIndex) {
				currentScene = "Desert Wolverine Scene";
			}
			else if (currentSceneIndex == captainAmericaSceneIndex) {
				currentScene = "Captain America Scene";
			}
			else if (currentSceneIndex == dareDevilSceneIndex) {
				currentScene = "Daredevil Scene";
			}
			else if (currentSceneIndex == drDoomSceneIndex) {
				currentScene = "Dr Doom Scene";
			}
			else if (currentSceneIndex == spiderman2SceneIndex) {
				currentScene = "Spiderman Web Scene";
			}
			else if (currentSceneIndex == cyclopsSceneIndex) {
				currentScene = "Cyclops Scene";
			}
			else if (currentSceneIndex == thor2SceneIndex) {
				currentScene = "Thor Sky Scene";
			}
			else if (currentSceneIndex == thingSceneIndex) {
				currentScene = "Thing Scene";
			}
			
			EasyTracker.getTracker().sendView(currentScene + " Shown");
		}
		else 
		{
			shownEndTime = System.currentTimeMillis();
			displayDuration = shownEndTime - shownStartTime;
			EasyTracker.getTracker().sendTiming("livewallpaper", displayDuration, "display_time", null);
		}
		
		if (this.shown) {  //LWP Active
			EventTracker.trackLwpActive(getContext());
	        TimeTracker.startTracking(getContext(), "LWP_DISPLAY");
		} else {
	        TimeTracker.stopTracking(getContext(), "LWP_DISPLAY");
	        TimeTracker.reportTime(getContext(), "LWP_DISPLAY");
		}
		
		// A saved service is handled on the next visibility change, whether visible or not;
		// handleNotification ignores names other than sms or email. The empty string marks it as
		// used.
		if (pendingService != null && !pendingService.equalsIgnoreCase("")) {
			handleNotification(pendingService);
			pendingService = "";
		}
		
		if (visible) {
			if (settingsIconEnabled)
			{
				storeIcon.setHidden(false);
				// Same 0.01 alpha bump as for a fling, so updateFrame does not hide the icon
				// before the fade-in begins.
				if (storeIcon.getAlpha() == 0.0f){
					storeIcon.setAlpha(0.01f);
				}
				fadeTimer = 0.0f;
			}
			tweenManager.killTarget(storeIcon);
			Tween.to(storeIcon, GraphicEngineTweenAccessor.ALPHA, fadeSpeed).target(1).start(tweenManager);
			
			// The active effect is reset and hidden on every visibility change, so a half-played
			// effect never resumes.
			activeTouchEffect.resetAnimation();
			activeTouchEffect.setHidden(true);
			
			ironManGlow.setHidden(true);
			tweenManager.killTarget(ironManGlow);
			
			// A subscription check may start each time the wallpaper becomes visible.
			trackSubscription();
		} else {
			activeTouchEffect.resetAnimation();
			activeTouchEffect.setHidden(true);
		}
		
		// The active sub-scene is paused while the wallpaper is hidden.
		miniControllers.get(currentSceneIndex).setPaused(!visible);
	}
	
	public void onVerificationFailed() {
	}
	
	private Intent createBillingServiceIntent() {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package is set explicitly because bindService on recent Android versions rejects
		// implicit intents.
		intent.setPackage("com.android.vending");
		return intent;
	}
	
	/**
	 * Clearing isWallpaperSet makes the next attachRenderer fire the install event again.
	 */
	@Override
	public void stop( final Context context ) {
		super.stop(context);
		
		// wallpaper not set
	    getContext()
			.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit()
			.putBoolean("isWallpaperSet", false)
			.commit();
	}
	
	protected void trackSubscription()
	{
		System.out.println("SUBSCRIPTION VERIFICATION CHECK");
		
		SharedPreferences subscriptionSharedPreferences = getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
	    
		//Make sure a subscription was ever performed
	    if (subscriptionSharedPreferences.contains("isSubscribed"))
	    {
	    	// Runs only when isSubscribed exists and is true; without a subscription stored, no
	    	// verification is started.
	    	if (subscriptionSharedPreferences.getBoolean("isSubscribed", false))
	    	{
	    		System.out.println("SUBSCRIPTION PREF FOUND");
	    		 Calendar calendar = Calendar.getInstance();
		    	    calendar.setFirstDayOfWeek(Calendar.MONDAY);
		    	    calendar.setMinimalDaysInFirstWeek(4);
		    	    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		    	
		    	    // Holds today's day of month, e.g. 4 on the 4th.
		    	    int weekOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		    	 
			    //-1 if a check has never been performed
			    int lastMonthChecked = subscriptionSharedPreferences.getInt("lastSubCheck", -1);
			    //Check once per day
			    if (lastMonthChecked == -1 || lastMonthChecked != weekOfMonth) {
			    	System.out.println("SUBSCRIPTION VERIFICATION NEED FOR NEW DAY");
			    	 //Check if already running a diff. thread
			        System.out.println("IS VERIFICATION RUNNING? :> " + subscriptionCheckRunning);
			        // A last check stored as 3 and a current day of 4 start a check; on the same
			        // day it is skipped. A check is launched only when none is running, and the
			        // flag is raised before binding.
			        if (subscriptionService == null || !subscriptionCheckRunning)
			        {
			        	System.out.println("SUBSCRIPTION VERIFICATION LAUNCHING");
			        	subscriptionCheckRunning = true;
			        	subscriptionService = new MarvelScenarioController$SubscriptionVerificationService(this);
			        	getContext().bindService(createBillingServiceIntent(), subscriptionService,
						        Context.BIND_AUTO_CREATE);
			        }
			    } 
	    	}
	    }
	}
	
	/**
	 * Starts a fade to alpha 0 once fadeTimer reaches fadeDelay. Example: with dt 0.016 that takes
	 * about 188 frames. The timer is then reset, so the fade-out is started again every 3.0 while
	 * alpha stays above zero.
	 */
	protected void fadeOutStoreIcon(float dt)
	{
		fadeTimer += dt;
        if (fadeTimer >= fadeDelay) {
        	tweenManager.killTarget(storeIcon);
	        Tween.to(storeIcon, GraphicEngineTweenAccessor.ALPHA, fadeSpeed).target(0).start(tweenManager);
        	fadeTimer = 0.0f;
        }
	}
	
	/**
	 * The SMS and email flags are kept mutually exclusive. A disabled or unknown service shows
	 * nothing and leaves the current notification state as it was.
	 */
	private void handleNotification(String service) {
	    if (service.equalsIgnoreCase("sms") && smsEnabled) {
	    	isSmsNotification = true;
	    	isEmailNotification = false;
	    	notificationActive = true;
	    	showNotification(false);
	    } else if (service.equalsIgnoreCase("email") && emailEnabled) {
	        isSmsNotification = false;
	    	isEmailNotification = true;
	    	notificationActive = true;
	    	showNotification(true);
	    }
	}
	
	/**
	 * Ends the current notification: kills and frees the timeline, resets the timer and flags, and
	 * hides both planes. Called after a full cycle and when a notification is tapped.
	 */
	public void onInit() {
		timeline.kill();
		
		if (timeline != null)
		{
			timeline.free();
		}
		
		// Reset here so the next notification starts its 7.0 cycle from zero.
		notifTimer = 0;
		
		notificationActive = false;
		isSmsNotification = false;
    	isEmailNotification = false;
		
		newspaperEmailNotif.setHidden(true);
		newspaperTextNotif.setHidden(true);
	}
	
	/**
	 * Shows one plane and resets both planes to scale 0.01, rotation 0 and the origin, so the
	 * animation always starts from the same state.
	 */
	protected void showNotification(final boolean isEmail) {

		if (isEmail)
		{
			newspaperEmailNotif.setHidden(false);
		}
		else
		{
			newspaperTextNotif.setHidden(false);
		}
		
		newspaperEmailNotif.getBaseObject3D().setScaleX(0.01f);
		newspaperEmailNotif.getBaseObject3D().setScaleY(0.01f);
		newspaperEmailNotif.getBaseObject3D().setRotZ(0.000f);
		newspaperEmailNotif.getBaseObject3D().setX(0f);
		newspaperEmailNotif.getBaseObject3D().setY(0f);
		
		newspaperTextNotif.getBaseObject3D().setScaleX(0.01f);
		newspaperTextNotif.getBaseObject3D().setScaleY(0.01f);
		newspaperTextNotif.getBaseObject3D().setRotZ(0.000f);
		newspaperTextNotif.getBaseObject3D().setX(0f);
		newspaperTextNotif.getBaseObject3D().setY(0f);
		
		// Texture index follows the scene family, from 0 for the default scene to 10 for the thing
		// scene; scenes with no branch use 0.
		if (currentSceneIndex == defaultSceneIndex) {
			newspaperEmailNotif.setCurrentTexture(0);
			newspaperTextNotif.setCurrentTexture(0);
		}
		else if (currentSceneIndex == spidermanSceneIndex || currentSceneIndex == spiderman2SceneIndex || currentSceneIndex == spiderman3SceneIndex){
			newspaperEmailNotif.setCurrentTexture(1);
			newspaperTextNotif.setCurrentTexture(1);
		}
		else if (currentSceneIndex == hulkSceneIndex){
			newspaperEmailNotif.setCurrentTexture(2);
			newspaperTextNotif.setCurrentTexture(2);
		}
		else if (currentSceneIndex == ironManSceneIndex || currentSceneIndex == ironMan2SceneIndex) {
			newspaperEmailNotif.setCurrentTexture(3);
			newspaperTextNotif.setCurrentTexture(3);
		}
		else if (currentSceneIndex == wolverineSceneIndex || currentSceneIndex == desertWolverineSceneIndex) {
			newspaperEmailNotif.setCurrentTexture(4);
			newspaperTextNotif.setCurrentTexture(4);
		}
		else if (currentSceneIndex == thorSceneIndex || currentSceneIndex == thor2SceneIndex) {
			newspaperEmailNotif.setCurrentTexture(5);
			newspaperTextNotif.setCurrentTexture(5);
		}
		else if (currentSceneIndex == captainAmericaSceneIndex || currentSceneIndex == captainAmerica2SceneIndex) {
			newspaperEmailNotif.setCurrentTexture(6);
			newspaperTextNotif.setCurrentTexture(6);
		}
		else if (currentSceneIndex == dareDevilSceneIndex) {
			newspaperEmailNotif.setCurrentTexture(7);
			newspaperTextNotif.setCurrentTexture(7);
		}
		else if (currentSceneIndex == drDoomSceneIndex) {
			newspaperEmailNotif.setCurrentTexture(8);
			newspaperTextNotif.setCurrentTexture(8);
		}
		else if (currentSceneIndex == cyclopsSceneIndex) {
			newspaperEmailNotif.setCurrentTexture(9);
			newspaperTextNotif.setCurrentTexture(9);
		}
		else if (currentSceneIndex == thingSceneIndex) {
			newspaperEmailNotif.setCurrentTexture(10);
			newspaperTextNotif.setCurrentTexture(10);
		}
		else {
			newspaperEmailNotif.setCurrentTexture(0);
			newspaperTextNotif.setCurrentTexture(0);
		}
		
		newspaperEmailNotif.setDirty(true);
		newspaperTextNotif.setDirty(true);
	    // Sequence: grow to scale 1 while spinning to 1440 degrees (four turns) over 1.5, hold for
	    // 4.0, shrink to 0.01 while spinning back to 0 over 1.5, then hide. The total of 7.0
	    // equals notifCycleDuration.
	    timeline = Timeline.createSequence()
	    			// grow and spin in
	    			.beginParallel()
	    			.push(Tween.to(isEmail ? newspaperEmailNotif : newspaperTextNotif, GraphicEngineTweenAccessor.SCALE_XY, notifFadeDuration).target(1.0f, 1.0f))
					.push(Tween.to(isEmail ? newspaperEmailNotif : newspaperTextNotif, GraphicEngineTweenAccessor.ROT_Z, notifFadeDuration).target(1440f))
					.end()
					
					// hold
					.pushPause(notifHoldDuration)
					
					// shrink and spin out
					.beginParallel()
					.push(Tween.to(isEmail ? newspaperEmailNotif : newspaperTextNotif, GraphicEngineTweenAccessor.SCALE_XY, notifFadeDuration).target(0.01f, 0.01f))
					.push(Tween.to(isEmail ? newspaperEmailNotif : newspaperTextNotif, GraphicEngineTweenAccessor.ROT_Z, notifFadeDuration).target(0.0f))
					.end()
					
					//HIDE
					.push(Tween.set(isEmail ? newspaperEmailNotif : newspaperTextNotif, GraphicEngineTweenAccessor.HIDE).target(1))
					
					.start(tweenManager);
	}
	
	/**
	 * Shows the glow at touchEffectIronman's position with alpha 0.7 and scale 1, then starts the
	 * blink tween.
	 */
	public void cleanupDatabase() {
		ironManGlow.setHidden(false);
		ironManGlow.getBaseObject3D().setX(touchEffectIronman.getBaseObject3D().getX());
		ironManGlow.getBaseObject3D().setY(touchEffectIronman.getBaseObject3D().getY());
		ironManGlow.setAlpha(0.7f);
		ironManGlow.getBaseObject3D().setScale(1.0f);
		// Alpha goes to 0.25 over 0.1 and back; repeatYoyo(4) gives five plays in all, so it ends
		// at 0.25 after about 0.5, and tweenCallback then hides the glow.
		Tween.to(this.ironManGlow, GraphicEngineTweenAccessor.ALPHA, 0.1f).target(0.25f).repeatYoyo(4, 0.0f)
		.setCallback(tweenCallback).start(tweenManager);
	}
	
	//Angle between two points in degrees.
	public float angleBetween(Number3D a, Number3D b)
	{
		// atan2 returns -180 to 180 degrees measured from the positive x axis; e.g. from (0,0) to
		// (0,1) gives 90.
		double delta_x = b.x - a.x;
		
		return (float)Math.toDegrees(Math.atan2(b.y - a.y, delta_x));
	}
	
	/**
	 * Only x and y are averaged; z keeps the value of the new Number3D. For example, (2,4) and
	 * (6,0) give (4,2).
	 */
	public Number3D midpoint(Number3D a, Number3D b)
	{
		Number3D mid = new Number3D();
		mid.x = (a.x + b.x) * 0.5f;
		mid.y = (a.y + b.y) * 0.5f;
		return mid;
	}
	
	/**
	 * Plays the sample that belongs to the active effect; an effect with no branch plays nothing.
	 */
	protected void playEffectSound() 
	{
		if (activeTouchEffect == touchEffectElectric){
			playSound(soundElectricity);
		}
		else if (activeTouchEffect == touchEffectSmoke){
			playSound(soundSmoke);
		}
		else if (activeTouchEffect == touchEffectBlob){
			playSound(soundBlob);
		}
		else if (activeTouchEffect == touchEffectExplosion){
			playSound(soundExplosion);
		}
		else if (activeTouchEffect == touchEffectSpiderman){
			playSound(soundSpiderman);
		}
		else if (activeTouchEffect == touchEffectHulk){
			playSound(soundHulk);
		} 
		else if (activeTouchEffect == touchEffectIronman){
			playSound(soundIronMan);
		} 
		else if (activeTouchEffect == touchEffectWolverine){
			playSound(soundWolverine);
		} 
		else if (activeTouchEffect == touchEffectFree){
			playSound(soundFree);
		} 
		else if (activeTouchEffect == touchEffectThor){
			playSound(soundThor);
		}
		else if (activeTouchEffect == touchEffectCaptainAmerica){
			playSound(soundCaptainAmerica);
		} 
		else if (activeTouchEffect == touchEffectDareDevil){
			playSound(soundDareDevil);
		} 
		else if (activeTouchEffect == touchEffectDrDoom){
			playSound(soundDrDoom);
		} 
		else if (activeTouchEffect == touchEffectCyclops){
			playSound(soundCyclops);
		}
		else if (activeTouchEffect == touchEffectThing){
			playSound(soundThing);
		}
	}
	
	public void playSound(int index) 
	{
		// No sound while touch sounds are off, during surface setup, during an orientation update,
		// or before soundsLoaded is set.
		if (touchSoundEnabled && !inSceneSetup && !inSettingsUpdate)
		{
			AudioManager audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING);
			float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	        // Volume is the ring stream's level as a fraction of its maximum, e.g. 5 of 7 gives
	        // 0.714 on both channels; the sample plays once at priority 1 and normal rate.
	        float volume = actualVolume / maxVolume;
	        if (soundsLoaded)
	        {
		        // Is the sound loaded already?
		        soundPool.play(index, volume, volume, 1, 0, 1f);
		        Log.e("Test", "Played sound");
	        }
		}
	}
}
