/*
 * Sets up a Thor2 scene for a live wallpaper. initScene fetches engines for named layers from the
 * shared root layer and places the rock and tree planes at their JSON positions. It then starts
 * endless fog tweens and slow up-and-down rock tweens, applies the saved fog colour and
 * visibility, and lays the planes out for the current orientation. Every tween goes into the
 * inherited tweens list and runs on the shared tweenManager. In landscape the layout only rescales
 * the sky and mountain and moves the outer rocks sideways, while the rock tweens animate only Y.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Sine;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;

/**
 * The Class Thor2MiniController.
 *
 */
public class Thor2MiniController extends MiniScenarioController {
	/**
	 * Engines of this scene's layers; each is assigned in initScene only when its named layer
	 * exists, otherwise it stays null.
	 */
	protected GL3DPlaneGraphicEngine          mountainPlane;
        protected GL3DPlaneGraphicEngine          skyPlane;
        protected GL3DPlaneGraphicEngine          rockClusterLeftPlane;
        protected GL3DPlaneGraphicEngine          rockClusterRightPlane;
        protected GL3DPlaneGraphicEngine          rockLeftPlane;
        protected GL3DPlaneGraphicEngine          rockRightPlane;
	protected GL3DPlaneGraphicEngine          rockMiddle1Plane;
	protected GL3DPlaneGraphicEngine          rockMiddle2Plane;
	protected GL3DPlaneGraphicEngine          treeCityPlane;
	protected GLHeightMapPlaneGraphicEngine   heightMapPlane;

	/**
	 * Constructor
	 * @param context the context
	 * @param renderer  the renderer
	 * @param rootLayer  the root layer
	 * @param tweenManager  the tween manager
	 */
	public Thor2MiniController(Context context, GLGenericRenderer renderer, CompositeLayer rootLayer, TweenManager tweenManager) {
		super(context, renderer, rootLayer, tweenManager);
	}

