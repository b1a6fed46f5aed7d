/*
 * Builds a download manager screen with two tabs, music and video, each backed by a list read from
 * DownloadMgrService. The inner DownloadAdapter draws one row per item: a progress bar, a button
 * whose label and click action depend on the item state, and a checkbox row that is visible only
 * in edit mode. Checkbox state lives in the static checkedItems map, keyed by row position, and
 * refreshList rebuilds it when edit mode is on. The enter button deletes the checked items and
 * leaves edit mode. Handler message 0 reloads the lists and message 1 only redraws the rows.
 * attachView and detachView add the root view to the layout manager's content region and remove it
 * again.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.activity.VideoPlayerActivity;
import com.obvanex.appcloud.app_imusicapp2317.R;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.core.appui.beans.PlayListItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.MusicItem;
import com.obvanex.appcloud.core.layout.LayoutManager;
import com.obvanex.appcloud.multimedia.PlaylistManager;
import com.obvanex.appcloud.task.DownloadTask;
import com.obvanex.appcloud.task.ImageLoader;
import com.obvanex.appcloud.task.Loader;
import com.obvanex.appcloud.util.BitmapCache;
import com.obvanex.appcloud.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理界面
 */
public final class DownloadView extends BaseView {

    /**
     * 布局文件_全局
     */
    private View rootView;

    /**
     * 列表显示_全局
     */
    private ListView listView;

    /**
     * listview音乐列表
     */
    private List<MusicItem> musicItems = null;

    /**
     * listview影音列表
     */
    List<PlayListItem> playListItems = null;

    /**
     * Holds 1 for music or 2 for video; any other value leaves the adapter empty and the status
     * text unset.
     */
    private int currentTab;

    /**
     * 编辑Button
     */
    private Button enterButton;

    /**
     * 取消编辑Button
     */
    private Button cancelButton;

    /**
     * 编辑模式Flag
     */
    private volatile boolean inEditMode = false;

    /**
     * 音乐选项
     */
    private TextView musicTabText;

    /**
     * 影音选项
     */
    private TextView videoTabText;

    /**
     * 页签下划线View
     */
    private View pageFlagView;

    /**
     * 页签下划线长度
     */
    private int pageFlagWidth;

    /** 底部的 */
    private LinearLayout bottomLayout;
    /** 下载的歌曲信息提示 */
    private TextView numberText;

    /** 下载歌曲的存放的路径 */
    private TextView pathText;

    /** 全选 */
    private CheckBox selectAllCheckBox;

