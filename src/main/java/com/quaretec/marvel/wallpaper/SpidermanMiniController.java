/*
 * Runs an animated scene whose parts are engines looked up by layer name in a CompositeLayer. Fog
 * and lamp tweens loop without end. Each frame two timers may start a bird flight or a vertical
 * drop of the figure and its rope. Tween callbacks clear the busy flags and reset the timers, so a
 * new flight or fall starts only after the previous one ends, and each fall flips the direction of
 * the next. Orientation changes rescale and offset the background, lamps and birds, and
 * attachEngines rebuilds the renderer's child list; initScene must run first, because the other
 * methods dereference the engines only it assigns.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;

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
 * planeOne through planeSix, tweens, tweenManager, context, renderer, layer and visible are
 * inherited members that this class assigns or reads.
 */
public class SpidermanMiniController extends MiniScenarioController {
	// ============================================================
	// Fields
	// ============================================================

	protected GLHeightMapPlaneGraphicEngine spiderman;

	/**
	 * Its scale is switched between 1.3 and 1.0 by onOrientationChanged; attachEngines also treats
	 * a null background as "scene not yet set up".
	 */
	protected GLHeightMapPlaneGraphicEngine background;
	/**
	 * Moved in step with spiderman by a tween with the same duration, target and easing, so the
	 * two appear joined.
	 */
	protected GL3DPlaneGraphicEngine rope;
	/**
	 * Both handles are kept so fallFinishedListener can remove these exact tweens from the shared
	 * tweens list.
	 */
	protected Tween spidermanTween;
	protected Tween ropeTween;

	// Glow
	protected GL3DPlaneGraphicEngine lampLeft;
	protected GL3DPlaneGraphicEngine lampLeftWall;
	protected GL3DPlaneGraphicEngine lampRight;
	protected GL3DPlaneGraphicEngine lampRightWall;
	protected GL3DPlaneGraphicEngine lampLeftTube;
	/**
	 * glowMin and glowMax bound randomBetween for the flicker duration and delay of the left lamp
	 * pair.
	 */
	protected float glowMax = 1.5f;
	protected float glowMin = 0.1f;
	/**
	 * Kept so glowFinishedListener can drop them from tweens before it starts the next glow cycle.
	 */
	protected Tween lampLeftTween;
	protected Tween lampLeftWallTween;

	// Bird
	protected GL3DPlaneAnimationGraphicEngine bird1;
	protected GL3DPlaneAnimationGraphicEngine bird3;
	protected GL3DPlaneAnimationGraphicEngine bird6;
	/**
	 * Sums interpolation values only while no bird is flying and is compared against birdInterval
	 * in updateFrame.
	 */
	protected float birdTimer;
	protected Tween birdTween;
	/**
	 * Holds only the bird engines found in the layer, in the order 1, 3, 6, so it may have fewer
	 * than three entries.
	 */
	protected ArrayList<GL3DPlaneAnimationGraphicEngine> birds = new ArrayList<GL3DPlaneAnimationGraphicEngine>();
	/**
	 * Index in birds of the last bird flown; startBirdFlight avoids repeating it when more than
	 * one bird exists.
	 */
	protected int birdIndex = 0;
	protected float birdInterval = 2;
	protected boolean birdFlying = false;
	/**
	 * Flight time in seconds, picked by the current orientation when a flight starts.
	 */
	protected float birdDurationLandscape = 4.5f;
	protected float birdDurationPortrait = 8f;

	// Fall
	protected float fallTimer = 0;
	protected float fallInterval = 5;
	protected boolean falling = false;
	protected float fallDuration = 2.5f;
	/**
	 * Direction of the next fall: true targets -fallDistance, false targets +fallDistance;
	 * fallFinishedListener flips it after each fall.
	 */
	protected boolean fallDown = true;
	/**
	 * Also used by onOrientationChanged to place the figure and rope at their lowered rest
	 * position.
	 */
	protected float fallDistance = 60f;

	// ============================================================
	// Constructors
	// ============================================================

