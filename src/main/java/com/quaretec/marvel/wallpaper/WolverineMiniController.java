/*
 * Runs the animated Wolverine scene on top of the shared scene controller. initScene looks up
 * named layers and caches their engines, starts endless fog tweens, applies the stored fog
 * settings and lays out the layers for the current orientation. Each frame, updateFrame counts
 * idle time toward a glint (every 3 s) and a bird flight (every 2 s), and starts one only when
 * none of its kind is running. The completion callback for each effect clears its active flag,
 * resets its timer and removes its tweens from the inherited tweens list. initScene must run
 * before updateFrame, because the glint and bird code uses the engines found there.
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
import com.quaretec.marvel.graphic.GL3DPanningPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneAnimationGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Mini controller for the Wolverine scene: animated fog planes, a periodic glint and flying birds.
 */
public class WolverineMiniController extends MiniScenarioController {
	
	//Layer references:
	protected GLHeightMapPlaneGraphicEngine backgroundEngine;
	protected GLHeightMapPlaneGraphicEngine wolverineEngine;
	protected GL3DPlaneGraphicEngine carEngine;
	protected GL3DPlaneGraphicEngine skyEngine;
	
	//Glint animation
	protected GL3DPlaneGraphicEngine glintEngine;
	protected GL3DPanningPlaneGraphicEngine shuttleEngine;
	/**
	 * Seconds of idle time between the end of one glint and the start of the next. glintTimer
	 * counts up toward it in updateFrame only while glintActive is false.
	 */
	protected float glintInterval = 3f;
	protected float glintTimer;
	/**
	 * The three glint tweens are kept so that glintDoneListener can remove them from tweens, and
	 * so that stopTweens can drop them.
	 */
	protected Tween glintFadeTween;
	protected Tween glintSpinTween;
	protected Tween glintScaleTween;
	/**
	 * Chooses which of two fixed spots positionGlint uses. It toggles after every glint, so glints
	 * alternate sides.
	 */
	protected boolean glintFlipped = false;
	/**
	 * True from startGlint until glintDoneListener fires. While it is true the glint timer does
	 * not advance, so two glints never overlap.
	 */
	protected boolean glintActive = false;	
	
	protected GL3DPlaneAnimationGraphicEngine birds1Engine;
	protected GL3DPlaneAnimationGraphicEngine birds3Engine;
	protected GL3DPlaneAnimationGraphicEngine birds6Engine;	
	/**
	 * Holds only the flocks whose layers were found, in the order 1, 3, 6. It may have fewer than
	 * three entries, so an index here need not match the number in the layer name.
	 */
	protected ArrayList birdEngines;
	protected Tween birdTween;
	/**
	 * Index into birdEngines of the flock flying now or last. startBirds uses it to avoid a
	 * repeat, and birdDoneListener uses it to hide that flock.
	 */
	protected int birdIndex;
	/**
	 * Seconds of idle time after a flight ends before the next one starts.
	 */
	protected float birdInterval;
	protected float birdTimer;
	protected boolean birdActive;
	/**
	 * Flight time in seconds. startBirds picks one of these two by orientation when the flight
	 * starts.
	 */
	protected float birdDurationLandscape;
	protected float birdDurationPortrait;
	
