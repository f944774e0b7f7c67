/*
 * Touch-triggered effect that fades the plane in, spins it three full turns, fades it out and then
 * hides it again. Each touch kills any tweens on this engine, re-initializes it and starts a fresh
 * timeline. draw clears the dirty flag only after the completion callback has cleared animating.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Linear;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class GL3DCaptainAmericaTouchAnimationGraphicEngine extends
		GL3DPlaneAnimationGraphicEngine {

	protected float startValue = 0.5f;
	/**
	 * Computed once at construction as 0.5 * 2 + 1 = 2.0, the spin duration; changing startValue
	 * later does not update it.
	 */
	protected float endValue = startValue*2+1;
	protected Timeline tween;	
	protected boolean animating = false;
	/**
	 * Runs when the whole timeline completes and restores alpha 0 and rotation 0, so the plane is
	 * invisible and unrotated between touches.
	 */
	protected final TweenCallback tweenCallback = new TweenCallback(){

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			animating = false;
			setAlpha(0f);
			getBaseObject3D().setRotZ(0f);
		}
		
	};
	
	
	
	public GL3DCaptainAmericaTouchAnimationGraphicEngine(Context context,
			String initData) {
		super(context, initData);
		
	}

	/**
	 * With the defaults, the fade-in runs from 0 to 0.5 and the spin from 0 to 2.0. The fade-out
	 * is delayed by 2.0 - 0.5 = 1.5, so it ends at 2.0 together with the spin.
	 */
	public void startAnimation(){
		animating = true;
			setAlpha(0f);
			getBaseObject3D().setRotZ(0f);
		// tween types: 21 = alpha, 8 = rotation around Z
		tween = Timeline.createSequence().beginParallel()
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						startValue).target(1f))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ROT_Z,
						endValue).target(1080f).ease(Linear.INOUT))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						startValue).target(0f).delay(endValue - startValue))
				.end().setCallback(this.tweenCallback);
		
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
