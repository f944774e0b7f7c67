/*
 * Runs one scene of a live wallpaper. initScene finds named layers in the composite layer and
 * casts their engines to fields. It then starts endless fog and scrap tweens, applies the stored
 * fog settings and the orientation-dependent scales and positions, and rebuilds the renderer's
 * children in a fixed order. While no drop runs, updateFrame adds each frame's delta to timer;
 * once it reaches interval, startDrop sends the plane diagonally across the screen. tweenListener
 * clears the drop state when that tween completes, so the cycle repeats. planeOne to planeSix,
 * visible, tweens, tweenManager, context, renderer and layer are inherited fields.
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
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class DareDevilMiniController extends MiniScenarioController {

	protected GL3DPlaneGraphicEngine plane;
	/**
	 * Idle time before the next drop starts, counted in the same units as the delta that
	 * updateFrame adds to timer.
	 */
	protected float interval = 0.5f;
	/**
	 * True from startDrop until tweenListener fires; while it is true, updateFrame does not
	 * advance timer, so only one drop runs at a time.
	 */
	protected boolean dropping = false;
	/**
	 * The running drop tween, also held in tweens so tweenListener can remove it from there;
	 * stopTweens sets it to null.
	 */
	protected Tween dropTween;
	protected GLHeightMapPlaneGraphicEngine background;
	protected GLHeightMapPlaneGraphicEngine daredevil;
	protected GL3DPanningPlaneGraphicEngine clouds;
	protected GL3DPlaneGraphicEngine handLeft;
	protected GL3DPlaneGraphicEngine handRight;
	protected GL3DPlaneGraphicEngine scraps1;
	protected GL3DPlaneGraphicEngine scraps2;

	/**
	 * The duration of the drop when in landscape mode
	 */
	protected float dropStartLandscape = 20;
	/**
	 * The duration of the drop when in portrait mode
	 */
	protected float dropStartPortrait = 30;
	
	/**
	 * The X start coordinate of the daredevil plane. 
	 */
	protected float dropX = -200;
	
	/**
	 * The Y start coordinate of the daredevil plane. 
	 */
	protected float dropY = 200;

	/**
	 * Delta summed while idle; it restarts at zero in initScene, in tweenListener and whenever a
	 * drop is triggered.
	 */
	protected float timer;
	
	/**
	 * A simple listener that resets the daredevil sequence
	 */
	protected final TweenCallback tweenListener = new TweenCallback (){

		// Runs when the drop tween finishes. Clearing dropping lets updateFrame count toward the next
		// drop, and taking dropTween out of tweens stops the list from growing by one each cycle.
		@Override
		public void onEvent(int perform, BaseTween tween) 
		{	
			// Reset the fly sequence
			dropping = false;
			timer = 0;
			tweens.remove(dropTween);
		}			
		
	};	
	
	/**
	 * Only hands everything to the base class; nothing is looked up or tweened until initScene
	 * runs.
	 */
	public DareDevilMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {
		super(context, renderer, layer, tweenManager);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) 
	{
		// Each lookup is guarded, so a missing layer leaves its field as it was. Later methods
		// dereference these fields directly, and refreshSceneGraph uses background alone as its
		// test that the scene was found.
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
		
		if (layer.findLayer("dare_devil_plane") != null) {
			plane = (GL3DPlaneGraphicEngine) layer.findLayer("dare_devil_plane").getEngine();
		}
		
		if (layer.findLayer("dare_devil") != null) {
			daredevil = (GLHeightMapPlaneGraphicEngine) layer.findLayer("dare_devil").getEngine();
			// The position is reset from JSON and then applied to the object, so the figure starts
			// from the configured place after each initScene.
			daredevil.resetToJSONInitialPosition();
			
			daredevil.getBaseObject3D().setX(daredevil.getInitialPosX());
			daredevil.getBaseObject3D().setY(daredevil.getInitialPosY());
		}
		
		if (layer.findLayer("dare_devil_background") != null) {
			background = (GLHeightMapPlaneGraphicEngine) layer.findLayer("dare_devil_background").getEngine();
		}
		
		if (layer.findLayer("dare_devil_clouds") != null) {
			clouds = (GL3DPanningPlaneGraphicEngine) layer.findLayer("dare_devil_clouds").getEngine();
		}
				
		if (layer.findLayer("dare_devil_hand_left") != null) {
			handLeft = (GL3DPlaneGraphicEngine) layer.findLayer("dare_devil_hand_left").getEngine();
		}
				
		if (layer.findLayer("dare_devil_hand_right") != null) {
			handRight = (GL3DPlaneGraphicEngine) layer.findLayer("dare_devil_hand_right").getEngine();
		}		
		
		if (layer.findLayer("dare_devil_scraps_1") != null) {
			scraps1 = (GL3DPlaneGraphicEngine) layer.findLayer("dare_devil_scraps_1").getEngine();
		}
		
		if (layer.findLayer("dare_devil_scraps_2") != null) {
			scraps2 = (GL3DPlaneGraphicEngine) layer.findLayer("dare_devil_scraps_2").getEngine();
		}
		
		
		// Now we've got the fog/clouds meshes, it's time to build the tweenengine sequences
		buildTweens();
		
		SharedPreferences preferences = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		
		// loadSettings sets visible and the fog tint, and it already calls refreshSceneGraph once.
		loadSettings(preferences);
		
		// onOrientationChanged reads the current configuration from context itself instead of
		// using the value passed here.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		
		// Rebuilt again after the orientation pass, with visible as loadSettings left it.
		refreshSceneGraph();
		
		// The drop state is reset last, so the first drop waits a full interval after initScene.
		timer = 0;
		dropping = false;
	}

	@Override
	public void drawScene(GLGenericRenderer renderer) 
	{
	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int offsetStep, int offsetPixels, float delta) 
	{
		// The base class runs first; the drop trigger below only changes state here and in
		// startDrop.
		super.updateFrame(context, renderer, offsetStep, offsetPixels, delta);
		// See if it's time to trigger a drop
		if (!dropping) {
			timer += delta;
			
			if (timer >= interval) {
				timer = 0;
				startDrop();
			}
		}
	}

	@Override
	public void setPaused(boolean onOrOff) 
	{
	}

	@Override
	public boolean onCommand(Context context, String action, int x, int y, int zoom, Bundle extras, boolean resultRequested) 
	{
		// Handles no actions and always reports that the command was not consumed.
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D component, String token) 
	{
	}

	@Override
	public void onSurfaceCreated(GL10 scratch1, EGLConfig scratch2) 
	{
	    // Objects are handed to the renderer again when the GL surface is created, using the same
	    // order as every other rebuild.
	    refreshSceneGraph();
	}

	/**
	 * Takes every scene object out of the renderer, then adds them back in one fixed sequence, so
	 * each call starts with none of them attached. Called from initScene, loadSettings and
	 * onSurfaceCreated.
	 */
	public void refreshSceneGraph() {
		// background is still null before initScene has found the layers, for example when the
		// surface is created first; nothing is touched then.
		if (background == null) {
			return;
		}
	    
		renderer.removeChild(clouds.getBaseObject3D());
		renderer.removeChild(plane.getBaseObject3D());
		renderer.removeChild(background.getBaseObject3D());
		renderer.removeChild(planeFour.getBaseObject3D());
		renderer.removeChild(planeThree.getBaseObject3D());
		renderer.removeChild(planeSix.getBaseObject3D());	
		renderer.removeChild(planeFive.getBaseObject3D());	
		renderer.removeChild(planeFive.getBaseObject3D());
		renderer.removeChild(daredevil.getBaseObject3D());
		renderer.removeChild(scraps2.getBaseObject3D());
		renderer.removeChild(scraps1.getBaseObject3D());
		renderer.removeChild(planeOne.getBaseObject3D());
		renderer.removeChild(planeTwo.getBaseObject3D());
		renderer.removeChild(handLeft.getBaseObject3D());
		renderer.removeChild(handRight.getBaseObject3D());
		
		// The order of these addChildWithOrder calls is the order the renderer receives. Moving a
		// line changes where that object sits among the others.
		renderer.addChildWithOrder(handLeft.getBaseObject3D(), true);
		renderer.addChildWithOrder(handRight.getBaseObject3D(), true);
		// When the fog toggle is off, the six fog planes were removed above and are not added
		// back, which is how they are hidden.
		if (visible) {
			renderer.addChildWithOrder(planeTwo.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeOne.getBaseObject3D(), true);
		}
		renderer.addChildWithOrder(scraps1.getBaseObject3D(), true);
		renderer.addChildWithOrder(scraps2.getBaseObject3D(), true);
		renderer.addChildWithOrder(daredevil.getBaseObject3D(), true);
		if (visible) {
			renderer.addChildWithOrder(planeFive.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeSix.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeThree.getBaseObject3D(), true);
			renderer.addChildWithOrder(planeFour.getBaseObject3D(), true);
		}
		renderer.addChildWithOrder(background.getBaseObject3D(), true);
		renderer.addChildWithOrder(plane.getBaseObject3D(), true);
		renderer.addChildWithOrder(clouds.getBaseObject3D(), true);
	}
	
	@Override
	public void loadSettings(SharedPreferences preferences)
	{
		// The preference defaults to "White" when missing. Matching ignores case, so "red" selects
		// COLOR_RED, and any unlisted name falls back to white.
		String fogColor = preferences.getString("fog_color_list", "White");
		
		if (fogColor.equalsIgnoreCase("White")) {
			setFogTint(LWPContants.COLOR_WHITE);
		} else if (fogColor.equalsIgnoreCase("Red")) {
			setFogTint(LWPContants.COLOR_RED);
		} else if (fogColor.equalsIgnoreCase("Blue")) {
			setFogTint(LWPContants.COLOR_BLUE);
		} else if (fogColor.equalsIgnoreCase("Green")) {
			setFogTint(LWPContants.COLOR_GREEN);
		} else if (fogColor.equalsIgnoreCase("Yellow")) {
			setFogTint(LWPContants.COLOR_YELLOW);
		} else if (fogColor.equalsIgnoreCase("Purple")) {
			setFogTint(LWPContants.COLOR_PURPLE);
		} else if (fogColor.equalsIgnoreCase("Pink")) {
			setFogTint(LWPContants.COLOR_PINK);
		} else if (fogColor.equalsIgnoreCase("Orange")) {
			setFogTint(LWPContants.COLOR_ORANGE);
		} else {
			// Default to white
			setFogTint(LWPContants.COLOR_WHITE);
		}
		
		// Defaults to showing fog. The rebuild that follows adds the fog planes back or leaves
		// them out to match.
		visible = preferences.getBoolean("fog_enable_box", true);
		refreshSceneGraph();
		updateVisibility();
		
	}

	@Override
	public void onOrientationChanged(int orientation) 
	{
		// Each engine gets both its stored initial scale and the live scale on its 3D object, so
		// both stay in step.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    // Scale background to fill the screen properly
			background.setInitialScaleX(1.6f);
			background.setInitialScaleY(1.6f);
			background.getBaseObject3D().setScale(1.6f,1.6f,1.0f);
			
			// Resetting to the JSON position first keeps offsets from piling up. With a JSON x of
			// 0, background x becomes -20 however many times this runs, rather than -40 on a
			// second call.
			background.resetToJSONInitialPosition();
			background.setInitialPosX(background.getInitialPosX()-20);
			background.setInitialPosY(background.getInitialPosY()+10);
			
			background.getBaseObject3D().setX(background.getInitialPosX());
			background.getBaseObject3D().setY(background.getInitialPosY()); 
			
		    // Scale daredevil to fill the screen properly
			daredevil.setInitialScaleX(1.4f);
			daredevil.setInitialScaleY(1.4f);
			daredevil.getBaseObject3D().setScale(1.4f,1.4f,1.0f);
		    
			// Scale plane to fill the screen properly
			plane.setInitialScaleX(1.3f);
			plane.setInitialScaleY(1.3f);
			plane.getBaseObject3D().setScale(1.3f,1.3f,1.0f);	

			// Scale scraps to fill the screen properly
			scraps1.setInitialScaleX(1.5f);
			scraps1.setInitialScaleY(1.5f);
			scraps1.getBaseObject3D().setScale(1.5f,1.5f,1.0f);

			scraps2.setInitialScaleX(1.5f);
			scraps2.setInitialScaleY(1.5f);
			scraps2.getBaseObject3D().setScale(1.5f,1.5f,1.0f);
			
			// Scale left hand to fill the screen properly
			handLeft.setInitialScaleX(1.4f);
			handLeft.setInitialScaleY(1.4f);
			handLeft.getBaseObject3D().setScale(1.4f,1.4f,1.0f);	

			// The left hand moves 60 units left of its JSON x in landscape; its y stays as the
			// JSON value.
			handLeft.resetToJSONInitialPosition();
			handLeft.setInitialPosX(handLeft.getInitialPosX()-60);
			
			handLeft.getBaseObject3D().setX(handLeft.getInitialPosX());
			
			// Scale right hand to fill the screen properly
			handRight.setInitialScaleX(1.4f);
			handRight.setInitialScaleY(1.4f);
			handRight.getBaseObject3D().setScale(1.4f,1.4f,1.0f);		
			
			handRight.resetToJSONInitialPosition();
			// The right hand moves 40 right and 7.5 up from its JSON position in landscape.
			handRight.setInitialPosX(handRight.getInitialPosX()+40);
			handRight.setInitialPosY(handRight.getInitialPosY()+7.5f);

			handRight.getBaseObject3D().setX(handRight.getInitialPosX());
			handRight.getBaseObject3D().setY(handRight.getInitialPosY());	

								
		} else {
		    // Scale to fill the screen properly
			background.setInitialScaleX(1.0f);
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			
			background.resetToJSONInitialPosition();	
			background.setInitialPosX(background.getInitialPosX()-10);
			background.setInitialPosY(background.getInitialPosY()+3);
			
			background.getBaseObject3D().setX(background.getInitialPosX());
			background.getBaseObject3D().setY(background.getInitialPosY()); 
		
			// Scale to fill the screen properly
			daredevil.setInitialScaleX(1.0f);
			daredevil.setInitialScaleY(1.0f);
			daredevil.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			
		    // Scale to fill the screen properly
			plane.setInitialScaleX(1.0f);
			plane.setInitialScaleY(1.0f);
			plane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			
			// Scale left hand to fill the screen properly
			handLeft.setInitialScaleX(1.0f);
			handLeft.setInitialScaleY(1.0f);
			handLeft.getBaseObject3D().setScale(1.0f,1.0f,1.0f);	
			
			// In portrait, both hands return to their JSON positions with no offset; the
			// setInitialPos calls write back the same values.
			handLeft.resetToJSONInitialPosition();
			handLeft.setInitialPosX(handLeft.getInitialPosX());
			
			handLeft.getBaseObject3D().setX(handLeft.getInitialPosX());
						
			// Scale right hand to fill the screen properly
			handRight.setInitialScaleX(1.0f);
			handRight.setInitialScaleY(1.0f);
			handRight.getBaseObject3D().setScale(1.0f,1.0f,1.0f);		
			
			handRight.resetToJSONInitialPosition();
			handRight.setInitialPosX(handRight.getInitialPosX());
			handRight.setInitialPosY(handRight.getInitialPosY());			
						
			handRight.getBaseObject3D().setX(handRight.getInitialPosX());
			handRight.getBaseObject3D().setY(handRight.getInitialPosY());											

		}
	}

	public void buildTweens() 
	{
		// Each fog plane has an endless ALPHA tween with its own duration, so the planes
		// drift out of phase. planeOne and planeTwo also get X tweens with opposite relative
		// targets.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f).target(0.5f).repeat(-1, 0).start(tweenManager));
		// With repeat rather than repeatYoyo, each cycle restarts from the recorded start, so
		// planeOne slides 15 units right over 3 time units and then snaps back.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3).targetRelative(15.0f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f).target(0.6f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9.0f).targetRelative(-15.0f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6.0f).target(0.55f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8.0f).target(0.6f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2.0f).target(0.55f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4.0f).target(0.6f).repeat(-1, 0).start(tweenManager));
		
		// Add scraps tweens
		tweens.add(Tween.to(scraps1, GraphicEngineTweenAccessor.ROT_Z, 60).targetRelative(180.0f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(scraps2, GraphicEngineTweenAccessor.ROT_Z, 60).targetRelative(-180.0f).repeat(-1, 0).start(tweenManager));
	}
	
	/**
	 * Set the visual tint of the fog meshes.
	 * 
	 * @param tint the tint color
	 */
	public void setFogTint(Number3D tint) {
		// planeOne serves as the test that the fog planes were found; the other five are tinted
		// without their own checks.
		if (planeOne != null) {
			planeOne.setTint(tint);
			planeTwo.setTint(tint);
			planeThree.setTint(tint);
			planeFour.setTint(tint);
			planeFive.setTint(tint);
			planeSix.setTint(tint);
		}
	}

	@Override
	public void stopTweens() 
	{
		super.stopTweens();
		// Only the reference is cleared here; dropping is left as it is.
		dropTween = null;
	}

	/**
	 * Sends the DareDevil plane meshes across the screen.
	 */
	public void startDrop()
	{
		// The plane is moved to the start point before the tween is built, so the tween records
		// its start values from here. Example: from (-200, 200) to the absolute target (200,
		// -200), it moves 400 right and 400 down, which takes 20 time units in landscape (20 units
		// per time unit on each axis) or 30 in portrait.
		plane.getBaseObject3D().setX(dropX);
		plane.getBaseObject3D().setY(dropY);
		dropping = true;		
		
		dropTween = Tween.to(plane, GraphicEngineTweenAccessor.XY, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? dropStartLandscape : dropStartPortrait).target(200.0f, -200.0f).setCallback(tweenListener).start(tweenManager);
		// Kept in tweens alongside the endless tweens; tweenListener removes it when it completes,
		// so the list does not grow with each drop.
		tweens.add(dropTween);
	}
}
