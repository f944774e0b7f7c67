/*
 * Stand-in for the Licence Verification Library's ServerManagedPolicy
 * (com.google.android.vending.licensing), which no registry serves. The licence server stand-in
 * always refuses, so the policy keeps no cached grant: it only takes the arguments the app gives.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	/**
	 * Stores nothing; the library's keeps server answers in preferences.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
