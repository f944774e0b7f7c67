/*
 * Stand-in for Google Analytics v2's Transaction and its Builder
 * (com.google.analytics.tracking.android), which no registry serves: holds the order the app
 * reports, so the tracker can log it.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

	private final String orderId;
	private final long totalCostInMicros;
	private final String affiliation;
	private final List<Item> items = new ArrayList<Item>();

	private Transaction(Builder builder) {
		this.orderId = builder.orderId;
		this.totalCostInMicros = builder.totalCostInMicros;
		this.affiliation = builder.affiliation;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return orderId + " (" + affiliation + ") " + totalCostInMicros + " " + items;
	}

	public static class Builder {
		private final String orderId;
		private final long totalCostInMicros;
		private String affiliation;

		public Builder(String orderId, long totalCostInMicros) {
			this.orderId = orderId;
			this.totalCostInMicros = totalCostInMicros;
		}

		public Builder setAffiliation(String affiliation) {
			this.affiliation = affiliation;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
