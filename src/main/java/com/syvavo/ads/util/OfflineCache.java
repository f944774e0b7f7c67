/*
 * Queues ad-related work in a private SharedPreferences file while offline and replays it later
 * through flushAll. Most queues share one layout: a comma-separated list of keys under a list
 * name, plus one entry per key holding the item's data. Saving appends to the list. Flushing walks
 * the list, hands each item to its tracker or dispatcher, blanks the entry and then blanks the
 * list. Config requests and the user-info flag are single booleans instead. Because keys and
 * values are split on "," and "_", items round-trip only when their parts hold no such characters
 * beyond what each format allows.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.tracking.model.EventTracker;
import com.syvavo.ads.tracking.model.TimeTracker;
import com.syvavo.ads.tracking.provider.PixelCodeLogger;
import com.syvavo.ads.user.User;
import com.syvavo.ads.user.UserTag;

public class OfflineCache {
	
	/**
	 * Cached from the first Context passed in and reused for every later call, whatever Context is
	 * given then.
	 */
	private static SharedPreferences sharedPrefs;
	
	private static SharedPreferences getPrefs(Context context){
		if(sharedPrefs == null){
			sharedPrefs = context.getSharedPreferences("offline_cache", Context.MODE_PRIVATE);
		}
		return sharedPrefs;
	}
	
	/**
	 * Stores the ad under the key "adUrl_orientation" with the value "img,pixelCode". For example,
	 * adUrl "u", orientation 1, img "i" and pixel "p" add key "u_1" to the list and store "i,p".
	 * Saving the same URL and orientation twice lists the key twice but keeps only the last value.
	 */
	public static void saveAd(Context context, String adUrl, String img, int orientation, String pixelCode){
		SharedPreferences prefs = getPrefs(context);
		String key = adUrl+"_"+orientation;
		//Ads key is used to retrieve all saved ads, they are comma separated keys to each ad
		String adsKey = prefs.getString("ads_list", "");
		adsKey = adsKey.equalsIgnoreCase("") ? key : adsKey+","+key;
		prefs.edit().putString("ads_list", adsKey).putString(key, img+","+pixelCode).commit();
	}
	
	private static void dispatchSavedAds(Context context){
		SharedPreferences prefs = getPrefs(context);
		String adsKey = prefs.getString("ads_list", "");
		// Keys are "adUrl_orientation" split on the last "_", so an ad URL may itself hold "_".
		String[] adKeys = adsKey.split(",");
		for(String key : adKeys){
			if(!key.equalsIgnoreCase("")){
				String[] keySplit = key.split("_(?=[^_]*$)");
				String ad = prefs.getString(key, "");
				if(!ad.equalsIgnoreCase("")){
					String[] fields = ad.split(",");
					if(keySplit.length > 1 && fields.length > 1){
						// A non-numeric orientation throws NumberFormatException, which escapes to
						// flushAll and stops the remaining flushes.
						int orientation = Integer.parseInt(keySplit[1]);
						AdDispatcher.handleAd(context, keySplit[0], fields[0], orientation, fields[1]);
						// Blanking the entry makes a duplicate key later in the list read as empty
						// and be skipped, so each stored ad is dispatched once.
						prefs.edit().putString(key, "").commit();
					}
				}
			}
		}
		//remove list of saved ads after its empty
		prefs.edit().putString("ads_list", "").commit();
	}
	
	public static void markConfigRequested(Context context){
		getPrefs(context).edit().putBoolean("config_requested", true).commit();
	}
	
	/**
	 * Reads the flag without clearing it, so each flushAll calls refreshConfig again while the
	 * flag stays true.
	 */
	private static void flushConfigRequest(Context context){
		SharedPreferences prefs = getPrefs(context);
		if(prefs.getBoolean("config_requested", false)){
			ConfigLoader.refreshConfig(context, false);
		}
	}
	
	/**
	 * The key is "wom_campaign_medium_time", where SystemClock.elapsedRealtime() keeps repeated
	 * saves of the same campaign distinct. The value is "source_content_custom". For example, wom
	 * 3, campaign "spring" and medium "cpc" at 5000 ms give the key "3_spring_cpc_5000".
	 */
	public static void saveCampaignStat(Context context, int wom, CampaignInfo camp){
		SharedPreferences prefs = getPrefs(context);
		String key = wom+"_"+camp.getCampaign()+"_"+camp.getMedium()+"_"+SystemClock.elapsedRealtime();
		//Ads key is used to retrieve all saved campaigns, they are comma separated keys to each campaign
		String campaignKey = prefs.getString("campaign_stats_list", "");
		campaignKey = campaignKey.equalsIgnoreCase("") ? key : campaignKey+","+key;
		prefs.edit().putString("campaign_stats_list", campaignKey).putString(key, camp.getSource()+"_"+camp.getContent()+"_"+camp.getCustom()).commit();
	}
	
	private static void flushCampaignStats(Context context){
		SharedPreferences prefs = getPrefs(context);
		String campaignKey = prefs.getString("campaign_stats_list", "");
		String[] keys = campaignKey.split(",");
		if(keys != null && keys.length > 0){
			for(String key : keys){
				if(!key.equalsIgnoreCase("")){
					// Index 0 is wom, 1 the campaign, 2 the medium and 3 the timestamp, so a
					// campaign or medium holding "_" shifts the fields.
					String[] keySplit = key.split("_");
					String stats = prefs.getString(key, "");
					if(!stats.equalsIgnoreCase("")){
						String[] fields = stats.split("_");
						if(keySplit.length > 2 && fields.length > 2){
							CampaignInfo camp = new CampaignInfo();
							camp.setCampaign(keySplit[1]);
							camp.setMedium(keySplit[2]);
							camp.setSource(fields[0]);
							camp.setContent(fields[1]);
							camp.setCustom(fields[2]);
							CampaignTracker.getInstance().track(context, Integer.parseInt(keySplit[0]), camp);
							prefs.edit().putString(key, "").commit();
						}
					}
				}
			}
			prefs.edit().putString("campaign_stats_list", "").commit();
		}
	}
	
	public static void saveEvent(Context context, String event, String eventVal){
		SharedPreferences prefs = getPrefs(context);
		String eventKey = prefs.getString("event_list", "");
		// eventVal is stored under the event's position in the list.
		int index = eventKey.equalsIgnoreCase("") ? 0 : eventKey.split(",", -1).length;
		eventKey = eventKey.equalsIgnoreCase("") ? event : eventKey+","+event;
		prefs.edit().putString("event_list", eventKey).putString("event_val_"+index, eventVal).commit();
	}
	
	private static void flushEvents(Context context){
		SharedPreferences prefs = getPrefs(context);
		String eventKey = prefs.getString("event_list", "");
		String[] keys = eventKey.split(",");
		if(keys != null && keys.length > 0){
			// The loop index i is the event's position, which pairs each name with the
			// "event_val_i" entry written by saveEvent.
			for(int i = 0; i < keys.length; i++){
				String key = keys[i];
				if(!key.equalsIgnoreCase("")){
					EventTracker.getInstance().track(context, key, prefs.getString("event_val_"+i, ""));
				}
			}
			// Only the list is blanked. The event_val_ entries stay and are overwritten as new
			// events reuse positions from 0.
			prefs.edit().putString("event_list", "").commit();
		}
	}
	
	public static void saveUserTag(Context context, String tag){
		SharedPreferences prefs = getPrefs(context);
		String tagKey = prefs.getString("user_tag_list", "");
		tagKey = tagKey.equalsIgnoreCase("") ? tag : tagKey+","+tag;
		prefs.edit().putString("user_tag_list", tagKey).commit();
	}
	
	private static void flushUserTags(Context context){
		SharedPreferences prefs = getPrefs(context);
		String tagKey = prefs.getString("user_tag_list", "");
		String[] keys = tagKey.split(",");
		if(keys != null && keys.length > 0){
			for(String key : keys){
				if(!key.equalsIgnoreCase("")){
					// Tags are replayed in saved order; a tag saved twice is added twice.
					UserTag.addTag(context, key);
				}
			}
			prefs.edit().putString("user_tag_list", "").commit();
		}
	}
	
	/**
	 * Uses the same layout as saveCampaignStat without the wom prefix: key "campaign_medium_time",
	 * value "source_content_custom".
	 */
	public static void savePixelFire(Context context, CampaignInfo camp){
		SharedPreferences prefs = getPrefs(context);
		String key = camp.getCampaign()+"_"+camp.getMedium()+"_"+SystemClock.elapsedRealtime();
		//Ads key is used to retrieve all saved campaigns, they are comma separated keys to each campaign
		String campaignKey = prefs.getString("pixel_fire_list", "");
		campaignKey = campaignKey.equalsIgnoreCase("") ? key : campaignKey+","+key;
		prefs.edit().putString("pixel_fire_list", campaignKey).putString(key, camp.getSource()+"_"+camp.getContent()+"_"+camp.getCustom()).commit();
	}
	
	private static void flushPixelFires(Context context){
		SharedPreferences prefs = getPrefs(context);
		String campaignKey = prefs.getString("pixel_fire_list", "");
		String[] keys = campaignKey.split(",");
		if(keys != null && keys.length > 0){
			for(String key : keys){
				if(!key.equalsIgnoreCase("")){
					String[] keySplit = key.split("_");
					String stats = prefs.getString(key, "");
					if(!stats.equalsIgnoreCase("")){
						String[] fields = stats.split("_");
						// keySplit[0] is the campaign and keySplit[1] the medium; the timestamp at
						// index 2 is only checked for presence.
						if(keySplit.length > 2 && fields.length > 2){
							CampaignInfo camp = new CampaignInfo();
							camp.setCampaign(keySplit[0]);
							camp.setMedium(keySplit[1]);
							camp.setSource(fields[0]);
							camp.setContent(fields[1]);
							camp.setCustom(fields[2]);
							PixelCodeLogger.firePixel(context, camp);
							prefs.edit().putString(key, "").commit();
						}
					}
				}
			}
			prefs.edit().putString("pixel_fire_list", "").commit();
		}
	}
	
	/**
	 * The tracking URL itself is the key. Saving one URL twice lists it twice under a single
	 * boolean, and flushing then reports it twice.
	 */
	public static void saveTimeTracker(Context context, String trackingUrl, boolean sendProgress){
		SharedPreferences prefs = getPrefs(context);
		String key = trackingUrl;
		//List key is used to retrieve all saved time trackers, they are comma separated keys to each tracker
		String campaignKey = prefs.getString("time_tracker_list", "");
		campaignKey = campaignKey.equalsIgnoreCase("") ? key : campaignKey+","+key;
		prefs.edit().putString("time_tracker_list", campaignKey).putBoolean(key, sendProgress).commit();
	}
	
	private static void flushTimeTrackers(Context context){
		SharedPreferences prefs = getPrefs(context);
		String data = prefs.getString("time_tracker_list", "");
		String[] keys = data.split(",");
		if(keys != null && keys.length > 0){
			for(String key : keys){
				if(!key.equalsIgnoreCase("")){
					boolean sendProgress = prefs.getBoolean(key, false);
					// true selects reportTimeNow; false or a missing entry selects reportTime.
					if(sendProgress){
						TimeTracker.reportTimeNow(context, key);
					}else{
						TimeTracker.reportTime(context, key);
					}
				}
			}
			prefs.edit().putString("time_tracker_list", "").commit();
		}
	}
	
	public static void saveUserInfoFlag(Context context, boolean val){
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putBoolean("send_user_info", val).commit();
	}
	
	/**
	 * Passes the stored flag, or false if it was never saved; the flag is not cleared here.
	 */
	private static void flushUserInfo(Context context){
		SharedPreferences prefs = getPrefs(context);
		User.sendUserInfoIfConnected(context, prefs.getBoolean("send_user_info", false));
	}
	
	/**
	 * Runs the config refresh first and user info last. The steps run one after another on the
	 * caller's thread, and an exception from any step skips the steps after it.
	 */
	public static void flushAll(Context context){
		flushConfigRequest(context);
		dispatchSavedAds(context);
		flushCampaignStats(context);
		flushEvents(context);
		flushUserTags(context);
		flushPixelFires(context);
		flushTimeTrackers(context);
		flushUserInfo(context);
	}

}
