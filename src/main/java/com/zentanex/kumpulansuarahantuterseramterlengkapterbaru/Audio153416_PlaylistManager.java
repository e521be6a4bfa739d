package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one shared playlist. Each outcome is stored as a
 * status in shared preferences and announced by a broadcast. Intents are handled one at a time on
 * a worker thread. CANCEL is acted on in onStartCommand so it does not wait in that queue.
 */
public class Audio153416_PlaylistManager extends IntentService
{

    private static final String CLASS_NAME = "Audio153416_PlaylistManager";
    private static final String PREF_NAME = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager";
    /**
     * Static, so the loaded or expanded playlist outlives this service instance and can be read by
     * other components through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set from onStartCommand on the main thread and read on the worker thread, which is why these
     * fields are volatile.
     */
    private volatile boolean cancelled;
    private volatile com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistBuilder expander;
    private volatile com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistFile storage;
    private volatile PlaylistStatus status;

    public Audio153416_PlaylistManager()
    {
        super(CLASS_NAME);
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the saved playlist only when its header is readable and its age is within l
     * milliseconds; otherwise returns null and records why in the status.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        Playlist playlist = null;
        storage = new com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistFile();
        if(storage != null)
            try
            {
                // The time is taken before the header read, so a slow read does not add to the
                // computed age.
                long l1 = System.currentTimeMillis();
                storage.open(this, s);
                if(!storage.isCancelled() && !storage.hasFailed())
                {
                    // A negative age means the saved timestamp is in the future, and that copy is
                    // treated as stale. For example, with now 1000 and timestamp 1500, the age is
                    // -500.
                    long l2 = l1 - storage.timestamp;
                    // A non-positive max age accepts any saved copy
                    if(l <= 0L || l2 >= 0L && l2 <= l)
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
            catch(FileNotFoundException filenotfoundexception)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Reads the status from shared preferences, so other components see the last state even after
     * this service has stopped. Without a stored value the result is UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences(PREF_NAME, 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name counts as a failed save and is broadcast as an
     * error.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist == null || s == null || "".equals(s))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(s, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        storage = new com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistFile(playlist);
        if(storage == null)
            return;
        try
        {
            // keeps the IOException handler valid for the compiler
            if(false)
                throw (IOException) null;
            storage.write(this, s);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", s);
            sendBroadcast(intent);
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // Only reached when the write throws.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Uses commit rather than apply, so the status is on disk before the broadcast that follows
     * it.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        SharedPreferences sharedpreferences = getSharedPreferences(PREF_NAME, 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("STATUS", playliststatus.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", s1);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        boolean flag = false;
        if(getStatus(contextwrapper) == PlaylistStatus.EXPANDING)
            flag = true;
        return flag;
    }

    /**
     * EXPANDING counts as loading here, and as saving in isSavingOrExpanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        boolean flag = true;
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        if(playliststatus != PlaylistStatus.LOADING && playliststatus != PlaylistStatus.EXPANDING)
            flag = false;
        return flag;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        boolean flag = true;
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        if(playliststatus != PlaylistStatus.SAVING && playliststatus != PlaylistStatus.EXPANDING)
            flag = false;
        return flag;
    }

    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A running save is left alone, so that the file being written is not abandoned halfway.
     */
    public void onDestroy()
    {
        if(status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
            storage.state = com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            String s = intent.getAction();
            if("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.LOAD".equals(s))
            {
                setStatus(PlaylistStatus.LOADING);
                String s1 = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // The default maximum age of 0x5265c00 ms is 86,400,000 ms, which is 24 hours.
                // Passing zero or less accepts a saved copy of any age.
                long l = intent.getLongExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                if(s1 != null && !"".equals(s1))
                {
                    Playlist playlist = loadPlaylist(s1, l);
                    // Checked after the load because onStartCommand can set cancelled, or cancel
                    // storage, while the file is being read.
                    if(!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if(playlist != null)
                        {
                            if(playlist != null)
                            {
                                Intent intent2 = new Intent();
                                intent2.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory("android.intent.category.DEFAULT");
                                // The shared playlist is replaced before the broadcast, so
                                // receivers that call getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;
                                intent2.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", s1);
                                sendBroadcast(intent2);
                            }
                        } else
                        {
                            Intent intent4 = new Intent();
                            intent4.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            // The STATUS extra tells receivers the reason: FRESH with no playlist,
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            intent4.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
                            intent4.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", s1);
                            sendBroadcast(intent4);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(s1, null);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(s1, null);
                }
            } else
            if("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.EXPAND".equals(s))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist1 = currentPlaylist;
                if(playlist1 != null)
                {
                    String s2 = playlist1.id;
                    int i = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    int j = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int k = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int l1 = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String s3 = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                    boolean flag = false;
                    // A null file name passes this check, so the save flag can still be set.
                    // savePlaylist then rejects the null name and reports an error.
                    if(!"".equals(s3))
                        flag = intent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist playlist2 = null;
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist1.id);
                    } else
                    if(playlist1 != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            // Expansion copies the playlist's metadata and builds its tracks from
                            // four string-array resources whose IDs come from the intent.
                            expander = new com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistBuilder(playlist1.id, playlist1.name);
                            if(expander != null)
                            {
                                String as[] = resources.getStringArray(i);
                                String as1[] = resources.getStringArray(j);
                                String as2[] = resources.getStringArray(k);
                                String as3[] = resources.getStringArray(l1);
                                com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistBuilder playlistexpander = expander;
                                playlistexpander.description = playlist1.description;
                                playlistexpander.link = playlist1.link;
                                playlistexpander.author = playlist1.author;
                                playlistexpander.image = playlist1.image;
                                playlist2 = playlistexpander.addTracks(as, as1, as2, as3).build();
                            }
                        }
                    }
                    // Cancellation is checked after expand returns, so a cancelled expansion
                    // reports CANCELLED_EXPANDING even if it produced a playlist.
                    if(expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, s2);
                    } else
                    if(playlist2 != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist2 != null)
                        {
                            Intent intent3 = new Intent();
                            intent3.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent3.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist2;
                            intent3.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                            sendBroadcast(intent3);
                        }
                        // The expanded playlist is broadcast before it is saved, so receivers get
                        // it even if the save fails.
                        if(flag)
                            savePlaylist(playlist2, s3);
                    } else if(!cancelled)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, s2);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.SAVE".equals(s))
            {
                // Set here and again inside savePlaylist. When the playlist or name is invalid, it
                // is overwritten with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME"));
            } else
            {
                "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.CANCEL".equals(s);
            }
        }
    }

    public int onStartCommand(Intent intent, int i, int j)
    {
        // Runs on the main thread as soon as the intent arrives, so it can interrupt work already
        // running in onHandleIntent. The intent is still queued afterwards.
        if(intent != null && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(status != PlaylistStatus.SAVING && storage != null)
                storage.state = com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, i, j);
    }
}
