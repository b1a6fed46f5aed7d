/*
 * Plays one song from the shared playlist, chosen by index and read from the music folder (tab 1).
 * Each call releases the previous MediaPlayer and builds a new one, so only one song plays.
 * prepare runs synchronously on the caller's thread.
 */
package com.obvanex.appcloud.multimedia;

import android.content.Context;
import android.media.MediaPlayer;

import com.obvanex.appcloud.activity.DownloadMgrService;

import java.io.IOException;

/**
 * 播放播放列表中的本地歌曲
 */
public class MusicPlayer {
	private final Context context;
	private MediaPlayer mediaPlayer;

	public MusicPlayer(Context context) {
		this.context = context.getApplicationContext();
	}

	public void playPos(int pos) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(DownloadMgrService.getFile(context, PlaylistManager.getPlaylist().get(pos), 1)
					.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// Only IOException is caught: the new player stays created but not started. A pos
			// outside the playlist throws to the caller.
			e.printStackTrace();
		}
	}
}
