/*
 * Abstract billing observer whose nested AsyncTask posts purchase transactions to the server check
 * in the background and hands the results to the observer on the UI thread. doInBackground stores
 * either the results or an error message in task fields, and onPostExecute reads them afterwards,
 * so the two steps share that state.
 */
package com.talbedor.lib.billing;

import android.app.Activity;
import android.os.AsyncTask;

import com.talbedor.lib.billing.utils.RestFetcher;
import com.google.gson.Gson;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import unnamed.BillingObserver;

public abstract class SyvavoBillingObserver implements BillingObserver {

	private final Activity activity;

	public SyvavoBillingObserver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Receives the server's check results, or null when the request failed before any results were
	 * set.
	 */
	protected abstract void deliverResults(PurchaseCheckResults[] results);


	static class SendTransactionsTask extends AsyncTask<Transaction, Void, Void> {
		private PurchaseCheckResults[] results;
		private String errorMessage;

		/**
		 * Must be assigned before execute, since notifyResults calls deliverResults on it.
		 */
		SyvavoBillingObserver observer;

		@Override
		protected Void doInBackground(Transaction... transactions) {
			return sendTransactions(transactions);
		}

		@Override
		protected void onPostExecute(Void result) {
			notifyResults(result);
		}

		protected Void sendTransactions(Transaction... transactions) {
			try {
				results = RestFetcher.checkTransactions(transactions);
			}
			catch (Exception e) {
				// On failure results keeps its previous value, which is null for a fresh task, and
				// that value is still delivered.
				errorMessage = e.getMessage();
				BillingController.a("Send Transaction failed :" + errorMessage);
			}
			return null;
		}

		protected void notifyResults(Void result) {
			BillingController.a("Purchase check results : " + new Gson().toJson(results));
			observer.deliverResults(results);
		}
	}
}
