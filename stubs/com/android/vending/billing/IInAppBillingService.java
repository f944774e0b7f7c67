/*
 * Stand-in for Play's in-app billing v3 service interface (com.android.vending.billing, the
 * AIDL-made IInAppBillingService and its Stub), which no registry serves. There is no store here,
 * so the service answers unpaid: getPurchases owns nothing and getBuyIntent gives no purchase
 * (RESPONSE_CODE 4, item unavailable). As with AIDL, Stub.asInterface hands back the service
 * object that the binder itself is; a test's own Stub subclass is the only way to a purchase.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			// Any other binder is ignored for a fixed Unpaid answer, unlike AIDL, which wraps it
			// in a proxy to the remote service.
			return new Unpaid();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** The service for any binder that is not a Stub: nothing is owned, nothing can be bought. */
		private static class Unpaid extends Stub {

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 4);
				return answer;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type,
					String continuationToken) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return answer;
			}
		}
	}
}
