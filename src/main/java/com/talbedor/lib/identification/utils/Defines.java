/*
 * Version number and debug flag for the identification library, where a null flag counts as off.
 */
package com.talbedor.lib.identification.utils;

public class Defines {
	public static final Integer version = 2;
	public static Boolean debugEnabled = null;
}
