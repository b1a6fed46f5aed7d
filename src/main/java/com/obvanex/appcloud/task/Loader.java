/*
 * Base AsyncTask whose subclasses implement doInBackground. start runs it on the shared thread
 * pool, so several loads can run at once, and onPostExecute passes the result, together with the
 * data given at construction, to the callback on the main thread.
 */
package com.obvanex.appcloud.task;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 后台加载任务，完成后在主线程回调结果和 data
 */
public abstract class Loader extends AsyncTask<String, Void, Object> {

	public interface Callback {
		void onLoaded(Object obj, Object data);
	}

	/**
	 * An opaque value that is handed back with the result, such as a song name or a target
	 * ImageView.
	 */
	protected final Object data;
	private final Callback callback;

	public Loader(Object data, Callback callback) {
		this.data = data;
		this.callback = callback;
	}

	public void start(String[] params) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.onLoaded(result, data);
	}

	/** 读完输入流，按 UTF-8 转为文本 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The stream is closed after reading; the whole body is held in memory before it is
		// converted.
		in.close();
		return out.toString("UTF-8");
	}
}
