package com.syvavo.ads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of the ad images, keyed by the image URL or by the
 * "url_index_zone" key of the ad types, so that a bitmap loaded in a task can be shown later by
 * another component.
 */
public class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, Bitmap> cache;

	private ImageCache(Context context) {
		// An eighth of the memory the system grants the app, in bytes
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The maximum size is in bytes. For example, a memory class of 64 gives 64 * 1024 * 1024 /
		// 8 = 8,388,608 bytes.
		cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in bytes to match the maximum size. A bitmap must not change size while
				// it is cached.
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to an Activity.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	/**
	 * A null bitmap (a failed download) is not stored.
	 */
	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * Looks the key up without counting it as a use.
	 */
	public Bitmap peek(String key) {
		// snapshot copies the whole map on each call. That is the cost of leaving the LRU order
		// untouched.
		return key == null ? null : cache.snapshot().get(key);
	}

	/**
	 * Downloads the image at the URL and caches it under that URL.
	 */
	public Bitmap load(String url) {
		// A null result is returned to the caller and is not cached, so the next load tries again.
		Bitmap bitmap = NetworkUtil.loadBitmap(url);
		put(url, bitmap);
		return bitmap;
	}
}
