/*
 * Shared helpers: logging under one tag, gated on the debug flag, and reading a character stream
 * whole into a String.
 */
package com.talbedor.lib.token.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Funcs {

	public static void log(String s) {
		if (Defines.debug != null && Defines.debug)
			Log.d("SyvavoTokenLib", s);
	}

	public static String readStream(InputStreamReader inputStreamReader)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(inputStreamReader);
		// readLine strips line endings, so "a\nb" comes back as "ab".
		for (String line = br.readLine(); line != null; line = br.readLine()) {
			sb.append(line);
		}
		return sb.toString();
	}
}
