/*
 * Animates a desert scene whose layers are looked up by name from the composite layer: six fog
 * planes loop forever in alpha and drift, a glint flashes and spins at one of two spots, and birds
 * fly across one at a time. initScene must run first; it fetches the engines, starts the fog
 * loops, applies stored settings and lays out the planes for the current orientation. After that,
 * updateFrame drives two timers. Each timer starts a one-shot tween, and that tween's completion
 * callback clears the running flag and resets the timer, so the next cycle can begin. Every tween
 * started here is also added to the inherited tweens list.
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

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Drives the desert Wolverine scene: fog, glint and bird animations on top of the shared
 * mini-scenario behaviour. Layers are looked up by name in initScene, and fields stay null when a
 * layer is absent.
 */
public class DesertWolverineMiniController extends MiniScenarioController {
	/**
	 * Height-map planes whose scale and position are set per orientation in onOrientationChanged.
	 */
	protected GLHeightMapPlaneGraphicEngine backgroundPlane, wolverinePlane;

	protected GL3DPanningPlaneGraphicEngine cloudsPlane;

	protected GL3DPlaneGraphicEngine skyPlane, glintPlane;

	/**
	 * glintTimer counts seconds while no glint is running; a glint starts once it reaches
	 * glintInterval.
	 */
	protected float glintTimer, glintInterval = 3.0f;

	/**
	 * Handles to the three tweens of the current glint, kept so that glintFinishedListener can
	 * remove them from the shared tweens list.
	 */
	protected Tween glintAppearTween, glintSpinTween, glintPulseTween;

	protected GL3DPlaneAnimationGraphicEngine birdPlane1, birdPlane3, birdPlane6;

	protected float birdTimer;

	protected Tween birdFlightTween;

	/**
	 * flipped toggles after each glint and picks which of two spots positionGlint uses;
	 * glintRunning holds the glint timer still while a glint plays.
	 */
	protected boolean flipped = false, glintRunning = false;

	/**
	 * Holds only the bird engines that were found, in the order birds_1, birds_3, birds_6, so
	 * random picks range over present planes only.
	 */
	protected ArrayList birds = new ArrayList();

	/**
	 * Index into birds of the bird most recently sent; startBirdFlight avoids repeating it, and
	 * birdFinishedListener uses it to hide that bird again.
	 */
	protected int birdIndex = 0;

	/**
	 * Seconds to wait between flights, and the length of one flight in landscape and in portrait.
	 */
	protected float birdInterval = 2.0f, birdDurationLandscape = 10.0f, birdDurationPortrait = 30.0f;

	protected boolean birdFlying = false;

	public DesertWolverineMiniController(Context c, GLGenericRenderer r, CompositeLayer l, TweenManager t) {
		super(c, r, l, t);
	}

