/*
 * A background service that does three things: it loads a playlist from a named file, it expands
 * the current playlist with tracks taken from string-array resources, and it saves the current
 * playlist to a file. Each outcome is reported as a broadcast. Requests run one at a time on the
 * worker thread in onHandleIntent. Cancel requests are caught in onStartCommand on the main
 * thread, so the flags and the file or builder objects they touch are volatile. The static current
 * playlist carries results between requests, so expand and save act on whatever an earlier load or
 * expand left there. Every status change is also written to private SharedPreferences, where
 * getStatus and the is… helpers read it.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio126903_PlaylistManager extends IntentService {	
	public static final String _INTENT_ACTION_PREFIX =
		"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.action";
	public static final String _INTENT_EXTRA_PREFIX =
		"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra";
	public static final String _BROADCAST_ACTION_PREFIX =
		"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.broadcast";	
	/**
	 * Request actions. Any other action, or a null intent, is ignored by onHandleIntent.
	 */
	public static final String ACTION_EXPAND = _INTENT_ACTION_PREFIX+".EXPAND";
	public static final String ACTION_LOAD = _INTENT_ACTION_PREFIX+".LOAD";
	public static final String ACTION_SAVE = _INTENT_ACTION_PREFIX+".SAVE";
	public static final String ACTION_CANCEL = _INTENT_ACTION_PREFIX+".CANCEL";
	public static final String EXTRA_STATUS = _INTENT_EXTRA_PREFIX+".STATUS";
	public static final String EXTRA_FILENAME = _INTENT_EXTRA_PREFIX+".FILENAME";
	public static final String EXTRA_PLAYLIST_ID = _INTENT_EXTRA_PREFIX+".PLAYLIST_ID";
	// ACTION_LOAD extras
	public static final String EXTRA_MAX_AGE_MILLISECS = _INTENT_EXTRA_PREFIX+".MAX_AGE_MILLISECS";
	// ACTION_EXPAND extras
	public static final String EXTRA_SAVE_AFTER_EXPANDING = _INTENT_EXTRA_PREFIX+".SAVE_AFTER_EXPANDING";
	/**
	 * Resource ids of the string arrays read by ACTION_EXPAND; a missing extra defaults to 0.
	 */
	public static final String EXTRA_FILES_RES_ID = _INTENT_EXTRA_PREFIX+".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = _INTENT_EXTRA_PREFIX+".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = _INTENT_EXTRA_PREFIX+".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = _INTENT_EXTRA_PREFIX+".TRACK_TYPES_RES_ID";	
	/**
	 * Every result broadcast carries CATEGORY_DEFAULT, so receivers must accept that category.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = _BROADCAST_ACTION_PREFIX+".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = _BROADCAST_ACTION_PREFIX+".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = _BROADCAST_ACTION_PREFIX+".PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = _BROADCAST_ACTION_PREFIX+".PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = _BROADCAST_ACTION_PREFIX+".ERROR";

	/**
	 * Only ever set to true, by a cancel request, and stopSelf follows.
	 */
	private volatile boolean cancelled;	
	/**
	 * Mirrors the last setStatus value; broadcastError copies it into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load or save and kept in a field so a cancel arriving on another thread can
	 * mark it cancelled.
	 */
	private volatile Playlist.PlaylistFile playlistStorage;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	/**
	 * Static, so a playlist loaded by one service instance is still there for a later expand or
	 * save request in the same process.
	 */
	private static Playlist currentPlaylist;
	
	public Audio126903_PlaylistManager() {
		super(Audio126903_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
			playlistStorage.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is handled here rather than in onHandleIntent, because that queue would hold
			// it until the running request ends.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (status != PlaylistStatus.SAVING && playlistStorage != null) {
					playlistStorage.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued, but onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you
	 * should not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link
	 *            android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					24L * 60L * 60L * 1000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A result is broadcast only if neither the flag nor the storage or expander
					// object reports cancellation.
					if (!cancelled && (playlistStorage == null || !playlistStorage.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {
						// EXTRA_STATUS carries the reason set by loadPlaylist, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						if (playlist == null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS,status.name());
							broadcast.putExtra(EXTRA_FILENAME,filename);
							sendBroadcast(broadcast);
						} else {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast so receivers can
								// fetch it; the status stays FRESH as set by loadPlaylist.
								setCurrentPlaylist(playlist);
								broadcast.putExtra(EXTRA_FILENAME,filename);
								sendBroadcast(broadcast);
							}
						}
					} else { 
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs a playlist left by an earlier load; without one, an error with
				// no ids is broadcast.
				Playlist skeleton = getCurrentPlaylist();
				String playlistId;
				Playlist playlist = null;
				final boolean saveAfterExpanding;
				final String filename;
				if (skeleton != null) {
					playlistId = skeleton.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
					} else {
						saveAfterExpanding = false;
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,skeleton.id);
					} else if (skeleton != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Held in the field so a cancel can reach the builder while addTracks
							// runs.
							playlistExpander = new Playlist.PlaylistBuilder(skeleton.id,skeleton.name);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The header is carried over from the skeleton.
								playlistExpander.author = skeleton.author;
								playlistExpander.description = skeleton.description;
								playlistExpander.image = skeleton.image;
								playlistExpander.link = skeleton.link;							
								playlist = playlistExpander.addTracks(files,titles,descriptions,trackTypes).build();
							}
						}
					}		
					// Cancellation of the builder wins over a built result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
							sendBroadcast(broadcast);
						}
						// Saving runs in this same request, so the status moves from EXPANDED to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				} else { 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist,filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Reads the status field, so callers set the status before calling.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS,status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME,filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID,playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	/**
	 * commit writes synchronously, so a getStatus call made after this returns sees the new value;
	 * the preference name must match the one in getStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = 
			getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager",MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns null unless the file opens, is not cancelled or failed, and is fresh enough. For
	 * example, with a maxAge of 86,400,000 and a timestamp 90,000,000 ms before the reference
	 * time, the age exceeds the maximum: the status becomes STALE and the read is skipped. A
	 * cancelled open that did not fail leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistStorage = new Playlist.PlaylistFile();
		if (playlistStorage != null) {
			try {
				// The reference time is taken before open, so the time spent opening does not
				// count toward the age.
				long referenceTime = System.currentTimeMillis();
				playlistStorage.open(this,filename);
				if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
					long age = referenceTime - playlistStorage.timestamp;
					// A maxAge of 0 or less turns off the age check; a timestamp in the future
					// (negative age) also counts as stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStorage.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStorage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Success broadcasts SAVED and returns early. A null playlist, an empty or null filename, or
	 * an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new Playlist.PlaylistFile(playlist);
			if (playlistStorage == null) {
				return;
			}
			try {
				playlistStorage.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME,filename);
				sendBroadcast(broadcast);
				return;
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
	}
	
	static Playlist getCurrentPlaylist() {
		return Audio126903_PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio126903_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
			cw.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager",MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString(
				"STATUS",PlaylistStatus.UNKNOWN.name()));
		}
		return status;	
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Each helper reads the persisted status, so it works from any context without a reference to
	 * the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
