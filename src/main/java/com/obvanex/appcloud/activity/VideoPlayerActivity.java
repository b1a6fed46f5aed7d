/*
 * Full-screen VideoView for one downloaded video. The activity reads the parcelled playlist and
 * the index from its intent (play_id defaults to 0, the first entry), builds the local path with
 * tab 2, which selects the video folder, and starts playing at once.
 */
package com.obvanex.appcloud.activity;

import android.os.Bundle;
import android.widget.VideoView;

import com.obvanex.appcloud.core.appui.beans.PlayListItem;

import java.util.ArrayList;

/**
 * 播放 play_list 中 play_id 位置的本地视频
 */
public class VideoPlayerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		ArrayList<PlayListItem> playList = getIntent().getParcelableArrayListExtra("play_list");
		PlayListItem item = playList.get(getIntent().getIntExtra("play_id", 0));
		videoView.setVideoPath(DownloadMgrService.getFile(this, item, 2).getAbsolutePath());
		videoView.start();
	}
}
