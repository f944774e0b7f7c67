/*
 * Sends a user tag to the marketing insert-user-tag endpoint, or saves it to the offline cache
 * when there is no network. While online, it posts to the main looper, and there an AsyncTask is
 * created and executed. The task sends the URL-encoded label with the API key, signature, cached
 * token and user key. If the reply names a token or credential error, it sends once more with a
 * forced new token.
 */
package com.syvavo.ads.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

public class UserTag {
	
	public static void addTag(final Context context, final String tag){
		
		// Only null or exactly empty tags are dropped, so a tag of spaces is still sent.
		if(tag == null || tag.equalsIgnoreCase("")){
			return;
		}
		
		if (NetworkUtil.isNetworkAvailable(context)) {
			// Posting to the main looper makes the AsyncTask get created and executed on the main
			// thread, whatever thread calls addTag.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					new AsyncTask<Object, Void, Void>() {
						@Override
						protected Void doInBackground(Object... args) {

							final Context context = (Context) args[0];
							final String label = (String) args[1];
							try {

								String apiKey = AdInitializer.getApiKey(context);
								String sign = Authentication.getSignature(context);
								String token = Authentication.getToken(context, false);
								String userKey = User.getUserKey(context);

								String params = String
								.format( "api_key=%s&sign=%s&token=%s&user_key=%s&label=%s", 
									apiKey, sign, token, userKey, URLEncoder.encode(label, "UTF-8"));

								String userTagResponse = NetworkUtil.postRequest(
								CommonUtil.getMarketingUrl(context) + "insert-user-tag/", 
								params);

								// The reply is treated as text, and any of these three error words
								// triggers a single retry with a refreshed token.
								if (userTagResponse != null &&( 
									userTagResponse.contains("invalid_token") || userTagResponse
									.contains("token_expired") || userTagResponse
									.contains("invalid_credentials"))) {

									token = Authentication.getToken(context, true);
									params = String.format(
									"api_key=%s&sign=%s&token=%s&user_key=%s&label=%s",
									apiKey, sign, token, userKey, URLEncoder.encode(label, "UTF-8"));

									NetworkUtil.postRequest(CommonUtil.getMarketingUrl(context)
										+ "insert-user-tag/", params);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute(context, tag);
				}
			});
		} else {
			
			// With no network, nothing is posted now and the tag is saved to the offline cache.
			OfflineCache.saveUserTag(context, tag);
		}

	}
}
