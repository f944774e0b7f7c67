package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.SdkSettings;

import java.util.Calendar;

/**
 * Registers the application on the thread started by
 * {@link RalnevanSDK#register}, and notes the time the app was opened.
 */
final class RegisterTask implements Runnable {

    private final Context context;
    private final String appKey;
    private final String senderId;

    RegisterTask(final Context context, final String appKey,
            final String senderId) {
        this.context = context;
        this.appKey = appKey;
        this.senderId = senderId;
    }

    @Override
    public void run() {
        // The first registration, or one with another app key or sender, starts the SDK afresh;
        // registering again with the stored keys keeps what the SDK holds.
        if (!SdkSettings.getAppKey(context).equals(appKey)
                || !SdkSettings.getSenderId(context).equals(senderId)) {
            RalnevanSDK.reinitialize(context, appKey, senderId);
        }
        // Saved on every run, whether or not the SDK was reinitialized.
        RalnevanSDK.saveLastOpenCalendar(context, Calendar.getInstance());
    }
}
