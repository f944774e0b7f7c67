package com.talbedor.lib.lwpbi.utils;

import android.content.Context;

/**
 * Constants and settings shared by the LWP BI library.
 */
public class Defines {

	/**
	 * debug mode on or off; null until startDebug reads the manifest metaData, which also marks
	 * the library as initialised
	 */
	public static Boolean debugEnabled = null;

	/**
	 * debug metaData name
	 */
	private static final String METADATA_DEBUG = "SyvavoLwpBiLib:debug";

	/********** sqlite DB **********************************************/
	public static final String DATABASE_NAME = "lwpbi.db";

	/**
	 * Changing this runs VisibilityDbAdapter's onUpgrade, which drops the Visibilities table and
	 * its rows.
	 */
	public static final int DATABASE_VERSION = 1;

	public static void startDebug(Context context) {
		// The metaData is read once; later calls keep the first answer, even with another context.
		if (debugEnabled == null) {
			debugEnabled = com.talbedor.lib.token.utils.Defines.readMetaBoolean(context, METADATA_DEBUG);
		}
	}
}
