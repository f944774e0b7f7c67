/*
 * Wraps a Runnable with its Schedule and records whether it has ended and whether it threw, so
 * that ScenarioValidatorTask can poll it between passes.
 */
package com.syvavo.livewallpaper.task;

import com.syvavo.livewallpaper.scenario.Schedule;

public class ScheduleTimerTask implements Runnable {

	private Schedule schedule = null;
	private Runnable task = null;
	private boolean finished = false;
	private boolean failed = false;
	
	public ScheduleTimerTask(Schedule schedule, Runnable task) {
		this.schedule = schedule;
		this.task = task;
		finished = false;
		failed = false;
	}

	public void run() {
		try {
			task.run();
		}catch(Throwable t) {
			failed = true;
			t.printStackTrace();
		}finally {
			// finished is set in finally, so it becomes true after a failure too, and failed is
			// already set by then.
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}
	
	public boolean isFailed() {
		return failed;
	}
	
	public Schedule getSchedule() {
		return schedule;
	}
}
