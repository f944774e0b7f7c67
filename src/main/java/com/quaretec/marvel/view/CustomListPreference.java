/*
 * Shows a wallpaper-scene picker dialog limited to the scenes the user may choose, and stores the
 * pick under "current_wallpaper" in the "marvel_settings" preferences. When the dialog is built,
 * onPrepareDialogBuilder picks the full or the restricted arrays depending on subscription.
 * filterEntries then narrows them to unlocked values, and restoreSelection finds the stored
 * value's index. That order matters because the adapter and the stored index both refer to the
 * filtered arrays. The nested adapter draws one row per filtered value and adds each row's radio
 * button to the shared radioButtons list, so a choice can uncheck the others; a choice writes the
 * value, closes the dialog, and onDismiss then sends a broadcast.
 */
package com.quaretec.marvel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaretec.marvel.R;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference {

	/**
	 * Working copies of the arrays shown in the dialog. After filterEntries they may be shorter
	 * than the base class's own entries, and the adapter indexes only these copies.
	 */
	CharSequence[] entries;
	CharSequence[] entryValues;
	CustomListPreferenceAdapter adapter = null;

	Context context;
	LayoutInflater inflater;

	// When set, the row whose title matches the scene becomes clickable
	protected boolean captainSceneUnlocked = false;
	protected boolean wolverineSceneUnlocked = false;
	protected boolean hulkSceneUnlocked = false;
	protected boolean ironmanSceneUnlocked = false;
	protected boolean drdoomSceneUnlocked = false;
	protected boolean thorSceneUnlocked = false;
	protected boolean captain2SceneUnlocked = false;
	protected boolean spiderman2SceneUnlocked = false;
	protected boolean desertWolverineSceneUnlocked = false;
	protected boolean blacknwhiteWolverineSceneUnlocked = false;
	protected boolean daredevilSceneUnlocked = false;
	protected boolean xfactorSceneUnlocked = false;
	protected boolean cyclopsSceneUnlocked = false;
	protected boolean stormSceneUnlocked = false;
	protected boolean brickSceneUnlocked = false;
	protected boolean phoenixSceneUnlocked = false;
	/**
	 * Index into the filtered entryValues whose radio button starts checked; restoreSelection sets
	 * it.
	 */
	protected int selectedIndex = 0;
	/**
	 * Both flags are cached when the preference is constructed; allUnlocked is read again from the
	 * subscription state each time the dialog is prepared.
	 */
	protected boolean hasNewScenes = false;
	protected boolean allUnlocked = false;

	/**
	 * Radio buttons registered by CustomHolder, walked by both selection handlers to uncheck all
	 * but the chosen one.
	 */
	ArrayList<RadioButton> radioButtons;
	/**
	 * One editor is shared by both selection handlers, and each write commits immediately.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * Marks the title with "(New) " when the user is not subscribed and the most recent unlocks
	 * include the type "scene", so a title "Scene" becomes "(New) Scene". The check runs only
	 * here, so the title does not change until a new instance is built.
	 */
	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		radioButtons = new ArrayList<RadioButton>();
		preferences = context.getSharedPreferences(
				"marvel_settings", Context.MODE_PRIVATE);
		editor = preferences.edit();
		this.allUnlocked = UnlockAdapter.isSubscribed(context);
		this.hasNewScenes = UnlockController.getLastUnlockedItemTypes(context)
				.contains("scene");
		if (!allUnlocked && hasNewScenes) {
			setTitle("(New) " + getTitle());
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Removes the positive button, so a choice is made only by tapping a row or its radio
		// button.
		builder.setPositiveButton(null, null);
		allUnlocked = UnlockAdapter.isSubscribed(getContext());
		// Without a subscription, the restricted entry arrays replace the declared ones before
		// filtering.
		if (!allUnlocked) {
			this.setEntries(R.array.wallpaper_entries_unsub);
			this.setEntryValues(R.array.wallpaper_entry_values_unsub);
			setDefaultValue("spiderman_scene1");
		}
		entries = getEntries();
		entryValues = getEntryValues();
		// Filtering must come before the length check, the adapter and restoreSelection, because
		// all of them use the filtered arrays.
		filterEntries(context);

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and "
							+ "an entryValues array which are both the same length");
		}
		adapter = new CustomListPreferenceAdapter(this, context);
		// The builder's own listener does nothing; the row and radio handlers in the adapter store
		// the value and close the dialog.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		restoreSelection();
	}

	/**
	 * Keeps entry i only if its value is unlocked as an item, unlocked as a scene, or equals
	 * "free_scene" ignoring case, and keeps the original order. For example, values [free_scene,
	 * a, b] with only b unlocked give [free_scene, b] with the matching titles. The casts require
	 * both arrays to hold String objects, and entries must be at least as long as entryValues.
	 * Subscribers get the unfiltered arrays.
	 */
	protected void filterEntries(Context context) {
		allUnlocked = UnlockAdapter.isSubscribed(context);
		if (!allUnlocked) {
			ArrayList<String> newEntries = new ArrayList<String>();
			ArrayList<String> newEntryValues = new ArrayList<String>();
			for (int i = 0; i < entryValues.length; i++) {
				if (UnlockController.isItemUnlocked(getContext(),
						entryValues[i].toString())
						|| UnlockAdapter.isSceneUnlocked(context,
								entryValues[i].toString())
						|| entryValues[i].toString().equalsIgnoreCase(
								"free_scene")) {
					System.out.println("VVV ADDING ITEM: "
							+ entryValues[i]
							+ " "
							+ UnlockController.isItemUnlocked(getContext(),
									entryValues[i].toString())
							+ " "
							+ UnlockAdapter.isSceneUnlocked(context,
									entryValues[i].toString()));
					newEntries.add((String) entries[i]);
					newEntryValues.add((String) entryValues[i]);
				}
			}
			entries = newEntries.toArray(new CharSequence[newEntries.size()]);
			entryValues = newEntryValues
					.toArray(new CharSequence[newEntryValues.size()]);
		} else {
			entries = getEntries();
			entryValues = getEntryValues();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The broadcast with this action goes out on every dismissal, whether or not a value was
		// chosen.
		context.sendBroadcast(new Intent("com.syvavo.event.preferences"));
		super.onDismiss(dialog);
	}

	/**
	 * Initialize the index of the selected item from the stored wallpaper.
	 */
	private void restoreSelection() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				"marvel_settings", Context.MODE_PRIVATE);
		// Falls back to "Marvel Logo" when nothing is stored. The loop has no break, so with
		// duplicate values the last match wins. With no match, selectedIndex keeps its previous
		// value, which starts at 0. Example: stored "B" against values [free_scene, a, b] gives
		// index 2, since the comparison ignores case.
		String value = preferences.getString("current_wallpaper",
				"Marvel Logo");
		for (int i = 0; i < entryValues.length; i++) {
			if (value.equalsIgnoreCase(entryValues[i].toString())) {
				selectedIndex = i;
			}
		}
	}

	/**
	 * Builds one view per filtered entry; position serves both as the array index and as the row's
	 * radio button id.
	 */
	static class CustomListPreferenceAdapter extends BaseAdapter {

		final CustomListPreference preference;

		public CustomListPreferenceAdapter(CustomListPreference pref,
				Context context) {
			this.preference = pref;
		}

		@Override
		public int getCount() {
			// Counts the filtered values, so the rows match what filterEntries kept.
			return preference.entryValues.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// A fresh row is inflated on each call instead of reusing v, and its CustomHolder adds
			// another radio button to the shared list.
			View row = preference.inflater.inflate(
					R.layout.preference_list_content, parent, false);
			row.setTag(new CustomHolder(this, row, position));

			String pref = (String) preference.entries[position];
			// The row gets a click handler only if its title matches, ignoring case, the localized
			// name of a scene whose flag is set, or the free scene's name. Any other row is left
			// with no handler.
			if ((preference.captainSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_captain_scene)))
					|| (preference.hulkSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_hulk_scene)))
					|| (preference.ironmanSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_ironman_scene)))
					|| (preference.wolverineSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_wolverine_scene)))
					|| (preference.drdoomSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_drdoom_scene)))
					|| (preference.thorSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_thor_scene)))
					|| (preference.captain2SceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_captain2_scene)))
					|| (preference.spiderman2SceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_spiderman2_scene)))
					|| (preference.desertWolverineSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_desert_wolverine_scene)))
					|| (preference.blacknwhiteWolverineSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_blacknwhite_wolverine_scene)))
					|| (preference.cyclopsSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_cyclops_scene)))
					|| (preference.stormSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_storm_scene)))
					|| (preference.brickSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_brick_scene)))
					|| (preference.daredevilSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_daredevil_scene)))
					|| (preference.phoenixSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_phoenix_scene)))
					|| (preference.xfactorSceneUnlocked && pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_xfactor_scene)))
					|| pref.equalsIgnoreCase(preference.context.getResources().getString(R.string.pref_free_scene))) {
				row.setClickable(true);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks only the button whose id equals this row's position and unchecks
						// the rest.
						for (RadioButton button : preference.radioButtons) {
							if (button.getId() != position) {
								button.setChecked(false);
							} else {
								button.setChecked(true);
							}
						}
						String newValue = (String) preference.entryValues[position];
						// commit writes synchronously before the dialog is dismissed.
						preference.editor.putString("current_wallpaper",
								newValue).commit();
						
						preference.getDialog().dismiss();
					}
				});
			}
			return row;
		}

		static class CustomHolder {
			private TextView titleView = null;
			private RadioButton radioButton = null;
			final CustomListPreferenceAdapter adapter;

			/**
			 * Wires one row. The radio button's id is set to position so its handler can look up
			 * the value in entryValues.
			 */
			CustomHolder(CustomListPreferenceAdapter thisAdapter, View row,
					final int position) {
				this.adapter = thisAdapter;
				titleView = (TextView) row
						.findViewById(R.id.preference_list_content_title);
				radioButton = (RadioButton) row
						.findViewById(R.id.preference_list_content_radiobutton);
				radioButton.setId(position);
				String pref = (String) adapter.preference.entries[position];
				
				titleView.setText(adapter.preference.entries[position]);
				titleView.setTextColor(Color.BLACK);
				radioButton.setClickable(true);
				adapter.preference.radioButtons.add(radioButton);
				// The initial state is set before the listener is attached, so pre-checking the
				// stored item neither writes nor dismisses.
				radioButton.setChecked(position == adapter.preference.selectedIndex);
				radioButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Only the newly checked button acts. The unchecks it causes in
								// other buttons reach this listener with false and do nothing.
								if (isChecked) {
									for (RadioButton button : adapter.preference.radioButtons) {
										if (button != buttonView) {
											button.setChecked(false);
										}
									}
									int radioButtonId = buttonView.getId();
									String newValue = (String) adapter.preference.entryValues[radioButtonId];
									adapter.preference.editor.putString(
											"current_wallpaper", newValue)
											.commit();
									adapter.preference.getDialog().dismiss();
								}
							}
						});
			}
		}
	}
}
