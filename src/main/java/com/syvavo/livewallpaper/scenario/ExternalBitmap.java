package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A bitmap stored on the device (downloaded into the bitmap/ folder), read from its absolute path.
 */
public class ExternalBitmap extends AbstractBitmap {

	private String path = null;

	public ExternalBitmap(String absolutePath) {
		this.path = absolutePath;
	}

	@Override
	public Bitmap loadBitmap(Context ctx) {
		// Decodes again only when no bitmap is held or the held one was recycled.
		if (getBitmap() == null || getBitmap().isRecycled()) {
			// decodeFile returns null for a missing or undecodable file; the held null makes each
			// later call try the file again.
			setBitmap(BitmapFactory.decodeFile(path));
		}
		return getBitmap();
	}
}
