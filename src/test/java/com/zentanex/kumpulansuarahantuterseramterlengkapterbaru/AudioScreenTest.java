/*
 * Exercises one audio screen end to end under Robolectric. A subclass passes the screen's activity
 * class, and its simple name prefixes every resource and playlist-manager name the tests look up.
 * Setup creates a single AudioService and registers its binder, so the screen binds to the same
 * instance the assertions read, then brings the screen to its resumed state. Tests act as a user
 * would, through row clicks, context items and option items, then call runServices. It drains the
 * intents the screen started, hands each to its service, and idles the main looper so broadcasts
 * and posted updates reach the screen before the asserts. SectionData lets a test swap the shipped
 * track arrays before a fresh screen is built.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The jobs of an audio screen, run on each screen through its own code: the subclass names it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AudioScreenTest {

    /**
     * Prefix joined to the section to form class names and intent actions; for example, the
     * playlist manager's load action is PACKAGE + section + ".PlaylistManager.action.LOAD".
     */
    private static final String PACKAGE = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Class<? extends AndromoActivity> type;
    /**
     * Simple name of the screen class, used as the prefix for resource and class names; it stays
     * fixed while the controller and screen are replaced.
     */
    private final String section;
    private String[] titles;
    /**
     * The one service instance the screen binds to and the assertions inspect; setUp replaces it
     * for every test.
     */
    private AudioService service;
    private ActivityController<? extends AndromoActivity> controller;
    /**
     * Reassigned after each recreate, since the controller then holds a new activity instance.
     */
    private AndromoActivity screen;
    /** The actions of the intents handed to services, in order. */
    private final List<String> handled = new ArrayList<>();

    /**
     * Subclasses pass the screen under test; its simple name becomes the section prefix.
     */
    protected AudioScreenTest(Class<? extends AndromoActivity> type) {
        this.type = type;
        section = type.getSimpleName();
    }

    /**
     * Resolves a resource by its section-prefixed name: "_track_titles" of kind "array" for a
     * screen class named X looks up X_track_titles, and getIdentifier yields 0 when no such
     * resource exists.
     */
    private int resource(String name, String kind) {
        return app.getResources().getIdentifier(section + name, kind, app.getPackageName());
    }

    @Before
    public void setUp() {
        // Robolectric's player and tag reader stand in for the decoder: tracks last a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Data sources for file descriptors are keyed by offset alone, so metadata registered
        // through the test's own descriptor for an asset matches the one the screen opens for the
        // same track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track at " + offset);
        // Created directly so runServices can call onStartCommand on it; registering its binder
        // makes the screen's bindService connect to this instance rather than a new one.
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // setup() takes the screen through create, start and resume, so the rows and the bound
        // service are ready before the first test step.
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        // Read once from the section's arrays; the tests compare row, dialog and service titles
        // against it.
        titles = app.getResources().getStringArray(resource("_track_titles", "array"));
    }

    /** Hands the intents the screen started to their services, as the system does. */
    private void runServices() throws Exception {
        // Each call removes one started intent, so the loop also handles intents started by the
        // services it runs and stops only when the queue is empty.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            handled.add(started.getAction());
            // The target is chosen from the intent's component; AudioService intents go to the
            // shared instance so its state stays visible to the assertions.
            Class<?> type = Class.forName(started.getComponent().getClassName());
            if (type == AudioService.class) {
                service.onStartCommand(started, 0, 1);
            } else {
                // Any other service is run as an IntentService: onHandleIntent is protected, so it
                // is called through reflection, on the test thread, on a newly created instance
                // per intent.
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(type.asSubclass(IntentService.class)).create().get(), started);
            }
        }
        // Idling after the queue drains delivers the broadcasts and posted callbacks those intents
        // caused, so views reflect them when the test asserts.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's track-info task, then for the info dialog it shows. */
    private Dialog trackInfo() throws Exception {
        // The info task runs off the main thread and shows a ProgressDialog meanwhile; polling
        // every 20 ms for at most 100 rounds allows about two seconds. After that, whatever dialog
        // is latest is returned, which may still be the progress one.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private View row(int index) {
        // Rows are the children of the recycler view's first child, taken by list index.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.recycler)).getChildAt(0)).getChildAt(index);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        runServices();
    }

    /**
     * The group picks the action and the item id picks the track index. In the tests below, group
     * 1 is ringtone, 2 notification, 3 alarm, 4 share and 6 track info.
     */
    private void contextItem(int group, int index) throws Exception {
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        runServices();
    }

    private boolean option(int id) throws Exception {
        // Returns whether the screen claimed the item, read before the services it started are
        // run.
        boolean handled = screen.onOptionsItemSelected(new RoboMenuItem(id));
        runServices();
        return handled;
    }

    /** Gives the screen a playlist of live streams, as the playlist manager does after loading. */
    private void loadStreamPlaylist(String... addresses) throws Exception {
        // The id ties the playlist to this section.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.id = section + "/playlist";
        // Every address gets the type "stream", while only one title and one description are
        // given, whatever the number of addresses.
        Playlist streams = builder.addTracks(addresses, new String[] {"Radio Hantu"}, new String[] {"Siaran langsung"},
                Collections.nCopies(addresses.length, "stream").toArray(new String[0])).build();
        // setCurrentPlaylist is looked up on the section's playlist manager and made accessible,
        // then called statically with a null receiver.
        Method set = Class.forName(PACKAGE + section + "_PlaylistManager").getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        set.setAccessible(true);
        set.invoke(null, streams);
        // Announces the load the way the manager does; idle() delivers the broadcast before the
        // caller continues.
        app.sendBroadcast(new Intent(PACKAGE + section + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
        idle();
    }

    @Test
    public void opensWithItsTitleAndOneRowPerTrack() {
        // The action bar title comes from the section's _activity_title string, and there is one
        // row per shipped title.
        assertEquals(app.getString(resource("_activity_title", "string")), screen.getActionBar().getTitle());
        assertEquals(titles[0], text(row(0), R.id.row_title));
        assertEquals(app.getResources().getStringArray(resource("_track_descriptions", "array"))[1], text(row(1), R.id.row_description));
        assertEquals(titles.length, rowCount());
    }

    @Test
    public void aTappedRowPlaysAndTheControlsFollowThePlayer() throws Exception {
        // A click only starts the service intent; runServices must follow before the player state
        // can be read.
        row(1).performClick();
        runServices();
        assertTrue(service.isPlaying());
        assertEquals(titles[1], service.getCurrentItem().title);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // Media info gives every source 1000 ms, so the seek bar max is 1000 and the total time
        // reads 0:01.
        assertEquals(1000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
        assertEquals("0:01", text(screen.getWindow().getDecorView(), R.id.time_total));
        assertTrue(row(1).isActivated());

        // Advancing the looper 400 ms plays 400 ms of the track, so the paused position is at
        // least 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        click(R.id.pause);
        assertTrue(service.isPaused());
        int paused = service.getPosition();
        assertTrue(paused >= 400);
        View time = screen.findViewById(R.id.time_current);
        // While paused, the current-time label's visibility changes over time, so 500 ms later it
        // no longer matches the earlier value.
        int before = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(before != time.getVisibility());

        click(R.id.play);
        assertTrue(service.isPlaying());
        // Resuming continues from the paused position instead of restarting the track.
        assertTrue(service.getPosition() >= paused);
        // From the second row, next lands on the first row and previous returns to the second.
        click(R.id.next);
        assertEquals(titles[0], service.getCurrentItem().title);
        click(R.id.prev);
        assertEquals(titles[1], service.getCurrentItem().title);
    }

    @Test
    public void shuffleAndRepeatReachTheServiceAndAreRemembered() throws Exception {
        row(0).performClick();
        runServices();
        // Indicator clicks step each mode from its starting value; the options below set a mode
        // directly.
        click(R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        option(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        option(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());

        // Clearing the service's playlist makes the recreated screen build it again. The modes
        // checked afterwards therefore come from what the screen stored, not from leftovers in the
        // service.
        service.setPlaylist(null);
        controller.recreate();
        screen = controller.get();
        idle();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getPlaylist().repeatMode);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getPlaylist().shuffleMode);
    }

    @Test
    public void trackInfoShowsTheTagsOfABundledTrackAndSurvivesRotation() throws Exception {
        row(0).performClick();
        runServices();
        // Opens the same asset the screen plays; with the offset-keyed transform, this builds the
        // data source the screen's retriever looks up, so the artist tag reaches the dialog.
        AssetFileDescriptor track = app.getAssets().openFd(section + "/"
                + app.getResources().getStringArray(resource("_track_files", "array"))[0]);
        DataSource source = DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Dukun");
        // Group 6 asks for track info on row 0.
        contextItem(6, 0);
        Dialog info = trackInfo();
        assertTrue(info.isShowing());
        assertEquals(titles[0], text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals("Dukun", text(info.getWindow().getDecorView(), R.id.artist_text));

        // After recreation, the info dialog, the rows and the now-playing title must all be back
        // without asking again.
        controller.recreate();
        screen = controller.get();
        idle();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals("Dukun", text(restored.getWindow().getDecorView(), R.id.artist_text));
        assertEquals(titles[0], text(row(0), R.id.row_title));
        assertEquals(titles[0], text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void aStreamWhoseStatusPageFailedIsNotAskedAgain() throws Exception {
        // Counts the status-page requests the screen makes.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back to build the stream address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A page without statistics counts as a failed status lookup for the stream.
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            byte[] body = "<html>no statistics here</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The stream is served from the same host and port, which is where its status page is
            // requested.
            loadStreamPlaylist("http://127.0.0.1:" + server.getAddress().getPort() + "/live");
            contextItem(6, 0);
            // The title comes from the playlist entry, and the page has been requested exactly
            // once.
            assertEquals("Radio Hantu", text(trackInfo().getWindow().getDecorView(), R.id.title_text));
            assertEquals(1, asked.get());

            // A second info request is answered without a new request to the page.
            contextItem(6, 0);
            assertTrue(trackInfo().isShowing());
            assertEquals(1, asked.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrackCurrent() throws Exception {
        // The port-1 addresses serve only as distinct uris here.
        loadStreamPlaylist("http://127.0.0.1:1/a", "http://127.0.0.1:1/b");
        row(1).performClick();
        runServices();
        assertEquals("http://127.0.0.1:1/b", service.getCurrentItem().uri);

        // Reversing the order moves track b from index 1 to index 0; the service must keep b
        // current and the screen must mark row 0 as active.
        loadStreamPlaylist("http://127.0.0.1:1/b", "http://127.0.0.1:1/a");
        assertEquals("http://127.0.0.1:1/b", service.getCurrentItem().uri);
        assertTrue(row(0).isActivated());
    }

    @Test
    public void setAsSoundGoesThroughTheServiceOrAsksForLeaveFirst() throws Exception {
        // With write-settings access refused, a ringtone request opens a dialog asking for that
        // access instead of setting anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        contextItem(1, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.write_settings_permission_request), shadowOf(ask).getMessage());

        // With write-settings access and storage permission granted, group 3 on row 1 sets the
        // alarm sound and reports it in a toast.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contextItem(3, 1);
        assertEquals("Alarm sound set to " + titles[1], ShadowToast.getTextOfLatestToast());

        // A track from a stream playlist is refused as the notification sound, with its own toast.
        loadStreamPlaylist("http://127.0.0.1:1/live");
        contextItem(2, 0);
        assertEquals("A live stream cannot be set as the Notification sound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAPhoneNoTrackBecomesTheRingtone() throws Exception {
        // With no phone radio, the context menu has no ringtone group (1) but still has other
        // items.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ContextMenu menu = new ContextMenuBuilder(screen);
        row(0).createContextMenu(menu);
        assertTrue(menu.size() > 0);
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getGroupId() != 1);
        }

        // Even with every permission in place, a direct ringtone request is refused with the
        // unable-to-set-ringtone toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contextItem(1, 0);
        assertEquals(app.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
    }

    /** Answers the string arrays that a test gives in place of the section's shipped ones. */
    @Implements(Resources.class)
    public static class SectionData extends ShadowResources {
        /**
         * Test-given arrays keyed by resource id; the map is static and outlives a test, so each
         * test that fills it clears it in finally.
         */
        static final Map<Integer, String[]> arrays = new HashMap<>();
        @RealObject
        private Resources resources;

        /**
         * Replaces Resources.getStringArray only in tests configured with this shadow.
         */
        @Implementation
        protected String[] getStringArray(int id) {
            String[] given = arrays.get(id);
            // A missing id falls back to the real method, called through the Direct reflector so
            // it bypasses this shadow instead of recursing into it.
            return given != null ? given : reflector(Shipped.class, resources).getStringArray(id);
        }

        /**
         * Reflector view of Resources whose method runs the real implementation on the real
         * object.
         */
        @ForType(Resources.class)
        interface Shipped {
            @Direct
            String[] getStringArray(int id);
        }
    }

    private int rowCount() {
        // Counts the siblings of the first row, so at least one row must exist.
        return ((ViewGroup) row(0).getParent()).getChildCount();
    }

    /** Runs the managers' and player's requests until the screen has nothing more to ask. */
    private void settle() throws Exception {
        // Four passes, because services started by broadcasts delivered during one pass's final
        // idle are handled only by the next pass.
        for (int i = 0; i < 4; i++) {
            runServices();
        }
    }

    @Test
    @Config(shadows = SectionData.class)
    public void aRemotePlaylistIsExpandedRefreshedAndReloadedOnReturn() throws Exception {
        // Held in an AtomicReference so changes made on the test thread are seen by the server's
        // handler thread.
        AtomicReference<String> m3u = new AtomicReference<>("#EXTM3U\nhttp://127.0.0.1:1/a\nhttp://127.0.0.1:1/b\n");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] body = m3u.get().getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The setUp screen is torn down and its queued service starts are cleared, so only the
            // new screen's requests run.
            controller.pause().stop().destroy();
            shadowOf(app).clearStartedServices();
            // Clearing first drops arrays left by earlier tests; the new screen then sees one
            // entry of type playlist pointing at the served m3u.
            SectionData.arrays.clear();
            SectionData.arrays.put(resource("_track_files", "array"),
                    new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u"});
            SectionData.arrays.put(resource("_track_titles", "array"), new String[] {"Radio Hantu"});
            SectionData.arrays.put(resource("_track_descriptions", "array"), new String[] {"Siaran langsung"});
            SectionData.arrays.put(resource("_track_types", "array"), new String[] {"playlist"});
            controller = Robolectric.buildActivity(type).setup();
            screen = controller.get();
            settle();
            // The playlist entry expands into the two addresses in the m3u, and the expanded rows
            // carry the entry's title.
            assertEquals(2, rowCount());
            assertEquals("Radio Hantu", text(row(1), R.id.row_title));

            // The refresh option appears once the list holds an expanding playlist.
            assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
            // Serving a third address and refreshing must reload the list into three rows.
            m3u.set("#EXTM3U\nhttp://127.0.0.1:1/a\nhttp://127.0.0.1:1/b\nhttp://127.0.0.1:1/c\n");
            option(R.id.refresh);
            settle();
            assertEquals(3, rowCount());

            // Stopping and restarting the screen must make it ask the playlist manager to load
            // again; clearing handled first keeps only the intents from the restart.
            controller.pause().stop();
            settle();
            handled.clear();
            controller.restart().resume();
            settle();
            assertTrue(handled.contains(PACKAGE + section + ".PlaylistManager.action.LOAD"));
            assertEquals(3, rowCount());
        } finally {
            SectionData.arrays.clear();
            server.stop(0);
        }
    }

    @Test
    @Config(shadows = SectionData.class)
    public void trackInfoAskedInAnExpandingListIsShownAfterARotationBeforeTheListLoads() throws Exception {
        // The shipped file array is read before the map is filled, so the first entry stays a
        // bundled asset while the second is a playlist that has not loaded yet.
        controller.pause().stop().destroy();
        String[] files = app.getResources().getStringArray(resource("_track_files", "array"));
        SectionData.arrays.put(resource("_track_files", "array"), new String[] {files[0], "http://127.0.0.1:1/list.m3u"});
        SectionData.arrays.put(resource("_track_titles", "array"), new String[] {titles[0], "Radio Hantu"});
        SectionData.arrays.put(resource("_track_descriptions", "array"), new String[] {"", ""});
        SectionData.arrays.put(resource("_track_types", "array"), new String[] {"asset", "playlist"});
        try {
            controller = Robolectric.buildActivity(type).setup();
            screen = controller.get();
            settle();
            // Info is asked for without runServices, so the info work is still pending when the
            // screen is recreated.
            RoboMenuItem info = new RoboMenuItem(0);
            info.setGroupId(6);
            screen.onContextItemSelected(info);
            controller.recreate();
            screen = controller.get();
            // Robolectric keeps no managed dialogs across a recreate: the framework would restore
            // the progress dialog here, through the same create and prepare.
            screen.showDialog(3);
            settle();
            // After settling, the dialog shows the bundled track's title.
            assertEquals(titles[0], text(trackInfo().getWindow().getDecorView(), R.id.title_text));
        } finally {
            SectionData.arrays.clear();
        }
    }

    @Test
    public void shareSendsTheNowPlayingText() throws Exception {
        // Group 4 on row 1 starts an ACTION_SEND naming that row's title, even though nothing is
        // playing.
        contextItem(4, 1);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to " + titles[1], shared.getStringExtra(Intent.EXTRA_TEXT));

        row(0).performClick();
        runServices();
        // The share option names the now-playing track instead.
        option(R.id.share);
        assertEquals("Listening to " + titles[0], shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsStopPlaybackAndRefreshIsOnlyForExpandingPlaylists() throws Exception {
        row(0).performClick();
        runServices();
        // Stop leaves the play button showing.
        option(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // With nothing current, going to the current track only shows the no-current-track toast.
        option(R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.stop));
        // Refresh is absent for the shipped list, which has no expanding playlist.
        assertNull(menu.findItem(R.id.refresh));
    }
}
