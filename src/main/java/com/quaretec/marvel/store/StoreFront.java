/*
 * Runs the purchase of one product chosen through the launch extras, using the Google Play in-app
 * billing service. If the product is already unlocked, onCreate applies it straight away.
 * Otherwise it binds the billing service, and once that connects it asks for a buy intent and
 * starts the purchase flow. onActivityResult then reads the returned purchase JSON, reports
 * analytics and campaign data, and calls applyPurchase. applyPurchase writes unlock flags and the
 * chosen wallpaper to shared preferences, sets sounds, sends broadcasts, and then either finishes
 * or offers an update dialog. The static billingType must be set through setBillingType before the
 * activity starts, because the buy request reads it when the service connects.
 */
package com.quaretec.marvel.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.user.UserTag;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.utils.SoundManagement;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Transaction;
import com.quaretec.marvel.R;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.unlock.UnlockScheduler;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state lives only for one purchase attempt, while billingType is static and so is shared
 * by every launch in the process.
 */
public class StoreFront extends Activity {

	/**
	 * Various billing types we have
	 */
	public enum BILLING_TYPE {
		/**
		 * Used with subscription purchases
		 */
		SUBSCRIPTION_BILLING,
		/**
		 * Used for one-time purchases
		 */
		INAPP_BILLING
	}

	/**
	 * Indicates the billing type we are using, Subscription or one time purchase
	 */
	protected static BILLING_TYPE billingType = BILLING_TYPE.SUBSCRIPTION_BILLING;

	/**
	 * Indicates the product id we are buying
	 */
	protected String purchaseId = "";
	
	/**
	 * Indicates if we need to update after purchase
	 */
	protected boolean updateAfterPurchase = false;

	/**
	 * Handles access to the google play billing service.
	 */
	IInAppBillingService billingService;

	
	/**
	 * Opened in onCreate before applyPurchase can run, because every unlock branch writes its flag
	 * and the current_wallpaper key through this field.
	 */
	private SharedPreferences settings;
	
	/**
	 * If the purchase returns a time then it is stored here
	 */
	long purchaseTime = 0;
	

