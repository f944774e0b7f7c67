/*
 * Decodes the "message" extra as HTML-escaped JSON and acts on its "pushType". "app" re-broadcasts
 * a custom action. "sdk", the default, reads a campaign, a notification text, or an update-config
 * flag, plus an optional time. Unless a config update was requested, it then sends a
 * "com.syvavo.ads.event.Trigger" broadcast limited to this package. Its extras are the ones
 * AdTriggerBrocastReceiver reads.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.syvavo.ads.config.ConfigLoader;
import com.syvavo.ads.util.CommonUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link BroadcastReceiver} is used to receive the Ads notification push
 * from the server.
 * 
 * @see {@link AdTriggerBrocastReceiver} 
 */
public class PushNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String campaign = null;
		String message = null;
		String tickerText = null;
		String adType = null;
		String adTarget = null;
		int zoneId = -1;
		String messageType = "sdk";
		boolean updateConfig = false;
		// -1 means "no time given"; only values above zero are later forwarded as extras.
		int hour = -1;
		int min = -1;
		int randomOffset = CommonUtil.defaultRandomOffset;
		
		Log.v("On Receive", bundle.keySet().toString());
		
		for (String key : bundle.keySet())
		{
			Log.v(key, bundle.get(key).toString());
		}
		
		if (intent.hasExtra("message"))
		{
			String mMessage = intent.getExtras().getString("message");
			// Html.fromHtml turns entities such as &quot; back into characters, so JSON sent
			// inside HTML text can be parsed.
			String result = Html.fromHtml(mMessage).toString();
			
			try {
				JSONObject messageJson = new JSONObject(result);
				
				if (messageJson.has("pushType"))
					messageType = messageJson.getString("pushType");
				
				if (messageType.equalsIgnoreCase("sdk"))
				{
					if (messageJson.has("campaign"))
					{
						campaign = messageJson.getString("campaign");
						// If zoneId or adType is missing, the exception is caught after campaign
						// has been set. The trigger then goes out with the campaign but no zone
						// id.
						zoneId = messageJson.getInt("zoneId");
						adType = messageJson.getString("adType");
					} else
						if (messageJson.has("content"))
						{
							message = messageJson.getString("content");
							
							if (messageJson.has("tickerText"))
								tickerText = messageJson.getString("tickerText");
							
							if (messageJson.has("adTarget"))
								adTarget = messageJson.getString("adTarget");
						} else
							if (messageJson.has("updateConfig"))
							{
								updateConfig = true;
							}
				} else
					if (messageType.equalsIgnoreCase("app"))
					{
						handleAppAction(context, messageJson);
						// Returning here skips both the config update and the trigger broadcast.
						return;
					}
				
				//If has time in the json
				if (messageJson.has("time"))
				{
					JSONObject timeJson = messageJson.getJSONObject("time");
					
					if (timeJson.has("hourToShow"))
					{
						hour = timeJson.getInt("hourToShow");
					}
					
					if (timeJson.has("minToShow"))
					{
						min = timeJson.getInt("minToShow");
					}
					
					//Validate the time
					Calendar now = Calendar.getInstance();
					// Calendar is lenient by default, so an hour left at -1 becomes 23:00 on the
					// previous day. That is always earlier than now, so the current time replaces
					// it.
					now.set(Calendar.HOUR_OF_DAY, hour);
					now.set(Calendar.MINUTE, min);
					Calendar alarmTime = Calendar.getInstance();
					
					//If current time is later than pushnotif then schedules
					//at now
					if (alarmTime.after(now))
					{
						// Example: a push for 09:30 received at 14:10 is rescheduled at 14:10.
						hour = alarmTime.get(Calendar.HOUR_OF_DAY);
						min = alarmTime.get(Calendar.MINUTE);
					}
					
					if (timeJson.has("offset"))
					{
						randomOffset = timeJson.getInt("offset");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (updateConfig)
		{
			// hour is still -1 here when the message carried no time.
			ConfigLoader.schedulePushUpdate(context, hour, randomOffset);
		} else
		{
			Intent adTrigger = new Intent("com.syvavo.ads.event.Trigger").setPackage(context.getPackageName());
			
			if (campaign != null && !campaign.equalsIgnoreCase(""))
			{
				adTrigger.putExtra("campaign", campaign);
				
				if (zoneId != -1)
				{
					adTrigger.putExtra("zoneId", zoneId);
					
					if (adType != null && !adType.equalsIgnoreCase(""))
					{
						adTrigger.putExtra("adType", adType);
						adTrigger.putExtra("medium", adType + "-viaPushNotif");
					}
				}
			} else
				if (message != null && !message.equalsIgnoreCase(""))
				{
					adTrigger.putExtra("notifText", message);
					adTrigger.putExtra("adTarget", adTarget);
					adTrigger.putExtra("notifTickerText", tickerText);
					adTrigger.putExtra("medium", "message-viaPushNotif");
				}
			
			// A resolved hour or minute of 0 is not forwarded; the trigger receiver defaults both
			// to 0 anyway.
			if (hour > 0)
			{
				adTrigger.putExtra("hourToShow", hour);
			}
			
			if (min > 0)
			{
				adTrigger.putExtra("minToShow", min);
			}
			
			// The offset is always sent, falling back to CommonUtil.defaultRandomOffset.
			adTrigger.putExtra("randomOffset", randomOffset);
			context.sendBroadcast(adTrigger);
		}
	}
	
	/**
	 * Fires an intent whose action comes from the JSON, limited to this package. Each "attrs"
	 * entry with a "name" adds name and value to one JSON object, sent as the string extra
	 * "payload". With a missing or empty "attrs", the intent is sent with no payload.
	 */
	private void handleAppAction(Context context, JSONObject restJson)
	{
		if (restJson.has("action"))
		{
			try {
				String action = restJson.getString("action");
				
				if (action != null && !action.equalsIgnoreCase(""))
				{
					Intent customIntent = new Intent(action);
					JSONArray attrs = null;
					if (restJson.has("attrs"))
						attrs = restJson.getJSONArray("attrs");
					
					if (attrs != null && attrs.length() > 0)
					{
						if (attrs != null && attrs.length() > 0)
						{
							JSONObject attrJson = null;
							JSONObject payload = null;
							
							for (int i = 0; i < attrs.length(); i++)
							{
								if (payload == null)
									payload = new JSONObject();
								
								attrJson = attrs.getJSONObject(i);
								
								if (attrJson != null && attrJson.has("name"))
								{
									// JSONObject.put replaces existing keys, so a repeated name
									// keeps the later value.
									payload.put(attrJson.getString("name"), attrJson.get("value"));
								}
							}
							
							customIntent.putExtra("payload", payload.toString());
						}
					}
					
					context.sendBroadcast(customIntent.setPackage(context.getPackageName()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
