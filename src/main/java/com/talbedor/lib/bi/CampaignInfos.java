/*
 * Holds one queued campaign record (step id, name and custom text, plus the id, creation time and
 * time zone offset kept by BiInfos) and moves such records from the local campaign table to the
 * server. sendInfos reads every waiting row through getWaitingCampaign, which builds the objects
 * from a cursor and then closes it. It posts the whole batch in one RestFetcher call with the
 * device identifier and only then deletes each row, so a send that throws leaves every row queued
 * for the next run.
 */
package com.talbedor.lib.bi;

import android.content.Context;
import android.database.Cursor;

import com.talbedor.lib.bi.abstracts.BiInfos;
import com.talbedor.lib.bi.db.CampaignDbAdaper;
import com.talbedor.lib.bi.utils.Funcs;
import com.talbedor.lib.bi.utils.RestFetcher;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class CampaignInfos extends BiInfos {

	/**
	 * The JSON keys set here differ from the table columns that buildCampaignFromCursor reads
	 * (StepId, Campaign, Customs).
	 */
	@SerializedName(value="stepId")
	private Integer mStepId;
	
	@SerializedName(value="campaign")
	private String mName;

	@SerializedName(value="custom")
	private String mCustom;
	
	public Integer getStepId() {
		return mStepId;
	}

	
	public void setStepId(Integer stepId) {
		this.mStepId = stepId;
	}

	public String getName() {
		return mName;
	}

	
	public void setName(String name) {
		this.mName = name;
	}
	
	



	public String getCustom() {
		return mCustom;
	}


	public void setCustom(String mCustom) {
		this.mCustom = mCustom;
	}


	/**
	 * Returns how many rows were sent and deleted, or 0 when the table is empty; the declared
	 * exceptions pass to the caller.
	 */
	public static int sendInfos(Context context) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException{
		int nbItemSended = 0;
		
		Funcs.logDebug("Sending campaigns on the server...");
		CampaignInfos[] campaignInfosList = getWaitingCampaign(context);
		
		if(campaignInfosList != null && campaignInfosList.length > 0){
			RestFetcher.sendCampaignsInfos(campaignInfosList, SyvavoIdentification.getIdentifier());			
			Funcs.logDebug("Campaigns sended");

			Funcs.logDebug("Deleting the campaigns sended...");

			for (CampaignInfos campaignInfos : campaignInfosList) {
				campaignInfos.delete(context);
			}
			
			Funcs.logDebug("Campaigns marked");
			
			// The count is the batch size, so three waiting rows return 3.
			nbItemSended = campaignInfosList.length;
		}else{
			Funcs.logDebug("No Campaigns to send.");
		}
		
		return nbItemSended;
	}
	
	private void delete(Context context) {
		
		CampaignDbAdaper dbAdaperInstance = CampaignDbAdaper.getInstance(context);
		dbAdaperInstance.deleteCampaign(this);
		
	}
	
	
	
	/**
	 * Returns null rather than an empty array when the cursor is null or has no rows, which is why
	 * sendInfos checks both null and length; otherwise the array is sized from getCount and filled
	 * in cursor order.
	 */
	private static CampaignInfos[] buildCampaignFromCursor(Cursor c){
		
		CampaignInfos[] list = null;
		
		if(c != null && c.moveToFirst()){
			list = new CampaignInfos[c.getCount()];
			int index = 0;
			do {
				CampaignInfos item = new CampaignInfos();
				
				item.setId(c.getInt(c.getColumnIndex("_id")));
				item.setStepId(c.getInt(c.getColumnIndex("StepId")));
				item.setName(c.getString(c.getColumnIndex("Campaign")));
				item.setCustom(c.getString(c.getColumnIndex("Customs")));
				item.setCreationTime(c.getLong(c.getColumnIndex("CreationDate")));
				item.setTimeZoneOffset(c.getInt(c.getColumnIndex("TimeZoneOffset")));

				list[index++] = item;
				
			} while(c.moveToNext());
			
		}
		
		return list;
	}
	
	public static CampaignInfos[] getWaitingCampaign(Context context) {
		
		Cursor profileCursor = null;
		// The finally block closes the cursor once the array is built, and also closes it when
		// reading a column throws.
		try{
			CampaignDbAdaper db = CampaignDbAdaper.getInstance(context);
			profileCursor = db.getCampaigns();
			return buildCampaignFromCursor(profileCursor);
		}finally{
			if(profileCursor != null){
				profileCursor.close();
			}
		}
	}
	
	@Override
	public String toString() {
		// Null fields print as empty text, so step 4 with only custom text x and creation time
		// 1000 gives "4 |  | x | 1000 | ".
		return (mStepId != null ? mStepId : "")
				+ " | "
				+ (mName != null ? mName :  "")
				+ " | "
				+ (mCustom != null ? mCustom : "")
				+ " | "
				+ (mCreationTime != null ? mCreationTime : "" )
				+ " | "
				+ (mTimeZoneOffset != null ? mTimeZoneOffset : "" );
	}
	


	

}
