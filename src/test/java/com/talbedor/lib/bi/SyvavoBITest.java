package com.talbedor.lib.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import localserver.LocalServer;
import localserver.TalbedorEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyvavoBITest {

	@After
	public void stop() {
		if (SyvavoBI.SHEDULEDTASKEXECUTOR != null) {
			SyvavoBI.SHEDULEDTASKEXECUTOR.shutdownNow();
			SyvavoBI.SHEDULEDTASKEXECUTOR = null;
		}
		LocalServer.stop();
		TalbedorEndpoints.events.clear();
	}

	/**
	 * The referrer receiver hands the library the app's client secret, so the token request is
	 * signed and the referrer's event is sent to the stats endpoint.
	 */
	@Test
	public void referrerEventReachesTheStatsEndpoint() throws Exception {
		TalbedorEndpoints.install();
		LocalServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=referrer"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, EventInfos.getWaitingEvent(context).length);

		assertEquals(1, SyvavoBI.sendAllBiInfos(context));
		assertEquals("referrer", TalbedorEndpoints.events.get(0).get("option").getAsString());
	}

	/** The user's details are kept for the next send, the password only goes out with this one. */
	@Test
	public void userInfosAreSentAndKeptWithoutThePassword() throws Exception {
		TalbedorEndpoints.install();
		LocalServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		UserInfos user = UserInfos.getUserInfos(context);
		user.setEmail("reader@mail.example");
		user.setPassword("secret");
		user.sendInfos(context);

		assertEquals("Stats/commitUser", TalbedorEndpoints.calls.get(TalbedorEndpoints.calls.size() - 1));
		assertEquals("reader@mail.example", UserInfos.getUserInfos(context).getEmail());
		assertNull(UserInfos.getUserInfos(context).getPassword());
	}
}
