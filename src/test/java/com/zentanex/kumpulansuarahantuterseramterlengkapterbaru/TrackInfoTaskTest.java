/*
 * Runs the three track-info tasks against local sources and checks what reaches the InfoCallback.
 * The sources are a stream status page served by a local HttpServer, a bundled asset, and a file
 * path whose tags are registered with ShadowMediaMetadataRetriever. The callback writes into
 * fields of the test. finish waits for the background work and then idles the main looper, so the
 * callback has run before anything is asserted. The page field sets what the server returns and
 * can change between requests.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * The body the server sends, read at request time so a test can change it between executions.
     */
    private String page;
    /**
     * The last info delivered to onTrackInfo; it stays null if no callback ran.
     */
    private TrackMetadata result;
    /**
     * The URL and code from the last onError call; they keep their old values until another error
     * arrives.
     */
    private String badUrl;
    private int badCode;

    private final InfoCallback callback = new InfoCallback() {
        @Override
        public void onTrackInfo(TrackMetadata info) {
            result = info;
        }

        @Override
        public void onError(String url, int errorCode) {
            badUrl = url;
            badCode = errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served. The first test gets the page's numbers back from a ".../live"
        // URL, which shows the task reads the status page from /7.html on the same host.
        server.createContext("/7.html", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * get() blocks until the background work is done, and idle then delivers the result on the
     * main looper. Without the idle, the callback would not have run when the assertions start.
     */
    private void finish(BackgroundTask<?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamStatusPageGivesItsStatisticsAndABadPageIsReported() throws Exception {
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
        // The first six comma-separated fields become current, online, peak, max, unique and
        // bitrate. The rest, including its comma, becomes the title "Malam Jumat, Live".
        page = "<html><body>5,1,9,100,7,128,Malam Jumat, Live</body></html>";
        MetadataFetchTask task = new MetadataFetchTask(callback);
        finish((BackgroundTask<?>) task.execute(stream));
        assertEquals(5, result.currentListeners);
        assertEquals(1, result.online);
        assertEquals(9, result.peakListeners);
        assertEquals(100, result.maxListeners);
        assertEquals(7, result.uniqueListeners);
        assertEquals(128, result.bitrate);
        assertEquals("Malam Jumat, Live", result.getStreamTitle());
        assertNull(badUrl);

        page = "<html><body>Not here</body></html>";
        finish((BackgroundTask<?>) new MetadataFetchTask(callback).execute(stream));
        // A page without the fields delivers the shared empty instance and also calls onError with
        // the stream URL and code -3.
        assertSame(TrackMetadata.empty(), result);
        assertEquals(stream, badUrl);
        assertEquals(-3, badCode);

        // Nothing listens on port 1, which gives code -1. Only the code is checked, because badUrl
        // is still the stream URL from before.
        finish((BackgroundTask<?>) new MetadataFetchTask(callback).execute("http://127.0.0.1:1/live"));
        assertEquals(-1, badCode);
    }

    @Test
    public void bundledAndFileTracksGiveTheirTags() throws Exception {
        AssetFileDescriptor asset = app.getAssets().openFd("Audio126905/suara_hantu_1.wav");
        // The tags are registered for a data source made from the asset's descriptor, start offset
        // and length, and the task's reads are expected to find them there.
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Dukun");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        finish((BackgroundTask<?>) new AssetInfoTask(callback).execute(asset));
        assertEquals("Dukun", result.artist);
        assertEquals("1999", result.year);
        // A key that was never registered comes back as an empty string, not null.
        assertEquals("", result.album);

        ShadowMediaMetadataRetriever.addMetadata("/sdcard/hantu.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Seram");
        finish((BackgroundTask<?>) new FileMetadataTask(callback).execute("/sdcard/hantu.mp3"));
        assertEquals("Seram", result.album);
    }

    @Test
    public void aCancelledTaskGivesNoResult() throws Exception {
        // The page is valid, so a callback could only be missing because of the cancel.
        page = "5,1,9,100,7,128,Live";
        MetadataFetchTask task = new MetadataFetchTask(callback);
        task.cancel(true);
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/live");
        // The sleep gives any background work time to finish before the looper is idled, so a late
        // callback would still be caught.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result);
    }
}
