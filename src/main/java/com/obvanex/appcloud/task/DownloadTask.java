/*
 * Worker thread that copies an item's URL into its local file and reports each chunk to the
 * service. Unless fromStart is set, it resumes from the file's current length. Whatever happens,
 * the finally block calls onTaskEnd, so the service drops the task from tasks and saves.
 * stopDownload only sets a flag, which is checked between reads.
 */
package com.obvanex.appcloud.task;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载一项，从文件已有的字节续传。结束时状态为 0，出错为 3，被停止为 1
 */
public class DownloadTask extends Thread {
	private final DownloadMgrService service;
	private final DownloadItem item;
	private final boolean fromStart;
	private final int tab;
	private volatile boolean stopped;

	public DownloadTask(DownloadMgrService service, DownloadItem item, boolean fromStart, int tab) {
		this.service = service;
		this.item = item;
		this.fromStart = fromStart;
		this.tab = tab;
	}

	public DownloadItem getItem() {
		return item;
	}

	public void stopDownload() {
		stopped = true;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			File file = DownloadMgrService.getFile(service, item, tab);
			// Example: a file of 3000 bytes sends "Range: bytes=3000-".
			long done = fromStart ? 0 : file.length();
			conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// A 200 response carries the whole body, so the count restarts and the file is
			// overwritten instead of appended to.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传，从头下载
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// Example: 3000 bytes on disk plus a 1000-byte partial body gives a total of 4000.
			item.setTotalSize(done + conn.getContentLength());
			item.setDownloadedSize(done);
			InputStream in = conn.getInputStream();
			// The file is appended to only when resuming with a 206 response.
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buffer = new byte[16384];
				int n;
				// The flag is checked before each read, so a stop takes effect once the current
				// read returns.
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					item.setDownloadedSize(done);
					service.onProgress(item, tab);
				}
			} finally {
				out.close();
			}
			item.setState(stopped ? 1 : 0);
		} catch (IOException e) {
			// An error while stopping counts as a pause, not a failure.
			item.setState(stopped ? 1 : 3);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on both success and error, so the tasks map never keeps a finished thread.
			service.onTaskEnd(this);
		}
	}
}
