/*
 * Passes data bundles from the sms, notification, call and email services to the controller's
 * onMessage, which hands them to the scenario. The plain and text callbacks do nothing.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.service.NotificationListener;

/**
 * Used to listen on notifications on the different services registered.
 */
public class ScenarioController$RendererNotificationListener implements NotificationListener {
    final ScenarioController controller;

    public ScenarioController$RendererNotificationListener(ScenarioController pController)
          {
        controller = pController;
    }

    @Override
    public void onNotifyData(Context pContext, Bundle pBundle) {
        Log.d(ScenarioController.TAG, "RendererNotificationListener onMessage");
        controller.onMessage(pContext, pBundle);
    }

    @Override
    public void onNotify(Context pContext) {
    }

    @Override
    public void onNotifyText(Context pContext, String pText) {
    }

}
