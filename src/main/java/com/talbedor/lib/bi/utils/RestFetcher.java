package com.talbedor.lib.bi.utils;

import com.talbedor.lib.bi.CampaignInfos;
import com.talbedor.lib.bi.EventInfos;
import com.talbedor.lib.bi.UserInfos;
import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.talbedor.lib.token.utils.RestUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.springframework.util.LinkedMultiValueMap;

public class RestFetcher extends RestUtils {

    /**
	 * Constructs the URL, the params and call doHttpPost
	 * 
	 * @param userInfos
	 * @return String server response
	 * @throws SyvavoLibException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String sendUserInfos(UserInfos userInfos) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException
    {
		// The token and package name go in the URL query; the payload goes in the POST body.
		String url = buildFinalUrl(Defines.UPDATE_USER_REST_RESOURCE_URL,buildBaseParams(), null);

		Gson gson = new Gson();
		
		LinkedMultiValueMap<String, String> lDatasToSend = new LinkedMultiValueMap<String, String>();
		lDatasToSend.add(Defines.PARAMS_USER_INFOS, gson.toJson(userInfos));

		Funcs.logDebug("Post on : " + url);
		return doHttpPost(url, lDatasToSend);
    }

    /**
     * Constructs the URL, the params and call doHttpPost
     * 
     * @param eventsInfos
     * @param userKey
     * @return true on succes, false else
     * @throws SyvavoLibException
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static Boolean sendEventInfos(EventInfos[] eventsInfos, String userKey) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException
    {
        String url = buildFinalUrl(Defines.ADD_EVENT_REST_RESOURCE_URL,buildBaseParams(), null);

        Gson gson = new Gson();
        
        LinkedMultiValueMap<String, String> lDatasToSend = new LinkedMultiValueMap<String, String>();
        lDatasToSend.add(Defines.PARAMS_EVENT_INFOS, gson.toJson(eventsInfos));
        lDatasToSend.add("userKey", userKey);

        Funcs.logDebug("Post on : " + url);
        // True only when the response body is "true", ignoring case; any other body, including
        // null, gives false.
        return Boolean.parseBoolean(doHttpPost(url, lDatasToSend));
    }

    /**
     * Constructs the URL, the params and call doHttpPost
     * 
     * @param campaignInfos
     * @param userKey
     * @return boolean true on succes, false else
     * @throws SyvavoLibException
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static Boolean sendCampaignsInfos(CampaignInfos[] campaignInfos, String userKey) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException
    {
        String url = buildFinalUrl(Defines.ADD_CAMPAIGN_EVENT_REST_RESOURCE_URL,buildBaseParams(), null);

        Gson gson = new Gson();

        LinkedMultiValueMap<String, String> lDatasToSend = new LinkedMultiValueMap<String, String>();
        lDatasToSend.add(Defines.PARAMS_CAMPAIGN_EVENT_INFOS, gson.toJson(campaignInfos));
        lDatasToSend.add("userKey", userKey);

        Funcs.logDebug("Post on : " + url);
        // True only when the response body is "true", ignoring case; any other body, including
        // null, gives false.
        return Boolean.parseBoolean(doHttpPost(url, lDatasToSend));
    }

    /**
     * Call SyvavoToken.getToken and add the token + packageName params
     * 
     * @return HashMap<String, String> <token,packageName>
     * @throws SyvavoLibException
     * @throws java.io.UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static HashMap buildBaseParams() throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // Checked first so a library that was never initialised fails with a clear message before
        // any token is requested.
        if (com.talbedor.lib.token.utils.Defines.packageName == null) {
            throw new SyvavoLibException("APP_PACKAGE is Null, did you call SyvavoBi.initLib(); ?");
        }
        String token = SyvavoToken.getToken();

        HashMap aRet = new HashMap();
        aRet.put("token", token);
        aRet.put("packageName", com.talbedor.lib.token.utils.Defines.packageName);

        return aRet;
    }
    

}
