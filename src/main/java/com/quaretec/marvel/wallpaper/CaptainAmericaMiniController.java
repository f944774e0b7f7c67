/*
 * Drives a wallpaper scene of a figure holding a shield, with fog planes drifting in front of and
 * behind it. initScene looks up each engine by layer name, starts looping fog tweens, applies the
 * saved fog tint and visibility, scales the objects for the current orientation and then stacks
 * them in the renderer. On each frame, updateFrame runs two independent timers: one fires a shield
 * flash every few time units, and the other fires a bullet-impact animation at a random spot, with
 * a random delay before the next burst. A click on the shield starts a burst early, and
 * rebuildScene restores the stacking whenever settings change or the GL surface is created.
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
import com.quaretec.marvel.graphic.GL3DPlaneAnimationGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;

public class CaptainAmericaMiniController extends MiniScenarioController
{

	/**
	 * Engines are resolved by name in initScene, and each stays null if its layer is missing;
	 * apart from rebuildScene and applyTint, later methods assume they were found.
	 */
	protected GLHeightMapPlaneGraphicEngine background;
	protected GLHeightMapPlaneGraphicEngine captainAmerica;
	protected GL3DPlaneGraphicEngine shield;
	protected GL3DPlaneGraphicEngine sand;
	protected GL3DPlaneAnimationGraphicEngine shieldFlash;
	protected GL3DPlaneAnimationGraphicEngine shieldBullets;
	
	/**
	 * Time, in the same units as updateFrame's deltatime, that must build up while no flash plays
	 * before the next flash starts.
	 */
	protected float flashInterval = 4;
	protected float flashElapsed = 0;
	/**
	 * True from the moment a flash animation starts until the engine reports it is no longer
	 * dirty.
	 */
	protected boolean flashing = false;

	/**
	 * Delay before the next automatic bullet burst; it starts at 2 and is replaced by a random
	 * value on each burst.
	 */
	protected float bulletsInterval = 2;
	protected float bulletsElapsed = 0;
	protected boolean bulletsActive = false;

	//Random ranges for the bullet impacts
	protected float maxInterval = 1f;
	/**
	 * Through randomInRange these yield only 0.1 or 1.1: max - min + 1 = 1.9, the cast keeps 0 or
	 * 1, and then 0.1 is added.
	 */
	protected float minInterval = .1f;
	/**
	 * Offset limits around the bullet engine's initial position; randomInRange turns them into
	 * whole offsets from -13 to 13 in X and from -3 to 3 in Y.
	 */
	protected float rangeX = 13;
	protected float rangeY = 3;
	
	public CaptainAmericaMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer,
		TweenManager manager)
	{
		super(context, renderer, layer, manager);
	}

	/**
	 * Order matters here: the fog planes must be found before startTweens and applyTint use them,
	 * and background must be set before rebuildScene does anything, since it skips all work while
	 * background is null.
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
		if ((layer.findLayer("captain_america_shield")) != null)
		{
			shield = (GL3DPlaneGraphicEngine) layer.findLayer("captain_america_shield").getEngine();
		}
		if ((layer.findLayer("captain_america_sand")) != null)
		{
			sand = (GL3DPlaneGraphicEngine) layer.findLayer("captain_america_sand").getEngine();
		}	
		if ((layer.findLayer("captain_america_shield_flash")) != null)
		{
			shieldFlash = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("captain_america_shield_flash").getEngine();
		}
		if ((layer.findLayer("captain_america_shield_bullets")) != null)
		{
			shieldBullets = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("captain_america_shield_bullets").getEngine();
		}	
		if ((layer.findLayer("captain_america")) != null)
		{
			captainAmerica = (GLHeightMapPlaneGraphicEngine) layer.findLayer("captain_america").getEngine();
			// The figure goes back to its JSON position and the object is moved there, so a
			// repeated initScene does not start from a shifted place.
			captainAmerica.resetToJSONInitialPosition();
			captainAmerica.getBaseObject3D().setX(captainAmerica.getInitialPosX());
			captainAmerica.getBaseObject3D().setY(captainAmerica.getInitialPosY());
		}
		if ((layer.findLayer("captain_america_background")) != null)
		{
			background = (GLHeightMapPlaneGraphicEngine) layer.findLayer("captain_america_background").getEngine();
		} 
		
		startTweens();				
		loadSettings(context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE));
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		// loadSettings already rebuilt the scene, but onOrientationChanged rescaled objects after
		// it, so the stacking is rebuilt once more.
		rebuildScene();
	}

	@Override
	public void drawScene(GLGenericRenderer renderer)
	{
		
	}

	/**
	 * Runs the flash and bullet state machines after the base update. For example, with
	 * flashInterval 4 and frames of 0.5, the eighth idle frame brings flashElapsed to 4, starts
	 * the one-shot flash and resets the counter; the flash is hidden again on the first frame
	 * where the engine is no longer dirty.
	 */
	@Override
	public void updateFrame(Context aContext, GLGenericRenderer renderer, int viewportWidth,
			int viewportHeight, float deltatime)
	{
		super.updateFrame(aContext, renderer, viewportWidth, viewportHeight, deltatime);
		
		if (!flashing) 
		{
			flashElapsed += deltatime;
			
			// Alpha is forced to 0 on every idle frame so a finished animation never stays on
			// screen.
			shieldFlash.setAlpha(0);
			
			if (flashElapsed >= flashInterval)
			{
				//fire!
				flashing = true;
				flashElapsed = 0;
				shieldFlash.playAnimation(1, false, 0);
				shieldFlash.setAlpha(1);
			}
		} else {
			// The code treats a clean engine as the end of the playback, and counting toward the
			// next flash resumes only after this.
			if (!shieldFlash.isDirty()) 
			{
				flashing = false;
				shieldFlash.setAlpha(0);
			}
		}
		
		if (!bulletsActive) 
		{
			bulletsElapsed += deltatime;
			
			shieldBullets.setAlpha(0);
			
			// bulletsInterval was set at random by the previous burst, so the gaps between bursts
			// vary.
			if (bulletsElapsed >= bulletsInterval)
			{
				bulletsElapsed = 0;
				startBullets();
			}
		} else {
			if (!shieldBullets.isDirty()) 
			{
				bulletsActive = false;
				shieldBullets.setAlpha(0);
			}
		}
	}
	
	/**
	 * Starts one bullet-impact playback and is shared by the frame timer and a shield click. It
	 * zeroes the idle timer, places the impact at the engine's initial position plus a random
	 * whole offset (for example -13 to 13 in X), picks a whole rotation from 0 to 360, and picks
	 * the delay before the next automatic burst.
	 */
	public void startBullets() 
	{
		bulletsElapsed = 0;
		bulletsActive = true;		
		shieldBullets.playAnimation(1, false, 0);
		shieldBullets.setAlpha(1);
		
		//Set the graphic position
		shieldBullets.getBaseObject3D().setX(shieldBullets.getInitialPosX() + randomInRange(-rangeX, rangeX));
		shieldBullets.getBaseObject3D().setY(shieldBullets.getInitialPosY() + randomInRange(-rangeY, rangeY));
		
		shieldBullets.getBaseObject3D().setRotZ(randomInRange(0, 360));
		bulletsInterval = randomInRange(minInterval, maxInterval);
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

	/**
	 * Only a click on an object whose name matches the shield, ignoring case, counts; while a
	 * burst is playing the click is ignored, so the running animation is not restarted.
	 */
	@Override
	public void onObjectPicked(BaseObject3D baseObject3D, String eventType)
	{
		if (eventType.equalsIgnoreCase("click"))
		{
			if (baseObject3D.getName().equalsIgnoreCase("captain_america_shield"))
			{
				if (!bulletsActive) 
				{
					startBullets();
				}
			} 
		} 
	}

	/**
	 * Re-adds the scene objects each time the GL surface is created.
	 */
	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1)
	{
		rebuildScene();
	}
	
	/**
	 * Every object is removed and then re-added, so the renderer's stacking follows the order of
	 * the add calls below, and removing first keeps an object from being added twice. When visible
	 * is false the fog planes are removed but not re-added, which takes them out of the scene.
	 */
	public void rebuildScene()
	{
		if (background != null) //Ensure scene has been initiated
		{
			renderer.removeChild(background.getBaseObject3D()); //Remove for z-order
			renderer.removeChild(sand.getBaseObject3D());
			renderer.removeChild(planeFour.getBaseObject3D());
			renderer.removeChild(planeThree.getBaseObject3D());
			renderer.removeChild(planeSix.getBaseObject3D());
			renderer.removeChild(planeFive.getBaseObject3D());
			renderer.removeChild(planeFive.getBaseObject3D());
			renderer.removeChild(captainAmerica.getBaseObject3D());
			renderer.removeChild(shield.getBaseObject3D());
			renderer.removeChild(shieldFlash.getBaseObject3D());
			renderer.removeChild(shieldBullets.getBaseObject3D());
			renderer.removeChild(planeOne.getBaseObject3D());
			renderer.removeChild(planeTwo.getBaseObject3D());
			
			// The existing comment marks planeOne as topmost; the shield group and the figure come
			// between fog planes one and two and the rear planes five, six, three and four, and
			// sand and background are added last.
			if (visible)
			{
				renderer.addChildWithOrder(planeTwo.getBaseObject3D(),true);
				renderer.addChildWithOrder(planeOne.getBaseObject3D(),true); //topmost
			}
			
			renderer.addChildWithOrder(shieldBullets.getBaseObject3D(),true);
			renderer.addChildWithOrder(shieldFlash.getBaseObject3D(),true);
			renderer.addChildWithOrder(shield.getBaseObject3D(),true);
			renderer.addChildWithOrder(captainAmerica.getBaseObject3D(),true);
			
			if (visible)
			{
				renderer.addChildWithOrder(planeFive.getBaseObject3D(),true);
				renderer.addChildWithOrder(planeSix.getBaseObject3D(),true);
				renderer.addChildWithOrder(planeThree.getBaseObject3D(),true);
				renderer.addChildWithOrder(planeFour.getBaseObject3D(),true);
			}
			
			renderer.addChildWithOrder(sand.getBaseObject3D(),true);
			renderer.addChildWithOrder(background.getBaseObject3D(),true);
		}
	}	
	
	/**
	 * Maps the saved fog colour name, compared ignoring case, to a tint; the default "White" and
	 * any unrecognised name both give the white tint. The fog toggle defaults to true, and the
	 * scene is rebuilt so that a changed toggle adds or drops the fog planes at once.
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
		rebuildScene();
		updateVisibility();
	}

	/**
	 * The layout is chosen from the context's current configuration, not from the orientation
	 * argument. Each object gets its stored initial scale and its live scale set to the same
	 * value, so later resets agree with what is shown.
	 */
	@Override
	public void onOrientationChanged(int orientation)
	{
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			background.setInitialScaleX(1.9f);
			background.setInitialScaleY(1.9f);
			background.getBaseObject3D().setScale(1.9f, 1.9f, 1);
			// The position is reset to the JSON value before offsetting, so switching orientation
			// back and forth does not pile up offsets; in landscape the background ends at JSON X
			// - 20, Y - 30.
			background.resetToJSONInitialPosition();
			background.setInitialPosX(background.getInitialPosX() - 20);
			background.setInitialPosY(background.getInitialPosY() - 30);
			background.getBaseObject3D().setX(background.getInitialPosX());
			background.getBaseObject3D().setY(background.getInitialPosY());
			
			captainAmerica.setInitialScaleX(1.3f);
			captainAmerica.setInitialScaleY(1.3f);
			captainAmerica.getBaseObject3D().setScale(1.3f, 1.3f, 1);
			
			shield.setInitialScaleX(1.3f);
			shield.setInitialScaleY(1.3f);
			shield.getBaseObject3D().setScale(1.3f, 1.3f, 1);
			
			shieldFlash.setInitialScaleX(1.3f);
			shieldFlash.setInitialScaleY(1.3f);
			shieldFlash.getBaseObject3D().setScale(1.3f, 1.3f, 1);
			
			sand.setInitialScaleX(2.2f);
			sand.setInitialScaleY(2.2f);
			sand.getBaseObject3D().setScale(2.2f, 2.2f, 1);
			sand.resetToJSONInitialPosition();
			sand.setInitialPosY(sand.getInitialPosY() - 30);
			sand.getBaseObject3D().setY(sand.getInitialPosY());
			
			// Only the bullets' scale changes here, because startBullets sets their position
			// afresh from the initial position on every burst.
			shieldBullets.setInitialScaleX(1.5f);
			shieldBullets.setInitialScaleY(1.5f);
			shieldBullets.getBaseObject3D().setScale(1.5f, 1.5f, 1);
		} 
		else 
		{
			// Portrait restores scale 1 and places the background at JSON X - 10, Y + 3.
			background.setInitialScaleX(1.0f);
			background.setInitialScaleY(1.0f);
			background.getBaseObject3D().setScale(1.0f, 1.0f, 1);
			background.resetToJSONInitialPosition();
			background.setInitialPosX(background.getInitialPosX() - 10);
			background.setInitialPosY(background.getInitialPosY() + 3);
			background.getBaseObject3D().setX(background.getInitialPosX());
			background.getBaseObject3D().setY(background.getInitialPosY());
			
			captainAmerica.setInitialScaleX(1.0f);
			captainAmerica.setInitialScaleY(1.0f);
			captainAmerica.getBaseObject3D().setScale(1.0f, 1.0f, 1);
			
			shield.setInitialScaleX(1.0f);
			shield.setInitialScaleY(1.0f);
			shield.getBaseObject3D().setScale(1.0f, 1.0f, 1);
			
			shieldFlash.setInitialScaleX(1.0f);
			shieldFlash.setInitialScaleY(1.0f);
			shieldFlash.getBaseObject3D().setScale(1.0f, 1.0f, 1);
			
			sand.setInitialScaleX(1.0f);
			sand.setInitialScaleY(1.0f);
			sand.getBaseObject3D().setScale(1.0f, 1.0f, 1);
			sand.resetToJSONInitialPosition();
			sand.getBaseObject3D().setX(sand.getInitialPosX());
			sand.getBaseObject3D().setY(sand.getInitialPosY());
			
			shieldBullets.setInitialScaleX(1.0f);
			shieldBullets.setInitialScaleY(1.0f);
			shieldBullets.getBaseObject3D().setScale(1.0f, 1.0f, 1);
		}
	}

	/**
	 * Starts endless fog loops in the tween manager: repeat(-1, 0) repeats without end and without
	 * a pause. Planes one and two also drift in X, by +15 and -15 relative to their position, over
	 * 3 and 9 time units. Each tween is kept in the inherited tweens list.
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
	 * All six fog planes get the same tint; only planeOne is checked for null, so the others are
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
	
	/**
	 * Returns min plus a whole number, not a continuous value: the cast truncates Math.random() *
	 * (max - min + 1), which lies in [0, max - min + 1), so the results are min, min + 1, and so
	 * on. For min 0 and max 360 that gives 0 to 360; for fractional ranges see minInterval.
	 */
	public float randomInRange(float min, float max) 
	{
		return (int)(Math.random() * ((max - min) + 1)) + min;
	}
}
