package com.talbedor.lib.bi;

import android.content.Context;

import com.talbedor.lib.bi.db.CampaignDbAdaper;
import com.talbedor.lib.bi.db.EventDbAdaper;
import com.talbedor.lib.bi.utils.Defines;
import com.talbedor.lib.bi.utils.Funcs;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.SyvavoToken.SyvavoLibException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Static entry point. Events and campaigns are stored locally and pushed by a single background
 * sender.
 */
public class SyvavoBI {
	
	/* ***************** */
	/* STATIC VARIABLE */
	/* defined timer for requesting backend */
	private static Integer CUSTOM_TIMER = null;
	
	/* unique ScheduledExecutor*/
	static ScheduledExecutorService SHEDULEDTASKEXECUTOR = null;
	/* ***************** */
	
	/* ********** */
	/* INIT LIB */
	/* ********** */
	/**
	 * The first method to call for use our lib 
	 * @param context : the application context
	 */
	public static void initLib(Context context){
		SyvavoBI.initLib(context, null);
	}
	
	/**
	 * The first method to call for use our lib 
	 * @param context : the application context
	 * @param customTimerSecond : the time before sending stored informations on the server 
	 */
	public static void initLib(Context context,
								final Integer customTimerSecond){
		// The timer is replaced on every call, even when the library is already initialized. Null
		// means the 60 second default.
		SyvavoBI.CUSTOM_TIMER = customTimerSecond;
		
		// Defines.DEBUG being null is the "not yet initialized" check. Defines.initDebugValue sets
		// it, so these steps run only on the first call that gets past this check.
		if(Defines.DEBUG == null){
			SyvavoToken.init(context);
			SyvavoIdentification.initialize(context) ;
			
			Defines.initDebugValue(context);
			SyvavoIdentification.initialize(context);
			Funcs.logDebug("SyvavoBiLib initialization - Version 5");
		}
		
	}
	
	
	/* ******************** */
	/* LOGGING EVENT METHOD */
	/* ******************** */
	public static void logEvent(Context context, final String action){
		SyvavoBI.logEvent(context, action, null, null);
	}
	
	
	public static void logEvent(Context context, final String action,
									final String option) {
		SyvavoBI.logEvent(context, action, option, null);
	}
	

	/**
	 * Option and params may be null, which is what the shorter overloads pass. The row is stored
	 * first, then the sender is started if it is not running.
	 */
	public static void logEvent(Context context,
								final String action, 
								final String option, 
								final String params) {
		
		EventInfos eventInfos = new EventInfos();
		eventInfos.setAction(action);
		eventInfos.setOption(option);
		eventInfos.setParams(params);
		
		Funcs.logDebug("Logging Event : " + eventInfos);
		
		// insert it into db
		EventDbAdaper dbAdaperInstance = EventDbAdaper.getInstance(context);
		dbAdaperInstance.insert(eventInfos);
		
		launchScheduledExecutor(context);
		
	}
	
	/* *********************** */
	/* LOGGING CAMPAIGN METHOD */
	/* *********************** */
	
	public static void logCampaign(Context context, final Integer stepId) {
		SyvavoBI.logCampaign(context, stepId, null, null);
	}

	public static void logCampaign(Context context, final Integer stepId, 
											final String name) {
		SyvavoBI.logCampaign(context, stepId, name, null);
	}

	/**
	 * StepId, name and custom may be null. The row is stored before the sender is started.
	 */
	public static void logCampaign(Context context,
									final Integer stepId,
									final String name,
									final String custom) {
		
		CampaignInfos campaignInfos = new CampaignInfos();
		campaignInfos.setName(name);
		campaignInfos.setStepId(stepId);
		campaignInfos.setCustom(custom);
		
		Funcs.logDebug("Logging campaign  : " + campaignInfos);
		
		//Insert it into db
		CampaignDbAdaper dbAdaperInstance = CampaignDbAdaper.getInstance(context);
		dbAdaperInstance.insert(campaignInfos);
		
		launchScheduledExecutor(context);
		
	}
	
	/**
	 * Events go before campaigns. An exception while sending events skips the campaigns on that
	 * run. The result is the total number of rows sent.
	 */
	static int sendAllBiInfos(Context context) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException { 

		int nbItemSended = 0;
		nbItemSended += EventInfos.sendInfos(context);
		nbItemSended += CampaignInfos.sendInfos(context);
		return nbItemSended;
		
	}
	
	/* *************** */
	/* PRIVATE METHODS */
	/* *************** */
	
	/**
	 * Launch the process to create threads (ScheduledExecutor) to dump informations records on our datastore
	 */
	private static void launchScheduledExecutor(final Context context){
		
		// The timer is read only when a new executor is created. A changed CUSTOM_TIMER takes
		// effect after the current executor shuts down.
		int customTimerSecond = CUSTOM_TIMER == null ? 60 : CUSTOM_TIMER;
		
		// Only one executor exists at a time. Later log calls reuse it while it is running.
		if(SHEDULEDTASKEXECUTOR == null){
			// launching the ScheduledExecutor only if the SHEDULEDTASKEXECUTOR is null (unique).
			Funcs.logDebug("Launch of the ScheduledExecutor");
			SHEDULEDTASKEXECUTOR = Executors.newScheduledThreadPool(1);
			
			// The first send happens after one period, then once per period. With the 60 second
			// default, sends happen at 60 s, 120 s, and so on.
			SHEDULEDTASKEXECUTOR.scheduleAtFixedRate(
		      new Runnable(){
		        @Override public void run(){
		        	try {
						int nbItemSended = sendAllBiInfos(context);
						
						// if no items have been send, it means the DB is empty. So we kill the ScheduledExecutor 
						if(nbItemSended == 0){
							Funcs.logDebug("No more tasks. Shutting down ScheduledExecutor");
							SHEDULEDTASKEXECUTOR.shutdown();
							SHEDULEDTASKEXECUTOR = null;
						}
					} catch (Exception e) {
						Funcs.logDebug("Can't send Bi Infos : " + e.getMessage());
					}
		          }
		        }  
		        , customTimerSecond // initialDelay 
		        , customTimerSecond // defined period
		        , TimeUnit.SECONDS);
	   }	

		
	}


}