	public SpidermanMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {
		super(context, renderer, layer, tweenManager);
	}

	// ============================================================
	// Overrides
	// ============================================================

	@Override
	public void initScene(GLGenericRenderer renderer) {
		// Each lookup is guarded, so a missing layer leaves its field null rather than failing the
		// cast.
		if (layer.findLayer("fog_1") != null) {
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

		if (layer.findLayer("spiderman_rope") != null) {
			this.rope = (GL3DPlaneGraphicEngine) layer.findLayer("spiderman_rope").getEngine();
		}

		if (layer.findLayer("spiderman") != null) {
			this.spiderman = (GLHeightMapPlaneGraphicEngine) layer.findLayer("spiderman").getEngine();
		}

		if (layer.findLayer("spiderman_background") != null) {
			this.background = (GLHeightMapPlaneGraphicEngine) layer.findLayer("spiderman_background").getEngine();
		}

		// Birds
		if (layer.findLayer("spiderman_birds_1") != null) {
			this.bird1 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("spiderman_birds_1").getEngine();
			// Only birds that exist join the list, which startBirdFlight later indexes into.
			birds.add(bird1);
		}
		if (layer.findLayer("spiderman_birds_3") != null) {
			this.bird3 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("spiderman_birds_3").getEngine();
			birds.add(bird3);
		}
		if (layer.findLayer("spiderman_birds_6") != null) {
			this.bird6 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("spiderman_birds_6").getEngine();
			birds.add(bird6);
		}

		// Lamps
		if (layer.findLayer("spiderman_glow_lamp_left") != null) {
			this.lampLeft = (GL3DPlaneGraphicEngine) layer.findLayer("spiderman_glow_lamp_left").getEngine();
		}

		if (layer.findLayer("spiderman_glow_lamp_left_tube") != null) {
			this.lampLeftTube = (GL3DPlaneGraphicEngine) layer.findLayer("spiderman_glow_lamp_left_tube").getEngine();
		}

		if (layer.findLayer("spiderman_glow_lamp_left_wall") != null) {
			this.lampLeftWall = (GL3DPlaneGraphicEngine) layer.findLayer("spiderman_glow_lamp_left_wall").getEngine();
		}

		if (layer.findLayer("spiderman_glow_lamp_right") != null) {
			this.lampRight = (GL3DPlaneGraphicEngine) layer.findLayer("spiderman_glow_lamp_right").getEngine();
		}

		if (layer.findLayer("spiderman_glow_lamp_right_wall") != null) {
			this.lampRightWall = (GL3DPlaneGraphicEngine) layer.findLayer("spiderman_glow_lamp_right_wall").getEngine();
		}

		// Fog tweens start first, then loadSettings tints the fog and attaches engines, then
		// orientation sizing is applied, and attachEngines runs again to rebuild the child list.
		addFogTweens();
		SharedPreferences preferences = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		loadSettings(preferences);
		// Passes the orientation of the current configuration so the scene starts sized for it.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		attachEngines();
		
		
		// reset internal variables
		birdTimer = 0;
		birdFlying = false;
		fallTimer = 0;
		falling = false;
		fallDown = true;
		
		// This reset runs after onOrientationChanged, so it overrides any raised or lowered rest
		// position that call may have applied and matches fallDown being set back to true.
		spiderman.resetToJSONInitialPosition();
		spiderman.getBaseObject3D().setPosition(spiderman.getInitialPosition());
		rope.resetToJSONInitialPosition();
		rope.getBaseObject3D().setPosition(rope.getInitialPosition());
	}

	@Override
	public void drawScene(GLGenericRenderer renderer) {

	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int deltaTime, int counter, float interpolation) {
		// The parent's per-frame work runs before the bird and fall timers are advanced.
		super.updateFrame(context, renderer, deltaTime, counter, interpolation);

		// The timer stays frozen during a flight; birdFinishedListener clears birdFlying and
		// restarts the count from zero.
		if (!birdFlying) {
			birdTimer += interpolation;
			// With birdInterval at 2, a flight starts once the summed interpolation values reach
			// 2.
			if (birdTimer >= birdInterval){
				birdTimer = 0;
				startBirdFlight();				
			}
		}

		if (!falling) {
			fallTimer += interpolation;
			// With fallInterval at 5, a fall starts once the summed interpolation values reach 5.
			if (fallTimer >= fallInterval){
				fallTimer = 0;
				startFall();	

			}
		}
	}

	public void startFall(){
		// Both tweens target -60 when fallDown is true and +60 otherwise, with Back.INOUT easing
		// over 2.5 seconds.
		spidermanTween = Tween.to(spiderman, GraphicEngineTweenAccessor.Y, fallDuration).target(fallDown ? -fallDistance: fallDistance).ease(Back.INOUT).start(tweenManager);
		// Only the rope tween carries the callback, so the finish handling runs once per fall.
		ropeTween = Tween.to(rope, GraphicEngineTweenAccessor.Y, fallDuration).target(fallDown ? -fallDistance: fallDistance).ease(Back.INOUT).setCallback(fallFinishedListener).start(tweenManager);
		// Added to tweens so the parent's stopTweens can reach them.
		tweens.add(spidermanTween);
		tweens.add(ropeTween);
		falling = true;
		// Clears the timer for the tap path in onObjectPicked, where fallTimer may be partway
		// through its interval.
		fallTimer = 0;
	}

	public void startBirdFlight(){
		// pick a random bird, different from the previous one
		int srandBird = birds.size();
		// Needs at least one bird in the list, since Random.nextInt rejects a bound of zero.
		int randIndex = new Random().nextInt(srandBird);
		// On a repeat the index moves to the next bird, wrapping at the end: with three birds,
		// last index 2 and a draw of 2, 3 exceeds 2, so index 0 is used; with one bird it is
		// always 0.
		if (birdIndex == randIndex){
			if (randIndex + 1 > birds.size() - 1) randIndex = 0;
			else randIndex += 1;
		}
		// Stored so the next flight avoids it and birdFinishedListener hides this same bird.
		birdIndex = randIndex;

		// show the bird at its start position
		(birds.get(birdIndex)).setAlpha(1);
		(birds.get(birdIndex)).getBaseObject3D().setX(-300);
		(birds.get(birdIndex)).getBaseObject3D().setY(-30);
		// Stops updateFrame from advancing birdTimer until the flight ends.
		birdFlying = true;
		// Landscape gives 4.5 seconds and any other orientation 8 seconds.
		float duration = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? birdDurationLandscape : birdDurationPortrait;
		// An XY tween moves the bird to (400, 150) from the start point set just above. The
		// callback clears birdFlying, which lets the interval timer run again.
		birdTween = Tween.to(birds.get(birdIndex), GraphicEngineTweenAccessor.XY, duration).target( 400, 150).setCallback(birdFinishedListener).start(tweenManager);
		// Registered in tweens so the parent's stopTweens can reach the flight.
		tweens.add(birdTween);
	}

	@Override
	public void setPaused(boolean paused) {
	}

	@Override
	public boolean onCommand(Context context, String command, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String mode) {
		// A click on the object named "spiderman", compared without case, starts a fall only when
		// none is running, so taps during a fall are ignored.
		if (mode.equalsIgnoreCase("click") && object.getName().equalsIgnoreCase("spiderman") && !falling) {
			startFall();

		}
	}

	@Override
	public void loadSettings(SharedPreferences preferences) {
		// Properties
		String color = preferences.getString("fog_color_list", "White");
		// A missing key reads as "White", and any unmatched name also falls back to white.
		if (color.equalsIgnoreCase("White")) {
			this.setFogTint(LWPContants.WHITE);
		} else if (color.equalsIgnoreCase("Red")) {
			this.setFogTint(LWPContants.RED);
		} else if (color.equalsIgnoreCase("Blue")) {
			this.setFogTint(LWPContants.BLUE);
		} else if (color.equalsIgnoreCase("Green")) {
			this.setFogTint(LWPContants.GREEN);
		} else if (color.equalsIgnoreCase("Yellow")) {
			this.setFogTint(LWPContants.YELLOW);
		} else if (color.equalsIgnoreCase("Purple")) {
			this.setFogTint(LWPContants.PURPLE);
		} else if (color.equalsIgnoreCase("Pink")) {
			this.setFogTint(LWPContants.PINK);
		} else if (color.equalsIgnoreCase("Orange")) {
			this.setFogTint(LWPContants.ORANGE);
		} else {
			this.setFogTint(LWPContants.WHITE);
		}

		// The fog flag defaults to true; attachEngines then adds the fog planes only when it is
		// set.
		this.visible = preferences.getBoolean("fog_enable_box", true);
		attachEngines();
		// updateVisibility is the parent's step applied after the child list is rebuilt.
		this.updateVisibility();
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// Skipped during a fall so the running Y tweens stay in control of the figure and rope.
		if (!falling){
			// fallDown true means the figure rests at its JSON start; false means the last fall
			// ended lowered.
			if (fallDown){
				spiderman.resetToJSONInitialPosition();
				spiderman.getBaseObject3D().setPosition(spiderman.getInitialPosition());
				rope.resetToJSONInitialPosition();
				rope.getBaseObject3D().setPosition(rope.getInitialPosition());
			}else{
				spiderman.resetToJSONInitialPosition();
				// The rest Y is shifted down by fallDistance and applied, so a JSON Y of 0 becomes
				// -60.
				spiderman.setInitialPosY(spiderman.getInitialPosition().y - fallDistance);
				spiderman.getBaseObject3D().setY(spiderman.getInitialPosition().y);
				rope.resetToJSONInitialPosition();
				rope.setInitialPosY(rope.getInitialPosition().y - fallDistance);
				rope.getBaseObject3D().setY(rope.getInitialPosition().y);
			}
		}

		// Landscape is decided from the current configuration.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Scale background for LAND
			background.setInitialScaleX(1.3f);
			background.setInitialScaleY(1.3f);
			background.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);
			// Scale and offset lamps for LAND
			lampLeft.setInitialScaleX(1.3f);
			lampLeft.setInitialScaleY(1.3f);
			lampLeft.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);

