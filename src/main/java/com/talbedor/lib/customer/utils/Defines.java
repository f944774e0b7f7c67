/*
 * Debug flag for the customer library, left null until something assigns it.
 */
package com.talbedor.lib.customer.utils;

public class Defines {
	public static Boolean debugEnabled = null;
}
