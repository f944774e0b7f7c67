/*
 * Holds a product id that Gson serializes under the key mediaDbProductId.
 */
package com.talbedor.lib.billing;

import com.google.gson.annotations.SerializedName;

public class DevelopperPayload {
	@SerializedName("mediaDbProductId")
	private final Integer productId;

	public DevelopperPayload(Integer productId) {
		this.productId = productId;
	}
}
