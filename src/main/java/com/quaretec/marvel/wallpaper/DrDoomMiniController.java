/*
 * Animates a live-wallpaper scene with fog layers, a background, a sky, a column, a height-map
 * figure and birds that fly across from the left and the right. initScene fetches each engine by
 * layer name, fills the two bird lists, starts looping fog tweens, applies the saved fog tint and
 * visibility, then lays the planes out for the current orientation. On each frame, updateFrame
 * advances a per-side idle timer, and when it passes the interval it launches one bird on that
 * side with a position tween. The tween's callback hides the bird and clears the side's flying
 * flag, so the timer can run again. The two sides share the inherited tweens list and tweenManager
 * but keep separate index, timer and flag state.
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
import com.quaretec.marvel.graphic.GL3DPlaneAnimationGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Relies on the superclass for context, layer, tweens, tweenManager, visible, updateVisibility and
 * the fog fields planeOne to planeSix, which initScene fills here.
 */
public class DrDoomMiniController extends MiniScenarioController {

	protected GL3DPlaneGraphicEngine columnPlane;
	protected GLHeightMapPlaneGraphicEngine backgroundPlane;
	protected GLHeightMapPlaneGraphicEngine doomPlane;
	protected GL3DPlaneGraphicEngine skyPlane;

	protected GL3DPlaneAnimationGraphicEngine birdPlane1;
	protected GL3DPlaneAnimationGraphicEngine birdPlane3;
	protected GL3DPlaneAnimationGraphicEngine birdPlane6;
	/**
	 * Holds only GL3DPlaneAnimationGraphicEngine instances, in lookup order 1, 3, 6, skipping
	 * absent layers, so it has 0 to 3 entries; being a raw list, every use casts back.
	 */
	protected ArrayList leftBirds = new ArrayList();
	/**
	 * Index of the bird now flying or last flown; the callback hides the bird at this index, which
	 * stays fixed during a flight because showLeftBird only runs while leftFlying is false.
	 */
	protected int leftIndex = 0;
	/**
	 * Idle time, in the same units as deltaTime, between one bird finishing and the next starting
	 * on this side.
	 */
	protected float leftInterval = 0.1f;
	protected float leftTimer;
	protected boolean leftFlying = false;
	protected Tween leftTween;
	/**
	 * Tween durations for both sides, chosen by the orientation read when each flight starts.
	 */
	protected float landscapeTravel = 7.0f;
	protected float portraitTravel = 20.0f;

	protected GL3DPlaneAnimationGraphicEngine rightBirdPlane1;
	protected GL3DPlaneAnimationGraphicEngine rightBirdPlane3;
	protected GL3DPlaneAnimationGraphicEngine rightBirdPlane6;
	protected ArrayList rightBirds = new ArrayList();
	protected Tween rightTween;
	protected int rightIndex = 0;
	protected float rightInterval = 0.1f;
	protected float rightTimer;
	protected boolean rightFlying = false;

