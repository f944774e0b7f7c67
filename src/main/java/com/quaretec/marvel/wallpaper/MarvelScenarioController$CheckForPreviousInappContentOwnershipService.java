/*
 * Restores earlier in-app purchases through the Google Play billing service. The controller binds
 * an instance, and onServiceConnected wraps the binder and calls queryPurchases. queryPurchases
 * pages through the owned "inapp" items using continuation tokens and passes each product id
 * recorded for this package to unlockProduct. unlockProduct writes a per-scene unlock flag into
 * the "marvel_settings" preferences. Some branches also switch current_wallpaper and the
 * notification sound. Once the scan returns, the service unbinds itself, clears the controller's
 * inappCheckRunning flag and drops the interface.
 */
package com.quaretec.marvel.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.syvavo.livewallpaper.utils.SoundManagement;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;
import com.quaretec.marvel.unlock.UnlockTrial;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MarvelScenarioController$CheckForPreviousInappContentOwnershipService implements ServiceConnection
{
	/**
	 * Assigned from the binder in onServiceConnected and set back to null when the check ends or
	 * the service disconnects; queryPurchases relies on it being set.
	 */
	protected IInAppBillingService billingService;
	/**
	 * Supplies the context for package name, resources and preferences, and owns the
	 * inappCheckRunning flag this connection clears.
	 */
	final MarvelScenarioController controller;

	protected MarvelScenarioController$CheckForPreviousInappContentOwnershipService(final MarvelScenarioController marvelscenariocontroller) {
		controller = marvelscenariocontroller;
	}

	/**
	 * Fetches one page of owned in-app items with billing API version 3; a null token asks for the
	 * first page. A non-null continuation token in the reply leads to a recursive call, so pages
	 * are handled in order until one comes back without a token. A non-zero response code or a
	 * RemoteException is only logged, and no further pages are requested after it.
	 */
	protected void queryPurchases(final String continuationToken) {
		try {
			final Bundle bundle = billingService.getPurchases(3, controller.getContext().getPackageName(), "inapp", continuationToken);
			final int responseCode = bundle.getInt("RESPONSE_CODE");
			if (responseCode == 0)
			{
				final ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				final String continuation = bundle.getString("INAPP_CONTINUATION_TOKEN");
				// A null or empty list skips the loop but still follows the continuation token, so
				// an empty page does not end the scan early.
				if (purchaseDataList != null && purchaseDataList.size() > 0)
				{
					for (int j = 0; j < purchaseDataList.size(); j++)
					{
						try
						{
							final JSONObject purchaseData = new JSONObject(purchaseDataList.get(j));
							final String packageName = purchaseData.getString("packageName");
							final String productId = purchaseData.getString("productId");
							// Records that belong to another package are skipped; the package
							// comparison ignores case.
							if (packageName.equalsIgnoreCase(controller.getContext().getPackageName()))
								unlockProduct(productId);
						}
						catch (JSONException e)
						{
							System.out.println("Exception parsing JSON Purchase Date in unlockPreviouslyPurchasedInappContent()!");
							e.printStackTrace();
							// One unparsable record ends the whole scan: the return skips the rest
							// of this page and every later page, including items that were not yet
							// unlocked.
							return;
						}
					}

				}
				// Recursion depth grows by one per page, and each level returns only after all
				// later pages have been handled.
				if (continuation != null)
					queryPurchases(continuation);
			}
			else
			{
				System.out.println("unlockPreviouslyPurchasedInappContent()-->getPurchases() failed - no inapp purchase history retrieved.");
			}
		}
		catch (RemoteException e)
			{
				System.out.println("Exception occurred during unlockPreviouslyPurchasedInappContent(), returning failure!");
				e.printStackTrace();

			}
	}

	/**
	 * Compares the product id, ignoring case, against string resources and runs only the first
	 * branch that matches; ids that match no branch change nothing. Each branch commits its own
	 * flag synchronously. Scene branches may also store that scene as current_wallpaper, which
	 * registerServices maps to a scene index the next time it runs, and may set the scene's sound
	 * as the notification sound.
	 */
	protected void unlockProduct(final String s) {

		// Computed once per call, before any flag below is written, so the unlock performed in
		// this call cannot affect it.
		boolean showNotification = false;
		
		final SharedPreferences wallpaperSharedPreferences = controller.getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		// Falls back to an empty string when no wallpaper was ever stored; this id is what the
		// three lock checks below test.
		final String myGdxUnlockItemId = wallpaperSharedPreferences.getString("current_wallpaper", "");
		
		// switch wallpaper only if not on trial and the current wallpaper is locked
		if (!UnlockTrial.isOnTrial(controller.getContext())
				&& !UnlockAdapter.isSceneUnlocked(controller.getContext(), myGdxUnlockItemId)
				&& !UnlockController.isItemUnlocked(controller.getContext(), myGdxUnlockItemId)) {
			showNotification = true;
		}

		// Product ids are resolved from resources at each comparison, so matching follows the
		// resource values and not any literal in the code.
		if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492974))) 
		{
			// The unlock flag is committed whether or not the wallpaper switch below happens.
			wallpaperSharedPreferences.edit().putBoolean("isSpidermanUnlocked", true).commit();
			if (showNotification)
			{
				// Stores the purchased scene's name from resources as current_wallpaper;
				// registerServices later matches this name to choose the scene index.
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492938)).commit();				
				// Sets the purchased scene's sound resource as the notification sound, only in the
				// same case as the wallpaper switch.
				SoundManagement.setAsNotification(controller.getContext(), 2131099810);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492986)))
		{
			// Same pattern as the first branch: the flag is always set, and the wallpaper and
			// sound switch only when showNotification is true.
			wallpaperSharedPreferences.edit().putBoolean("isHulkUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492941)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099737);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492976)))
		{
			wallpaperSharedPreferences.edit().putBoolean("isWolverineUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492939)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099880);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492975)))
		{
			// The branch for isIronMan2Unlocked below uses the same notification sound resource as
			// this one.
			wallpaperSharedPreferences.edit().putBoolean("isIronManUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492940)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099760);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492987)))
		{
			wallpaperSharedPreferences.edit().putBoolean("isThorUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492942)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099852);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492977)))
		{
			// The branch for isDesertWolverineUnlocked uses the same notification sound as
			// isWolverineUnlocked but stores a different current_wallpaper value.
			wallpaperSharedPreferences.edit().putBoolean("isDesertWolverineUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492947)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099880);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492984)))
		{
			wallpaperSharedPreferences.edit().putBoolean("isCaptainAmericaUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492943)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099660);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492978)))
		{
			wallpaperSharedPreferences.edit().putBoolean("isDareDevilUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492944)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099694);
			}
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492978)))
		{
			wallpaperSharedPreferences.edit().putBoolean("isDareDevilUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492944)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099694);
			}	
		}
		else if (s.equalsIgnoreCase(controller.getContext().getResources().getString(2131492979)))
		{
			wallpaperSharedPreferences.edit().putBoolean("isDrDoomUnlocked", true).commit();
			if (showNotification)
			{
				wallpaperSharedPreferences.edit().putString("current_wallpaper", controller.getContext().getResources().getString(2131492945)).commit();				
				SoundManagement.setAsNotification(controller.getContext(), 2131099712);
			}
		}
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492980))) 
		{
			wallpaperSharedPreferences.edit()
					.putBoolean("isIronMan2Unlocked", true).commit();
			if (showNotification) {
				wallpaperSharedPreferences.edit()
						.putString("current_wallpaper", controller.getContext().getResources().getString(2131492946))
						.commit();
				SoundManagement.setAsNotification(controller.getContext(),
						2131099760);
				
			}
		}
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492981))) 
		{
			wallpaperSharedPreferences.edit()
					.putBoolean("isCyclopsUnlocked", true).commit();
			wallpaperSharedPreferences.edit()
					.putString("current_wallpaper", controller.getContext().getResources().getString(2131492948))
					.commit();
			SoundManagement.setAsNotification(controller.getContext(),
					2131099674);
		}
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492982))) 
		{
			// Shares its notification sound with the isSpidermanUnlocked branch; only the stored
			// scene name differs.
			wallpaperSharedPreferences.edit()
					.putBoolean("isSpiderman2Unlocked", true).commit();
			if (showNotification) {
				wallpaperSharedPreferences.edit()
						.putString("current_wallpaper", controller.getContext().getResources().getString(2131492949))
						.commit();
				SoundManagement.setAsNotification(controller.getContext(),
						2131099810);
			}
		}
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492988))) 
		{
			wallpaperSharedPreferences.edit()
					.putBoolean("isThorSkyUnlocked", true).commit();
			if (showNotification) {
				wallpaperSharedPreferences.edit()
						.putString("current_wallpaper", controller.getContext().getResources().getString(2131492950))
						.commit();
				SoundManagement.setAsNotification(controller.getContext(),
						2131099852);
			}
		}
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492989))) 
		{
			wallpaperSharedPreferences.edit()
					.putBoolean("isThingUnlocked", true).commit();
			if (showNotification) {
				wallpaperSharedPreferences.edit()
						.putString("current_wallpaper", controller.getContext().getResources().getString(2131492951))
						.commit();
				SoundManagement.setAsNotification(controller.getContext(),
						2131099828);
			}
		}		
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492990))) 
		{
			// The widget product changes no wallpaper: it sets the flag, assigns nine sound
			// resources as alarm sounds in a fixed order, then broadcasts the reschedule action.
			wallpaperSharedPreferences.edit()
					.putBoolean("isWidgetsUnlocked", true).commit();
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099879);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099809);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099736);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099759);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099851);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099659);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099693);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099712);
	        	SoundManagement.setAsAlarm(controller.getContext(), 2131099673);
	        				
	        // Sent only after every setAsAlarm call above has returned.
	        Intent widgetRescheduleIntent = new Intent("com.quaretec.marvel.widget.RESCHEDULE_ALARMS");
	        controller.getContext().sendBroadcast(widgetRescheduleIntent);
		}	
		else if (s.equalsIgnoreCase(
				controller.getContext().getResources().getString(2131492991)))
		{
			// Bundle purchase: after its own flag, it calls unlockProduct again for five other
			// product ids, starting with the widget id. Each nested call reads the preferences
			// afresh, so a wallpaper switched by an earlier nested call can change whether a later
			// one switches.
			wallpaperSharedPreferences.edit()
					.putBoolean("isCompleteUnlocked", true).commit();
			unlockProduct(controller.getContext().getResources().getString(2131492990));
			unlockProduct(controller.getContext().getResources().getString(2131492974));
			unlockProduct(controller.getContext().getResources().getString(2131492986));
			unlockProduct(controller.getContext().getResources().getString(2131492975));
			unlockProduct(controller.getContext().getResources().getString(2131492976));		
		}
	}

	@Override
	public void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
		System.out.println("CheckIfPreviousInappContentOwnerService SERVICE CONNECTED");
		// Must be set before queryPurchases runs, since every page request goes through this
		// interface.
		billingService = IInAppBillingService.Stub.asInterface(ibinder);
		// Starts from the first page; the call returns only after every page is handled or the
		// first failure stops the scan.
		queryPurchases(null);
		System.out.println("CheckIfPreviousInappContentOwnerService CHECK COMPLETE");
		// The connection is used for a single check and unbound immediately; the controller
		// creates a new instance for any later check.
		controller.getContext().unbindService(this);
		// Clearing the flag here lets the controller start another check later.
		controller.inappCheckRunning = false;
		billingService = null;
	}

	@Override
	public void onServiceDisconnected(final ComponentName componentname) {
		System.out.println("CheckIfPreviousInappContentOwnerService SERVICE DISCONNECTING");
		// If the service drops out mid-check, this connection also unbinds and clears the running
		// flag, and the interrupted scan is not restarted here.
		billingService = null;
		controller.getContext().unbindService(this);
		controller.inappCheckRunning = false;
	}
}
