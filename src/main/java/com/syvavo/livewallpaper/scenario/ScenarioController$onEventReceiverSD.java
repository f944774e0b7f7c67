/*
 * Receiver that start registers, outside preview mode, for media-mounted broadcasts with a file
 * data scheme; its onReceive takes no action.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScenarioController$onEventReceiverSD extends BroadcastReceiver {
    final ScenarioController controller;

    ScenarioController$onEventReceiverSD(ScenarioController pController)
          {
        super();
        controller = pController;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
    }
}