	@Override
	public void initScene(GLGenericRenderer r) {

		// Each lookup is guarded, so a missing layer leaves its field null instead of failing
		// here.
		if (this.layer.findLayer("fog_1") != null) {
			this.planeOne = (GL3DPlaneGraphicEngine) this.layer.findLayer("fog_1").getEngine();
		}

		if (this.layer.findLayer("fog_2") != null) {
			this.planeTwo = (GL3DPlaneGraphicEngine) this.layer.findLayer("fog_2").getEngine();
		}

		if (this.layer.findLayer("fog_3") != null) {
			this.planeThree = (GL3DPlaneGraphicEngine) this.layer.findLayer("fog_3").getEngine();
		}

		if (this.layer.findLayer("fog_4") != null) {
			this.planeFour = (GL3DPlaneGraphicEngine) this.layer.findLayer("fog_4").getEngine();
		}

		if (this.layer.findLayer("fog_5") != null) {
			this.planeFive = (GL3DPlaneGraphicEngine) this.layer.findLayer("fog_5").getEngine();
		}

		if (this.layer.findLayer("fog_6") != null) {
			this.planeSix = (GL3DPlaneGraphicEngine) this.layer.findLayer("fog_6").getEngine();
		}

		if (this.layer.findLayer("desert_wolverine_sky") != null) {
			this.skyPlane = (GL3DPlaneGraphicEngine) this.layer.findLayer("desert_wolverine_sky")
			                .getEngine();
		}

		if (this.layer.findLayer("desert_wolverine") != null) {
			this.wolverinePlane = (GLHeightMapPlaneGraphicEngine) this.layer.findLayer("desert_wolverine")
			                .getEngine();
		}

		if (this.layer.findLayer("desert_wolverine_background") != null) {
			this.backgroundPlane = (GLHeightMapPlaneGraphicEngine) this.layer
			                .findLayer("desert_wolverine_background").getEngine();
		}

		if (this.layer.findLayer("wolverine_glint") != null) {
			this.glintPlane = (GL3DPlaneGraphicEngine) this.layer.findLayer("wolverine_glint").getEngine();
		}

		if (this.layer.findLayer("desert_wolverine_clouds") != null) {
			this.cloudsPlane = (GL3DPanningPlaneGraphicEngine) this.layer
			                .findLayer("desert_wolverine_clouds").getEngine();
		}

		if (this.layer.findLayer("desert_wolverine_birds_1") != null) {
			this.birdPlane1 = (GL3DPlaneAnimationGraphicEngine) this.layer
			                .findLayer("desert_wolverine_birds_1").getEngine();

			// A bird is added to the list only when its layer exists.
			this.birds.add(this.birdPlane1);
		}

		if (this.layer.findLayer("desert_wolverine_birds_3") != null) {
			this.birdPlane3 = (GL3DPlaneAnimationGraphicEngine) this.layer
			                .findLayer("desert_wolverine_birds_3").getEngine();

			this.birds.add(this.birdPlane3);
		}

		if (this.layer.findLayer("desert_wolverine_birds_6") != null) {
			this.birdPlane6 = (GL3DPlaneAnimationGraphicEngine) this.layer
			                .findLayer("desert_wolverine_birds_6").getEngine();

			this.birds.add(this.birdPlane6);
		}

		// Starts the endless fog loops on the six inherited fog planes assigned above.
		this.setupFogTweens();

		// Mode 0 is Context.MODE_PRIVATE; this applies the stored fog tint and fog visibility.
		this.loadSettings(this.context.getSharedPreferences("marvel_settings", 0));
		// Lays out the planes for the current orientation; that method uses the background, sky,
		// wolverine, glint and clouds engines directly, so those layers must be present.
		this.onOrientationChanged(this.context.getResources().getConfiguration().orientation);

		// With both timers at zero, the first glint comes 3 seconds after init and the first bird
		// 2 seconds after init.
		this.glintTimer = 0.0f;
		this.glintRunning = false;

		this.birdTimer = 0.0f;
		this.birdFlying = false;
	}

	@Override
	public void drawScene(GLGenericRenderer r) {

	}

	@Override
	public void updateFrame(Context c, GLGenericRenderer r, int w, int h, float deltaT) {
		// The inherited per-frame update runs before the glint and bird timers.
		super.updateFrame(c, r, w, h, deltaT);

		// The timer advances only between glints. With deltaT near 0.016 s, it takes about 188
		// frames to pass 3.0 and start a glint.
		if (false == this.glintRunning) {
			this.glintTimer += deltaT;

			if (this.glintTimer >= this.glintInterval) {
				this.glintTimer = 0.0f;

				this.startGlintAnimation();
			}
		}

		// Same pattern for birds: in landscape, one cycle is a 2 s wait plus a 10 s flight, about
		// 12 s; in portrait it is 2 s plus 30 s.
		if (false == this.birdFlying) {
			this.birdTimer += deltaT;

			if (this.birdTimer >= this.birdInterval) {
				this.birdTimer = 0.0f;

				this.startBirdFlight();
			}
		}
	}

	@Override
	public void setPaused(boolean onGuest) {

	}

