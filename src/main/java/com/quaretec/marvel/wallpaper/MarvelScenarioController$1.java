/*
 * Registered by the controller's constructor on its SoundPool, it adds one to the shared
 * soundsLoadedCount on every load callback, ignoring sampleId and status, so soundsLoaded turns
 * true on the ninth callback.
 */
package com.quaretec.marvel.wallpaper;

import android.media.SoundPool;

//Counts loaded sounds and enables playback once enough are ready
class MarvelScenarioController$1 implements SoundPool.OnLoadCompleteListener
{
	final MarvelScenarioController controller;

	MarvelScenarioController$1(final MarvelScenarioController marvelscenariocontroller) {
		controller = marvelscenariocontroller;
	}

	@Override
	public void onLoadComplete(final SoundPool soundpool, final int sampleId, final int status) {
		controller.soundsLoadedCount += 1;
		if (controller.soundsLoadedCount >= controller.soundsToLoad)
		{
			controller.soundsLoaded = true;
		}
	}
}
