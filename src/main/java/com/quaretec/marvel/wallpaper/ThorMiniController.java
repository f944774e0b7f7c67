/*
 * Drives a Thor-themed wallpaper scene. initScene looks up named layers and keeps their graphic
 * engines. It then starts looping fog tweens, applies the saved fog tint and visibility, and lays
 * the scene out for the current orientation. Each updateFrame adds the frame's scale to a jet
 * timer and a lightning timer; when one reaches its interval, a jet flight or a lightning strike
 * starts. A boolean then blocks further launches until that tween's completion callback clears it.
 * Every tween started here goes into the inherited tweens list, and the callbacks remove theirs
 * when they finish.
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
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class ThorMiniController extends MiniScenarioController
{	
	protected GLHeightMapPlaneGraphicEngine backgroundEngine;
	protected GL3DPlaneGraphicEngine skyEngine;
	protected GLHeightMapPlaneGraphicEngine thorEngine;
	
	//Effects
	
	//Jet
	protected GL3DPlaneGraphicEngine jetEngine;
	protected Tween jetTween;
	protected Tween jetFadeTween;
	protected boolean jetFlying;
	protected float jetTimer;
	/**
	 * Used as the duration of both jet tweens, not as a wait before launch: a landscape flight
	 * takes 10 and a portrait flight takes 20.
	 */
	protected float jetDelayLandscape = 10;
	protected float jetDelayPortrait = 20;
	/**
	 * Accumulated frame scale that updateFrame waits for, counted from the end of the previous
	 * flight, before it launches the next jet.
	 */
	protected float jetInterval = 1;
	/**
	 * Start point of every flight; launchJet tweens the jet from here to (200, 120).
	 */
	protected float jetStartX = -200;
	protected float jetStartY = 30;
	
	//Lightning
	protected final Number3D portraitStrikePos = new Number3D(-8f, 35f, -50.2f);
	/**
	 * Bolt targets: portraitStrikePos, which is also the glow's start position in initScene, and
	 * this one. Each strike picks one by the current orientation.
	 */
	protected final Number3D landscapeStrikePos = new Number3D(-51.2f, 49f, -50.2f);
	
	/**
	 * Duration of each bolt fade pass, and also the delay before the texture swap and the glow's
	 * jump to 0.8. lightningFadeOutTime is the pause before the repeat pass.
	 */
	protected final float lightningFadeInTime = 0.15f;
	protected final float lightningFadeOutTime = 0.05f;
	
	protected GL3DPlaneGraphicEngine lightningEngine;
	protected GL3DPlaneGraphicEngine hammerGlowEngine;
	protected Tween lightningTween;
	protected Tween lightningFlashTween;
	protected Tween hammerGlowTween;
	protected Tween hammerGlowFadeTween;
	/**
	 * Bounds passed to randomInRange after each strike to pick the next lightningInterval;
	 * randomInRange shows the values that actually result.
	 */
	protected float maxLightningInterval = 2.5f;
	protected float minLightningInterval = 0.25f;
	protected float lightningInterval = 1.5f;
	protected float lightningTimer = 0;
	protected boolean lightningActive = false;
	
	/**
	 * Sideways half-range and fixed height offset of the random point a bolt comes from, measured
	 * from the strike target.
	 */
	protected float strikeSpreadX = 35;
	protected float strikeSpreadY = 25;
	
	public ThorMiniController(Context context,
			GLGenericRenderer listener, CompositeLayer compositeLayer,
			TweenManager tweenManager) {
		super(context, listener, compositeLayer, tweenManager);
	}

	/**
	 * Fog engines must be found before createFogTweens and loadSettings use them. The thor,
	 * thor_background, thor_sky, thor_jet, thor_lightning and thor_hammer_glow engines are used
	 * later without null checks, so the scene must define those layers.
	 */
	@Override
	public void initScene(GLGenericRenderer listener) 
	{
		//Fog
		if (this.layer.findLayer("fog_1")!=null)
		{
			this.planeOne = (GL3DPlaneGraphicEngine)this.layer.findLayer("fog_1").getEngine();
		}
		if (this.layer.findLayer("fog_2")!=null)
		{
			this.planeTwo = (GL3DPlaneGraphicEngine)this.layer.findLayer("fog_2").getEngine();
		}
		if (this.layer.findLayer("fog_3")!=null)
		{
			this.planeThree = (GL3DPlaneGraphicEngine)this.layer.findLayer("fog_3").getEngine();
		}
		if (this.layer.findLayer("fog_4")!=null)
		{
			this.planeFour = (GL3DPlaneGraphicEngine)this.layer.findLayer("fog_4").getEngine();
		}
		if (this.layer.findLayer("fog_5")!=null)
		{
			this.planeFive = (GL3DPlaneGraphicEngine)this.layer.findLayer("fog_5").getEngine();
		}
		if (this.layer.findLayer("fog_6")!=null)
		{
			this.planeSix = (GL3DPlaneGraphicEngine)this.layer.findLayer("fog_6").getEngine();
		}
		
		if (this.layer.findLayer("thor_sky")!=null)
		{
			skyEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("thor_sky").getEngine();
		}
		
		if (this.layer.findLayer("thor_hammer_glow")!=null)
		{
			this.hammerGlowEngine =  (GL3DPlaneGraphicEngine)this.layer.findLayer("thor_hammer_glow").getEngine();
			// The glow starts at the portrait target; onOrientationChanged moves it to the
			// landscape target when the device is in landscape.
			hammerGlowEngine.getBaseObject3D().setPosition(portraitStrikePos);
		}
		
		if (this.layer.findLayer("thor_lightning")!=null)
		{
			this.lightningEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("thor_lightning").getEngine();
		}
		
		//Effects
		//Jet
				if (this.layer.findLayer("thor_jet")!=null)
				{
					this.jetEngine = (GL3DPlaneGraphicEngine)this.layer.findLayer("thor_jet").getEngine();
				}
		
		if (this.layer.findLayer("thor")!=null)
		{
			this.thorEngine = (GLHeightMapPlaneGraphicEngine)this.layer.findLayer("thor").getEngine();
		}
		
		if (this.layer.findLayer("thor_background")!=null)
		{
			this.backgroundEngine = (GLHeightMapPlaneGraphicEngine)this.layer.findLayer("thor_background").getEngine();
		}
		
		
		
		createFogTweens();
		
		// Fog tint is applied after the fog engines are found; setFogTint does nothing while
		// planeOne is null.
		loadSettings(context.getSharedPreferences("marvel_settings", 0));
		
		
		// onOrientationChanged ignores this argument and reads the configuration itself.
		this.onOrientationChanged(context.getResources().getConfiguration().orientation);
		
		// Both timers start at zero, so the first jet launches once the frame scales add up to
		// jetInterval, and the first strike once they reach 1.5.
		this.jetTimer = 0;
		this.jetFlying = false;
		
		//Lightning
		this.lightningActive = false;
		this.lightningTimer = 0;
		// The bolt stays hidden between strikes; strikeLightning shows it and
		// lightningCompleteListener hides it again.
		this.lightningEngine.setHidden(true);
		this.lightningInterval = 1.5f;
		
		//hammer
		hammerGlowEngine.setAlpha(0);
		
		
	}

	@Override
	public void drawScene(GLGenericRenderer listener) 
	{
		
	}

	/**
	 * Each timer advances only while its effect is idle, so a wait is measured from the end of the
	 * last flight or strike. Example: with jetInterval 1 and a scale of 0.25 per frame, the fourth
	 * idle frame brings the timer to 1.0, resets it and launches the jet.
	 */
	@Override
	public void updateFrame(Context context, final GLGenericRenderer listener, final int direction, final int offset, final float scale) {
		super.updateFrame(context, listener, direction, offset, scale);
		
		if (!this.jetFlying)
		{
			jetTimer += scale;
			
			if (jetTimer>=jetInterval)
			{
				jetTimer = 0;
				//launch jet
				launchJet();
			}
		}
		
		if (!this.lightningActive)
		{
			lightningTimer += scale;
			if (lightningTimer>=lightningInterval)
			{
				lightningTimer = 0;
				this.strikeLightning();
			}
		}
		
	}
	
	/**
	 * Resets the jet to its start point at scale 1 before tweening, because the previous flight
	 * left it at (200, 120) with scale 25. Position and scale share one duration, so the jet grows
	 * as it crosses the scene. Only the position tween carries the completion callback.
	 */
	public void launchJet()
	{
		this.jetEngine.getBaseObject3D().setX(jetStartX);
		this.jetEngine.getBaseObject3D().setY(jetStartY);
		
		
		this.jetEngine.getBaseObject3D().setScaleX(1);
		this.jetEngine.getBaseObject3D().setScaleY(1);
		// Set before the tweens start so that updateFrame stops counting until jetCompleteListener
		// clears it.
		this.jetFlying = true;
				
		//Tween
		
		jetTween = Tween.to(this.jetEngine, GraphicEngineTweenAccessor.XY, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?jetDelayLandscape:jetDelayPortrait)
		.target(200, 120)
		.setCallback(jetCompleteListener)
		.start(tweenManager);
		
		jetFadeTween = Tween.to(this.jetEngine, GraphicEngineTweenAccessor.SCALE_XY, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE?jetDelayLandscape:jetDelayPortrait)
		.target(25,25)
		.start(tweenManager);
		
		tweens.add(jetTween);
		tweens.add(jetFadeTween);
		
	}

	@Override
	public void setPaused(boolean pause) 
	{


	}

	@Override
	public boolean onCommand(Context context, String action, int x, int y, int z,
			Bundle extras, boolean resultRequested) 
	{
		// This scene handles no commands.
		return false;
	}
	
	/**
	 * A click on the object named thor (case-insensitive) fires a strike at once, unless a strike
	 * is already running.
	 */
	@Override
	public void onObjectPicked(BaseObject3D object, String actionId) 
	{
		if (actionId.equalsIgnoreCase("click"))
		{
			if (object.getName().equalsIgnoreCase("thor") && !lightningActive)
			{
				//Trigger effect
				lightningTimer = 0;
				strikeLightning();
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {


	}

	/**
	 * Matches fog_color_list case-insensitively against eight colour names; any other value, and
	 * the missing-key default, gives white. fog_enable_box (default true) sets the inherited
	 * visible flag, which updateVisibility then applies.
	 */
	@Override
	public void loadSettings(SharedPreferences prefs) 
	{
		String value = prefs.getString("fog_color_list", "White");
		if (value.equalsIgnoreCase("White"))
		{
			this.setFogTint(LWPContants.WHITE);
		}
		else if (value.equalsIgnoreCase("Red"))
		{
			this.setFogTint(LWPContants.RED);
		}
		else if (value.equalsIgnoreCase("Blue"))
		{
			this.setFogTint(LWPContants.BLUE);
		}
		else if (value.equalsIgnoreCase("Green"))
		{
			this.setFogTint(LWPContants.GREEN);
		}
		else if (value.equalsIgnoreCase("Yellow"))
		{
			this.setFogTint(LWPContants.YELLOW);
		}
		else if (value.equalsIgnoreCase("Purple"))
		{
			this.setFogTint(LWPContants.PURPLE);
		}
		else if (value.equalsIgnoreCase("Pink"))
		{
			this.setFogTint(LWPContants.PINK);
		}
		else if (value.equalsIgnoreCase("Orange"))
		{
			this.setFogTint(LWPContants.ORANGE);
		}
		else
		{
			this.setFogTint(LWPContants.WHITE);
		}
		
		this.visible = prefs.getBoolean("fog_enable_box", true);
		this.updateVisibility();

	}
	
	/**
	 * Runs when the jet tween ends so updateFrame can count toward the next launch; both jet tweens
	 * are removed from tweens.
	 */
	protected final TweenCallback jetCompleteListener =
			new TweenCallback()
	{
		// Attached only to jetTween with the tween engine's default completion trigger, so it runs
		// once, when the jet reaches (200, 120).
		@Override
		public void onEvent(int type, BaseTween tween) 
		{
			jetFlying = false;
			jetTimer = 0;
			tweens.remove(jetTween);
			tweens.remove(jetFadeTween);
		}
	};
	
	
	/**
	 * Each engine is reset to its JSON initial position before the orientation offset is added, so
	 * repeated calls land on the same spot instead of drifting. Both the stored initial values and
	 * the live object are updated. Example: in landscape the background sits at JSON x - 15, y +
	 * 40 with scale 2; portrait restores the JSON position at scale 1.
	 */
	@Override
	public void onOrientationChanged(int orientation) 
	{
		
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			this.backgroundEngine.setInitialScaleX(2f);
			this.backgroundEngine.setInitialScaleY(2f);
			this.backgroundEngine.getBaseObject3D().setScale(2f, 2f, 1f);
			
			this.backgroundEngine.resetToJSONInitialPosition();
			this.backgroundEngine.setInitialPosX(backgroundEngine.getInitialPosX()-15);
			this.backgroundEngine.setInitialPosY(backgroundEngine.getInitialPosY()+40);
			this.backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			this.backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());			
			
			this.skyEngine.setInitialScaleX(1.7f);
			this.skyEngine.setInitialScaleY(1.7f);
			this.skyEngine.getBaseObject3D().setScale(1.7f, 1.7f, 1f);
			
			this.skyEngine.resetToJSONInitialPosition();
			this.skyEngine.setInitialPosX(skyEngine.getInitialPosX()-0);
			this.skyEngine.setInitialPosY(skyEngine.getInitialPosY()+10);			
			this.skyEngine.getBaseObject3D().setX(skyEngine.getInitialPosX());
			this.skyEngine.getBaseObject3D().setY(skyEngine.getInitialPosY());
			
			this.lightningEngine.setInitialScaleX(1.2f);
			this.lightningEngine.setInitialScaleY(1.2f);
			this.lightningEngine.getBaseObject3D().setScale(1.2f, 1.2f, 1f);
			
			
			this.hammerGlowEngine.setInitialScaleX(1.4f);
			this.hammerGlowEngine.setInitialScaleY(1.4f);
			this.hammerGlowEngine.getBaseObject3D().setScale(1.4f, 1.4f, 1f);
			
			// The hammer glow takes absolute strike positions rather than JSON offsets, so it sits
			// where strikeLightning aims in this orientation.
			this.hammerGlowEngine.setInitialPosX(this.landscapeStrikePos.x);
			this.hammerGlowEngine.setInitialPosY(this.landscapeStrikePos.y);
			this.hammerGlowEngine.getBaseObject3D().setX(this.landscapeStrikePos.x);
			this.hammerGlowEngine.getBaseObject3D().setY(this.landscapeStrikePos.y);
			
			this.thorEngine.setInitialScaleX(1.4f);
			this.thorEngine.setInitialScaleY(1.4f);
			this.thorEngine.getBaseObject3D().setScale(1.4f, 1.4f, 1f);
			
			this.thorEngine.resetToJSONInitialPosition();
			this.thorEngine.setInitialPosX(this.thorEngine.getInitialPosX()-40);
			this.thorEngine.setInitialPosY(this.thorEngine.getInitialPosY()-7);
			this.thorEngine.getBaseObject3D().setX(this.thorEngine.getInitialPosX());
			this.thorEngine.getBaseObject3D().setY(this.thorEngine.getInitialPosY());
			
			//Effects
			this.jetEngine.setInitialScaleX(1.5f);
			this.jetEngine.setInitialScaleY(1.5f);
			this.jetEngine.getBaseObject3D().setScale(1.5f, 1.5f, 1f);
			
			
		}
		else //Portrait
		{
			this.backgroundEngine.setInitialScaleX(1f);
			this.backgroundEngine.setInitialScaleY(1f);
			this.backgroundEngine.getBaseObject3D().setScale(1f, 1f, 1f);
			this.backgroundEngine.resetToJSONInitialPosition();
			this.backgroundEngine.setInitialPosX(backgroundEngine.getInitialPosX()-0);
			this.backgroundEngine.setInitialPosY(backgroundEngine.getInitialPosY()+0);
			this.backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			this.backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
			
			
			this.skyEngine.setInitialScaleX(1f);
			this.skyEngine.setInitialScaleY(1f);
			this.skyEngine.getBaseObject3D().setScale(1f, 1f, 1f);
			
			this.skyEngine.resetToJSONInitialPosition();
			this.skyEngine.setInitialPosX(skyEngine.getInitialPosX()-0);
			this.skyEngine.setInitialPosY(skyEngine.getInitialPosY()+0);			
			this.skyEngine.getBaseObject3D().setX(skyEngine.getInitialPosX());
			this.skyEngine.getBaseObject3D().setY(skyEngine.getInitialPosY());
			
			//Effects
			this.jetEngine.setInitialScaleX(1f);
			this.jetEngine.setInitialScaleY(1f);
			this.jetEngine.getBaseObject3D().setScale(1f, 1f, 1f);
			
			
			
			this.thorEngine.resetToJSONInitialPosition();
			this.thorEngine.getBaseObject3D().setX(this.thorEngine.getInitialPosX());
			this.thorEngine.getBaseObject3D().setY(this.thorEngine.getInitialPosY());
			this.thorEngine.setInitialScaleX(1f);
			this.thorEngine.setInitialScaleY(1f);
			this.thorEngine.getBaseObject3D().setScale(1f, 1f, 1f);
			
			this.lightningEngine.setInitialScaleX(1f);
			this.lightningEngine.setInitialScaleY(1f);
			this.lightningEngine.getBaseObject3D().setScale(1f, 1f, 1f);
			
			this.hammerGlowEngine.setInitialScaleX(1f);
			this.hammerGlowEngine.setInitialScaleY(1f);
			this.hammerGlowEngine.getBaseObject3D().setScale(1f, 1f, 1f);
			
			this.hammerGlowEngine.setInitialPosX(this.portraitStrikePos.x);
			this.hammerGlowEngine.setInitialPosY(this.portraitStrikePos.y);
			this.hammerGlowEngine.getBaseObject3D().setX(this.portraitStrikePos.x);
			this.hammerGlowEngine.getBaseObject3D().setY(this.portraitStrikePos.y);
			
		}
	}

	
	 /**
	  * Starts endless fog loops on all six planes, with durations from 2 to 9. repeat(-1, 0f)
	  * replays each tween from its starting value with no pause. So planeOne slides 15 right and
	  * planeTwo slides 15 left, then each jumps back every cycle.
	  */
	 public void createFogTweens()
	    {
	    		Tween fog16Scale = Tween.to(this.planeOne, GraphicEngineTweenAccessor.ALPHA, 3f)
					.target(0.5f)
						.repeat(-1, 0f);
				
	    		tweens.add(fog16Scale.start(tweenManager));
				
				Tween fog16Move = Tween.to(this.planeOne, GraphicEngineTweenAccessor.X, 3f)
						.targetRelative(15f)
						.repeat(-1, 0f);
			
				tweens.add(fog16Move.start(tweenManager));
				
				Tween fog18Scale = Tween.to(this.planeTwo, GraphicEngineTweenAccessor.ALPHA, 9f)
						.target(0.6f)
							.repeat(-1, 0f);

				tweens.add(fog18Scale.start(tweenManager));
				
				Tween fog18Move = Tween.to(this.planeTwo, GraphicEngineTweenAccessor.X, 9f)
							.targetRelative(-15f)
							.repeat(-1, 0f);

				tweens.add(fog18Move.start(tweenManager));
				
				Tween fog14Scale = Tween.to(this.planeFive, GraphicEngineTweenAccessor.ALPHA, 6f)
						.target(0.55f)
							.repeat(-1, 0f);

				tweens.add(fog14Scale.start(tweenManager));
				
				Tween fog12Scale = Tween.to(this.planeSix, GraphicEngineTweenAccessor.ALPHA, 8f)
						.target(0.6f)
							.repeat(-1, 0f);

				tweens.add(fog12Scale.start(tweenManager));
				
				
			
				Tween fog10Scale = Tween.to(this.planeThree, GraphicEngineTweenAccessor.ALPHA, 2f)
						.target(0.55f)
							.repeat(-1, 0f);

				tweens.add(fog10Scale.start(tweenManager));
				
				Tween fog0Scale = Tween.to(this.planeFour, GraphicEngineTweenAccessor.ALPHA, 4f)
						.target(0.6f)
							.repeat(-1, 0f);

				tweens.add(fog0Scale.start(tweenManager));
				
	    }
	 
	 public void setFogTint(final Number3D tint)
	 {
		 // Only planeOne is checked; the other five fog engines are expected to be present
		 // whenever it is.
		 if (planeOne!=null)
		 {
			 planeOne.setTint(tint);
			 planeTwo.setTint(tint);
			 planeThree.setTint(tint);
			 planeFour.setTint(tint);
			 planeFive.setTint(tint);
			 planeSix.setTint(tint);
		 }
		 
		 

	 }

	/**
	 * After the inherited stopTweens runs, clears this class's references to the jet and lightning
	 * tweens.
	 */
	@Override
	public void stopTweens() 
	{
		super.stopTweens();
		this.jetTween = null;
		this.jetFadeTween = null;
		
		this.lightningTween = null;
		this.lightningFlashTween = null;
		this.hammerGlowTween = null;
		this.hammerGlowFadeTween = null;
	}
	
	 
	 /**
	  * Picks a random source point strikeSpreadY above the orientation's target and up to
	  * strikeSpreadX to either side. It then aims, places and animates the bolt from that point.
	  * Example in portrait: x comes from -43 upward in whole steps, and y is 35 + 25 = 60. A
	  * source straight above gives angleBetween 90 and a rotation of 0.
	  */
	 public void strikeLightning()
		{
			// Set first so that updateFrame and taps on Thor cannot start a second strike while this
			// one runs.
			this.lightningActive = true;
			
			Number3D targetPos = null;
			
			
			if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			{
				targetPos = portraitStrikePos;
				strikeSpreadX = 35;
				strikeSpreadY = 25;
			}
			else 
			{
				targetPos = landscapeStrikePos;
				strikeSpreadX = 35;
				strikeSpreadY = 25;
			}
			
			Number3D randomStrikePos = new Number3D(this.randomInRange(targetPos.x-strikeSpreadX, targetPos.x+strikeSpreadX), targetPos.y + strikeSpreadY, targetPos.z);
			float angleBetweenPoints = angleBetween(new Number3D(targetPos), new Number3D(randomStrikePos));
			
			//Scoot lightning towards strike pos
			Number3D strikePositon = new Number3D();
			// The unit vector from the target toward the source, scaled by half the plane scale,
			// shifts the bolt's centre from the target toward its source.
			strikePositon = randomStrikePos.subtract(targetPos);
			strikePositon.normalize();
			
			strikePositon.multiply(this.lightningEngine.getPlaneScale()*0.5f);
			this.lightningEngine.getBaseObject3D().setX(targetPos.x+strikePositon.x);
			this.lightningEngine.getBaseObject3D().setY(targetPos.y+strikePositon.y);
			
			// The source is always above the target, so the angle lies strictly between 0 and 180
			// and the rotation stays between -90 and 90.
			this.lightningEngine.getBaseObject3D().setRotZ(angleBetweenPoints-90);
			
			//Random lightning texture sequence
			Random rand = new Random();
			// The starting texture is random; the flash tween later switches to a different index.
			this.lightningEngine.setCurrentTexture(rand.nextInt(this.lightningEngine.getTextures().size()));
			
			this.lightningEngine.setDirty(true);
			
			int targetLightningTextureIndex = rand.nextInt(this.lightningEngine.getTextures().size());;
			
			// Forces the second texture to differ from the first. Example: with 3 textures and
			// both picks at 2, it becomes 3 and wraps to 0. With a single texture it wraps back to
			// 0 and matches.
			if (targetLightningTextureIndex == this.lightningEngine.getCurrentTextureIndex())
			{
				targetLightningTextureIndex++;
				if (targetLightningTextureIndex>=this.lightningEngine.getTextures().size())
				{
					targetLightningTextureIndex = 0;
				}
			}
			
			lightningEngine.setHidden(false);
			
			this.hammerGlowEngine.setAlpha(0.7f);
			
			// Fades the bolt in over lightningFadeInTime, then replays once after a
			// lightningFadeOutTime pause. The callback, on the default completion trigger, fires
			// after the second pass, about 0.35 in all.
			this.lightningTween = 
					Tween.to(this.lightningEngine, GraphicEngineTweenAccessor.HIDE, lightningFadeInTime)
					.target(1f)
					.repeat(1, lightningFadeOutTime)
					.setCallback(this.lightningCompleteListener)
					.start(tweenManager);
			// A zero-length tween, delayed by the fade-in time, swaps to the second texture just
			// as the first pass ends.
			this.lightningFlashTween = Tween.to(this.lightningEngine, GraphicEngineTweenAccessor.TEXTURE_INDEX, 0f)
					.target(targetLightningTextureIndex)
					.delay(lightningFadeInTime)
					.start(tweenManager);
			
			// Stops glow tweens left from an earlier strike. The 1.05 glow fade outlasts the
			// roughly 0.35 bolt, so the next strike can begin before that fade ends.
			tweenManager.killTarget(this.hammerGlowEngine);
			
			// The glow was set to 0.7 above; this fades it toward 0, while hammerGlowFadeTween
			// sets it to 0.8 once the fade-in time has passed.
			this.hammerGlowTween = Tween.to(this.hammerGlowEngine, GraphicEngineTweenAccessor.ALPHA, 1.0500001f)
					.target(0f)
					.start(tweenManager);
			
			this.hammerGlowFadeTween = Tween.to(this.hammerGlowEngine, GraphicEngineTweenAccessor.ALPHA, 0)
					.target(0.8f)
					.delay(lightningFadeInTime)
					.start(tweenManager);
			

			
			this.tweens.add(lightningTween);
			this.tweens.add(lightningFlashTween);
			this.tweens.add(hammerGlowTween);
			this.tweens.add(hammerGlowFadeTween);
		}
	 
	 
	 /**
	  * Returns min plus a whole number from 0 up to, but not reaching, max - min + 1. Example:
	  * (0.25, 2.5) spans 3.25, so the result is 0.25, 1.25, 2.25 or 3.25.
	  */
	 public float randomInRange(float min, float max)
		{
			return (int)(Math.random() * (max-min +1)) + min; 
		}
	 
	 /**
	  * Angle in degrees of the XY vector from from to to, taken from atan2, so it lies in -180 to
	  * 180; z is ignored. Example: (0, 0) to (0, 25) gives 90.
	  */
	 public float angleBetween(Number3D from, Number3D to)
		{
		    float vectorXPos = to.x - from.x;
		    float vectorYPos = to.y - from.y;

		    //Calculate angle in degrees
		    float angleInDegrees = (float) Math.toDegrees(Math.atan2(vectorYPos, vectorXPos));

		    return angleInDegrees;
		}
	 
	 /**
	  * Runs when the bolt tween ends: hides the bolt, picks a fresh random wait before the next
	  * strike and drops the strike tweens from tweens.
	  */
	 protected final TweenCallback lightningCompleteListener =
				new TweenCallback()
		{
			// Attached only to lightningTween, so it runs once per strike, after both fade passes.
			// Until it runs, lightningActive blocks both timed and tapped strikes.
			@Override
			public void onEvent(int type, BaseTween tween) 
			{
				lightningActive = false;
				lightningTimer = 0;
				lightningEngine.setHidden(true);
				lightningInterval = randomInRange(minLightningInterval, maxLightningInterval);
				tweens.remove(lightningTween);
				tweens.remove(lightningFlashTween);
				tweens.remove(hammerGlowTween);
				tweens.remove(hammerGlowFadeTween);
			}
		};
}
