/*
 * Opens the messaging app for incoming SMS notifications. handle accepts only bundles tagged as
 * SMS graphic-engine events. It decodes each raw pdu into a message and looks up the sender's
 * conversation thread through the mms-sms content provider. It then starts a view activity for
 * that thread, or shows the conversation list when no thread is found. setNewTask chooses the
 * flags set before each start.
 */
package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSHandler implements ServiceHandler {

	/**
	 * When true, each launched intent gets only FLAG_ACTIVITY_NEW_TASK; otherwise it gets only
	 * FLAG_ACTIVITY_BROUGHT_TO_FRONT. In both cases setFlags replaces the flags that
	 * createThreadIntent set.
	 */
	private boolean newTask = false;

	public static final String className = SMSHandler.class.getName();

	public static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
	
	public static final Uri threadIdUri = Uri.withAppendedPath(mmsSmsUri, "threadID");
	
	public static final Uri conversationsUri = Uri.withAppendedPath(mmsSmsUri, "conversations");
	
	public static final Uri smsUri     = Uri.parse("content://sms");
	
	public static final Uri inboxUri = Uri.withAppendedPath(smsUri, "inbox");		
	
	public boolean handle(Context context, Bundle params) {
		if (params != null) {
			String action = params.getString("action");
			String type = params.getString("type");
			String service = params.getString("service");
			// All three keys must be present, and the comparisons ignore case.
			if (action.equalsIgnoreCase("com.homeapp.event.notification") && 
				type.equalsIgnoreCase("graphic_engine_event") && 
				service.equalsIgnoreCase("sms")) {

				// Get the raw pdu
				Object [] pdus = (Object[]) params.get("pdus");
	            final SmsMessage[] messages = new SmsMessage[pdus.length];
	            for (int i = 0; i < pdus.length; i++) {
	                // Each pdu must be a byte array. One message is built per pdu, and each one
	                // starts its own activity.
	                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
	            }
	            if (messages.length > -1) {
	            	for (SmsMessage message:messages) {
	            		// Open activity with this thread.
	            		final String originatingAddress = message.getDisplayOriginatingAddress();
	            		final long threadId = getThreadId(context, originatingAddress);
						Intent intent = SMSHandler.createThreadIntent(context, threadId);

						if (newTask) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						else {
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);	
						}

						context.startActivity(intent);
	            	}
	            }
			}
		}

		return true;
	}
	

	/**
	 * Queries the threadID path with the address as the recipient parameter and returns the first
	 * row's _id. It returns 0 when the cursor is null or empty, and createThreadIntent treats 0 as
	 * no thread. The cursor is closed in all cases.
	 */
	public static long getThreadId(Context context, String address) {
	    long threadId = 0;

	    Uri.Builder uriBuilder = threadIdUri.buildUpon();
	    uriBuilder.appendQueryParameter("recipient", address);
	    Uri uri = uriBuilder.build();

	    Cursor cursor = context.getContentResolver()
	        .query(uri, new String[] {"_id"}, null, null, null);
	    try {
	        if (cursor != null && cursor.moveToFirst()) {
	            threadId = cursor.getLong(0);
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return threadId;
	}
	

	public void setNewTask(boolean newTask) {
		this.newTask = newTask;
	}
	
	public static Intent createConversationListIntent() {
		final Intent showIt = new Intent(Intent.ACTION_MAIN);
		// The mms-sms directory type asks for the messaging app's conversation list rather than a
		// single thread.
		showIt.setType("vnd.android-dir/mms-sms");
		showIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return showIt;
	}
	

	/**
	 * Example: threadId 42 gives a view intent for conversations/42 with the new-task, single-top
	 * and clear-top flags. A threadId of 0 or less returns the conversation-list intent instead.
	 */
	public static Intent createThreadIntent(Context context, long threadId) {
		
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(threadId > 0) {
        	intent.setData(Uri.withAppendedPath(SMSHandler.conversationsUri, String.valueOf(threadId)));
        } else {
            return createConversationListIntent();
        }
        
        
		return intent;
	}

	
	
}