			// Resetting to the JSON position before adding offsets keeps repeated rotations from
			// stacking them: a JSON X of 10 becomes 17.5 every time, never 25.
			lampLeft.resetToJSONInitialPosition();
			lampLeft.setInitialPosX(lampLeft.getInitialPosX() + 7.5f);
			lampLeft.setInitialPosY(lampLeft.getInitialPosY() + -4f);
			lampLeft.getBaseObject3D().setX(lampLeft.getInitialPosX());
			lampLeft.getBaseObject3D().setY(lampLeft.getInitialPosY());
			// Scale and offset lamps for LAND
			lampLeftWall.setInitialScaleX(1.3f);
			lampLeftWall.setInitialScaleY(1.3f);
			lampLeftWall.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);

			lampLeftWall.resetToJSONInitialPosition();
			lampLeftWall.setInitialPosX(lampLeftWall.getInitialPosX() + 7.5f);
			lampLeftWall.setInitialPosY(lampLeftWall.getInitialPosY() + -3f);
			lampLeftWall.getBaseObject3D().setX(lampLeftWall.getInitialPosX());
			lampLeftWall.getBaseObject3D().setY(lampLeftWall.getInitialPosY());
			// Scale and offset lamps for LAND
			lampRight.setInitialScaleX(1.3f);
			lampRight.setInitialScaleY(1.3f);
			lampRight.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);

			lampRight.resetToJSONInitialPosition();
			// The right lamp and its wall get the same +21.5, +10 offset so they stay aligned.
			lampRight.setInitialPosX(lampRight.getInitialPosX() + 21.5f);
			lampRight.setInitialPosY(lampRight.getInitialPosY() + 10f);
			lampRight.getBaseObject3D().setX(lampRight.getInitialPosX());
			lampRight.getBaseObject3D().setY(lampRight.getInitialPosY());
			// Scale and offset lamps for LAND
			lampRightWall.setInitialScaleX(1.3f);
			lampRightWall.setInitialScaleY(1.3f);
			lampRightWall.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);

			lampRightWall.resetToJSONInitialPosition();
			lampRightWall.setInitialPosX(lampRightWall.getInitialPosX() + 21.5f);
			lampRightWall.setInitialPosY(lampRightWall.getInitialPosY() + 10f);
			lampRightWall.getBaseObject3D().setX(lampRightWall.getInitialPosX());
			lampRightWall.getBaseObject3D().setY(lampRightWall.getInitialPosY());
			// Scale and offset lamps for LAND
			lampLeftTube.setInitialScaleX(1.3f);
			lampLeftTube.setInitialScaleY(1.3f);
			lampLeftTube.getBaseObject3D().setScale(1.3f, 1.3f, 1.0f);

			lampLeftTube.resetToJSONInitialPosition();
			// The tube moves by 13 on both axes, unlike the other lamps.
			lampLeftTube.setInitialPosX(lampLeftTube.getInitialPosX() + 13f);
			lampLeftTube.setInitialPosY(lampLeftTube.getInitialPosY() + 13f);
			lampLeftTube.getBaseObject3D().setX(lampLeftTube.getInitialPosX());
			lampLeftTube.getBaseObject3D().setY(lampLeftTube.getInitialPosY());
			
			// Scale birds for LAND
			for (int i = 0; i < birds.size(); i++) {
				(birds.get(i)).setInitialScaleX(1.7f);
				(birds.get(i)).setInitialScaleY(1.7f);
				(birds.get(i)).getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			}

		} else {
			// Scale background for PORT
			background.setInitialScaleX(1.0f);
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			// Scale and reset lamps for PORT
			lampLeft.setInitialScaleX(1.0f);
			lampLeft.setInitialScaleY(1.0f);
			lampLeft.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			lampLeft.resetToJSONInitialPosition();
			lampLeft.getBaseObject3D().setX(lampLeft.getInitialPosX());
			lampLeft.getBaseObject3D().setY(lampLeft.getInitialPosY());
			// Scale and reset lamps for PORT
			lampLeftWall.setInitialScaleX(1.0f);
			lampLeftWall.setInitialScaleY(1.0f);
			lampLeftWall.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			lampLeftWall.resetToJSONInitialPosition();
			lampLeftWall.getBaseObject3D().setX(lampLeftWall.getInitialPosX());
			lampLeftWall.getBaseObject3D().setY(lampLeftWall.getInitialPosY());
			// Scale and reset lamps for PORT
			lampRight.setInitialScaleX(1.0f);
			lampRight.setInitialScaleY(1.0f);
			lampRight.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			lampRight.resetToJSONInitialPosition();
			lampRight.getBaseObject3D().setX(lampRight.getInitialPosX());
			lampRight.getBaseObject3D().setY(lampRight.getInitialPosY());
			// Scale and reset lamps for PORT
			lampRightWall.setInitialScaleX(1.0f);
			lampRightWall.setInitialScaleY(1.0f);
			lampRightWall.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			lampRightWall.resetToJSONInitialPosition();
			lampRightWall.getBaseObject3D().setX(lampRightWall.getInitialPosX());
			lampRightWall.getBaseObject3D().setY(lampRightWall.getInitialPosY());
			// Scale and reset lamps for PORT
			lampLeftTube.setInitialScaleX(1.0f);
			lampLeftTube.setInitialScaleY(1.0f);
			lampLeftTube.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);

			lampLeftTube.resetToJSONInitialPosition();
			lampLeftTube.getBaseObject3D().setX(lampLeftTube.getInitialPosX());
			lampLeftTube.getBaseObject3D().setY(lampLeftTube.getInitialPosY());

			// Scale birds for PORT
			for (int i = 0; i < birds.size(); i++) {
				(birds.get(i)).setInitialScaleX(1f);
				(birds.get(i)).setInitialScaleY(1f);
				(birds.get(i)).getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The child list is rebuilt whenever the GL surface is created.
		attachEngines();
	}

	public void attachEngines() {
		// A null background means initScene has not set the engines; the rest of this method
		// assumes all other engines exist once background does.
		if (background == null) {
			return;
		}

		// Each object is removed first so repeated calls do not add it twice.
		renderer.removeChild(background.getBaseObject3D());
		renderer.removeChild(lampLeftWall.getBaseObject3D());
		renderer.removeChild(lampLeft.getBaseObject3D());

		renderer.removeChild(lampRightWall.getBaseObject3D());
		renderer.removeChild(lampRight.getBaseObject3D());

		renderer.removeChild(lampLeftTube.getBaseObject3D());

		renderer.removeChild(rope.getBaseObject3D());

		renderer.removeChild(planeFour.getBaseObject3D());
		renderer.removeChild(planeThree.getBaseObject3D());
		renderer.removeChild(planeSix.getBaseObject3D());
		renderer.removeChild(planeFive.getBaseObject3D());
		renderer.removeChild(planeFive.getBaseObject3D());
		renderer.removeChild(spiderman.getBaseObject3D());
		renderer.removeChild(planeOne.getBaseObject3D());
		renderer.removeChild(planeTwo.getBaseObject3D());

		renderer.removeChild(bird1.getBaseObject3D());
		renderer.removeChild(bird3.getBaseObject3D());
		renderer.removeChild(bird6.getBaseObject3D());

		// The order of the add calls below sets the sequence of children in the renderer.
		renderer.addChildWithOrder(bird1.getBaseObject3D(), true);
		renderer.addChildWithOrder(bird3.getBaseObject3D(), true);
		renderer.addChildWithOrder(bird6.getBaseObject3D(), true);

		// Fog planes are added only when visible is true, so turning fog off leaves them out of
		// the scene.
		if (visible) {
			renderer.addChildWithOrder(planeTwo.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeOne.getBaseObject3D(), true);
		}

		renderer.addChildWithOrder(lampRight.getBaseObject3D(), true);
		renderer.addChildWithOrder(lampRightWall.getBaseObject3D(), true);

		renderer.addChildWithOrder(spiderman.getBaseObject3D(), true);

		if (visible) {
			renderer.addChildWithOrder(planeFive.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeSix.getBaseObject3D(), true);

			renderer.addChildWithOrder(planeThree.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeFour.getBaseObject3D(), true);
		}

		renderer.addChildWithOrder(rope.getBaseObject3D(), true);

		renderer.addChildWithOrder(lampLeftTube.getBaseObject3D(), true);

		renderer.addChildWithOrder(lampLeft.getBaseObject3D(), true);
		renderer.addChildWithOrder(lampLeftWall.getBaseObject3D(), true);
		renderer.addChildWithOrder(background.getBaseObject3D(), true);
	}

	// ============================================================
	// Methods
	// ============================================================

	public void addFogTweens() {
		// fog
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3).delay(0.5f).repeat(-1, 0).start(tweenManager));
		// Each tween repeats forever with no gap between repeats; planeOne drifts to X 15 while
		// planeTwo drifts to -15.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3).target(15).repeat(-1, 0).start(tweenManager));

		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9).delay(0.6f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9).target(-15).repeat(-1, 0).start(tweenManager));

		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6).delay(0.55f).repeat(-1, 0).start(tweenManager));

		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8).delay(0.6f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2).delay(0.55f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4).delay(0.6f).repeat(-1, 0).start(tweenManager));

		// The short durations of 0.1 and 0.11 seconds make the lamp alphas cycle quickly.
		tweens.add(Tween.to(lampLeft, GraphicEngineTweenAccessor.ALPHA, 0.1f).delay(0.9f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(lampLeftWall, GraphicEngineTweenAccessor.ALPHA, 1f).delay(0.85f).repeat(-1, 0).start(tweenManager));

		tweens.add(Tween.to(lampLeftTube, GraphicEngineTweenAccessor.ALPHA, 1f).delay(0.2f).repeat(-1, 0).start(tweenManager));

		tweens.add(Tween.to(lampRight, GraphicEngineTweenAccessor.ALPHA, 0.11f).delay(0.9f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(lampRightWall, GraphicEngineTweenAccessor.ALPHA, 1.1f).delay(0.85f).repeat(-1, 0).start(tweenManager));
		// Starts the separate hide-and-show cycle of the left lamp pair, which restarts itself
		// through glowFinishedListener.
		startLampGlow();
	}

	public void setFogTint(Number3D tint) {
		// The check on planeOne guards all six planes; a tint set before initScene assigns them is
		// dropped.
		if (planeOne != null) {
			planeOne.setTint(tint);
			planeTwo.setTint(tint);
			planeThree.setTint(tint);
			planeFour.setTint(tint);
			planeFive.setTint(tint);
			planeSix.setTint(tint);
		}
	}

	public float randomBetween(float min, float max) {
		// The span is truncated to an integer before min is added: for min 0.1 and max 1.5 the
		// span is 2.4, so results are 0.1, 1.1 or 2.1; for max 0.75 they are 0.1 or 1.1.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	public void startLampGlow() {
		// Both lamps are shown again before each new cycle hides them.
		lampLeft.setHidden(false);
		lampLeftWall.setHidden(false);
		// One shared duration keeps the lamp and its wall flickering together.
		float rDuration = randomBetween(glowMin, glowMax);
		float rDelay = randomBetween(glowMin, glowMax * 0.5f);
		// repeat(1, rDelay) runs the HIDE tween twice with rDelay seconds between runs, after a
		// first delay of 1 second.
		lampLeftTween = Tween.to(lampLeft, GraphicEngineTweenAccessor.HIDE, rDuration).delay(1f).repeat(1, rDelay).start(tweenManager);
		// Only the wall tween carries the callback, so each cycle restarts once.
		lampLeftWallTween = Tween.to(lampLeftWall, GraphicEngineTweenAccessor.HIDE, rDuration).delay(1f).repeat(1, rDelay).setCallback(glowFinishedListener).start(tweenManager);
		tweens.add(lampLeftTween);
		tweens.add(lampLeftWallTween);
	}

	@Override
	public void stopTweens() {
		// Always call previous
		super.stopTweens();
		// The parent stops the tweens; clearing the handles afterwards drops references to stopped
		// tweens.
		birdTween = null;
		lampLeftTween = null;
		lampLeftWallTween = null;
		spidermanTween = null;
		ropeTween = null;
	}

	// ============================================================
	// Listeners
	// ============================================================

	protected final TweenCallback fallFinishedListener = new TweenCallback() {

		@Override
		public void onEvent(int callBackType, BaseTween arg1) {
			// Clearing falling and the timer lets updateFrame count toward the next fall, and the
			// flip sends the next fall the other way.
			falling = false;
			fallTimer = 0;
			fallDown = !fallDown;
			tweens.remove(spidermanTween);
			tweens.remove(ropeTween);
		}
	};

	protected final TweenCallback birdFinishedListener = new TweenCallback() {

		@Override
		public void onEvent(int callBackType, BaseTween object) {
			// Alpha 0 hides the bird at its end point until the next flight moves it back to its
			// start.
			birdFlying = false;
			birdTimer = 0;
			(birds.get(birdIndex)).setAlpha(0);
			tweens.remove(birdTween);
		}

	};

	protected final TweenCallback glowFinishedListener = new TweenCallback() {
		@Override
		public void onEvent(int callBackType, BaseTween object) {
			// Removing the old handles before startLampGlow keeps tweens from growing, since each
			// cycle adds two new tweens.
			tweens.remove(lampLeftTween);
			tweens.remove(lampLeftWallTween);
			startLampGlow();
		}
	};
}
