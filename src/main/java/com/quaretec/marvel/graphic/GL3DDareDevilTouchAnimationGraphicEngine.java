/*
 * Touch-triggered effect that grows the plane from a small, half-transparent start while fading it
 * fully in and then out. A touch kills tweens on this engine, re-initializes it and starts a new
 * parallel timeline. The completion callback clears animating, and after that draw clears the
 * dirty flag.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;
import android.content.res.Configuration;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Linear;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class GL3DDareDevilTouchAnimationGraphicEngine extends
		GL3DPlaneAnimationGraphicEngine {

	protected float startValue = 0.25f;
	protected float endValue = 1f;
	/**
	 * Evaluated at construction from the two fields above: 0.25 + 1 + 1 = 2.25.
	 */
	protected float peakValue = startValue + endValue + 1.0f;

	protected Timeline tween;	
	protected boolean animating = false;
	/**
	 * Only clears animating; alpha and scale stay where the timeline ended, at 0 and at the target
	 * scale.
	 */
	protected final TweenCallback tweenCallback = new TweenCallback(){
		
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			animating = false;
		}
		
	};
	
	
	
	
	public GL3DDareDevilTouchAnimationGraphicEngine(Context context,
			String initData) {
		super(context, initData);
		
	}

	public void startAnimation(){
		float scale = 2f;
		// Landscape uses a larger final scale, 2.5 instead of 2.
		if( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			scale = 2.5f;
		}
		animating = true;
			this.baseObject3D.setScaleX(0.2f);
			this.baseObject3D.setScaleY(0.2f);
			setAlpha(0.5f);
		// tween types: 21 = alpha, 14 = scale
		tween = Timeline.createSequence().beginParallel()
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						startValue).target(1f))
				.push(Tween.to(this, GraphicEngineTweenAccessor.SCALE_XY,
						peakValue).target(scale, scale).ease(Linear.INOUT))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						endValue).target(0f).delay(peakValue - endValue))
				.end().setCallback(this.tweenCallback);
		
		// With defaults, alpha goes from 0.5 to 1 over 0.25 and scale from 0.2 to the target over
		// 2.25. The fade-out of 1.0 is delayed by 2.25 - 1 = 1.25, so both end at 2.25.
		tween.start(mRenderer.getController().getTweenManager());
		
	
	}
	@Override
	public State draw(GLGenericRenderer renderer, float deltaTime) {
		if( !animating )
			setDirty(false);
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
