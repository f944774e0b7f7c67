/*
 * Loads a drawable resource by name. The resource id is looked up only on the first load, and the
 * bitmap is decoded again only when none is held or it was recycled.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmap extends AbstractBitmap {
	
	private int resourceId = -1;
	private String resourceName = null;
	
	public ResourceBitmap(String resourceName) {
		resourceId = -1;
		this.resourceName = resourceName; 
	}
	
	@Override
	public Bitmap loadBitmap(Context ctx) {
		if (resourceId == -1) {
			resourceId = ctx.getResources().getIdentifier(ctx.getPackageName() + ":drawable/" + resourceName, null, null);
		}
		if(getBitmap() == null || getBitmap().isRecycled()){
			setBitmap(BitmapFactory.decodeResource(ctx.getResources(), resourceId));
		}
		return getBitmap();
	}

	@Override
	public int getPreferredSize(Context ctx) {
		// Forces a load so the id lookup has run before the id is returned.
		loadBitmap(ctx);
		return resourceId;
	}
}
