/*
 * Completion callback for the bird tween: it clears the controller's bird flag and timer so
 * updateFrame can schedule the next flock, hides the flock that just flew, and drops its tween
 * from the controller's tweens list.
 */
package com.quaretec.marvel.wallpaper;

import aurelienribon.tweenengine.BaseTween;

import aurelienribon.tweenengine.TweenCallback;

/**
 * Listener for Hulk's bird tween
 * 
 */
class BirdDoneListener implements TweenCallback
{
	final HulkMiniController controller;
	
	/**
	 * Constructor
	 * 
	 * @param controller HulkMiniController instance
	 */
	BirdDoneListener(HulkMiniController controller) 
	{
		this.controller = controller;
	}
	
	@Override
	public void onEvent(int type, BaseTween current) 
	{
		controller.birdAnimating = false;
		controller.birdTimer = 0f;
		
		controller.birds.get(controller.birdIndex).setAlpha(0.0f);
		controller.tweens.remove(controller.birdTween);
	}
}