	@Override
	public boolean onCommand(Context c, String action, int x, int y, int z, Bundle extras, boolean result) {
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D o, String m) {

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	@Override
	public void loadSettings(SharedPreferences sp) {
		// A missing preference reads as "White".
		String fogColor = sp.getString("fog_color_list", "White");

		// Matching ignores case, so "red" and "RED" both select the red tint; any unrecognised
		// value falls through to the white tint.
		if (fogColor.equalsIgnoreCase("White")) {
			this.setFogTint(LWPContants.FOG_TINT_WHITE);
		} else if (fogColor.equalsIgnoreCase("Red")) {
			this.setFogTint(LWPContants.FOG_TINT_RED);
		} else if (fogColor.equalsIgnoreCase("Blue")) {
			this.setFogTint(LWPContants.FOG_TINT_BLUE);
		} else if (fogColor.equalsIgnoreCase("Green")) {
			this.setFogTint(LWPContants.FOG_TINT_GREEN);
		} else if (fogColor.equalsIgnoreCase("Yellow")) {
			this.setFogTint(LWPContants.FOG_TINT_YELLOW);
		} else if (fogColor.equalsIgnoreCase("Purple")) {
			this.setFogTint(LWPContants.FOG_TINT_PURPLE);
		} else if (fogColor.equalsIgnoreCase("Pink")) {
			this.setFogTint(LWPContants.FOG_TINT_PINK);
		} else if (fogColor.equalsIgnoreCase("Orange")) {
			this.setFogTint(LWPContants.FOG_TINT_ORANGE);
		} else {
			this.setFogTint(LWPContants.FOG_TINT_WHITE);
		}

		// The fog checkbox defaults to on; updateVisibility applies the new flag.
		this.visible = sp.getBoolean("fog_enable_box", true);

		this.updateVisibility();
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// The orientation is read from the current configuration, not from the argument.
		// initScene gets the same result either way.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Each plane is first reset to its JSON position and then offset, so the offset is
			// applied to the reset value. Repeated orientation changes therefore leave the
			// background 55 units up, not 110.
			this.backgroundPlane.setInitialScaleX(2.2f);
			this.backgroundPlane.setInitialScaleY(2.2f);
			this.backgroundPlane.getBaseObject3D().setScale(2.2f, 2.2f, 1.0f);
			this.backgroundPlane.resetToJSONInitialPosition();
			this.backgroundPlane.setInitialPosX(this.backgroundPlane.getInitialPosX() - 0.0f);
			this.backgroundPlane.setInitialPosY(this.backgroundPlane.getInitialPosY() + 55.0f);
			this.backgroundPlane.getBaseObject3D().setX(this.backgroundPlane.getInitialPosX());
			this.backgroundPlane.getBaseObject3D().setY(this.backgroundPlane.getInitialPosY());

			// The sky is scaled by 1.7 in landscape, with no offset.
			this.skyPlane.setInitialScaleX(1.7f);
			this.skyPlane.setInitialScaleY(1.7f);
			this.skyPlane.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			this.skyPlane.resetToJSONInitialPosition();
			this.skyPlane.setInitialPosX(this.skyPlane.getInitialPosX() - 0.0f);
			this.skyPlane.setInitialPosY(this.skyPlane.getInitialPosY() + 0.0f);
			this.skyPlane.getBaseObject3D().setX(this.skyPlane.getInitialPosX());
			this.skyPlane.getBaseObject3D().setY(this.skyPlane.getInitialPosY());

			// The wolverine is scaled by 1.8 and raised by 15 units from its JSON position.
			this.wolverinePlane.setInitialScaleX(1.8f);
			this.wolverinePlane.setInitialScaleY(1.8f);
			this.wolverinePlane.getBaseObject3D().setScale(1.8f, 1.8f, 1.0f);
			this.wolverinePlane.resetToJSONInitialPosition();
			this.wolverinePlane.setInitialPosX(this.wolverinePlane.getInitialPosX());
			this.wolverinePlane.setInitialPosY(this.wolverinePlane.getInitialPosY() + 15.0f);
			this.wolverinePlane.getBaseObject3D().setX(this.wolverinePlane.getInitialPosX());
			this.wolverinePlane.getBaseObject3D().setY(this.wolverinePlane.getInitialPosY());

			// positionGlint, called at the end of this method, sets the glint's initial X, Y and Z
			// absolutely, so the position set here is replaced.
			this.glintPlane.resetToJSONInitialPosition();
			this.glintPlane.setInitialPosX(this.glintPlane.getInitialPosX());
			this.glintPlane.setInitialPosY(this.glintPlane.getInitialPosY() - 7.0f);
			this.glintPlane.getBaseObject3D().setX(this.glintPlane.getInitialPosX());
			this.glintPlane.getBaseObject3D().setY(this.glintPlane.getInitialPosY());

			// The clouds are scaled by 1.7 and raised by 10 units.
			this.cloudsPlane.setInitialScaleX(1.7f);
			this.cloudsPlane.setInitialScaleY(1.7f);
			this.cloudsPlane.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			this.cloudsPlane.resetToJSONInitialPosition();
			this.cloudsPlane.setInitialPosX(this.cloudsPlane.getInitialPosX() - 0.0f);
			this.cloudsPlane.setInitialPosY(this.cloudsPlane.getInitialPosY() + 10.0f);
			this.cloudsPlane.getBaseObject3D().setX(this.cloudsPlane.getInitialPosX());
			this.cloudsPlane.getBaseObject3D().setY(this.cloudsPlane.getInitialPosY());

			// Only the bird scale changes here, because startBirdFlight sets each bird's start
			// position at launch.
			for (int i = 0; i < this.birds.size(); i++) {
				((GL3DPlaneAnimationGraphicEngine) this.birds.get(i)).setInitialScaleX(2.5f);
				((GL3DPlaneAnimationGraphicEngine) this.birds.get(i)).setInitialScaleY(2.5f);
				((GL3DPlaneAnimationGraphicEngine) this.birds.get(i)).getBaseObject3D().setScale(2.5f, 2.5f, 1.0f);
			}
		} else {
			// Portrait restores scale 1.0 and the plain JSON positions for every plane.
			this.backgroundPlane.setInitialScaleX(1.0f);
			this.backgroundPlane.setInitialScaleY(1.0f);
			this.backgroundPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			this.backgroundPlane.resetToJSONInitialPosition();
			this.backgroundPlane.setInitialPosX(this.backgroundPlane.getInitialPosX() - 0.0f);
			this.backgroundPlane.setInitialPosY(this.backgroundPlane.getInitialPosY() + 0.0f);
			this.backgroundPlane.getBaseObject3D().setX(this.backgroundPlane.getInitialPosX());
			this.backgroundPlane.getBaseObject3D().setY(this.backgroundPlane.getInitialPosY());

			this.skyPlane.setInitialScaleX(1.0f);
			this.skyPlane.setInitialScaleY(1.0f);
			this.skyPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			this.skyPlane.resetToJSONInitialPosition();
			this.skyPlane.setInitialPosX(this.skyPlane.getInitialPosX() - 0.0f);
			this.skyPlane.setInitialPosY(this.skyPlane.getInitialPosY() + 0.0f);
			this.skyPlane.getBaseObject3D().setX(this.skyPlane.getInitialPosX());
			this.skyPlane.getBaseObject3D().setY(this.skyPlane.getInitialPosY());

			this.cloudsPlane.setInitialScaleX(1.0f);
			this.cloudsPlane.setInitialScaleY(1.0f);
			this.cloudsPlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			this.cloudsPlane.resetToJSONInitialPosition();
			this.cloudsPlane.setInitialPosX(this.cloudsPlane.getInitialPosX() - 0.0f);
			this.cloudsPlane.setInitialPosY(this.cloudsPlane.getInitialPosY() + 0.0f);
			this.cloudsPlane.getBaseObject3D().setX(this.cloudsPlane.getInitialPosX());
			this.cloudsPlane.getBaseObject3D().setY(this.cloudsPlane.getInitialPosY());

			// The wolverine goes back to its JSON position and scale 1.0, undoing the landscape
			// offset and scale.
			this.wolverinePlane.resetToJSONInitialPosition();
			this.wolverinePlane.getBaseObject3D().setX(this.wolverinePlane.getInitialPosX());
			this.wolverinePlane.getBaseObject3D().setY(this.wolverinePlane.getInitialPosY());
			this.wolverinePlane.setInitialScaleX(1.0f);
			this.wolverinePlane.setInitialScaleY(1.0f);
			this.wolverinePlane.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			this.glintPlane.resetToJSONInitialPosition();
			this.glintPlane.getBaseObject3D().setX(this.glintPlane.getInitialPosX());
			this.glintPlane.getBaseObject3D().setY(this.glintPlane.getInitialPosY());

			for (int i = 0; i < this.birds.size(); i++) {
				((GL3DPlaneAnimationGraphicEngine) this.birds.get(i)).setInitialScaleX(1.0f);
				((GL3DPlaneAnimationGraphicEngine) this.birds.get(i)).setInitialScaleY(1.0f);
				((GL3DPlaneAnimationGraphicEngine) this.birds.get(i)).getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}
		}

		// Places the glint at the spot chosen by flipped and the current orientation.
		this.positionGlint();
	}

