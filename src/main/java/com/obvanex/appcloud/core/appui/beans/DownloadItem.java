/*
 * Plain data for one download, shared by music and video entries. The same JSON form is used both
 * for the saved list and, through PlayListItem, for parcels.
 */
package com.obvanex.appcloud.core.appui.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载项(含封面图片地址)。state: 0 已完成, 1 暂停, 2 下载中, 3 失败；path 为下载目录下的文件名
 */
public class DownloadItem {
	private String url;
	/**
	 * This is a file name only; getFile puts it under the music or video folder, depending on tab.
	 */
	private String path;
	private String title;
	private String subtitle;
	private String imageUrl;
	/**
	 * DownloadTask sets this to the bytes already on disk plus the response length, for example
	 * 3000 + 1000 = 4000.
	 */
	private long totalSize;
	private long downloadedSize;
	private int state;

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** 读取保存的下载项；重启后没有任务在跑，下载中(2)读为暂停(1) */
	public void fromJson(JSONObject json) {
		// A missing key gives null rather than an empty string. A missing number gives 0, so a
		// missing state reads as finished.
		url = json.optString("url", null);
		path = json.optString("path", null);
		title = json.optString("title", null);
		subtitle = json.optString("subtitle", null);
		imageUrl = json.optString("imageUrl", null);
		totalSize = json.optLong("totalSize");
		downloadedSize = json.optLong("downloadedSize");
		state = json.optInt("state");
		if (state == 2) {
			state = 1;
		}
	}

	/**
	 * org.json's put with a null value removes the key, so null fields are left out and read back
	 * as null.
	 */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("url", url).put("path", path).put("title", title).put("subtitle", subtitle)
				.put("imageUrl", imageUrl).put("totalSize", totalSize).put("downloadedSize", downloadedSize)
				.put("state", state);
	}
}