	/**
	 * Controller constructor.
	 */
	public WolverineMiniController(Context context, GLGenericRenderer renderer, CompositeLayer composite, TweenManager tweenManager) {
		super(context, renderer, composite, tweenManager);
		
		//Birds
		birdEngines = new ArrayList();
		birdIndex = 0;
		birdInterval = 2f;
		birdActive = false;
		birdDurationLandscape = 9f;
		birdDurationPortrait = 15f;
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		
		//Layer references:
		if (layer.findLayer("fog_1") != null) {
			// Each lookup is guarded, so a missing layer leaves its field null.
			// onOrientationChanged and startGlint need the sky, car, wolverine, background, glint
			// and shuttle layers to be present.
			planeOne = (GL3DPlaneGraphicEngine) layer.findLayer("fog_1").getEngine(); 
		}
		if (layer.findLayer("fog_2") != null) {
			planeTwo = (GL3DPlaneGraphicEngine) layer.findLayer("fog_2").getEngine(); 
		}
		if (layer.findLayer("fog_3") != null) {
			planeThree = (GL3DPlaneGraphicEngine) layer.findLayer("fog_3").getEngine(); 
		}
		if (layer.findLayer("fog_4") != null) {
			planeFour = (GL3DPlaneGraphicEngine) layer.findLayer("fog_4").getEngine(); 
		}
		if (layer.findLayer("fog_5") != null) {
			planeFive = (GL3DPlaneGraphicEngine) layer.findLayer("fog_5").getEngine(); 
		}
		if (layer.findLayer("fog_6") != null) {
			planeSix = (GL3DPlaneGraphicEngine) layer.findLayer("fog_6").getEngine(); 
		}
		if (layer.findLayer("wolverine_sky") != null) {
			skyEngine = (GL3DPlaneGraphicEngine) layer.findLayer("wolverine_sky").getEngine(); 
		}
		if (layer.findLayer("wolverine_car") != null) {
			carEngine = (GL3DPlaneGraphicEngine) layer.findLayer("wolverine_car").getEngine(); 
		}
		if (layer.findLayer("wolverine") != null) {
			wolverineEngine = (GLHeightMapPlaneGraphicEngine) layer.findLayer("wolverine").getEngine(); 
		}
		if (layer.findLayer("wolverine_background") != null) {
			backgroundEngine = (GLHeightMapPlaneGraphicEngine) layer.findLayer("wolverine_background").getEngine(); 
		}
		if (layer.findLayer("wolverine_glint") != null) {
			glintEngine = (GL3DPlaneGraphicEngine) layer.findLayer("wolverine_glint").getEngine(); 
		}
		if (layer.findLayer("wolverine_shuttle") != null) {
			shuttleEngine = (GL3DPanningPlaneGraphicEngine) layer.findLayer("wolverine_shuttle").getEngine(); 
		}
		if (layer.findLayer("wolverine_birds_1") != null) {
			// Flocks are appended in lookup order, so birdEngines and birdIndex only count the
			// flocks that exist.
			birds1Engine = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("wolverine_birds_1").getEngine();
			birdEngines.add(birds1Engine);
		}
		if (layer.findLayer("wolverine_birds_3") != null) {
			birds3Engine = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("wolverine_birds_3").getEngine();
			birdEngines.add(birds3Engine);
		}
		if (layer.findLayer("wolverine_birds_6") != null) {
			birds6Engine = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("wolverine_birds_6").getEngine();
			birdEngines.add(birds6Engine);
		}
		
		//Start tweens
		startFogTweens();
		
		SharedPreferences prefs = context.getSharedPreferences("marvel_settings",
				Context.MODE_PRIVATE); 
		// Applies the stored fog tint and fog visibility before the layout step below.
		loadSettings(prefs);
		
		//Handle initial orientation
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		
		// Zeroing the timers means the first glint comes 3 s after init and the first birds 2 s
		// after init.
		glintTimer = 0f;
		glintActive = false;
		
		birdTimer = 0f;
		birdActive = false;
		
}

	@Override
	public void drawScene(GLGenericRenderer renderer) {

	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int canvasWidth,
			int canvasHeight, float frameElapsedTime) {
		super.updateFrame(context, renderer, canvasWidth, canvasHeight,
				frameElapsedTime);

		if (!glintActive) {
			// Example: at 60 frames per second frameElapsedTime is about 0.0167, so the timer
			// reaches 3 after about 180 frames. The timer is set to 0 rather than reduced by the
			// interval, so any overshoot is dropped.
			glintTimer += frameElapsedTime;
			if (glintTimer >= glintInterval) {
				glintTimer = 0;
				startGlint();
			}
		}
		
		if (!birdActive) {
			// Same scheme as the glint: with birdInterval 2 and about 0.0167 s per frame, birds
			// start after about 120 idle frames.
			birdTimer += frameElapsedTime;
			if (birdTimer >= birdInterval) {
				birdTimer = 0;
				startBirds();
			}
		}
		
	}
	
