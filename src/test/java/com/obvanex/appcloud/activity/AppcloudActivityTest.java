/*
 * Robolectric tests of the main screen against TestServer. Before each test, the saved list holds
 * three songs (A finished, B paused at 3000 of 4000 bytes, C failed) and one finished video, with
 * matching local files. The tests then click views and check the rows, the status line, the saved
 * JSON and the files on disk.
 */
package com.obvanex.appcloud.activity;

import static com.obvanex.appcloud.TestServer.png;
import static com.obvanex.appcloud.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvanex.appcloud.TestServer;
import com.obvanex.appcloud.app_imusicapp2317.R;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.MusicItem;
import com.obvanex.appcloud.multimedia.PlaylistManager;
import com.obvanex.appcloud.util.BitmapCache;
import com.obvanex.appcloud.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppcloudActivityTest {
    /**
     * 1 << 20 is 1048576 bytes.
     */
    private static final int MB = 1 << 20;
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private AppcloudActivity activity;
    /**
     * 4000 bytes of 7 with a final 9, so a resumed file that lost or repeated bytes would not
     * match.
     */
    private final byte[] songB = new byte[4000];

    @Before
    public void saveList() throws IOException {
        server = new TestServer();
        server.files.put("/cover.png", png(20, 20));
        Arrays.fill(songB, (byte) 7);
        songB[3999] = 9;
        server.files.put("/b.mp3", songB);
        // With its tags stripped, this body gives the lyric lines expected by the playback test.
        server.files.put("/a.lrc", "[ti:A]\n[00:01.00]第一句\n[00:02.50]second".getBytes(StandardCharsets.UTF_8));
        // The JSON uses single quotes, which org.json's parser accepts.
        write(new File(StorageUtil.getFullPath(app, StorageUtil.rootDir), "downloads.json"), ("{'music':["
                + song("A", "/a.mp3", 3 * MB + 1000, 3 * MB + 1000, 0) + "," + song("B", "/b.mp3", 4000, 3000, 1) + ","
                + song("C", "/missing.mp3", 0, 0, 3) + "],'video':[{'url':'" + server.url("/v.mp4")
                + "','path':'v.mp4','title':'V','subtitle':'片段','totalSize':" + 2 * MB + ",'downloadedSize':" + 2 * MB
                + ",'state':0}]}").getBytes(StandardCharsets.UTF_8));
        // Only the paths of these files matter; the playback test registers media info for a.mp3.
        write(file("a.mp3", 1), new byte[10]);
        // The first 3000 bytes match B's saved downloadedSize, so resuming asks for bytes from
        // 3000.
        write(file("b.mp3", 1), Arrays.copyOf(songB, 3000));
        write(file("v.mp4", 2), new byte[10]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The path without its leading slash becomes the file name; every song shares the cover and
     * lyric URLs.
     */
    private String song(String title, String path, long total, long done, int state) {
        return "{'url':'" + server.url(path) + "','path':'" + path.substring(1) + "','title':'" + title
                + "','subtitle':'歌手','imageUrl':'" + server.url("/cover.png") + "','lyricUrl':'" + server.url("/a.lrc")
                + "','songName':'" + title + " song','totalSize':" + total + ",'downloadedSize':" + done + ",'state':"
                + state + "}";
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Mirrors DownloadMgrService.getFile, so the tests check the same locations.
     */
    private File file(String name, int tab) {
        return new File(StorageUtil.getFullPath(app, StorageUtil.rootDir + "/"
                + (tab == 1 ? StorageUtil.musicDir : StorageUtil.videoDir)), name);
    }

    private String savedList() throws IOException {
        return new String(Files.readAllBytes(
                new File(StorageUtil.getFullPath(app, StorageUtil.rootDir), "downloads.json").toPath()), StandardCharsets.UTF_8);
    }

    /** Starts the app as Android does: the launcher activity binds the registered service. */
    private void start() {
        // setupService runs onCreate, so the static lists are loaded before the activity binds.
        DownloadMgrService service = Robolectric.setupService(DownloadMgrService.class);
        // Robolectric does not start services on bindService; this registration makes bindService
        // deliver this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadMgrService.class),
                service.onBind(null));
        activity = Robolectric.setupActivity(AppcloudActivity.class);
        // Idling delivers onServiceConnected, so the DownloadView exists before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.listview);
    }

    private View row(int position) {
        // Builds a fresh row from the adapter, so it reflects the current data without a layout
        // pass.
        return list().getAdapter().getView(position, null, list());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.txt_number)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs messages that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickRowButton(int position) {
        row(position).findViewById(R.id.download_btn_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSavedMusicDownloads() throws Exception {
        start();
        assertEquals(3, list().getCount());
        View first = row(0);
        assertEquals("100%", text(first, R.id.download_item_tv));
        assertEquals("播放", text(first, R.id.download_btn_control));
        assertEquals("A\n歌手", text(first, R.id.download_item_name));
        // 3000 of 4000 bytes is 75%.
        assertEquals("75%", text(row(1), R.id.download_item_tv));
        assertEquals("继续", text(row(1), R.id.download_btn_control));
        // C has 0 of 0 bytes and state 3, so the row shows 0% with the failure note.
        assertEquals("0%(下载失败)", text(row(2), R.id.download_item_tv));
        // The expected 3M has to come from the saved sizes: A has 3 MB plus 1000 bytes, B 4000 and
        // C 0.
        assertEquals("3首歌曲3M(不含未下载歌曲)", status());
        assertEquals("存储路径:" + file("", 1).getPath(), ((TextView) activity.findViewById(R.id.txt_path)).getText().toString());

        String cover = server.url("/cover.png");
        // The cover loads on a background thread, so the test waits until it is cached.
        waitFor(() -> BitmapCache.getInstance(app).get(cover) != null);
        // The served PNG is 20 pixels wide, so a width of 70 shows that the cached copy was
        // scaled.
        assertEquals(70, BitmapCache.getInstance(app).get(cover).getWidth());
        ImageView image = row(0).findViewById(R.id.download_item_img);
        assertSame(BitmapCache.getInstance(app).get(cover), ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void tabsSwitchListStatusAndUnderline() {
        start();
        // Edit mode is entered first, so the tab switch is checked from edit mode.
        click(R.id.btn_edit);
        click(R.id.txt_video);
        assertEquals(1, list().getCount());
        assertEquals("V\n片段", text(row(0), R.id.download_item_name));
        assertEquals("1个视频2M(不含未下载歌曲)", status());
        // After the switch, select-all is expected hidden and the bottom bar shown again.
        assertEquals(View.GONE, activity.findViewById(R.id.cb_select_all).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_layout_below).getVisibility());
        // The tab underline is expected to carry an animation after the switch.
        assertNotNull(activity.findViewById(R.id.download_page_flag_view).getAnimation());

        click(R.id.txt_music);
        assertEquals(3, list().getCount());
        assertEquals("3首歌曲3M(不含未下载歌曲)", status());
    }

    @Test
    public void editModeSelectsAllCancelsAndDeletesChecked() throws Exception {
        start();
        click(R.id.btn_edit);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download_layout_checkbox).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_layout_below).getVisibility());
        // Select-all is expected to check all three rows.
        click(R.id.cb_select_all);
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) row(i).findViewById(R.id.download_item_cb)).isChecked());
        }
        // Cancel is expected to hide the checkboxes and delete nothing.
        click(R.id.btn_cancel);
        assertEquals(View.GONE, row(0).findViewById(R.id.download_layout_checkbox).getVisibility());
        assertEquals(3, list().getCount());

        click(R.id.btn_edit);
        // B's row view is checked and then rebound to position 0, so the check must stay with item
        // B, not with the reused view.
        View recycled = row(1);
        recycled.findViewById(R.id.download_layout_checkbox).performClick();
        list().getAdapter().getView(0, recycled, list());
        // Only B is expected to be deleted: its row, its file, its entry in the saved JSON and its
        // count in the status line.
        click(R.id.btn_enter);
        assertEquals(2, list().getCount());
        assertEquals("C\n歌手", text(row(1), R.id.download_item_name));
        assertFalse(file("b.mp3", 1).exists());
        assertFalse(savedList().contains("b.mp3"));
        assertTrue(status().startsWith("2首歌曲"));
        assertEquals(View.GONE, activity.findViewById(R.id.cb_select_all).getVisibility());
    }

    @Test
    public void savedListRoundTripsAndRunningLoadsAsPaused() {
        DownloadMgrService service = Robolectric.setupService(DownloadMgrService.class);
        // Marked as running only in memory; removeItem then saves this state.
        DownloadMgrService.getMusicItems().get(1).setState(2);
        service.removeItem(DownloadMgrService.getMusicItems().get(0), 1);

        // A new instance clears the static lists and reloads them from the file just saved.
        Robolectric.setupService(DownloadMgrService.class);
        assertEquals(2, DownloadMgrService.getMusicItems().size());
        MusicItem item = DownloadMgrService.getMusicItems().get(0);
        // The saved state 2 reads back as 1.
        assertEquals(1, item.getState());
        assertEquals("B\n歌手", item.getTitle() + "\n" + item.getSubtitle());
        assertEquals("B song", item.getSongName());
        assertEquals(server.url("/a.lrc"), item.getLyricUrl());
        assertEquals(server.url("/cover.png"), item.getImageUrl());
        assertEquals(3000, item.getDownloadedSize());
        assertEquals(4000, item.getTotalSize());
        assertEquals("V", DownloadMgrService.getVideoItems().get(0).getTitle());
    }

    @Test
    public void goOnResumesFromFileAndFailsOnServerError() throws Exception {
        start();
        DownloadItem b = DownloadMgrService.getMusicItems().get(1);
        // B's button resumes the download from its 3000 bytes on disk.
        clickRowButton(1);
        waitFor(() -> b.getState() == 0);
        assertEquals("bytes=3000-", server.lastRange);
        // The appended 1000 bytes, ending in 9, must complete songB exactly.
        assertArrayEquals(songB, Files.readAllBytes(file("b.mp3", 1).toPath()));
        // The row updates through handler messages, so the test waits for the button text.
        waitFor(() -> "播放".equals(text(row(1), R.id.download_btn_control)));
        assertEquals("100%", text(row(1), R.id.download_item_tv));
        assertTrue(savedList().contains("\"downloadedSize\":4000"));

        DownloadItem c = DownloadMgrService.getMusicItems().get(2);
        // C's URL is not served, so the server returns 500 and the task ends in state 3.
        clickRowButton(2);
        // Both conditions are awaited, because onTaskEnd runs after the state is set.
        waitFor(() -> DownloadMgrService.findTask(c) == null && c.getState() == 3);
        assertEquals("0%(下载失败)", text(row(2), R.id.download_item_tv));
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        // A 2 MB body is sent slowly, so the download is still running when cancelled.
        server.files.put("/b.mp3", new byte[2 * MB]);
        // With no local file, the download starts at byte 0 without a Range header.
        file("b.mp3", 1).delete();
        start();
        DownloadItem b = DownloadMgrService.getMusicItems().get(1);
        clickRowButton(1);
        waitFor(() -> b.getDownloadedSize() > 0);
        assertEquals("取消", text(row(1), R.id.download_btn_control));
        // The thread is taken before the cancel click, because onTaskEnd removes it from tasks.
        Thread task = DownloadMgrService.findTask(b);
        clickRowButton(1);
        task.join(5000);
        // Idling delivers the messages sent by onTaskEnd before the row is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, b.getState());
        long kept = file("b.mp3", 1).length();
        // Only part of the body is expected on disk, and the file is kept.
        assertTrue(kept > 0 && kept < 2 * MB);
        assertEquals("继续", text(row(1), R.id.download_btn_control));
    }

    @Test
    public void playShowsLyricsAndPlaysSongFirst() throws Exception {
        MediaPlayer[] created = new MediaPlayer[1];
        // Captures the MediaPlayer that MusicPlayer creates, so its shadow state can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        String path = file("a.mp3", 1).getAbsolutePath();
        // Registering 5000 ms of media for a.mp3 lets prepare succeed in Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        start();
        clickRowButton(0);
        TextView lyric = activity.findViewById(R.id.txt_lyric);
        waitFor(() -> lyric.getText().length() > 0);
        // "A song" is the song name; the lyric body without its tags leaves the two lines below
        // it.
        assertEquals("A song\n第一句\nsecond", lyric.getText().toString());
        // Playing A is expected to put that same item first in the playlist.
        assertSame(DownloadMgrService.getMusicItems().get(0), PlaylistManager.getPlaylist().get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created[0]).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(created[0]).getDataSource());
    }

    @Test
    public void playOpensVideoPlayerOnThatFile() {
        start();
        click(R.id.txt_video);
        clickRowButton(0);
        // Robolectric records started activities instead of launching them.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Building with the captured intent passes its playlist and index extras on.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The VideoView is the only child of the content frame.
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(file("v.mp4", 2).getAbsolutePath(), shadowOf(video).getVideoPath());
    }
}
