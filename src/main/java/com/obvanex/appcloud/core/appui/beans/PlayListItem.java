/*
 * Video entry that can travel in an Intent extra. The parcel holds one string, which is the same
 * JSON as in the saved list, and CREATOR parses it back with fromJson. As a result, an item that
 * was running (state 2) arrives as paused (1).
 */
package com.obvanex.appcloud.core.appui.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListItem extends DownloadItem implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	// 以保存列表的 JSON 形式写入 Parcel
	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			out.writeString(toJson().toString());
		} catch (JSONException e) {
			// writeToParcel cannot throw a checked exception, so a JSON error is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	public static final Parcelable.Creator<PlayListItem> CREATOR = new Parcelable.Creator<PlayListItem>() {
		@Override
		public PlayListItem createFromParcel(Parcel in) {
			PlayListItem item = new PlayListItem();
			try {
				item.fromJson(new JSONObject(in.readString()));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return item;
		}

		@Override
		public PlayListItem[] newArray(int size) {
			return new PlayListItem[size];
		}
	};
}
