/*
 * Implements ICampaignTracker by posting one campaign step, together with the user key, the utm
 * fields and the app's version code, to the insert-campaign endpoint. track does the work on the
 * caller's thread, since it starts no task or handler of its own, and logs the step only after
 * sendCampaign returns. A token error in the reply leads to one resend with a refreshed token.
 */
package com.syvavo.ads.tracking.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.ICampaignTracker;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyvavoCampaignTracker implements ICampaignTracker {

    private final String endpoint = "insert-campaign/";
    /**
     * Six %s slots, filled in order with the api key, signature, token, user key, GCM id and the
     * URL-encoded body.
     */
    private final String requestFormat = "api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&body=%s";

    @Override
    public void track(Context context, int campaignStep, CampaignInfo campaignInfo) {
        sendCampaign(context, campaignInfo, campaignStep);

        Log.v("Campaign logged", campaignStep+ ": "+campaignInfo.toString());
    }

    private void sendCampaign(Context ctx, CampaignInfo campaignInfo, int campaignStep) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("userKey", User.getUserKey(ctx));
            object.put("stepId", campaignStep);
            object.put("utm_campaign", campaignInfo.getCampaign());
            object.put("utm_content", campaignInfo.getContent());
            object.put("utm_source", campaignInfo.getSource());
            object.put("utm_medium", campaignInfo.getMedium());
            object.put("utm_custom", campaignInfo.getCustom());
            try {
                // If the package lookup fails, only the custom field is missing and the rest is
                // still sent.
                object.put("custom", "version-code: " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
            jsonObject.put("campaign", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array gets the object only after every field has been put, so a JSONException before
        // that leaves it empty and no request is made.
        if (jsonArray.length() > 0) {
            try {
                String apiKey = AdInitializer.getApiKey(ctx);
                String sign = Authentication.getSignature(ctx);
                String token = Authentication.getToken(ctx, false);
                String userKey = User.getUserKey(ctx);
                String params = String.format(requestFormat, apiKey, sign, token, userKey, User.getGcmId(ctx),
                        URLEncoder.encode(jsonObject.toString(), "ISO-8859-1"));
                // Credentials are kept out of the log
                Log.v("Campaign Tracker", endpoint);

                String fullUrl = CommonUtil.getMarketingUrl(ctx) + endpoint;

                String response = NetworkUtil.postRequest(fullUrl, params);
                // Refresh the token, rebuild the parameters, post again and ignore the second
                // reply; this happens at most once per call.
                if (response != null && (response.contains("invalid_token") || response.contains("token_expired") ||
                        response.contains("invalid_credentials"))) {
                    Log.v("Campaign Tracker", response);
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
