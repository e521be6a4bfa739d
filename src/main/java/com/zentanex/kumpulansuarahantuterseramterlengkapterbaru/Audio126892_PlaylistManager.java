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
 * Manages loading, expanding and persisting {@link Playlist}s, i.e. sets of
 * saved media tracks.
 * 
 */
public class Audio126892_PlaylistManager extends IntentService {
	/**
	 * Process-wide cache shared between the worker thread and callers of the static accessors;
	 * LOAD and EXPAND replace it only on success.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Mirrored into shared preferences by setStatus, so other components read the persisted copy
	 * through getStatus rather than this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set from onStartCommand on the main thread and read by the worker thread in onHandleIntent,
	 * hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * Kept in a field so onStartCommand and onDestroy can mark an in-flight load or save as
	 * cancelled from another thread.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Returns null when the file is missing, unreadable, stale or cancelled; the status is set
	 * to explain which case applied.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistFile();

		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();

				// The time is taken before opening, so a slow open never makes the file look older
				// than it was at the request.
				playlistLoader.open(this, filename);

				if (playlistLoader.isCancelled())
					;
				else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// A negative age means the file's timestamp is in the future; it is treated as
					// stale like an over-age file.
					long age = now - playlistLoader.timestamp;

					// A max age of zero or less disables the staleness check, so any readable file
					// is accepted.
					if (maxAgeInMillis > 0
							&& (age < 0 || age > maxAgeInMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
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
	 * Reads the persisted status so callers outside the service can query it; UNKNOWN when nothing
	 * has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = cw.getSharedPreferences(
				"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager",
				Context.MODE_PRIVATE);

		if (settings != null && settings.contains("STATUS")) {
			// valueOf throws if the stored string is not a constant name, so stored values must
			// come from PlaylistStatus.name().
			status = PlaylistStatus.valueOf(settings.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Null or empty input reports ERROR_SAVING with an error broadcast instead of attempting a
	 * write.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			// Let interested parties know that an error occurred saving the
			// playlist.

			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			playlistLoader = new Playlist.PlaylistFile(playlist);

			if (playlistLoader == null) {
				return;
			}

			try {
				playlistLoader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Everything is fine.
				// Let interested parties know that the playlist has been
				// saved.

				Intent broadcast = new Intent();

				broadcast
						.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);

				// Let interested parties know that an error occurred saving the
				// playlist.

				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Writes synchronously with commit so a following broadcast never reaches a receiver before
	 * the stored status matches it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences settings = getSharedPreferences(
				"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager",
				Context.MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor e = settings.edit();

			if (e != null) {
				e.putString("STATUS", status.name());
				e.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();

		broadcast.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver gets the status current at send time, so setStatus must run before this
		// call.
		broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public Audio126892_PlaylistManager() {
		super("Audio126892_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An in-progress save is left running during teardown; only loads are flagged cancelled
		// here.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null
					&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
			}
		}

		if (playlistExpander != null
				&& (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			String action = workIntent.getAction();

			// The extra keys use a different prefix than the action names; senders must use these
			// exact strings.
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = workIntent
						.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				long maxAge = workIntent
						.getLongExtra(
								"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);

					// Let interested parties know that an error occurred
					// loading
					// the playlist.

					broadcastError(filename, null);
				} else {
					final Playlist loadedPlaylist = loadPlaylist(filename,
							maxAge);

					// A cancelled loader is treated as cancelled here, as is an expander
					// cancelled by an earlier request.
					if (cancelled
							|| (playlistLoader != null && playlistLoader
									.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Let interested parties know that loading the
						// playlist was cancelled.

						broadcastError(filename, null);
					} else if (loadedPlaylist == null) {
						// Let interested parties know that the playlist could
						// not be
						// loaded.

						Intent broadcast = new Intent();

						broadcast
								.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS",
								status.name());
						broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					} else if (loadedPlaylist != null) {
						// Let interested parties know that the playlist has
						// been
						// loaded.

						Intent broadcast = new Intent();

						broadcast
								.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast
								.addCategory(Intent.CATEGORY_DEFAULT);

						// The static cache is replaced before the broadcast goes out, so receivers
						// calling getCurrentPlaylist see the new playlist.
						Audio126892_PlaylistManager.loadedPlaylist = loadedPlaylist;
						
						broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// If this is an expansion request, then there should be a
				// cached playlist.

				Playlist thisPlaylist = loadedPlaylist;

				if (thisPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Let interested parties know that an error occurred
					// expanding
					// the playlist.

					broadcastError(null, null);
				} else {
					String playlistId = thisPlaylist.id;

					// A missing resource ID extra defaults to 0, which getStringArray rejects by
					// throwing Resources.NotFoundException.
					int filesListResId = workIntent
							.getIntExtra(
									"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID",
									0);
					int titlesListResId = workIntent
							.getIntExtra(
									"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID",
									0);
					int descriptionsListResId = workIntent
							.getIntExtra(
									"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesListResId = workIntent
							.getIntExtra(
									"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String saveFilename = workIntent
							.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding;

					// A missing filename is null and passes this test; savePlaylist then rejects
					// it with ERROR_SAVING.
					if (!"".equals(saveFilename)) {
						saveAfterExpanding = workIntent
								.getBooleanExtra(
										"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					} else {
						saveAfterExpanding = false;
					}

					Playlist playlist = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Let interested parties know that expanding the
						// playlist was cancelled.

						broadcastError(null, thisPlaylist.id);
					} else if (thisPlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							playlistExpander = new Playlist.PlaylistBuilder(
									thisPlaylist.id, thisPlaylist.name);

							if (playlistExpander != null) {
								String[] tracks = resources
										.getStringArray(filesListResId);
								String[] titles = resources
										.getStringArray(titlesListResId);
								String[] descriptions = resources
										.getStringArray(descriptionsListResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesListResId);

								// Preserve the creation date, source, and other
								// custom data.

								playlistExpander.author = thisPlaylist.author;
								playlistExpander.description = thisPlaylist.description;
								playlistExpander.image = thisPlaylist.image;
								playlistExpander.link = thisPlaylist.link;

								// All four arrays come from the same request and are passed
								// together to build.
								playlist = playlistExpander.addTracks(tracks,
										titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked after building because cancel can arrive from onStartCommand while
					// build is running.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Let interested parties know that expanding the
						// playlist was cancelled.

						broadcastError(null, playlistId);
					} else if (playlist == null && !cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Let interested parties know that an error occurred
						// expanding
						// the playlist.

						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent broadcast = new Intent();

							broadcast
									.setAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast
									.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the cached one before listeners are
							// told.
							Audio126892_PlaylistManager.loadedPlaylist = playlist;

							broadcast.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID",
									playlist.id);
							sendBroadcast(broadcast);
						}

						// Saving happens only after EXPANDED is stored and broadcast, so SAVING or
						// SAVED follows it in the persisted status.
						if (saveAfterExpanding) {
							savePlaylist(playlist, saveFilename);
						}
					}
				}
			} else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// If this is a save request, then there should be a cached
				// playlist.

				String filename = workIntent
						.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");

				savePlaylist(loadedPlaylist, filename);
			} else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126892.PlaylistManager.action.CANCEL".equals(intent
						.getAction())) {
			// Notify the thread running onHandleIntent that it should stop what
			// it's doing.

			cancelled = true;

			// If we're running an operation, then cancel it.

			if (status != PlaylistStatus.SAVING && playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistFile.PlaylistFileMode.CANCELLED;
			}

			if (playlistExpander != null) {
				playlistExpander.cancel();
			}

			// Stop the service as soon as possible.

			stopSelf();
		}

		// The superclass call still queues the intent, so a CANCEL also reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
