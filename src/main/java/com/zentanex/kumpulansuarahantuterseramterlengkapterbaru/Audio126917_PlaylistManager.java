package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages a worker thread for loading, expanding, and saving Playlist instances.
 * It sends a broadcast message when a Playlist was loaded, expanded or saved.
 * It can also be stopped or queried to obtain the current playlist status.
 */
public class Audio126917_PlaylistManager extends IntentService {
    // static constants for PlaylistManager SharedPreferences
    static final String PREFS_NAME = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager";
	static final String PREF_STATUS = "STATUS";

    // static constants that describe what can be done
    static final String PLAYLIST_MANAGER = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager";
    static final String ACTION_LOAD = PLAYLIST_MANAGER + ".action.LOAD";
    static final String ACTION_EXPAND = PLAYLIST_MANAGER + ".action.EXPAND";
    static final String ACTION_SAVE = PLAYLIST_MANAGER + ".action.SAVE";
	static final String ACTION_CANCEL = PLAYLIST_MANAGER + ".action.CANCEL";

	// parameter name constants used in intent extras
	static final String EXTRA_PREFIX = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	// broadcast message action strings that indicate response and status
	static final String BROADCAST_PLAYLIST_LOADED =
			PLAYLIST_MANAGER + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			PLAYLIST_MANAGER + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
			PLAYLIST_MANAGER + ".broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            PLAYLIST_MANAGER + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR =
            PLAYLIST_MANAGER + ".broadcast.ERROR";

