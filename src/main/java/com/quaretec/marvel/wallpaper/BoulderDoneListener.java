/*
 * Completion callback, attached only to the boulder's Y tween: it clears the running flag and
 * timer so updateFrame restarts the wait, zeroes the spin, and drops all boulder tweens from the
 * controller.
 */
package com.quaretec.marvel.wallpaper;

import aurelienribon.tweenengine.BaseTween;

import aurelienribon.tweenengine.TweenCallback;

/**
 * Listener for Hulk's boulder tween
 * 
 */
class BoulderDoneListener implements TweenCallback
{
	final HulkMiniController controller;
	
	/**
	 * Constructor
	 * 
	 * @param controller HulkMiniController instance
	 */
	BoulderDoneListener(HulkMiniController controller) 
	{
		this.controller = controller;
	}
	
	@Override
	public void onEvent(int type, BaseTween current) 
	{
		controller.boulderAnimating = false;
		controller.boulderTimer = 0f;
		controller.boulderPlane.getBaseObject3D().setRotZ(0);
		
		for(int x = 0; x < controller.boulderTweens.size(); x++)
		{
			controller.tweens.remove(controller.boulderTweens.get(x));
		}
		
		// Emptied so the next startBoulderTween does not add these finished tweens to the list
		// again.
		controller.boulderTweens.clear();
	}
}
