/*
 * Stand-in for the Licence Verification Library's AESObfuscator
 * (com.google.android.vending.licensing), which no registry serves. The licence server stand-in
 * keeps no cached response, so there is nothing to obfuscate: it only takes the arguments the
 * app gives it.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

	/**
	 * Does nothing; the library's derives an AES key from these.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
