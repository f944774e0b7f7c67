/*
 * Implements IEventTracker by posting one name and action pair, wrapped as {"events":[{...}]}, to
 * the send-user-event endpoint on the caller's thread, with one resend when the reply reports a
 * token error.
 */
package com.syvavo.ads.tracking.provider;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.IEventTracker;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyvavoEventTracker implements IEventTracker {

    private final String endpoint = "send-user-event/";
    private final String requestFormat = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&body=%s";

    @Override
    public void track(Context context, String name, String action) {
        sendEvent(context, name, action);
    }

    /**
     * Public, so it can be called directly; track only forwards to it. A null name or action is
     * left out of the JSON by org.json.
     */
    public void sendEvent(Context ctx,
                          String eventName,
                          String eventAction) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("name", eventName);
            object.put("action", eventAction);
            jsonArray.put(object);
            jsonObject.put("events", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Empty only when a JSONException came before the object was added, in which case nothing
        // is sent.
        if (jsonArray.length() > 0) {
            try {
                String apiKey = AdInitializer.getApiKey(ctx);
                String sign = Authentication.getSignature(ctx);
                String token = Authentication.getToken(ctx, false);
                String userKey = User.getUserKey(ctx);
                // Only the body is URL-encoded, with ISO-8859-1; the other values go in as they
                // are.
                String params = String.format(requestFormat, apiKey, sign, token, userKey, User.getGcmId(ctx),
                        URLEncoder.encode(jsonObject.toString(), "ISO-8859-1"));
                // Credentials are kept out of the log
                Log.v("Event Tracker", endpoint);

                String fullUrl = CommonUtil.getMarketingUrl(ctx) + endpoint;

                String response = NetworkUtil.postRequest(fullUrl, params);
                // A reply naming an invalid or expired token or invalid credentials is logged, the
                // token is fetched with the refresh flag set, and the request goes out once more;
                // the second reply is not read.
                if (response != null && (response.contains("invalid_token") || response.contains("token_expired") ||
                        response.contains("invalid_credentials"))) {
                    Log.v("Event Tracker", response);
                    token = Authentication.getToken(ctx, true);
                    params = String.format(requestFormat,
                            apiKey, sign, token, userKey, User.getGcmId(ctx), URLEncoder.encode(jsonObject.toString(), "ISO-8859-1"));
                    NetworkUtil.postRequest(fullUrl, params);

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
