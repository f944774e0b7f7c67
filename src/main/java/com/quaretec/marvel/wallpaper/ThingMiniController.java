/*
 * Runs a Thing scene for a live wallpaper. initScene looks up named layers of the shared root
 * layer, keeps their graphic engines in fields, starts endless fog tweens, applies the saved fog
 * colour and visibility, then scales and places the planes for the current orientation. Each
 * offset change may drop a boulder, which a group of tweens moves down and sideways while spinning
 * it. Every tween is added to the inherited tweens list, and the boulder ones are also kept in
 * boulderTweens so the finish callback can remove just those. boulderFalling is set while a drop
 * runs and blocks a second drop until that callback clears it.
 */
package com.quaretec.marvel.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.syvavo.livewallpaper.scenario.CompositeLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;
import com.quaretec.marvel.graphic.GL3DPanningPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GL3DPlaneGraphicEngine;
import com.quaretec.marvel.graphic.GLHeightMapPlaneGraphicEngine;
import com.quaretec.marvel.util.LWPContants;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.math.Number3D;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * The Class ThingMiniController.
 *
 */
public class ThingMiniController extends MiniScenarioController {
	/**
	 * Engines of the scene layers, assigned in initScene only when the named layer is found;
	 * otherwise the field keeps its null default.
	 */
	protected GL3DPlaneGraphicEngine          backgroundPlane;
	protected GL3DPlaneGraphicEngine          debrisPlane;
        protected GL3DPlaneGraphicEngine          sparksPlane;
	protected GL3DPanningPlaneGraphicEngine   smokePlane;
	protected GLHeightMapPlaneGraphicEngine   heightMapPlane;
	protected GL3DPlaneGraphicEngine          boulderPlane;
	protected GL3DPlaneGraphicEngine          boulderBlurPlane;

	protected float backgroundBaseScale  = 4.0f;

	// Boulder paramters
	protected float   boulderRangeX        = 40.0f;
	/**
	 * Half-width of the random start range in landscape; portrait uses boulderRangeX instead.
	 */
	protected float   boulderMaxX        = 100.0f;
	/**
	 * Subtracted from the random X at the start and doubled as the relative X travel, so with 40
	 * each drop drifts 80 units to the right.
	 */
	protected float   boulderOffsetX     =  40.0f;
	/**
	 * A drop starts at this Y and ends at its negative.
	 */
	protected float   boulderStartY      = 100.0f;
	protected float   boulderDuration    =  2.0f;

	/**
	 * True from the start of a drop until boulderFinishedListener runs; startBoulderFall does
	 * nothing while it is set.
	 */
	protected boolean boulderFalling     = false;
	/**
	 * Tweens of the current drop, held here as well as in tweens so they can be removed from that
	 * list as a group.
	 */
	protected ArrayList boulderTweens    = new ArrayList();

	/**
	 * Set only on the boulder's Y tween, so it runs once per drop. It puts the boulder's Z
	 * rotation back to 0 after the spin, takes this drop's tweens out of the shared list, empties
	 * boulderTweens and allows the next drop.
	 */
	protected final TweenCallback boulderFinishedListener = new TweenCallback()
	{
		@Override
		public void onEvent(int type, BaseTween source)
		{
			boulderFalling = false;
			boulderPlane.getBaseObject3D().setRotZ(0.0f);

			// Only this drop's tweens leave the shared list; the fog tweens stay in it.
			for (int i = 0; i < boulderTweens.size(); i++) {
				tweens.remove(boulderTweens.get(i));
			}
			boulderTweens.clear();
		}
	};

