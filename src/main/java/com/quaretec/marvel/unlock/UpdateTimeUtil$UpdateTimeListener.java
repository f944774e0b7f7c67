/*
 * Callback that receives the server timestamp, a string of seconds, after a successful time fetch.
 */
package com.quaretec.marvel.unlock;

import android.content.Context;

public interface UpdateTimeUtil$UpdateTimeListener {
    public void onTimeUpdated(Context context, String timestamp);
}
