/*
 * Main screen that builds the layout helper, the lyric line and a MusicPlayer, then binds
 * DownloadMgrService and waits for its binder. When the service connects, a DownloadView is
 * created for it and handed back to the service, so the service can send list and progress
 * messages to that view. Modules is a public holder through which other views reach the service
 * and the player. Until the connection arrives, downloadView and modules.downloader stay null, so
 * anything that depends on them must check for null first.
 */
package com.obvanex.appcloud.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp2317.R;
import com.obvanex.appcloud.core.appui.clazz.DownloadView;
import com.obvanex.appcloud.core.appui.clazz.lyric.LyricController;
import com.obvanex.appcloud.core.layout.LayoutManager;
import com.obvanex.appcloud.multimedia.MusicPlayer;

/**
 * 启动界面：绑定下载服务后显示下载管理
 */
public class AppcloudActivity extends BaseActivity {

	/**
	 * Shared handles to the download service and the player; downloader is null until
	 * onServiceConnected runs.
	 */
	public static class Modules {
		public DownloadMgrService downloader;
		public MusicPlayer player;
	}

	public LayoutManager layoutManager;
	public Modules modules = new Modules();
	public LyricController lyricController;
	private DownloadView downloadView;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast only works because the service runs in this process and its onBind returns
			// a LocalBinder.
			DownloadMgrService service = ((DownloadMgrService.LocalBinder) binder).getService();
			modules.downloader = service;
			downloadView = new DownloadView(AppcloudActivity.this, service);
			// The service keeps this view and later posts messages to its handler from download
			// threads.
			service.setView(downloadView);
			downloadView.attachView();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		layoutManager = new LayoutManager(this);
		lyricController = new LyricController((TextView) findViewById(R.id.txt_lyric));
		modules.player = new MusicPlayer(this);
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click that comes before the service has connected finds no view, and is
				// ignored.
				if (downloadView != null) {
					downloadView.toggleEdit();
				}
			}
		});
		// BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later on
		// the main thread.
		bindService(new Intent(this, DownloadMgrService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// downloadView is still null if the service never connected, so the view is detached only
		// when it exists.
		if (downloadView != null) {
			downloadView.detachView();
		}
		unbindService(connection);
		super.onDestroy();
	}
}
