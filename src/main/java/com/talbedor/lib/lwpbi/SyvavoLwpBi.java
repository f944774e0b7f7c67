/*
 * Turns stored visibility records into per-day summaries and logs them as one SyvavoBI event.
 * SendTask runs alongside the static executor; each run calls sendComputedTimes, which builds the
 * summaries from VisibilityState.loadAll, logs them, then deletes the stored records. A run that
 * finds nothing to send shuts the executor down and clears the field. initialize must run first so
 * that appContext is set for a task without its own context.
 */
package com.talbedor.lib.lwpbi;

import android.content.Context;

import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.lwpbi.utils.Defines;
import com.talbedor.lib.lwpbi.utils.Funcs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

public class SyvavoLwpBi {

	static ScheduledExecutorService executor = null;
	private static Context appContext = null;

	/**
	 * Initiate SyvavoLwpBiLib
	 * 
	 * @param context
	 */
	public static void initialize(Context context) {
		// The body runs only while lwpbi Defines.debugEnabled is null, so once that flag is set a
		// repeated call does nothing.
		if (Defines.debugEnabled == null) {
			// SendTask falls back to this application context when its own context is null.
			appContext = context.getApplicationContext();
			SyvavoBI.initLib(context);
			Defines.startDebug(context);
			Funcs.logDebug("SyvavoLwpBiLib initialization - Version 4");
		}
	}

	public static class SendTask implements Runnable {
		private Context context;

		@Override
		public void run() {
			int sent;
			try {
				if (context == null) {
					context = appContext;
				}
				sent = sendComputedTimes(context);
				// Zero day entries means no records were stored, so the executor is stopped.
				if (sent == 0) {
					Funcs.logDebug("No more tasks. Shutting down ScheduledExecutor");
					executor.shutdown();
					executor = null;
				}
			}
			catch (Exception e) {
				// Errors are only logged, so a failed run leaves the records in place and does not
				// stop the executor.
				Funcs.logDebug("Can't send Visibilities : " + e.getMessage());
			}
		}
	};

	/**
	 * Walks the records in loaded order and groups them by calendar day. Each visible record adds
	 * to nbVisible and becomes the reference point, and each hidden record that follows one adds
	 * the time elapsed since that latest visible record. Example: visible at 10:00:00 and hidden
	 * at 10:00:05 on the same day give one entry of 5000 ms with nbVisible 1.
	 */
	private static ComputedTime[] computeVisibleTimes(Context context)
	{
		ArrayList<ComputedTime> computedTimes = new ArrayList<ComputedTime>();
		VisibilityState[] visibilityStates = VisibilityState.loadAll(context);
		if (visibilityStates != null)
		{
			Date eventDate = null;
			Long visibleTime = 0L;
			Integer nbVisible = 0;
			// Last visible state seen
			VisibilityState prevVS = null;
			
			for (VisibilityState vs : visibilityStates)
			{
				if (eventDate == null)
				{
					eventDate = Funcs.startOfDay(vs.getCreationDate());
				}
				
				//Check if we changed of day
				if (!Funcs.isSameDay(eventDate, Funcs.startOfDay(vs.getCreationDate())))
				{
					computedTimes.add(new ComputedTime(eventDate, visibleTime.intValue(), nbVisible));
					eventDate = Funcs.startOfDay(vs.getCreationDate());
					visibleTime = 0L;
					nbVisible = 0;
				}
				
				if (vs.isVisible())
				{
					nbVisible++;
					prevVS = vs;
				}
				else if (prevVS != null)
				{
					Long diff = vs.getCreationDate().getTime() - prevVS.getCreationDate().getTime();
					Funcs.logDebug(eventDate.toString() + " visible : " + diff);
					visibleTime += diff;
				}
			}
			//Add last event
			computedTimes.add(new ComputedTime(eventDate, visibleTime.intValue(), nbVisible));
		}	
		
		for (ComputedTime t : computedTimes)
		{
			Funcs.logDebug(t.getDatetime().toString() + " : Visible time = " +t.getDuration() + " ms / nbVisible :" + t.getVisibleCount());
		}
		
		return computedTimes.toArray(new ComputedTime[computedTimes.size()]);
	}
	
	static int sendComputedTimes(Context context)
	{
		Gson gson = Funcs.getGson();
		ComputedTime[] computedTimes = computeVisibleTimes(context);
		// The returned count of day entries is what SendTask compares with zero.
		int nbSend = computedTimes.length;
		if (nbSend > 0)
		{
			Funcs.logDebug("Logging computed time");
			SyvavoBI.logEvent(context, "ComputedVisibilities", null, gson.toJson(computedTimes));
			
			Funcs.logDebug("Deleting visibilities");
			// Reloads the records so that each one can be deleted through the adapter.
			VisibilityState[] states = VisibilityState.loadAll(context);
			for (VisibilityState state : states)
			{
				state.delete(context);
			}
		}
		return nbSend;
	}
	
}
