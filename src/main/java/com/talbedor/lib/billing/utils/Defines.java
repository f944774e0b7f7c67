/*
 * Holds the billing library's debug flag, off by default.
 */
package com.talbedor.lib.billing.utils;

public class Defines {
	public static Boolean debugEnabled = false;
}
