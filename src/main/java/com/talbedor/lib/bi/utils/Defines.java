package com.talbedor.lib.bi.utils;

import android.content.Context;

/**
 * Constants and settings shared by the BI library.
 */
public class Defines {

	/**
	 * debug mode on or off
	 * -> initDebugValue to read in manifest metaData
	 */	    
	public static Boolean DEBUG = null;

	/**
	 * current lib version
	 */	    
	public static final int LIB_VERSION = 5;

	/**
	 * metaData filter
	 */	    
	private static final String METADATA_PREFIXE = "SyvavoBiLib:";

	/**
	 * debug metaData name
	 */	    
	private static final String METADATA_DEBUG = METADATA_PREFIXE + "debug";

	/**
	 * Rest root resources Path 
	 */	
	private static final String ROOT_REST_RESOURCE_URL  = "https://stats.example/Services/Rest/server/service/Stats";

	/**
	 * Rest addEvents resource Path 
	 */	
	public static final String ADD_EVENT_REST_RESOURCE_URL  = ROOT_REST_RESOURCE_URL + "/method/addEvent";

	/**
	 * Rest updateUser resource Path 
	 */	
	public static final String UPDATE_USER_REST_RESOURCE_URL  = ROOT_REST_RESOURCE_URL + "/method/commitUser";

	/**
	 * Rest addCampaignEvent resource Path 
	 */	
	public static final String ADD_CAMPAIGN_EVENT_REST_RESOURCE_URL  = ROOT_REST_RESOURCE_URL + "/method/addCampaignEvent";

	/**
	 * param name when posting events Infos array
	 */		
	public static final String PARAMS_EVENT_INFOS = "eventInfos";

	/**
	 * param name when posting campaign Infos array
	 */		
	public static final String PARAMS_CAMPAIGN_EVENT_INFOS = "campaignInfos";

	/**
	 * param name when posting user Infos
	 */		
	public static final String PARAMS_USER_INFOS = "userInfos";	

	/**
	 * servers Request time out (in milliseconds)
	 */	    
	public static final int REQUEST_TIMEOUT = 15000; // 15 Sec

	/**
	 * shared preferences key for userInfos getter/setter
	 */	    
	public static final String PREFS_KEY_AVATAR = "avatar";
	public static final String PREFS_KEY_BIO = "bio";
	public static final String PREFS_KEY_LANG = "lang";
	public static final String PREFS_KEY_LOGIN = "login";
	public static final String PREFS_KEY_PASSWORD = "password";
	public static final String PREFS_KEY_EMAIL = "email";
	public static final String PREFS_KEY_MSISDN = "msisdn";
	public static final String PREFS_KEY_DESC = "description";
	public static final String PREFS_KEY_FIRSTNAME = "firstname";
	public static final String PREFS_KEY_TITLE = "title";
	public static final String PREFS_KEY_BIRTHDAY = "birthday";
	public static final String PREFS_KEY_LASTNAME = "lastname";
	public static final String PREFS_KEY_ALIAS = "alias";
	public static final String PREFS_KEY_SOA = "soa";
	public static final String PREFS_KEY_SEX = "sex";
	public static final String PREFS_KEY_WTIFY_ID = "wtifyId";
	public static final String PREFS_KEY_LATITUDE = "geoloclat";
	public static final String PREFS_KEY_LONGITUDE = "geoloclong";

	
	/********** sqlite DB **********************************************/
	/** 
	 * dbName
	 */	    
	public static final String DATABASE_NAME = "bi.db";

	/** 
	 * dbVersion
	 */	    
	public static final int DATABASE_VERSION = 2;	

	/*** scheduler****/
	public static final int SCHEDULER_TIMER = 60;
	    
	/**
	 * load metaData.
	 * 
	 * @param context
	 * 
	 */
	public static void initDebugValue(final Context context) {
		// Read once only; later calls keep the first value even with a different context. Until
		// this runs, logDebug stays silent.
		if (DEBUG == null) {
			DEBUG = com.talbedor.lib.token.utils.Defines
					.readMetaBoolean(context, METADATA_DEBUG);
			Funcs.logDebug("Debug started - LibVersion : "  + LIB_VERSION);
		}
	}

}