	public void startGlint() {
		
		// Rotation is reset to 0 and scale to 0.1, so every glint spins from 0 to 360 and grows
		// from small, whatever the last run left behind.
		glintEngine.getBaseObject3D().setRotZ(0);
		glintEngine.getBaseObject3D().setScaleX(0.1f);
		glintEngine.getBaseObject3D().setScaleY(0.1f);
		
		glintActive = true;
		
		// Fades alpha to 1 in 0.5 s. repeatYoyo(1, 0) then plays it back once to the starting
		// alpha, for 1 s in total.
		glintFadeTween = Tween.to(glintEngine, 
				GraphicEngineTweenAccessor.ALPHA, 0.5f).target(1).repeatYoyo(1, 0f).start(tweenManager);
		
		// Grows from 0.1 to full size in 0.5 s, then yoyos back to 0.1.
		glintScaleTween = Tween.to(glintEngine, 
				GraphicEngineTweenAccessor.SCALE_XY, 0.5f).target(1f, 1f).repeatYoyo(1, 0f).start(tweenManager);
		
		// Only the spin tween carries the completion callback. It runs 1 second, as long as the
		// 0.5 second fade and scale with their way back, so the reset comes when all three end.
		glintSpinTween = Tween.to(glintEngine, 
				GraphicEngineTweenAccessor.ROT_Z, 1f).target(360).setCallback(glintDoneListener).start(tweenManager);
		
		// The tweens are listed in the shared tweens list while they run. glintDoneListener takes
		// them out again.
		tweens.add(glintFadeTween);
		tweens.add(glintScaleTween);
		tweens.add(glintSpinTween);
		
	}
	
	public void startBirds() {
		
		//start bird animation, avoiding the flock used last time
		Random generator = new Random();
		// Random.nextInt throws IllegalArgumentException for a bound of 0, so at least one flock
		// layer must exist before birds start.
		int index = generator.nextInt(birdEngines.size());
		// A repeat moves to the next flock, wrapping to 0. Example with three flocks and birdIndex
		// 2: a draw of 2 gives 2+1 > 2, so index 0; with birdIndex 1, a draw of 1 gives 2. Since
		// birdIndex starts at 0, the first flight with more than one flock never uses flock 0.
		// With one flock, index is always 0.
		if (birdIndex == index) {
			if (index + 1 > birdEngines.size() - 1) {
				index = 0;
			}
			else {
				index = index + 1;
			}
		}
		
		// Saved before the tween starts, because birdDoneListener hides the flock at this index.
		birdIndex = index;
		
		((GL3DPlaneAnimationGraphicEngine)birdEngines.get(birdIndex)).setAlpha(1f);
		
		((GL3DPlaneAnimationGraphicEngine)birdEngines.get(birdIndex)).getBaseObject3D().setX(-300f);
		((GL3DPlaneAnimationGraphicEngine)birdEngines.get(birdIndex)).getBaseObject3D().setY(-30f);
				
		birdActive = true;
		
		float duration = 0f;
		// Orientation is read only here, so a flight keeps its duration if the device rotates
		// mid-flight.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			duration = birdDurationLandscape;
		}
		else {
			duration = birdDurationPortrait;
		}
		
		// Example: X travels 700 units, which is about 77.8 units per second over 9 s in landscape
		// and about 46.7 per second over 15 s in portrait.
		birdTween = Tween.to(birdEngines.get(birdIndex), 
				GraphicEngineTweenAccessor.XY, duration).target(400f, 150f).setCallback(birdDoneListener).start(tweenManager);
		
