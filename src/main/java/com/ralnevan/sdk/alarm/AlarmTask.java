package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.queue.TaskDispatcher;

/**
 * A task that the SDK's alarms run in the WakefulIntentService, and the base
 * of the SDK's other tasks. Its own work is to run the tasks waiting in the
 * task queue, oldest first.
 */
public class AlarmTask {

    /**
     * TaskDispatcher rebuilds tasks by class name with newInstance, so every task needs a public
     * no-argument constructor.
     */
    public AlarmTask() {}

    /**
     * Does the task's work. Runs under the service's wake lock, off the main
     * thread.
     */
    public void doWakefulWork(final Context context) {
        new TaskDispatcher(context).dispatch();
    }
}
