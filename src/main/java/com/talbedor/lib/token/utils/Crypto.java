package com.talbedor.lib.token.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash used for the appSign of the token request: SHA-1 of the UTF-8 bytes, in lowercase hex.
 */
public class Crypto {

	public static String hash(String s) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] digest = md.digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// "& 0xff" maps the signed byte to 0..255, so -1 prints as "ff". The result is always
			// 40 hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
