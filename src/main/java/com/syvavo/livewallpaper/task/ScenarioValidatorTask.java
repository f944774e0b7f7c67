/*
 * Runs on an AsyncTask background thread: each pass walks a list of ScheduleTimerTask runnables
 * and acts only on those whose schedule has expired. A finished task is removed from the thread
 * map and counted if it failed. An unfinished one is started on a new thread unless a live thread
 * is already running it.
 */
package com.syvavo.livewallpaper.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScenarioValidatorTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * This map is static, so every validator instance shares it, and repeated passes do not start
	 * a second thread for a task still running.
	 */
	private static final Map<Runnable, Thread> runningThreads = Collections.synchronizedMap(new HashMap<Runnable, Thread>());
	private ArrayList<Runnable> tasks = null;
	private int failedCount = 0;

	@Override
	protected Void doInBackground(Void... params) {
		return validate(params);
	}
	
	public ScenarioValidatorTask(ArrayList<Runnable> schedules) {
		tasks = schedules;
		failedCount = 0;
	}

	protected Void validate(Void... params) {
		try {
			Calendar calendar = Calendar.getInstance();
			Date now = calendar.getTime();

			Iterator<Runnable> iterator = tasks.iterator();
			while (iterator.hasNext()) {
				// Each element must be a ScheduleTimerTask; any other Runnable throws
				// ClassCastException, which the outer catch prints, ending the pass.
				ScheduleTimerTask task = (ScheduleTimerTask) iterator.next();
				if (task.getSchedule().isExpired()) {
					if(task.isFinished()) {
						runningThreads.remove(task);
						if(task.isFailed()) {
							failedCount++;
						}
						continue;
					}
					// The lookup and the put happen under the map's lock, so two passes cannot
					// both start a thread for the same task.
					synchronized (runningThreads) {
						Thread running = runningThreads.get(task);
						if (running != null && running.isAlive()) {
							continue;
						}
						Thread thread = new Thread(task);
						runningThreads.put(task, thread);
						thread.start();
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