	/**
	 * Lookups are guarded, but onOrientationChanged then uses the sky, mountain and four outer
	 * rock planes without null checks, so those layers must exist.
	 */
	@Override
	public void initScene(GLGenericRenderer renderer) {
		// The six fog engines go into the inherited planeOne to planeSix fields, which
		// addFogTweens and setFogTint use.
		if (layer.findLayer("fog_1")!= null) {
			planeOne = (GL3DPlaneGraphicEngine) layer.findLayer("fog_1").getEngine();
		}
		if (layer.findLayer("fog_2")!= null) {
			planeTwo = (GL3DPlaneGraphicEngine) layer.findLayer("fog_2").getEngine();
		}
		if (layer.findLayer("fog_3")!= null) {
			planeThree = (GL3DPlaneGraphicEngine) layer.findLayer("fog_3").getEngine();
		}
		if (layer.findLayer("fog_4")!= null) {
			planeFour = (GL3DPlaneGraphicEngine) layer.findLayer("fog_4").getEngine();
		}
		if (layer.findLayer("fog_5")!= null) {
			planeFive = (GL3DPlaneGraphicEngine) layer.findLayer("fog_5").getEngine();
		}
		if (layer.findLayer("fog_6")!= null) {
			planeSix = (GL3DPlaneGraphicEngine) layer.findLayer("fog_6").getEngine();
		}

		if (layer.findLayer("thor2_background_sky")!= null) {
			skyPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_background_sky").getEngine();
		}
		if (layer.findLayer("thor2")!= null) {
			heightMapPlane = (GLHeightMapPlaneGraphicEngine) layer.findLayer("thor2").getEngine();
		}	
		if (layer.findLayer("thor2_background_mountain")!= null) {
			mountainPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_background_mountain").getEngine();
		}
		// Each rock and the tree city are moved to their JSON positions before any tween starts,
		// so the relative Y tweens are measured from the JSON Y.
		if (layer.findLayer("thor2_rock_cluster_left")!= null) {
			rockClusterLeftPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_rock_cluster_left").getEngine();
			rockClusterLeftPlane.resetToJSONInitialPosition();
			rockClusterLeftPlane.getBaseObject3D().setX(rockClusterLeftPlane.getInitialPosX());
			rockClusterLeftPlane.getBaseObject3D().setY(rockClusterLeftPlane.getInitialPosY());
		}
		if (layer.findLayer("thor2_rock_cluster_right")!= null) {
			rockClusterRightPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_rock_cluster_right").getEngine();
			rockClusterRightPlane.resetToJSONInitialPosition();
			rockClusterRightPlane.getBaseObject3D().setX(rockClusterRightPlane.getInitialPosX());
			rockClusterRightPlane.getBaseObject3D().setY(rockClusterRightPlane.getInitialPosY());
		}
		if (layer.findLayer("thor2_rock_left")!= null) {
			rockLeftPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_rock_left").getEngine();
			rockLeftPlane.resetToJSONInitialPosition();
			rockLeftPlane.getBaseObject3D().setX(rockLeftPlane.getInitialPosX());
			rockLeftPlane.getBaseObject3D().setY(rockLeftPlane.getInitialPosY());
		}	
		if (layer.findLayer("thor2_rock_right")!= null) {
			rockRightPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_rock_right").getEngine();
			rockRightPlane.resetToJSONInitialPosition();
			rockRightPlane.getBaseObject3D().setX(rockRightPlane.getInitialPosX());
			rockRightPlane.getBaseObject3D().setY(rockRightPlane.getInitialPosY());
		}
		if (layer.findLayer("thor2_rock_middle1")!= null) {
			rockMiddle1Plane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_rock_middle1").getEngine();
			rockMiddle1Plane.resetToJSONInitialPosition();
			rockMiddle1Plane.getBaseObject3D().setX(rockMiddle1Plane.getInitialPosX());
			rockMiddle1Plane.getBaseObject3D().setY(rockMiddle1Plane.getInitialPosY());
		}
		if (layer.findLayer("thor2_rock_middle2")!= null) {
			rockMiddle2Plane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_rock_middle2").getEngine();
			rockMiddle2Plane.resetToJSONInitialPosition();
			rockMiddle2Plane.getBaseObject3D().setX(rockMiddle2Plane.getInitialPosX());
			rockMiddle2Plane.getBaseObject3D().setY(rockMiddle2Plane.getInitialPosY());
		}
		if (layer.findLayer("thor2_tree_city")!= null) {
			treeCityPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thor2_tree_city").getEngine();
			treeCityPlane.resetToJSONInitialPosition();
			treeCityPlane.getBaseObject3D().setX(treeCityPlane.getInitialPosX());
			treeCityPlane.getBaseObject3D().setY(treeCityPlane.getInitialPosY());
		}

		// Tweens start before settings and orientation; the later landscape layout changes only X
		// and scale, which the rock tweens do not animate.
		addFogTweens();
		addRockTweens();

		// Mode 0 is Context.MODE_PRIVATE; loadSettings reads fog_color_list and fog_enable_box
		// from this file.
		SharedPreferences preferences = context.getSharedPreferences("marvel_settings",0);
		loadSettings(preferences);

		// The orientation is passed here, but onOrientationChanged ignores it and reads the
		// configuration itself.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
	}

	@Override
	public void drawScene(GLGenericRenderer renderer) {
	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer,
			int timeOffset, int highResOffset, float timeStep) {
		super.updateFrame(context, renderer, timeOffset, highResOffset, timeStep);
	}

	@Override
	public void setPaused(boolean paused) {
	}