		tweens.add(birdTween);
		
	}

	@Override
	public boolean onCommand(Context context, String action, int x, int y,
			int z, Bundle extras, boolean resultRequested) {
		// No commands are handled here, so every command reports false.
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String name) {		
		
	}
	
	/**
	 * Only the spin tween sets this callback, and the tween engine's default trigger is COMPLETE,
	 * so it runs once when the 1 s spin ends.
	 */
	protected final TweenCallback glintDoneListener = new TweenCallback() {
		@Override
		public void onEvent(int eventType, BaseTween tween) {
			
			//Reset
			glintActive = false;
			
			//Flip flag so the next glint appears on the other side.
			glintFlipped = !glintFlipped;
			
			// The timer restarts here, so the 3 s gap is measured from the end of a glint, not
			// from its start.
			glintTimer = 0f;
			
			// Runs after the flip, so the glint already sits at its next spot during the idle gap.
			positionGlint();
			
			//Remove Tweens
			tweens.remove(glintFadeTween);
			tweens.remove(glintSpinTween);
			tweens.remove(glintScaleTween);
			
		}
	};	
	
	/**
	 * Set on the flight tween only, and fires when the flight completes.
	 */
	protected final TweenCallback birdDoneListener = new TweenCallback() {
		@Override
		public void onEvent(int eventType, BaseTween tween) {
			
			//Reset
			birdActive = false;
			
			// The 2 s gap before the next flight is counted from here.
			birdTimer = 0f;
			
			((GL3DPlaneAnimationGraphicEngine)birdEngines.get(birdIndex)).setAlpha(0f);
			
			//Remove Tween
			tweens.remove(birdTween);
			
		}
	};	

	@Override
	public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {

	}

	@Override
	public void loadSettings(SharedPreferences prefs) {
		
		// "White" is used when the key is absent.
		String colorSetting = prefs.getString("fog_color_list", "White");
		// Matching ignores case. Any unknown value, as well as the "White" default, gives white.
		if (colorSetting.equalsIgnoreCase("White")) {
			this.setFogTint(LWPContants.WHITE);
		}
		else if (colorSetting.equalsIgnoreCase("Red")) {
			this.setFogTint(LWPContants.RED);
		}
		else if (colorSetting.equalsIgnoreCase("Blue")) {
			this.setFogTint(LWPContants.BLUE);
		}
		else if (colorSetting.equalsIgnoreCase("Green")) {
			this.setFogTint(LWPContants.GREEN);
		}
		else if (colorSetting.equalsIgnoreCase("Yellow")) {
			this.setFogTint(LWPContants.YELLOW);
		}
		else if (colorSetting.equalsIgnoreCase("Purple")) {
			this.setFogTint(LWPContants.PURPLE);
		}
		else if (colorSetting.equalsIgnoreCase("Pink")) {
			this.setFogTint(LWPContants.PINK);
		}
		else if (colorSetting.equalsIgnoreCase("Orange")) {
			this.setFogTint(LWPContants.ORANGE);
		}
		else {
			//Default to white
			this.setFogTint(LWPContants.WHITE);
		}
		
		//Fog can be disabled completely.
		visible = prefs.getBoolean("fog_enable_box", true);
		updateVisibility();
	}
	
	@Override
	public void onOrientationChanged(int orientation) {
		
		// Landscape enlarges each layer and offsets it. Each layer sets both its stored initial
		// scale and its live object's scale, so the two stay in step.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			backgroundEngine.setInitialScaleX(1.5f * 1);
			backgroundEngine.setInitialScaleY(1.5f);
			backgroundEngine.getBaseObject3D().setScale(1.5f * 1, 1.5f, 1f);
			
			// The engine is reset to its initial position, the offset is added to that initial
			// position, and the result is then copied onto the object. Example: an initial Y of 0
			// leaves the background at Y 10.
			backgroundEngine.resetToJSONInitialPosition();
			backgroundEngine.setInitialPosX(backgroundEngine.getInitialPosX() - 0);
			backgroundEngine.setInitialPosY(backgroundEngine.getInitialPosY() + 10);
			
			backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
			
			skyEngine.setInitialScaleX(1.7f);
			skyEngine.setInitialScaleY(1.7f);
			skyEngine.getBaseObject3D().setScale(1.7f, 1.7f, 1f);
			
			skyEngine.resetToJSONInitialPosition();
			skyEngine.setInitialPosX(skyEngine.getInitialPosX() - 0);
			skyEngine.setInitialPosY(skyEngine.getInitialPosY() + 10);
			
			skyEngine.getBaseObject3D().setX(skyEngine.getInitialPosX());
			skyEngine.getBaseObject3D().setY(skyEngine.getInitialPosY());
			
			wolverineEngine.setInitialScaleX(1.4f);
			wolverineEngine.setInitialScaleY(1.4f);
			wolverineEngine.getBaseObject3D().setScale(1.4f, 1.4f, 1f);
			
			wolverineEngine.resetToJSONInitialPosition();
			wolverineEngine.setInitialPosX(wolverineEngine.getInitialPosX());
			wolverineEngine.setInitialPosY(wolverineEngine.getInitialPosY() - 7);
			
			wolverineEngine.getBaseObject3D().setX(wolverineEngine.getInitialPosX());
			wolverineEngine.getBaseObject3D().setY(wolverineEngine.getInitialPosY());
			
			carEngine.setInitialScaleX(1.5f);
			carEngine.setInitialScaleY(1.5f);
			carEngine.getBaseObject3D().setScale(1.5f, 1.5f, 1.0f);
			carEngine.resetToJSONInitialPosition();
			// The car alone is shifted in X as well: 25 to the right and 10 down.
			carEngine.setInitialPosX(carEngine.getInitialPosX() + 25f);
			carEngine.setInitialPosY(carEngine.getInitialPosY() - 10);
			carEngine.getBaseObject3D().setX(carEngine.getInitialPosX());
			carEngine.getBaseObject3D().setY(carEngine.getInitialPosY());
			
			// positionGlint at the end of this method sets the glint's X, Y and Z again, so the
			// glint ends at one of its four fixed spots.
			glintEngine.resetToJSONInitialPosition();
			glintEngine.setInitialPosX(glintEngine.getInitialPosX());
			glintEngine.setInitialPosY(glintEngine.getInitialPosY() - 7f);
			glintEngine.getBaseObject3D().setX(glintEngine.getInitialPosX());
			glintEngine.getBaseObject3D().setY(glintEngine.getInitialPosY());
			
			shuttleEngine.setInitialScaleX(1.3f);
			shuttleEngine.setInitialScaleY(1.3f);
			shuttleEngine.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);
			
			shuttleEngine.resetToJSONInitialPosition();
			// The shuttle moves furthest, 80 right and 15 up from its initial position.
			shuttleEngine.setInitialPosX(shuttleEngine.getInitialPosX() + 80);
			shuttleEngine.setInitialPosY(shuttleEngine.getInitialPosY() + 15f);
			shuttleEngine.getBaseObject3D().setX(shuttleEngine.getInitialPosX());
			shuttleEngine.getBaseObject3D().setY(shuttleEngine.getInitialPosY());
			
			// Birds get their scale here only. Their position is set by startBirds at every
			// flight.
			for (int i = 0; i < birdEngines.size(); i++) {
				((GL3DPlaneAnimationGraphicEngine)birdEngines.get(i)).setInitialScaleX(1.7f);
				((GL3DPlaneAnimationGraphicEngine)birdEngines.get(i)).setInitialScaleY(1.7f);
				((GL3DPlaneAnimationGraphicEngine)birdEngines.get(i)).getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			}
			
		}
		else {
			
			// Portrait puts every layer back to scale 1 at its unshifted initial position.
			backgroundEngine.setInitialScaleX(1.0f);
			backgroundEngine.setInitialScaleY(1.0f);
			backgroundEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1f);
			backgroundEngine.resetToJSONInitialPosition();
			backgroundEngine.setInitialPosX(backgroundEngine.getInitialPosX() - 0);
			backgroundEngine.setInitialPosY(backgroundEngine.getInitialPosY() + 0);
			
			backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
			
			skyEngine.setInitialScaleX(1.0f);
			skyEngine.setInitialScaleY(1.0f);
			skyEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1f);
			
			skyEngine.resetToJSONInitialPosition();
			skyEngine.setInitialPosX(skyEngine.getInitialPosX() - 0);
			skyEngine.setInitialPosY(skyEngine.getInitialPosY() + 0);
			
			skyEngine.getBaseObject3D().setX(skyEngine.getInitialPosX());
			skyEngine.getBaseObject3D().setY(skyEngine.getInitialPosY());
			
			carEngine.setInitialScaleX(1.0f);
			carEngine.setInitialScaleY(1.0f);
			carEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			carEngine.resetToJSONInitialPosition();
			carEngine.getBaseObject3D().setX(carEngine.getInitialPosX());
			carEngine.getBaseObject3D().setY(carEngine.getInitialPosY());
			
			// Here position is reset before scale. The two are set by separate calls, so this
			// order differs from landscape without changing the result.
			wolverineEngine.resetToJSONInitialPosition();
			wolverineEngine.getBaseObject3D().setX(wolverineEngine.getInitialPosX());
			wolverineEngine.getBaseObject3D().setY(wolverineEngine.getInitialPosY());
			
			wolverineEngine.setInitialScaleX(1.0f);
			wolverineEngine.setInitialScaleY(1.0f);
			wolverineEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			glintEngine.resetToJSONInitialPosition();
			glintEngine.getBaseObject3D().setX(glintEngine.getInitialPosX());
			glintEngine.getBaseObject3D().setY(glintEngine.getInitialPosY());
			
			shuttleEngine.setInitialScaleX(1.0f);
			shuttleEngine.setInitialScaleY(1.0f);
			shuttleEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			shuttleEngine.resetToJSONInitialPosition();
			shuttleEngine.getBaseObject3D().setX(shuttleEngine.getInitialPosX());
			shuttleEngine.getBaseObject3D().setY(shuttleEngine.getInitialPosY());
			
			for (int i = 0; i < birdEngines.size(); i++) {
				((GL3DPlaneAnimationGraphicEngine)birdEngines.get(i)).setInitialScaleX(1.0f);
				((GL3DPlaneAnimationGraphicEngine)birdEngines.get(i)).setInitialScaleY(1.0f);
				((GL3DPlaneAnimationGraphicEngine)birdEngines.get(i)).getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}			
		}
		
		//Default position if glint not active:
		positionGlint();
		
	}	
	
	public void positionGlint() {

		// There are four fixed spots, each at Z -30. Example: not flipped in portrait gives (-36,
		// -15); flipped in landscape gives (53.5, -25).
		if (glintFlipped) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				glintEngine.setInitialPosX(53.5f);
				glintEngine.setInitialPosY(-25f);
				glintEngine.setInitialPosZ(-30f);
				
				// The stored initial position is copied onto the object, so the glint moves now
				// and not only on the next reset.
				glintEngine.getBaseObject3D().setPosition(glintEngine.getInitialPosition());
			}
			else {
				glintEngine.setInitialPosX(40f);
				glintEngine.setInitialPosY(-15f);
				glintEngine.setInitialPosZ(-30f);
				
				glintEngine.getBaseObject3D().setPosition(glintEngine.getInitialPosition());
			}
		}
		else {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				glintEngine.setInitialPosX(-50.2f);
				glintEngine.setInitialPosY(-15f);
				glintEngine.setInitialPosZ(-30f);
				
				glintEngine.getBaseObject3D().setPosition(glintEngine.getInitialPosition());
			}
			else {
				glintEngine.setInitialPosX(-36f);
				glintEngine.setInitialPosY(-15f);
				glintEngine.setInitialPosZ(-30f);
				
				glintEngine.getBaseObject3D().setPosition(glintEngine.getInitialPosition());
			}
		}
	}
	
	public void setFogTint(Number3D tint) {
		// planeOne stands for the whole set: if it was found, all six fog planes are tinted.
		if (planeOne != null) {
			planeOne.setTint(tint);
			planeTwo.setTint(tint);
			planeThree.setTint(tint);
			planeFour.setTint(tint);
			planeFive.setTint(tint);
			planeSix.setTint(tint);
		}
	}
	
	public void startFogTweens() {
		//3f
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3f).target(0.5f).repeat(-1, 0f).start(tweenManager));
		// The first two planes also drift in X by +15 and -15, which moves them in opposite
		// directions.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3f).targetRelative(15f).repeat(-1, 0f).start(tweenManager));
		
		//9f
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9f).target(0.6f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9f).targetRelative(-15f).repeat(-1, 0f).start(tweenManager));
		
		// Periods of 2, 3, 4, 6, 8 and 9 s keep the six planes pulsing out of step with one
		// another.
		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6f).target(0.55f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8f).target(0.6f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2f).target(0.55f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4f).target(0.6f).repeat(-1, 0f).start(tweenManager));
	}
	
	@Override
	public void stopTweens() {
		// Clears the four tween references once the superclass has handled the shared list.
		super.stopTweens();
		
		glintFadeTween = null;
		glintScaleTween = null;
		glintSpinTween = null;
		
		birdTween = null;
	}	
	
	@Override
	public void setPaused(boolean paused) {
	}	
	
	@Override
	public void updateVisibility() {
		
		// Only planeOne's null check and its enabled state gate all six planes, which are then
		// shown or hidden together.
		if (planeOne != null) {
			if (planeOne.isEnable()) {
				if (visible) {
					// Prints to standard output each time visibility is applied.
					System.out.println("SHOWING FOG");
					planeOne.setHidden(false);
					planeTwo.setHidden(false);
					planeThree.setHidden(false);
					planeFour.setHidden(false);
					planeFive.setHidden(false);
					planeSix.setHidden(false);
				}
				else {
					System.out.println("HIDING FOG");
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
}
