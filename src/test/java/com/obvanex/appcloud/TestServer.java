/*
 * Serves in-memory bodies on a loopback port picked by the system, counts hits per path, and
 * records the last Range header, so tests can check resumption. Bodies larger than 100000 bytes
 * are sent slowly, so a download can be stopped midway. waitFor drives Robolectric's main looper
 * while polling, so AsyncTask results and handler messages posted from background threads get
 * delivered.
 */
package com.obvanex.appcloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Loopback HTTP server for the tests: serves the bodies put in files, honours Range, 500 for others. */
public class TestServer {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public volatile String lastRange;
    private final HttpServer server;

    public TestServer() throws IOException {
        // Port 0 lets the system choose a free port; url reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so a slow download does not hold up cover or lyric requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = files.get(path);
            if (body == null) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            lastRange = range;
            // Non-digits are stripped, so "bytes=3000-" gives 3000; only open-ended ranges are
            // understood. A 4000-byte body then goes out as 206 with 1000 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    // A 2 MB body is 512 chunks, at 5 ms each about 2.6 s, which leaves time to
                    // cancel.
                    if (body.length > 100000) {
                        Thread.sleep(5);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
            ex.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * An all-black RGB image of the given size, encoded as PNG.
     */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
