/*
 * Runs one wallpaper scene built from six fog planes, a character, a background and four web
 * planes, all fetched by layer name in initScene. initScene then starts looping fog tweens,
 * applies the saved fog colour and visibility through loadSettings, and fits the scene to the
 * current orientation. The lookups must run first because the tweens and the tint act on the fog
 * fields they fill. onOrientationChanged rescales the planes and rebuilds the back, right and left
 * web positions from their JSON start, so repeated orientation changes do not pile up offsets. The
 * fog plane fields, tweens, visible, layer, context and tweenManager are inherited from the parent
 * controller.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import aurelienribon.tweenengine.TweenManager;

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
 * SpiderMan2 - Scenario Controller
 * 
 */
public class Spiderman2MiniController extends MiniScenarioController
{


	/**
	 * Height-map engine for the character layer; it stays null until initScene finds the layer.
	 */
	protected GLHeightMapPlaneGraphicEngine character;
	/**
	 * Height-map background, scaled to 1.6 in landscape and 1.0 otherwise.
	 */
	protected GLHeightMapPlaneGraphicEngine background;
	/**
	 * Of the four web planes, back, right and left are also repositioned per orientation, while
	 * front is only rescaled.
	 */
	protected GL3DPlaneGraphicEngine frontWeb;
	protected GL3DPlaneGraphicEngine backWeb;
	protected GL3DPlaneGraphicEngine rightWeb;
	protected GL3DPlaneGraphicEngine leftWeb;

	
	/**
	 * Only hands the arguments to the parent; no layer is looked up until initScene runs.
	 */
	public Spiderman2MiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {
		
		super(context, renderer, layer, tweenManager);
	}
	
	@Override
	public void initScene(GLGenericRenderer renderer_) {
		
		// Each name is looked up twice, once to test and once to read. A missing layer leaves its
		// field null, and the cast expects the engine to be exactly that class.
		if(layer.findLayer("fog_1")!=null)
			planeOne = (GL3DPlaneGraphicEngine)layer.findLayer("fog_1").getEngine();
		if(layer.findLayer("fog_2")!=null)
			planeTwo = (GL3DPlaneGraphicEngine)layer.findLayer("fog_2").getEngine();
		if(layer.findLayer("fog_3")!=null)
			planeThree = (GL3DPlaneGraphicEngine)layer.findLayer("fog_3").getEngine();
		if(layer.findLayer("fog_4")!=null)
			planeFour = (GL3DPlaneGraphicEngine)layer.findLayer("fog_4").getEngine();
		if(layer.findLayer("fog_5")!=null)
			planeFive = (GL3DPlaneGraphicEngine)layer.findLayer("fog_5").getEngine();
		if(layer.findLayer("fog_6")!=null)
			planeSix = (GL3DPlaneGraphicEngine)layer.findLayer("fog_6").getEngine();
		
		
		if(layer.findLayer("spiderman2")!=null)
			character = (GLHeightMapPlaneGraphicEngine)layer.findLayer("spiderman2").getEngine();
		if(layer.findLayer("spiderman2_background")!=null)
			background = (GLHeightMapPlaneGraphicEngine)layer.findLayer("spiderman2_background").getEngine();
		if(layer.findLayer("spiderman2_front_web")!=null)
			frontWeb = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman2_front_web").getEngine();
		if(layer.findLayer("spiderman2_right_web")!=null)
			rightWeb = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman2_right_web").getEngine();
		if(layer.findLayer("spiderman2_left_web")!=null)
			leftWeb = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman2_left_web").getEngine();
		if(layer.findLayer("spiderman2_back_web")!=null)
			backWeb = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman2_back_web").getEngine();
		
		// The tweens are started before loadSettings, and both act on the fog fields filled just
		// above.
		addFogTweens();
		
		loadSettings(this.context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE));
		
