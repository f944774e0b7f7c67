/*
 * Starts a local server whose /feed handler records each request path and replies with the status
 * and body the case set. It builds feeds and polls until their requests finish. It checks that the
 * Twitter feed parses the JSON reply and that the BandsInTown feed collects RSS items. A failed
 * request leaves the BandsInTown feed not ready and empty.
 */
package com.syvavo.livewallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feeds fetch through the shared loopj client, sent by the host setting to a local server. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * status and body are read when a request arrives, so each case sets them before creating its
	 * feed.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> paths = new ArrayList<String>();
	private int status;
	private String body;

	@Before
	public void startServer() throws Exception {
		// Matching /feed records the full path plus query, such as "/feed/user.json?n=3", for each
		// request.
		LocalServer.handle("/feed", exchange -> {
			paths.add(exchange.getRequestURI().toString());
			LocalServer.reply(exchange, status, "text/plain", body);
		});
		LocalServer.start(0);
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms and idling the main looper so the posted response
	 * callbacks run. A timeout returns quietly and leaves the following assertions to fail.
	 */
	private void await(java.util.function.BooleanSupplier busy) throws InterruptedException {
		for (int i = 0; i < 500 && busy.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void twitterFeedReadsTheJsonAnswer() throws Exception {
		status = 200;
		body = "{\"user\":\"stark\",\"count\":3}";
		// Only the path and query reach the local server, so the recorded request is
		// "/feed/user.json?n=3".
		TwitterFeed feed = new TwitterFeed("https://api.twitter.example/feed/user.json?n=3", context);
		await(() -> feed.requesting);

		assertEquals("[/feed/user.json?n=3]", paths.toString());
		assertEquals("stark", feed.feedJson.getString("user"));
		assertEquals(3, feed.feedJson.getInt("count"));
		// loading is false once the answer has been parsed.
		assertFalse(feed.loading);
	}

	@Test
	public void bandsInTownFeedCollectsItemsAndAFailedRequestLeavesItNotReady() throws Exception {
		status = 200;
		// Two items, one with a link and one with only a description. Each still becomes an event,
		// giving the count of 2.
		body = "<rss><channel><title>Tour</title><item><title>A</title><link>l1</link></item>"
				+ "<item><title>B</title><description>d</description></item></channel></rss>";
		BandsInTownFeed feed = new BandsInTownFeed("http://bandsintown.example/feed/events.rss", context);
		await(() -> feed.requesting);
		assertTrue(feed.ready);
		assertEquals(2, feed.events.size());

		// A 500 reply makes the next feed's request fail.
		status = 500;
		body = "down";
		BandsInTownFeed failed = new BandsInTownFeed("http://bandsintown.example/feed/events.rss", context);
		await(() -> failed.requesting);
		// The request flag still clears on failure, while ready stays false and no event is
		// collected or selected.
		assertFalse(failed.requesting);
		assertFalse(failed.ready);
		assertTrue(failed.events.isEmpty());
		assertNull(failed.currentEvent);
	}
}
