/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a saved playlist file and
 * accepts it only if it is younger than a max age. EXPAND rebuilds the current playlist with
 * tracks taken from four string-array resources, and SAVE writes the current playlist to a file.
 * Results go out as broadcasts carrying the file name, playlist id or status name. The loaded or
 * expanded playlist sits in a static field that EXPAND and SAVE read, so they need a playlist
 * already placed there. Each step writes its status to shared preferences for the static isX
 * helpers, and CANCEL is acted on in onStartCommand so it can flag work that onHandleIntent is
 * still running.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio126910_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.CANCEL";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before widening to long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.ERROR";
    /**
     * Name of the shared preferences file whose "STATUS" key holds the last PlaylistStatus name.
     */
    public static final String PREFERENCES_KEY =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager";

    private static final String EXTRA_PARAM_FILENAME =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PARAM_PLAYLIST_ID =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_PARAM_STATUS =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PARAM_FILES_RES_ID =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_PARAM_TITLES_RES_ID =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PARAM_TRACK_TYPES_RES_ID =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING =
            "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent reads and writes them on the worker thread. playlistFile and playlistBuilder
     * hold the job in progress so a cancel can reach it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile boolean cancelRequested = false;

    /**
     * Static, so the playlist outlives a single service instance and can be read by other classes
     * in the package between intents.
     */
    private static Playlist currentPlaylist = null;

    public Audio126910_PlaylistManager() {
        super("Audio126910_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status, so callers need only a Context and not a running service. It
     * returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
     * stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(
                        preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Updates both the in-memory copy, used in broadcasts and cancel checks, and the persisted
     * copy read by getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences =
                this.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so a getStatus call made right after this returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * This and the two helpers below test only the persisted status, not whether the service is
     * actually running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when the file opens cleanly and passes the age check, and sets
     * FRESH in that case. Otherwise it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING
     * in status. A cancelled open that did not fail leaves status at LOADING for the caller to
     * handle.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();

        if (playlistFile != null) {
            try {
                // The time is taken before open, so time spent opening does not count toward the
                // file's age.
                long timeCurrentMillisecs = System.currentTimeMillis();
                playlistFile.open(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Example: with the one-day default, a timestamp 100,000,000 ms old gives
                    // timeDiff > 86,400,000, so the file is marked STALE and never read. A
                    // timestamp in the future gives a negative timeDiff and is also STALE.
                    long timeDiff = timeCurrentMillisecs - playlistFile.timestamp;

                    // A non-positive max age accepts a playlist file of any age
                    if (maxAgeMillisecs > 0 && (timeDiff < 0 || timeDiff > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sets SAVED and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or empty
     * filename, or an IOException from write all fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new Playlist.PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();

                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_PARAM_FILENAME, filename);

                this.sendBroadcast(intent);
                // Returning here is what keeps a successful save from reaching the ERROR_SAVING
                // lines below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Sends the current in-memory status name, so callers set the failing status before calling.
     * The filename and id extras are added only when they are non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        }

        this.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks in-flight file and builder work cancelled when the service is torn down. The file is
     * left alone while status is SAVING, so a write in progress is not cut short.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
        }

        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents here one at a time on its worker thread, so a LOAD,
        // EXPAND and SAVE never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // Without the extra, the one-day default applies; a value of zero or less accepts
                // any age.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the result, so even a fully read playlist is
                    // dropped if a cancel arrived meanwhile.
                    if (cancelRequested || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before the broadcast, so receivers that
                            // call getCurrentPlaylist see the new one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);

                            this.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);

                        this.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Needs a playlist in the static field, normally from an earlier LOAD; with none,
                // the else branch reports ERROR_EXPANDING with a null id.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = getCurrentPlaylist();
                String currentPlaylistId = null;

                if (playlist != null) {
                    currentPlaylistId = playlist.id;

                    // A missing resource-id extra comes back as 0, which is not a valid id for
                    // getStringArray.
                    final int fileListResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
                    final int titleListResId = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
                    final int descListResId = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
                    final int typeListResId = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // "".equals(filename) is false for a null filename, so a null name with the
                    // flag set still leads to savePlaylist, which then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = ((!"".equals(filename))
                            && intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before the build starts is reported here, and the
                    // !cancelRequested test further down stops a second error broadcast.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                    } else if (playlist != null) {
                        Resources resources = this.getResources();

                        if (resources != null) {
                            // The builder is kept in a field so onStartCommand or onDestroy can
                            // cancel it while addTracks or build runs.
                            playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (playlistBuilder != null) {
                                String[] fileList = resources.getStringArray(fileListResId);
                                String[] titleList = resources.getStringArray(titleListResId);
                                String[] descList = resources.getStringArray(descListResId);
                                String[] typeList = resources.getStringArray(typeListResId);

                                // Metadata is copied from the current playlist; only the track
                                // list comes from the resource arrays.
                                playlistBuilder.author = playlist.author;
                                playlistBuilder.image = playlist.image;
                                playlistBuilder.description = playlist.description;
                                playlistBuilder.link = playlist.link;
                                expandedPlaylist = playlistBuilder
                                        .addTracks(fileList, titleList, descList, typeList)
                                        .build();
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    }

                    // A cancelled build takes precedence over any playlist it may have returned.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, expandedPlaylist.id);

                            this.sendBroadcast(broadcastIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so status then moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelRequested) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself. Setting it here also covers a null
                // playlist or filename before savePlaylist turns it into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread before the intent is queued, which lets
            // CANCEL flag work that onHandleIntent is busy with instead of waiting behind it in
            // the queue.
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;

                // Same rule as onDestroy: a save in progress is not marked cancelled, but a
                // builder is cancelled in any state.
                if (status != PlaylistStatus.SAVING && playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                this.stopSelf();
            }
        }

        // super queues the intent for onHandleIntent, including CANCEL, which is a no-op there.
        return super.onStartCommand(intent, flags, startId);
    }
}
