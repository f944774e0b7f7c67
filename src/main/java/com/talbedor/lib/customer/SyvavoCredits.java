/*
 * Gson model of a customer's credit balance, read from the keys id and credits.
 */
package com.talbedor.lib.customer;

import com.google.gson.annotations.SerializedName;

public class SyvavoCredits {

	@SerializedName("id")
	private Integer customerId;

	@SerializedName("credits")
	private Integer creditCount;

	@Override
	public String toString() {
		// Null fields print as a dash, so id 12 with no credits gives "12 | -".
		return (customerId != null ? customerId : "-") + " | " + (creditCount != null ? creditCount : "-");
	}
}
