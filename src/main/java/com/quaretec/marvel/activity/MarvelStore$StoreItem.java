/*
 * Plain holder for one store entry, filled by MarvelStore.parseAdItems from an ad's extras; its
 * string fields start empty so callers can test them without null checks.
 */
package com.quaretec.marvel.activity;

// Class to store the store items.
public class MarvelStore$StoreItem {
	public String productId;
	public boolean isCharacterItem;
	public String imageUrl;
	public String subtitle;
	public String detailText;
	public int requiredVersionCode;
	public String crossPromoPackage;
	public String screenName;
	/**
	 * 0 means no page, and parseAdItems then appends the item.
	 */
	public int page;
	public int scheduleId;

	final MarvelStore store;

	protected MarvelStore$StoreItem(MarvelStore store) {
		this.store = store;
		this.productId = "";
		this.isCharacterItem = false;
		this.imageUrl = "";
		this.requiredVersionCode = 0;
		this.screenName = "";
		this.subtitle = "";
		this.crossPromoPackage = "";
		this.detailText = "";
		this.scheduleId = 0;
	}
}
