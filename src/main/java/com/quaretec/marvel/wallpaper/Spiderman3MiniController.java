/*
 * Runs a second wallpaper scene in which initScene fetches six fog planes plus character,
 * background, web, tanks and two building planes by layer name. It then starts looping fog tweens,
 * loads fog colour and visibility from shared preferences, and fits the scene to the current
 * orientation. The lookups come first because the tweens and the tint use the fog fields.
 * onOrientationChanged scales only the background and shifts the tanks and both building planes;
 * character and web are looked up but not adjusted here. Each position is rebuilt from its JSON
 * start, so repeated changes do not pile up offsets.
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
 * SpiderMan3 - Scenario Controller
 * 
 */
public class Spiderman3MiniController extends MiniScenarioController
{


	protected GLHeightMapPlaneGraphicEngine character;
	/**
	 * Flat background plane scaled to 1.6 in landscape and 1.0 in portrait.
	 */
	protected GL3DPlaneGraphicEngine background;
	protected GL3DPlaneGraphicEngine web;
	/**
	 * Moved 40 left and 40 down in landscape.
	 */
	protected GL3DPlaneGraphicEngine tanks;
	/**
	 * In landscape the two building planes are pushed 100 apart in opposite directions.
	 */
	protected GL3DPlaneGraphicEngine buildings;
	protected GL3DPlaneGraphicEngine buildingsSecond;

	
	/**
	 * Only forwards to the parent; the layer lookups wait for initScene.
	 */
	public Spiderman3MiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager) {
		
		super(context, renderer, layer, tweenManager);
	}
	
	@Override
	public void initScene(GLGenericRenderer renderer_) {
		
		// Each name is resolved twice. A missing layer leaves the field null, and the cast expects
		// an engine of that exact class.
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
		
		
		if(layer.findLayer("spiderman3")!=null)
			character = (GLHeightMapPlaneGraphicEngine)layer.findLayer("spiderman3").getEngine();
		if(layer.findLayer("spiderman3_background")!=null)
			background = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman3_background").getEngine();
		if(layer.findLayer("spiderman3_web")!=null)
			web = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman3_web").getEngine();
		if(layer.findLayer("spiderman3_tanks")!=null)
			tanks = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman3_tanks").getEngine();
		if(layer.findLayer("spiderman3_buildings")!=null)
			buildings = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman3_buildings").getEngine();
		if(layer.findLayer("spiderman3_buildings2")!=null)
			buildingsSecond = (GL3DPlaneGraphicEngine)layer.findLayer("spiderman3_buildings2").getEngine();
		
		// The fog tweens need the fog fields set above, and loadSettings then tints those same
		// planes.
		addFogTweens();
		
		loadSettings(this.context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE));
		
		// Fits the scene to the orientation at setup time.
		onOrientationChanged(this.context.getResources().getConfiguration().orientation);
	}
	
	@Override
	public void drawScene(GLGenericRenderer renderer_) {
		
	}
	
	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int dummyX,
            int dummyY, float xOffsetStep) {
		// Frame updates are left entirely to the parent.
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
		
		// No command is handled and every call returns false.
		return false;
	}
	
	@Override
	public void loadSettings(final SharedPreferences sharedPreferences)
	{
		// The default is "White". Matching ignores case, so "PURPLE" selects PURPLE, and an
		// unknown value falls through to WHITE.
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
        
        // Fog is visible unless the preference turns it off. updateVisibility applies the value
        // just read.
        visible = sharedPreferences.getBoolean("fog_enable_box", true);
        updateVisibility();
	}
	


	@Override
	public void onOrientationChanged(int orientation)
	{
		// The branch follows the live configuration, not the orientation argument. Background,
		// tanks and both building planes must exist, because they are used without null checks.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {	
			//BACKGROUND
			background.setInitialScaleX(1.6f);
			background.setInitialScaleY(1.6f);
			// Initial scale and object scale are kept equal.
			background.getBaseObject3D().setScale(1.6f, 1.6f, 1.0f);
			
			// One reset covers both axes: from a JSON position (x0, y0) the tanks end at (x0-40,
			// y0-40), and a second landscape call yields the same point.
			tanks.resetToJSONInitialPosition();
			tanks.setInitialPosY(tanks.getInitialPosY()-40);
			tanks.getBaseObject3D().setY(tanks.getInitialPosY());
			
			tanks.setInitialPosX(tanks.getInitialPosX()-40);
			tanks.getBaseObject3D().setX(tanks.getInitialPosX());
			
			buildings.resetToJSONInitialPosition();
			// From JSON X values a and b the buildings end at a-100 and b+100, so their gap grows
			// by 200.
			buildings.setInitialPosX(buildings.getInitialPosX()-100);
			buildings.getBaseObject3D().setX(buildings.getInitialPosX());
			
			buildingsSecond.resetToJSONInitialPosition();
			buildingsSecond.setInitialPosX(buildingsSecond.getInitialPosX()+100);
			buildingsSecond.getBaseObject3D().setX(buildingsSecond.getInitialPosX());
			
        }
        else 
        {
            //BACKGROUND
			background.setInitialScaleX(1.0f);
			// Portrait returns the background to unit scale.
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			
			// The reset is what restores the JSON position. Writing back the same X and Y only
			// syncs the object to it.
			tanks.resetToJSONInitialPosition();
			tanks.setInitialPosY(tanks.getInitialPosY());
			tanks.getBaseObject3D().setY(tanks.getInitialPosY());
			
			tanks.setInitialPosX(tanks.getInitialPosX());
			tanks.getBaseObject3D().setX(tanks.getInitialPosX());
			
			// Both building planes likewise return to their JSON X.
			buildings.resetToJSONInitialPosition();
			buildings.setInitialPosX(buildings.getInitialPosX());
			buildings.getBaseObject3D().setX(buildings.getInitialPosX());
			
			buildingsSecond.resetToJSONInitialPosition();
			buildingsSecond.setInitialPosX(buildingsSecond.getInitialPosX());
			buildingsSecond.getBaseObject3D().setX(buildingsSecond.getInitialPosX());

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
	 * Starts eight endless fog tweens, each also added to tweens. repeat(-1, 0) repeats every
	 * tweening cycle with no delay, restarting from the start value each time.
	 */
	public void addFogTweens()
	{
		//Fog Layer Tween 1
		tweens.add( Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f).target(0.5f).repeat(-1, 0.0f).start(tweenManager) );
		// Relative target: planeOne moves from its current X to X+15 over 3.0 units of time, then
		// restarts.
		tweens.add( Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3.0f).targetRelative(15.0f).repeat(-1, 0.0f).start(tweenManager) ); 
		
		//Fog Layer Tween 2
		tweens.add( Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f).target(0.6f).repeat(-1, 0.0f).start(tweenManager) );
		// planeTwo moves -15 over 9.0 units, the opposite direction to planeOne and slower.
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
	
	public void setFogTint(Number3D color)
	{
		// Gives all six fog planes the same colour. Only planeOne is tested, so the six fog layers
		// are assumed to come together.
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