		// Applies the orientation once at setup, so the scales match the device from the start.
		onOrientationChanged(this.context.getResources().getConfiguration().orientation);
	}
	
	@Override
	public void drawScene(GLGenericRenderer renderer_) {
		
	}
	
	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int dummyX,
            int dummyY, float xOffsetStep) {
		// All per-frame work is left to the parent.
		super.updateFrame(context, renderer, dummyX, dummyY, xOffsetStep);	
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		
	}


	@Override
	public void setPaused(boolean arg0) {		
		
	}
	

	@Override
	public boolean onCommand(Context arg0, String arg1, int arg2, int arg3,
			int arg4, Bundle arg5, boolean arg6) {
		
		// Handles no command and reports false for every one.
		return false;
	}
	
	@Override
	public void loadSettings(final SharedPreferences sharedPreferences)
	{
		// A missing key falls back to "White". Matching ignores case, so "red" selects RED, and
		// any unrecognised name such as "Teal" ends in the final else and also gives WHITE.
		String tmpColor = sharedPreferences.getString("fog_color_list", "White");
	
		if(tmpColor.equalsIgnoreCase("White"))
     		setFogTint(LWPContants.WHITE);
     	else if(tmpColor.equalsIgnoreCase("Red"))
     		setFogTint(LWPContants.RED);
     	else if(tmpColor.equalsIgnoreCase("Blue"))
     		setFogTint(LWPContants.BLUE);
     	else if(tmpColor.equalsIgnoreCase("Green"))
     		setFogTint(LWPContants.GREEN);
     	else if(tmpColor.equalsIgnoreCase("Yellow"))
     		setFogTint(LWPContants.YELLOW);
     	else if(tmpColor.equalsIgnoreCase("Purple"))
     		setFogTint(LWPContants.PURPLE);
     	else if(tmpColor.equalsIgnoreCase("Pink"))
     		setFogTint(LWPContants.PINK);
     	else if(tmpColor.equalsIgnoreCase("Orange"))
     		setFogTint(LWPContants.ORANGE);
     	else
     		setFogTint(LWPContants.WHITE);
        
        // Fog is shown by default. updateVisibility is called after visible changes so the new
        // value takes effect.
        visible = sharedPreferences.getBoolean("fog_enable_box", true);
        updateVisibility();
	}
	

	@Override
	public void onOrientationChanged(int orientation)
	{
		// The live configuration decides the branch and the orientation argument is not read.
		// Character, background and all four webs must have been found, because none of them is
		// null-checked here.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {	
			//BACKGROUND
			background.setInitialScaleX(1.6f);
			// The stored initial scale and the live object scale are set together so both hold the
			// same value.
			background.setInitialScaleY(1.6f);
			background.getBaseObject3D().setScale(1.6f, 1.6f, 1.0f);
			
			frontWeb.setInitialScaleX(1.5f);
			frontWeb.setInitialScaleY(1.5f);
			frontWeb.getBaseObject3D().setScale(1.5f, 1.5f, 1.0f);
			
			backWeb.setInitialScaleX(1.8f);
			backWeb.setInitialScaleY(1.8f);
			backWeb.getBaseObject3D().setScale(1.8f, 1.8f, 1.0f);
			
			// Resetting first makes the offset absolute: from a JSON Y of y0 the back web ends at
			// y0+35, and a second landscape call still gives y0+35 rather than y0+70.
			backWeb.resetToJSONInitialPosition();
			backWeb.setInitialPosY(backWeb.getInitialPosY()+35);
			backWeb.getBaseObject3D().setY(backWeb.getInitialPosY());
			
			rightWeb.setInitialScaleX(1.7f);
			rightWeb.setInitialScaleY(1.7f);
			rightWeb.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			
			leftWeb.setInitialScaleX(1.7f);
			leftWeb.setInitialScaleY(1.7f);
			leftWeb.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			
			rightWeb.resetToJSONInitialPosition();
			// The side webs move 40 apart in opposite directions. From JSON X values r and l they
			// end at r+40 and l-40, which widens their gap by 80.
			rightWeb.setInitialPosX(rightWeb.getInitialPosX()+40);
			rightWeb.getBaseObject3D().setX(rightWeb.getInitialPosX());
			
			leftWeb.resetToJSONInitialPosition();
			leftWeb.setInitialPosX(leftWeb.getInitialPosX()-40);
			leftWeb.getBaseObject3D().setX(leftWeb.getInitialPosX());
			
			character.setInitialScaleX(1.5f);
			character.setInitialScaleY(1.5f);
			character.getBaseObject3D().setScale(1.5f, 1.5f, 1.0f);
			
        }
        else 
        {
            //BACKGROUND
			background.setInitialScaleX(1.0f);
			// Portrait restores unit scale on every plane that landscape enlarged.
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			frontWeb.setInitialScaleX(1.0f);
			frontWeb.setInitialScaleY(1.0f);
			frontWeb.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			backWeb.setInitialScaleX(1.0f);
			backWeb.setInitialScaleY(1.0f);
			backWeb.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			backWeb.resetToJSONInitialPosition();
			// Adding 0 keeps the JSON Y. The reset above is still what undoes the landscape +35.
			backWeb.setInitialPosY(backWeb.getInitialPosY()+0);
			backWeb.getBaseObject3D().setY(backWeb.getInitialPosY());
			
			character.setInitialScaleX(1.0f);
			character.setInitialScaleY(1.0f);
			character.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			rightWeb.setInitialScaleX(1.0f);
			rightWeb.setInitialScaleY(1.0f);
			rightWeb.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			leftWeb.setInitialScaleX(1.0f);
			leftWeb.setInitialScaleY(1.0f);
			leftWeb.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			// The reset alone returns the side webs to their JSON X and undoes the ±40 from
			// landscape.
			rightWeb.resetToJSONInitialPosition();
			rightWeb.setInitialPosX(rightWeb.getInitialPosX());
			rightWeb.getBaseObject3D().setX(rightWeb.getInitialPosX());
			
			leftWeb.resetToJSONInitialPosition();
			leftWeb.setInitialPosX(leftWeb.getInitialPosX());
			leftWeb.getBaseObject3D().setX(leftWeb.getInitialPosX());
			
        }		
	}
	
	@Override
	public void onObjectPicked(BaseObject3D arg0, String arg1){
		
	}
	
	@Override
	public void stopTweens()
	{
		super.stopTweens();
	}
	
	/**
	 * Starts eight endless tweens, two on each of planeOne and planeTwo and one on each of the
	 * other fog planes. repeat(-1, 0) loops each tweening cycle forever with no pause between
	 * cycles, and every started tween is also kept in tweens.
	 */
	public void addFogTweens()
	{
		//Fog Layer Tween 1
		tweens.add( Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f).target(0.5f).repeat(-1, 0.0f).start(tweenManager) );
		// The X target is relative to the position when the tween starts. A plane at X=0 slides to
		// 15 over 3.0 units of time, then the next cycle begins again from 0.
		tweens.add( Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3.0f).targetRelative(15.0f).repeat(-1, 0.0f).start(tweenManager) ); 
		
		//Fog Layer Tween 2
		tweens.add( Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f).target(0.6f).repeat(-1, 0.0f).start(tweenManager) );
		// planeTwo drifts the opposite way, by -15 over 9.0 units of time, so the two layers move
		// against each other.
		tweens.add( Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9.0f).targetRelative(-15.0f).repeat(-1, 0.0f).start(tweenManager) );
		
		//Fog Layer Tween 3
		tweens.add( Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6.0f).target(0.55f).repeat(-1, 0.0f).start(tweenManager) );
		
		//Fog Layer Tween 4
		tweens.add( Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8.0f).target(0.6f).repeat(-1, 0.0f).start(tweenManager) );
		
		//Fog Layer Tween 5
		tweens.add( Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2.0f).target(0.55f).repeat(-1, 0.0f).start(tweenManager) );
		
		//Fog Layer Tween 6
		tweens.add( Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4.0f).target(0.6f).repeat(-1, 0.0f).start(tweenManager) );
	}
	
	/**
	 * Applies one colour to all six fog planes. Only planeOne is checked, so the six fog layers
	 * are expected to be present together.
	 */
	public void setFogTint(Number3D color)
	{
		if(planeOne!=null)
		{
			planeOne.setTint(color);
			planeTwo.setTint(color);
			planeThree.setTint(color);
			planeFour.setTint(color);
			planeFive.setTint(color);
			planeSix.setTint(color);
		}
	}
}
