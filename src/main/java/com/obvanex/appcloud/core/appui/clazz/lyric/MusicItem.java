/*
 * Music download entry that adds a lyric URL and a song name. fromJson and toJson call the base
 * version first and then add these two keys to the same object, so one JSON entry holds both sets
 * of fields.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import com.obvanex.appcloud.core.appui.beans.DownloadItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem extends DownloadItem {
	private String lyricUrl;
	private String songName;

	public String getLyricUrl() {
		return lyricUrl;
	}

	public String getSongName() {
		return songName;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		lyricUrl = json.optString("lyricUrl", null);
		songName = json.optString("songName", null);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("lyricUrl", lyricUrl).put("songName", songName);
	}
}
