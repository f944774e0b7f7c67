/*
 * List preference for the fog setting that, like the check box variant, disables its view tree
 * while locked and, on click, decides whether to open the list, open the store or show a message.
 * Unlocked clicks open the normal list dialog. Locked clicks read several purchase and
 * subscription flags from "marvel_settings". If none of them is true the store is opened;
 * otherwise a toast says fog must be enabled first.
 */
package com.quaretec.marvel.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;

public class FogDisableClickableListPref extends ListPreference {
	
	protected boolean unlocked = false;

	public FogDisableClickableListPref(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		setChildrenEnabled(view, (this.isEnabled() && unlocked));
	}

	/**
	 * Sets all views inside a preference to either enabled or not enabled.
	 * 
	 * @param v
	 *            Root view of a preference
	 */
	protected void setChildrenEnabled(View v, boolean enabled) {
		// Recurses depth-first, so every descendant gets the same enabled state as the root view.
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setChildrenEnabled(vg.getChildAt(i), enabled);
			}
		}
	}
	
	/**
	 * notifyChanged triggers a rebind, so onBindView applies the new lock state to the views.
	 */
	public void setUnlocked(boolean flag) {
		unlocked = flag;
		notifyChanged();
	}
	
	@Override
	protected void onClick() {
		SharedPreferences preferences = getContext().getSharedPreferences("marvel_settings",
				Context.MODE_PRIVATE);
		if (unlocked) {
			super.onClick();
		} else if (!unlocked && !(preferences.contains("isSubscribed") &&
				preferences.getBoolean("isSubscribed", false)) &&
				!(preferences.contains("isHulkUnlocked") &&
				preferences.getBoolean("isHulkUnlocked", false)) &&
				!(preferences.contains("isIronManUnlocked") &&
				preferences.getBoolean("isIronManUnlocked", false)) &&
				!(preferences.contains("isSpidermanUnlocked") &&
				preferences.getBoolean("isSpidermanUnlocked", false)) &&
				!(preferences.contains("isWolverineUnlocked") &&
				preferences.getBoolean("isWolverineUnlocked", false)) &&
				!(preferences.contains("isDesertWolverineUnlocked") &&
				preferences.getBoolean("isDesertWolverineUnlocked", false)) &&
				!(preferences.contains("isThorUnlocked") &&
				preferences.getBoolean("isThorUnlocked", false)) &&
				!(preferences.contains("isCaptainAmericaUnlocked") &&
				preferences.getBoolean("isCaptainAmericaUnlocked", false)) &&
				!(preferences.contains("isDareDevilUnlocked") &&
				preferences.getBoolean("isDareDevilUnlocked", false)) &&
				!(preferences.contains("isDrDoomUnlocked") &&
				preferences.getBoolean("isDrDoomUnlocked", false)) &&
				!(preferences.contains("isSpiderman2Unlocked") &&
				preferences.getBoolean("isSpiderman2Unlocked", false)) &&
				!(preferences.contains("isCyclopsUnlocked") &&
						preferences.getBoolean("isCyclopsUnlocked", false))) {
			// Reached only when none of the flags above is true. An absent key counts as false,
			// the same as getBoolean with a false default. Example: with only isThorUnlocked
			// stored as true, the toast branch runs instead.
			EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
			EasyTracker.getTracker()
			.sendEvent("SETTINGS_INTERACTION", "Fog Color Purchase Settings", "fog color purchase launch", 0L);
			getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit();
			// Sets the store's static preselected product id from the fog enable resource before
			// starting the store in a new task.
			MarvelStore.preselectedProductId = getContext().getResources().getString(R.string.fog_enable_id);
			Intent launch = new Intent(getContext(), MarvelStore.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(launch);
		} else {
			// Shown when at least one purchase or subscription flag is true but this preference
			// has not been unlocked.
			Toast.makeText(getContext(), "Requires Fog to be enabled", Toast.LENGTH_LONG).show();
		}
	}

}