	/**
	 * Constructor
	 * @param context the context
	 * @param renderer  the renderer
	 * @param rootLayer  the root layer
	 * @param tweenManager  the tween manager
	 */
	public ThingMiniController(Context context, GLGenericRenderer renderer, CompositeLayer rootLayer, TweenManager tweenManager) {
		super(context, renderer, rootLayer, tweenManager);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		// Fog planes go into the inherited fields planeOne to planeSix, which addFogTweens and
		// setFogTint read.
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

		if (layer.findLayer("thing_background")!= null) {
			backgroundPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thing_background").getEngine();
		}
		if (layer.findLayer("thing")!= null) {
			heightMapPlane = (GLHeightMapPlaneGraphicEngine) layer.findLayer("thing").getEngine();
		}	
		if (layer.findLayer("thing_smoke")!= null) {
			smokePlane = (GL3DPanningPlaneGraphicEngine) layer.findLayer("thing_smoke").getEngine();
		}
		// resetToJSONInitialPosition restores the engine's stored initial position, and the next
		// two lines copy it onto the 3D object.
		if (layer.findLayer("thing_debris")!= null) {
			debrisPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thing_debris").getEngine();
			debrisPlane.resetToJSONInitialPosition();
			debrisPlane.getBaseObject3D().setX(debrisPlane.getInitialPosX());
			debrisPlane.getBaseObject3D().setY(debrisPlane.getInitialPosY());
		}
		if (layer.findLayer("thing_sparks")!= null) {
			sparksPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thing_sparks").getEngine();
			sparksPlane.resetToJSONInitialPosition();
			sparksPlane.getBaseObject3D().setX(sparksPlane.getInitialPosX());
			sparksPlane.getBaseObject3D().setY(sparksPlane.getInitialPosY());
		}
		if (layer.findLayer("thing_boulder")!= null) {
			boulderPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thing_boulder").getEngine();
		}	
		if (layer.findLayer("thing_boulder_blur")!= null) {
			boulderBlurPlane = (GL3DPlaneGraphicEngine) layer.findLayer("thing_boulder_blur").getEngine();
		}	

		// Order matters here: tweens start first, then saved settings are applied, then the
		// orientation layout.
		addFogTweens(); 
		
		// Mode 0 is Context.MODE_PRIVATE; loadSettings reads the fog keys from this file.
		SharedPreferences preferences = context.getSharedPreferences("marvel_settings",0);
		loadSettings(preferences);

		// The argument is not used; onOrientationChanged reads the configuration again itself.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		// No drop is in progress at start, so the first offset change can drop the boulder.
		boulderFalling = false;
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
	 * Maps fog_color_list to a tint, ignoring case. A missing key gives White, and any unlisted
	 * name, such as "Cyan", also falls back to white.
	 */
	@Override
	public void loadSettings(SharedPreferences preferences) {
		String fgcolor = preferences.getString("fog_color_list", "White");
		if (fgcolor.equalsIgnoreCase("White"))
		{
			setFogTint(LWPContants.WHITE);
		}
		else if (fgcolor.equalsIgnoreCase("Red"))
		{
			setFogTint(LWPContants.RED);
		}
		else if (fgcolor.equalsIgnoreCase("Blue"))
		{
			setFogTint(LWPContants.BLUE);
		}
		else if (fgcolor.equalsIgnoreCase("Green"))
		{
			setFogTint(LWPContants.GREEN);
		}
		else if (fgcolor.equalsIgnoreCase("Yellow"))
		{
			setFogTint(LWPContants.YELLOW);
		}
		else if (fgcolor.equalsIgnoreCase("Purple"))
		{
			setFogTint(LWPContants.PURPLE);
		}
		else if (fgcolor.equalsIgnoreCase("Pink"))
		{
			setFogTint(LWPContants.PINK);
		}
		else if (fgcolor.equalsIgnoreCase("Orange"))
		{
			setFogTint(LWPContants.ORANGE);
		}
		else
		{
			setFogTint(LWPContants.WHITE);
		}

		// A missing fog_enable_box key counts as enabled; updateVisibility then applies the flag.
		visible = preferences.getBoolean("fog_enable_box",true);
		updateVisibility();
	}	

	/**
	 * Chooses the layout from the current configuration, not from the argument. It uses the
	 * background, height map, debris, sparks and smoke planes without null checks, so initScene
	 * must have found all of them.
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, the height map's stored initial scale (1.175) and its object scale
			// (1.3) are set to different values.
			heightMapPlane.setInitialScaleX(1.175f);
			heightMapPlane.setInitialScaleY(1.175f);
			heightMapPlane.getBaseObject3D().setScale(1.3f,1.3f,1.0f);
			backgroundPlane.setInitialScaleX(1.7f);
			backgroundPlane.setInitialScaleY(1.7f);
			backgroundPlane.getBaseObject3D().setScale(1.7f,1.7f,1.0f);

			// Resetting to the JSON position first stops the +40 from adding up: a JSON Y of 10
			// gives 50 on every landscape call, never 90.
			backgroundPlane.resetToJSONInitialPosition();
			backgroundPlane.setInitialPosY(backgroundPlane.getInitialPosY()+40.0f);
			backgroundPlane.getBaseObject3D().setY(backgroundPlane.getInitialPosY());

			debrisPlane.setInitialScaleX(1.7f);
			debrisPlane.setInitialScaleY(1.7f);
			debrisPlane.getBaseObject3D().setScale(1.7f,1.7f,1.0f);
			sparksPlane.setInitialScaleX(1.7f);
			sparksPlane.setInitialScaleY(1.7f);
			sparksPlane.getBaseObject3D().setScale(1.7f,1.7f,1.0f);
			smokePlane.setInitialScaleX(1.7f);
			smokePlane.setInitialScaleY(1.7f);
			smokePlane.getBaseObject3D().setScale(1.7f,1.7f,1.0f);
		}
		else { // Reset
			// In any other orientation, all five planes go back to scale 1 and the background
			// returns to its JSON X and Y, which undoes the landscape lift.
			backgroundPlane.setInitialScaleX(1.0f);
			backgroundPlane.setInitialScaleY(1.0f);
			backgroundPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);

			backgroundPlane.resetToJSONInitialPosition();
			backgroundPlane.getBaseObject3D().setX(backgroundPlane.getInitialPosX());
			backgroundPlane.getBaseObject3D().setY(backgroundPlane.getInitialPosY());

			debrisPlane.setInitialScaleX(1.0f);
			debrisPlane.setInitialScaleY(1.0f);
			debrisPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			sparksPlane.setInitialScaleX(1.0f);
			sparksPlane.setInitialScaleY(1.0f);
			sparksPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			smokePlane.setInitialScaleX(1.0f);
			smokePlane.setInitialScaleY(1.0f);
			smokePlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
			heightMapPlane.setInitialScaleX(1.0f);
			heightMapPlane.setInitialScaleY(1.0f);
			heightMapPlane.getBaseObject3D().setScale(1.0f,1.0f,1.0f);
		}
	}

	/**
	 * Adds the fog tweens.
	 */
	public void addFogTweens() {
		// repeat(-1, 0) repeats forever with no delay. Without yoyo, each cycle starts again from
		// the start values: planeOne's X goes from x0 to x0+15 over 3, then back to x0.
		tweens.add(Tween.to(planeOne,GraphicEngineTweenAccessor.ALPHA,3.0f).target(0.5f).repeat(-1,0.0f).start(tweenManager));
		tweens.add(Tween.to(planeOne,GraphicEngineTweenAccessor.X,3.0f).targetRelative(15.0f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeTwo,GraphicEngineTweenAccessor.ALPHA,9.0f).target(0.6f).repeat(-1,0.0f).start(tweenManager));
		tweens.add(Tween.to(planeTwo,GraphicEngineTweenAccessor.X,9.0f).targetRelative(-15.0f).repeat(-1,0.0f).start(tweenManager));

		// Planes five, six, three and four only fade. Their durations of 6, 8, 2 and 4 keep the
		// alpha cycles from lining up.
		tweens.add(Tween.to(planeFive,GraphicEngineTweenAccessor.ALPHA,6.0f).target(0.55f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeSix,GraphicEngineTweenAccessor.ALPHA,8.0f).target(0.6f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeThree,GraphicEngineTweenAccessor.ALPHA,2.0f).target(0.55f).repeat(-1,0.0f).start(tweenManager));

		tweens.add(Tween.to(planeFour,GraphicEngineTweenAccessor.ALPHA,4.0f).target(0.6f).repeat(-1,0.0f).start(tweenManager));
	}

	/**
	 * Sets the fog tint.
	 *
	 * @param aTint the a tint
	 */
	public void setFogTint(Number3D aTint) {
		// Only planeOne is checked for null; when it is present, the other five fog planes are
		// expected to be present too.
		if (planeOne!=null)
		{
			planeOne.setTint(aTint);
			planeTwo.setTint(aTint);

			planeThree.setTint(aTint);
			planeFour.setTint(aTint);

			planeFive.setTint(aTint);
			planeSix.setTint(aTint);
		}
	}

	/**
	 * After the inherited stop, boulderTweens is emptied as well, so it no longer holds the drop's
	 * tweens.
	 */
	@Override
	public void stopTweens() 
	{
		super.stopTweens();
		boulderTweens.clear();
	}
	
	/**
	 * Helper method.
	 *
	 * @param min the min
	 * @param max the max
	 * @return the float
	 */
	public float randomRange(float min, float max) {
		// The int cast truncates the scaled random value, so whole-number bounds give a whole
		// result from min to max inclusive. For example, -40 and 40 give (int) of [0, 81), which
		// is 0 to 80, and adding -40 gives -40 to 40.
		float result = (int) (Math.random() * (max - min + 1)) + min;
		return result;
	}	

	@Override
	public void onOffsetChanged(float aX, float aY) 
	{
		// Every offset change tries to start a drop; the boulderFalling check in startBoulderFall
		// turns calls made during a drop into no-ops.
		System.out.println("SCENE INTERATION FOR THE THING!");
		startBoulderFall();
	}

	/**
	 * Drops the boulder from a random horizontal position, unless one is already falling.
	 */
	public void startBoulderFall() {
		if (!boulderFalling)  {
			float rand;
       
			// Landscape draws rand from -100 to 100, so with an offset of 40 the start X lies
			// between -140 and 60.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                 rand = randomRange(-boulderMaxX,boulderMaxX);
		         boulderPlane.getBaseObject3D().setX(rand - boulderOffsetX);
                 boulderBlurPlane.getBaseObject3D().setX(rand - boulderOffsetX);
			}
			else {
			     // Portrait draws rand from -40 to 40, giving a start X from -80 to 0. The blur
			     // plane gets the same X so it stays on the boulder.
			     rand = randomRange(-boulderRangeX,boulderRangeX);
		           boulderPlane.getBaseObject3D().setX(rand - boulderOffsetX);
                 boulderBlurPlane.getBaseObject3D().setX(rand - boulderOffsetX);
			}
				
			boulderPlane.getBaseObject3D().setY(boulderStartY);
			boulderBlurPlane.getBaseObject3D().setY(boulderStartY);

			boulderFalling = true;
			// Y moves to -boulderStartY, so with start 100 the boulder falls to Y -100 in 2
			// seconds. Only this tween has the finish callback.
			boulderTweens.add(Tween.to(boulderPlane,GraphicEngineTweenAccessor.Y,boulderDuration).target(-boulderStartY).ease(Linear.INOUT).setCallback(boulderFinishedListener).start(tweenManager)); 
			// The blur plane gets the same Y motion but no callback, so only one finish event runs
			// per drop.
			boulderTweens.add(Tween.to(boulderBlurPlane,GraphicEngineTweenAccessor.Y,boulderDuration).target(-boulderStartY).ease(Linear.INOUT).start(tweenManager)); 
			// A relative X of +80 moves a portrait start of -80..0 to an end of 0..80 over the
			// same time as the fall.
			boulderTweens.add(Tween.to(boulderPlane,GraphicEngineTweenAccessor.X,boulderDuration).targetRelative(boulderOffsetX*2.0f).ease(Linear.INOUT).start(tweenManager)); 
			boulderTweens.add(Tween.to(boulderBlurPlane,GraphicEngineTweenAccessor.X,boulderDuration).targetRelative(boulderOffsetX*2.0f).ease(Linear.INOUT).start(tweenManager)); 
			// Only the boulder itself spins, by 1000 relative to its start rotation; the blur
			// plane is not rotated.
			boulderTweens.add(Tween.to(boulderPlane,GraphicEngineTweenAccessor.ROT_Z,boulderDuration).targetRelative(1000.0f).ease(Linear.INOUT).start(tweenManager)); 

			// The drop's tweens are copied into the shared list after all five have started; they
			// stay there until the callback removes them.
			for (int i = 0; i < boulderTweens.size(); i++) {
				tweens.add(boulderTweens.get(i));
			}		
		}
	}
}
