/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, and reports
 * each outcome by broadcast. onHandleIntent dispatches on the intent action: LOAD reads a file
 * through loadPlaylist with an age limit, EXPAND rebuilds currentPlaylist from string-array
 * resources and may then call savePlaylist, and SAVE writes currentPlaylist. Every status change
 * goes through setStatus, which keeps it in a field and persists it to shared preferences, so the
 * static helpers such as getStatus and isLoadingOrExpanding can read it without a service
 * instance. CANCEL is acted on in onStartCommand, which runs on the main thread, so it can stop a
 * loader or builder that the worker thread is still running.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio126905_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by outside callers through getCurrentPlaylist and
     * setCurrentPlaylist; EXPAND and SAVE read it, and a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel it on the main thread while
     * onHandleIntent replaces it on the worker thread; it holds whichever reader or writer ran
     * last.
     */
    private volatile Playlist.PlaylistFile fileLoader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent; checked after a load and both before and after an expand.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast report it, and cancellation code checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public Audio126905_PlaylistManager() {
        super("Audio126905_PlaylistManager");
    }

     static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file opens without failing or being cancelled and is young
     * enough; otherwise it returns null and leaves STALE, ERROR_LOADING or NOT_FOUND as the
     * status. A cancelled open changes no status. A max age of zero or less turns the age check
     * off.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMilliSecs) {
        Playlist playlist = null;
        long fileAge;

        fileLoader = new Playlist.PlaylistFile();

        if (fileLoader != null) {
            try {
                // Taken before open, so time spent opening the file does not count toward its age.
                long currentTimeMilliSecs = System.currentTimeMillis();
                fileLoader.open(this, filename);

                if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
                    fileAge = currentTimeMilliSecs - fileLoader.timestamp;

                    // Example with the default limit of 86400000: a timestamp 25 hours old gives
                    // fileAge 90000000, which is over the limit, so the result is STALE and null.
                    // A timestamp in the future gives a negative age and is also treated as stale.
                    if (maxFileAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxFileAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileLoader.hasFailed()) {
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
     * Reads the status persisted by setStatus and returns UNKNOWN when none has been stored.
     * Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager", MODE_PRIVATE);
        String statusName;
        
        if (settings != null) {
            if (settings.contains("STATUS")) {
                statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                newStatus = PlaylistStatus.valueOf(statusName);
            }
        }
        return newStatus;
    }

    /**
     * Replaces the shared playlist directly; no status change and no broadcast.
     */
    static void setCurrentPlaylist(Playlist loadedPlaylist) {
        currentPlaylist = loadedPlaylist;
    }

    /**
     * A null playlist, or a null or empty filename, yields ERROR_SAVING plus an error broadcast.
     * Otherwise the status goes SAVING, then SAVED, and a PLAYLIST_SAVED broadcast carries the
     * filename; an IOException turns this into ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        Intent resultIntent;

        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces fileLoader with the writer. Because the status is now SAVING, the cancel
            // paths in onStartCommand and onDestroy leave this writer alone.
            fileLoader = new Playlist.PlaylistFile(playlistToSave);

            if (fileLoader != null) {
                try {
                    fileLoader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    resultIntent = new Intent();
                    resultIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(resultIntent);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * The field is updated before the preferences, so a broadcastError that follows reports the
     * new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        
        status = newStatus;
        settings = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager", MODE_PRIVATE);
        
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit(); // Update synchronically
            }
        }
    }
    
    /**
     * The status extra comes from the field, so callers set the status first. The filename and id
     * extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent resultIntent = new Intent();
        
        resultIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null) {
            resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(resultIntent);
    }
    
     /**
      * Reads the persisted status, so any component with a context can call it.
      */
     static boolean isExpanding(ContextWrapper context) {
        boolean isExpanding = false;
        PlaylistStatus stat;
        
        stat = getStatus(context);
        if (stat != null) {
            isExpanding = (stat == PlaylistStatus.EXPANDING);
        }
        
        return isExpanding;
    }

     /**
      * EXPANDING counts as loading here, as well as in isSavingOrExpanding.
      */
     static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean isLoading = false;
        PlaylistStatus stat;
        
        stat = getStatus(context);
        if (stat != null) {
            isLoading = (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
        }
        
        return isLoading;
    }

     static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean isSaving = false;
        PlaylistStatus stat;
        
        stat = getStatus(context);
        if (stat != null) {
            isSaving = (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
        }
        
        return isSaving;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The file operation is cancelled only when the status is not SAVING, so a write already
        // in progress is left to finish.
        if (status != PlaylistStatus.SAVING && fileLoader != null) {
            if (fileLoader.isRunning() || fileLoader.isPending()) {
                // Cancel the file operation, unless the file is being saved.
                fileLoader.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String dataString;
        String expPlaylistFile;
        String expPlaylistID;
        long maxFileAgeMilliSecs;
        
        if (workIntent != null) {
            Resources res;
            Intent resultIntent;

            dataString = workIntent.getAction();

            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.LOAD".equals(dataString)) {
                setStatus(PlaylistStatus.LOADING);
                expPlaylistFile = workIntent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is one day.
                maxFileAgeMilliSecs = workIntent.getLongExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (expPlaylistFile == null || "".equals(expPlaylistFile)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(expPlaylistFile, null);
                } else {
                    Playlist loadedPlaylist;

                    loadedPlaylist = loadPlaylist(expPlaylistFile, maxFileAgeMilliSecs);

                    //After loading/getting the playlist the user may have emitted a cancell event
                    if (!cancelled && (fileLoader == null || !fileLoader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            resultIntent = new Intent();
                            if (loadedPlaylist != null) {
                                resultIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = loadedPlaylist;
                                resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", expPlaylistFile);
                                sendBroadcast(resultIntent);
                            }
                        } else {
                            resultIntent = new Intent();
                            resultIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status that loadPlaylist left, such as STALE or
                            // NOT_FOUND, so receivers can tell why no playlist arrived.
                            resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
                            resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", expPlaylistFile);
                            sendBroadcast(resultIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(expPlaylistFile, null);
                    }
                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.EXPAND".equals(dataString)) {
                // Expand the current playlist with the tracks from the string array resources named in the intent.
                Playlist itemsPlaylist = null;
                String[] filesArray;
                String[] titlesArray;
                String[] descriptionsArray;
                String[] trackTypesArray;
                boolean saveAfterExpandingRequested;
                int filesResIDNumber;
                int titlesResIDNumber;
                int descriptionsResIDNumber;
                int trackTypesResIDNumber;

                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on the playlist already in memory. When it is null, the final
                // else branch reports ERROR_EXPANDING with no id.
                itemsPlaylist = currentPlaylist;

                if (itemsPlaylist != null) {
                    // Captured up front because itemsPlaylist may be set to null later, and the
                    // error broadcasts still need the id.
                    expPlaylistID = itemsPlaylist.id;

                    // A missing extra defaults to resource id 0.
                    filesResIDNumber = workIntent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResIDNumber = workIntent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResIDNumber = workIntent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResIDNumber = workIntent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    expPlaylistFile = workIntent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off even when it was requested. A null
                    // filename passes this check, and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpandingRequested = ("".equals(expPlaylistFile))? false : workIntent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, itemsPlaylist.id);
                        itemsPlaylist = null;
                    } else {
                        if (itemsPlaylist != null) {
                            res = this.getResources();

                            if (res != null) {
                                // The builder starts from the id and name, plus the four metadata
                                // fields copied below; its tracks come from the four resource
                                // arrays.
                                expander = new Playlist.PlaylistBuilder(itemsPlaylist.id, itemsPlaylist.name);

                                if (expander != null) {
                                    filesArray = res.getStringArray(filesResIDNumber);
                                    titlesArray = res.getStringArray(titlesResIDNumber);
                                    descriptionsArray = res.getStringArray(descriptionsResIDNumber);
                                    trackTypesArray = res.getStringArray(trackTypesResIDNumber);
                                    expander.author = itemsPlaylist.author;
                                    expander.link = itemsPlaylist.link;
                                    expander.description = itemsPlaylist.description;
                                    expander.image = itemsPlaylist.image;

                                    itemsPlaylist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                                } else {
                                    itemsPlaylist = null;
                                }
                            } else {
                                itemsPlaylist = null;
                            }
                        }
                    }

                    // The expander's own cancel flag decides here; a cancel before the build has
                    // already been reported and set itemsPlaylist to null.
                    if (expander == null || !expander.isCancelled()) {
                        // A null result without a cancel means the resources or builder were
                        // unavailable. A null result after a cancel was already reported in the
                        // cancelled branch above.
                        if (itemsPlaylist == null && !cancelled) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, expPlaylistID);
                        } else if (itemsPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (itemsPlaylist != null) {
                                resultIntent = new Intent();
                                resultIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = itemsPlaylist;
                                resultIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", itemsPlaylist.id);
                                sendBroadcast(resultIntent);
                            }

                            // The save runs after the EXPANDED broadcast, so receivers get
                            // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                            if (saveAfterExpandingRequested) {
                                savePlaylist(itemsPlaylist, expPlaylistFile);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expPlaylistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.SAVE".equals(dataString)) {
                // SAVING is set before the filename is read, so a CANCEL arriving during the write
                // does not cancel it; savePlaylist sets SAVING again when its arguments are valid.
                setStatus(PlaylistStatus.SAVING);
                expPlaylistFile = workIntent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, expPlaylistFile);
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.CANCEL".equals(dataString)) {
                //Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action;
            
            action = intent.getAction();
            
            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                
                if (status != PlaylistStatus.SAVING && fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // onDestroy repeats the same cancellation checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