	public void startGlintAnimation() {
		// Every glint starts unrotated at one tenth scale, so the spin runs from 0 to 360 and the
		// pulse grows from 0.1.
		this.glintPlane.getBaseObject3D().setRotZ(0);
		this.glintPlane.getBaseObject3D().setScaleX(0.1f);
		this.glintPlane.getBaseObject3D().setScaleY(0.1f);

		// This flag stops updateFrame from starting another glint until glintFinishedListener
		// clears it.
		this.glintRunning = true;

		// Fades alpha to 1.0 over 0.5 s; repeat(1, 0) plays it a second time with no delay, for
		// 1.0 s in total, matching the spin.
		this.glintAppearTween = Tween.to(this.glintPlane, GraphicEngineTweenAccessor.ALPHA, 0.5f).target(1.0f).repeat(1, 0.0f)
		                .start(this.tweenManager);

		// Grows the X and Y scale from 0.1 to 1.0 over 0.5 s, played twice like the fade.
		this.glintPulseTween = Tween.to(this.glintPlane, GraphicEngineTweenAccessor.SCALE_XY, 0.5f).target(1.0f, 1.0f).repeat(1, 0.0f)
		                .start(this.tweenManager);

		// Only the spin tween carries the callback, so the glint ends when its 1.0 s turn
		// completes.
		this.glintSpinTween = Tween.to(this.glintPlane, GraphicEngineTweenAccessor.ROT_Z, 1.0f).target(360.0f)
		                .setCallback(this.glintFinishedListener).start(this.tweenManager);

		// The glint tweens are added to the shared tweens list; glintFinishedListener removes
		// them.
		this.tweens.add(this.glintAppearTween);
		this.tweens.add(this.glintPulseTween);
		this.tweens.add(this.glintSpinTween);
	}

