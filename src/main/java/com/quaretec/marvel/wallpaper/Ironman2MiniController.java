/*
 * Runs one animated live-wallpaper scene. initScene binds named layers to graphic-engine fields
 * and starts looping tweens for six fog planes, a bobbing height-map plane and three missiles. It
 * then applies the saved fog settings and lays the scene out for the current orientation. Missiles
 * fly in chained cycles: when a missile tween completes, its callback drops it from the shared
 * tweens list, resets the missile's start for the current orientation and starts a new tween. The
 * layer lookups must run before any tween, tint or layout call, because those calls use the fields
 * the lookups fill.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Sine;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPanningPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Uses layer, context, tweenManager, the tweens list, planeOne to planeSix and visible without
 * declaring them, so they come from MiniScenarioController.
 */
public class Ironman2MiniController extends MiniScenarioController {

	protected GLHeightMapPlaneGraphicEngine heightMapPlane;
	protected GL3DPlaneGraphicEngine missileBig, missileFarLeft, missileFarRight, missileMiddle, missileRight;
	protected GL3DPanningPlaneGraphicEngine skyPlane;
	protected float startDepth = -20.0f;
	
	/**
	 * Only stores the collaborators through the base class; no layer is looked up until initScene
	 * runs.
	 */
	public Ironman2MiniController(Context ctx, GLGenericRenderer renderer, CompositeLayer rootLayer,
  			TweenManager tweenManager) {
		super(ctx, renderer, rootLayer, tweenManager);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		// Each fog layer is optional: if a name is not found, the matching field keeps its
		// previous value, which is null on first run.
		if(layer.findLayer("fog_1") != null) {
			planeOne = (GL3DPlaneGraphicEngine) layer.findLayer("fog_1").getEngine();
		}
		if(layer.findLayer("fog_2") != null) {
			planeTwo = (GL3DPlaneGraphicEngine) layer.findLayer("fog_2").getEngine();
		}
		if(layer.findLayer("fog_3") != null) {
			planeThree = (GL3DPlaneGraphicEngine) layer.findLayer("fog_3").getEngine();
		}
		if(layer.findLayer("fog_4") != null) {
			planeFour = (GL3DPlaneGraphicEngine) layer.findLayer("fog_4").getEngine();
		}
		if(layer.findLayer("fog_5") != null) {
			planeFive = (GL3DPlaneGraphicEngine) layer.findLayer("fog_5").getEngine();
		}
		if(layer.findLayer("fog_6") != null) {
			planeSix = (GL3DPlaneGraphicEngine) layer.findLayer("fog_6").getEngine();
		}
		
		// The sky layer's engine is cast to the panning plane type, so the layer with this name
		// must use that engine or the cast throws ClassCastException.
		if(layer.findLayer("ironman2_bg_sky") != null) {
			skyPlane = (GL3DPanningPlaneGraphicEngine) layer.findLayer("ironman2_bg_sky").getEngine();
		}
		
		if(layer.findLayer("ironman2") != null) {
			heightMapPlane = (GLHeightMapPlaneGraphicEngine) layer.findLayer("ironman2").getEngine();
			// Resetting to the JSON start and then copying the initial X/Y onto the 3D object puts
			// the plane at its configured place before any tween moves it.
			heightMapPlane.resetToJSONInitialPosition();
			heightMapPlane.getBaseObject3D().setX(heightMapPlane.getInitialPosX());
			heightMapPlane.getBaseObject3D().setY(heightMapPlane.getInitialPosY());
		}
		
		if(layer.findLayer("ironman2_missile_far_left") != null) {
			missileFarLeft = (GL3DPlaneGraphicEngine) layer.findLayer("ironman2_missile_far_left").getEngine();
			missileFarLeft.resetToJSONInitialPosition();
			missileFarLeft.getBaseObject3D().setX(missileFarLeft.getInitialPosX());
			missileFarLeft.getBaseObject3D().setY(missileFarLeft.getInitialPosY());
		}
		
		if(layer.findLayer("ironman2_missile_far_right") != null) {
			missileFarRight = (GL3DPlaneGraphicEngine) layer.findLayer("ironman2_missile_far_right").getEngine();
			missileFarRight.resetToJSONInitialPosition();
			missileFarRight.getBaseObject3D().setX(missileFarRight.getInitialPosX());
			missileFarRight.getBaseObject3D().setY(missileFarRight.getInitialPosY());
		}
		
		if(layer.findLayer("ironman2_missile_middle") != null) {
			missileMiddle = (GL3DPlaneGraphicEngine) layer.findLayer("ironman2_missile_middle").getEngine();
			missileMiddle.resetToJSONInitialPosition();
			missileMiddle.getBaseObject3D().setX(missileMiddle.getInitialPosX());
			missileMiddle.getBaseObject3D().setY(missileMiddle.getInitialPosY());
		}
		
		if(layer.findLayer("ironman2_missile_right") != null) {
			missileRight = (GL3DPlaneGraphicEngine) layer.findLayer("ironman2_missile_right").getEngine();
			missileRight.resetToJSONInitialPosition();
			missileRight.getBaseObject3D().setX(missileRight.getInitialPosX());
			missileRight.getBaseObject3D().setY(missileRight.getInitialPosY());
		}
		
		if(layer.findLayer("ironman2_missile_big") != null) {
			missileBig = (GL3DPlaneGraphicEngine) layer.findLayer("ironman2_missile_big").getEngine();
			missileBig.resetToJSONInitialPosition();
			missileBig.getBaseObject3D().setX(missileBig.getInitialPosX());
			missileBig.getBaseObject3D().setY(missileBig.getInitialPosY());
		}
		
		// The order matters: tweens start first, settings tint the fog planes next, and the
		// orientation layout last rescales and moves the sky, the height map and the missiles.
		startTweens();
  		// Initialize settings
  		loadSettings(context.getSharedPreferences("marvel_settings", 0));
		
  		// The value passed here is only a hint, because onOrientationChanged reads the orientation
  		// again from the configuration.
  		onOrientationChanged(context.getResources().getConfiguration().orientation);
  	}
  	
