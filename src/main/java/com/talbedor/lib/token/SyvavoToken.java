/*
 * Caches one auth token in static fields and refetches it through RestFetcher when it is missing
 * or past its lifetime. It also builds the request signature from the package name, the client
 * secret and a timestamp. init must run first so that Defines holds the package name, and
 * setClientSecret must be called before any fetch, or generateSignature throws.
 */
package com.talbedor.lib.token;

import android.content.Context;

import com.talbedor.lib.token.utils.Crypto;
import com.talbedor.lib.token.utils.Defines;
import com.talbedor.lib.token.utils.Funcs;
import com.talbedor.lib.token.utils.RestFetcher;
import com.talbedor.lib.token.utils.Xorer;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class SyvavoToken {

	public static class SyvavoLibException extends Exception {
		private static final long serialVersionUID = -3763834993675395888L;

		public SyvavoLibException(String msg) {
			super(msg);
		}
	}

	private static String token = null;
	private static Date tokenDate = null;
	private static String clientSecret = null;

	/**
	 * Synchronized so that concurrent callers who find no valid token do not each start a fetch
	 * through this path.
	 */
	public static synchronized String getToken()
			throws SyvavoLibException, UnsupportedEncodingException,
			NoSuchAlgorithmException {
		if (hasToken() && !isTokenExpired()) {
			Funcs.log("Found a valid token");
			return token;
		} else {
			Funcs.log("No valid token found.");
			return fetchToken();
		}
	}

	private static Boolean hasToken() {
		Funcs.log("Checking if the token exists");
		return (token != null);
	}

	private static boolean isTokenExpired() {
		Funcs.log("Checking if the token expired");

		if (tokenDate == null)
			return true;
		// Example: a token fetched at 10:00:00.000 stays valid up to and including 10:59:00.000
		// and counts as expired one millisecond later.
		Date now = new Date();
		// a token is considered valid for 59 minutes after it was fetched
		return (tokenDate.getTime() + (59 * 60 * 1000)) >= now.getTime() ? false : true;
	}

	/**
	 * Keeps the secret after passing it through Xorer.xorString; generateSignature passes it
	 * through again, and XOR with the same key twice returns the input.
	 */
	public static void setClientSecret(String s) {
		clientSecret = Xorer.xorString(s);
	}

	public static String fetchToken() throws SyvavoLibException,
			UnsupportedEncodingException, NoSuchAlgorithmException {
		token = RestFetcher.fetchAuthToken();
		tokenDate = new Date();
		Funcs.log("Token fetched");
		return token;
	}

	/**
	 * Only the token is cleared and tokenDate stays, but hasToken now fails, so the next getToken
	 * fetches.
	 */
	public static void resetToken() {
		Funcs.log("Reseting token");
		token = null;
	}

	public static String generateSignature(Long date)
			throws SyvavoLibException, UnsupportedEncodingException,
			NoSuchAlgorithmException {
		if (clientSecret == null)
			throw new SyvavoLibException(
					"Something is Wrong with CLIENT_SECRET. Did you set it ?");
		if (Defines.packageName == null)
			throw new SyvavoLibException(
					"APP_PACKAGE not define. Did you call initLib() ?");

		// date is in seconds, already truncated to the hour by fetchAuthToken.
		String s = Defines.packageName +
				Xorer.xorString(clientSecret) + date.toString();
		return Crypto.hash(s);
	}

	public static void init(Context context) {
		Defines.initDebug(context);
		Defines.initPackage(context);
		Defines.initUserAgent(context);
		Defines.initLocale(context);
		Funcs.log("SyvavoTokenLib initialization.");
	}
}
