/*
 * One visibility record, with a HIDDEN or VISIBLE state, a database id and a creation time.
 * loadAll reads the past records through VisibilityDbAdapter, readStates maps each cursor row to
 * an object, and delete removes a single record through the same adapter.
 */
package com.talbedor.lib.lwpbi;

import android.content.Context;
import android.database.Cursor;

import com.talbedor.lib.lwpbi.db.VisibilityDbAdapter;

import java.util.Date;

public class VisibilityState {

	private Integer id;
	private STATE state;
	private Date creationDate;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public STATE getState() {
		return state;
	}

	public void setState(STATE state) {
		this.state = state;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public enum STATE{
		HIDDEN,
		VISIBLE
	}
	
	public Boolean isVisible()
	{
		// Uses equals on the stored state, so a record whose state is null throws here.
		return getState().equals(STATE.VISIBLE);
	}
	
	/**
	 * A new record takes the current time as its creation date.
	 */
	public VisibilityState(STATE s)
	{
		this.state = s;
		this.creationDate = new Date();
	}
	
	public VisibilityState(){}
	
	private static VisibilityState[] readStates(Cursor cursor) {
		VisibilityState[] states = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The array is sized by the row count; rows whose State value is out of the enum
				// range are skipped and leave the later slots null.
				states = new VisibilityState[cursor.getCount()];
				int index = 0;
				do {
					VisibilityState state = null;
					int i = cursor.getInt(cursor.getColumnIndex("State"));
					// State is stored as the enum ordinal, where 0 is HIDDEN and 1 is VISIBLE.
					if (i >= 0 && i <= STATE.values().length-1)
					{
						state = new VisibilityState();
						state.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						state.setState(STATE.values()[i]);
						// Creation time is read as epoch milliseconds from the CretationDate
						// column.
						state.setCreationDate(new Date(cursor.getLong(cursor.getColumnIndex("CretationDate"))));
						states[index] = state;
						index++;
					}
				} while (cursor.moveToNext());
			}
		}
		// Null when the cursor is null or has no rows.
		return states;
	}
	
	static VisibilityState[] loadAll(Context context)
	{
		Cursor cursor = null;
        try {
        	cursor = VisibilityDbAdapter.getInstance(context).getPastVisibilities();
			return readStates(cursor);
		}
		finally {
			// The cursor is closed even when reading throws.
			if (cursor != null) cursor.close();
		}
	}
	
	public void delete(Context context)
	{
		VisibilityDbAdapter.getInstance(context).deleteVisibility(this);
	}
	
}
