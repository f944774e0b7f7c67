package com.syvavo.livewallpaper.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ScenarioValidatorTask extends AsyncTask<Void, Integer, Void> {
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
				ScheduleTimerTask task = (ScheduleTimerTask) iterator.next();
				if (task.getSchedule().isExpired()) {
					if(task.isFinished()) {
						if(task.isFailed()) {
							failedCount++;
						}
						continue;
					}
					Thread thread = new Thread(task);
					thread.start();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
