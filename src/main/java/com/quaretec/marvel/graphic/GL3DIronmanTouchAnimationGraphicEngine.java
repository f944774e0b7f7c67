/*
 * Touch-triggered effect that fades the plane in, spins it two full turns and fades it out. Each
 * touch kills tweens on this engine, re-initializes it and starts a parallel timeline. The
 * completion callback only clears animating, and after that draw clears the dirty flag.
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

public class GL3DIronmanTouchAnimationGraphicEngine extends
		GL3DPlaneAnimationGraphicEngine {

	
	public GL3DIronmanTouchAnimationGraphicEngine(Context context,
			String initData) {
		super(context, initData);
		
	}
	/**
	 * Field initializers run after the superclass constructor, even though they follow this
	 * constructor in the source.
	 */
	protected float startValue = 0.25f;
	protected float endValue = 0.5f;
	protected Timeline tween;
	protected boolean animating = false;
	/**
	 * Leaves rotation at 720 degrees and alpha at 0 when done; startAnimation resets both on the
	 * next touch.
	 */
	protected final TweenCallback tweenCallback = new TweenCallback(){
		
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			animating = false;
		}
		
	};	
	public void startAnimation(){
		// Prints to standard output on every start.
		System.out.println("IRON TOUCH TWEEN TRIGGERED");
		animating = true;
			setAlpha(0f);
			this.baseObject3D.setRotZ(0f);
		// tween types: 21 = alpha, 8 = rotation around Z
		tween = Timeline.createSequence().beginParallel()
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						startValue).target(1f))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ROT_Z,
						endValue+startValue*2).target(720f).ease(Linear.INOUT))
				.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA,
						startValue).target(0f).delay(endValue))
				.end().setCallback(this.tweenCallback);
		
		// With defaults, the fade-in takes 0.25 and the spin takes 0.5 + 0.25 * 2 = 1.0. The
		// fade-out of 0.25 is delayed by 0.5, so the plane is invisible for the last 0.25 of the
		// spin.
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
