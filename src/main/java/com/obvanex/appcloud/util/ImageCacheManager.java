/*
 * Records a state per image URL in one shared instance; the map is synchronized because loaders
 * set states from background threads.
 */
package com.obvanex.appcloud.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录每个图片地址的加载状态，未记录的为 0
 */
public final class ImageCacheManager {
	private static final ImageCacheManager instance = new ImageCacheManager();
	private final Map<String, Integer> states = Collections.synchronizedMap(new HashMap<String, Integer>());

	public static ImageCacheManager getInstance() {
		return instance;
	}

	public int getState(String url) {
		Integer state = states.get(url);
		// A URL that was never set reads as 0.
		return state == null ? 0 : state;
	}

	public void setState(String url, int state) {
		states.put(url, state);
	}
}
