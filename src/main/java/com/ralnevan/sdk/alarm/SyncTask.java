package com.ralnevan.sdk.alarm;

/**
 * The SDK's sync, on an alarm of its own: it runs the work waiting in the
 * task queue.
 */
public class SyncTask extends AlarmTask {

    /**
     * TaskDispatcher creates it by class name, so this public constructor must stay.
     */
    public SyncTask() {}
}
