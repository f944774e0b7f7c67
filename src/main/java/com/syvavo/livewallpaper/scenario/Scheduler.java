package com.syvavo.livewallpaper.scenario;

/**
 * Keeps the controller whose scenario's schedules run; the newest controller replaces the one
 * before.
 */
public class Scheduler {

	/**
	 * Created lazily; getInstance is synchronized but setController is not.
	 */
	private static Scheduler instance = null;

	private ScenarioController controller = null;

	private Scheduler() {
	}

	public static synchronized Scheduler getInstance() {
		if (instance == null) {
			instance = new Scheduler();
		}
		return instance;
	}

	/**
	 * Replaces any earlier controller.
	 */
	public void setController(ScenarioController controller) {
		this.controller = controller;
	}
}
