package com.talbedor.lib.token.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talbedor.lib.token.SyvavoConf;
import com.talbedor.lib.token.SyvavoToken;

import localserver.LocalServer;
import localserver.TalbedorEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;

@RunWith(RobolectricTestRunner.class)
public class RestFetcherTest {

	/** Reaches RestUtils' form POST, the one every Stats and Billing call goes through. */
	static class Poster extends RestUtils {
		static String post(String url, LinkedMultiValueMap form) {
			return doHttpPost(url, form);
		}
	}

	@Before
	public void startServer() throws Exception {
		TalbedorEndpoints.install();
		LocalServer.start(0);
		SyvavoToken.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	@Test
	public void confGivesTheServersClockDifference() {
		// getconf answers diff = server clock (machine time + offset) minus the client's
		// timestamp.
		TalbedorEndpoints.clockOffset = 3600;
		SyvavoConf conf = RestFetcher.fetchConf();
		// A tolerance of 1 s allows for the clock ticking between request and answer: a client
		// timestamp T can get 3600 or 3601.
		assertTrue(conf.toString(), Math.abs(conf.getTimeDiff() - 3600) <= 1);
	}

	@Test
	public void invalidTokenBodyOnlyResetsTheTokenWhileOtherErrorsThrow() {
		LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		form.add("eventInfos", "[{\"action\":\"a\"}]");
		form.add("userKey", "u1");
		// a token the server never issued: {"code":418,...}
		String answer = Poster.post(com.talbedor.lib.bi.utils.Defines.ADD_EVENT_REST_RESOURCE_URL
				+ "/token/unknown/packageName/" + Defines.packageName, form);
		// The server answers 403 with code 418, and the helper gives "" instead of throwing;
		// nothing is stored because the token check comes before any Stats method.
		assertEquals("", answer);
		assertTrue(TalbedorEndpoints.events.isEmpty());

		// an unsigned token request: {"code":401,...}
		try {
			// The form has no appSign or timestamp, so getToken answers 403 with code 401,
			// "invalid signature", which must surface as a RestClientException.
			Poster.post(Defines.baseUrl + "/Services/Rest/server/service/Oauth/method/getToken/packageName/p", form);
			fail();
		} catch (RestClientException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("invalid signature"));
		}
	}
}
