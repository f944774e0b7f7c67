/*
 * Drives an animated scene on top of MiniScenarioController: initScene fetches plane engines from
 * the composite layer by name, starts endless fog tweens, applies the stored fog tint and
 * visibility, and scales the background, clouds and bird flocks for the current orientation. Each
 * frame, updateFrame counts time toward two recurring effects, a falling, spinning boulder with a
 * blurred copy and a bird flock crossing the screen, and starts one when its interval has passed
 * while none of that kind is running. BoulderDoneListener and BirdDoneListener write this
 * controller's fields when a tween ends, clearing the flag and timer, which re-arms the countdown.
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

public class HulkMiniController extends MiniScenarioController
{
	protected GL3DPanningPlaneGraphicEngine cloudsEngine;
	protected GLHeightMapPlaneGraphicEngine backgroundEngine;
	protected GLHeightMapPlaneGraphicEngine hulkPlane;
	protected GL3DPlaneAnimationGraphicEngine birdFlock1, birdFlock3, birdFlock6;
	protected GL3DPlaneGraphicEngine boulderPlane, boulderBlurPlane;
	
	protected float boulderTimer;
	protected float birdTimer;

	/**
	 * Flocks in the order their layers were found in initScene (1, 3, 6); showRandomBird indexes
	 * into this list, so it must not be empty when that runs.
	 */
	protected ArrayList<GL3DPlaneAnimationGraphicEngine> birds = new ArrayList<GL3DPlaneAnimationGraphicEngine>();
	/**
	 * Index of the flock shown last; it starts at 0, so the first pick skips flock 0 whenever
	 * there are two or more flocks.
	 */
	protected int birdIndex = 0;
	/**
	 * Seconds of idle time between one flock finishing and the next one starting.
	 */
	protected float birdInterval = 0.1f;
	protected boolean birdAnimating = false;
	protected Tween birdTween;
	/**
	 * Used as the bird tween's duration in seconds, chosen by orientation in showRandomBird.
	 */
	protected float birdHeightLandscape = 35.5f;
	protected float birdHeightPortrait = 40.0f;
	
	/**
	 * Idle seconds between the end of one boulder fall and the start of the next.
	 */
	protected float boulderInterval = 4f;
	/**
	 * Half-widths of the random start x band, narrow in portrait and wide in landscape.
	 */
	protected float boulderRangeNarrow = 40.0f;
	protected float boulderRangeWide = 100.0f;
	/**
	 * Subtracted from the random start x, and doubled to give the fixed end x of 100.
	 */
	protected float boulderOffsetX = 50.0f;
	/**
	 * Start y of the fall; the Y tweens end at the negated value, -250.
	 */
	protected float boulderY = 250.0f;
	protected float boulderDuration = 15;
	protected boolean boulderAnimating = false;

	/**
	 * The five tweens of the boulder currently falling; BoulderDoneListener empties it.
	 */
	protected ArrayList<Tween> boulderTweens = new ArrayList<Tween>();

	protected final TweenCallback boulderDoneListener = new BoulderDoneListener(this);
	protected final TweenCallback birdDoneListener = new BirdDoneListener(this);

	public HulkMiniController(Context context, GLGenericRenderer renderer, CompositeLayer layer, TweenManager tweenManager)
	{
		super(context, renderer, layer, tweenManager);
	}

	@Override
	public void initScene(GLGenericRenderer renderer)
	{
		// Each engine is fetched by layer name and cast to its expected type; a missing layer
		// leaves the field null, while a layer holding another engine type throws
		// ClassCastException.
		if (layer.findLayer("fog_1") != null)
		{
			planeOne = (GL3DPlaneGraphicEngine) layer.findLayer("fog_1").getEngine();
		}
		if (layer.findLayer("fog_2") != null)
		{
			planeTwo = (GL3DPlaneGraphicEngine) layer.findLayer("fog_2").getEngine();
		}
		if (layer.findLayer("fog_3") != null)
		{
			planeThree = (GL3DPlaneGraphicEngine) layer.findLayer("fog_3").getEngine();
		}
		if (layer.findLayer("fog_4") != null)
		{
			planeFour = (GL3DPlaneGraphicEngine) layer.findLayer("fog_4").getEngine();
		}
		if (layer.findLayer("fog_5") != null)
		{
			planeFive = (GL3DPlaneGraphicEngine) layer.findLayer("fog_5").getEngine();
		}
		if (layer.findLayer("fog_6") != null)
		{
			planeSix = (GL3DPlaneGraphicEngine) layer.findLayer("fog_6").getEngine();
		}
		if (layer.findLayer("hulk") != null)
		{
			hulkPlane = (GLHeightMapPlaneGraphicEngine) layer.findLayer("hulk").getEngine();
		}
		if (layer.findLayer("hulk_background") != null)
		{
			backgroundEngine = (GLHeightMapPlaneGraphicEngine) layer.findLayer("hulk_background").getEngine();
		}
		if (layer.findLayer("hulk_boulder") != null)
		{
			boulderPlane = (GL3DPlaneGraphicEngine) layer.findLayer("hulk_boulder").getEngine();
		}
		if (layer.findLayer("hulk_boulder_blur") != null)
		{
			boulderBlurPlane = (GL3DPlaneGraphicEngine) layer.findLayer("hulk_boulder_blur").getEngine();
		}
		if (layer.findLayer("hulk_clouds") != null)
		{
			cloudsEngine = (GL3DPanningPlaneGraphicEngine) layer.findLayer("hulk_clouds").getEngine();
		}
		// Flocks are appended only if their layer exists, so birds holds between zero and three
		// engines.
		if (layer.findLayer("hulk_birds_1") != null)
		{
			birdFlock1 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("hulk_birds_1").getEngine();
			birds.add(birdFlock1);
		}
		if (layer.findLayer("hulk_birds_3") != null)
		{
			birdFlock3 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("hulk_birds_3").getEngine();
			birds.add(birdFlock3);
		}
		if (layer.findLayer("hulk_birds_6") != null)
		{
			birdFlock6 = (GL3DPlaneAnimationGraphicEngine) layer.findLayer("hulk_birds_6").getEngine();
			birds.add(birdFlock6);
		}
		startFogTweens();

		// Settings are read after the lookups because setFogTint acts on the fog planes found
		// above.
		final SharedPreferences prefs = context.getSharedPreferences("marvel_settings", 0);
		loadSettings(prefs);

		// onOrientationChanged dereferences backgroundEngine and cloudsEngine directly, so the
		// hulk_background and hulk_clouds layers are required.
		onOrientationChanged(context.getResources().getConfiguration().orientation);

		// Both effects start idle, so the first boulder appears after boulderInterval and the
		// first flock after birdInterval.
		boulderTimer = 0;
		boulderAnimating = false;
		birdTimer = 0;
		birdAnimating = false;
	}

	@Override
	public void drawScene(GLGenericRenderer renderer)
	{

	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int i1, int i2, float deltaTime)
	{
		super.updateFrame(context, renderer, i1, i2, deltaTime);

		{
			// Each timer grows only while its effect is idle, and the done listeners reset it to
			// zero, so the interval counts from the end of the last run. With deltaTime 0.016, the
			// boulder starts on about the 250th idle frame, when the sum reaches 4.
			if (boulderAnimating == false)
			{
				boulderTimer += deltaTime;

				if (boulderTimer >= boulderInterval)
				{
					boulderTimer = 0f;
					startBoulderTween();
				}
			}

			if (birdAnimating == false)
			{
				birdTimer += deltaTime;

				if (birdTimer >= birdInterval)
				{
					birdTimer = 0f;
					showRandomBird();
				}
			}
		}
	}

	public void showRandomBird()
	{
		Random generator = new Random();
		// nextInt throws IllegalArgumentException when birds is empty, so at least one flock layer
		// must exist.
		int num = generator.nextInt(birds.size());
		
		// avoid showing the same flock twice in a row
		if(birdIndex == num)
		{
			// A repeat moves to the next flock, wrapping past the end: with three flocks and
			// birdIndex 2, a draw of 2 becomes 0. With a single flock the wrap returns 0 again, so
			// that flock repeats.
			int mid = num + 1;
			
			if(mid > birds.size() - 1)
			{
				num = 0;
			}
			else
			{
				num = mid;
			}
		}
		
		birdIndex = num;
		
		// The flock is made visible and placed at the left start point (-300, -30) before its
		// tween begins.
		birds.get(birdIndex).setAlpha(1.0f);
		birds.get(birdIndex).getBaseObject3D().setX(-300f);
		birds.get(birdIndex).getBaseObject3D().setY(-30f);
		
		birdAnimating = true;
		// The tween moves X and Y together from (-300, -30) to (400, 150) over birdHeightLandscape
		// or birdHeightPortrait seconds, read from the current configuration; birdDoneListener
		// hides the flock at the end.
		birdTween = Tween.to(birds.get(birdIndex), GraphicEngineTweenAccessor.XY, ((context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? birdHeightLandscape : birdHeightPortrait)).target(400f, 150f).setCallback(birdDoneListener).start(tweenManager);
		// Kept in the inherited tweens list so BirdDoneListener can remove it when the flight
		// ends.
		tweens.add(birdTween);
	}

	@Override
	public void setPaused(boolean paused)
	{

	}

	@Override
	public boolean onCommand(Context context, String action, int x, int y, int z, Bundle extras, boolean e)
	{
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D picked, String otherExtras)
	{

	}

	@Override
	public void loadSettings(SharedPreferences prefs)
	{
		// The stored name is matched case-insensitively; a missing key or any unlisted name gives
		// white.
		String fogColor = prefs.getString("fog_color_list", "White");

		if (fogColor.equalsIgnoreCase("White"))
		{
			setFogTint(LWPContants.TINT_WHITE);
		}
		else if(fogColor.equalsIgnoreCase("Red"))
		{
			setFogTint(LWPContants.TINT_RED);
		}
		else if(fogColor.equalsIgnoreCase("Blue"))
		{
			setFogTint(LWPContants.TINT_BLUE);
		}
		else if(fogColor.equalsIgnoreCase("Green"))
		{
			setFogTint(LWPContants.TINT_GREEN);
		}
		else if(fogColor.equalsIgnoreCase("Yellow"))
		{
			setFogTint(LWPContants.TINT_YELLOW);
		}
		else if(fogColor.equalsIgnoreCase("Purple"))
		{
			setFogTint(LWPContants.TINT_PURPLE);
		}
		else if(fogColor.equalsIgnoreCase("Pink"))
		{
			setFogTint(LWPContants.TINT_PINK);
		}
		else if(fogColor.equalsIgnoreCase("Orange"))
		{
			setFogTint(LWPContants.TINT_ORANGE);			
		}
		else
		{
			setFogTint(LWPContants.TINT_WHITE);
		}

		// Fog shows by default when the checkbox preference was never saved.
		visible = prefs.getBoolean("fog_enable_box", true);
		updateVisibility();
	}

	@Override
	public void onOrientationChanged(int newOrientation)
	{		
		// The newOrientation argument is not read; the current configuration decides, as in
		// startBoulderTween and showRandomBird.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape scales the background, clouds and each flock by 1.7, stored as the initial
			// scale and also set on the object.
			backgroundEngine.setInitialScaleX(1.7f);
			backgroundEngine.setInitialScaleY(1.7f);
			backgroundEngine.getBaseObject3D().setScale( 1.7f, 1.7f, 1.0f );
			// Offsets are added to the initial position as it stands after this reset, then copied
			// to the object: landscape shifts the background by x -20 and y +20, portrait by x -30
			// and y -10.
			backgroundEngine.resetToJSONInitialPosition();
			backgroundEngine.setInitialPosX( backgroundEngine.getInitialPosX() - 20.0f );
			backgroundEngine.setInitialPosY( backgroundEngine.getInitialPosY() + 20.0f );
			backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
			
			cloudsEngine.setInitialScaleX(1.7f);
			cloudsEngine.setInitialScaleY(1.7f);
			cloudsEngine.getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			
			for(int x = 0; x < birds.size(); x++)
			{
				birds.get(x).setInitialScaleX(1.7f);
				birds.get(x).setInitialScaleY(1.7f);
				birds.get(x).getBaseObject3D().setScale(1.7f, 1.7f, 1.0f);
			}
		}
		else
		{
			// Portrait restores unit scale for the same engines.
			backgroundEngine.setInitialScaleX(1.0f);
			backgroundEngine.setInitialScaleY(1.0f);
			backgroundEngine.getBaseObject3D().setScale( 1.0f, 1.0f, 1.0f );
			backgroundEngine.resetToJSONInitialPosition();
			backgroundEngine.setInitialPosX( backgroundEngine.getInitialPosX() - 30.0f );
			backgroundEngine.setInitialPosY( backgroundEngine.getInitialPosY() - 10.0f );
			backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
			
			cloudsEngine.setInitialScaleX(1.0f);
			cloudsEngine.setInitialScaleY(1.0f);
			cloudsEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			for(int x = 0; x < birds.size(); x++)
			{
				birds.get(x).setInitialScaleX(1.0f);
				birds.get(x).setInitialScaleY(1.0f);
				birds.get(x).getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{

	}

	public void startBoulderTween()
	{
		// Start x is a whole number drawn from the orientation's band and shifted by
		// -boulderOffsetX: portrait gives -90 to -10, landscape -150 to 50. The blur plane sits
		// 12.5 to the left of the boulder.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			boulderPlane.getBaseObject3D().setX(randomInRange(-boulderRangeWide, boulderRangeWide) - boulderOffsetX);
			boulderBlurPlane.getBaseObject3D().setX(boulderPlane.getBaseObject3D().getX() - 12.5f);
		}
		else
		{
			boulderPlane.getBaseObject3D().setX(randomInRange(-boulderRangeNarrow, boulderRangeNarrow) - boulderOffsetX);
			boulderBlurPlane.getBaseObject3D().setX(boulderPlane.getBaseObject3D().getX() - 12.5f);
		}

		boulderPlane.getBaseObject3D().setY(boulderY);
		// The blur copy starts at a higher y than the boulder, by 1.25 times the boulder plane's
		// scale.
		boulderBlurPlane.getBaseObject3D().setY(boulderY + (boulderPlane.getPlaneScale() * 1.25f));

		// All five tweens share boulderDuration, and only the boulder's Y tween carries
		// boulderDoneListener, so that callback marks the end of the whole fall.
		boulderAnimating = true;
		boulderTweens.add(Tween.to(boulderPlane, GraphicEngineTweenAccessor.Y, boulderDuration).target(-boulderY).setCallback(boulderDoneListener).start(tweenManager));
		boulderTweens.add(Tween.to(boulderBlurPlane, GraphicEngineTweenAccessor.Y, boulderDuration).target(-boulderY).start(tweenManager));
		boulderTweens.add(Tween.to(boulderPlane, GraphicEngineTweenAccessor.X, boulderDuration).target(boulderOffsetX * 2).start(tweenManager));
		boulderTweens.add(Tween.to(boulderBlurPlane, GraphicEngineTweenAccessor.X, boulderDuration).target(boulderOffsetX * 2).start(tweenManager));
		// The spin is relative, adding 1000 to the current Z rotation; BoulderDoneListener sets it
		// back to 0 so the next fall starts unrotated.
		boulderTweens.add(Tween.to(boulderPlane, GraphicEngineTweenAccessor.ROT_Z, boulderDuration).targetRelative(1000f).start(tweenManager));

		// Each tween is also added to the inherited tweens list; BoulderDoneListener removes them
		// from there when the fall ends.
		for (int x = 0; x < boulderTweens.size(); x++)
		{
			tweens.add(boulderTweens.get(x));			
		}
	}

	/**
	 * Each fog plane tweens its alpha toward its own target over a different duration, from 2 to 9
	 * seconds, so the layers pulse out of step; planeOne and planeTwo also drift 15 units in
	 * opposite x directions.
	 */
	public void startFogTweens()
	{
		// -1 repeats forever
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3f).target(0.5f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3f).targetRelative(15).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9f).target(0.6f).repeat(-1, 0f).start(tweenManager));
		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9f).targetRelative(-15).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6f).target(0.55f).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8f).target(0.6f).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2f).target(0.55f).repeat(-1, 0f).start(tweenManager));

		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4f).target(0.6f).repeat(-1, 0f).start(tweenManager));
	}

	/**
	 * Called from loadSettings with one of the LWPContants tints, and applies that tint to all six
	 * fog planes.
	 */
	public void setFogTint(Number3D value)
	{
		// Only planeOne is checked; the other five are assumed present whenever it is.
		if (planeOne != null)
		{
			planeOne.setTint(value);
			planeTwo.setTint(value);
			planeThree.setTint(value);
			planeFour.setTint(value);
			planeFive.setTint(value);
			planeSix.setTint(value);
		}
	}	

	public float randomInRange(float min, float max) 
	{
		// The cast truncates, so for whole bounds the result is a whole number from min to max
		// inclusive. For -40 and 40 the span is 81, Math.random() * 81 lies in [0, 81), the cast
		// gives 0 to 80, and adding -40 gives -40 to 40.
		return (int)(Math.random() * ((max - min) + 1)) + min;
	}
	
	@Override
	public void stopTweens() 
	{
		super.stopTweens();
		
		// After the superclass stops its tweens, the boulder list and the bird tween reference are
		// dropped too.
		boulderTweens.clear();
		birdTween = null;
	}
}
