/*
 * Shared constants: an intent extra key and the image state that ImageLoader records for a fully
 * loaded original.
 */
package com.obvanex.appcloud.util;

public final class AppConstants {
	/** 图片地址：http url、base64 数据或 uri */
	public static final String EXTRA_IMAGE_URL = "image_url";
	/** 原图已完整加载 */
	public static final int STATE_LOADED = 1;
}
