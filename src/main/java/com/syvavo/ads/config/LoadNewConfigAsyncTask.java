/*
 * Fetches the ad configuration on a background thread and, when the result is non-empty, parses it
 * and rebuilds the stored alarms, schedules and rules from the parsed data.
 * ConfigLoader.finishLoad runs at the end in every case, including when nothing was fetched.
 */
package com.syvavo.ads.config;

import android.content.Context;
import android.os.AsyncTask;

import com.syvavo.ads.CampaignWrapper;
import com.syvavo.ads.model.Rule;
import com.syvavo.ads.model.Schedule;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.user.User;

import java.io.ByteArrayInputStream;
import java.util.List;

class LoadNewConfigAsyncTask extends AsyncTask<Object, Object, Void> {
	@Override
	protected Void doInBackground(Object... params) {
		return loadAndApplyConfig(params);
	}

	/**
	 * Expects params[0] to be a Context; any further params are ignored.
	 */
	protected Void loadAndApplyConfig(Object... params) {
		Context context = (Context)params[0];
		String config = ConfigLoader.fetchConfig(context, User.getSource(context), 2.0F);
		if (null != config && !config.equalsIgnoreCase("")) {
			CampaignWrapper.parseConfig(context,
					new ByteArrayInputStream(config.getBytes()));
			List<Rule> allRules = CampaignWrapper.getRules();
			List<Schedule> allSchedules = CampaignWrapper.getSchedules();

			// cancel all the current alarms
			AdScheduler.cancelAlarms(context);
			// Alarms are cancelled and stale schedules removed before the stored schedules are
			// cleared and replaced with the new ones.
			AdScheduler.removeStaleSchedules(context, allRules);
			// clear the stored schedules
			Schedule.clearSchedules(context);
			// reschedule alarms
			AdScheduler.rescheduleAll(context);
			// save all the latest schedules
			Schedule.saveSchedules(context, allSchedules);
			AdScheduler.initActiveSchedules(context);

			Rule.updateRules(context, allRules);
		}
		ConfigLoader.finishLoad(context);
		return null;
	}
}
