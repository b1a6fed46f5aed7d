/*
 * Holds the single shared playlist in a static list; the instance exists only so that add can be
 * called on it. Removal uses MusicItem identity, so the same item is never listed twice.
 */
package com.obvanex.appcloud.multimedia;

import com.obvanex.appcloud.core.appui.clazz.lyric.MusicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表
 */
public final class PlaylistManager {
	private static final PlaylistManager instance = new PlaylistManager();
	private static List<MusicItem> playlist = new ArrayList<MusicItem>();

	public static PlaylistManager getInstance() {
		return instance;
	}

	public static List<MusicItem> getPlaylist() {
		return playlist;
	}

	public static void setPlaylist(List<MusicItem> list) {
		// Replaces the list object; the new list must be mutable for add to work.
		playlist = list;
	}

	/** 加入歌曲，已在列表中的先移除；first 为 true 时放在最前 */
	public void add(MusicItem item, boolean first) {
		playlist.remove(item);
		// Example: for [A, B, C], add(C, true) gives [C, A, B] and add(A, false) gives [B, C, A].
		playlist.add(first ? 0 : playlist.size(), item);
	}
}
