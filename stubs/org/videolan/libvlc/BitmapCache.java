// Replacement for libvlc's old API (org.videolan.libvlc, no served libvlc has it): the app-wide bitmap memory cache that the application empties on low memory.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

	private static BitmapCache instance;

	/** Up to a fifth of the heap, counted in bytes. */
	private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 5)) {

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private BitmapCache() {
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void clear() {
		memCache.evictAll();
	}
}