	/**
	 * The two extras read here set purchaseId and updateAfterPurchase, which onActivityResult and
	 * applyPurchase use later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			purchaseId = extras.getString("purchase_id");
			// When the extra is missing this defaults to false, so applyPurchase finishes at once
			// instead of showing the update dialog.
			updateAfterPurchase = extras.getBoolean("requestUpdateAfterPurchase", false);
		}else{
			finish();
		}
		// Mode 0 is Context.MODE_PRIVATE; onActivityResult opens the same file by name to read the
		// campaign keys.
		settings = getSharedPreferences("marvel_settings", 0);
		
		// An item that is already unlocked skips billing entirely, so the service is never bound
		// and billingService stays null, which stops onDestroy from calling unbindService.
		if(UnlockAdapter.isUnlocked(this, purchaseId)){
			applyPurchase(true, purchaseId);
		}else{
			// If we are not unlocked we need to do the purchasing routine
			// Intent used to communicate with the pay store
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

			// Only bind when there is a network and the billing service exists,
			// otherwise show the user a message and close the form
			if(isNetworkAvailable() && !getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()){
				// Binds the service
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}else{
				// The same message is shown when the billing service cannot be resolved, not only
				// when the network is down, and the activity closes without binding.
				Toast.makeText(this, "No network connection. please try again later.", Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	/**
	 * The purchase request happens inside onServiceConnected, so nothing is asked of the billing
	 * service until the bind in onCreate completes.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference marks the service as gone, so onDestroy does not try to
			// unbind a connection that has already dropped.
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// When we have connected to the billing service
			billingService = IInAppBillingService.Stub.asInterface(service);
			
			// Get the analytics tracker so we track if we are able to purchase
			EasyTracker easyTracker = (EasyTracker) SyvavoContext.getService(getApplicationContext(), "analytic");
			
			try {
				// Maps the static billingType to the item-type string the billing API expects,
				// "subs" or "inapp", with "inapp" as the starting value.
				String billing ="inapp";
				switch(billingType){
				case SUBSCRIPTION_BILLING:
					billing = "subs";
					break;
				case INAPP_BILLING:
					billing = "inapp";
					break;
				}
				// Check if we can buy the item
				Bundle billingBundle = billingService.getBuyIntent(3,getPackageName(),purchaseId,
						billing,
						null);
				// If the item is purchasable then show the google play page and allow the user to complete the purchase transaction
				if (billingBundle.getInt("RESPONSE_CODE") == 0) {
					// Only response code 0 reaches this point, and only this path leads to
					// onActivityResult; every other code ends with a toast inside this callback.
					PendingIntent intent;
					intent = billingBundle.getParcelable("BUY_INTENT");
					// Request code 400 is the value onActivityResult checks. The three zeros are
					// the fill-in flags mask, the flag values and the extra flags, so the sender's
					// intent is used unchanged.
					startIntentSenderForResult(intent.getIntentSender(), 400,new Intent(), Integer.valueOf(0), Integer.valueOf(0),Integer.valueOf(0));
					// Track the action that we shown the purchase in UI
					EasyTracker.getTracker().sendView("Google Purchase Page");
					// The event category includes purchaseId, so each product's purchase states
					// are grouped apart in analytics.
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "purchase request sent", 0L);
				} else if (billingBundle.getInt("RESPONSE_CODE") == 1) {
					// If the transaction was cancelled
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "cancelled", 0L);
					// Here the service refused the buy request with code 1, so no purchase page
					// opens and no unlock is applied.
					Toast.makeText(StoreFront.this, "You have cancelled the transaction, please try again later.",
							Toast.LENGTH_LONG).show();
				} else if (billingBundle.getInt("RESPONSE_CODE") == 4) {
					// If item is not available for purchase
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "item unavailable", 0L);
					Toast.makeText(StoreFront.this, "Requested product is not available for purchase.",
							Toast.LENGTH_LONG).show();
				} else if (billingBundle.getInt("RESPONSE_CODE") == 5) {
					// If the app is not signed properly
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "app not signed", 0L);
					Toast.makeText(StoreFront.this, "This version of the application is not signed, not allowed to do in-app purchasing, please use another version of the applicaiton",
							Toast.LENGTH_LONG).show();
				} else if (billingBundle.getInt("RESPONSE_CODE") == 6) {
					// If the billing has failed for some reason.
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "billing failed", 0L);
					Toast.makeText(StoreFront.this, "Oops, something went wrong. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else if (billingBundle.getInt("RESPONSE_CODE") == 7) {
					// If the user had already bought the item
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "already purchased", 0L);
					Toast.makeText(StoreFront.this, "You have purchased this item already! Please wait before your item appears.",
							Toast.LENGTH_LONG).show();
					// An item the store already reports as owned is unlocked locally as if just
					// bought, which also finishes the activity or shows the update dialog.
					applyPurchase(true, purchaseId);
				} else if (billingBundle.getInt("RESPONSE_CODE") == 8) {
					// If the user has not bought the item at all
					EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "item not owned", 0L);
					Toast.makeText(StoreFront.this, "Sorry you do not own that item, please purchase the item and try again.",
							Toast.LENGTH_LONG).show();
				}
			} catch (RemoteException e) {
				// Remote and intent-sender failures are only logged, so the user sees no message
				// on these paths.
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Only results carrying request code 400, the code used when the purchase page was started,
	 * are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When purchase intent returns back to here
		if (requestCode == 400) {
			EasyTracker easyTracker = (EasyTracker) SyvavoContext.getService(getApplicationContext(), "analytic");
			// A successful result with no INAPP_PURCHASE_DATA extra falls through without any
			// unlock, toast or finish.
			if (resultCode == Activity.RESULT_OK) {
				
				// If the intent returned value and it was not cancelled.
				// The intent has a json formatted string of the purchase data
				if (data.hasExtra("INAPP_PURCHASE_DATA")) {
					// The purchase data is a JSON string; productId, orderId and, for the
					// subscription, purchaseTime are read from it.
					String responseJson = data.getStringExtra("INAPP_PURCHASE_DATA");
					try {
						
						// We parse the JSON to get the Product id
						JSONObject json = new JSONObject(responseJson);
						// getString throws JSONException when a key is absent, which jumps to the
						// catch block before any unlock or tracking.
						String productId = json.getString("productId");
						String orderId = json.getString("orderId");

						// Only the subscription product stores its purchase time; applyPurchase
						// then uses that field instead of the current clock.
						if(productId.equalsIgnoreCase(getResources().getString(R.string.marvel_fullpack_subscription_id))){
							// If the product id is the subscription one then get the purchase time.
							purchaseTime = json.getLong("purchaseTime");
							// Store the purchase time locally as the subscription start time
							UnlockScheduler.setSubscriptionStartTime(this,purchaseTime);
						}
						
						// Send the transaction to our analytics
						Transaction transaction = new Transaction.Builder(orderId,0)
						.setAffiliation("In-App Purchase " + purchaseId).build();
						// The transaction total and the item price are both 0 with a quantity of
						// 1, so analytics records the order id and product but no revenue.
						Item titem  = new Item.Builder(
								productId,
								"Unlock/Subscribed Premium Content : " + purchaseId,
								0,
								1)
						.setProductCategory("Live Wallpaper")
						.build();
						transaction.addItem(titem);
						EasyTracker.getTracker().sendTransaction(transaction);
						
						// Track the event as a successful transaction
						EasyTracker.getTracker().sendView("Google Purchase Page Purchased");
						EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "purchased", 0L);
						
						Toast.makeText(StoreFront.this, "Your item has been delivered, Thanks for purchasing!", Toast.LENGTH_LONG).show();
						// The id applied is the requested purchaseId, not the productId returned
						// in the JSON.
						applyPurchase(true, purchaseId);
						
						// Update the user tags		
						if(purchaseId.equalsIgnoreCase(getResources().getString(R.string.marvel_individual_items_pack_id))){
							// The individual items pack adds the paid-user tag and the
							// subscription adds the subscriber tag; any other product adds no tag.
							UserTag.addTag(this,getResources().getString(R.string.paid_user_tag_key));
						}else if(purchaseId.equalsIgnoreCase(getResources().getString(R.string.marvel_fullpack_subscription_id))){
							UserTag.addTag(this,getResources().getString(R.string.subscriber_tag_key));
						}
						
						// Same preferences file as the settings field; the lastUtm keys here are
						// written by SubscriptionIntentReceiver from its payload.
						SharedPreferences pref=getSharedPreferences("marvel_settings",0);
						// Only track the purchase if we have a last utm campaign
						if (pref.contains("lastUtmCampaign")) {
							CampaignInfo campaignInfo = new CampaignInfo();
							// The fallback strings apply only when one of the other keys is
							// missing while lastUtmCampaign is present.
							campaignInfo.setCampaign(pref.getString("lastUtmCampaign", "No Ad utm_campaign Data"));
							campaignInfo.setContent(pref.getString("lastUtmContent", "No Ad utm_content Data"));
							campaignInfo.setMedium(pref.getString("lastUtmMedium", "No Ad utm_source Data"));
							campaignInfo.setSource(pref.getString("lastUtmSource", "No Ad utm_custom Data"));
							campaignInfo.setCustom(purchaseId);
							// The campaign's custom field carries the purchased product id, so
							// campaign reports can tie a sale to the last recorded campaign.
							CampaignTracker.getInstance().track(this,4, campaignInfo);
						}
					} catch (JSONException e) {
						// After a parse failure nothing is unlocked and the activity stays open
						// behind the toast.
						Toast.makeText(StoreFront.this, "Oops something went wrong please try again later.", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// If the user cancelled the transaction we track that information and notify the user
				EasyTracker.getTracker().sendEvent("IN_APP_PURCHASE " + purchaseId, "State", "user cancelled", 0L);
				Toast.makeText(this, "You have cancelled the purchase, please try again later!", Toast.LENGTH_LONG).show();
				// A cancelled purchase ends the activity, while any other non-OK result leaves it
				// open with no message.
				finish();
			}
		}
	}

	/**
	 * Apply the purchase so we update the user
	 * @param u true if we unlocked, false if we locked back
	 */
	final void applyPurchase(boolean u, String product_id) {
		// Each branch compares product_id with one string resource, case-insensitively, and only
		// the first match runs. An id that matches none still gets the broadcast and the finish or
		// dialog handling below.
		if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_individual_items_pack_id))){
			// In this branch u is stored under isSubscribed, but the sound, wallpaper and alarm
			// setup below runs whether u is true or false.
			settings.edit().putBoolean("isSubscribed", u).commit();
			
			// Set notification sounds
			Context context=this;
	        // Each setAsNotification call is made in turn, so this branch performs nine sound
	        // assignments in a row.
	        SoundManagement.setAsNotification(context,R.raw.spiderman_text_sound);
	        SoundManagement.setAsNotification(context,R.raw.hulk_notification_text_sound);
	        SoundManagement.setAsNotification(context,R.raw.ironman_notification_text_sound);
	        SoundManagement.setAsNotification(context,R.raw.venon_text_sound);
	        SoundManagement.setAsNotification(context,R.raw.thor_notification_sound);
	        SoundManagement.setAsNotification(context,R.raw.captain_america_notification_sound);
	        SoundManagement.setAsNotification(context,R.raw.daredevil_notification_sound);
	        SoundManagement.setAsNotification(context,R.raw.dr_doom_notification_sound);
	        SoundManagement.setAsNotification(context,2131099828);
	        
	        // Forces a fixed wallpaper choice after the items pack is applied.
	        settings.edit().putString("current_wallpaper", getResources().getString(R.string.thewolverine_livewallpaper)).commit();
			
			
	        // Set alarms
	        SoundManagement.setAsAlarm(context,2131099879);
	        SoundManagement.setAsAlarm(context,2131099809);
	        SoundManagement.setAsAlarm(context,2131099736);
	        SoundManagement.setAsAlarm(context,2131099759);
	        SoundManagement.setAsAlarm(context,2131099851);
	        SoundManagement.setAsAlarm(context,2131099659);
	        SoundManagement.setAsAlarm(context,2131099693);
	        SoundManagement.setAsAlarm(context,R.raw.dr_doom_notification_sound);
	        SoundManagement.setAsAlarm(context,2131099827);
	        
	        // Reschedule alarms
	        Intent sIntent = new Intent("com.quaretec.marvel.widget.RESCHEDULE_ALARMS");
	        // The reschedule broadcast goes out after the alarm sounds are assigned, so
	        // rescheduled alarms pick up the new sounds.
	        sendBroadcast(sIntent);
	        
	        // This branch sends the preferences event here and again after the branch chain, so
	        // listeners receive it twice.
	        Intent wIntent = new Intent("com.syvavo.event.preferences");
	        sendBroadcast(wIntent);
	        
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_fullpack_subscription_id))){
			// Give it a time stamp if we weren't given one
			if(purchaseTime <= 0){
				purchaseTime = Calendar.getInstance().getTimeInMillis();
			}
			// The u flag is not passed, so this branch always records an active subscription.
			UnlockController.setSubscription(this, true,purchaseTime);	
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_spiderman_unlocked_id))){
			// Each single-item branch follows the same pattern: the flag is set to u, and only
			// when u is true are the wallpaper and notification sound switched. Locking only
			// clears the flag.
			settings.edit().putBoolean("isSpidermanUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.spiderman_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.spiderman_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_hulk_unlocked_id))){
			settings.edit().putBoolean("isHulkUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.hulk_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.hulk_notification_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_thor_unlocked_id))){
			settings.edit().putBoolean("isThorUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.thor_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.thor_notification_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_wolverine_unlocked_id))){
			settings.edit().putBoolean("isWolverineUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.thewolverine_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.venon_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_wolverine_desert_unlocked_id))){
			settings.edit().putBoolean("isDesertWolverineUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.thewolverine_desert_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.venon_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_ironman_unlocked_id))){
			settings.edit().putBoolean("isIronManUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.ironman_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.ironman_notification_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_captain_america_unlocked_id))){
			settings.edit().putBoolean("isCaptainAmericaUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.captain_america_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.captain_america_notification_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_daredevil_unlocked_id))){
			settings.edit().putBoolean("isDareDevilUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.daredevil_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.daredevil_notification_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_dr_doom_unlocked_id))){
			settings.edit().putBoolean("isDrDoomUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.dr_doom_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.dr_doom_notification_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_ironman2_unlocked_id))){
			settings.edit().putBoolean("isIronMan2Unlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.ironman2_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.ironman_notification_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_cyclop_unlocked_id))){
			settings.edit().putBoolean("isCyclopsUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.cyclops_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.ironman_notification_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_spiderman_2_unlocked_id))){
			settings.edit().putBoolean("isSpiderman2Unlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.spiderman2_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.spiderman_text_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_thing_unlocked_id))){
			settings.edit().putBoolean("isThingUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.thing_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,2131099828);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_thor_sky_unlocked_id))){
			settings.edit().putBoolean("isThorSkyUnlocked", u).commit();
			if(u){
        		settings.edit().putString("current_wallpaper", getResources().getString(R.string.thor_sky_livewallpaper)).commit();
        		SoundManagement.setAsNotification(this,R.raw.thor_notification_sound);
        	}
		}else if(product_id.equalsIgnoreCase(getResources().getString(R.string.marvel_gold_widgets_unlocked_id))){
	        // The widgets flag follows u, and the alarm sounds and the reschedule broadcast happen
	        // only when unlocking.
	        settings.edit().putBoolean("isWidgetsUnlocked", u).commit();
			if(u){
				Context context=this;
		        // Set alarm sounds
		        SoundManagement.setAsAlarm(context,2131099851); 
		        SoundManagement.setAsAlarm(context,2131099879);
		        SoundManagement.setAsAlarm(context,2131099809);
		        SoundManagement.setAsAlarm(context,2131099736);
		        SoundManagement.setAsAlarm(context,2131099759);
		        SoundManagement.setAsAlarm(context,2131099659);
		        SoundManagement.setAsAlarm(context,2131099693);
		        SoundManagement.setAsAlarm(context,R.raw.dr_doom_notification_sound);
		        SoundManagement.setAsAlarm(context,2131099827);
	        	Intent sIntent = new Intent("com.quaretec.marvel.widget.RESCHEDULE_ALARMS");
	        	sendBroadcast(sIntent);
			}
		}
		
		// Sent after every branch so that preference listeners reload the flags written above.
		Intent wIntent = new Intent("com.syvavo.event.preferences");
        sendBroadcast(wIntent);
        
        // With the flag set, both dialog buttons finish the activity. The positive one first opens
        // store_admin_url in a browser through ACTION_VIEW.
        if(updateAfterPurchase){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.updatemsg)
        	       .setTitle(R.string.updatetitle)
        	       .setPositiveButton(R.string.okay,  new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.store_admin_url)));
			            	startActivity(browserIntent);
			            	dialog.dismiss();
			            	finish();
			            }
        	        })
        	       .setCancelable(true)
        	       .setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();
			            	finish();
			            }
        	        });
        	AlertDialog alert = builder.create();
        	alert.show();

        }else{
        	finish();
        }
	}

	/**
	 * Counts a connecting network as available. A null active network, as in airplane mode,
	 * returns false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the bind to google play
		if (billingService != null) {
			// Unbinding only when billingService is set avoids unbinding on the already-unlocked
			// path, where no bind was made.
			unbindService(serviceConnection);
		}
	}

	/**
	 * Only calls the superclass, so resuming adds no behaviour of its own.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Sets the billing type to use. i.e. Subscription or inapp
	 * @param type billing type to use.
	 */
	public static void setBillingType(BILLING_TYPE type){
		// Being static, the value stays in effect for every later StoreFront launch in the process
		// until it is changed again. SubscriptionIntentReceiver calls this before starting the
		// activity.
		billingType = type;
	}
	
	/**
	 * Only calls the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Only calls the superclass. The billing connection is kept until onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
