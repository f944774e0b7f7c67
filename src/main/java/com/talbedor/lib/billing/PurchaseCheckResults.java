/*
 * Result type read from the transaction-check response, with two nested holders that each keep a
 * reference back to one results instance.
 */
package com.talbedor.lib.billing;

public class PurchaseCheckResults {
	public static class PurchaseInfo {
		final PurchaseCheckResults results;

		public PurchaseInfo(PurchaseCheckResults results) {
			this.results = results;
		}
	}

	public static class DeliveryInfo {
		final PurchaseCheckResults results;

		public DeliveryInfo(PurchaseCheckResults results) {
			this.results = results;
		}
	}
}