	public void startBirdFlight() {
		Random rand = new Random();
		// Picks a candidate index from 0 to size-1.
		int randomPosition = rand.nextInt(this.birds.size());

		// Avoid sending the same bird twice in a row
		if (this.birdIndex == randomPosition) {
			// Wraps to the first bird. With three birds and birdIndex 2, a draw of 2 becomes 0; a
			// draw of 1 after birdIndex 1 becomes 2.
			if (randomPosition + 1 > this.birds.size() - 1) {
				randomPosition = 0;
			} else {
				randomPosition += 1;
			}
		}

		// The chosen index is remembered both for the next draw and for birdFinishedListener.
		this.birdIndex = randomPosition;

		((GL3DPlaneAnimationGraphicEngine) this.birds.get(this.birdIndex)).setAlpha(1.0f);
		((GL3DPlaneAnimationGraphicEngine) this.birds.get(this.birdIndex)).getBaseObject3D().setX(-300.f);
		((GL3DPlaneAnimationGraphicEngine) this.birds.get(this.birdIndex)).getBaseObject3D().setY(-30.f);

		// Blocks the bird timer until birdFinishedListener runs.
		this.birdFlying = true;

		// Tweens the chosen bird with accessor type 4 to the two target values 400 and 150,
		// starting from the -300 and -30 set above. The duration depends on orientation.
		this.birdFlightTween = Tween
		                .to(this.birds.get(this.birdIndex), 4,
		                                this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? this.birdDurationLandscape
		                                                : this.birdDurationPortrait).target(400.0f, 150.0f)
		                .setCallback(this.birdFinishedListener).start(this.tweenManager);

		// Added to the shared list; birdFinishedListener removes it.
		this.tweens.add(this.birdFlightTween);
	}

