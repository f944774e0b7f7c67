package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A bitmap that an engine loads when it needs it. Each subclass knows where its picture comes
 * from (a drawable, an asset, a stored file, a URL); the decoded bitmap is kept here until it is
 * released.
 */
public abstract class AbstractBitmap {

	/**
	 * Null until a subclass loads it, and again after release.
	 */
	private Bitmap bitmap = null;

	/**
	 * Decodes the picture if it is not held yet and returns it.
	 */
	public abstract Bitmap loadBitmap(Context ctx);

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		// Replacing the held bitmap does not recycle the previous one; whoever replaces it keeps
		// that duty.
		this.bitmap = bitmap;
	}

	/**
	 * Returns -1: the picture gives no preferred size unless a subclass knows one.
	 */
	public int getPreferredSize(Context ctx) {
		return -1;
	}

	/**
	 * Recycles the held bitmap; the next loadBitmap decodes it again.
	 */
	public void release(Context ctx) {
		// A bitmap already recycled elsewhere is not recycled twice; either way the reference is
		// dropped.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
