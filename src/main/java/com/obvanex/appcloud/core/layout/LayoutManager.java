/*
 * Adds views to, or removes them from, a container in the activity's current layout, looked up by
 * region id; contentRegion names the main area.
 */
package com.obvanex.appcloud.core.layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obvanex.appcloud.app_imusicapp2317.R;

/**
 * 把界面放进主布局的区域
 */
public class LayoutManager {
	public static final int contentRegion = R.id.content;

	private final Activity activity;

	public LayoutManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Width is always full; height is in pixels or a LayoutParams constant. The region must be a
	 * ViewGroup, and setContentView must already have run.
	 */
	public void addView(int region, int height, View view) {
		((ViewGroup) activity.findViewById(region)).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void removeView(int region, View view) {
		((ViewGroup) activity.findViewById(region)).removeView(view);
	}
}
