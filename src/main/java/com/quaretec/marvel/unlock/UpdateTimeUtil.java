/*
 * Collects listeners waiting for server time and runs one fetch at a time. Each successful fetch
 * calls every queued listener once and then empties the queue.
 */
package com.quaretec.marvel.unlock;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateTimeUtil {
    static boolean syncing = false;
    private static List listeners;

    public static void registerListener(Context context, UpdateTimeUtil$UpdateTimeListener listener) {

        if (listeners == null) {
            listeners = new ArrayList();

        }
        // While a fetch runs, a new listener starts no fetch of its own. If that fetch has already
        // notified its listeners, the new one waits for a later fetch.
        listeners.add(listener);

        if (!syncing)
            new UpdateTimeUtil$UpdateTimeTask().execute(context);

    }



    public static synchronized void notifyListeners(Context context, String timestamp) {
        if (listeners != null && listeners.size() > 0) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                UpdateTimeUtil$UpdateTimeListener listener = (UpdateTimeUtil$UpdateTimeListener) iterator.next();
                listener.onTimeUpdated(context, timestamp);
            }
            // Clearing makes each registration one-shot, so a listener must register again for the
            // next timestamp.
            listeners.clear();
        }

    }

}
