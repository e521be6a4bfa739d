/*
 * Runs playlist jobs one at a time on a background service: loading a saved playlist file within
 * an age limit, expanding the current playlist with tracks from four string-array resources, and
 * saving it to a file. Each job writes its progress to a shared preferences entry, so other
 * components can poll it through the static status helpers. Each job also reports its outcome as a
 * broadcast whose extras give the file name, status or playlist id. A loaded or expanded result
 * goes into a static field that receivers read after the broadcast. A CANCEL intent is acted on as
 * it arrives in onStartCommand, flagging the running job instead of waiting in the queue.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio153416_PlaylistManager extends IntentService
{

    private static final String CLASS_NAME = "Audio153416_PlaylistManager";
    private static final String PREF_NAME = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager";
    /**
     * Shared by all instances and by other classes through the static getter and setter, so it
     * outlives any one service instance. Within this class it is replaced only after a load or
     * expansion succeeds, just before that broadcast is sent.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile. Nothing in this class resets it, so it stays set for the rest of this
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * These two fields hold the job in progress, so a CANCEL or onDestroy on the main thread can
     * reach it. Each is replaced when a new load, save or expansion starts.
     */
    private volatile Playlist.PlaylistBuilder expander;
    private volatile Playlist.PlaylistFile storage;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
     * broadcast send its name, so the status must be set before those calls.
     */
    private volatile PlaylistStatus status;

    public Audio153416_PlaylistManager()
    {
        // The name given to IntentService labels its worker thread. The UNKNOWN status here is in
        // memory only, and the saved preference is left as it was.
        super(CLASS_NAME);
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    private Playlist loadPlaylist(String fileName, long maxAge)
    {
        Playlist playlist = null;
        storage = new Playlist.PlaylistFile();
        if(storage != null)
            try
            {
                // The time is taken before the file is opened, so age is measured from the start
                // of the load. With the default limit of 86400000 ms, a copy saved 10 hours
                // earlier has age 36000000 and is read as FRESH. One saved 30 hours earlier is
                // STALE, and null is returned.
                long now = System.currentTimeMillis();
                storage.open(this, fileName);
                // If storage was cancelled without failing, no status is written here and null is
                // returned.
                if(!storage.isCancelled() && !storage.hasFailed())
                {
                    long age = now - storage.timestamp;
                    // A non-positive max age accepts any saved copy
                    if(maxAge <= 0L || age >= 0L && age <= maxAge)
                    {
                        playlist = storage.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else
                if(storage.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch(FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so its catch must come
                // first. A missing file gives NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper context)
    {
        // A missing entry yields UNKNOWN. A stored name that matches no PlaylistStatus constant
        // makes valueOf throw IllegalArgumentException.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if(preferences != null && preferences.contains("STATUS"))
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName)
    {
        // Null or empty input never reaches storage and is reported as ERROR_SAVING, with whatever
        // file name was given.
        if(playlist == null || fileName == null || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistFile(playlist);
        if(storage == null)
            return;
        try
        {
            storage.write(this, fileName);
            // SAVED is stored before the success broadcast, so a receiver calling getStatus
            // already sees it.
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(intent);
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // Reached only when write throws, because the success path returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Each status change goes both to the field and to the preferences entry read by getStatus.
     * commit writes synchronously, so the value is stored before the job moves on.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before the call, such as NOT_FOUND or CANCELLED_LOADING. The
        // file name and playlist id extras are added only when non-null.
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null)
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", fileName);
        if(playlistId != null)
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        boolean result = false;
        if(getStatus(context) == PlaylistStatus.EXPANDING)
            result = true;
        return result;
    }

    /**
     * EXPANDING counts as loading here, and as saving in isSavingOrExpanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        // Starts true and is cleared unless the saved status is LOADING or EXPANDING.
        // isSavingOrExpanding below does the same with SAVING.
        boolean result = true;
        PlaylistStatus current = getStatus(context);
        if(current != PlaylistStatus.LOADING && current != PlaylistStatus.EXPANDING)
            result = false;
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        boolean result = true;
        PlaylistStatus current = getStatus(context);
        if(current != PlaylistStatus.SAVING && current != PlaylistStatus.EXPANDING)
            result = false;
        return result;
    }

    public void onCreate()
    {
        super.onCreate();
    }

    public void onDestroy()
    {
        // storage is left alone while the status is SAVING, so a save in progress is not flagged
        // as cancelled.
        if(status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
            storage.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String action = intent.getAction();
            // LOAD needs a non-empty file name. It ends in PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED
            // with the status loadPlaylist set, or an error broadcast when cancelled or when the
            // name is missing.
            if("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // The default maximum age of 86400000 ms is 24 hours.
                // Passing zero or less accepts a saved copy of any age.
                long maxAge = intent.getLongExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(fileName != null && !"".equals(fileName))
                {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Any one of three cancel signals discards the result, even a playlist already
                    // read, and reports CANCELLED_LOADING.
                    if(!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            if(playlist != null)
                            {
                                Intent loaded = new Intent();
                                loaded.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast, so receivers
                                // can fetch it with getCurrentPlaylist.
                                currentPlaylist = playlist;
                                loaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(loaded);
                            }
                        } else
                        {
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the status is the one loadPlaylist left, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            notLoaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
                            notLoaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(notLoaded);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else
            if("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the playlist loaded earlier. With none, it ends at once as
                // ERROR_EXPANDING with no id.
                Playlist current = currentPlaylist;
                if(current != null)
                {
                    String playlistId = current.id;
                    // Four parallel string-array resource ids, each read with a default of 0 when
                    // absent.
                    int filesResId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Saving is considered only for a non-empty name. A null name still passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    if(!"".equals(saveFileName))
                        saveAfterExpanding = intent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                    } else
                    if(current != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            // The builder starts from the current id and name, and gets its
                            // description, link, author and image before the tracks are added.
                            expander = new Playlist.PlaylistBuilder(current.id, current.name);
                            if(expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = current.description;
                                expander.link = current.link;
                                expander.author = current.author;
                                expander.image = current.image;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after building, so a cancel that arrives during the build discards
                    // the result.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else
                    if(expanded != null)
                    {
                        // EXPANDED is stored and broadcast before any save. savePlaylist then
                        // moves the status on to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expanded != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            expandedIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            sendBroadcast(expandedIntent);
                        }
                        if(saveAfterExpanding)
                            savePlaylist(expanded, saveFileName);
                    } else if(!cancelled)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.SAVE".equals(action))
            {
                // Saves whatever playlist is current. With none loaded or expanded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is handled here on the main thread, ahead of the queue, so it can reach a job
        // already running on the worker thread. A save in progress is not flagged.
        if(intent != null && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(status != PlaylistStatus.SAVING && storage != null)
                storage.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        // The CANCEL intent still joins the queue, where onHandleIntent matches none of its
        // actions and does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
