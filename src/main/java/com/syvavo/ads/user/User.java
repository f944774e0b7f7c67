package com.syvavo.ads.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The ad SDK's user: the user key that every request carries, the GCM registration id, and the
 * install source. The user info is sent to the marketing server when the user is created and
 * whenever the GCM id changes, or later through OfflineCache when there is no network.
 */
public class User {

	/**
	 * The argument order must match this format: api key, signature, token, user key, GCM id,
	 * source. Values are inserted as they are.
	 */
	private static final String requestFormat = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&source=%s";

	/**
	 * Guarded by User.class. This holds the listeners waiting for init; each is called once and
	 * then dropped.
	 */
	private static List<IUserCreatedListener> listeners = new ArrayList<IUserCreatedListener>();

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * Creates the user key on the first start, sends the user info and calls back the listeners
	 * that were waiting for the user.
	 */
	public static void init(Context context) {
		// Only the first start, with no stored key, does anything. Later calls neither send nor
		// call listeners.
		if (getUserKey(context).equalsIgnoreCase("")) {
			// commit writes synchronously, so getUserKey already returns the new key when the send
			// and the listeners run.
			getPrefs(context).edit().putString("user_key", UUID.randomUUID().toString()).commit();
			sendUserInfoIfConnected(context, true);

			List<IUserCreatedListener> waiting;
			// Listeners are copied under the lock and called after it is released, so no lock is
			// held while they run.
			synchronized (User.class) {
				waiting = new ArrayList<IUserCreatedListener>(listeners);
				listeners.clear();
			}
			for (IUserCreatedListener listener : waiting) {
				listener.onUserCreated(context);
			}
		}
	}

	public static String getUserKey(Context context) {
		return getPrefs(context).getString("user_key", "");
	}

	public static String getGcmId(Context context) {
		return getPrefs(context).getString("gcm_id", "");
	}

	public static void setGcmId(Context context, String gcmId) {
		getPrefs(context).edit().putString("gcm_id", gcmId).commit();
	}

	/**
	 * The utm_source of the install referrer that ReferrerReceiver saved, "" without one.
	 */
	public static String getSource(Context context) {
		String referrer = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE).getString("referrer", "");
		// For example, "utm_source=app&utm_medium=cpc" gives "app". Values are not URL-decoded,
		// and "utm_source=a=b" gives "a".
		for (String pair : referrer.split("&")) {
			String[] keyVal = pair.split("=");
			if (keyVal.length > 1 && keyVal[0].equalsIgnoreCase("utm_source")) {
				return keyVal[1];
			}
		}
		return "";
	}

	/**
	 * Calls back at once when the user already exists, otherwise when init creates it.
	 */
	public static void addUserCreatedListener(Context context, IUserCreatedListener listener) {
		if (!getUserKey(context).equalsIgnoreCase("")) {
			listener.onUserCreated(context);
		} else {
			synchronized (User.class) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Sends the user info when there is some to send. Without a network the send is flagged in
	 * OfflineCache, which calls back here once connected.
	 */
	public static void sendUserInfoIfConnected(final Context context, boolean send) {
		// With false nothing happens, and the offline flag is not touched either.
		if (!send) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable(context)) {
			// AsyncTask has to be executed from the main thread, so it is started through a
			// main-looper Handler from any caller.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					new AsyncTask<Object, Void, Void>() {
						@Override
						protected Void doInBackground(Object... args) {
							Context context = (Context) args[0];
							try {
								String apiKey = AdInitializer.getApiKey(context);
								String sign = Authentication.getSignature(context);
								String token = Authentication.getToken(context, false);
								String fullUrl = CommonUtil.getMarketingUrl(context) + "insert-user/";

								String response = NetworkUtil.postRequest(fullUrl, String.format(requestFormat,
										apiKey, sign, token, getUserKey(context), getGcmId(context), getSource(context)));
								// On a token or credential error the token is refreshed and the
								// request sent once more. The second answer is kept whatever it
								// says.
								if (response != null && (response.contains("invalid_token") || response.contains("token_expired")
										|| response.contains("invalid_credentials"))) {
									token = Authentication.getToken(context, true);
									response = NetworkUtil.postRequest(fullUrl, String.format(requestFormat,
											apiKey, sign, token, getUserKey(context), getGcmId(context), getSource(context)));
								}
								// Flagged again when the server could not be reached
								OfflineCache.saveUserInfoFlag(context, response == null);
								Log.v("User Info", "" + response);
							} catch (Exception e) {
								// A failure here leaves the offline flag as it was.
								e.printStackTrace();
							}
							return null;
						}
					}.execute(context);
				}
			});
		} else {
			// Without a network, the send is only flagged for later.
			OfflineCache.saveUserInfoFlag(context, true);
		}
	}
}
