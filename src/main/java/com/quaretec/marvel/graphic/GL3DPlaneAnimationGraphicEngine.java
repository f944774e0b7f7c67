package com.quaretec.marvel.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;

/**
 * Plane engine that plays the frames of its current texture as an animation. While the engine is
 * dirty and not paused, the next frame is shown every frameDuration seconds: forward and round
 * again, or forward and back (ping-pong). A looping animation runs until it is stopped; otherwise
 * it plays remainingPlays times, stops and returns endState.
 *
 * Layer parameters: "frameDuration" (seconds per frame), "loop" (a looping animation starts
 * playing as soon as the scene is built), "pingPong", "plays" and "endState" (the name of the
 * layer's state when the last play ends).
 */
public class GL3DPlaneAnimationGraphicEngine extends GL3DPlaneGraphicEngine {

	protected int currentFrame = 0;
	protected int previousFrame = 0;
	protected float frameElapsed = 0.0f;
	protected float frameDuration = 1.0f / 24.0f;
	protected boolean paused = false;
	protected boolean looping = false;
	protected boolean pingPong = false;
	protected boolean reversing = false;
	/**
	 * Plays of each start, and the plays left of the running one.
	 */
	protected int plays = 1;
	protected int remainingPlays = 1;
	/**
	 * The state the layer moves to when the last play ends.
	 */
	protected State endState = null;

	protected BaseObject3D baseObject3D = null;

	public GL3DPlaneAnimationGraphicEngine(Context pContext, String pName) {
		super(pContext, pName);
	}

	@Override
	public void initScene(GLGenericRenderer pRenderer) {
		super.initScene(pRenderer);
		// The plane exists only after super.initScene, so it is read after that call.
		baseObject3D = plane;

		// A missing parameter keeps the field's value, by default 1/24 s (24 frames a second).
		frameDuration = (float) getParameters().optDouble("frameDuration", frameDuration);
		looping = getParameters().optBoolean("loop", looping);
		pingPong = getParameters().optBoolean("pingPong", pingPong);
		plays = getParameters().optInt("plays", plays);
		// Built even for a looping animation, which never returns it; the state name defaults to
		// "end".
		endState = new State(getName(), getParameters().optString("endState", "end"));

		// The play state is rewound on every scene build. Only a looping animation is made dirty
		// here and so starts at once.
		currentFrame = 0;
		previousFrame = 0;
		frameElapsed = 0;
		reversing = false;
		remainingPlays = plays;
		setDirty(looping);
	}

	/**
	 * Uploads the frame currentFrame of the current texture (the plane engine always shows frame
	 * 0).
	 */
	@Override
	public void setTexture(Context pContext, BaseObject3D pBuilder, GLGenericRenderer pRenderer) {
		// The old frame's texture is removed only while mbHasSceneBeenFlushed is false and it
		// holds an id of 0 or more.
		if (!mbHasSceneBeenFlushed && !textureInfos.isEmpty() && textureInfos.get(0).getTextureId() >= 0) {
			pRenderer.getTextureManager().removeTexture(textureInfos.get(0));
		}
		textureInfos.clear();

		textureInfos.add(pRenderer.getTextureManager().addTexture(getCurrentTexture().getFrame(currentFrame).loadBitmap(getContext()), TextureType.DIFFUSE, false, true, wrapType, FilterType.LINEAR));
		textureInfos.get(0).setFilterType(FilterType.LINEAR);
		textureInfos.get(0).setWrapType(wrapType);

		if (plane.getMaterial() == null) {
			plane.setMaterial(getMaterial());
		}
		plane.getMaterial().setShaders();
		// The material keeps one texture: the list is emptied so the new frame replaces the
		// previous one rather than adding to it.
		plane.getMaterial().getTextureInfoList().clear();
		plane.getMaterial().addTexture(textureInfos.get(0));

		if (mbIsAlphaTintEnabled) {
			plane.getMaterial().setUseColor(true);
		}
	}

