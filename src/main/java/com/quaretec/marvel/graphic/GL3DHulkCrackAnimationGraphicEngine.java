/*
 * Touch-triggered crack effect that snaps the plane from tiny to full size, holds it, then fades
 * it out on a sequential timeline. Each touch restarts it from scratch. The completion callback
 * clears animating and the dirty flag, and draw also clears dirty whenever animating is false.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;
import android.content.res.Configuration;

import aurelienribon.tweenengine.BaseTween;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class GL3DHulkCrackAnimationGraphicEngine extends
		GL3DPlaneAnimationGraphicEngine {

	
	protected float startValue = 0.05f;
	protected float endValue = 1f;
	protected float midValue = 0.7f;
	protected Timeline tween;	
	protected boolean animating = false;
	
	protected final TweenCallback tweenCallback = new TweenCallback(){
		
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			animating = false;
			setDirty(false);
		}
		
	};	
	
	
	
	public GL3DHulkCrackAnimationGraphicEngine(Context context,
			String initData) {
		super(context, initData);	
	}
	
	public void startAnimation(){
		float scale = 1f;
		// Landscape grows to 1.7 instead of 1.
		if( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			scale = 1.7f;
		}
		// Alpha is set directly as well as by the timeline's first step, so the plane is opaque
		// from the first frame.
		setAlpha(1f);
		animating = true;
			this.baseObject3D.setScaleX(0.01f);
			this.baseObject3D.setScaleY(0.01f);
		// tween types: 21 = alpha, 14 = scale
		tween = Timeline.createSequence().
				push(Tween.set(this, GraphicEngineTweenAccessor.ALPHA).target(1f))
				.push(Tween.to(this, GraphicEngineTweenAccessor.SCALE_XY,
						startValue).target(scale, scale))
				.pushPause(this.midValue)
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						endValue).target(0f))
				.setCallback(this.tweenCallback);
		
		// With defaults, alpha is set to 1 at once and scale goes from 0.01 to the target over
		// startValue 0.05. It holds for midValue 0.7 and fades over endValue 1.0, completing at
		// 1.75.
		tween.start(mRenderer.getController().getTweenManager());
		
	
	}

	@Override
	public State draw(GLGenericRenderer renderer, float deltaTime) {
		if(!animating)
			setDirty(false);
		return null;
	}
	
	@Override
	public void onTouch(int pointerID, boolean oneTouch, int motionEvent) {
		// Kills running tweens on this engine before re-initializing, so the new timeline alone
		// drives alpha and scale.
		mRenderer.getController().getTweenManager().killTarget(this);
		currentFrame = 0;
		init(getContext(), mRenderer);
		startAnimation();
		setDirty(true);
		
	}


	@Override
	public void stopAnimation() {
		mRenderer.getController().getTweenManager().killTarget(this);
		animating = false;
		setDirty(false);
	}

}
