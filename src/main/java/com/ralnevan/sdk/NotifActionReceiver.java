package com.ralnevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a notification built by {@link NotificationsUtility}
 * and opens the class its intent names, with the notification data and the
 * action flags. A notification without a class opens nothing.
 */
public class NotifActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The class travels as a Serializable extra; without it this reads null.
        Class activityClass = (Class) intent.getSerializableExtra(
                "com.ralnevan.sdk.NOTIF_ACTION_CLASS");
        if (activityClass != null) {
            Intent action = new Intent(context, activityClass);
            // All extras are passed on, the class and flags included.
            action.putExtras(intent);
            // A receiver has no task of its own, so the activity starts in a new one.
            action.addFlags(intent.getIntExtra("com.ralnevan.sdk.NOTIF_ACTION_FLAGS", 0)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(action);
        }
    }
}
