/*
 * Sets up a static wallpaper scene of a figure on rocky ground behind a front rock, with six
 * looping fog planes. initScene looks up each engine by layer name, starts the fog tweens, applies
 * the saved fog tint and visibility, and then sizes and places the scene objects for the current
 * orientation. Apart from the base class's per-frame update, it has no animation, touch handling
 * or stacking rebuild of its own; after setup, only the settings and orientation hooks change
 * anything.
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

public class CyclopsMiniController extends MiniScenarioController
{
	/**
	 * These engines are found by layer name; onOrientationChanged uses all four without a null
	 * check, so the layout relies on each named layer existing.
	 */
	protected GLHeightMapPlaneGraphicEngine backgroundLandscape;
	protected GLHeightMapPlaneGraphicEngine cyclops;
	protected GL3DPlaneGraphicEngine background;
	protected GL3DPlaneGraphicEngine frontRock;

	public CyclopsMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer,
		TweenManager manager)
	{
		super(context, renderer, layer, manager);
	}

	/**
	 * The fog planes are fetched before startTweens and loadSettings because both act on them, and
	 * onOrientationChanged runs last so the objects get their layout right after lookup.
	 */
	@Override
	public void initScene(GLGenericRenderer aForest)
	{
		if ((layer.findLayer("fog_1")) != null)
		{
			planeOne = (GL3DPlaneGraphicEngine) layer.findLayer("fog_1").getEngine();
		}
		if ((layer.findLayer("fog_2")) != null)
		{
			planeTwo = (GL3DPlaneGraphicEngine) layer.findLayer("fog_2").getEngine();
		}
		if ((layer.findLayer("fog_3")) != null)
		{
			planeThree = (GL3DPlaneGraphicEngine) layer.findLayer("fog_3").getEngine();
		}
		if ((layer.findLayer("fog_4")) != null)
		{
			planeFour = (GL3DPlaneGraphicEngine) layer.findLayer("fog_4").getEngine();
		}  
		if ((layer.findLayer("fog_5")) != null)
		{
			planeFive = (GL3DPlaneGraphicEngine) layer.findLayer("fog_5").getEngine();
		}
		if ((layer.findLayer("fog_6")) != null)
		{
			planeSix = (GL3DPlaneGraphicEngine) layer.findLayer("fog_6").getEngine();
		}
		if ((layer.findLayer("cyclops")) != null)
		{
			cyclops = (GLHeightMapPlaneGraphicEngine) layer.findLayer("cyclops").getEngine();
		}
		if ((layer.findLayer("cyclops_front_rock")) != null)
		{
			frontRock = (GL3DPlaneGraphicEngine) layer.findLayer("cyclops_front_rock").getEngine();
		}	
		if ((layer.findLayer("cyclops_background_landscape")) != null)
		{
			backgroundLandscape = (GLHeightMapPlaneGraphicEngine) layer.findLayer("cyclops_background_landscape").getEngine();
		}	
		if ((layer.findLayer("cyclops_background")) != null)
		{
			background = (GL3DPlaneGraphicEngine) layer.findLayer("cyclops_background").getEngine();
		} 
		
		startTweens();
		loadSettings(context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE));
		onOrientationChanged(context.getResources().getConfiguration().orientation);
	}

	@Override
	public void drawScene(GLGenericRenderer renderer)
	{
		
	}

	@Override
	public void updateFrame(Context aContext, GLGenericRenderer renderer, int viewportWidth,
			int viewportHeight, float deltatime)
	{
		// Only the base update runs here; the fog motion comes from the tweens started in
		// initScene.
		super.updateFrame(aContext, renderer, viewportWidth, viewportHeight, deltatime);
	}

	@Override
	public void setPaused(boolean paused)
	{

	}

	@Override
	public boolean onCommand(Context aContext, String action, int x, int y, int z, Bundle extras,
			boolean resultRequested)
	{
		return false;
	}	

	@Override
	public void onObjectPicked(BaseObject3D baseObject3D, String eventType)
	{
		
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1)
	{
		
	}

	/**
	 * Uses the same colour mapping, where the default "White" and any unknown name both tint
	 * white. Unlike the shield scene, this does not rebuild the stacking; the fog toggle is
	 * applied through updateVisibility alone.
	 */
	@Override
	public void loadSettings(SharedPreferences settings)
	{		
		String tmp = settings.getString("fog_color_list", "White");
		
		if (tmp.equalsIgnoreCase("White"))
		{
			applyTint(LWPContants.FOG_TINT_WHITE);
		}
		else if (tmp.equalsIgnoreCase("Red"))
		{
			applyTint(LWPContants.FOG_TINT_RED);
		} 
		else if (tmp.equalsIgnoreCase("Blue"))
		{
			applyTint(LWPContants.FOG_TINT_BLUE);
		} 
		else if (tmp.equalsIgnoreCase("Green"))
		{
			applyTint(LWPContants.FOG_TINT_GREEN);
		}  
		else if (tmp.equalsIgnoreCase("Yellow"))
		{
			applyTint(LWPContants.FOG_TINT_YELLOW);
		} 
		else if (tmp.equalsIgnoreCase("Purple"))
		{
			applyTint(LWPContants.FOG_TINT_PURPLE);
		} 
		else if (tmp.equalsIgnoreCase("Pink"))
		{
			applyTint(LWPContants.FOG_TINT_PINK);
		} 
		else if (tmp.equalsIgnoreCase("Orange"))
		{
			applyTint(LWPContants.FOG_TINT_ORANGE);
		} 
		else
		{
			applyTint(LWPContants.FOG_TINT_WHITE);
		}
		
		visible = settings.getBoolean("fog_enable_box", true);
		updateVisibility();
	}

	/**
	 * The layout is chosen from the context's current configuration, not from the argument. Each
	 * object is reset to its JSON scale and then given a stored and a live scale of the same
	 * value.
	 */
	@Override
	public void onOrientationChanged(int orientation)
	{
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			backgroundLandscape.resetToJSONInitialScale();
			backgroundLandscape.setInitialScaleX(1.8f);
			backgroundLandscape.setInitialScaleY(1.8f);
			backgroundLandscape.getBaseObject3D().setScale(1.8f,1.8f,1);
			
			cyclops.resetToJSONInitialScale();
			cyclops.setInitialScaleX(1.4f);
			cyclops.setInitialScaleY(1.4f);
			cyclops.getBaseObject3D().setScale(1.4f,1.4f,1);
			// The position is reset before offsetting, so repeated orientation changes do not
			// accumulate; landscape puts the figure at JSON X + 10, Y - 5.
			cyclops.resetToJSONInitialPosition();
			cyclops.setInitialPosX(cyclops.getInitialPosX() + 10);
			cyclops.setInitialPosY(cyclops.getInitialPosY() - 5);
			cyclops.getBaseObject3D().setY(cyclops.getInitialPosY());
			cyclops.getBaseObject3D().setX(cyclops.getInitialPosX());
			
			// Only X changes: the front rock goes to JSON X - 60, and its Y keeps whatever value
			// the object already has.
			frontRock.resetToJSONInitialPosition();
			frontRock.setInitialPosX(frontRock.getInitialPosX() - 60);
			frontRock.getBaseObject3D().setX(frontRock.getInitialPosX());
			frontRock.resetToJSONInitialScale();
			frontRock.setInitialScaleX(1.3f);
			frontRock.setInitialScaleY(1.3f);
			frontRock.getBaseObject3D().setScale(1.3f,1.3f,1);

			background.resetToJSONInitialScale();
			background.setInitialScaleX(2.2f);
			background.setInitialScaleY(2.2f);
			background.getBaseObject3D().setScale(2.2f,2.2f,1);
		} 
		else 
		{
			backgroundLandscape.resetToJSONInitialScale();
			backgroundLandscape.setInitialScaleX(1.0f);
			backgroundLandscape.setInitialScaleY(1.0f);
			backgroundLandscape.getBaseObject3D().setScale(1.0f,1.0f,1);
			
			cyclops.resetToJSONInitialScale();
			cyclops.setInitialScaleX(1.0f);
			cyclops.setInitialScaleY(1.0f);
			cyclops.getBaseObject3D().setScale(1.0f,1.0f,1);
			cyclops.resetToJSONInitialPosition();
			// Zero offsets mean portrait puts the figure and the rock back at their JSON
			// positions.
			cyclops.setInitialPosX(cyclops.getInitialPosX() - 0);
			cyclops.setInitialPosY(cyclops.getInitialPosY() - 0);
			cyclops.getBaseObject3D().setY(cyclops.getInitialPosY());
			cyclops.getBaseObject3D().setX(cyclops.getInitialPosX());
			
			frontRock.resetToJSONInitialPosition();
			frontRock.setInitialPosX(frontRock.getInitialPosX() - 0);
			frontRock.getBaseObject3D().setX(frontRock.getInitialPosX());
			frontRock.resetToJSONInitialScale();
			frontRock.setInitialScaleX(1.0f);
			frontRock.setInitialScaleY(1.0f);
			frontRock.getBaseObject3D().setScale(1.0f,1.0f,1);

			background.resetToJSONInitialScale();
			background.setInitialScaleX(1.0f);
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f,1.0f,1);
			
		}
	}

	/**
	 * Starts endless fog loops, where repeat(-1, 0) repeats without end or pause; planes one and
	 * two also drift 15 units in X in opposite directions. Each tween is kept in the inherited
	 * tweens list.
	 */
	public void startTweens()
	{
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3).target(0.5f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3).targetRelative(15f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9).target(0.6f).repeat(-1, 0).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9).targetRelative(-15f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6).target(0.55f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8).target(0.6f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2).target(0.55f).repeat(-1, 0).start(tweenManager));
		
		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4).target(0.6f).repeat(-1, 0).start(tweenManager));
	}

	/**
	 * All six fog planes get one tint, and only planeOne is checked for null, so the others are
	 * assumed present whenever it is.
	 */
	public void applyTint(Number3D color)
	{
		if (planeOne != null)
		{
			planeOne.setTint(color);
			planeTwo.setTint(color);
			planeThree.setTint(color);
			planeFour.setTint(color);
			planeFive.setTint(color);
			planeSix.setTint(color);
		}
	}

	@Override
	public void stopTweens()
	{
		super.stopTweens();
	}
}
