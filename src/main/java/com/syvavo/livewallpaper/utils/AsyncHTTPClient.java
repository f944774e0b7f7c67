/*
 * Sends GET requests through one shared async client, optionally redirecting them to another
 * server.
 */
package com.syvavo.livewallpaper.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncHTTPClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // If app.server is unset, the default $0 reinserts the matched scheme and host, leaving
        // the URL unchanged. If it is set, its value replaces them and the path is kept.
        client.get(url.replaceFirst("^https?://[^/]+", System.getProperty("app.server", "$0")), params, responseHandler);
    }
}