	@Override
	public void drawScene(GLGenericRenderer renderer) {
		
	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int i, int j, float f) {
		// Adds nothing of its own; all per-frame work is done by the base controller.
		super.updateFrame(context, renderer, i, j, f);
	}

	@Override
	public void setPaused(boolean isVisible) {
	}

	@Override
	public boolean onCommand(Context context, String action, int x, int y, int z,
			Bundle extras, boolean resultRequested) {
		// Handles no command, so callers always get false back.
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String name) {
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
	}

	@Override
	public void loadSettings(SharedPreferences sp) {
	  	// Grab the color setting and set it to all fog planes
		String colorType = sp.getString("fog_color_list", "White");
		// Names are matched without regard to case, so "red" and "RED" both select
		// LWPContants.RED; a missing preference falls back to "White".
		if(colorType.equalsIgnoreCase("White")) {
			setFogTint(LWPContants.WHITE);
		} else if(colorType.equalsIgnoreCase("Red")) {
			setFogTint(LWPContants.RED);
		} else if(colorType.equalsIgnoreCase("Blue")) {
			setFogTint(LWPContants.BLUE);
		} else if(colorType.equalsIgnoreCase("Green")) {
			setFogTint(LWPContants.GREEN);
	  	} else if(colorType.equalsIgnoreCase("Yellow")) {
			setFogTint(LWPContants.YELLOW);
	  	} else if(colorType.equalsIgnoreCase("Purple")) {
			setFogTint(LWPContants.PURPLE);
	  	} else if(colorType.equalsIgnoreCase("Pink")) {
	  		setFogTint(LWPContants.PINK);
		} else if(colorType.equalsIgnoreCase("Orange")) {
	  		setFogTint(LWPContants.ORANGE);
	   	} else {
	   		setFogTint(LWPContants.WHITE);
	  	}
		
		// Grab visibility preferences
		visible = sp.getBoolean("fog_enable_box", true);
	 	// Must come after visible is read from the preference (default true when unset), so the
	 	// fog planes get the newly read value.
	 	updateVisibility();
	}
	
