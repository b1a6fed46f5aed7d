/*
 * Decodes a base64 image, skipping anything up to the first comma.
 */
package com.obvanex.appcloud.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public final class BitmapDecoder {
	/** 解码 base64 图片，可带 data:image/png;base64, 前缀 */
	public static Bitmap decodeBase64(String data) {
		// With no comma, indexOf gives -1 and the whole string is decoded. decodeByteArray returns
		// null for bytes that are not an image.
		byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
