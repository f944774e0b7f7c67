/*
 * Receives the HTTP callbacks for one feed request started by TwitterFeed and writes the outcome
 * back into that feed's package-private fields: loading tracks whether a request is in flight, and
 * requesting is cleared on success or failure.
 */
package com.syvavo.livewallpaper.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class FeedResponseHandler extends AsyncHttpResponseHandler {
    final TwitterFeed feed;

    FeedResponseHandler(TwitterFeed feed) {

    	super();
    	this.feed=feed;
    }

	public void onFailure(Throwable arg0, String arg1) {
		super.onFailure(arg0, arg1);
		feed.loading = false;
		feed.requesting = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		feed.loading = true;
	}

	@Override
	public void onFinish() {
		super.onFinish();
		feed.loading = false;
	}

	@Override
	 public void onSuccess(String arg0) {
	    super.onSuccess(arg0);
	    feed.loading = false;
	    if(arg0!=null && arg0.length()>0) {
	 		try {
				feed.feedJson = new JSONObject(arg0);

				// Reached only when the body is non-empty and parses as JSON; a malformed or empty
				// body leaves the feed not ready.
				feed.setReady(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    feed.requesting = false;
	}
}
