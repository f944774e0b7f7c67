/*
 * Holds one queued event record (action, option and params text, plus the id, creation time and
 * time zone offset kept by BiInfos) and moves such records from the local event table to the
 * server. getWaitingEvent reads all stored rows through a cursor that it always closes. sendInfos
 * posts those rows as one batch with the device identifier and removes each one afterwards, so
 * rows are dropped only after RestFetcher.sendEventInfos returns without throwing.
 */
package com.talbedor.lib.bi;

import android.content.Context;
import android.database.Cursor;

import com.talbedor.lib.bi.abstracts.BiInfos;
import com.talbedor.lib.bi.db.EventDbAdaper;
import com.talbedor.lib.bi.utils.Funcs;
import com.talbedor.lib.bi.utils.RestFetcher;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class EventInfos extends BiInfos {
	
	/**
	 * These JSON key names do not match the table columns read in buildEventsFromCursor (Action,
	 * Options, Params).
	 */
	@SerializedName(value="action")
	private String mAction;
	
	@SerializedName(value="option")
	private String mOption;

	@SerializedName(value="params")
	private String mParams;
	
	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getOption() {
		return mOption;
	}

	public void setOption(String metadata) {
		this.mOption = metadata;
	}

	public String getParams() {
		return mParams;
	}

	public void setParams(String params) {
		this.mParams = params;
	}

	
	/**
	 * Gives the number of events sent, or 0 when nothing is waiting; if the send throws, nothing
	 * is deleted and the exception reaches the caller.
	 */
	public static int sendInfos(Context context) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException{
		int nbItemSended = 0;
		
		Funcs.logDebug("Sending events on the server...");
		EventInfos[] eventInfosList = getWaitingEvent(context);
		
		if(eventInfosList != null && eventInfosList.length > 0){
			RestFetcher.sendEventInfos(eventInfosList, SyvavoIdentification.getIdentifier());
			
			Funcs.logDebug("Events sended");
			
			Funcs.logDebug("deleting the events sended...");

			// Each row is deleted by itself through the event adapter, and only rows from the
			// batch just sent are removed.
			for (EventInfos eventInfos : eventInfosList) {
				eventInfos.delete(context);
			}
			
			Funcs.logDebug("Events deleted");

			nbItemSended = eventInfosList.length;
		}else{
			Funcs.logDebug("No Events to send.");
		}
		
		return nbItemSended;
	}
	
	private void delete(Context context) {
		
		EventDbAdaper dbAdaperInstance = EventDbAdaper.getInstance(context);
		dbAdaperInstance.deleteEvent(this);
		
	}
	
	
	
	/**
	 * Yields null for a null or empty cursor, not a zero-length array; otherwise each row becomes
	 * one EventInfos at the next array index.
	 */
	private static EventInfos[] buildEventsFromCursor(Cursor c){
		
		EventInfos[] list = null;
		
		if(c != null && c.moveToFirst()){
			list = new EventInfos[c.getCount()];
			int index = 0;
			do {
				EventInfos item = new EventInfos();
				
				item.setId(c.getInt(c.getColumnIndex("_id")));
				item.setAction(c.getString(c.getColumnIndex("Action")));
				item.setOption(c.getString(c.getColumnIndex("Options")));
				item.setParams(c.getString(c.getColumnIndex("Params")));
				item.setCreationTime(c.getLong(c.getColumnIndex("CreationDate")));
				item.setTimeZoneOffset(c.getInt(c.getColumnIndex("TimeZoneOffset")));

				list[index++] = item;
				
			} while(c.moveToNext());
			
		}
		
		return list;
	}
	
	public static EventInfos[] getWaitingEvent(Context context) {
		
		Cursor profileCursor = null;
		// The return value is computed before the finally block runs, so closing the cursor cannot
		// affect the objects already built.
		try{
			EventDbAdaper db = EventDbAdaper.getInstance(context);
			profileCursor = db.getEvents();
			return buildEventsFromCursor(profileCursor);
		}finally{
			if(profileCursor != null){
				profileCursor.close();
			}
		}
	}
	
	@Override
	public String toString() {
		// Missing fields become empty text, so action open with nothing else set prints "open |  |
		// |  | ".
		return (mAction != null ? mAction : "")
				+ " | "
				+ (mOption != null ? mOption : "")
				+ " | "
				+ (mParams != null ? mParams : "")
				+ " | "
				+ (mCreationTime != null ? mCreationTime : "" )
				+ " | "
				+ (mTimeZoneOffset != null ? mTimeZoneOffset : "" );
	}


	
	

	

}
