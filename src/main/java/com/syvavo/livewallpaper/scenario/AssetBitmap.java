package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap shipped in the assets under textures/nodpi/, which Android does not scale.
 */
public class AssetBitmap extends AbstractBitmap {

	private static final String NODPI_DIR = "textures/nodpi/";

	private String name = null;

	public AssetBitmap(String name, Context context) {
		this.name = name;
	}

	/**
	 * True when the asset textures/nodpi/name can be opened.
	 */
	public static boolean existsInNodpi(Context context, String name) {
		try {
			// Opening is the whole check; the stream is closed at once and nothing is decoded.
			InputStream is = context.getAssets().open(NODPI_DIR + name);
			is.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The file name under textures/nodpi/.
	 */
	public String getName() {
		return name;
	}

	@Override
	public Bitmap loadBitmap(Context ctx) {
		// Decodes again only when no bitmap is held or the held one was recycled.
		if (getBitmap() == null || getBitmap().isRecycled()) {
			InputStream is = null;
			try {
				is = ctx.getAssets().open(NODPI_DIR + name);
				// decodeStream returns null for data it cannot decode; a held null makes the next
				// call try again.
				setBitmap(BitmapFactory.decodeStream(is));
			} catch (IOException e) {
				// For a missing asset the error is printed and null is returned.
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return getBitmap();
	}
}
