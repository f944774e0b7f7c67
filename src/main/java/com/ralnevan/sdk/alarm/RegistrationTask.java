package com.ralnevan.sdk.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkSettings;

/**
 * Registers the device with the push service (C2DM) for the stored sender
 * id, as long as the device holds no registration id.
 */
public class RegistrationTask extends AlarmTask {

    public RegistrationTask() {}

    @Override
    public void doWakefulWork(final Context context) {
        // Skipped once any id is stored; an empty id means not registered.
        if (SdkSettings.getRegistrationId(context).length() == 0) {
            Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
            // Limits the intent to the push service's package.
            registration.setPackage("com.google.android.gsf");
            // The push service tells the requesting application by this intent.
            registration.putExtra("app",
                    PendingIntent.getBroadcast(context, 0, new Intent(), 0));
            registration.putExtra("sender", SdkSettings.getSenderId(context));
            // The id comes back later as a broadcast, not from this call.
            context.startService(registration);
        }
    }
}
