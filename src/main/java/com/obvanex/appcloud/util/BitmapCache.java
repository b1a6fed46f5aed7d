/*
 * A single app-wide LruCache of bitmaps keyed by URL; the context argument is ignored.
 * get/getBitmap and put/save are pairs of aliases.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 全局共享的内存图片缓存
 */
public final class BitmapCache {
	private static final BitmapCache instance = new BitmapCache();
	/**
	 * The default sizeOf counts each entry as 1, so the cache holds up to 64 bitmaps; the 65th put
	 * evicts the least recently used one.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	public static BitmapCache getInstance(Context context) {
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public Bitmap getBitmap(String key) {
		return get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public void save(String key, Bitmap bitmap) {
		put(key, bitmap);
	}
}
