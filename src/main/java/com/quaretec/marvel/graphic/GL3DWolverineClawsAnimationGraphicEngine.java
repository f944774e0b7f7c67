/*
 * Plays the current texture's frames in order, optionally in ping-pong. When not looping, it
 * pauses on frame 5 for holdTime before moving on. It counts completed plays and, when they run
 * out, clears the dirty flag and returns a State built from endState so the caller can switch to
 * it. A touch resets the hold timer and then defers to the parent class.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;

public class GL3DWolverineClawsAnimationGraphicEngine extends GL3DPlaneAnimationGraphicEngine {
	
	protected float holdTime = 1.0f;
	protected float holdElapsed = 0.0f;

    public GL3DWolverineClawsAnimationGraphicEngine(Context pContext, String pName) {
        super(pContext, pName);
    }

    @Override
    public State draw(GLGenericRenderer pRenderer, float pElapsedTime) {
        if (isDirty() && !paused) {
            // Example: with holdTime 1.0, each call adds its elapsed time and returns early,
            // keeping frame 5 on screen. Once the total reaches 1.0, frameElapsed is set to
            // frameDuration, so the addition just below advances to the next frame in the same
            // call.
            if (!looping && this.currentFrame == 5) {//hold on frame 5
            	holdElapsed += pElapsedTime;
            	if (holdElapsed >= holdTime) {
            		holdElapsed = 0;
            		frameElapsed = frameDuration;
            	} else {
            		return null;
            	}
            }

            frameElapsed += pElapsedTime;
            if (frameElapsed >= frameDuration) {
                frameElapsed = 0;

                previousFrame = this.currentFrame;

                if (pingPong) { // alternate
                	this.currentFrame += reversing ? -1 : 1;
                } else {
                	this.currentFrame++;
                }

                // An index outside 0 to size - 1 means a pass has ended.
                if (this.currentFrame >= getCurrentTexture().getFrames().size() || this.currentFrame < 0) {
                	if (pingPong) {
                		// Flips the direction. With 8 frames, moving forward past 7 switches to
                		// reversing at frame 7, and moving back to -1 resumes forward at frame 0.
                		reversing = reversing ? false : true;
                		this.currentFrame = reversing ? getCurrentTexture().getFrames().size() - 1: 0;
                	} else {
                		this.currentFrame = 0;
                	}
                    
                    if (!looping) { // play x times
                    	// Plays are counted only when the index lands on 0. In ping-pong that is
                    	// the end of a backward pass, so one play is a full forward and back
                    	// cycle.
                    	if (this.currentFrame == 0) {
                            remainingPlays--;
                    	}
                        if (remainingPlays <= 0) {
                            setDirty(false);

                            return new State(endState.getLayer(), endState.getName());
                        }
                    }
                }

                applyTexture(getContext(), pRenderer);
            }
        }
        return null;
    }

	@Override
	public void onTouch(int pAction, boolean pbOuter, int pPointerIndex) {
		// The hold timer is reset before the parent class handles the touch, so time already spent
		// holding does not carry into the next hold.
		holdElapsed = 0.0f;
		super.onTouch(pAction, pbOuter, pPointerIndex);
	}

}
