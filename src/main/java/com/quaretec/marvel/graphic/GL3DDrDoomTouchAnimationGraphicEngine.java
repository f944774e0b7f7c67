/*
 * Touch-triggered effect that pops the plane from a tiny size to full size almost at once, holds
 * it, then fades it out. Unlike the parallel variants, its timeline runs the steps one after
 * another. The completion callback clears both animating and the dirty flag. draw still calls the
 * superclass before clearing dirty when idle.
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

public class GL3DDrDoomTouchAnimationGraphicEngine extends
		GL3DPlaneAnimationGraphicEngine {
	
	protected Timeline tween;
	/**
	 * Despite the names, initialScale is the duration of the grow step, midValue is the fade-out
	 * duration and finalScale is the length of the hold.
	 */
	protected float initialScale = 0.05f;
	protected float midValue = 0.5f;
	protected float finalScale = 3f;
	
	protected boolean animating = false;

	protected final TweenCallback tweenCallback = new TweenCallback(){
		
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			animating = false;
			setDirty(false);
		}
		
	};
	
	
	
	
	public GL3DDrDoomTouchAnimationGraphicEngine(Context context,
			String initData) {
		super(context, initData);	
		
	}


	
	public void startAnimation(){
	
		float scale = 1f;
		// Landscape grows to 1.7 instead of 1.
		if( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
			scale = 1.7f;
		setAlpha(1f);
		animating = true;
			this.baseObject3D.setScaleX(0.01f);
			this.baseObject3D.setScaleY(0.01f);
			
			
		// tween types: 21 = alpha, 14 = scale
		tween = Timeline.createSequence()
				.push(Tween.set(GL3DDrDoomTouchAnimationGraphicEngine.this, GraphicEngineTweenAccessor.ALPHA).target(1f))
				.push(Tween.to(GL3DDrDoomTouchAnimationGraphicEngine.this, GraphicEngineTweenAccessor.SCALE_XY,
						initialScale).target(scale, scale))
				.pushPause(finalScale)
				.push(Tween.to(GL3DDrDoomTouchAnimationGraphicEngine.this, GraphicEngineTweenAccessor.ALPHA, midValue).target(0f))
				.setCallback(this.tweenCallback);
		
		// With defaults, alpha is set to 1 at once and scale goes from 0.01 to the target over
		// 0.05. A pause of 3 follows, then a fade over 0.5, so the timeline completes at 3.55.
		tween.start(mRenderer.getController().getTweenManager());
		
	
	}
	@Override
	public State draw(GLGenericRenderer renderer, float deltaTime) {
		super.draw(renderer, deltaTime);
		if(!animating){
			setDirty(false);
		}
		return null;
	}
	
	@Override
	public void onTouch(int pointerID, boolean oneTouch, int motionEvent) {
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
