/*
 * Robolectric tests that start PictureViewerActivity with an image address in its intent and check
 * which bitmap its image view ends up showing. A local TestServer serves generated PNGs and counts
 * requests per path. BitmapCache and ImageCacheManager are shared singletons that the activity
 * reads and fills, so a test can preload them to prove a cached result is used. Web, cached-cover,
 * base64 and file addresses are covered, the last through a shadow of MediaStore.
 */
package com.obvanex.appcloud.activity;

import static com.obvanex.appcloud.TestServer.png;
import static com.obvanex.appcloud.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.obvanex.appcloud.TestServer;
import com.obvanex.appcloud.app_imusicapp2317.R;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapCache;
import com.obvanex.appcloud.util.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureViewerActivityTest {

    /**
     * setup() runs the activity through create, start and resume before the image view is looked
     * up, so any synchronous loading has already happened.
     */
    private static ImageView open(String imageUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity.class)
                .putExtra(AppConstants.EXTRA_IMAGE_URL, imageUrl);
        return Robolectric.buildActivity(PictureViewerActivity.class, intent).setup().get().findViewById(R.id.image);
    }

    private static Bitmap shown(ImageView view) {
        // Returns null when nothing is drawn, and otherwise assumes the activity only sets
        // BitmapDrawables.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void webImageIsLoadedCachedAndThenShownFromCache() throws Exception {
        TestServer server = new TestServer();
        server.files.put("/a.png", png(40, 30));
        String url = server.url("/a.png");
        ImageView view = open(url);
        // The web load finishes asynchronously, so the test polls until a bitmap appears instead
        // of asserting straight away.
        waitFor(() -> shown(view) != null);
        assertEquals(40, shown(view).getWidth());
        // assertSame checks that the displayed object is the one stored under the URL, not merely
        // an equal copy.
        assertSame(shown(view), BitmapCache.getInstance(view.getContext()).get(url));
        assertEquals(AppConstants.STATE_LOADED, ImageCacheManager.getInstance().getState(url));

        ImageView again = open(url);
        assertSame(shown(view), shown(again));
        // The pause leaves time for a second request to reach the server, if one were made, before
        // the hit count is checked as 1.
        Thread.sleep(200);
        assertEquals(1, (int) server.hits.get("/a.png"));
        // Nothing serves this address, so the view can only show the bitmap if the activity relies
        // on the cache plus the LOADED state.
        String secure = "https://localhost/a.png";
        BitmapCache.getInstance(view.getContext()).save(secure, shown(view));
        ImageCacheManager.getInstance().setState(secure, AppConstants.STATE_LOADED);
        assertSame(shown(view), shown(open(secure)));
        server.stop();
    }

    @Test
    public void cachedCoverIsShownThenReplacedByFullImage() throws Exception {
        TestServer server = new TestServer();
        server.files.put("/b.png", png(50, 20));
        String url = server.url("/b.png");
        // The 70-pixel-wide cover can be told apart from the 50-pixel-wide image the server
        // returns.
        Bitmap cover = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        BitmapCache.getInstance(RuntimeEnvironment.getApplication()).save(url, cover);
        ImageView view = open(url);
        waitFor(() -> shown(view) != cover);
        assertEquals(50, shown(view).getWidth());
        assertEquals(AppConstants.STATE_LOADED, ImageCacheManager.getInstance().getState(url));
        server.stop();
    }

    @Test
    public void base64ImageIsDecoded() throws Exception {
        // No wait is needed here, because the decoded bitmap is already shown by the time setup()
        // returns.
        ImageView view = open("data:image/png;base64," + Base64.encodeToString(png(12, 8), Base64.NO_WRAP));
        assertEquals(12, shown(view).getWidth());
    }

    /** The device's MediaStore reads the uri through the ContentResolver; Robolectric's returns a fake. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMedia {
        /**
         * Replaces Robolectric's fake result so the bytes actually written to disk are decoded.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DeviceMedia.class)
    public void fileUriIsReadAndMissingFileLeavesViewEmpty() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(9, 6));
        }
        assertNotNull(shown(open("file://" + file.getAbsolutePath())));
        // A missing file must leave the view without a drawable and must not fail the test with an
        // exception.
        assertNull(shown(open("file://" + file.getAbsolutePath() + ".missing")));
    }
}
