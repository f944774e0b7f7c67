/*
 * Checks the task queue kept in the app's database. The first case fills the queue and drains it
 * from the head. The second queues a registration task and a record added by raw class name, then
 * runs dispatch once and checks that the queue ends empty and that one registration request was
 * started.
 */
package com.ralnevan.sdk.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkSettings;
import com.ralnevan.sdk.alarm.RegistrationTask;
import com.ralnevan.sdk.alarm.SyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void queueKeepsRecordsInOrderAndRemovesTheHead() {
		TaskDispatcher queue = new TaskDispatcher(context);
		// Starting from an empty queue makes the count of 2 below reflect only this case's two
		// records.
		queue.clearQueue();
		queue.enqueue(new SyncTask(), new HashMap<String, String>());
		queue.enqueue(new RegistrationTask(), new HashMap<String, String>());
		assertEquals(2, queue.count());

		// peek returns the head without removing it, and getTask gives the class name it was
		// queued under, so insertion order is the read order.
		assertEquals(SyncTask.class.getName(), queue.peek().getTask());
		queue.removeFirst();
		assertEquals(RegistrationTask.class.getName(), queue.peek().getTask());
		queue.clearQueue();
		assertNull(queue.peek());
	}

	@Test
	public void dispatchRunsEachQueuedTaskOnceAndEmptiesTheQueue() {
		// The sender id stored here is the one the started registration request must carry, as
		// checked below.
		SdkSettings.setSenderId(context, "sender-1");
		TaskDispatcher queue = new TaskDispatcher(context);
		// The database stays open for the process, so other tests' records may be there.
		queue.clearQueue();
		queue.enqueue(new RegistrationTask(), new HashMap<String, String>());
		// This record has no task object and null extras. Dispatch must still take it off the
		// queue, yet it starts no service.
		queue.add("com.ralnevan.sdk.alarm.NoSuchTask", null);

		queue.dispatch();

		assertEquals(0, queue.count());
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("sender-1", request.getStringExtra("sender"));
		// A second empty read proves that dispatch started exactly one service for the two
		// records.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
