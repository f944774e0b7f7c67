package com.ralnevan.sdk.queue;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.alarm.AlarmTask;
import com.ralnevan.sdk.storage.TaskQueue;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The queue of the SDK's tasks waiting to run, kept in the "tasks" table. A
 * record holds the task's class name and its extras as a JSON object.
 */
public class TaskDispatcher extends TaskQueue {

	private final Context context;

	public TaskDispatcher(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public String getTableName() {
		return "tasks";
	}

	public void enqueue(AlarmTask task, HashMap<String, String> extras) {
		// Only the class name is stored, so the task is rebuilt through its public no-argument
		// constructor.
		add(task.getClass().getName(), new JSONObject(extras).toString());
	}

	public void clearQueue() {
		clear();
	}

	/**
	 * Runs the queued tasks, oldest first. Each record leaves the queue before its task runs, so
	 * a task that fails is not run again.
	 */
	public void dispatch() {
		TaskRecord record;
		// Runs until the queue is empty, so tasks that a task enqueues run in the same pass.
		while ((record = peek()) != null) {
			removeFirst();
			// Only reflection failures are caught. An exception from doWakefulWork leaves the
			// loop, and the remaining records stay queued.
			try {
				((AlarmTask) Class.forName(record.getTask()).newInstance()).doWakefulWork(context);
			} catch (ReflectiveOperationException e) {
				Log.w("TaskDispatcher", "Cannot run task " + record.getTask(), e);
			}
		}
	}
}
