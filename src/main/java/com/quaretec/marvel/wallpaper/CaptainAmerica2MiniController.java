/*
 * Drives a scene of fog planes over a background plane. initScene finds the named layers in the
 * composite layer, starts looping fog tweens, applies the saved fog tint and visibility, and
 * places the background for the current orientation. The fog planes, tweens, tweenManager, visible
 * and updateVisibility are inherited from MiniScenarioController. drawScene, setPaused and
 * refreshLayout do nothing here, and onCommand always returns false.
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

public class CaptainAmerica2MiniController extends MiniScenarioController {
	
	//Layers
	protected GL3DPlaneGraphicEngine backgroundEngine;
	protected GLHeightMapPlaneGraphicEngine heightMapEngine;


	
	public CaptainAmerica2MiniController(Context context,
			GLGenericRenderer renderer, CompositeLayer layer, TweenManager tm) {
		super(context,renderer,layer,tm);
	}

	/**
	 * Each lookup is guarded, so a plane whose layer is absent stays null. The fog tweens are
	 * created only after the lookups because they target these planes.
	 */
	@Override
	public void initScene(GLGenericRenderer renderer) {
		//Fog
		if (layer.findLayer("fog_1") != null)
			planeOne = (GL3DPlaneGraphicEngine) (layer.findLayer("fog_1")
					.getEngine());
		if (layer.findLayer("fog_2") != null)
			planeTwo = (GL3DPlaneGraphicEngine) (layer.findLayer("fog_2")
					.getEngine());
		if (layer.findLayer("fog_3") != null)
			planeThree = (GL3DPlaneGraphicEngine) (layer.findLayer("fog_3")
					.getEngine());
		if (layer.findLayer("fog_4") != null)
			planeFour = (GL3DPlaneGraphicEngine) (layer.findLayer("fog_4")
					.getEngine());
		if (layer.findLayer("fog_5") != null)
			planeFive = (GL3DPlaneGraphicEngine) (layer.findLayer("fog_5")
					.getEngine());
		if (layer.findLayer("fog_6") != null)
			planeSix = (GL3DPlaneGraphicEngine) (layer.findLayer("fog_6")
					.getEngine());

		if(layer.findLayer("captain_america2")!=null){
			heightMapEngine = (GLHeightMapPlaneGraphicEngine) layer.findLayer("captain_america2").getEngine();
		}
		
		// onOrientationChanged uses backgroundEngine without a null check, so initScene needs the
		// "captain_america2_background" layer.
		if(layer.findLayer("captain_america2_background")!=null){
			backgroundEngine = (GL3DPlaneGraphicEngine) layer.findLayer("captain_america2_background").getEngine();
		}
		
		createFogTweens();

		SharedPreferences settings = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		loadSettings(settings);
		// The argument is ignored; onOrientationChanged reads the current configuration itself.
		onOrientationChanged(context.getResources().getConfiguration().orientation);
		refreshLayout();
				
	}
	
	public void refreshLayout() 
	{ 
	}	
	

	
	
	public void drawScene(GLGenericRenderer renderer) {
		
	}

	@Override
	public void updateFrame(Context context, GLGenericRenderer renderer, int width,
			int height, float rollOffset) {
		super.updateFrame(context, renderer, width, height, rollOffset);
	}
	

	@Override
	public void setPaused(boolean paused) {
	}

	@Override
	public boolean onCommand(Context context, String action, int x,
			int y, int z, Bundle extras,
			boolean applyReferenceOffset) {
		return false;
	}

	@Override
	public void onObjectPicked(BaseObject3D object, String action) {
		if (action.equalsIgnoreCase("click") && object.getName().equalsIgnoreCase("captain_america_shield")) {
			
		}
	}
	

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		refreshLayout();
	}

	
	@Override
	public void loadSettings(SharedPreferences sharedPreferences) {
		// Maps the stored colour name, ignoring case, to a tint: "Purple" gives BLUE_VIOLET and
		// "Pink" gives HOT_PINK. A missing or unknown name falls back to WHITE.
		String fogTint = sharedPreferences.getString("fog_color_list", "White");
		if (fogTint.equalsIgnoreCase("White")) {
			setFogTint(LWPContants.WHITE);
		} else if (fogTint.equalsIgnoreCase("Red")) {
			setFogTint(LWPContants.RED);
		} else if (fogTint.equalsIgnoreCase("Blue")) {
			setFogTint(LWPContants.BLUE);
		} else if (fogTint.equalsIgnoreCase("Green")) {
			setFogTint(LWPContants.GREEN);
		} else if (fogTint.equalsIgnoreCase("Yellow")) {
			setFogTint(LWPContants.YELLOW);
		} else if (fogTint.equalsIgnoreCase("Purple")) {
			setFogTint(LWPContants.BLUE_VIOLET);
		} else if (fogTint.equalsIgnoreCase("Pink")) {
			setFogTint(LWPContants.HOT_PINK);
		} else if (fogTint.equalsIgnoreCase("Orange")) {
			setFogTint(LWPContants.ORANGE);
		}
		else{
			setFogTint(LWPContants.WHITE);
		}
		
		// Fog is shown unless "fog_enable_box" is stored as false.
		visible = sharedPreferences.getBoolean("fog_enable_box", true);
		
		refreshLayout();
		updateVisibility();
		
	}


	@Override
	public void onOrientationChanged(int orientation) {		
		// In landscape the initial scale is set to 3.9, but the object itself is scaled to 2.9. It
		// is then moved to the position left by resetToJSONInitialPosition.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			backgroundEngine.setInitialScaleX(3.9f);
			backgroundEngine.setInitialScaleY(3.9f);

			backgroundEngine.getBaseObject3D().setScale(2.9f, 2.9f, 1.0f);
			backgroundEngine.resetToJSONInitialPosition();
			backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
			
			
		}else{
			backgroundEngine.setInitialScaleX(1.0f);
			backgroundEngine.setInitialScaleY(1.0f);
			backgroundEngine.getBaseObject3D().setScale(1.0f, 1.0f, 1.0f);
			// In portrait the offset is applied after the reset, so it is taken from whatever
			// position the reset leaves, not added to earlier offsets. Example: a reset to x=0,
			// y=0 places the background at x=-10, y=3.
			backgroundEngine.resetToJSONInitialPosition();
			backgroundEngine.setInitialPosX(backgroundEngine.getInitialPosX()-10.0f);
			backgroundEngine.setInitialPosY(backgroundEngine.getInitialPosY()+3.0f);
			backgroundEngine.getBaseObject3D().setX(backgroundEngine.getInitialPosX());
			backgroundEngine.getBaseObject3D().setY(backgroundEngine.getInitialPosY());
		}
		
	}	
	
	// Endlessly repeating tweens that animate the fog planes
	public void createFogTweens() {

		// repeat(-1, 0.0f) loops each tween forever with no delay, and each cycle restarts from
		// its start values. Only planes one and two also move, 15 units in opposite directions;
		// the other four only fade.
		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.ALPHA, 3.0f)
				.target(0.5f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeOne, GraphicEngineTweenAccessor.X, 3.0f)
				.targetRelative(15.0f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.ALPHA, 9.0f)
				.target(0.6f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeTwo, GraphicEngineTweenAccessor.X, 9.0f)
				.targetRelative(-15.0f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeFive, GraphicEngineTweenAccessor.ALPHA, 6.0f)
				.target(0.55f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeSix, GraphicEngineTweenAccessor.ALPHA, 8.0f)
				.target(0.6f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeThree, GraphicEngineTweenAccessor.ALPHA, 2.0f)
				.target(0.55f).repeat(-1, 0.0f).start(tweenManager));

		tweens.add(Tween.to(planeFour, GraphicEngineTweenAccessor.ALPHA, 4.0f)
				.target(0.6f).repeat(-1, 0.0f).start(tweenManager));
		
	}
	
	/**
	 * Only planeOne is null-checked, so the other five planes must exist whenever planeOne does.
	 */
	public void setFogTint(Number3D t) {
		if (planeOne != null) {
			planeOne.setTint(t);
			planeTwo.setTint(t);
			planeThree.setTint(t);
			planeFour.setTint(t);
			planeFive.setTint(t);
			planeSix.setTint(t);
		}
	}
	
	
	
	@Override
	public void stopTweens() {
		super.stopTweens();
		
	}

	
	
}
