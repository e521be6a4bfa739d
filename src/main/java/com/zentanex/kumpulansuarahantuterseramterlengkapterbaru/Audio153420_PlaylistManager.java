package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages all the Playlist's lifecycle!
 */
public class Audio153420_PlaylistManager extends IntentService {

    /**
     * The currently loaded/created/saved Playlist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The PlaylistFile used for loading/saving Playlists.
     */
    private volatile Playlist.PlaylistFile playlistFile = null;

    /**
     * The PlaylistExpander instance used to expand a Playlist with full
     * information.
     */
    private volatile Playlist.PlaylistBuilder expander = null;

    /**
     * Whether the current operation has been cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * The current status of the playlist manager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an Audio153420_PlaylistManager instance.
     */
    public Audio153420_PlaylistManager() {
        // The string is the name of the worker thread. All intents are handled one at a time on
        // that single thread.
        super("Audio153420_PlaylistManager");
    }

    /**
     * Returns the current playlist if one is loaded, null otherwise.
     *
     * @return the current playlist object
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the current playlist.
     *
     * @param playlist
     *            The playlist to keep as the current one.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Gets the current PlaylistStatus in effect.
     *
     * @param ctx
     *            A Context to read shared preferences, if this is the context
     *            of the initiating activity.
     *
     * @return The current PlaylistStatus in effect.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name and key must match the ones setStatus writes to, or readers will
        // always see UNKNOWN.
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager",
                MODE_PRIVATE);

        // The status is shared across processes and service instances through preferences, because
        // the static and instance fields are not visible to the activity. If the key is missing,
        // UNKNOWN is kept. valueOf throws if the stored text is not a PlaylistStatus name.
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Returns true if the service is in the PlaylistStatus.EXPANDING state,
     * false otherwise.
     *
     * @param service
     *            The service Context object required to read shared
     *            preferences.
     *
     * @return true if the service is in the PlaylistStatus.EXPANDING state,
     *         false otherwise
     */
    static boolean isExpanding(ContextWrapper service) {

        return getStatus(service) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the service is in the PlaylistStatus.LOADING or
     * PlaylistStatus.EXPANDING states, false otherwise.
     *
     * @param service
     *            The service Context object required to read shared
     *            preferences.
     *
     * @return true if the service is in the LOADING or EXPANDING states, false
     *         otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper service) {

        PlaylistStatus status = getStatus(service);

        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the service is in the PlaylistStatus.SAVING or
     * PlaylistStatus.EXPANDING states, false otherwise.
     *
     * @param service
     *            The service Context object required to read shared
     *            preferences.
     *
     * @return true if the service is in the SAVING or EXPANDING states, false
     *         otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper service) {

        PlaylistStatus status = getStatus(service);

        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads a playlist from disk into memory.
     *
     * @param filename
     *            The filename to load the playlist from.
     * @param maxloadedageinmillisecs
     *            The maximum age that a loaded playlist can have to be
     *            considered fresh (rather than stale).
     *
     * @return A playlist object, if it could be loaded, NULL otherwise.
     */
    private Playlist loadPlaylist(final String filename,
            final long maxloadedageinmillisecs) {
        Playlist playlist = null;

        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                final long currentTimestamp = System.currentTimeMillis();

                playlistFile.open(this, filename);
                // A cancelled open sets no status here; the caller reports the cancellation.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {

                    // Age is measured from the time captured before open(), so the time spent
                    // opening does not count toward it. For example, a file modified 90,000,000 ms
                    // ago with the default limit of 86,400,000 ms is STALE and is not read.
                    long age = currentTimestamp - playlistFile.timestamp;

                    // A limit of zero or less turns off the freshness check. A negative age means
                    // the file's timestamp is in the future, and such a file counts as stale
                    // rather than fresh.
                    if (maxloadedageinmillisecs <= 0
                            || (age >= 0 && age <= maxloadedageinmillisecs)) {

                        playlist = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to be told apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sets and saves the state of the playlist manager in shared preferences.
     *
     * @param status
     *            The new status to assign to the playlist manager.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager",
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() is synchronous, so the status is on disk before any broadcast that
                // follows, and a receiver calling getStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an ERROR broadcast with the current status, and optionally a
     * filename and/or adhoc playlist id associated with the error.
     *
     * @param filename
     *            The filename to include in the broadcast, if any
     * @param adhocplaylistid
     *            The adhoc playlist id to include in the broadcast, if any
     */
    private void broadcastError(String filename, String adhocplaylistid) {
        Intent broadcast = new Intent();

        broadcast
                .setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra holds the status at the time of sending, so callers must call setStatus
        // before broadcastError.
        broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS",
                status.name());

        if (filename != null)
            broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",
                    filename);

        if (adhocplaylistid != null)
            broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID",
                    adhocplaylistid);

        sendBroadcast(broadcast);
    }

