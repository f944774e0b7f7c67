/*
 * Plays a pop-and-fade effect on touch. onTouch kills this engine's running tweens, shows frame 0,
 * and starts a timeline that grows the plane from near zero, holds it, then fades it out while
 * moving it down. running stays true from the start of the timeline until its completion callback.
 * draw clears the dirty flag only once running is false, so the engine stays dirty for the whole
 * effect. stop cancels the effect and clears both flags.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;
import android.content.res.Configuration;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Sine;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.tween.GraphicEngineTweenAccessor;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.Timeline;

public class GL3DSpidermanTouchAnimationGraphicEngine extends
		GL3DPlaneAnimationGraphicEngine {

	protected Timeline tween;
	
	protected float scaleDuration = 0.25f;
	protected float swingDuration = 1.0f;
	protected float delay = 0.7f;
	protected boolean running = false;

	
	public GL3DSpidermanTouchAnimationGraphicEngine(Context pContext, String pName) {
		super(pContext, pName);
	}
	
	/**
	 * Marks the effect as finished when the timeline completes, which lets draw clear the dirty
	 * flag.
	 */
	protected final TweenCallback onComplete = new TweenCallback() {
		@Override
		public void onEvent(int pType, BaseTween<?> pSource) {
			running = false;
		}
	};

	public void startTouchAnimation() {
		// Landscape uses a target scale of 1.7; every other orientation uses 1.0.
		float scale = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? 1.7f : 1.0f;

		running = true;

		// Starting at 0.01 makes the SCALE_XY tween grow the plane from almost invisible.
		plane.setScaleX(0.01f);
		plane.setScaleY(0.01f);

		// Sequence: set ALPHA to 1, scale over scaleDuration, pause delay, then tween ALPHA to 0
		// while Y moves by -25 with a sine ease.
		Timeline timeline = Timeline.createSequence()
			.push(Tween.set(this, GraphicEngineTweenAccessor.ALPHA)
				.target(1.0f))
			.push(Tween.to(this, GraphicEngineTweenAccessor.SCALE_XY, scaleDuration)
				.target(scale, scale))
			.pushPause(delay)
			.beginParallel()
			.push(Tween.to(this, GraphicEngineTweenAccessor.ALPHA, swingDuration)
				.target(0.0f))
			.push(Tween.to(this, GraphicEngineTweenAccessor.Y, swingDuration)
				.targetRelative(-25f)
				.ease(Sine.IN))
			.end()
			.setCallback(onComplete);
		
		// The sequence lasts 0.25 + 0.7 + 1.0 = 1.95 time units of the renderer's tween manager.
		tween = timeline
			.start(mRenderer.getController().getTweenManager());
	}
	
	@Override
	public State draw(GLGenericRenderer pRenderer, float pElapsedTime) {
		if (!running) {
			setDirty(false);
		}
		
		return null;
	}

	@Override
	public void onTouch(int pAction, boolean pbOuter, int pPointerIndex) {
		// Killing the old tweens first stops an earlier touch's tweens from still changing alpha,
		// scale or Y while the new timeline runs.
		mRenderer.getController().getTweenManager().killTarget(this);
		
		currentFrame = 0;
		
		applyTexture(getContext(), mRenderer);
		
		startTouchAnimation();

		// The engine is marked dirty after the timeline starts, and draw keeps it that way until
		// the completion callback runs.
		setDirty(true);
	}

	@Override
	public void stop() {
		mRenderer.getController().getTweenManager().killTarget(this);
		running = false;
		setDirty(false);
	}
	
}