	/**
	 * Runs when the spin tween completes. It clears the running flag, switches the glint to its
	 * other spot, restarts the 3 s wait, moves the glint there and drops its three tweens from the
	 * list.
	 */
	protected final TweenCallback glintFinishedListener = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween source) {
			DesertWolverineMiniController.this.glintRunning = false;
			DesertWolverineMiniController.this.flipped = !DesertWolverineMiniController.this.flipped;
			DesertWolverineMiniController.this.glintTimer = 0.0f;

			DesertWolverineMiniController.this.positionGlint();

			DesertWolverineMiniController.this.tweens.remove(DesertWolverineMiniController.this.glintAppearTween);
			DesertWolverineMiniController.this.tweens.remove(DesertWolverineMiniController.this.glintSpinTween);
			DesertWolverineMiniController.this.tweens.remove(DesertWolverineMiniController.this.glintPulseTween);
		}
	};

	/**
	 * Runs when a flight completes. It hides the bird that just flew by setting its alpha to 0, so
	 * a bird is seen only during its own flight, and restarts the 2 s wait.
	 */
	protected final TweenCallback birdFinishedListener = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween source) {
			DesertWolverineMiniController.this.birdFlying = false;
			DesertWolverineMiniController.this.birdTimer = 0.0f;

			((GL3DPlaneAnimationGraphicEngine) DesertWolverineMiniController.this.birds
			                .get(DesertWolverineMiniController.this.birdIndex)).setAlpha(0.0f);

			DesertWolverineMiniController.this.tweens.remove(DesertWolverineMiniController.this.birdFlightTween);
		}
	};

	/**
	 * repeat(-1, 0) loops each tween forever with no delay. planeOne drifts 15 units right over 3
	 * s and planeTwo 15 units left over 9 s, each restarting every cycle; planes three to six
	 * change only alpha, with periods of 2, 4, 6 and 8 s.
	 */
	public void setupFogTweens() {
		this.tweens.add(Tween.to(this.planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f).target(0.5f).repeat(-1, 0.0f).start(this.tweenManager));
		this.tweens.add(Tween.to(this.planeOne, GraphicEngineTweenAccessor.X, 3.0f).targetRelative(15.0f).repeat(-1, 0.0f).start(this.tweenManager));

		this.tweens.add(Tween.to(this.planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f).target(0.6f).repeat(-1, 0.0f).start(this.tweenManager));
		this.tweens.add(Tween.to(this.planeTwo, GraphicEngineTweenAccessor.X, 9.0f).targetRelative(-15.0f).repeat(-1, 0.0f).start(this.tweenManager));

		this.tweens.add(Tween.to(this.planeFive, GraphicEngineTweenAccessor.ALPHA, 6.0f).target(0.55f).repeat(-1, 0.0f).start(this.tweenManager));
		this.tweens.add(Tween.to(this.planeSix, GraphicEngineTweenAccessor.ALPHA, 8.0f).target(0.6f).repeat(-1, 0.0f).start(this.tweenManager));
		this.tweens.add(Tween.to(this.planeThree, GraphicEngineTweenAccessor.ALPHA, 2.0f).target(0.55f).repeat(-1, 0.0f).start(this.tweenManager));
		this.tweens.add(Tween.to(this.planeFour, GraphicEngineTweenAccessor.ALPHA, 4.0f).target(0.6f).repeat(-1, 0.0f).start(this.tweenManager));
	}

	/**
	 * The six fog planes share one tint; nothing is tinted when planeOne is null.
	 */
	public void setFogTint(Number3D tint) {
		if (this.planeOne != null) {
			this.planeOne.setTint(tint);
			this.planeTwo.setTint(tint);
			this.planeThree.setTint(tint);
			this.planeFour.setTint(tint);
			this.planeFive.setTint(tint);
			this.planeSix.setTint(tint);
		}
	}

	/**
	 * Four fixed glint spots, chosen by flipped and orientation, all at Z -30. The initial
	 * position is set first and then copied to the object, so a later reset to the initial
	 * position keeps the glint in the same spot.
	 */
	public void positionGlint() {
		if (this.flipped) {
			if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.glintPlane.setInitialPosX(68.5f);
				this.glintPlane.setInitialPosY(25.0f);
				this.glintPlane.setInitialPosZ(-30f);

				this.glintPlane.getBaseObject3D().setPosition(this.glintPlane.getInitialPosition());
			} else {
				this.glintPlane.setInitialPosX(40.0f);
				this.glintPlane.setInitialPosY(-5.0f);
				this.glintPlane.setInitialPosZ(-30f);

				this.glintPlane.getBaseObject3D().setPosition(this.glintPlane.getInitialPosition());
			}
		} else {
			if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.glintPlane.setInitialPosX(-70.2f);
				this.glintPlane.setInitialPosY(-40.0f);
				this.glintPlane.setInitialPosZ(-30f);

				this.glintPlane.getBaseObject3D().setPosition(this.glintPlane.getInitialPosition());
			} else {
				this.glintPlane.setInitialPosX(-40.25f);
				this.glintPlane.setInitialPosY(-40.0f);
				this.glintPlane.setInitialPosZ(-30f);

				this.glintPlane.getBaseObject3D().setPosition(this.glintPlane.getInitialPosition());
			}
		}
	}

	/**
	 * After the inherited stop runs, the glint and bird tween handles are cleared; the next
	 * startGlintAnimation or startBirdFlight call assigns new ones.
	 */
	@Override
	public void stopTweens() {
		super.stopTweens();

		this.glintAppearTween = null;
		this.glintPulseTween = null;
		this.glintSpinTween = null;

		this.birdFlightTween = null;
	}
}
