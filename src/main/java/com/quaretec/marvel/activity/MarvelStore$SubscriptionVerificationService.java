/*
 * Reads the user's subscription purchases from the Play billing service once the connection bound
 * in MarvelStore.onCreate is established. onServiceConnected queries two product ids taken from
 * resources, both against the "subs" purchase type. A valid second id records the subscription
 * with its purchase time and restarts the store. Otherwise a valid first id marks the user
 * subscribed, shows a toast, finishes the store and stores today's day of month. The connection is
 * then unbound and the billing interface dropped, so each bind yields one check.
 */
package com.quaretec.marvel.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.IInAppBillingService.Stub;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MarvelStore$SubscriptionVerificationService implements ServiceConnection {
        /**
         * Non-null only between onServiceConnected and the unbind at its end; queryPurchaseStatus
         * dereferences it.
         */
        protected IInAppBillingService billingService;
        protected String purchaseStatus;
        protected String subscriptionStatus;
        /**
         * Overwritten by every purchase record parsed, so after a "valid" result it holds the
         * matching record's purchase time, which UnlockController.setSubscription receives.
         */
        protected long purchaseTime;
        final MarvelStore store;
        
        protected MarvelStore$SubscriptionVerificationService(MarvelStore store) {
            this.store = store;
            this.purchaseStatus = "";
            this.subscriptionStatus = "";
            this.purchaseTime = 0L;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("VERIFICATION SERVICE DISCONNECTING");
            this.billingService = null;
            this.store.unbindService(this);
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("VERIFICATION SERVICE CONNECTED");
            this.billingService = Stub.asInterface(service);
            // Each query returns "valid", "invalid" or "error" and starts without a continuation
            // token; only a "valid" result, compared ignoring case, changes anything below.
            this.purchaseStatus = this.queryPurchaseStatus(this.store.getResources().getString(2131492993), null);
            this.subscriptionStatus = this.queryPurchaseStatus(this.store.getResources().getString(2131492994), null);
            if (this.subscriptionStatus.equalsIgnoreCase("valid")) {
                UnlockController.setSubscription(this.store, true, this.purchaseTime);
                // Finishing and restarting with the same intent reruns onCreate, which now sees
                // the owned subscription and skips this verification.
                this.store.finish();
                this.store.startActivity(this.store.getIntent());
            }
            else if (this.purchaseStatus.equalsIgnoreCase("valid")) {
                SharedPreferences settings = this.store.getSharedPreferences("marvel_settings", 0);
                UnlockAdapter.setSubscribed(this.store, true);
                Toast.makeText(this.store, "You have purchased this item already! Please wait before your item appears.", 1).show();
                this.store.finish();
                Calendar refreshDate = Calendar.getInstance();
                // Calendar constants: 2 is MONDAY, and in get and set 1, 2 and 5 are YEAR, MONTH
                // and DAY_OF_MONTH. Setting the date to itself leaves it unchanged, so the stored
                // value is today's day of month, for example 17 on the 17th.
                refreshDate.setFirstDayOfWeek(2);
                refreshDate.setMinimalDaysInFirstWeek(4);
                refreshDate.set(refreshDate.get(1), refreshDate.get(2), refreshDate.get(5));
                int refreshDay = refreshDate.get(5);
                settings.edit().putInt("lastSubCheck", refreshDay).commit();
            }
            // Runs after either branch and also when neither status is valid.
            this.store.unbindService(this);
            this.billingService = null;
        }
        
        /**
         * Walks the purchase list page by page. A record whose package name and product id both
         * match, ignoring case, returns "valid" at once; without a match, a continuation token
         * triggers a recursive call for the next page, and the last page without a match returns
         * "invalid". A non-zero RESPONSE_CODE or a RemoteException gives "error".
         */
        protected String queryPurchaseStatus(String itemID, String continueToken) {
            String status = "invalid";
            Bundle purchaseData = null;
            try {
                // The first argument is the billing API version, 3, and "subs" limits the result
                // to subscription purchases.
                purchaseData = this.billingService.getPurchases(3, this.store.getPackageName(), "subs", continueToken);
                if (purchaseData.getInt("RESPONSE_CODE") != 0) {
                    System.out.println("isSubscribed()-->getPurchases() failed - no subscription history retrieved.");
                    status = "error";
                }
                else {
                    ArrayList<String> subscriptionHistories = purchaseData.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    String continuationToken = purchaseData.getString("INAPP_CONTINUATION_TOKEN");
                    if (subscriptionHistories != null && subscriptionHistories.size() > 0) {
                        for (int i = 0; i < subscriptionHistories.size(); ++i) {
                            try {
                                JSONObject testPurchase = new JSONObject(subscriptionHistories.get(i));
                                String pkgName = testPurchase.getString("packageName");
                                String prodId = testPurchase.getString("productId");
                                this.purchaseTime = testPurchase.getLong("purchaseTime");
                                if (pkgName.equalsIgnoreCase(this.store.getPackageName())
                                        && prodId.equalsIgnoreCase(itemID)) {
                                    return "valid";
                                }
                            }
                            catch (JSONException e) {
                                System.out.println("Exception parsing JSON Purchase Date in isSubscribed()!");
                                e.printStackTrace();
                                // One unparseable record ends the whole search with "error", even
                                // if a later record would have matched.
                                return "error";
                            }
                        }
                    }
                    // not found on this page, check the next one
                    if (continuationToken != null) {
                        status = this.queryPurchaseStatus(itemID, continuationToken);
                    }
                    return status;
                }
            }
            catch (RemoteException e2) {
                System.out.println("Exception occurred during isSubscribed(), returning failure!");
                e2.printStackTrace();
                status = "error";
            }
            return status;
        }
    }
