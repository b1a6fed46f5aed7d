/*
 * Fetches lyric text on a background thread, strips bracketed tags, and shows the song name above
 * the remaining lines. For example, "[ti:A]\n[00:01.00]第一句" becomes "第一句". The songName passes
 * through Loader as its data and comes back in onLoaded.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import android.widget.TextView;

import com.obvanex.appcloud.task.Loader;

import java.io.IOException;
import java.net.URL;

/**
 * 加载 LRC 歌词，去掉时间标签后与歌名一起显示在歌词行
 */
public class LyricController {
	private final TextView lyricText;

	public LyricController(TextView lyricText) {
		this.lyricText = lyricText;
	}

	public void loadLyric(String url, String songName) {
		new Loader(songName, new Loader.Callback() {
			@Override
			public void onLoaded(Object obj, Object data) {
				// A failed load returns null and leaves the earlier text in place.
				if (obj != null) {
					lyricText.setText(data + "\n" + obj);
				}
			}
		}) {
			@Override
			protected Object doInBackground(String... urls) {
				try {
					// The regex removes every [...] group, header tags included, and trim drops
					// the blank first line that a leading tag line leaves.
					return readText(new URL(urls[0]).openStream()).replaceAll("\\[[^\\]]*\\]", "").trim();
				} catch (IOException e) {
					return null;
				}
			}
		}.start(new String[] { url });
	}
}
