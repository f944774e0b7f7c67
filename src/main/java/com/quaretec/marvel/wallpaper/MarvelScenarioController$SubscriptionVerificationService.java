/*
 * Checks subscription ownership once the Google Play billing service is bound. onServiceConnected
 * calls checkPurchases for two subscription product ids, and each call returns "valid", "invalid"
 * or "error". If the first id comes back "invalid", controller.onVerificationFailed is called. If
 * it comes back "valid", the user is marked subscribed and today's day of month is stored as
 * lastSubCheck, which trackSubscription compares against before it starts another check. The
 * connection then unbinds and clears subscriptionCheckRunning.
 */
package com.quaretec.marvel.wallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//Check for previous subscription purchase
public class MarvelScenarioController$SubscriptionVerificationService implements ServiceConnection
{
	final MarvelScenarioController controller;

	protected IInAppBillingService billingService;
	/**
	 * Result for the first product id: "valid", "invalid" or "error", or an empty string before
	 * any check has run.
	 */
	protected String subscriptionStatus;
	protected String secondaryStatus;
	/**
	 * Stays 0 unless a record for the second product id is found, in which case it holds that
	 * record's purchase time in milliseconds.
	 */
	protected long purchaseTime;

	protected MarvelScenarioController$SubscriptionVerificationService(final MarvelScenarioController marvelscenariocontroller) {
		controller = marvelscenariocontroller;
		subscriptionStatus = "";
		secondaryStatus = "";
		purchaseTime = 0L;
	}

	/**
	 * Returns "valid" at the first record whose package and product id both match, ignoring case.
	 * It returns "error" on a non-zero response code, a RemoteException or any unparsable record.
	 * A non-null continuation token recurses into the next page and passes that page's result up
	 * unchanged, so "invalid" comes only from a last page with no match.
	 */
	protected String checkPurchases(final String itemRequested, final String continuationToken) {
		String purchaseStatus;
		try {
			final Bundle bundle = billingService.getPurchases(3, controller.getContext().getPackageName(), "subs", continuationToken);
			final int responseCode = bundle.getInt("RESPONSE_CODE");
			if (responseCode == 0)
			{
				final ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				final String continuation = bundle.getString("INAPP_CONTINUATION_TOKEN");
				if (purchaseDataList != null && purchaseDataList.size() > 0)
				{
					for (int j = 0; j < purchaseDataList.size(); j++)
					{
						try
						{
							final JSONObject purchaseData = new JSONObject(purchaseDataList.get(j));
							final String packageName = purchaseData.getString("packageName");
							final String productId = purchaseData.getString("productId");
							if (packageName.equalsIgnoreCase(controller.getContext().getPackageName()) && productId.equalsIgnoreCase(itemRequested))
							{
								// Only the second product id records its purchase time and passes
								// it to UnlockScheduler as the subscription start.
								if (productId.equalsIgnoreCase(controller.getContext().getResources().getString(2131492994))) {
									purchaseTime = purchaseData.getLong("purchaseTime");
									UnlockScheduler.setSubscriptionStartTime(controller.getContext(), purchaseTime);
									System.out.println((new StringBuilder("Purchase time: ")).append(new Date(purchaseData.getLong("purchaseTime"))).toString());
								}
								purchaseStatus = "valid";
								return purchaseStatus;
							}
						}
						catch (JSONException jsonexception)
						{
							System.out.println("Exception parsing JSON Purchase Date in isSubscribed()!");
							jsonexception.printStackTrace();
							purchaseStatus = "error";
							return purchaseStatus;
						}
					}

				}
				if (continuation != null)
				{
					purchaseStatus = checkPurchases(itemRequested, continuation);
				}
				else
				{
					purchaseStatus = "invalid";
				}
			}
			else
			{
				System.out.println("isSubscribed()-->getPurchases() failed - no subscription history retrieved.");
				purchaseStatus = "error";
			}
		}
		catch (RemoteException remoteexception)
		{			
			System.out.println("Exception occurred during isSubscribed(), returning failure!");
			remoteexception.printStackTrace();
			purchaseStatus = "error";
		}

		return purchaseStatus;
	}

	@Override
	public void onServiceConnected(final ComponentName componentname, final IBinder ibinder) {
		System.out.println("VERIFICATION SERVICE CONNECTED");
		billingService = IInAppBillingService.Stub.asInterface(ibinder);
		subscriptionStatus = checkPurchases(controller.getContext().getResources().getString(2131492993), null);
		secondaryStatus = checkPurchases(controller.getContext().getResources().getString(2131492994), null);
		System.out.println((new StringBuilder("VERIFICATION CHECK COMPLETE WITH :> ")).append(subscriptionStatus).toString());
		// "error" matches neither branch, so a failed check leaves both the subscribed flag and
		// lastSubCheck unchanged, and the next visible period can try again.
		if (subscriptionStatus.equalsIgnoreCase("invalid"))
		{
			controller.onVerificationFailed();
		}
		else if (subscriptionStatus.equalsIgnoreCase("valid"))
		{
			final SharedPreferences sharedpreferences = controller.getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
			UnlockAdapter.setSubscribed(controller.getContext(), true);
			
			//Remember the day of the last successful check
			final Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(2);
			calendar.setMinimalDaysInFirstWeek(4);
			// Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so this re-sets today's
			// date and i is today's day of month, for example 17 on the 17th.
			calendar.set(calendar.get(1), calendar.get(2), calendar.get(5));
			final int i = calendar.get(5);
			sharedpreferences.edit().putInt("lastSubCheck", i).commit();
			
		}
		//The secondary status is currently not acted on
		if (secondaryStatus.equalsIgnoreCase("invalid"))
		{
		}
		else if (secondaryStatus.equalsIgnoreCase("valid"))
		{
		}
		// Unbinds only after both checks have finished and frees the running flag so
		// trackSubscription may launch another check.
		controller.getContext().unbindService(this);
		controller.subscriptionCheckRunning = false;
		billingService = null;
	}

	@Override
	public void onServiceDisconnected(final ComponentName componentname) {
		System.out.println("VERIFICATION SERVICE DISCONNECTING");
		billingService = null;
		controller.getContext().unbindService(this);
		controller.subscriptionCheckRunning = false;
	}
}
