/*
 * ImageLoader with width and height 0, so the image is not scaled and its URL is marked loaded. It
 * adapts Loader.Callback to ResultCallback and returns the target view as data. load runs the
 * loader; only urls[0] is used.
 */
package com.obvanex.appcloud.task;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 按原图加载到目标 ImageView 的 ImageLoader，回调的 target 即该 view
 */
public class ImageLoadTask extends ImageLoader {

	public ImageLoadTask(Activity activity, ImageView target, boolean cache, boolean option,
			final AsyncTaskHelper.ResultCallback callback) {
		super(activity, target, cache, 0, 0, option, new Callback() {
			@Override
			public void onLoaded(Object obj, Object data) {
				callback.onResult(obj, data);
			}
		});
	}

	public void load(String[] urls) {
		start(urls);
	}
}
