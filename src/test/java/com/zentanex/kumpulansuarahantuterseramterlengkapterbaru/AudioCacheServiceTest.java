/*
 * Tests AudioCacheService under Robolectric against a local HTTP server. The server sends a
 * 1000-byte track, a slow track that keeps streaming until released, and an HTML page. Commands
 * are passed straight to onStartCommand. The IntentServices those commands start are then run by
 * hand through reflection, and outcomes are read from the service's status queries and from the
 * broadcasts the application recorded. The tests cover downloading, repeating a download, refusing
 * a web page, deleting (also after onDestroy), saving and reloading the cache file, and cancelling
 * a slow download.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.CacheItem.CacheState;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String PACKAGE = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.";
    private static final String EXTRA = PACKAGE + "extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch slowTrackEnds = new CountDownLatch(1);
    private HttpServer server;
    private String address;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and address is built from the real port once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths ending in .html get an HTML content type and every other path gets audio/mpeg; the
        // download test relies on this to get ERROR for the page.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // A length of 0 makes the response chunked, so the client learns no size in advance.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The slow track keeps sending until it is told to end.
                for (int i = 0; i < (path.startsWith("/slow") ? 100 : 1); i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    // A normal track sends one 1000-byte chunk. The slow track sends one chunk
                    // every 50 ms, up to 100 chunks, and stops after the current chunk once the
                    // latch is counted down.
                    if (path.startsWith("/slow") && slowTrackEnds.await(50, TimeUnit.MILLISECONDS)) {
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        // A cached pool gives each request its own thread, so a slow response does not block the
        // requests after it.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        // The instance is taken from the LocalBinder that onBind returns, the same way a bound
        // client reaches it.
        service = (AudioCacheService) ((LocalBinder<?>) Robolectric.buildService(AudioCacheService.class).create().get()
                .onBind(new Intent())).serviceRef.get();
    }

    @After
    public void tearDown() {
        // Releasing the latch first makes a slow response still running stop after its next chunk.
        slowTrackEnds.countDown();
        server.stop(0);
    }

    /**
     * Uses the address as both source and file name, with autoplay on and start id 1 each time.
     */
    private void command(String action, String src) {
        service.onStartCommand(new Intent(PACKAGE + "AudioCache.action." + action).putExtra(EXTRA + "FROM_URI", src)
                .putExtra(EXTRA + "FILENAME", src).putExtra(EXTRA + "AUTOPLAY", true), 0, 1);
    }

    /** Runs the services that were started, as the system would, and delivers their broadcasts. */
    private void runStartedServices() throws Exception {
        // Pulls the next started intent on every pass, so services started while an earlier intent
        // was handled are run as well.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
            IntentService worker = Robolectric.buildService(type).create().get();
            // onHandleIntent is protected, so it is called through reflection with its access
            // check turned off.
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(worker, started);
            // Idling the main looper runs work posted to the main thread before the next service
            // starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the last recorded broadcast with the action, or null; the recorded list is never
     * cleared, so a match can come from any earlier step in the same test.
     */
    private Intent broadcast(String action) {
        Intent found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((PACKAGE + "AudioCache.broadcast." + action).equals(sent.getAction())) {
                found = sent;
            }
        }
        return found;
    }

    @Test
    public void downloadCachesTheTrackOnceAndRefusesAWebPage() throws Exception {
        String src = address + "/track.mp3";
        command("DOWNLOAD", src);
        runStartedServices();
        assertEquals(CacheState.DOWNLOADED, service.getStatus(src));
        assertTrue(service.isCached(src));
        assertEquals(1000, new File(service.getFilePath(src)).length());
        assertTrue(service.getFilePath(src).startsWith(app.getCacheDir().getPath()));
        Intent downloaded = broadcast("DOWNLOADED");
        assertEquals(src, downloaded.getStringExtra(EXTRA + "FROM_URI"));
        assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));

        // The second request is checked with no services run in between, so ALREADY_IN_CACHE and
        // the READY state must come from onStartCommand itself.
        command("DOWNLOAD", src);
        assertNotNull(broadcast("ALREADY_IN_CACHE"));
        assertEquals(CacheState.READY, service.getStatus(src));

        String page = address + "/error.html";
        command("DOWNLOAD", page);
        runStartedServices();
        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertFalse(service.isCached(page));
        assertNotNull(broadcast("ERROR"));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        String src = address + "/track.mp3";
        command("DOWNLOAD", src);
        runStartedServices();
        File file = new File(service.getFilePath(src));

        command("DELETE", src);
        // The delete is awaited by polling up to 100 times at 20 ms, about 2 seconds, idling the
        // main looper between checks.
        for (int i = 0; i < 100 && broadcast("DELETED") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(broadcast("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(src));

        // A delete still running when the service ends finishes without it.
        command("DOWNLOAD", src);
        runStartedServices();
        command("DELETE", src);
        service.onDestroy();
        // DELETED must reach a count of 2, so this check passes only if the delete sent after
        // onDestroy also broadcasts.
        for (int i = 0; i < 100 && deletedCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, deletedCount());
        assertFalse(file.exists());
    }

    private long deletedCount() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> (PACKAGE + "AudioCache.broadcast.DELETED").equals(sent.getAction())).count();
    }

    @Test
    public void savedCacheIsLoadedBackByAnotherService() throws Exception {
        // Pointing the service at a cache file starts work whose LOADED broadcast shows up once
        // the started services have run.
        service.switchCacheFile("test_cache.dat");
        runStartedServices();
        assertNotNull(broadcast("LOADED"));
        String src = address + "/track.mp3";
        command("DOWNLOAD", src);
        runStartedServices();
        command("SAVE_CACHE", "test_cache.dat");
        runStartedServices();
        assertNotNull(broadcast("SAVED"));

        // A new service starts with an empty cache, and LOAD_CACHE restores the entry from the
        // file the first service saved.
        service = (AudioCacheService) ((LocalBinder<?>) Robolectric.buildService(AudioCacheService.class).create().get()
                .onBind(new Intent())).serviceRef.get();
        assertFalse(service.isCached(src));
        command("LOAD_CACHE", "test_cache.dat");
        runStartedServices();
        assertTrue(service.isCached(src));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(src));
    }

    /** Waits until the downloader, working on its own thread, brings the address to the state. */
    private void awaitStatus(String src, CacheState state) throws Exception {
        // Polls up to 250 times at 20 ms, about 5 seconds, before the final assertion reports the
        // state actually reached.
        for (int i = 0; i < 250 && service.getStatus(src) != state; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, service.getStatus(src));
    }

    @Test
    public void aCancelledDownloadLeavesNoFileAndTheNextRequestDownloads() throws Exception {
        String src = address + "/slow.mp3";
        // The downloader is driven through onStartCommand rather than runStartedServices, so the
        // test regains control while the slow download is still in progress.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        command("DOWNLOAD", src);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        awaitStatus(src, CacheState.DOWNLOADING);

        // The cancel reaches the downloader as the next started intent, delivered here with start
        // id 2.
        service.cancelDownload(src);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        awaitStatus(src, CacheState.CANCELLED);
        File file = new File(service.getFilePath(src));
        assertFalse(file.exists());
        // Neither the final file nor its partial file may remain after a cancel.
        assertFalse(new File(file.getPath() + FileDownloader.PARTIAL).exists());

        // With the latch released, the slow track breaks off after its first chunk, so the new
        // download finishes with exactly 1000 bytes.
        slowTrackEnds.countDown();
        command("DOWNLOAD", src);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        awaitStatus(src, CacheState.DOWNLOADED);
        assertEquals(1000, new File(service.getFilePath(src)).length());
    }
}
