/*
 * Downloads and decodes an image on a Loader background thread. Optionally it scales the image and
 * stores it in BitmapCache under its URL. The result reaches the caller on the main thread through
 * Loader's callback.
 */
package com.obvanex.appcloud.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapCache;
import com.obvanex.appcloud.util.ImageCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 加载网络图片；width、height 大于 0 时缩放，为 0 时按原图加载并标记为已加载。失败时结果为 null
 */
public class ImageLoader extends Loader {
	private final Context context;
	private final boolean cache;
	private final int width;
	private final int height;

	// option: 构建内的调用方都传 false，未使用
	public ImageLoader(Context context, Object data, boolean cache, int width, int height, boolean option,
			Callback callback) {
		super(data, callback);
		// Only the application context is kept, so the loader holds no reference to the activity
		// passed in.
		this.context = context.getApplicationContext();
		this.cache = cache;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Object doInBackground(String... urls) {
		String url = urls[0];
		Bitmap bitmap;
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		// decodeStream returns null for data that is not an image.
		if (bitmap == null) {
			return null;
		}
		// Both values must be positive. For example, a 20x20 PNG loaded with 70 and 70 becomes
		// 70x70. If either value is 0, the original size is kept.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} else {
			ImageCacheManager.getInstance().setState(url, AppConstants.STATE_LOADED);
		}
		// Scaled and unscaled loads of one URL share a single key, so the most recent put wins.
		if (cache) {
			BitmapCache.getInstance(context).put(url, bitmap);
		}
		return bitmap;
	}
}