	@Override
	public State draw(GLGenericRenderer pRenderer, float pElapsedTime) {
		if (!isDirty() || paused) {
			return null;
		}

		frameElapsed += pElapsedTime;
		// Time under one frame is kept and added to on the next call.
		if (frameElapsed < frameDuration) {
			return null;
		}
		// Anything over frameDuration is dropped, so a late call shows one frame, not several.
		frameElapsed = 0;

		previousFrame = currentFrame;
		int frameCount = getCurrentTexture().getFrames().size();
		boolean playEnded = false;

		if (pingPong) {
			currentFrame += reversing ? -1 : 1;
			if (currentFrame >= frameCount) {
				// Turn back at the last frame without showing it twice.
				reversing = true;
				// With 4 frames one play shows 0,1,2,3,2,1,0; with 2 frames 0,1,0. With 1 frame
				// max(-1, 0) keeps frame 0, and every step ends a play.
				currentFrame = Math.max(frameCount - 2, 0);
			}
			if (reversing && currentFrame <= 0) {
				// Back on the first frame: one forward and back pass is one play.
				currentFrame = 0;
				reversing = false;
				playEnded = true;
			}
		} else {
			currentFrame++;
			if (currentFrame >= frameCount) {
				currentFrame = 0;
				playEnded = true;
			}
		}

		// A looping animation never counts plays down; it ends only through stopAnimation,
		// resetAnimation or stop.
		if (playEnded && !looping) {
			remainingPlays--;
			// A count of 0 or less still plays once: the first ended play takes it below 1 and
			// stops it.
			if (remainingPlays <= 0) {
				setDirty(false);
				// A forward run keeps its last frame on screen and starts again from frame 0.
				if (pingPong) {
					applyTexture(getContext(), pRenderer);
				}
				return endState;
			}
		}

		applyTexture(getContext(), pRenderer);
		return null;
	}

	/**
	 * A touch plays the animation again from the first frame.
	 */
	@Override
	public void onTouch(int pAction, boolean pbOuter, int pPointerIndex) {
		// Set before init, so init takes frame 0 as previousFrame and uploads frame 0.
		currentFrame = 0;
		init(getContext(), mRenderer);
		setDirty(true);
	}

	/**
	 * Rewinds the play state and shows the current frame.
	 */
	public void init(Context pContext, GLGenericRenderer pRenderer) {
		previousFrame = currentFrame;
		frameElapsed = 0;
		reversing = false;
		paused = false;
		remainingPlays = plays;
		// Before the scene is built, or with no renderer, only the fields change; setTexture
		// uploads currentFrame later.
		if (initialized && pRenderer != null) {
			applyTexture(pContext, pRenderer);
		}
	}

	/**
	 * Plays the animation the given number of times from the frame it is on.
	 */
	public void setAnimation(int count) {
		remainingPlays = count;
		paused = false;
		setDirty(true);
	}

	public void playAnimation(int count, boolean loop, int startFrame) {
		looping = loop;
		reversing = false;
		frameElapsed = 0;
		// The texture is uploaded only when the start frame differs from the current one.
		setCurrentFrame(startFrame);
		setAnimation(count);
	}

	public void setCurrentFrame(int frame) {
		if (frame != currentFrame) {
			previousFrame = currentFrame;
			currentFrame = frame;
			if (initialized && mRenderer != null) {
				applyTexture(getContext(), mRenderer);
			}
		}
	}

	public void setLoop(boolean loop) {
		looping = loop;
	}

	/**
	 * Seconds each frame is shown.
	 */
	public void setFrameDelay(float delay) {
		frameDuration = delay;
	}

	/**
	 * Stops the animation and rewinds it to the first frame.
	 */
	public void resetAnimation() {
		// Dirty is cleared first, so draw does nothing until a touch or a play call.
		setDirty(false);
		currentFrame = 0;
		init(getContext(), mRenderer);
	}

	/**
	 * Stops playing and keeps the frame on screen.
	 */
	public void stopAnimation() {
		// currentFrame and frameElapsed are kept, so setAnimation goes on from this frame.
		setDirty(false);
	}

	public void stop() {
		stopAnimation();
	}
}