	/**
	 * Only stores the collaborators; no layer lookup happens until initScene.
	 */
	public DrDoomMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layerManager, TweenManager tweenManager) {
		super(context, renderer, layerManager, tweenManager);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		// Each lookup is guarded, so a missing layer leaves its field untouched instead of failing
		// on getEngine.
		if(layer.findLayer("fog_1")!=null) {
			planeOne = (GL3DPlaneGraphicEngine)layer.findLayer("fog_1").getEngine();
		}
		if(layer.findLayer("fog_2")!=null) {
			planeTwo = (GL3DPlaneGraphicEngine)layer.findLayer("fog_2").getEngine();
		}
		if(layer.findLayer("fog_3")!=null) {
			planeThree = (GL3DPlaneGraphicEngine)layer.findLayer("fog_3").getEngine();
		}
		if(layer.findLayer("fog_4")!=null) {
			planeFour = (GL3DPlaneGraphicEngine)layer.findLayer("fog_4").getEngine();
		}
		if(layer.findLayer("fog_5")!=null) {
			planeFive = (GL3DPlaneGraphicEngine)layer.findLayer("fog_5").getEngine();
		}
		if(layer.findLayer("fog_6")!=null) {
			planeSix = (GL3DPlaneGraphicEngine)layer.findLayer("fog_6").getEngine();
		}
		/* Store a reference to our other layers */
		if(layer.findLayer("dr_doom_bg_sky")!=null) {
			skyPlane = (GL3DPlaneGraphicEngine) layer.findLayer("dr_doom_bg_sky").getEngine();
		}
		if(layer.findLayer("dr_doom_background")!=null) {
			backgroundPlane = (GLHeightMapPlaneGraphicEngine) layer.findLayer("dr_doom_background").getEngine();
		}
		if(layer.findLayer("dr_doom")!=null) {
			doomPlane = (GLHeightMapPlaneGraphicEngine) layer.findLayer("dr_doom").getEngine();
		}
		if(layer.findLayer("dr_doom_column")!=null) {
			columnPlane = (GL3DPlaneGraphicEngine) layer.findLayer("dr_doom_column").getEngine();
		}
		// A bird joins leftBirds only when its layer exists, so list positions do not match the
		// numbers in the layer names once one is missing.
		if(layer.findLayer("dr_doom_birds_1")!=null) {
			this.birdPlane1 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("dr_doom_birds_1").getEngine();
			leftBirds.add(birdPlane1);
		}
		if(layer.findLayer("dr_doom_birds_3")!=null) {
			this.birdPlane3 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("dr_doom_birds_3").getEngine();
			leftBirds.add(birdPlane3);
		}
		if(layer.findLayer("dr_doom_birds_6")!=null) {
			this.birdPlane6 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("dr_doom_birds_6").getEngine();
			leftBirds.add(birdPlane6);
		}

		/* Birds flying in from the right */
		if(layer.findLayer("dr_doom_birds_right_1")!=null) {
			// Right-side birds get flipTextureCoords(false, true) before being listed;
			// onSurfaceCreated and onOrientationChanged repeat the same call.
			this.rightBirdPlane1 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("dr_doom_birds_right_1").getEngine();
			this.rightBirdPlane1.flipTextureCoords(false, true);
			rightBirds.add(rightBirdPlane1);
		}
		if(layer.findLayer("dr_doom_birds_right_3")!=null) {
			this.rightBirdPlane3 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("dr_doom_birds_right_3").getEngine();
			this.rightBirdPlane3.flipTextureCoords(false, true);

			rightBirds.add(rightBirdPlane3);
		}
		if(layer.findLayer("dr_doom_birds_right_6")!=null) {
			this.rightBirdPlane6 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("dr_doom_birds_right_6").getEngine();
			this.rightBirdPlane6.flipTextureCoords(false, true);
			rightBirds.add(rightBirdPlane6);
		}

		// Layout runs last because onOrientationChanged dereferences the planes looked up above;
		// zeroed timers mean the first bird on each side appears one interval after start.
		addFogTweens();
		loadSettings(context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE));
		// The argument is not read by onOrientationChanged, which queries the configuration
		// itself.
		this.onOrientationChanged(context.getResources().getConfiguration().orientation);
		leftTimer = 0f;
		leftFlying = false;
		rightTimer = 0f;
		rightFlying = false;
	}

	@Override
	public void drawScene(GLGenericRenderer renderer) {
	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int width, int height, float deltaTime) {
		// Fog tweens are left to the superclass; this override only schedules birds.
		super.updateFrame(context, renderer, width, height, deltaTime);

		// The timer advances only while the side is idle. With deltaTime 0.016 and interval 0.1,
		// the seventh idle frame reaches 0.112 ≥ 0.1, resets the timer and launches a bird.
		if(!leftFlying) {
			leftTimer += deltaTime;
			if(leftTimer >= leftInterval) {
				leftTimer = 0f;
				showLeftBird();
			}
		}

		if(!rightFlying) {
			rightTimer += deltaTime;
			if(rightTimer >= rightInterval) {
				rightTimer = 0f;
				showRightBird();
			}
		}

	}

	/**
	 * Pick a random bird and fly it.
	 */
	public void showLeftBird() {
		Random r = new Random();
		// Random.nextInt throws on an empty list. A roll equal to the last index steps to the next
		// one, wrapping to 0, so the same bird is not flown twice in a row when there are two or
		// more: with 3 birds and leftIndex 2, a roll of 2 gives 0. With one bird, the pick is
		// always 0.
		int next = (r.nextInt(leftBirds.size()));
		if(leftIndex == next) {
			if((next+1) > (leftBirds.size()-1)) {
				next = 0;
			}
			else {
				next++;
			}
		}
		leftIndex = next;


		((GL3DPlaneAnimationGraphicEngine)leftBirds.get(leftIndex)).setAlpha(1.0f);
		((GL3DPlaneAnimationGraphicEngine)leftBirds.get(leftIndex)).getBaseObject3D().setX(-250);
		((GL3DPlaneAnimationGraphicEngine)leftBirds.get(leftIndex)).getBaseObject3D().setY(-30);
		// The flag is set before the tween starts, so updateFrame cannot launch a second left
		// bird. The bird is made opaque, placed at (-250, -30) and moved to the absolute point
		// (300, 150).
		leftFlying = true;
		// The callback uses the tween engine's default trigger, completion; the tween is also kept
		// in tweens so the callback can remove it.
		leftTween = Tween.to(leftBirds.get(leftIndex),
				GraphicEngineTweenAccessor.XY,
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeTravel : portraitTravel).target(300f, 150f).setCallback(leftTweenListener).start(tweenManager);
		tweens.add(leftTween);
	}

	/**
	 * Mirrors showLeftBird for the right side: same pick rule, start (300, -30), target (-300,
	 * 150), its own index, flag and listener.
	 */
	public void showRightBird() {
		Random r = new Random();
		int next = (r.nextInt(rightBirds.size()));
		if(rightIndex == next) {
			if((next+1) > (rightBirds.size()-1)) {
				next = 0;
			}
			else {
				next++;
			}
		}
		rightIndex = next;
		((GL3DPlaneAnimationGraphicEngine)rightBirds.get(rightIndex)).setAlpha(1.0f);
		((GL3DPlaneAnimationGraphicEngine)rightBirds.get(rightIndex)).getBaseObject3D().setX(300);
		((GL3DPlaneAnimationGraphicEngine)rightBirds.get(rightIndex)).getBaseObject3D().setY(-30);
		rightFlying = true;
		rightTween = Tween.to(rightBirds.get(rightIndex),
				GraphicEngineTweenAccessor.XY,
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeTravel : portraitTravel).
				target(-300f, 150f).
				setCallback(rightTweenListener).
				start(tweenManager);
		tweens.add(rightTween);
	}

	@Override
	public void setPaused(boolean isPaused) {}

	@Override
	public boolean onCommand(Context context, String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String name) {}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Reapplies the flip when a GL surface is created; only rightBirdPlane1 is checked before
		// all three are used.
		if(rightBirdPlane1!=null) {
			rightBirdPlane3.flipTextureCoords(false, true);
			rightBirdPlane1.flipTextureCoords(false, true);
			rightBirdPlane6.flipTextureCoords(false, true);
		}
	}


	@Override
	public void loadSettings(SharedPreferences prefs) {
		// Load the fog settings
		String mFogColor = prefs.getString("fog_color_list", "White");

		if(mFogColor.equalsIgnoreCase("White")) {
			setFogTint(LWPContants.WHITE_TINT);
		}
		else if(mFogColor.equalsIgnoreCase("Red")) {
			setFogTint(LWPContants.RED_TINT);
		}
		else if (mFogColor.equalsIgnoreCase("Blue")) {
			setFogTint(LWPContants.BLUE_TINT);
		}
		else if(mFogColor.equalsIgnoreCase("Green")) {
			setFogTint(LWPContants.GREEN_TINT);
		}
		else if(mFogColor.equalsIgnoreCase("Yellow")) {
			setFogTint(LWPContants.YELLOW_TINT);
		}
		else if(mFogColor.equalsIgnoreCase("Purple")) {
			setFogTint(LWPContants.PURPLE_TINT);
		}
		else if(mFogColor.equalsIgnoreCase("Pink")) {
			setFogTint(LWPContants.PINK_TINT);
		}
		else if(mFogColor.equalsIgnoreCase("Orange")) {
			setFogTint(LWPContants.ORANGE_TINT);
		}
		else {
			setFogTint(LWPContants.WHITE_TINT);
		}
		// Fog is shown by default; updateVisibility applies the flag after the tint is set.
		this.visible = prefs.getBoolean("fog_enable_box", true);
		updateVisibility();
	}

	/**
	 * Rescales and repositions the planes for the current screen orientation.
	 */

	@Override
	public void onOrientationChanged(int orientation) {

		if(rightBirdPlane1!=null) {
			this.rightBirdPlane3.flipTextureCoords(false, true);
			this.rightBirdPlane1.flipTextureCoords(false, true);
			this.rightBirdPlane6.flipTextureCoords(false, true);
		}

		// Landscape scales the background, sky and birds to 1.7, scales the figure to 1.5 and
		// shifts it down 40, and shifts the column by (-80, -10). Both the stored initial values
		// and the live object are set each time.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			/* Apply the transforms needed  for landscape */
			backgroundPlane.setInitialScaleX(1.7f);
			backgroundPlane.setInitialScaleY(1.7f);
			backgroundPlane.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);

			/* Set the new column position and reposition it */
			columnPlane.resetToJSONInitialPosition();
			float initPosYColumn = columnPlane.getInitialPosY();
			float initPosXColumn = columnPlane.getInitialPosX();
			columnPlane.setInitialPosY(initPosYColumn -10.0f);
			columnPlane.setInitialPosX(initPosXColumn - 80.0f);
			columnPlane.getBaseObject3D().setX(columnPlane.getInitialPosX());
			columnPlane.getBaseObject3D().setY(columnPlane.getInitialPosY());

			/* Scale up the sky like the background */
			skyPlane.setInitialScaleX(1.7f);
			skyPlane.setInitialScaleY(1.7f);
			skyPlane.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			/* Rescale and move down the HeightMap Plane */
			doomPlane.resetToJSONInitialPosition();
			doomPlane.setInitialScale(1.5f,1.5f,1.0f);
			doomPlane.getBaseObject3D().setScale(1.5f,1.5f,1.0f);

			float initPosY = doomPlane.getInitialPosY();
			doomPlane.setInitialPosY(initPosY  - 40.0f);
			doomPlane.getBaseObject3D().setY(doomPlane.getInitialPosY());

			// Birds keep their positions here; only their scale changes, so a flight in progress
			// continues at the new size.
			for(int i = 0; i < leftBirds.size(); i++) {
				((GL3DPlaneAnimationGraphicEngine)leftBirds.get(i)).setInitialScaleX(1.7f);
				((GL3DPlaneAnimationGraphicEngine)leftBirds.get(i)).setInitialScaleY(1.7f);
				((GL3DPlaneAnimationGraphicEngine)leftBirds.get(i)).getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			}
			for(int x = 0; x < rightBirds.size(); x++) {
				((GL3DPlaneAnimationGraphicEngine)rightBirds.get(x)).setInitialScaleX(1.7f);
				((GL3DPlaneAnimationGraphicEngine)rightBirds.get(x)).setInitialScaleY(1.7f);
				((GL3DPlaneAnimationGraphicEngine)rightBirds.get(x)).getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			}
		}
		else {
			/* Apply portrait rules */
			backgroundPlane.setInitialScaleX(1.0f);
			backgroundPlane.setInitialScaleY(1.0f);
			backgroundPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			/* Set the new column position and reposition it */
			columnPlane.resetToJSONInitialPosition();
			float initPosXColumn = columnPlane.getInitialPosX();
			float initPosYColumn = columnPlane.getInitialPosY();

			columnPlane.setInitialPosX(initPosXColumn -10.0f);
			columnPlane.setInitialPosY(initPosYColumn + 0.0f);
			columnPlane.getBaseObject3D().setX(columnPlane.getInitialPosX());
			columnPlane.getBaseObject3D().setY(columnPlane.getInitialPosY());

			/* Need to reset the scales back */
			skyPlane.setInitialScaleX(1.0f);
			skyPlane.setInitialScaleY(1.0f);
			skyPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			/* Reset the sky to its initial position */
			skyPlane.resetToJSONInitialPosition();
			float initSkyPosX = skyPlane.getInitialPosX();
			skyPlane.setInitialPosX(initSkyPosX - 0.0f);
			float initSkyPosY = skyPlane.getInitialPosY();

			skyPlane.setInitialPosY(initSkyPosY + 0.0f);
			skyPlane.getBaseObject3D().setX(skyPlane.getInitialPosX());
			skyPlane.getBaseObject3D().setY(skyPlane.getInitialPosY());

			/* Reset the HeightMap Plane scale and position aswell */
			doomPlane.resetToJSONInitialPosition();
			doomPlane.setInitialScale(1.0f,1.0f,1.0f);
			doomPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			float initPosX = doomPlane.getInitialPosX();
			doomPlane.setInitialPosX(initPosX  - 0.0f);
			float initPosY = doomPlane.getInitialPosY();
			doomPlane.setInitialPosY(initPosY  + 0.0f);
			doomPlane.getBaseObject3D().setX(doomPlane.getInitialPosX());
			doomPlane.getBaseObject3D().setY(doomPlane.getInitialPosY());

			for(int i = 0; i < leftBirds.size(); i++) {
				((GL3DPlaneAnimationGraphicEngine)leftBirds.get(i)).setInitialScaleX(1.0f);
				((GL3DPlaneAnimationGraphicEngine)leftBirds.get(i)).setInitialScaleY(1.0f);
				((GL3DPlaneAnimationGraphicEngine)leftBirds.get(i)).getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}
			for(int x = 0; x < rightBirds.size(); x++) {
				((GL3DPlaneAnimationGraphicEngine)rightBirds.get(x)).setInitialScaleX(1.0f);
				((GL3DPlaneAnimationGraphicEngine)rightBirds.get(x)).setInitialScaleY(1.0f);
				((GL3DPlaneAnimationGraphicEngine)rightBirds.get(x)).getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}
		}
	}

	public void addFogTweens() {
		// Each fog tween repeats forever (-1) with no delay. ALPHA targets are absolute, while X
		// moves planes one and two by a relative +15 and -15. Because these are plain repeats,
		// each cycle jumps back to its start values.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3f).target(0.5f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3f).targetRelative(15f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9f).target(0.6f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9f).targetRelative(-15f).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6f).target(0.55f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8f).target(0.6f).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2f).target(0.55f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4f).target(0.6f).repeat(-1, 0f).start(tweenManager));
	}

	/**
	 * The tint reaches all six fog planes only when planeOne is set; any Number3D passed is given
	 * to each plane as is.
	 */
	public void setFogTint(Number3D t) {
		if(planeOne!=null) {
			planeOne.setTint(t);
			planeTwo.setTint(t);
			planeThree.setTint(t);
			planeFour.setTint(t);
			planeFive.setTint(t);
			planeSix.setTint(t);
		}
	}

	@Override
	public void stopTweens() {
		super.stopTweens();
		leftTween = null;
		rightTween = null;
	}

	/**
	 * When a left flight ends, it resets the flag and timer so the next interval starts counting,
	 * hides the bird at leftIndex with alpha 0, and removes the tween from tweens.
	 */
	protected final TweenCallback leftTweenListener = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween tween) {
			leftFlying = false;
			leftTimer = 0f;
			((GL3DPlaneAnimationGraphicEngine)leftBirds.get(leftIndex)).setAlpha(0.0f);
			tweens.remove(leftTween);
		}
	};

	/**
	 * Same as leftTweenListener, for the right side's index, flag, timer and tween.
	 */
	protected final TweenCallback rightTweenListener = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween tween) {
			rightFlying = false;
			rightTimer = 0f;
			((GL3DPlaneAnimationGraphicEngine)rightBirds.get(rightIndex)).setAlpha(0.0f);
			tweens.remove(rightTween);
		}
	};
}
