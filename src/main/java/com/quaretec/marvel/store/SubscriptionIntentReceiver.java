package com.quaretec.marvel.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a payload that opens the store or starts a purchase, and stores its UTM tracking values.
 */
public class SubscriptionIntentReceiver extends BroadcastReceiver {

    /**
     * Parses the "payload" extra as JSON. data.item and data.purchaseLaunchType are optional. The
     * four utm keys are read in order, and a missing one throws, leaving it and every later one
     * empty. All four are saved even when empty, and nothing is launched without data.item.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	String purchaseItem = "";
    	String purchaseLaunchType="";
    	String utm_campaign="";
    	String utm_content="";
    	String utm_medium="";
    	String utm_source="";
        try {
        	JSONObject json_ins = new JSONObject(intent.getStringExtra("payload"));
			if(json_ins.has("data.item")){
			   purchaseItem = json_ins.getString("data.item");
			}
			if(json_ins.has("data.purchaseLaunchType")){
				purchaseLaunchType = json_ins.getString("data.purchaseLaunchType");
			}
			
			utm_campaign=json_ins.getString("utm_campaign");	
			utm_content=json_ins.getString("utm_content");
			utm_medium=json_ins.getString("utm_medium");
			utm_source=json_ins.getString("utm_source");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	   
	    // Save the last UTM Tracking ids
	    
		SharedPreferences pref=context.getSharedPreferences("marvel_settings",0);
	    pref.edit().putString("lastUtmCampaign", utm_campaign).commit();
	    pref.edit().putString("lastUtmContent", utm_content).commit();
	    pref.edit().putString("lastUtmMedium", utm_medium).commit();
	    pref.edit().putString("lastUtmSource", utm_source).commit();
	    
	    // Check if we have an item to purchase or a page to show
		if(!purchaseItem.isEmpty()){
			// A missing or unknown launch type opens the store page.
			if(purchaseLaunchType.equalsIgnoreCase("store_page")){
				openStore(context,purchaseItem);
			}else if(purchaseLaunchType.equalsIgnoreCase("purchase_page")){
				startPurchase(context, purchaseItem);
			}else{
				openStore(context,purchaseItem);
			}
		}
    }
    
    /**
     * Start the purchase process.
     * @param purchaseItem the item we are buying
     */
    protected void startPurchase(final Context context, String purchaseItem){

		// The subscribe item, the gold widgets item and the boot subscribe item are all bought as
		// the full pack subscription. Any other item is a one-time purchase of its own id. The
		// static billing type must be set here, before StoreFront connects to billing.
		Intent intent = new Intent(context, StoreFront.class);
		// If the item is allowed by subscription
		if(purchaseItem.equalsIgnoreCase(context.getResources().getString(R.string.marvel_subscribe_android_item))||
			purchaseItem.equalsIgnoreCase(context.getResources().getString(R.string.marvel_gold_widgets_unlocked_id))||
			purchaseItem.equalsIgnoreCase(context.getResources().getString(R.string.marvel_boot_subscribe_item))){
				
			StoreFront.setBillingType(StoreFront.BILLING_TYPE.SUBSCRIPTION_BILLING);
			intent.putExtra("purchase_id", context.getResources().getString(R.string.marvel_fullpack_subscription_id));
		}else{
			StoreFront.setBillingType(StoreFront.BILLING_TYPE.INAPP_BILLING);
			intent.putExtra("purchase_id", purchaseItem);			
		}
		
		// The store does not ask the user to update after this purchase
		intent.putExtra("requestUpdateAfterPurchase", false);
		// Needed to start an activity from a receiver's context, which is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

    }
    
    /**
     * Open the store page for the selected product item.
     * @param context the context we are launching from
     * @param defaultpage the product id we want to be shown/selected
     */
    protected void openStore(final Context context, String defaultpage){
		// The product to preselect is passed through a static field, not an intent extra.
		MarvelStore.preselectedProductId = defaultpage;
		Intent i = new Intent(context, MarvelStore.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
    }


}
