/*
 * Issues the billing REST calls: a GET that fetches a nonce and a POST that checks purchase
 * transactions. Both send the token, package name and user key, the nonce call as URL params from
 * buildCommonParams and the check call as a form body, and both get their template from
 * buildRestTemplate in RestUtils. Before each request the scheme and host are replaced by the
 * app.server system property when it is set; otherwise the "$0" default puts the matched prefix
 * back and the URL is unchanged. SyvavoIdentification.initialize should run first, because the
 * user key is read from it.
 */
package com.talbedor.lib.billing.utils;

import com.talbedor.lib.billing.PurchaseCheckResults;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.talbedor.lib.token.utils.Funcs;
import com.talbedor.lib.token.utils.RestUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import org.springframework.http.HttpMethod;

public class RestFetcher extends RestUtils {

	// /////////////////////////////////////////////////////////////////////////
	// Calls
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @return Request a new nonce.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static Long fetchNonce() throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {
		String url = buildFinalUrl("https://api.example/Services/Rest/server/service/Billing/method/getnonce", buildCommonParams(), null);
		// The built URL carries the token, so it is not logged
		Funcs.log("Fetching nonce");
		HttpEntity requestEntity = buildRequestEntity();
		// With app.server set to X, only the scheme and host are replaced by X and the path is
		// kept; the plain-text body must be a number, or Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong((String) buildRestTemplate().exchange(url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")), HttpMethod.GET, requestEntity, String.class).getBody());
	} // end-of-fetchNonce

	/**
	 * Builds the token, packageName and userKey params; getToken may throw SyvavoLibException,
	 * and userKey is null until SyvavoIdentification.initialize has run.
	 */
	public static HashMap buildCommonParams() throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {
		String token = SyvavoToken.getToken();
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("packageName", com.talbedor.lib.token.utils.Defines.packageName);
		params.put("userKey", SyvavoIdentification.getIdentifier());
		return params;
	}

	/**
	 * Sends all transactions as one JSON array in the orders form field and reads the response
	 * body as a PurchaseCheckResults array.
	 */
	public static PurchaseCheckResults[] checkTransactions(Transaction[] transactions) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {

		String url = "https://api.example/Services/Rest/server/service/Billing/method/checktransaction";
		BillingController.a("Sending transactions on " + url);

		Gson gson = new Gson();

		final LinkedMultiValueMap bodyToSend = new LinkedMultiValueMap();
		// getToken can throw SyvavoLibException here, before any request is built.
		bodyToSend.add("token", SyvavoToken.getToken());
		bodyToSend.add("packageName", com.talbedor.lib.token.utils.Defines.packageName);
		bodyToSend.add("userKey", SyvavoIdentification.getIdentifier());
		bodyToSend.add("orders", gson.toJson(transactions));

		// The body carries the token, so only the orders are logged
		BillingController.a("with orders :" + gson.toJson(transactions));

		HttpHeaders headers = new HttpHeaders();
		// Form encoding matches the LinkedMultiValueMap body, and the server is asked for JSON,
		// gzip-encoded.
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		headers.setAccept(Collections.singletonList(new MediaType("application", "json")));
		headers.setAcceptEncoding(ContentCodingType.GZIP);
		headers.setUserAgent(com.talbedor.lib.token.utils.Defines.userAgent);

		HttpEntity requestEntity = new HttpEntity(bodyToSend, headers);

		// POST the transactions and read back the purchase check results
		return (PurchaseCheckResults[]) buildRestTemplate().exchange(url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")), HttpMethod.POST, requestEntity, PurchaseCheckResults[].class).getBody();
	}
}
