/*
 * Handles local broadcasts for the "com.homeapp.event.child" action. It parses the "parameters"
 * string extra as JSON and dispatches the resulting object to the scenario through the controller.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the child events broadcast locally to the scenario.
 */
public class ScenarioController$onEventReceiver extends BroadcastReceiver {
    final ScenarioController controller;

    public ScenarioController$onEventReceiver(ScenarioController pController)
          {
        super();
        controller = pController;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // The action is compared without regard to case. A malformed parameters string is printed
        // and the event is dropped.
        if (pIntent.getAction().equalsIgnoreCase("com.homeapp.event.child")) {
            try {
                controller.dispatchEvent(pContext, new JSONObject(pIntent
                        .getStringExtra("parameters")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
