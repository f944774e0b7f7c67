package com.talbedor.lib.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;

import localserver.LocalServer;
import localserver.TalbedorEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyvavoBITest {

	@After
	public void stop() {
		if (SyvavoBI.SHEDULEDTASKEXECUTOR != null) {
			SyvavoBI.SHEDULEDTASKEXECUTOR.shutdownNow();
			SyvavoBI.SHEDULEDTASKEXECUTOR = null;
		}
		LocalServer.stop();
	}

	/**
	 * No client secret is set (it stays hidden), so the token request cannot be signed: the send
	 * ends on the library's own error after the conf was fetched, and the event stays queued.
	 */
	@Test
	public void eventStaysInEventsWhenTheTokenCannotBeSigned() throws Exception {
		TalbedorEndpoints.install();
		LocalServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		SyvavoBI.initLib(context);
		SyvavoBI.logEvent(context, "utm_source", "referrer");
		assertEquals(1, EventInfos.getWaitingEvent(context).length);

		try {
			SyvavoBI.sendAllBiInfos(context);
			fail();
		} catch (SyvavoLibException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("CLIENT_SECRET"));
		}
		EventInfos[] waiting = EventInfos.getWaitingEvent(context);
		assertEquals(1, waiting.length);
		assertEquals("referrer", waiting[0].getOption());
		assertTrue(TalbedorEndpoints.calls.contains("Synchro/getconf"));
		assertFalse(TalbedorEndpoints.calls.contains("Stats/addEvent"));
	}
}