    public DownloadView(AppcloudActivity activity, DownloadMgrService service) {
        super(activity);
        downloadService = service;
        inflater = LayoutInflater.from(activity);
        currentTab = 1;// 默认显示音乐
        // The layout is inflated with no parent, and attachView later places it in the content
        // region.
        rootView = inflater.inflate(R.layout.downloader_layout, null);
        listView = (ListView) rootView.findViewById(R.id.listview);
        pageFlagView = rootView.findViewById(R.id.download_page_flag_view);
        // The underline is a quarter of the screen width. For a 720 px screen it is 180 px wide,
        // and the 90 px left margin centres it at 180 px, the middle of the left half.
        pageFlagWidth = activity.getResources().getDisplayMetrics().widthPixels / 4;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pageFlagWidth, 4);
        params.leftMargin = pageFlagWidth / 2;
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.download_layout_page);
        pageFlagView.setLayoutParams(params);

        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
        enterButton = (Button) rootView.findViewById(R.id.btn_enter);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        musicTabText = (TextView) rootView.findViewById(R.id.txt_music);
        videoTabText = (TextView) rootView.findViewById(R.id.txt_video);
        numberText = (TextView) rootView.findViewById(R.id.txt_number);
        pathText = (TextView) rootView.findViewById(R.id.txt_path);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.download_layout_below);

        musicTabText.setBackgroundResource(R.drawable.download_selected_bg);
        // 初始化适配器
        adapter = new DownloadAdapter();

        refreshList();

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            // 全选事件
            @Override
            public void onClick(View v) {
                if (selectAllCheckBox.isChecked()) {
                    // Only positions put into checkedItems by refreshList in edit mode are
                    // affected, and the redraw lets every visible checkbox read its new value.
                    for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                        entry.setValue(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                        entry.setValue(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // 编辑按钮的点击事件
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 编辑模式下删除选中项
                if (inEditMode) {
                    DownloadItem item = null;
					// Counts the items actually removed so far. Each lookup shifts its index by
					// that count, on the assumption that every removal shortens the service list
					// by one. With positions 1 and 3 checked, the second lookup uses 3 - 1 = 2.
					int removeCount = 0;

                    for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                        // 遍历多选框列表，针对选中的进行删除操作
                        if (!entry.getValue()) {
                            continue;
                        }
                        // Any failure for one entry, such as an index beyond the shortened list,
                        // skips that entry and the loop goes on to the rest.
                        try {
							if (currentTab == 1) {
								item = DownloadMgrService.getMusicItems().get(entry.getKey() - removeCount);
							} else if (currentTab == 2) {
								item = DownloadMgrService.getVideoItems().get(entry.getKey() - removeCount);
							} else {
								item = null;
							}
                            downloadService.removeItem(item, currentTab);
							if (item != null)
								removeCount++;
                        } catch (IndexOutOfBoundsException e) {
                        } catch (UnsupportedOperationException ue) {
                        } catch (Exception e) {
                        }
                    }

					// The counts and sizes are read from musicItems or playListItems, which the
					// next toggleEditMode reloads through refreshList.
					updateStatusText();
                }

                // 退出编辑模式
                toggleEditMode();
            }
        });
        // 取消按钮退出编辑模式
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        // 音乐Tab点击事件
        musicTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tab must be set before refreshList so that the matching list is loaded and,
                // in edit mode, checkedItems is rebuilt for it.
                currentTab = 1;

                refreshList();

                if (inEditMode) {

                    // Edit mode is left directly here rather than through toggleEditMode, because
                    // the list was just refreshed.
                    inEditMode = false;
                    downloadService.setEditMode(inEditMode);

                    cancelButton.setVisibility(View.GONE);
                    enterButton.setVisibility(View.GONE);
                    selectAllCheckBox.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }

				updateStatusText();

                AnimationSet set = new AnimationSet(true);
                TranslateAnimation tu = null;
                if (currentTab == 1) {
                    // Because currentTab was just set to 1, only this branch runs. The underline
                    // slides from 2 × width back to its laid-out spot, so with a 180 px width it
                    // moves from 360 px to 0 px.
                    tu = new TranslateAnimation(pageFlagWidth * 2, 0, 0, 0);
                } else if (currentTab == 2) {
                    tu = new TranslateAnimation(pageFlagWidth / 2, pageFlagWidth * 2, 0, 0);
                }
                set.addAnimation(tu);
                set.setFillBefore(true);
                // Fill-after keeps the underline at the animation's end offset after the 200 ms
                // run.
                set.setFillAfter(true);
                set.setDuration(200L);
                pageFlagView.startAnimation(set);
            }
        });

        // 影音Tab点击事件
        videoTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a 180 px width, the animation below slides the underline from 90 px to 360
                // px. That places it at 90 + 360 = 450 px, centred at 540 px, the middle of the
                // right half of a 720 px screen.
                currentTab = 2;
                refreshList();

                if (inEditMode) {

                    inEditMode = false;
                    downloadService.setEditMode(inEditMode);

                    cancelButton.setVisibility(View.GONE);
                    enterButton.setVisibility(View.GONE);
                    selectAllCheckBox.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }

				updateStatusText();

                AnimationSet set = new AnimationSet(true);
                TranslateAnimation tu = null;
                if (currentTab == 1) {
                    tu = new TranslateAnimation(pageFlagWidth * 2, 0, 0, 0);
                } else if (currentTab == 2) {
                    tu = new TranslateAnimation(pageFlagWidth / 2, pageFlagWidth * 2, 0, 0);
                }
                set.addAnimation(tu);
                set.setFillBefore(true);
                set.setFillAfter(true);
                set.setDuration(200L);
                pageFlagView.startAnimation(set);
            }
        });


        // The adapter is attached only after the initial refreshList has loaded the music list.
        listView.setAdapter(adapter);

		// 更新状态提示
		updateStatusText();
    }

	/**
	 * 更新下载状态提示
	 */
	private void updateStatusText() {
		String text = null;
		String path = null;
		if (currentTab == 1) {
			// The path and the counts follow the current tab. If currentTab is neither 1 nor 2,
			// text stays null.
			path = StorageUtil.getFullPath(activity, StorageUtil.rootDir + File.separator + StorageUtil.musicDir);
			long size = computeTotalSizeMb(musicItems);
			// musicItems must already be loaded by refreshList, or size() throws.
			text = "<font color=\"#ff989898\">" + musicItems.size() + "首歌曲" +
					"</font><font color=\"black\">" + size + "M</font><font color=\"#ff989898\">(不含未下载歌曲)" + "</font>";
		} else if (currentTab == 2) {
			path = StorageUtil.getFullPath(activity, StorageUtil.rootDir + File.separator + StorageUtil.videoDir);
			long size = computeTotalSizeMb(playListItems);
			text = "<font color=\"#ff989898\">" + playListItems.size() + "个视频" +
					"</font><font color=\"black\">" + size + "M</font><font color=\"#ff989898\">(不含未下载歌曲)" + "</font>";
		}
		// Html.fromHtml colours the count and the trailing note grey and the size in megabytes
		// black.
		numberText.setText(Html.fromHtml(text));
		pathText.setText("存储路径:" + path);
	}

	/**
	 * Sums getTotalSize of items in state 0, the state that offers playback, then divides by 1 <<
	 * 20 = 1048576 with integer truncation. Three items of 1572864 bytes give 4718592, which
	 * becomes 4.
	 */
	private static long computeTotalSizeMb(List<? extends DownloadItem> items) {
		long size = 0;
		for (DownloadItem item : items) {
			// 只统计状态为0的项目的总大小
			size += item.getState() == 0 ? item.getTotalSize() : 0;
		}
		size = size / (1 << 20);
		return size;
	}

	/** 所有勾选项状态及位置 */
	static HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();

    /** LayoutInflater.from(this)只调用一次，减少耗用时间 */
    private LayoutInflater inflater;

    /** 纯Adapter */
    private DownloadAdapter adapter;

	/** 后台任务的绑定引用 */
    DownloadMgrService downloadService = null;

    /**
     * Adapter绑定数据
     */
    final class DownloadItemHolder {
        TextView titleText;
        ProgressBar progressBar;
        CheckBox checkBox;
        Button actionButton;
        LinearLayout checkLayout;
        TextView nameText;
        ImageView coverImage;
    }

    public final class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A list not yet loaded counts as empty, so the ListView can ask before refreshList
            // has run.
            int count = 0;
            if (currentTab == 1) {
                count = musicItems != null ? musicItems.size() : 0;
            } else if (currentTab == 2) {
                count = playListItems != null ? playListItems.size() : 0;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (currentTab == 1 && musicItems != null) {
                item = musicItems.get(position);
            } else if (currentTab == 2 && playListItems != null) {
                item = playListItems.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because rows carry no stable identifier.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final DownloadItemHolder holder;
            if (convertView == null) {
                holder = new DownloadItemHolder();
                convertView = inflater.inflate(R.layout.download_mgr_item, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.download_item_tv);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.download_item_cb);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.download_progressBar1);
                holder.actionButton = (Button) convertView.findViewById(R.id.download_btn_control);
                holder.checkLayout = (LinearLayout) convertView
                        .findViewById(R.id.download_layout_checkbox);
                holder.nameText = (TextView) convertView.findViewById(R.id.download_item_name);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.download_item_img);
                convertView.setTag(holder);
            } else {
                holder = (DownloadItemHolder) convertView.getTag();
            }

            final DownloadItem item;
            if (currentTab == 1) {
                // Rows are indexed straight into the current tab's list, so the list must be
                // loaded and currentTab must be 1 or 2.
                item = musicItems.get(position);
            } else if (currentTab == 2) {
                item = playListItems.get(position);
            } else {
                item = null;
            }

            // 更新任务进度条
            String prompt = "0%";
            // A zero total keeps "0%" and avoids dividing by zero. The multiplication comes before
            // the division, so 3 of 8 units gives 300 / 8 = 37, shown as "37%".
            if (item.getTotalSize() != 0) {
                prompt = (item.getDownloadedSize() * 100 / item.getTotalSize()) + "%";
            }
            holder.titleText.setText(prompt);
            holder.progressBar.setMax((int) item.getTotalSize());
            holder.progressBar.setProgress((int) item.getDownloadedSize());

            // The state is captured here for the click handlers. A click acts on the state from
            // the last bind, which handler message 1 refreshes outside edit mode.
            final int action = item.getState();
            switch (action) {
                case 0:
                    holder.actionButton.setText(R.string.download_play);
                    break;
                case 1:
                    holder.actionButton.setText(R.string.download_go_on);
                    break;
                case 2:
                    holder.actionButton.setText(R.string.download_cancel);
                    break;
                case 3:
                    // State 3 keeps the percentage, adds a failure note and offers the same resume
                    // action as state 1.
                    holder.titleText.setText(prompt + "(下载失败)");
                    holder.actionButton.setText(R.string.download_go_on);
                    break;
            }

            // 显示名称
            String name = item.getTitle() + "\n" + item.getSubtitle();
            holder.nameText.setText(name);

            // 设置多选框状态
            if (inEditMode) {
                boolean checked = false;
                try {
                    // A position missing from the map gives null, and unboxing it throws, which
                    // the catch treats as unchecked.
                    checked = DownloadView.checkedItems.get(position);
                } catch (Exception e) {
                    checked = false;
                }
                // The listener from the row's last binding would record this under its old position.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(checked);
            }
            // Outside edit mode the checkbox row is hidden but keeps its old checked state until
            // the next bind in edit mode.
            holder.checkLayout.setVisibility(inEditMode ? View.VISIBLE : View.GONE);

            String imgUrl = null;

            // 确定图片URL
            if (currentTab == 1) {
                imgUrl = item.getImageUrl();
                final MusicItem musicItem = (MusicItem) item;
                // 利用多层匿名内部类，保存view state
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle also fires the checked-change listener set below, so both write
                        // the same value for this position.
                        holder.checkBox.toggle();
                        DownloadView.checkedItems.put(position, holder.checkBox.isChecked());
                    }
                });
                holder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                DownloadView.checkedItems.put(position, isChecked);
                            }

                        });
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (action) {
                            case 3:// 点击失败重新下载
                            case 1:
                                // States 3 and 1 both restart the download of this music item
                                // through the downloader module with type 1.
                                activity.modules.downloader.download(musicItem, false, 1);
                                break;
                            case 0:
                                String lyricsUrl = musicItem.getLyricUrl();

                                String songName = musicItem.getSongName();

                                // Lyrics load only when the item has a lyric url. Playback starts
                                // either way.
                                if (lyricsUrl != null) {
                                    activity.lyricController.loadLyric(lyricsUrl, songName);
                                }

								// 点击开始播放此本地歌曲
                                PlaylistManager.getInstance().add(musicItem, true);
                                PlaylistManager.setPlaylist(PlaylistManager.getPlaylist());
								// Plays position 0 of the playlist once this item has been added
								// to it.
								activity.modules.player.playPos(0);
                                break;
                            case 2:
                                // findTask gives null when no task exists for the item, and then
                                // nothing is stopped.
                                DownloadTask task = DownloadMgrService.findTask(musicItem);
                                if (task != null) {
                                    DownloadMgrService.stopTask(task);
                                }
                                break;
                        }
                    }
                });

            } else if (currentTab == 2) {
                imgUrl = item.getImageUrl();
                final PlayListItem playItem = (PlayListItem) item;
                // 利用多层匿名内部类，保存view state
                holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.checkBox.toggle();
                        DownloadView.checkedItems.put(position, holder.checkBox.isChecked());
                    }
                });
                holder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                DownloadView.checkedItems.put(position, isChecked);
                            }

                        });

                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (action) {
                            case 3:
                            case 1:
                                // The video branch uses type 2 for the downloader, matching the
                                // tab number.
                                activity.modules.downloader.download(playItem, false, 2);
                                break;
                            case 0:


                                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                                // 播放点击位置的视频
                                intent.putParcelableArrayListExtra("play_list",
                                        (ArrayList<PlayListItem>) playListItems);
                                // The clicked row's position tells the player which entry of the
                                // passed list to start with.
                                intent.putExtra("play_id", position);

                                activity.startActivity(intent);
                                activity.overridePendingTransition(
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                break;
                            case 2:
                                DownloadTask task = DownloadMgrService.findTask(playItem);
                                if (task != null) {
                                    DownloadMgrService.stopTask(task);
                                }
                                break;
                        }
                    }
                });
            }

			// 初始化状态下也需要重置图案片
            final ImageView iv = holder.coverImage;
            // The placeholder is set first so a recycled row never shows the previous item's cover
            // while the new one loads.
            holder.coverImage.setImageResource(R.drawable.icon);
            // The url tag lets the async callback check that the view still belongs to this url
            // before setting the bitmap.
            iv.setTag(imgUrl);
            // 设置图片
            if (imgUrl != null && !"".equals(imgUrl)) {

				Bitmap bitmap = BitmapCache.getInstance(activity).get(imgUrl);
                if (bitmap == null) {
					final String url = imgUrl;
                    // Covers are requested at 70 by 70. The loaded bitmap is cached even if the
                    // row has moved on, so the next bind hits the cache.
                    new ImageLoader(activity, imgUrl, false, 70, 70, false, new Loader.Callback() {
                        @Override
                        public void onLoaded(Object obj, Object data) {
							Bitmap coverBitmap = (Bitmap) obj;
                            if (coverBitmap != null) {
                                Log.i("DownloaderView", "download img success");
								// If the row was rebound to another url meanwhile, its view keeps
								// that row's image and only the cache is filled.
								if (url.equals(iv.getTag()))
									iv.setImageBitmap(coverBitmap);
								BitmapCache.getInstance(activity).save(url, coverBitmap);
                            }
                        }
                    }).start(new String[] { imgUrl });
                } else {
					iv.setImageBitmap(bitmap);
                }

            }

            return convertView;
        }
    }

    /**
     * 刷新列表
     *
     */
    private void refreshList() {

        // The lists are fetched from the service on every call, so changes made by the service
        // appear after a refresh.
        if (currentTab == 1) {
            musicItems = DownloadMgrService.getMusicItems();

            if (inEditMode) {
                // Entering edit mode or switching tabs while editing starts with nothing checked,
                // with one false entry for each position in the list.
                selectAllCheckBox.setChecked(false);
                checkedItems.clear();
                for (int i = 0; i < musicItems.size(); i++) {
                    checkedItems.put(i, false);
                }
            }
        } else if (currentTab == 2) {
            playListItems = DownloadMgrService.getVideoItems();

            if (inEditMode) {
                selectAllCheckBox.setChecked(false);
                checkedItems.clear();
                for (int i = 0; i < playListItems.size(); i++) {
                    checkedItems.put(i, false);
                }
            }
        }
        // The adapter reads musicItems or playListItems directly, so it must be told after either
        // is replaced.
        adapter.notifyDataSetChanged();

    }

    /**
     * Public entry so that code outside this view can switch edit mode the same way as the
     * buttons.
     */
    public void toggleEdit() {
        toggleEditMode();
    }

    private void toggleEditMode() {
        // The flag is flipped before refreshList, which rebuilds checkedItems only when the new
        // mode is edit mode.
        inEditMode = !inEditMode;
        downloadService.setEditMode(inEditMode);
        refreshList();
        if (inEditMode) {
            cancelButton.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.GONE);
            enterButton.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message 0 reloads the lists and, in edit mode, clears the checks. Message 1 only redraws the
     * rows and is ignored while editing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    refreshList();
                    break;
                case 1:
                    if (!inEditMode) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Handler用于刷新界面
     */
    public Handler getHandler() {
        // This returns null after detachView, so callers must fetch it again rather than keep it
        // across a detach.
        return handler;
    }

    public void attachView() {
        activity.layoutManager.addView(LayoutManager.contentRegion, ViewGroup.LayoutParams.FILL_PARENT, rootView);
    }

    public void detachView() {

        // Pending refreshes are dropped before the handler is released, so none runs against a
        // detached view.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler = null;
        activity.layoutManager.removeView(LayoutManager.contentRegion, rootView);
    }

}
