/*
 * Touch-triggered effect that spins the plane in from nearly zero size, holds it, then spins it
 * back out. It leaves alpha alone and drives only scale and Z rotation. The completion callback
 * clears animating and the dirty flag, and a touch restarts everything from scratch.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;

import aurelienribon.tweenengine.BaseTween;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class GL3DFreeTouchAnimationGraphicEngine extends GL3DPlaneAnimationGraphicEngine {
	
	protected Timeline tween; 
	protected float startValue = 0.25f;
	protected float endValue = 0.5f;
	protected boolean animating = false;
	
	protected final TweenCallback tweenCallback = new TweenCallback(){
		
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			animating = false;
			setDirty(false);
		}
		
	};	
	
	public GL3DFreeTouchAnimationGraphicEngine(Context context,
			String initData) {
		super(context, initData);	
	}
	
	/**
	 * Resets scale and rotation first so the tweens start from a known state even if an earlier
	 * run was killed midway.
	 */
	public void startAnimation(){
		animating = true;
		baseObject3D.setScaleX(0.01f);
		baseObject3D.setScaleY(0.01f);
		baseObject3D.setRotZ(0f);
		// tween types: 14 = scale, 8 = rotation around Z
		tween = Timeline.createSequence().beginParallel()
				.push(Tween.to(this, GraphicEngineTweenAccessor.SCALE_XY, startValue)
						.target(1f, 1f))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ROT_Z, startValue)
						.target(360f)).end().pushPause(endValue)
				.beginParallel()
				.push(Tween.to(this, GraphicEngineTweenAccessor.SCALE_XY, startValue)
						.target(0.01f, 0.01f))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ROT_Z, startValue)
						.target(0f)).end().setCallback(this.tweenCallback);

		// With defaults, the plane grows and turns from 0 to 360 degrees over 0.25, pauses 0.5,
		// then shrinks and turns back over 0.25, completing at 1.0.
		tween.start(mRenderer.getController().getTweenManager());
	}	
	@Override
	public State draw(GLGenericRenderer renderer, float deltaTime) {
		if (!animating)	
			setDirty(false);
		return null;
	}

	@Override
	public void onTouch(int pointerID, boolean oneTouch, int motionEvent) {
		// Killing tweens aimed at this engine first keeps a previous timeline from fighting the
		// new one over scale and rotation.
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
