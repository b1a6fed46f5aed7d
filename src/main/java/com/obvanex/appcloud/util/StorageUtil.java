/*
 * Builds folders under the app's external files directory. For example, "imusic/music" becomes
 * <external files>/imusic/music, and the folder is created when missing.
 */
package com.obvanex.appcloud.util;

import android.content.Context;

import java.io.File;

public final class StorageUtil {
	public static final String rootDir = "imusic";
	public static final String musicDir = "music";
	public static final String videoDir = "video";

	/** 应用外部存储下的目录，不存在时创建 */
	public static String getFullPath(Context context, String relativePath) {
		File dir = new File(context.getExternalFilesDir(null), relativePath);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
