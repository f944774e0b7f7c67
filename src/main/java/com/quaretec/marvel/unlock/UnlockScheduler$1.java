/*
 * Receives the server timestamp from UpdateTimeUtil and hands it to
 * UnlockScheduler.storeServerTime, which saves it and starts a schedule download.
 */
package com.quaretec.marvel.unlock;

import android.content.Context;

final class UnlockScheduler$1 implements UpdateTimeUtil$UpdateTimeListener {

    @Override
    public void onTimeUpdated(Context context, String timestamp) {
                UnlockScheduler.storeServerTime(context, timestamp);
            }
        }
