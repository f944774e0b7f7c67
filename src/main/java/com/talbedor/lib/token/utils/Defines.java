/*
 * Gathers the process-wide settings the token library needs: fixed service URLs and per-app values
 * read from the Android Context. Each init method fills its field only while it is still null, so
 * repeated SyvavoToken.init calls keep the first values. RestFetcher completes the URL templates
 * with String.format, and their placeholders must stay in the argument order used there.
 */
package com.talbedor.lib.token.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Defines {
	/**
	 * Both sides of the first comparison are the same literal, so the first URL is chosen; the
	 * same holds for staticUrl.
	 */
	public static final String baseUrl = ("prod").equals("prod") ? "https://api.example" : 
		("ppr").equals("prod") ? "https://preprod.example" : "https://test.example";
	public static final String staticUrl = ("prod").equals("prod") ? "http://assets.example" : 
		("ppr").equals("prod") ? "http://preprod.example" : "http://test.example";
	
	public static final Integer apiVersion = 8;

	/**
	 * Placeholders in order: package name, signature, hour timestamp in seconds, locale, version
	 * code.
	 */
	public static final String tokenUrl = baseUrl
			+ "/Services/Rest/server/service/Oauth/method/getToken" + "/vt/"
			+ apiVersion
			+ "/packageName/%s/appSign/%s/timestamp/%s/locale/%s/appVersion/%s";

	public static final String confUrl = baseUrl
			+ "/Services/Rest/server/service/Synchro/method/getconf" + "/vt/"
			+ apiVersion + "/packageName/%s/timestamp/%s/locale/%s/appVersion/%s";

	/**
	 * Null means not yet read; Funcs.log stays silent until this is true.
	 */
	public static Boolean debug = null;
	public static String packageName = null;
	public static Integer versionCode = null;
	public static String userAgent = null;
	public static String locale = null;
	
	public static void initDebug(Context context) {
		if (debug == null) {
			debug = Defines.readMetaBoolean(context, "SyvavoTokenLib:debug");
			Funcs.log("Debug started - LibVersion : " + apiVersion);
		}
	}

	/**
	 * Returns false when the manifest has no meta-data, when the key is absent, or when the lookup
	 * throws.
	 */
	public static Boolean readMetaBoolean(Context context, String key) {
		Boolean b = false;
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				b = bundle.getBoolean(key, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	public static void initPackage(Context context) {
		if (packageName == null)
			packageName = context.getPackageName();
		if (versionCode == null) {
			PackageInfo pInfo;
			try {
				pInfo = context.getPackageManager().getPackageInfo(packageName,
						0);
				// A version code left null is formatted as "null" in the request URLs.
				versionCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// the version code stays unset
			}
		}
	}

	@SuppressLint("DefaultLocale")
	public static void initUserAgent(Context context) {
		if (userAgent == null) {
			WebView myWebView = new WebView(context);
			WebSettings webSettings = myWebView.getSettings();
			if (webSettings != null)
				userAgent = webSettings.getUserAgentString();
			else
				userAgent = "Undefined User-Agent";
			Funcs.log("User-Agent : " + userAgent);

			// Any agent whose lowercased text contains "sdk" is swapped for the fixed agent below.
			if (userAgent.toLowerCase().contains("sdk")) {
				userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.7; en-gb; LT26i Build/6.0.A.3.73) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
				Funcs.log("Replacing emulator User Agent by : " + userAgent);
			}
		}
	}

	public static void initLocale(Context context) {
		// Configuration.locale.toString gives forms such as "en_GB".
		if (locale == null)
			locale = context.getResources().getConfiguration().locale.toString();
	}
}
