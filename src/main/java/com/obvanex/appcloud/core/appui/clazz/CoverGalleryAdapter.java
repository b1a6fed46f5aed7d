/*
 * Shows each gallery item as its cover image with a reflection added beneath it. Reflected bitmaps
 * are cached under the item's url plus "_reflect". On a cache miss the cell shows a reflected
 * default image and starts one ImageLoader for that url, tracked through the base class's addTask,
 * isLoading and removeTask. When the load finishes, the callback finds the cell by its JSON tag,
 * installs the reflected cover and caches it.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp2317.R;
import com.obvanex.appcloud.task.ImageLoader;
import com.obvanex.appcloud.task.Loader;
import com.obvanex.appcloud.util.BitmapCache;
import com.obvanex.appcloud.util.ImageUtil;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONObject;

public final class CoverGalleryAdapter extends BaseGalleryAdapter {

	public CoverGalleryAdapter(AppcloudActivity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		ImageView iv;
		// A recycled view already has its layout params and scale type, so only a new view is set
		// up here.
		if (v == null) {
			iv = new ImageView(this.context);
			// 计算出该控件的高度
			int width = ImageUtil.dipToPx(48);
			// Height is one and a half times the width to leave room for the reflection; if width
			// is 96 the view is 96 by 144.
			iv.setLayoutParams(new Gallery.LayoutParams(width, width + width / 2));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			iv = (ImageView) v;
		}
		
		JSONObject item = JsonUtil.getObject(this.items, position);
		// The callback finds this cell again with findViewWithTag on the same item object, so a
		// cell rebound to another item is not overwritten.
		iv.setTag(item);
		
		final String url = JsonUtil.getString(item, "url", (String) null);
		Bitmap bitmap = BitmapCache.getInstance(this.context).get(url + "_reflect");

		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			Bitmap defaultBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_load_new);
			defaultBitmap = ImageUtil.createReflection(defaultBitmap);
			iv.setImageBitmap(defaultBitmap);
		}

		// The isLoading check keeps repeated binds of the same item from starting a second load
		// while the first is still running.
		if (bitmap == null && url != null && !this.isLoading(url)) {
			// 等待获取图片
			ImageLoader loaderTask = new ImageLoader(this.context, item, (bitmap == null),
					this.imageWidth, this.imageHeight, true, new Loader.Callback() {
						@Override
						public final void onLoaded(Object obj, Object data) {
							if (obj != null) {
								String dataUrl = JsonUtil.getString((JSONObject) data, "url", (String) null);
								// The task is unregistered before the view lookup, so a later bind
								// can start a fresh load even if the cell is gone.
								removeTask(dataUrl);
								Bitmap coverBitmap = (Bitmap) obj;
								ImageView iv = (ImageView) parent.findViewWithTag(data);
								if (iv != null) {
									coverBitmap = ImageUtil.createReflection(coverBitmap);
									iv.setImageBitmap(coverBitmap);
									BitmapCache.getInstance(context).put(url + "_reflect", coverBitmap);
								}
							}
						}
					});

			loaderTask.start(new String[] { url });
			// The task is registered under the url so that isLoading blocks duplicate loads until
			// the callback calls removeTask.
			this.addTask(url, loaderTask);
		}
		return iv;
	}
}
