/*
 * Base for view helpers that keep the main activity, so they can reach its layout and modules.
 */
package com.obvanex.appcloud.core.appui.clazz;

import com.obvanex.appcloud.activity.AppcloudActivity;

public abstract class BaseView {
	protected AppcloudActivity activity;

	public BaseView(AppcloudActivity activity) {
		this.activity = activity;
	}
}
