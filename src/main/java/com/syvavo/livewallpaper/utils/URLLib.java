/*
 * Sends form POSTs and reads the answer as text: post builds a URL-encoded body, sends it, checks
 * the status and returns the body decoded as UTF-8.
 */
package com.syvavo.livewallpaper.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP helpers for the scenario and layer downloads.
 */
public class URLLib {

	public static class Http {

		/**
		 * POSTs the parameters as a form and returns the body of the answer; an answer other than
		 * 2xx throws IOException.
		 */
		public static String post(String url, Map<String, String> params) throws IOException {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are encoded as UTF-8 and joined as key=value pairs with '&', in
				// the map's iteration order; an empty map sends an empty body.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(
					url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0"))).openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
				int status = conn.getResponseCode();
				if (status < 200 || status >= 300) {
					throw new IOException("HTTP " + status + " from " + url);
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int bytesRead = is.read(buffer);
				while (bytesRead != -1) {
					bos.write(buffer, 0, bytesRead);
					bytesRead = is.read(buffer);
				}
				is.close();
				return bos.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		}
	}
}
