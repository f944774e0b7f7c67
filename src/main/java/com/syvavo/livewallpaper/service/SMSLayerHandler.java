/*
 * Holds the same mms-sms and sms content URIs as SMSHandler as public constants and has no
 * behavior of its own. threadID and conversations sit under the mms-sms root, and inbox sits under
 * sms.
 */
package com.syvavo.livewallpaper.service;

import android.net.Uri;

public class SMSLayerHandler implements ServiceHandler {

	public static final String className = SMSLayerHandler.class.getName();
	
	public static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
	
	public static final Uri threadIdUri = Uri.withAppendedPath(mmsSmsUri, "threadID");	
	
	public static final Uri conversationsUri = Uri.withAppendedPath(mmsSmsUri, "conversations");	
	
	public static final Uri smsUri     = Uri.parse("content://sms");
	
	public static final Uri inboxUri   = Uri.withAppendedPath(smsUri, "inbox");	
	
}
