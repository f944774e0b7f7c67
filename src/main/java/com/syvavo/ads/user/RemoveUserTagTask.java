/*
 * Posts a remove-user-tag request for the fields' label on a background AsyncTask each time it
 * runs, so context and label must be set before run. It builds form parameters from the API key,
 * signature, cached token and user key. If the reply reports a bad or expired token or
 * credentials, it forces a new token and posts once more.
 */
package com.syvavo.ads.user;

import android.content.Context;
import android.os.AsyncTask;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

final class RemoveUserTagTask implements Runnable {
	Context context;
	String label;

	@Override
	public void run() {
		// The fields are handed to execute and read back from args, so doInBackground works on the
		// values captured at run time.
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

					String params = String.format(
							"api_key=%s&sign=%s&token=%s&user_key=%s&label=%s",
							apiKey, sign, token, userKey, label);

					String userTagRemovalResponse = NetworkUtil
							.postRequest(CommonUtil.getMarketingUrl(context)
									+ "remove-user-tag/", params);

					// Only one retry is made, and its response is not checked.
					if (userTagRemovalResponse != null
							&& (userTagRemovalResponse.contains("invalid_token")
									|| userTagRemovalResponse
											.contains("token_expired") || userTagRemovalResponse
									.contains("invalid_credentials"))) {

						token = Authentication.getToken(context, true);
						params = String
								.format("api_key=%s&sign=%s&token=%s&user_key=%s&label=%s",
										apiKey, sign, token, userKey, label);
						NetworkUtil.postRequest(CommonUtil
								.getMarketingUrl(context) + "remove-user-tag/",
								params);
					}

				} catch (Exception e) {
					// Any failure, including a network error, is printed and swallowed.
					e.printStackTrace();
				}
				return null;
			}

		}.execute(context, label);

	}

}