	@Override
	public boolean onCommand(Context context,String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String pickedColor) {
	} 

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	} 

	/**
	 * The comparison ignores case, so "red" and "RED" both pick RED; a missing or unrecognised
	 * fog_color_list value ends up white.
	 */
	@Override
	public void loadSettings(SharedPreferences preferences) {
		String fgcolor = preferences.getString("fog_color_list", "White");
		if (fgcolor.equalsIgnoreCase("White")) {
			setFogTint(LWPContants.WHITE);
		}
		else if (fgcolor.equalsIgnoreCase("Red")) {
			setFogTint(LWPContants.RED);
		}
		else if (fgcolor.equalsIgnoreCase("Blue")) {
			setFogTint(LWPContants.BLUE);
		}
		else if (fgcolor.equalsIgnoreCase("Green")) {
			setFogTint(LWPContants.GREEN);
		}
		else if (fgcolor.equalsIgnoreCase("Yellow")) {
			setFogTint(LWPContants.YELLOW);
		}
		else if (fgcolor.equalsIgnoreCase("Purple")) {
			setFogTint(LWPContants.PURPLE);
		}
		else if (fgcolor.equalsIgnoreCase("Pink")) {
			setFogTint(LWPContants.PINK);
		}
		else if (fgcolor.equalsIgnoreCase("Orange")) {
			setFogTint(LWPContants.ORANGE);
		}
		else {
			setFogTint(LWPContants.WHITE);
		}

		// Visibility defaults to true when fog_enable_box has never been saved, and the inherited
		// updateVisibility applies it.
		visible = preferences.getBoolean("fog_enable_box",true);
		updateVisibility();
	}	

	/**
	 * Compares the live configuration with landscape and ignores the argument. Landscape stretches
	 * the mountain only along X (2.3) and enlarges the sky to 1.7 both ways; the middle rocks,
	 * tree city and height map keep their layout.
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mountainPlane.setInitialScaleX(2.3f);
			mountainPlane.getBaseObject3D().setScale(2.3f,1.0f,1.0f);
			
			skyPlane.setInitialScaleX(1.7f);
			skyPlane.setInitialScaleY(1.7f);
			skyPlane.getBaseObject3D().setScale(1.7f,1.7f,1.0f);
			
			// Each outer rock is reset to its JSON X before the shift, so repeated landscape calls
			// do not add up. The clusters move 40 outward and the single rocks 70: a JSON X of
			// -100 for rockLeftPlane always ends at -170.
			rockClusterLeftPlane.resetToJSONInitialPosition();
			rockClusterLeftPlane.setInitialPosX(rockClusterLeftPlane.getInitialPosX()-40.0f);
			rockClusterLeftPlane.getBaseObject3D().setX(rockClusterLeftPlane.getInitialPosX());
			rockLeftPlane.resetToJSONInitialPosition();
			rockLeftPlane.setInitialPosX(rockLeftPlane.getInitialPosX()-70.0f);
			rockLeftPlane.getBaseObject3D().setX(rockLeftPlane.getInitialPosX());

			rockClusterRightPlane.resetToJSONInitialPosition();
			rockClusterRightPlane.setInitialPosX(rockClusterRightPlane.getInitialPosX()+40.0f);
			rockClusterRightPlane.getBaseObject3D().setX(rockClusterRightPlane.getInitialPosX());

			rockRightPlane.resetToJSONInitialPosition();
			rockRightPlane.setInitialPosX(rockRightPlane.getInitialPosX()+70.0f);
			rockRightPlane.getBaseObject3D().setX(rockRightPlane.getInitialPosX());
		}
		else { // Reset
			// Otherwise the mountain and sky go back to scale 1, and the four outer rocks go back
			// to their JSON X and Y.
			mountainPlane.setInitialScaleX(1.0f);
			mountainPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			
			skyPlane.setInitialScaleX(1.0f);
			skyPlane.setInitialScaleY(1.0f);
			skyPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			rockClusterLeftPlane.resetToJSONInitialPosition();
			rockClusterLeftPlane.getBaseObject3D().setX(rockClusterLeftPlane.getInitialPosX());
			rockClusterLeftPlane.getBaseObject3D().setY(rockClusterLeftPlane.getInitialPosY());

			rockClusterRightPlane.resetToJSONInitialPosition();
			rockClusterRightPlane.getBaseObject3D().setX(rockClusterRightPlane.getInitialPosX());
			rockClusterRightPlane.getBaseObject3D().setY(rockClusterRightPlane.getInitialPosY());

			rockLeftPlane.resetToJSONInitialPosition();
			rockLeftPlane.getBaseObject3D().setX(rockLeftPlane.getInitialPosX());
			rockLeftPlane.getBaseObject3D().setY(rockLeftPlane.getInitialPosY());

			rockRightPlane.resetToJSONInitialPosition();
			rockRightPlane.getBaseObject3D().setX(rockRightPlane.getInitialPosX());
			rockRightPlane.getBaseObject3D().setY(rockRightPlane.getInitialPosY());
		}
	}

	/**
	 * Adds the fog tweens.
	 */
	public void addFogTweens() {
		// planeOne and planeTwo both fade and slide 15 units in opposite directions, over 3 and 9.
		// The other four only fade, to alpha targets between 0.55 and 0.6. All six repeat
		// endlessly with no delay.
		tweens.add(Tween.to(planeOne,GraphicEngineTweenAccessor.ALPHA,3.0f).target(0.5f).repeat(-1,0.0f).start(tweenManager));
		tweens.add(Tween.to(planeOne,GraphicEngineTweenAccessor.X,3.0f).targetRelative(15.0f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeTwo,GraphicEngineTweenAccessor.ALPHA,9.0f).target(0.6f).repeat(-1,0.0f).start(tweenManager));
		tweens.add(Tween.to(planeTwo,GraphicEngineTweenAccessor.X,9.0f).targetRelative(-15.0f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeFive,GraphicEngineTweenAccessor.ALPHA,6.0f).target(0.55f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeSix,GraphicEngineTweenAccessor.ALPHA,8.0f).target(0.6f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeThree,GraphicEngineTweenAccessor.ALPHA,2.0f).target(0.55f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeFour,GraphicEngineTweenAccessor.ALPHA,4.0f).target(0.6f).repeat(-1,0.0f).start(tweenManager));
	}

	/**
	 * Adds the rock tweens.
	 */
	public void addRockTweens() {
		// Each rock drifts 25 units up or down from its start Y with Sine.INOUT easing and repeats
		// forever. Durations from 17 to 40 differ per plane so the rocks do not move in step; for
		// example, rockClusterLeftPlane at Y 0 eases to 25 over 20.
		tweens.add(Tween.to(rockClusterLeftPlane,GraphicEngineTweenAccessor.Y,20.0f).targetRelative(25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));
		tweens.add(Tween.to(rockClusterRightPlane,GraphicEngineTweenAccessor.Y,24.0f).targetRelative(-25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));
		tweens.add(Tween.to(rockLeftPlane,GraphicEngineTweenAccessor.Y,17.0f).targetRelative(-25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));
		tweens.add(Tween.to(rockRightPlane,GraphicEngineTweenAccessor.Y,21.0f).targetRelative(25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));

		tweens.add(Tween.to(rockMiddle1Plane,GraphicEngineTweenAccessor.Y,29.0f).targetRelative(25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));
		tweens.add(Tween.to(rockMiddle2Plane,GraphicEngineTweenAccessor.Y,31.0f).targetRelative(-25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));

		tweens.add(Tween.to(treeCityPlane,GraphicEngineTweenAccessor.Y,40.0f).targetRelative(25.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));
		// The height map moves only 5 units down over 5, a smaller and quicker cycle than any
		// rock's.
		tweens.add(Tween.to(heightMapPlane,GraphicEngineTweenAccessor.Y,5.0f).targetRelative(-5.0f).repeat(-1,0.0f).ease(Sine.INOUT).start(tweenManager));
	}

	/**
	 * Sets the fog tint.
	 *
	 * @param aTint the a tint
	 */
	public void setFogTint(Number3D aTint) {
		// The six fog planes share one tint, and the presence of planeOne is the only check made
		// before all six are written.
		if (planeOne!=null) {
			planeOne.setTint(aTint);
			planeTwo.setTint(aTint);

			planeThree.setTint(aTint);
			planeFour.setTint(aTint);

			planeFive.setTint(aTint);
			planeSix.setTint(aTint);
		}
	}

	/**
	 * Nothing extra to clear here, since every tween of this controller is held only in the
	 * inherited tweens list.
	 */
	@Override
	public void stopTweens() 
	{
		super.stopTweens();
	}
}
