/*
 * Starts one asynchronous GET of a feed URL at construction when the network is up;
 * FeedResponseHandler later fills in feedJson and the loading, requesting and ready flags.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;

import org.json.JSONObject;

public class TwitterFeed {
	private boolean ready=false;
	private String feedUrl = null;
  	JSONObject feedJson = null;
  	boolean loading = false;
  	boolean requesting=false;
  	private NetworkStatus networkStatus;
  	private Context context;
  	
  	public TwitterFeed(final String url, Context _context) {
  		
  		if(!requesting) {  			

  			context=_context;
  			
	  		  networkStatus = new NetworkStatus();
	
	  		  // With no network, no request is made and the object stays idle with ready false.
	  		  if(networkStatus.isNetworkAvailable(context)) {
	  			requesting = true;
	  			AsyncHTTPClient.get(url, null, new FeedResponseHandler(this));
		   }
		}
  	}
  	
	public void setReady(boolean _ready) {
		ready = _ready;
	}
}
