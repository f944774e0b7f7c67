/*
 * Receiver that attachRenderer registers for the preferences event; when that action arrives it
 * calls registerServices, which rereads the scene, touch effect and notification settings.
 */
package com.quaretec.marvel.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MarvelScenarioController$onEventReceiver extends BroadcastReceiver
{
	final MarvelScenarioController controller;
	
	public MarvelScenarioController$onEventReceiver(final MarvelScenarioController marvelscenariocontroller) {
		controller = marvelscenariocontroller;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.syvavo.event.preferences")) {
			controller.registerServices();
		} 
	}
}
