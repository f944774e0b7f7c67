/*
 * Reports a pixel fire for a campaign to the insert-pixel endpoint. firePixel starts a background
 * SendPFAsync from the main looper when the network is up, and otherwise stores the campaign with
 * OfflineCache. The task builds form parameters that carry a hashed key from buildPixelKey and a
 * URL-encoded JSON body from buildPixelJson. It posts them, and sends once more with a refreshed
 * token when the server reports a token error.
 */
package com.syvavo.ads.tracking.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.user.User;
import com.syvavo.ads.util.Authentication;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.NetworkUtil;
import com.syvavo.ads.util.OfflineCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PixelCodeLogger {
    public static void firePixel(final Context ctx, final CampaignInfo CI) {
        if (NetworkUtil.isNetworkAvailable(ctx)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new SendPFAsync().execute(ctx, CI);
                }
            });

        } else {
            OfflineCache.savePixelFire(ctx, CI);
        }
    }

    /**
     * Builds {"pixel":[{...}]} holding one object of five utm_ fields; org.json leaves out any
     * field whose value is null. On a JSONException the partly built object is still returned,
     * which can be "{}".
     */
    public static String buildPixelJson(CampaignInfo CI) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("utm_campaign", CI.getCampaign());
            object.put("utm_content", CI.getContent());
            object.put("utm_source", CI.getSource());
            object.put("utm_medium", CI.getMedium());
            object.put("utm_custom", CI.getCustom());
            jsonArray.put(object);
            jsonObject.put("pixel", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns Authentication.md5 of the user key followed by the campaign's URL parameters, or an
     * empty string when either checked exception is thrown.
     */
    public static String buildPixelKey(Context ctx, CampaignInfo CI) {
        String pixelCode = "";
        try {

            pixelCode = Authentication.md5(User.getUserKey(ctx) + CampaignInfo.toUrlParams(CI));
            Log.i("MD5", "Key = " + pixelCode + " content= " + User.getUserKey(ctx) + CampaignInfo.toUrlParams(CI));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return pixelCode;
    }

    /**
     * Takes positional parameters Context then CampaignInfo, in the order firePixel passes them.
     */
    static class SendPFAsync extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return sendPixel(objects);
        }

        /**
         * Handles the request in a background task
         *
         * @param args An array containing the required arguments for the request
         * @return null object
         */
        protected Void sendPixel(Object ... args) {
            Context context = (Context)args[0];
            CampaignInfo campaignInfo = (CampaignInfo)args[1];

            try {
                String apiKey = AdInitializer.getApiKey(context);
                String sign = Authentication.getSignature(context);
                String token = Authentication.getToken(context, false);
                String userKey = User.getUserKey(context);
                // Only the body is URL-encoded, with ISO-8859-1; the other values go in as they
                // are.
                String params = String.format("api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&pixel=%s&body=%s",
                        apiKey,
                        sign,
                        token,
                        userKey,
                        User.getGcmId(context),
                        PixelCodeLogger.buildPixelKey(context, campaignInfo),
                        URLEncoder.encode(PixelCodeLogger.buildPixelJson(campaignInfo), "ISO-8859-1"));

                // Credentials are kept out of the log
                Log.v("Pixed Fire", "insert-pixel/");

                String fullUrl = CommonUtil.getMarketingUrl(context) + "insert-pixel/";
                String response = NetworkUtil.postRequest(fullUrl, params);
                // On a token error the token is fetched with the refresh flag set, the parameters
                // are rebuilt with it, and the request is sent once more; that response is not
                // read.
                if (response != null && (response.contains("invalid_token") || response.contains("token_expired") || response.contains("invalid_credentials"))) {
                    token = Authentication.getToken(context, true);
                    params = String.format("api_key=%s&sign=%s&token=%s&user_key=%s&gcm_id=%s&pixel=%s&body=%s", apiKey, sign, token, userKey,
                            User.getGcmId(context),
                            PixelCodeLogger.buildPixelKey(context, campaignInfo),
                            URLEncoder.encode(PixelCodeLogger.buildPixelJson(campaignInfo), "ISO-8859-1"));
                    NetworkUtil.postRequest(fullUrl, params);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