	/**
	 * The Playlist that was last loaded or expanded, and that is expanded
	 * or saved on request.
	 */
	private static Playlist currentPlaylist = null;

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Reads the status last written by setStatus, so callers can check progress without a running
	 * instance. Returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				// read the stored status
				String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus name, so only names written by setStatus belong under this key.
				status = PlaylistStatus.valueOf(statusStr);
			}
		}

		return status;
	}

	/**
	 * True only while a load or an expansion is in progress according to the stored status; SAVING
	 * does not count.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean loadingOrExpanding = false;

		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.LOADING ||
		    status == PlaylistStatus.EXPANDING) {
			loadingOrExpanding = true;
		}

		return loadingOrExpanding;
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean expanding = false;

		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}

		return expanding;
	}

	/**
	 * True while saving or expanding; expanding counts because an expansion may be followed by a
	 * save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean savingOrExpanding = false;

		PlaylistStatus status = getStatus(context);
		if (status == PlaylistStatus.SAVING ||
		    status == PlaylistStatus.EXPANDING) {
			savingOrExpanding = true;
		}

		return savingOrExpanding;
	}

	/**
     * The current status of this PlaylistManager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reference to the worker for loading and saving playlists.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;

	/**
	 * Reference to the worker for expanding playlists.
	 */
	private volatile Playlist.PlaylistBuilder playlistExpander;

    /**
     * Set by a CANCEL intent on the main thread and read by the worker thread, hence volatile. It
     * is never reset, so every later request handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Names the worker thread.
     */
    public Audio126917_PlaylistManager() {
        super("Audio126917_PlaylistManager");
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    @Override public void onDestroy() {
	    // A running save is deliberately left alone so the file is not left half written; loads
	    // and expansions are stopped.
	    if (status != PlaylistStatus.SAVING &&
            playlistLoader != null &&
            (playlistLoader.isPending() ||
             playlistLoader.isRunning())) {
		    playlistLoader.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
	    }

        if (playlistExpander != null &&
            (playlistExpander.isPending() ||
             playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

	@Override public int onStartCommand(Intent intent,
	                                    int flags,
	                                    int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
		// effect at once instead of waiting behind the request the worker is handling.
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (status != PlaylistStatus.SAVING && playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still queued and later reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Called from a background thread only.
     *
     * Carries out the requested operation (LOAD, EXPAND, or SAVE) and
     * broadcasts the result.
     *
     * @param intent an Intent that defines the operation to carry out.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
	            // Defaults to 24 hours (86,400,000 ms) when the caller gives no limit; a limit of
	            // 0 or less disables the staleness check in loadPlaylist.
	            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
	                    86400000L); // 24 hours in milliseconds

                Playlist playlist = null;
                if (fileName == null ||
                    "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fileName, null);
                } else {
                    // load the playlist
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // a cancelled load is reported as an error instead of a result
                    if (!cancelled &&
                        (playlistLoader == null || !playlistLoader.isCancelled()) &&
                        (playlistExpander == null || !playlistExpander.isCancelled())) {
                        // if loaded call broadcastLoaded
                        if (playlist != null) {
                            broadcastLoaded(playlist, fileName);
						// else call broadcastFailed (error status is already set)
                        } else {
                            // loadPlaylist has already stored STALE, NOT_FOUND or ERROR_LOADING,
                            // and that status goes out with this broadcast.
                            broadcastFailed(fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // the playlist to expand is the one currently held by this manager
                final Playlist playlistToExpand = currentPlaylist;

                String playlistId = null;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.id;
                }

                // having no playlist to expand is an error
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                } else {
                    Playlist playlist = null;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;

                    // A missing file name is null, not "", so it still lets saveAfterExpanding be
                    // read; savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    }

                    // if already cancelled, then we don't need to do any expanding
                    // just broadcast an error stating that it has been cancelled
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();

                        if (res != null) {
                            playlistExpander = new Playlist.PlaylistBuilder(
                                    playlistToExpand.id,
                                    playlistToExpand.name);

                            if (playlistExpander != null) {
                                // Each id defaults to 0 when the extra is absent, and
                                // getStringArray throws Resources.NotFoundException for an id that
                                // does not exist.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                Playlist.PlaylistBuilder expander = playlistExpander;
                                // The expanded playlist inherits the header of the playlist it
                                // came from.
                                expander.author = playlistToExpand.author;
                                expander.description = playlistToExpand.description;
                                expander.image = playlistToExpand.image;
                                expander.link = playlistToExpand.link;

                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // an expansion cancelled while running is reported as cancelled
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcasting also replaces currentPlaylist, so the optional save that
                        // follows writes the expanded playlist.
                        broadcastExpanded(playlist);

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }

                    // must be an error, unless a cancel before expanding was reported above
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist was last loaded or expanded; if there is none,
                // savePlaylist reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled, did not fail and is fresh;
     * otherwise returns null with the outcome left in the stored status.
     */
    private Playlist loadPlaylist(String fileName,
                                  long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistFile();
	    if (playlistLoader != null) {
            try {
                // attempt to load the playlist object
                // any IO problems should result in exceptions
                final long now = System.currentTimeMillis();
                playlistLoader.open(this, fileName);

                // if loaded correctly
                if (!playlistLoader.isCancelled() &&
                    !playlistLoader.hasFailed()) {
                    // check if playlist is stale
                    final long ageMillisecs = now - playlistLoader.timestamp;

                    // a negative age or one above the limit means the playlist is stale
                    if (maxAgeMillisecs > 0 &&
                        (ageMillisecs < 0 ||
                         ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);

                    // else fresh playlist we can use the loaded version
                    } else {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistLoader.hasFailed()) {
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

	private void savePlaylist(Playlist playlist, String fileName) {
		// if playlist store fails then call broadcastError
		// else call broadcastSaved to notify caller of result
		// exceptions will be caught and printed
		if (playlist == null ||
            fileName == null ||
            "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			// Reuses the loader field so that onDestroy sees the save as SAVING and does not
			// cancel it.
			playlistLoader = new Playlist.PlaylistFile(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.write(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
		}
	}

    /**
     * Stores the newStatus in the PlaylistManager SharedPreferences.
     * (static status so that clients do not have to instantiate an
     * instance of this class)
     *
     * @param newStatus the new status for this PlaylistManager.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Kept in the instance as well, so broadcasts can report it without reading the
        // preferences back.
        this.status = newStatus;

        // get private SharedPreferences for this object
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            // get a private editor for this object
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // save the new status
                editor.putString(PREF_STATUS, newStatus.name());
                // commit writes synchronously, so a client calling getStatus immediately
                // afterwards sees the new value.
                editor.commit();
            }
        }

    }

	private void broadcastLoaded(Playlist playlist,
	                             String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

        // currentPlaylist is updated before the broadcast is sent, so receivers that call
        // getCurrentPlaylist get the loaded playlist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, fileName);

		sendBroadcast(intent);
	}

	private void broadcastFailed(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist expandedPlaylist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = expandedPlaylist;
		intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

		sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(intent);
	}

	/**
	 * The file name and playlist id are added only when non-null, so receivers must allow for
	 * either extra being absent.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(intent);
	}
}