	@Override
  	public void onOrientationChanged(int orientation) {
  		// The method reads the orientation from the current configuration and ignores its
  		// argument, so any caller gets the layout for the device's real orientation.
  		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Both the stored initial scale and the live object scale are set, so later code
				// that reads the initial scale agrees with what is drawn; landscape doubles the
				// sky.
				skyPlane.setInitialScaleX(2.0f);
				skyPlane.setInitialScaleY(2.0f);
				skyPlane.getBaseObject3D().setScale(2.0f, 2.0f, 1.0f);
				
				// The reset comes before the offsets, so repeated landscape calls do not add up: a
				// JSON start of (0, 0) always ends at (-10, 50), never (-20, 100).
				heightMapPlane.resetToJSONInitialPosition();
				heightMapPlane.setInitialScale(1.5f, 1.5f, 1.0f);
				heightMapPlane.getBaseObject3D().setScale(1.5f, 1.5f, 1.0f);
				
				heightMapPlane.setInitialPosX(heightMapPlane.getInitialPosX() - 10f);
				heightMapPlane.setInitialPosY(heightMapPlane.getInitialPosY() + 50f);
				
				heightMapPlane.getBaseObject3D().setX(heightMapPlane.getInitialPosX());
				heightMapPlane.getBaseObject3D().setY(heightMapPlane.getInitialPosY());
				
				// Only the big missile is scaled with orientation; the other missiles keep their
				// JSON size.
				missileBig.setInitialScale(1.5f, 1.5f, 1.0f);
				missileBig.getBaseObject3D().setScale(1.5f, 1.5f, 1.0f);
				
				// Moves all five missiles to their landscape starts, each measured from its JSON
				// position.
				layoutLandscape();
		} else {
			// Portrait restores unit scale and also resets the sky position, which the landscape
			// branch leaves as it was.
			skyPlane.setInitialScaleX(1.0f);
			skyPlane.setInitialScaleY(1.0f);
			skyPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			skyPlane.resetToJSONInitialPosition();
			// Offsets of 0 leave the JSON position unchanged, so the plane ends at exactly its
			// configured start.
			skyPlane.setInitialPosX(skyPlane.getInitialPosX() - 0.0f);
  			skyPlane.setInitialPosY(skyPlane.getInitialPosY() + 0.0f);
			skyPlane.getBaseObject3D().setX(skyPlane.getInitialPosX());
			skyPlane.getBaseObject3D().setY(skyPlane.getInitialPosY());
			
			heightMapPlane.resetToJSONInitialPosition();
			heightMapPlane.setInitialScale(1.0f, 1.0f, 1.0f);
			heightMapPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			// As for the sky, zero offsets keep the height map at its JSON start in portrait.
			heightMapPlane.setInitialPosX(heightMapPlane.getInitialPosX() - 0.0f);
			heightMapPlane.setInitialPosY(heightMapPlane.getInitialPosY() + 0.0f);
			heightMapPlane.getBaseObject3D().setX(heightMapPlane.getInitialPosX());
			heightMapPlane.getBaseObject3D().setY(heightMapPlane.getInitialPosY());
			
			missileBig.setInitialScale(1.0f, 1.0f, 1.0f);
			missileBig.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			// Sends every missile back to its JSON start, undoing any landscape offsets.
			resetAllMissiles();
		}
	}

  	/**
  	 * Starts eight endless fog tweens and one endless height-map tween, then the missile chain;
  	 * every tween goes into tweens so the base controller can manage it.
  	 */
  	public void startTweens() {
  		// Fog planes loop indefinitely: ALPHA tweens toward a fixed target, while X moves
  		// by a relative amount each cycle. All of these tweens are kept in the list so the base
  		// controller can manage them.
  		Tween tween = Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f).target(0.5f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		tween = Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3.0f).targetRelative(15.0f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
		tween = Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f).target(0.6f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		tween = Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9.0f).targetRelative(-15.0f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		tween = Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6.0f).target(0.55f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		tween = Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8.0f).target(0.6f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);  		
  		
  		tween = Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2.0f).target(0.55f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		tween = Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4.0f).target(0.6f).repeat(-1, 0.0f);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		// targetRelative(2.5f) adds 2.5 to the Y the tween starts from, and repeatYoyo plays each
  		// cycle forward then backward, so the plane rises 2.5 and sinks back forever, eased by
  		// Sine.INOUT.
  		tween = Tween.to(heightMapPlane, GraphicEngineTweenAccessor.Y, 2.0f).targetRelative(2.5f).repeatYoyo(-1, 0.0f);
  		tween.ease(Sine.INOUT);
  		tween.start(tweenManager);
  		tweens.add(tween);
  		
  		// Missile tweens are not repeated like the ones above; they restart through their
  		// callbacks instead.
  		startMissileTweens();
  	}
  	
  	
  	/*****************************************************************************************************************/
  	// Missile setup
  	/*****************************************************************************************************************/
  	
  	protected final TweenCallback bigMissileCallback = new TweenCallback() {		
		// setCallback with no trigger flags uses the tween engine's default trigger, so this fires
		// once when the tween completes.
		@Override
		public void onEvent(int type, BaseTween source) {
			// Removing the finished tween before createBigMissileTween adds its successor keeps
			// tweens from growing by one entry per flight.
			tweens.remove(source);
			repositionBigMissile();
			Tween b = createBigMissileTween();
			b.start(tweenManager);
		}
	};
	
	protected final TweenCallback farLeftMissileCallback = new TweenCallback() {		
		@Override
		public void onEvent(int type, BaseTween source) {
			// Same cycle as the big missile: drop the finished tween, move back to the start, then
			// start a new tween with a fresh random delay.
			tweens.remove(source);
			repositionFarLeftMissile();
			Tween b = createFarLeftMissileTween();
			b.start(tweenManager);
		}
	};
	
	protected final TweenCallback rightMissileCallback = new TweenCallback() {		
		@Override
		public void onEvent(int type, BaseTween source) {
			// Same cycle as the far-left missile, using the right missile's position, tween and
			// callback.
			tweens.remove(source);
			repositionRightMissile();
			Tween b = createRightMissileTween();
			b.start(tweenManager);
		}
	};
  	
	/**
	 * In landscape the start is reset to the JSON position before the Y offset is added, so each
	 * call gives the same start. The portrait branch also resets every time, so neither drifts.
	 */
	final void repositionBigMissile() {
		// The landscape offset is the same +50 on Y that layoutLandscape applies, so a new flight
		// starts where the first one did: a JSON start of (10, 20) gives (10, 70).
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			missileBig.resetToJSONInitialPosition();
			missileBig.setInitialPosY(missileBig.getInitialPosY() + 50.0f);
			missileBig.getBaseObject3D().setX(missileBig.getInitialPosX());
			missileBig.getBaseObject3D().setY(missileBig.getInitialPosY());
			} else {
				missileBig.resetToJSONInitialPosition();
				// Setting the initial position to its own values changes nothing; the call after
				// it also copies Z to the object, which the landscape branch leaves alone.
				missileBig.setInitialPosition(missileBig.getInitialPosX(), missileBig.getInitialPosY(), missileBig.getInitialPosZ());
				missileBig.getBaseObject3D().setPosition(missileBig.getInitialPosX(), missileBig.getInitialPosY(), missileBig.getInitialPosZ());
			}
	}
  	
	/**
	 * Uses the far-left offsets from layoutLandscape (-45 on X, +180 on Y), so a JSON start of (0,
	 * 0) restarts at (-45, 180) in landscape.
	 */
	final void repositionFarLeftMissile() {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			missileFarLeft.resetToJSONInitialPosition();
			missileFarLeft.setInitialPosX(missileFarLeft.getInitialPosX() - 45.0f);
			missileFarLeft.setInitialPosY(missileFarLeft.getInitialPosY() + 180.0f);
			missileFarLeft.getBaseObject3D().setX(missileFarLeft.getInitialPosX());
			missileFarLeft.getBaseObject3D().setY(missileFarLeft.getInitialPosY());
		} else {
			missileFarLeft.resetToJSONInitialPosition();
			missileFarLeft.setInitialPosition(missileFarLeft.getInitialPosX(), missileFarLeft.getInitialPosY(), missileFarLeft.getInitialPosZ());
			missileFarLeft.getBaseObject3D().setPosition(missileFarLeft.getInitialPosX(), missileFarLeft.getInitialPosY(), missileFarLeft.getInitialPosZ());
		}
	}
  	
	/**
	 * Uses the right missile's offsets from layoutLandscape (-20 on X, +30 on Y), taken from the
	 * JSON start each time.
	 */
	final void repositionRightMissile() {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			missileRight.resetToJSONInitialPosition();
			missileRight.setInitialPosX(missileRight.getInitialPosX() - 20.0f);
			missileRight.setInitialPosY(missileRight.getInitialPosY() + 30.0f);
			missileRight.getBaseObject3D().setX(missileRight.getInitialPosX());
			missileRight.getBaseObject3D().setY(missileRight.getInitialPosY());
		} else {
			missileRight.resetToJSONInitialPosition();
			missileRight.setInitialPosition(missileRight.getInitialPosX(), missileRight.getInitialPosY(), missileRight.getInitialPosZ());
			missileRight.getBaseObject3D().setPosition(missileRight.getInitialPosX(), missileRight.getInitialPosY(), missileRight.getInitialPosZ());
		}
	}
	
	/**
	 * Each missile is placed at its JSON X, Y and Z; the setInitialPosition calls pass back the
	 * values just read, so only the object positions change.
	 */
	private void resetAllMissiles() {
		missileBig.resetToJSONInitialPosition();
		missileBig.setInitialPosition(missileBig.getInitialPosX(), missileBig.getInitialPosY(), missileBig.getInitialPosZ());
		missileBig.getBaseObject3D().setPosition(missileBig.getInitialPosX(), missileBig.getInitialPosY(), missileBig.getInitialPosZ());
		
		missileFarLeft.resetToJSONInitialPosition();
		missileFarLeft.setInitialPosition(missileFarLeft.getInitialPosX(), missileFarLeft.getInitialPosY(), missileFarLeft.getInitialPosZ());
		missileFarLeft.getBaseObject3D().setPosition(missileFarLeft.getInitialPosX(), missileFarLeft.getInitialPosY(), missileFarLeft.getInitialPosZ());
		
		missileFarRight.resetToJSONInitialPosition();
		missileFarRight.setInitialPosition(missileFarRight.getInitialPosX(), missileFarRight.getInitialPosY(), missileFarRight.getInitialPosZ());
		missileFarRight.getBaseObject3D().setPosition(missileFarRight.getInitialPosX(), missileFarRight.getInitialPosY(), missileFarRight.getInitialPosZ());
		
		missileMiddle.resetToJSONInitialPosition();
		missileMiddle.setInitialPosition(missileMiddle.getInitialPosX(), missileMiddle.getInitialPosY(), missileMiddle.getInitialPosZ());
		missileMiddle.getBaseObject3D().setPosition(missileMiddle.getInitialPosX(), missileMiddle.getInitialPosY(), missileMiddle.getInitialPosZ());
		
		missileRight.resetToJSONInitialPosition();
		missileRight.setInitialPosition(missileRight.getInitialPosX(), missileRight.getInitialPosY(), missileRight.getInitialPosZ());
		missileRight.getBaseObject3D().setPosition(missileRight.getInitialPosX(), missileRight.getInitialPosY(), missileRight.getInitialPosZ());
	}
  	
	/**
	 * Every missile is reset to its JSON position before its offset is applied, so repeated
	 * calls give the same result.
	 */
	private void layoutLandscape() {
		// The big missile gets only a +50 Y offset; its X stays at the JSON value.
		missileBig.resetToJSONInitialPosition();
		missileBig.setInitialPosY(missileBig.getInitialPosY() + 50.0f);
		missileBig.getBaseObject3D().setX(missileBig.getInitialPosX());
		missileBig.getBaseObject3D().setY(missileBig.getInitialPosY());
		
		missileFarLeft.resetToJSONInitialPosition();
		missileFarLeft.setInitialPosX(missileFarLeft.getInitialPosX() - 45.0f);
		missileFarLeft.setInitialPosY(missileFarLeft.getInitialPosY() + 180.0f);
		missileFarLeft.getBaseObject3D().setX(missileFarLeft.getInitialPosX());
		missileFarLeft.getBaseObject3D().setY(missileFarLeft.getInitialPosY());
		
		missileFarRight.resetToJSONInitialPosition();
		// The far-right missile uses +20 on Y, unlike the right missile's +30, so the two are kept
		// apart in landscape.
		missileFarRight.setInitialPosX(missileFarRight.getInitialPosX() - 20.0f);
		missileFarRight.setInitialPosY(missileFarRight.getInitialPosY() + 20.0f);
		missileFarRight.getBaseObject3D().setX(missileFarRight.getInitialPosX());
		missileFarRight.getBaseObject3D().setY(missileFarRight.getInitialPosY());
		
		missileRight.resetToJSONInitialPosition();
		missileRight.setInitialPosX(missileRight.getInitialPosX() - 20.0f);
		missileRight.setInitialPosY(missileRight.getInitialPosY() + 30.0f);
		missileRight.getBaseObject3D().setX(missileRight.getInitialPosX());
		missileRight.getBaseObject3D().setY(missileRight.getInitialPosY());
		
		// The middle missile moves by -25 on X and +20 on Y from its JSON start.
		missileMiddle.resetToJSONInitialPosition();
		missileMiddle.setInitialPosX(missileMiddle.getInitialPosX() - 25.0f);
		missileMiddle.setInitialPosY(missileMiddle.getInitialPosY() + 20.0f);
		missileMiddle.getBaseObject3D().setX(missileMiddle.getInitialPosX());
		missileMiddle.getBaseObject3D().setY(missileMiddle.getInitialPosY());
	}
  	
	/**
	 * Flies to the fixed point (300, -150) over 100 duration units with no delay; the tween is
	 * added to tweens here, but the caller must start it.
	 */
	public Tween createBigMissileTween() {
 		Tween tween = Tween.to(missileBig, GraphicEngineTweenAccessor.XY, 100.0f)
				.target(300.0f, -150.0f)
				.setCallback(bigMissileCallback);
  		tweens.add(tween);
  		return tween;
	}
	
	public Tween createFarLeftMissileTween() {
 		// A short 2-unit flight to (-15, -150), held back by a random delay of 0 to 9 units from
 		// nextRandomIndex(10).
 		Tween tween = Tween.to(missileFarLeft, GraphicEngineTweenAccessor.XY, 2.0f)
				.target(-15.0f, -150.0f)
				.delay(nextRandomIndex(10))
				.setCallback(farLeftMissileCallback);
  		tweens.add(tween);
  		return tween;
	}
	
	public Tween createRightMissileTween() {
 		// A 3-unit flight to (140, -100), also with a random delay of 0 to 9 units.
 		Tween tween = Tween.to(missileRight, GraphicEngineTweenAccessor.XY, 3.0f)
				.target(140.0f, -100.0f)
				.delay(nextRandomIndex(10))
				.setCallback(rightMissileCallback);
  		tweens.add(tween);
  		return tween;
	}
	
	
	/**
	 * Starts the first flight of each of the three chained missiles; their callbacks start every
	 * later flight.
	 */
	public void startMissileTweens() {
  		Tween tween1 = createBigMissileTween();
		tween1.start(tweenManager);
		
  		Tween tween2 = createFarLeftMissileTween();
		tween2.start(tweenManager);
		
  		Tween tween3 = createRightMissileTween();
		tween3.start(tweenManager);
	}
  	
	/**
	 * Only planeOne is checked, so when it is null the whole call does nothing.
	 */
	public void setFogTint(Number3D color) {
	  	if(planeOne != null) {
			planeOne.setTint(color);
	  		planeTwo.setTint(color);
	  		planeThree.setTint(color);
	  		planeFour.setTint(color);
	  		planeFive.setTint(color);
	  		planeSix.setTint(color);
	  	}
  	}
    
    @Override
    public void stopTweens() {
        // Adds nothing to the base controller's stopping of tweens.
        super.stopTweens();
	}
    
    // Picks a random index below max, stepping past the previous pick
	private int lastRandomIndex = -1;
	/**
	 * Draws a value in 0..max-1 with a new Random each call; max must be positive or nextInt
	 * throws IllegalArgumentException. lastRandomIndex is shared by both missile delays, so for
	 * max of 2 or more two results in a row always differ.
	 */
	public int nextRandomIndex(int max) {
	        Random rnd = new Random();
	        int rndInt = rnd.nextInt(max);
	        if(rndInt == lastRandomIndex) {
	        	rndInt++;
	        }
	        // Example with max 10: if the last pick was 9 and nextInt gives 9, the bump makes 10,
	        // which wraps to 0; because of the bump the value after the last pick comes up about
	        // twice as often.
	        if(rndInt == max) {
	        	rndInt = 0;
	        }
	        lastRandomIndex = rndInt;
	        // Logs every pick at verbose level under the tag "Random".
	        Log.v("Random", "" + lastRandomIndex);
	    return rndInt;
	}

}
