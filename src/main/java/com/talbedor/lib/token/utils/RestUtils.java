/*
 * Supplies the shared HTTP plumbing: request headers, a configured RestTemplate, URL assembly, a
 * form POST, and an error handler that decodes the server's JSON error body. RestFetcher calls
 * these builders for its requests. The error handler ties into SyvavoToken: an error body carrying
 * the invalid-token code clears the cached token, so the next getToken call fetches a new one. Any
 * other error body becomes an IOException.
 */
package com.talbedor.lib.token.utils;

import com.talbedor.lib.token.SyvavoToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class RestUtils {

	/**
	 * Compared with the "code" field of the JSON error body, not with the HTTP status.
	 */
	private final static int INVALID_TOKEN_ERROR = 418;

	/**
	 * Shape of the server's JSON error body, filled by Gson in handleError.
	 */
	public static class SyvavoRestError {
		@SerializedName("code")
		public int code;
		@SerializedName("message")
		public String message;

		@Override
		public String toString() {
			return "REST ERROR : " + message;
		}
	}

	protected static HttpEntity buildRequestEntity() {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections
				.singletonList(new MediaType("application", "json")));
		requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		// Defines.userAgent is null until SyvavoToken.init has run.
		requestHeaders.setUserAgent(Defines.userAgent);
		HttpEntity requestEntity = new HttpEntity(requestHeaders);
		return requestEntity;
	}

	protected static RestTemplate buildRestTemplate() {
		HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
		// Only the connect timeout is set; 15000 ms is 15 seconds.
		httpComponentsClientHttpRequestFactory.setConnectTimeout(15000);
		RestTemplate restTemplate = new RestTemplate(httpComponentsClientHttpRequestFactory);
		
		// These converters are appended after the template's existing list, so earlier converters
		// are tried first for a matching type.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		
		restTemplate.setErrorHandler(buildResponseHandler());
		return restTemplate;
	}

	protected static String doHttpPost(String url,
			LinkedMultiValueMap map) {

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity requestEntity = new HttpEntity(map,
				requestHeaders);
		// Unlike buildRestTemplate, no timeout is set here; only the error handler is shared.
		RestTemplate restTemplate = new RestTemplate(true);
		restTemplate.setErrorHandler(buildResponseHandler());

		return restTemplate.exchange(url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")),
				HttpMethod.POST, requestEntity, String.class).getBody();
	}

	/**
	 * Example: actionUrl "/x", paths {a=1} and parameters {q=2} give "/x/a/1?q=2&". A trailing "&"
	 * follows the last parameter, and HashMap iteration order decides the order of segments and
	 * parameters.
	 */
	protected static String buildFinalUrl(String actionUrl,
			HashMap<String, String> paths, HashMap<String, String> parameters) {
		String finalUrl = actionUrl;
		if (paths != null) {
			Iterator<Entry<String, String>> it = paths.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it
						.next();
				finalUrl += "/" + pairs.getKey() + "/" + pairs.getValue();
			}
		}
		if (parameters != null && parameters.size() > 0) {
			finalUrl += "?";
			Iterator<Entry<String, String>> it = parameters.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it
						.next();
				finalUrl += pairs.getKey() + "=" + pairs.getValue() + "&";
			}
		}
		return finalUrl;
	}

	private static ResponseErrorHandler buildResponseHandler() {
		return new ResponseErrorHandler() {

			@Override
			public boolean hasError(ClientHttpResponse response)
					throws IOException {
				// Any status outside 200 to 299 counts as an error; for example, 304 gives 3 and
				// 404 gives 4.
				return response.getRawStatusCode() / 100 != 2;
			}

			@Override
			public void handleError(ClientHttpResponse response)
					throws IOException {
				Funcs.log("RestTemplate HandleError -- status code : "
						+ response.getRawStatusCode());
				Gson gson = new Gson();
				String rawResponse = Funcs
						.readStream(new InputStreamReader(response.getBody()));
				Funcs.log("Raw Response : " + rawResponse);
				RestUtils.SyvavoRestError syvavoError = gson.fromJson(
						rawResponse, RestUtils.SyvavoRestError.class);
				// Gson returns null for an empty body, so an empty error response ends up here.
				if (syvavoError == null) {
					throw new IOException("REST ERROR :  UNKNOWN ERROR");
				}
				// an invalid token only clears the cached token instead of failing
				if (syvavoError.code == INVALID_TOKEN_ERROR) {
					Funcs.log("Invalid Token error");
					// With no exception thrown, RestTemplate goes on to convert this error
					// response as the result of exchange.
					SyvavoToken.resetToken();
				} else
					throw new IOException(syvavoError.toString());
			}
		};
	}
}
