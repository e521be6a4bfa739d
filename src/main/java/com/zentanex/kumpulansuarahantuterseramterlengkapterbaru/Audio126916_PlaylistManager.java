/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast carrying the filename or playlist ID. A successful load
 * or expand puts its playlist into a static field that other components read and that expand and
 * save use as their source. CANCEL intents are caught in onStartCommand on the main thread: it
 * raises a flag and cancels the active file or builder, which the worker checks after each step.
 * Status changes go through setStatus so that the field and the stored preference stay in step.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background worker for playlist load, expand and save requests. Each step's status is also
 * persisted to shared preferences so other components can read it through getStatus without
 * binding to the service.
 */
public class Audio126916_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance and is shared with callers in the same process;
	 * a load or expand replaces it, while save only reads it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Kept in a field so that onStartCommand and onDestroy, which run on the main thread, can mark
	 * the active read or write as cancelled; volatile for that cross-thread access.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	
	/**
	 * The builder of the expand in progress, kept in a field for the same cross-thread
	 * cancellation as playlistFile.
	 */
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	
	/**
	 * Set only by a CANCEL intent and never cleared here, so every request this instance handles
	 * after a cancel is treated as cancelled.
	 */
	private volatile boolean cancelRequested;

	/**
	 * In-memory copy of the last status written, used for the SAVING checks and for the STATUS
	 * extra of broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio126916_PlaylistManager() {
		super(Audio126916_PlaylistManager.class.getSimpleName());
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file opens without failing or being cancelled and passes
	 * the age check; otherwise it returns null with STALE, ERROR_LOADING or NOT_FOUND set. On
	 * cancellation it sets no status and leaves that to the caller.
	 */
	private Playlist loadPlaylistFile(String filename, long maxAgeMs) {
		Playlist p = null;
		if ((playlistFile = new Playlist.PlaylistFile()) != null) {
			try {
				// Taken before open, so time spent opening does not count towards the file's age.
				long now = System.currentTimeMillis();
				playlistFile.open(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long age = now - playlistFile.timestamp;
					// With the one-day default of 86400000 ms, a file stamped 25 hours ago has an
					// age of 90000000 and is STALE; a future timestamp gives a negative age and is
					// also STALE; a maxAgeMs of zero or less skips the check.
					if (maxAgeMs > 0 && (age < 0 || age > maxAgeMs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = playlistFile.read(this);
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
		return p;
	}

	/**
	 * Reads the name stored by setStatus, so any component with a context can query it without a
	 * service instance; it is UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		// This preference name must match the one used in setStatus.
		SharedPreferences pref = ctx.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager", MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains("STATUS")) {
				stat = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return stat;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename skips the write and falls through to
	 * ERROR_SAVING, as does an IOException from write.
	 */
	private void savePlaylist(Playlist p, String filename) {
		boolean playlistSaved = false;
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistFile(p);
			if (playlistFile != null) {
				try {
					playlistFile.write(this, filename);
					playlistSaved = true;
					setStatus(PlaylistStatus.SAVED);
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistSavedIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlistSavedIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!playlistSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// The filename may be null here; broadcastError then leaves out the FILENAME extra.
			broadcastError(filename, null);
		}
	}

	/**
	 * Uses commit rather than apply so the new status is on disk before the next step runs, and
	 * getStatus callers see it immediately.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences pref = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("STATUS", s.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra takes the current field value, so callers set the status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * These helpers read the stored status rather than the field, so they work from outside the
	 * service.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is not cancelled, so a write that has started is allowed to finish.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				playlistFile.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
			}
		}
		if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
				// The default maximum age is 1000*60*60*24 = 86400000 ms, one day.
				long maxAgeMs = intent.getLongExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					Playlist p = loadPlaylistFile(filename, maxAgeMs);
					// Loading was cancelled
					if (cancelRequested ||
							(playlistFile != null && playlistFile.isCancelled()) ||
							(playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						if (p != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(p);
							playlistLoadedIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistLoadedIntent);
						}
					} else {
						// The STATUS extra tells receivers why nothing loaded, for example STALE
						// or NOT_FOUND.
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
						playlistNotLoadedIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local variable so a concurrent setCurrentPlaylist cannot swap the
				// source partway through.
				Playlist current = currentPlaylist;
				if (current != null) {
					String playlistId = current.id;
					Playlist p = null;
					// Each ID names a string array resource; the four arrays are passed to
					// addTracks in this order.
					int filesId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFilename = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a null filename still reads the flag,
					// and savePlaylist then rejects it.
					boolean saveAfterExpanding = ("".equals(playlistFilename) ? false : intent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// Skip expanding when cancellation was requested
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						p = null;
					} else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							// The new builder keeps the source's id and name, and the lines below
							// copy its other metadata so the expanded playlist keeps it.
							playlistBuilder = new Playlist.PlaylistBuilder(current.id, current.name);
							if (playlistBuilder != null) {
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								Playlist.PlaylistBuilder builder = playlistBuilder;
								builder.description = current.description;
								builder.link = current.link;
								builder.author = current.author;
								builder.image = current.image;
								p = builder.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Expanding was cancelled
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (p != null) {
						// If a save follows, the status then moves on to SAVING and then SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(p);
							playlistExpandedIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", p.id);
							sendBroadcast(playlistExpandedIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(p, playlistFilename);
						}
					} else if (!cancelRequested) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries no
					// playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
				savePlaylist(Audio126916_PlaylistManager.getCurrentPlaylist(), filename);
			} else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.CANCEL".equals(action)) {
			
			}
		}
	}

	/**
	 * Runs on the main thread when the intent arrives, so a CANCEL takes effect while the worker
	 * is still busy instead of waiting behind the running request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelRequested = true;
				// A save in progress is not marked cancelled, matching onDestroy.
				if (status != PlaylistStatus.SAVING && playlistFile != null) {
					playlistFile.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is passed on too, so it is also queued and later reaches the empty CANCEL branch
		// in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
