package com.ralnevan.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.storage.TaskQueue;

/**
 * The queue of the server's responses waiting to be handled, kept in the
 * "responses" table.
 */
public class ResponseDispatcher extends TaskQueue {

	public ResponseDispatcher(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "responses";
	}

	/**
	 * Empties the "responses" table only; queued tasks stay.
	 */
	public void clearQueue() {
		clear();
	}
}
