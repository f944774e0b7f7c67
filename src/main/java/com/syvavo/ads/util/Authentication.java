/*
 * Gets and caches the token and signature that marketing requests send. getToken reuses the
 * in-memory or SharedPreferences-stored token while it is valid and younger than
 * TOKEN_VALIDITY_MILLIS. Otherwise, requestToken posts a SHA-1 sign of API key, fixed key and user
 * key to request-token/, and the reply is stored with its time. getSignature hashes the keys plus
 * a freshly forced token when no signature is stored. The token and signature state is static and
 * shared, and getToken, getSignature and requestToken synchronize on the class.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.user.User;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Authentication {
	private static final byte[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Compared with the elapsedRealtime difference since tokenTime; the field is public and not
	 * final, so it can be changed at runtime.
	 */
	public static long TOKEN_VALIDITY_MILLIS = 30 * 60 * 1000; //30 minutes
	private static String token = "";
	private static String userKey = "";
	private static String signature = "";
	/**
	 * Holds the elapsedRealtime value when the token was fetched; 0 means it has not yet been
	 * loaded from preferences.
	 */
	private static long tokenTime = 0;
	private static SharedPreferences preferences;

	/**
	 * If the first reply fails isValidToken, the same request is sent once more, and the second
	 * reply is returned whatever it is.
	 */
	private synchronized static String requestToken(Context context) {

		String apiKey = AdInitializer.getApiKey(context);
		String fixedKey = AdInitializer.getFixedKey(context);
		String userKey = User.getUserKey(context);

		String sign = buildSign(apiKey, fixedKey, userKey);

		String params = String.format(
				"api_key=%s&userKey=%s&sign=%s", apiKey,
				userKey, sign);

		String tokenResponse = NetworkUtil.postRequest(
				CommonUtil.getMarketingUrl(context)
						+ "request-token/", params);

		if (!isValidToken(tokenResponse)) {
			params = String.format(
					"api_key=%s&userKey=%s&sign=%s",
					apiKey, userKey, buildSign(apiKey, fixedKey, userKey));
			tokenResponse = NetworkUtil.postRequest(
					CommonUtil.getMarketingUrl(context)
							+ "request-token/", params);
		}

		
		return tokenResponse;
	}

	/**
	 * Returns the lowercase hex SHA-1 of the three keys joined in order, or null if SHA-1 is
	 * unavailable.
	 */
	private static String buildSign(String apiKey, String fixedKey, String userKey) {
		String sign = null;
		try {
			String original = apiKey+fixedKey+userKey;
			original = sha1( original );
			sign = original.toLowerCase(Locale.US);
					
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return sign;
	}

	/**
	 * Yields 40 lowercase hex characters; the byte count passed to update is the string's char
	 * length.
	 */
	public static String sha1(String value) throws NoSuchAlgorithmException {
		   MessageDigest md = MessageDigest.getInstance("SHA-1");
		   md.update(value.getBytes(), 0, value.length());
	       return toHex(md.digest());
	}

	/**
	 * Each byte becomes two hex characters, high nibble first; for example, byte 0xA7 gives 167,
	 * 167>>4 = 10 gives 'a', and 167&0xf = 7 gives '7', so the result is "a7".
	 */
	public static String toHex(byte[] bytes) {
	    int value;
	    char [] chars = new char[bytes.length * 2];
	    for (int i =0, j=0; i < bytes.length; ++i) {
	        // Masking with 0xff stops negative bytes from sign-extending into a negative array
	        // index.
	        value = bytes[i] & 0xff;
	        chars[j++] = (char)HEX_DIGITS[ (value >> 4) & 0x0f];
	        chars[j++] = (char)HEX_DIGITS[ value & 0xf];
	    }
	    return new String(chars);
	}
	
	


	/**
	 * Hashes the ISO-8859-1 bytes and returns 32 hex characters.
	 */
	public static String md5(String value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(value.getBytes("iso-8859-1"), 0, value.length());

		return toHex(messageDigest.digest());
	}
	
	/**
	 * Rejects null, empty and the server's error words, case-insensitively; any other string
	 * counts as a token.
	 */
	public static boolean isValidToken(String token){
		return token != null && !token.equalsIgnoreCase("") &&
				!token.equalsIgnoreCase("NOK") && 
				!token.equalsIgnoreCase("token_expired") &&
				!token.equalsIgnoreCase("invalid_credentials") && 
				!token.equalsIgnoreCase("invalid_token");
	}

	
	public synchronized static String getToken(Context context,
			boolean refreshToken) {
		// When refreshToken is true, the cache is skipped and a new token is always requested.
		if (!refreshToken) { //check if token is cached
			if (!isValidToken(token)){ //read preference variables into token
				token = getPreferences(context).getString("token", "");
			}
			
			if (tokenTime == 0){
				tokenTime = getPreferences(context).getLong("lastTokenTime", 0);
			}
		
			// The cached token is returned only if it is both valid and younger than the validity
			// window.
			if ((SystemClock.elapsedRealtime() - tokenTime) < TOKEN_VALIDITY_MILLIS && isValidToken(token))
				return token;
		}

		// Whatever requestToken returned is cached and stored with the current time.
		token = requestToken(context);
		tokenTime = SystemClock.elapsedRealtime();
		//store tokenid and time
		getPreferences(context).edit()
			.putString("token", token)
			.putLong("lastTokenTime", tokenTime)
			.commit();
		return token;
	}
	
	

	
	
	/**
	 * Looks in memory first, then in preferences, and only computes a signature when both are
	 * empty; that computation also replaces the cached token.
	 */
	public synchronized static String getSignature(Context context){
		if (signature.equalsIgnoreCase(""))
			signature = getPreferences(context).getString("signature", "");
		
		if (signature.equalsIgnoreCase(""))
			storeSignature(context, getToken(context, true));
			
		return signature;
	}
	

	/**
	 * Signs API key, fixed key, user key and token with SHA-1; if SHA-1 fails, the old signature
	 * stays in place.
	 */
	public static void storeSignature(Context context, String token) {
		try {
			signature = sha1(AdInitializer.getApiKey(context) 
				+ AdInitializer.getFixedKey(context) 
				+ User.getUserKey(context)
				+ token);
			
			getPreferences(context).edit()
				.putString("signature", signature)
				.commit();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The "authentication" file is opened once, with the first context given, and reused after
	 * that.
	 */
	private static SharedPreferences getPreferences(Context context){
		if (preferences == null)
			preferences = context.getSharedPreferences("authentication",0);
		return preferences;
	}

	
	
	

}
