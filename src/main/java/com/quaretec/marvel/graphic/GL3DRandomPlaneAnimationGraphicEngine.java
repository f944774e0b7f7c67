/*
 * Shows random frames while the engine is dirty and not paused. Every frameDuration it picks a
 * different random frame of the current texture and gives the plane a random Z rotation. When not
 * looping, it stops once interval has passed; a touch resets that timer and marks the engine dirty
 * again.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;

import java.util.Random;

public class GL3DRandomPlaneAnimationGraphicEngine extends GL3DPlaneAnimationGraphicEngine {
	
	protected float interval = 0.5f;
	protected float elapsed = 0.0f;

    protected Random random = new Random();

    public GL3DRandomPlaneAnimationGraphicEngine(Context pContext, String pName) {
        super(pContext, pName);
    }

    @Override
    public State draw(GLGenericRenderer pRenderer, float pElapsedTime) {
        if (isDirty() && !paused) {
            if (!looping) {
                // Example: with interval 0.5 and 0.016 per call, the call after about 31 frames
                // crosses the limit. That call clears the dirty flag and returns without changing
                // the frame.
                elapsed += pElapsedTime;
                if (elapsed >= interval) {
                    elapsed = 0;
                    setDirty(false);
                    return null;
                }
            }

            frameElapsed += pElapsedTime;
            if (frameElapsed >= frameDuration) {
                frameElapsed = 0;

                previousFrame = currentFrame;

                plane.setRotZ(randomInRange(0, 360));

                // Needs at least one frame, because nextInt(0) throws. A pick equal to the current
                // frame moves to the next frame or wraps to 0; with 3 frames and current frame 2,
                // a pick of 2 becomes 0.
                int nextTexture = random.nextInt(getCurrentTexture().getFrames().size());
                if (nextTexture == currentFrame) {//must change texture
                	if (nextTexture + 1 < getCurrentTexture().getFrames().size()) {
                		nextTexture++;
                	} else {
                		nextTexture = 0;
                	}
                }
                currentFrame = nextTexture;

                applyTexture(getContext(), pRenderer);
            }
        }
        return null;
    }

	@Override
	public void onTouch(int pAction, boolean pbOuter, int pPointerIndex) {
		elapsed = 0.0f;
		setDirty(true);
	}
	
	/**
	 * Truncates Math.random() times (max - min + 1) and adds min. For (0, 360) this gives whole
	 * numbers from 0 to 360 inclusive.
	 */
	public float randomInRange(float min, float max) {
        return (int)((Math.random() * (max - min + 1))) + min;
    }
}
