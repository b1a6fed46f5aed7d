/*
 * Holds only the callback type through which ImageLoadTask delivers a loaded image.
 */
package com.obvanex.appcloud.task;

public final class AsyncTaskHelper {
	public interface ResultCallback {
		void onResult(Object result, Object target);
	}
}
