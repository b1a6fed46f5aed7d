/*
 * Holds the saved music and video download lists in static lists, loads them from downloads.json
 * in onCreate, and rewrites the whole file after every change. download starts one DownloadTask
 * thread per item and records it in tasks. The task calls onProgress for each chunk and onTaskEnd
 * once at the end, both from its own thread, and the service turns these calls into Handler
 * messages for the attached DownloadView. The lists and tasks are static, so they outlive a
 * service instance; onCreate clears the lists before reloading them.
 */
package com.obvanex.appcloud.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.DownloadView;
import com.obvanex.appcloud.core.appui.clazz.lyric.MusicItem;
import com.obvanex.appcloud.task.DownloadTask;
import com.obvanex.appcloud.task.Loader;
import com.obvanex.appcloud.util.StorageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理服务：保存的下载列表(downloads.json)、下载任务，并通过 DownloadView 的 Handler 刷新界面
 * (what 0 列表变化, what 1 进度, arg1 为行号)
 */
public class DownloadMgrService extends Service {
	/**
	 * Views and tests get these same list objects through the getters below, so edits to them
	 * change what save writes.
	 */
	private static final ArrayList<MusicItem> musicItems = new ArrayList<MusicItem>();
	private static final ArrayList<PlayListItem> videoItems = new ArrayList<PlayListItem>();
	/**
	 * Keyed by item object identity, because DownloadItem defines no equals or hashCode. The map
	 * is synchronized because tasks remove themselves from their worker threads.
	 */
	private static final Map<DownloadItem, DownloadTask> tasks = Collections
			.synchronizedMap(new HashMap<DownloadItem, DownloadTask>());

	/**
	 * Set on the main thread and read by download threads in notifyView, so it is volatile.
	 */
	private volatile DownloadView view;
	private volatile boolean editMode;

	public class LocalBinder extends Binder {
		public DownloadMgrService getService() {
			return DownloadMgrService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		musicItems.clear();
		videoItems.clear();
		File file = listFile();
		// With no saved file, both lists stay empty.
		if (!file.exists()) {
			return;
		}
		// Any read or parse failure is only printed; items added before the failure stay. For
		// example, a bad third song keeps the first two.
		try {
			JSONObject json = new JSONObject(Loader.readText(new FileInputStream(file)));
			JSONArray music = json.optJSONArray("music");
			// A missing "music" key gives null, which skips the loop.
			for (int i = 0; music != null && i < music.length(); i++) {
				MusicItem item = new MusicItem();
				item.fromJson(music.getJSONObject(i));
				musicItems.add(item);
			}
			JSONArray video = json.optJSONArray("video");
			for (int i = 0; video != null && i < video.length(); i++) {
				PlayListItem item = new PlayListItem();
				item.fromJson(video.getJSONObject(i));
				videoItems.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<MusicItem> getMusicItems() {
		return musicItems;
	}

	public static ArrayList<PlayListItem> getVideoItems() {
		return videoItems;
	}

	/** 下载项的本地文件，tab 1 音乐, 2 视频 */
	public static File getFile(Context context, DownloadItem item, int tab) {
		// Example: tab 1 gives <external files>/imusic/music/<path>; any other tab uses the video
		// folder. getFullPath creates the folder.
		return new File(StorageUtil.getFullPath(context, StorageUtil.rootDir + File.separator
				+ (tab == 1 ? StorageUtil.musicDir : StorageUtil.videoDir)), item.getPath());
	}

	public void setView(DownloadView view) {
		this.view = view;
	}

	/** 编辑模式下不发送 what 0，以免重置勾选 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void download(DownloadItem item, boolean fromStart, int tab) {
		DownloadTask task = new DownloadTask(this, item, fromStart, tab);
		// Set before save, so the saved list records the item as running; on reload, fromJson
		// reads this as paused.
		item.setState(2);
		tasks.put(item, task);
		save();
		notifyView(0, 0);
		// Started last, so the list-change message is queued before any progress message.
		task.start();
	}

	/**
	 * stopTask only sets a flag; the thread later calls onTaskEnd, which drops it from tasks and
	 * saves again.
	 */
	public synchronized void removeItem(DownloadItem item, int tab) {
		DownloadTask task = findTask(item);
		if (task != null) {
			stopTask(task);
		}
		getFile(this, item, tab).delete();
		(tab == 1 ? musicItems : videoItems).remove(item);
		save();
		notifyView(0, 0);
	}

	public static DownloadTask findTask(DownloadItem item) {
		return tasks.get(item);
	}

	public static void stopTask(DownloadTask task) {
		task.stopDownload();
	}

	public void onProgress(DownloadItem item, int tab) {
		// If the item is no longer in the list, indexOf gives -1, and that value is sent as the
		// row.
		notifyView(1, (tab == 1 ? musicItems : videoItems).indexOf(item));
	}

	public void onTaskEnd(DownloadTask task) {
		// Removed before saving, so the file holds the final state and size set by the task.
		tasks.remove(task.getItem());
		save();
		notifyView(0, 0);
	}

	private void notifyView(int what, int arg1) {
		DownloadView v = view;
		Handler handler = v == null ? null : v.getHandler();
		// With no view or handler, the message is dropped. Progress messages (what 1) are still
		// sent in edit mode.
		if (handler != null && !(what == 0 && editMode)) {
			handler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}

	private File listFile() {
		return new File(StorageUtil.getFullPath(this, StorageUtil.rootDir), "downloads.json");
	}

	/**
	 * Synchronized because both the main thread and task threads call it, so two writes of the
	 * file never overlap.
	 */
	private synchronized void save() {
		try {
			JSONObject json = new JSONObject().put("music", toJson(musicItems)).put("video", toJson(videoItems));
			FileOutputStream out = new FileOutputStream(listFile());
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts either list; each item's own toJson is used, so music entries also carry their lyric
	 * fields.
	 */
	private static JSONArray toJson(List<? extends DownloadItem> items) throws JSONException {
		JSONArray array = new JSONArray();
		for (DownloadItem item : items) {
			array.put(item.toJson());
		}
		return array;
	}
}
