/*
 * Live wallpaper service that stops the LWP_DISPLAY time tracking before the base class's
 * onDestroy runs.
 */
package com.quaretec.marvel.wallpaper;

import com.syvavo.ads.tracking.model.TimeTracker;
import com.syvavo.livewallpaper.scenario.GLWallpaper;

public class WallpaperService extends GLWallpaper
{
	@Override
	public void onDestroy() 
	{
		TimeTracker.stopTracking(this,"LWP_DISPLAY");
		super.onDestroy();
	}
}
