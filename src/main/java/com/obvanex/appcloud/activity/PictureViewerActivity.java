/*
 * Shows one image whose source string arrives in the launching intent, choosing the loader by the
 * string's form. Web URLs show any cached bitmap at once and start an asynchronous load whose
 * callback swaps in the result. Strings containing "base64" are decoded in place, and anything
 * else is read through the content resolver.
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.obvanex.appcloud.task.ImageLoadTask;
import com.obvanex.appcloud.task.AsyncTaskHelper;
import com.obvanex.appcloud.app_imusicapp2317.R;
import com.obvanex.appcloud.util.ImageCacheManager;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapDecoder;
import com.obvanex.appcloud.util.BitmapCache;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PictureViewerActivity extends BaseActivity {
	Activity activity = this;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_viewer);
		imageView = (ImageView) findViewById(R.id.image);
		Bitmap bitmap = null;
		// The extra must be present, since the prefix checks below dereference it.
		String  imagePath = getIntent().getStringExtra(AppConstants.EXTRA_IMAGE_URL);
		if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
			// Show the cached copy first, then reload when it is missing or not fully loaded
			bitmap = BitmapCache.getInstance(activity).getBitmap(imagePath);
			imageView.setImageBitmap(bitmap);
			int cacheState = ImageCacheManager.getInstance().getState(imagePath);
	    	if (bitmap == null || cacheState != AppConstants.STATE_LOADED) {
	    		// The third argument is true only when the cache had no bitmap for this URL.
	    		ImageLoadTask task = new ImageLoadTask(activity,imageView, bitmap == null,
						false,
	    				new AsyncTaskHelper.ResultCallback() {
    						@Override
    						public void onResult(Object result, Object target) {
    							ImageView imageView = (ImageView) target;
    							// A null result leaves the view as it was, showing the cached
    							// bitmap or nothing.
    							if (result != null && imagePath != null) {
	    							Bitmap cacheBitmap = ((Bitmap) result);
	    							if (imageView != null) {
	    								imageView.setImageBitmap(cacheBitmap);
	    							}
    							}
    						}
    					});
				task.load(new String[]{imagePath});
	    	} 
		} else if (imagePath.contains("base64")) {
			bitmap = BitmapDecoder.decodeBase64(imagePath);
			imageView.setImageBitmap(bitmap);
		} else {
			// Anything else is treated as a content URI
			Uri uri = Uri.parse(imagePath);  
		    ContentResolver contentResolver = getContentResolver();  

		    try {  
		        // If either exception is thrown, the bitmap stays null and the view is cleared
		        // below.
		        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);  
		    } catch (FileNotFoundException e) {  
		        e.printStackTrace();  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    }  
			imageView.setImageBitmap(bitmap);
		}
		
	}
}