    /**
     * Saves a playlist to disk from memory.
     *
     * @param playlist
     *            The playlist to save.
     * @param filename
     *            The filename to save the playlist to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean broadcasterror = false;

        // A null playlist or an empty or null filename is reported as ERROR_SAVING without
        // touching any file.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    // If the write throws, the status stays SAVING until the error branch below
                    // replaces it with ERROR_SAVING.
                    playlistFile.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();

                    broadcast
                            .setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",
                            filename);

                    sendBroadcast(broadcast);

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    broadcasterror = true;
                }
            }
        } else {
            broadcasterror = true;
        }

        if (broadcasterror) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        // A save in progress is left alone so that the file on disk is not left half written. Only
        // loads that are pending or running are cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * When the IntentService receives an Intent, it calls this method from the
     * worker thread with the Intent as the parameter. When this method ends,
     * IntentService will dispose the service gracefully.
     *
     * Accepted Intents are:
     * <li>One of the PlaylistManager LOAD, EXPAND or SAVE actions</li> and
     * optionally:
     * <li>A String PlaylistManager.extra.FILENAME</li>
     * <li>A long PlaylistManager.extra.MAX_AGE_MILLISECS type age</li>
     * <li>The int resource ids of the track files, titles, descriptions and
     * types used for expanding</li>
     * <li>An boolean PlaylistManager.extra.SAVE_AFTER_EXPANDING flag
     * indicating whether to save the newly expanded playlist to disk too</li>
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.LOAD"
                    .equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent
                        .getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86,400,000 ms, which is 24 hours.
                final long maxloadedageinmillisecs = intent
                        .getLongExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    final Playlist playlist = loadPlaylist(filename,
                            maxloadedageinmillisecs);

                    // Cancellation is checked before the result is looked at, so a playlist that
                    // was read just before a CANCEL arrived is thrown away instead of being
                    // published.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist == null) {
                        Intent broadcast = new Intent();

                        broadcast
                                .setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",
                                filename);

                        sendBroadcast(broadcast);
                    } else if (playlist != null) {
                        Intent broadcast = new Intent();

                        broadcast
                                .setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // The current playlist is replaced before the broadcast is sent, so a
                        // receiver calling getCurrentPlaylist() already sees the new playlist.
                        currentPlaylist = playlist;

                        broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",
                                filename);

                        sendBroadcast(broadcast);
                    }

                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean broadcasterror = false;
                // The shared playlist is read once into a local, so the whole expand works on one
                // object even if setPlaylist replaces the static meanwhile.
                Playlist currentplaylist = Audio153420_PlaylistManager.currentPlaylist;
                Playlist playlist = null;

                if (currentplaylist == null) {
                    broadcasterror = true;
                } else {
                    // The id is captured before expanding so that error broadcasts still name the
                    // original playlist when the expand produces nothing.
                    final String adhocplaylistid = currentplaylist.id;
                    // A missing resource id defaults to 0. getStringArray(0) throws
                    // Resources.NotFoundException, which is not caught here, so callers must
                    // supply all four ids.
                    final int filesresid = intent
                            .getIntExtra(
                                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID",
                                    0);
                    final int titlesresid = intent
                            .getIntExtra(
                                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID",
                                    0);
                    final int descriptionsresid = intent
                            .getIntExtra(
                                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                    0);
                    final int tracktypesresid = intent
                            .getIntExtra(
                                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    0);
                    final String filename = intent
                            .getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                    // A missing FILENAME is null and passes this check, so a null filename with
                    // the flag set leads savePlaylist to report ERROR_SAVING.
                    final boolean saveafterexpanding = !"".equals(filename)
                            && intent
                                    .getBooleanExtra(
                                            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentplaylist.id);
                    } else if (currentplaylist == null) {
                        // Nothing to do
                    } else {
                        final Resources resources = getResources();

                        if (resources == null) {
                            // Nothing to do
                        } else {
                            expander = new Playlist.PlaylistBuilder(
                                    currentplaylist.id,
                                    currentplaylist.name);
                            if (expander == null) {
                                // Nothing to do
                            } else {
                                final String[] files = resources
                                        .getStringArray(filesresid);
                                final String[] titles = resources
                                        .getStringArray(titlesresid);
                                final String[] descriptions = resources
                                        .getStringArray(descriptionsresid);
                                final String[] tracktypes = resources
                                        .getStringArray(tracktypesresid);

                                expander.author = currentplaylist.author;
                                expander.description = currentplaylist.description;
                                expander.image = currentplaylist.image;
                                expander.link = currentplaylist.link;
                                playlist = expander.addTracks(files, titles,
                                        descriptions, tracktypes).build();
                            }
                        }
                    }

                    // The expander's own cancellation is checked before its result is used, so a
                    // partly built playlist is never published.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, adhocplaylistid);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcast = new Intent();

                            broadcast
                                    .setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // As with LOAD, the static playlist is replaced before the broadcast,
                            // so receivers can read the expanded playlist at once.
                            currentPlaylist = playlist;

                            broadcast.putExtra(
                                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);

                            sendBroadcast(broadcast);
                        }

                        // The save happens after EXPANDED has been broadcast, so the status moves
                        // on through SAVING to SAVED or ERROR_SAVING and each step sends its own
                        // broadcast.
                        if (saveafterexpanding)
                            savePlaylist(playlist, filename);
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, adhocplaylistid);
                    }
                }

                // This is reached only when no playlist was loaded. The error carries neither a
                // filename nor a playlist id.
                if (broadcasterror) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // SAVING is set before the call so that onDestroy will not cancel the write.
                // savePlaylist sets the same status again.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    /**
     * The system calls this method when another component, such as an activity,
     * requests that the service be started, by calling startService().
     *
     * A PlaylistManager CANCEL action cancels the running operation and stops
     * the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // CANCEL is handled here on the calling thread instead of in onHandleIntent, because
        // IntentService queues intents and a CANCEL would otherwise wait behind the very operation
        // it is meant to stop. The intent is still passed to super, so it is queued too, but
        // onHandleIntent matches no action for it and does nothing.
        if (intent != null
                && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.CANCEL"
                        .equals(intent.getAction())) {

            // This flag is never reset, so once set it stays true for the rest of this service
            // instance and every later LOAD or EXPAND it handles reports a cancellation.
            this.cancelled = true;

            if (status != PlaylistStatus.SAVING && playlistFile != null) {
                // The loader is cancelled by writing its state directly. A load in progress
                // notices this through isCancelled() and onHandleIntent then reports
                // CANCELLED_LOADING.
                playlistFile.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf() with no start id stops the service even if other intents are still
            // queued, and onDestroy then cancels any loader or expander that is still working.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
