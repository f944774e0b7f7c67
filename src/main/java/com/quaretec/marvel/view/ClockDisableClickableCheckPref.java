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

/**
 * Checkbox of the clock and weather widget settings (GPS location); until setUnlocked(true) it is
 * greyed out and a tap opens the store.
 */
public class ClockDisableClickableCheckPref extends CheckBoxPreference {
	
	/**
	 * Locked by default. Only setUnlocked changes it; the flag is not stored, so each new instance
	 * starts locked.
	 */
	protected boolean unlocked = false;

	public ClockDisableClickableCheckPref(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The row looks greyed out while locked; onClick still runs and sends the tap to the store.
		setChildrenEnabled(view, (this.isEnabled() && unlocked));
	}

	/**
	 * Sets all views inside a preference to either enabled or not enabled.
	 * 
	 * @param v
	 *            Root view of a preference
	 */
	protected void setChildrenEnabled(View v, boolean enabled) {
		// Each view is set on its own, since a parent's enabled state does not carry to its
		// children.
		v.setEnabled(enabled);
		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				setChildrenEnabled(vg.getChildAt(i), enabled);
			}
		}
	}
	
	public void setUnlocked(boolean flag) {
		unlocked = flag;
		// notifyChanged rebinds the row, so onBindView applies the new enabled state.
		notifyChanged();
	}
	
	@Override
	protected void onClick() {
		if (unlocked) {
			// Unlocked, the checkbox toggles as usual.
			super.onClick();
		} else {
			// The returned tracker goes unused; the event is sent through the static
			// EasyTracker.getTracker.
			EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
			EasyTracker.getTracker()
			.sendEvent("SETTINGS_INTERACTION", "Localization Purchase Settings", "gps location purchase launch", 0L);
			// The clock and weather widget settings come with the gold widgets product.
			MarvelStore.preselectedProductId = getContext().getResources().getString(R.string.marvel_gold_widgets_unlocked_id);
			Intent launch = new Intent(getContext(), MarvelStore.class);
			// The preference's context need not be an activity, so the store starts in a new task.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(launch);
		}
	}

}
