/*
 * Forwards preference-change broadcasts to the engine that created it, so a registered instance
 * triggers that engine's update hook whenever the preferences action arrives.
 */
package com.quaretec.marvel.graphic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StageGraphicEngine$onEventReceiver extends BroadcastReceiver {
	
	final StageGraphicEngine engine;
	
	public StageGraphicEngine$onEventReceiver(final StageGraphicEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The action is matched case-insensitively, and any other action is ignored.
		if(intent.getAction().equalsIgnoreCase("com.syvavo.event.preferences")) {
				
			//Make this engine respond to the new preferences.
			engine.onPreferencesChanged();
		}
	}
	
}
