/*
 * Decides when to ask for a rating and shows the question. Each appLaunched call raises
 * launch_count in marvel_settings and stores the first launch time once. When both limits are met,
 * it passes its own editor to showRateDialog, so the button listener writes to the same
 * preferences. "Remind me later" zeroes launch_count but keeps date_firstlaunch, so only seven
 * more launches are needed before the next prompt.
 */
package com.quaretec.marvel.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.syvavo.livewallpaper.service.SyvavoContext;

/**
 * "Rate this app": counts the launches of the settings screen and, after enough launches and
 * days, asks the user to rate the app on the market. The answer is kept in marvel_settings, and
 * "No thanks" or a rating stop the question for good.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static Dialog dialog;

	public static Dialog getDialog() {
		return dialog;
	}

	public static void appLaunched(Context ctx, String source) {
		SharedPreferences prefs = ctx.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// The count is raised before the check, so the seventh call is the first that can prompt.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no time is stored yet.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// 3 * 24L * 60 * 60 * 1000 is 259,200,000 ms; the 24L keeps the product in long
		// arithmetic.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(ctx, editor, source);
		}
	}

	public static void showRateDialog(final Context ctx, final SharedPreferences.Editor editor, final String source) {
		SyvavoContext.createService(ctx, "analytic");
		final String appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					EasyTracker.getTracker().sendEvent("RATINGS", "rate", source, 0L);
					editor.putBoolean("dontshowagain", true).commit();
					Intent market = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + ctx.getPackageName()));
					// The context may not be an activity, so the market screen starts in a new
					// task.
					market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(market);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					EasyTracker.getTracker().sendEvent("RATINGS", "no thanks", source, 0L);
					editor.putBoolean("dontshowagain", true).commit();
				} else {
					// Remind me later: the launches are counted again from now.
					EasyTracker.getTracker().sendEvent("RATINGS", "later", source, 0L);
					editor.putLong("launch_count", 0).commit();
				}
				d.dismiss();
			}
		};

		// The dialog is kept in a static field so getDialog can return it.
		dialog = new AlertDialog.Builder(ctx)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + appName, listener)
				.setNeutralButton("Remind me later", listener)
				.setNegativeButton("No, thanks", listener)
				.create();
		dialog.show();
	}
}
