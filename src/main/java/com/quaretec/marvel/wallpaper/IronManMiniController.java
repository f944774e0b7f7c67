/*
 * Animates a layered scene of a figure with glow sprites, drifting fog planes, a background with a
 * globe glow, and a sand sprite that falls repeatedly. initScene is the entry point: it pulls the
 * engines out of named layers, optionally shifts the figure group down, starts endless tweens,
 * applies stored preferences and the current orientation, and then rebuilds the renderer's child
 * list. Each frame, updateFrame counts time while no sand fall is running and starts one through
 * startPlaneTween; the tween's callback clears planeTweenRunning and frameElapsed so the count
 * begins again. The fog tint and the visible flag come from the "marvel_settings" preferences, and
 * updateSceneGraph reads visible to decide whether fog planes are added.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Sine;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class IronManMiniController extends MiniScenarioController {
    protected GL3DPlaneGraphicEngine glowHands;
    protected GL3DPlaneGraphicEngine glowFeet;
    
    protected GL3DPlaneGraphicEngine glowHandsInner;
    protected GL3DPlaneGraphicEngine glowFeetInner;
    
    protected GL3DPlaneGraphicEngine glowHandsCore;
    protected GL3DPlaneGraphicEngine glowFeetCore;
    
    protected GL3DPlaneGraphicEngine glowLeftEye;
    protected GL3DPlaneGraphicEngine glowRightEye;
    
    protected GL3DPlaneGraphicEngine glowLeftWrist;
    protected GL3DPlaneGraphicEngine glowRightWrist;
    
    protected GL3DPlaneGraphicEngine glowLeftBgGlobe;
    
    protected GLHeightMapPlaneGraphicEngine background;
    protected GLHeightMapPlaneGraphicEngine ironman;
    protected GL3DPlaneGraphicEngine sand;
    
    /**
     * Time counted since the last sand fall ended, in the units of updateFrame's elapsedTime; it
     * grows only while planeTweenRunning is false.
     */
    protected float frameElapsed;
    /**
     * The sand fall tween started by startPlaneTween, kept so the callback can remove it from the
     * tweens list.
     */
    protected Tween repositionTween;
    
    /**
     * Read only inside initScene, so setRepositioning must be called before initScene to take
     * effect.
     */
    protected boolean repositioning = false;
    /**
     * Y offset added to each figure-group engine's JSON initial Y when repositioning is on.
     */
    protected float repositionOffset = -20;
    
    /**
     * Pause between one sand fall ending and the next starting: frames add up elapsedTime until it
     * reaches this value.
     */
    protected float planeInterval = 1.f;
    protected boolean planeTweenRunning = false;
    /**
     * Half-width of the random X range for the sand in portrait; startPlaneTween picks an integer
     * X from -40 to 40.
     */
    protected float planeXRange = 40;
    /**
     * Half-width used in landscape, giving X from -100 to 100.
     */
    protected float planeXRangeLandscape = 100;
    /**
     * The sand starts at this Y and tweens to its negation, so each fall covers 700 units.
     */
    protected float planeStartY = 350;
    /**
     * Length of one sand fall, passed as the tween duration.
     */
    protected float planeDuration = 12;
    /**
     * Shared by every sand tween; it ends one fall cycle so updateFrame can count toward the next.
     */
    protected final TweenCallback tweenCallback = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween source) {
			// Clearing the flag and the counter restarts the planeInterval countdown from zero in
			// updateFrame.
			planeTweenRunning = false;
			frameElapsed = 0;
			// Removes the finished fall tween so the tweens list does not keep one entry per fall.
			tweens.remove(repositionTween);
		}
    	
    };

	public IronManMiniController(Context context, GLGenericRenderer renderer,
			CompositeLayer layer, TweenManager tweenManager) {
		super(context, renderer, layer, tweenManager);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		// Each lookup runs only if the layer exists; a missing layer leaves its field unset, and
		// later methods reach these engines through it.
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
		if (layer.findLayer("ironman") != null) {
			ironman = (GLHeightMapPlaneGraphicEngine) layer.findLayer("ironman").getEngine();
			// Resets to the JSON position and copies the initial X and Y onto the 3D object, so
			// the figure starts from the stored layout every time the scene is set up.
			ironman.resetToJSONInitialPosition();
			ironman.getBaseObject3D().setX(ironman.getInitialPosX());
			ironman.getBaseObject3D().setY(ironman.getInitialPosY());
		}
		if (layer.findLayer("ironman_background") != null) {
			background = (GLHeightMapPlaneGraphicEngine) layer.findLayer("ironman_background").getEngine();
		}
		if (layer.findLayer("ironman_glow_hands") != null) {
			glowHands = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_hands").getEngine();
			glowHands.resetToJSONInitialPosition();
			glowHands.getBaseObject3D().setX(glowHands.getInitialPosX());
			glowHands.getBaseObject3D().setY(glowHands.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_feet") != null) {
			glowFeet = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_feet").getEngine();
			glowFeet.resetToJSONInitialPosition();
			glowFeet.getBaseObject3D().setX(glowFeet.getInitialPosX());
			glowFeet.getBaseObject3D().setY(glowFeet.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_hands_inner") != null) {
			glowHandsInner = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_hands_inner").getEngine();
			glowHandsInner.resetToJSONInitialPosition();
			glowHandsInner.getBaseObject3D().setX(glowHandsInner.getInitialPosX());
			glowHandsInner.getBaseObject3D().setY(glowHandsInner.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_feet_inner") != null) {
			glowFeetInner = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_feet_inner").getEngine();
			glowFeetInner.resetToJSONInitialPosition();
			glowFeetInner.getBaseObject3D().setX(glowFeetInner.getInitialPosX());
			glowFeetInner.getBaseObject3D().setY(glowFeetInner.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_hands_core") != null) {
			glowHandsCore = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_hands_core").getEngine();
			glowHandsCore.resetToJSONInitialPosition();
			glowHandsCore.getBaseObject3D().setX(glowHandsCore.getInitialPosX());
			glowHandsCore.getBaseObject3D().setY(glowHandsCore.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_feet_core") != null) {
			glowFeetCore = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_feet_core").getEngine();
			glowFeetCore.resetToJSONInitialPosition();
			glowFeetCore.getBaseObject3D().setX(glowFeetCore.getInitialPosX());
			glowFeetCore.getBaseObject3D().setY(glowFeetCore.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_left_eye") != null) {
			glowLeftEye = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_left_eye").getEngine();
			glowLeftEye.resetToJSONInitialPosition();
			glowLeftEye.getBaseObject3D().setX(glowLeftEye.getInitialPosX());
			glowLeftEye.getBaseObject3D().setY(glowLeftEye.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_right_eye") != null) {
			glowRightEye = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_right_eye").getEngine();
			glowRightEye.resetToJSONInitialPosition();
			glowRightEye.getBaseObject3D().setX(glowRightEye.getInitialPosX());
			glowRightEye.getBaseObject3D().setY(glowRightEye.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_left_wrist") != null) {
			glowLeftWrist = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_left_wrist").getEngine();
			glowLeftWrist.resetToJSONInitialPosition();
			glowLeftWrist.getBaseObject3D().setX(glowLeftWrist.getInitialPosX());
			glowLeftWrist.getBaseObject3D().setY(glowLeftWrist.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_right_wrist") != null) {
			glowRightWrist = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_right_wrist").getEngine();
			glowRightWrist.resetToJSONInitialPosition();
			glowRightWrist.getBaseObject3D().setX(glowRightWrist.getInitialPosX());
			glowRightWrist.getBaseObject3D().setY(glowRightWrist.getInitialPosY());
		}
		if (layer.findLayer("ironman_glow_left_bg_globe") != null) {
			glowLeftBgGlobe = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_glow_left_bg_globe").getEngine();
		}
		if (layer.findLayer("ironman_sand") != null) {
			sand = (GL3DPlaneGraphicEngine) layer.findLayer("ironman_sand").getEngine();
		}
		
		// Shifts only the figure and its glows; the background, globe, sand and fog keep their
		// positions. This runs before createTweens, so the relative Y float tweens begin from the
		// shifted Y.
		if (repositioning) {
			System.out.println("REPOSITIONING IRONMAN");
			repositionEngine(ironman, repositionOffset);
			repositionEngine(glowHands, repositionOffset);
			repositionEngine(glowFeet, repositionOffset);
			repositionEngine(glowHandsInner, repositionOffset);
			repositionEngine(glowFeetInner, repositionOffset);
			repositionEngine(glowHandsCore, repositionOffset);
			repositionEngine(glowFeetCore, repositionOffset);
			repositionEngine(glowLeftEye, repositionOffset);
			repositionEngine(glowRightEye, repositionOffset);
			repositionEngine(glowLeftWrist, repositionOffset);
			repositionEngine(glowRightWrist, repositionOffset);
		}
		
		// Tweens are created before settings are applied; setFogTint and the visible flag then act
		// on planes that are already animating.
		createTweens();
		loadSettings(context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE));
		// The argument is not used by onOrientationChanged, which reads the orientation from the
		// context itself.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		
		// loadSettings has already rebuilt the scene graph; this call repeats it after the
		// orientation changes have been applied.
		updateSceneGraph();
		
		frameElapsed = 0;
		planeTweenRunning = false;
	}
	
	/**
	 * Resets to the JSON position first so the offset never stacks: with a JSON Y of 100 and an
	 * offset of -20, each call sets Y to 80, however often it runs. Only Y is written to the 3D
	 * object. A null engine is skipped.
	 */
	public void repositionEngine(GraphicEngine engine, float offset) {
		if (engine != null) {
			System.out.println("REPOSITIONING " + engine.getName() + " by " + offset);
			engine.resetToJSONInitialPosition();
			engine.setInitialPosY(engine.getInitialPosY() + offset);
			engine.getBaseObject3D().setY(engine.getInitialPosY());
		}
	}

	@Override
	public void drawScene(GLGenericRenderer renderer) {
		// nothing to do here
	}

	/**
	 * Calls the inherited update first, then handles the sand timer. With planeInterval 1 and
	 * frames of 0.016, about 63 frames pass between the end of one fall and the start of the next.
	 */
	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer,
			int width, int height, float elapsedTime) {
		super.updateFrame(context, renderer, width, height, elapsedTime);
		// While a fall is running, time is not counted, so the interval is measured from the end
		// of the previous fall, not from its start.
		if (!planeTweenRunning) {
			frameElapsed += elapsedTime;
			if (frameElapsed >= planeInterval) {
				// Reset before starting so the count is clean once the callback later sets
				// planeTweenRunning back to false.
				frameElapsed = 0;
				startPlaneTween();
			}
		}
	}

	/**
	 * Pausing has no effect here.
	 */
	@Override
	public void setPaused(boolean paused) {
	}

	/**
	 * Every command is ignored; false is returned whatever the action.
	 */
	@Override
	public boolean onCommand(Context context, String action, int x, int y,
			int z, Bundle extras, boolean resultRequested) {
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String name) {
	}

	/**
	 * Rebuilds the child list whenever a new GL surface is created, using the same order as
	 * initScene.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		updateSceneGraph();
	}

	/**
	 * Does nothing unless the background engine was found; otherwise it works on every engine
	 * field and all six fog planes. It first removes every object, then re-adds them in a fixed
	 * sequence, so this sequence alone sets both which objects are in the renderer and their
	 * relative order. It is called from initScene, loadSettings and onSurfaceCreated.
	 */
	public void updateSceneGraph() {
		if (background != null) {
			renderer.removeChild(background.getBaseObject3D());
			renderer.removeChild(planeFour.getBaseObject3D());
			renderer.removeChild(planeThree.getBaseObject3D());
			renderer.removeChild(planeSix.getBaseObject3D());
			renderer.removeChild(planeFive.getBaseObject3D());
			renderer.removeChild(planeFive.getBaseObject3D());
			renderer.removeChild(ironman.getBaseObject3D());
			renderer.removeChild(planeOne.getBaseObject3D());
			renderer.removeChild(planeTwo.getBaseObject3D());
			renderer.removeChild(glowFeet.getBaseObject3D());
			renderer.removeChild(glowHands.getBaseObject3D());
			renderer.removeChild(glowFeetInner.getBaseObject3D());
			renderer.removeChild(glowHandsInner.getBaseObject3D());
			renderer.removeChild(glowFeetCore.getBaseObject3D());
			renderer.removeChild(glowHandsCore.getBaseObject3D());
			renderer.removeChild(glowLeftEye.getBaseObject3D());
			renderer.removeChild(glowRightEye.getBaseObject3D());
			renderer.removeChild(glowRightWrist.getBaseObject3D());
			renderer.removeChild(glowLeftWrist.getBaseObject3D());
			renderer.removeChild(glowLeftBgGlobe.getBaseObject3D());
			renderer.removeChild(sand.getBaseObject3D());

			// From here on the order of the additions matters: hand, eye and wrist glows come
			// first, the figure sits between the upper and lower fog groups, and the background is
			// added last.
			renderer.addChildWithOrder(glowHandsCore.getBaseObject3D(), true);
			renderer.addChildWithOrder(glowHandsInner.getBaseObject3D(), true);	
			renderer.addChildWithOrder(glowHands.getBaseObject3D(), true);
			
			renderer.addChildWithOrder(glowLeftEye.getBaseObject3D(), true);
			renderer.addChildWithOrder(glowRightEye.getBaseObject3D(), true);
			
			renderer.addChildWithOrder(glowLeftWrist.getBaseObject3D(), true);	
			renderer.addChildWithOrder(glowRightWrist.getBaseObject3D(), true);

			// When fog is disabled, planes one and two are removed above and not added back, so
			// they drop out of the scene while their tweens keep running.
			if (visible) {
				renderer.addChildWithOrder(planeTwo.getBaseObject3D(), true);
				renderer.addChildWithOrder(planeOne.getBaseObject3D(), true);
			}			

			renderer.addChildWithOrder(ironman.getBaseObject3D(), true);

			renderer.addChildWithOrder(glowFeetCore.getBaseObject3D(), true);
			renderer.addChildWithOrder(glowFeetInner.getBaseObject3D(), true);	
			renderer.addChildWithOrder(glowFeet.getBaseObject3D(), true);
			
			// The second fog group sits after the feet glows and before the sand, background globe
			// and background.
			if (visible) {
				renderer.addChildWithOrder(planeFive.getBaseObject3D(), true);
				renderer.addChildWithOrder(planeSix.getBaseObject3D(), true);
				renderer.addChildWithOrder(planeThree.getBaseObject3D(), true);
				renderer.addChildWithOrder(planeFour.getBaseObject3D(), true);				
			}

			renderer.addChildWithOrder(sand.getBaseObject3D(), true);
			renderer.addChildWithOrder(glowLeftBgGlobe.getBaseObject3D(), true);			
			renderer.addChildWithOrder(background.getBaseObject3D(), true);
		}
	}

	/**
	 * Reads the fog colour name case-insensitively; any name not listed, as well as the default,
	 * gives white. The fog switch defaults to true, and the scene graph is rebuilt right away so
	 * turning fog on or off adds or removes the planes.
	 */
	@Override
	public void loadSettings(SharedPreferences settings) {
		String fogColor = settings.getString("fog_color_list", "White");
		if (fogColor.equalsIgnoreCase("White")) {
			setFogTint(LWPContants.WHITE);
		} else if (fogColor.equalsIgnoreCase("Red")) {
			setFogTint(LWPContants.RED);
		} else if (fogColor.equalsIgnoreCase("Blue")) {
			setFogTint(LWPContants.BLUE);
		} else if (fogColor.equalsIgnoreCase("Green")) {
			setFogTint(LWPContants.GREEN);
		} else if (fogColor.equalsIgnoreCase("Yellow")) {
			setFogTint(LWPContants.YELLOW);
		} else if (fogColor.equalsIgnoreCase("Purple")) {
			setFogTint(LWPContants.PURPLE);			
		} else if(fogColor.equalsIgnoreCase("Pink")) {
			setFogTint(LWPContants.PINK);
		} else if(fogColor.equalsIgnoreCase("Orange")) {
			setFogTint(LWPContants.ORANGE);
		} else {
			setFogTint(LWPContants.WHITE);
		}
		visible = settings.getBoolean("fog_enable_box", true);	
		updateSceneGraph();
		updateVisibility();
	}

	/**
	 * Ignores controllerType and checks the live configuration instead. Each branch resets to the
	 * JSON position before adding its offsets, so rotating back and forth never adds up: with a
	 * JSON background X of 0, landscape always gives -20 and portrait -10.
	 */
	@Override
	public void onOrientationChanged(int controllerType) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			background.setInitialScaleX(1.6f);
			background.setInitialScaleY(1.6f);
			// The globe's initial scale is recorded as 1.6 while its object scale is set to 3.9;
			// the same split appears in portrait, with 1.0 and 3.5.
			background.getBaseObject3D().setScale(1.6f, 1.6f, 1.0f);
			
			glowLeftBgGlobe.setInitialScaleX(1.6f);
			glowLeftBgGlobe.setInitialScaleY(1.6f);
			glowLeftBgGlobe.getBaseObject3D().setScale(3.9f, 3.9f, 1.0f);
			
			background.resetToJSONInitialPosition();
			background.setInitialPosX(background.getInitialPosX() - 20);
			background.setInitialPosY(background.getInitialPosY() + 10);
			background.getBaseObject3D().setX(background.getInitialPosX());
			background.getBaseObject3D().setY(background.getInitialPosY());
			
			glowLeftBgGlobe.resetToJSONInitialPosition();
			glowLeftBgGlobe.setInitialPosX(glowLeftBgGlobe.getInitialPosX() + 10);
			glowLeftBgGlobe.setInitialPosY(glowLeftBgGlobe.getInitialPosY() + 30);
			glowLeftBgGlobe.getBaseObject3D().setX(glowLeftBgGlobe.getInitialPosX());
			glowLeftBgGlobe.getBaseObject3D().setY(glowLeftBgGlobe.getInitialPosY());
		} else {
			background.setInitialScaleX(1.0f);
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			glowLeftBgGlobe.setInitialScaleX(1.0f);
			glowLeftBgGlobe.setInitialScaleY(1.0f);
			glowLeftBgGlobe.getBaseObject3D().setScale(3.5f, 3.5f, 1.0f);
			
			background.resetToJSONInitialPosition();
			background.setInitialPosX(background.getInitialPosX() - 10);
			background.setInitialPosY(background.getInitialPosY() + 3);
			background.getBaseObject3D().setX(background.getInitialPosX());
			background.getBaseObject3D().setY(background.getInitialPosY());
			
			// In portrait the globe returns to its JSON position unchanged, since the added
			// offsets are zero.
			glowLeftBgGlobe.resetToJSONInitialPosition();
			glowLeftBgGlobe.setInitialPosX(glowLeftBgGlobe.getInitialPosX());
			glowLeftBgGlobe.setInitialPosY(glowLeftBgGlobe.getInitialPosY());
			glowLeftBgGlobe.getBaseObject3D().setX(glowLeftBgGlobe.getInitialPosX());
			glowLeftBgGlobe.getBaseObject3D().setY(glowLeftBgGlobe.getInitialPosY());
		}
	}
	
	/**
	 * Places the sand at a random integer X within the range for the current orientation and at
	 * planeStartY. It then tweens Y to -planeStartY over planeDuration, and tweenCallback is
	 * attached to that tween. Setting planeTweenRunning stops updateFrame from starting a second
	 * fall until the callback clears it.
	 */
	public void startPlaneTween() {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sand.getBaseObject3D().setX(randomBetween(-planeXRangeLandscape, planeXRangeLandscape));
		} else {
			sand.getBaseObject3D().setX(randomBetween(-planeXRange, planeXRange));
		}
		sand.getBaseObject3D().setY(planeStartY);
		planeTweenRunning = true;
		// The tween is started on the shared tweenManager and also added to tweens, so the
		// inherited stopTweens can reach it.
		repositionTween = Tween.to(sand, GraphicEngineTweenAccessor.Y, planeDuration).target(-planeStartY).setCallback(tweenCallback).start(tweenManager);
		tweens.add(repositionTween);
	}
	
	/**
	 * Starts endless tweens, each with repeat(-1, 0) and no delay between cycles, and adds each to
	 * the tweens list. Fog planes fade toward a target alpha, and planes one and two also drift 15
	 * units in opposite X directions. The glows pulse alpha and scale on short cycles. The figure
	 * and all glows that follow it float 4 units in Y.
	 */
	public void createTweens() {
		// fog
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f)
				.target(0.5f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		// targetRelative moves planeOne 15 units from wherever it is when the tween begins, not to
		// a fixed X; planeTwo below goes the same distance the other way.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3.0f)
				.targetRelative(15.0f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f)
				.target(0.6f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9.0f)
				.targetRelative(-15.0f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6.0f)
				.target(0.55f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8.0f)
				.target(0.6f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2.0f)
				.target(0.55f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4.0f)
				.target(0.6f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		
		// glows
		tweens.add(Tween.to(glowHandsInner, GraphicEngineTweenAccessor.ALPHA, 0.2f)
				.target(0.8f)
				.repeat(-1, 0)
				.start(tweenManager));
		// A scale cycle of 0.065 against an alpha cycle of 0.2 makes the two pulses drift out of
		// step, so the flicker does not settle into one fixed rhythm.
		tweens.add(Tween.to(glowHandsInner, GraphicEngineTweenAccessor.SCALE_XY, 0.065f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowFeetInner, GraphicEngineTweenAccessor.ALPHA, 0.25f)
				.target(0.8f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowFeetInner, GraphicEngineTweenAccessor.SCALE_XY, 0.065f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowHandsCore, GraphicEngineTweenAccessor.ALPHA, 0.2f)
				.target(0.8f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowHandsCore, GraphicEngineTweenAccessor.SCALE_XY, 0.065f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowFeetCore, GraphicEngineTweenAccessor.ALPHA, 0.25f)
				.target(0.8f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowFeetCore, GraphicEngineTweenAccessor.SCALE_XY, 0.065f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowLeftEye, GraphicEngineTweenAccessor.ALPHA, 1f)
				.target(0.5f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowLeftEye, GraphicEngineTweenAccessor.SCALE_XY, 2.f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowRightEye, GraphicEngineTweenAccessor.ALPHA, 1f)
				.target(0.5f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowRightEye, GraphicEngineTweenAccessor.SCALE_XY, 2.f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowLeftWrist, GraphicEngineTweenAccessor.ALPHA, 0.2f)
				.target(0.3f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowLeftWrist, GraphicEngineTweenAccessor.SCALE_XY, 0.065f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowRightWrist, GraphicEngineTweenAccessor.ALPHA, 0.2f)
				.target(0.8f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowRightWrist, GraphicEngineTweenAccessor.SCALE_XY, 0.065f)
				.target(0.1f, 0.1f)
				.repeat(-1, 0)
				.start(tweenManager));
		tweens.add(Tween.to(glowLeftBgGlobe, GraphicEngineTweenAccessor.ALPHA, 2.75f)
				.target(0.5f)
				.repeat(-1, 0)
				.start(tweenManager));
		// The target scale here is negative, unlike the other glows, which shrink toward 0.1.
		tweens.add(Tween.to(glowLeftBgGlobe, GraphicEngineTweenAccessor.SCALE_XY, 2.75f)
				.target(-1.3f, -1.3f)
				.repeat(-1, 0.0f)
				.start(tweenManager));
		// shared motion of the figure and its glows
		tweens.add(Tween.to(ironman, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));
		tweens.add(Tween.to(glowHands, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
		tweens.add(Tween.to(glowFeet, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));
		tweens.add(Tween.to(glowHandsInner, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
		tweens.add(Tween.to(glowFeetInner, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));
		tweens.add(Tween.to(glowHandsCore, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
		tweens.add(Tween.to(glowFeetCore, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
		tweens.add(Tween.to(glowLeftEye, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));
		tweens.add(Tween.to(glowRightEye, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
		tweens.add(Tween.to(glowLeftWrist, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
		tweens.add(Tween.to(glowRightWrist, GraphicEngineTweenAccessor.Y, 2f)
				.targetRelative(4.0f)
				.repeat(-1, 0)
				.ease(Sine.INOUT)
				.start(tweenManager));	
	}
	
	/**
	 * Only planeOne is checked; when it is set, all six fog planes receive the same tint.
	 */
	public void setFogTint(Number3D tint) {
		if (planeOne != null) {
			planeOne.setTint(tint);
			planeTwo.setTint(tint);
			planeThree.setTint(tint);
			planeFour.setTint(tint);
			planeFive.setTint(tint);
			planeSix.setTint(tint);
		}
	}
	
	/**
	 * After the inherited stop, the reference to the sand tween is dropped.
	 */
	@Override
	public void stopTweens() {
		super.stopTweens();
		repositionTween = null;
	}
	
	/**
	 * Returns a whole number from a to b inclusive, as a float. With a = -40 and b = 40, the span
	 * is 81, so Math.random() * 81 falls in [0, 81); the int cast gives 0 to 80, and adding a
	 * shifts this to -40 to 40.
	 */
	public float randomBetween(float a, float b) {
		return (int)(Math.random() * ((b - a) + 1)) + a;
	}

	/**
	 * Has effect only if called before initScene, the one place the flag is read.
	 */
	public void setRepositioning(boolean repositioning) {
		this.repositioning = repositioning;
	}
}
