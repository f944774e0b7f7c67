/*
 * Check box preference that stays inert until setUnlocked(true) is called. Binding disables its
 * whole view tree unless the preference is both enabled and unlocked, and a click either toggles
 * the box or opens the store.
 */
package com.quaretec.marvel.view;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;

public class FogDisableClickableCheckPref extends CheckBoxPreference {
	
	protected boolean unlocked = false;

	public FogDisableClickableCheckPref(Context context, AttributeSet attrs) {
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
		// Recurses depth-first, so every descendant gets the same state as the root.
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setChildrenEnabled(vg.getChildAt(i), enabled);
			}
		}
	}
	
	/**
	 * notifyChanged makes the preference rebind, so onBindView applies the new state.
	 */
	public void setUnlocked(boolean flag) {
		unlocked = flag;
		notifyChanged();
	}
	
	@Override
	protected void onClick() {
		if (unlocked) {
			System.out.println("CUSTOM CLICK SUPER!");
			super.onClick();
		} else {
			// While locked, a click logs an analytics event and sets the store's static
			// preselected product id. It then starts the store as a new task, which works without
			// an Activity context.
			EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
			EasyTracker.getTracker()
			.sendEvent("SETTINGS_INTERACTION", "Fog Enable Purchase Settings", "fog enable purchase launch", 0L);
			getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE).edit();
			MarvelStore.preselectedProductId = getContext().getResources().getString(R.string.fog_enable_id);
			Intent launch = new Intent(getContext(), MarvelStore.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(launch);
		}
	}

}
