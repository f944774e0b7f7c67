/*
 * Runs one schedule. It looks up the schedule's named layer in the controller's scenario and
 * executes the schedule on it. It then shows the schedule's notification under the scenario name
 * and stores the action, timestamp, delay and layer in HomeAppDB.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.utils.GraphicUtil;

/**
 * Executes the schedule on its layer and records it in the database.
 */
public class ScenarioController$ScheduleRunnable implements Runnable {
    final ScenarioController controller;
    private Schedule schedule = null;

    public ScenarioController$ScheduleRunnable(ScenarioController pController, Context pContext, Schedule pSchedule)
          {
        controller = pController;
        schedule = pSchedule;

    }

    @Override
    public void run() {
        // Any Throwable, such as a failing execute or a database error, is printed and not
        // rethrown. A failure before addSchedule leaves the schedule unrecorded.
        try {
            AbstractLayer target = controller.scenario.findLayer(schedule.getLayer());
            schedule.execute(target);

            GraphicUtil.showNotification(controller.context, schedule.getNotification(),
                    controller.scenario.getName());
            // record the executed schedule in the database
            HomeAppDB db = new HomeAppDB(controller.context);
            db.open();
            db.addSchedule(
                    schedule.getAction(), schedule.getTimestamp(), schedule.getDelay(),
                    schedule.getLayer());
            db.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
