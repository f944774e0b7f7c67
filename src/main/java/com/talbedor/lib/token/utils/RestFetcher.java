/*
 * Performs the library's two GET calls: fetching the server conf and fetching a signed auth token.
 * fetchAuthToken first obtains the conf through getConf, which caches it in SyvavoConf's static
 * slot. It then uses the conf's time difference to correct the clock before building the
 * hour-aligned timestamp that is signed and sent. Both requests share the headers and RestTemplate
 * setup from RestUtils.
 */
package com.talbedor.lib.token.utils;

import com.talbedor.lib.token.SyvavoConf;
import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

import org.springframework.http.HttpEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import org.springframework.http.HttpMethod;

public class RestFetcher extends RestUtils {

	public static String fetchAuthToken() throws SyvavoLibException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		Date now;
		SyvavoConf conf = getConf();
		Calendar cal = Calendar.getInstance();

		if (conf != null) {
			// shift the local clock by the server-provided time difference
			Integer timeDiff = conf.getTimeDiff() != null ? conf.getTimeDiff()
					: 0;
			// Example: a diff of 120 moves a local 10:58:30 to 11:00:30.
			long dateEpoch = (new Date()).getTime() + (timeDiff * 1000L);
			now = new Date(dateEpoch);
			Funcs.log("SyvavoConf : " + conf.toString());
		} else {
			now = (new Date());
			Funcs.log("Can't fetch Conf");
		}

		// the signed timestamp is truncated to the start of the hour
		cal.setTime(now);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Continuing the example, 11:00:30 becomes 11:00:00 in the default time zone and is sent
		// as epoch seconds.
		Long date = cal.getTimeInMillis() / 1000;
		String url = String.format(Defines.tokenUrl, Defines.packageName,
				SyvavoToken.generateSignature(date), date, Defines.locale,
				Defines.versionCode);

		Funcs.log("Fetching token :" + url);

		HttpEntity requestEntity = buildRequestEntity();
		RestTemplate restTemplate = buildRestTemplate();
		// When the app.server system property is unset, the replacement "$0" reinserts the matched
		// scheme and host, so the URL is unchanged; otherwise the property replaces them.
		return restTemplate.exchange(
				url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")), HttpMethod.GET, requestEntity, String.class).getBody();
	}

	public static SyvavoConf fetchConf() {
		// Unlike the token request, this timestamp is neither truncated nor signed.
		Long date = (new Date()).getTime() / 1000;
		String url = String.format(Defines.confUrl, Defines.packageName,
				Long.toString(date), Defines.locale, Defines.versionCode);

		Funcs.log("Fetching conf : " + url);

		HttpEntity requestEntity = buildRequestEntity();
		RestTemplate restTemplate = buildRestTemplate();
		return restTemplate.exchange(
				url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")), HttpMethod.GET, requestEntity, SyvavoConf.class).getBody();
	}

	public static SyvavoConf getConf() {
		if (!hasConf()) {
			Funcs.log("No conf recorded.");
			SyvavoConf fetched = null;
			try {
				fetched = RestFetcher.fetchConf();
			} catch (RestClientException e) {
				Funcs.log("Conf request failed : " + e.getMessage());
			}
			// A failed fetch stores null, so the next call tries again.
			SyvavoConf.setInstance(fetched);
		} else
			Funcs.log("Conf recorded with time diff : "
					+ SyvavoConf.getInstance().getTimeDiff());

		return SyvavoConf.getInstance();
	}

	private static Boolean hasConf() {
		Funcs.log("Checking if conf exists");
		return SyvavoConf.getInstance() != null ? true : false;
	}
}
