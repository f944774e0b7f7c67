/*
 * Stand-in for Google Analytics v2's Item and its Builder (com.google.analytics.tracking.android),
 * which no registry serves: one line of a reported order.
 */
package com.google.analytics.tracking.android;

public class Item {

	private final String sku;
	private final String name;
	private final long priceInMicros;
	private final long quantity;
	private final String category;

	private Item(Builder builder) {
		this.sku = builder.sku;
		this.name = builder.name;
		this.priceInMicros = builder.priceInMicros;
		this.quantity = builder.quantity;
		this.category = builder.category;
	}

	@Override
	public String toString() {
		return sku + " " + name + " [" + category + "] " + quantity + " x " + priceInMicros;
	}

	public static class Builder {
		private final String sku;
		private final String name;
		private final long priceInMicros;
		private final long quantity;
		private String category;

		public Builder(String sku, String name, long priceInMicros, long quantity) {
			this.sku = sku;
			this.name = name;
			this.priceInMicros = priceInMicros;
			this.quantity = quantity;
		}

		public Builder setProductCategory(String category) {
			this.category = category;
			return this;
		}

		public Item build() {
			return new Item(this);
		}
	}
}
