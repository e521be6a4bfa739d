/*
 * Keeps the app's audio cache map in memory and answers every CacheStore call by passing it to
 * that map. Downloading, saving and loading are handed to the separate FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services through start intents. Those services report back
 * by broadcast to three inner receivers registered in onCreate, which update the map and send
 * AudioCache broadcasts to the rest of the app. Switching to another cache file while one is
 * loaded takes two steps: the current map is saved first, and the pending file is loaded only once
 * the saver reports back. A loaded map replaces the field cache outright.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;

/**
 * Once onDestroy has set cache to null, every CacheStore query here returns a neutral default
 * (empty item, empty string, false or NONE), and every setter does nothing.
 */
public class AudioCacheService extends Service implements CacheStore {

	/**
	 * Name of the file the current map came from. It stays empty until a LOADED reply for the
	 * requested file arrives. switchCacheFile compares against it, and onDestroy saves to it.
	 */
	private String cacheFileName = "";
	/**
	 * File queued to load after the save in progress finishes; an empty string means nothing is
	 * queued.
	 */
	private String pendingFileName = "";

	/**
	 * Set when a save or load is started, and cleared when the matching reply arrives or the
	 * receiver is registered or unregistered.
	 */
	private boolean saving;
	private boolean loading;

	/**
	 * Name of the file an outstanding save or load is working on. A repeat request for the same
	 * name is dropped, and replies about any other name are ignored. These start as null and
	 * become empty in onCreate.
	 */
	private String savingFileName;
	private String loadingFileName;

	/**
	 * Replaced in onCreate when it is null or the EMPTY_CACHE sentinel, and replaced wholesale
	 * when a load succeeds.
	 */
	private CacheStore cache = new AudioCacheMap();
	/**
	 * Optional outside listener; status changes from the map are forwarded to it after being
	 * broadcast.
	 */
	private CacheStore.CacheListener cacheListener;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	private final Handler handler = new Handler();

	/**
	 * From API 33 (TIRAMISU), a runtime receiver must state whether it is exported.
	 * RECEIVER_NOT_EXPORTED stops other apps from sending to it. Older releases use the
	 * two-argument form.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Starts AudioCacheSaver with the map as a Parcelable extra and the target file name. The cast
	 * requires cache to be an AudioCacheMap. A request for the name already being saved is
	 * dropped, but a different name starts another save.
	 */
	private void saveCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
			Intent saveIntent = new Intent(this, AudioCacheSaver.class);
			saveIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			saveIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME", fileName);
			// Recorded before startService so that AudioCacheSaverReceiver accepts the reply for
			// this file name.
			saving = true;
			savingFileName = fileName;
			startService(saveIntent);
		}
	}

	@Override
	public final CacheItem getCacheItem(String src) {
		return cache != null ? cache.getCacheItem(src) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirPath() {
		return cache != null ? cache.getCacheDirPath() : "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		cacheListener = listener;
	}

	@Override
	public final void setProgress(String src, int progress) {
		if (cache != null) {
			cache.setProgress(src, progress);
		}
	}

	@Override
	public final void setStatusWithProgress(String src, int progress, CacheState status) {
		if (cache != null) {
			cache.setStatusWithProgress(src, progress, status);
		}
	}

	@Override
	public final void setStatus(String src, CacheState status) {
		if (cache != null) {
			cache.setStatus(src, status);
		}
	}

	@Override
	public final void setPath(String src, String path) {
		if (cache != null) {
			cache.setPath(src, path);
		}
	}

	@Override
	public final void setFlag(String src, boolean flag) {
		if (cache != null) {
			cache.setFlag(src, flag);
		}
	}

	/**
	 * Returns true when the file is already on disk, which is announced as ALREADY_IN_CACHE, or
	 * when a download was started. It returns false for a null or empty src, a null cache, or when
	 * CachePreferences.canDownload() is false.
	 */
	public final boolean download(final String src, boolean overwrite, boolean play) {
		if (cache != null && src != null && src.length() > 0) {
			// With overwrite set, this check is skipped and a new download is always requested. If
			// the map says cached but the file is missing from disk, control also falls through to
			// a fresh download.
			if (!overwrite && cache.isCached(src)) {
				final String toPath = cache.getFilePath(src);
				final File file = new File(toPath);
				if (file.exists()) {
					cache.setStatus(src, CacheState.READY);
					Intent inCache = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
					inCache.addCategory(Intent.CATEGORY_DEFAULT);
					inCache.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", src);
					inCache.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH", toPath);
					inCache.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", play);
					sendBroadcast(inCache);
					return true;
				}
			}
			// The preference is checked only on the download path, so files already on disk are
			// still reported when downloads are off.
			if (!CachePreferences.canDownload()) {
				return false;
			}
			// Marked QUEUED before the downloader starts; cancelDownload ignores the item until
			// FileDownloaderReceiver moves it to DOWNLOADING.
			cache.setStatus(src, CacheState.QUEUED);
			final File cDir = new File(cache.getCacheDirPath());
			// The result of mkdirs is not checked; it returns false when the directory already
			// exists as well.
			cDir.mkdirs();
			// The new path is stored first, and TO_PATH is then read back through getFilePath, so
			// it is whatever the map reports for src.
			String dlPath = cache.makeFilePath(src);
			cache.setPath(src, dlPath);
			final Intent inDl = new Intent(this, FileDownloader.class);
			inDl.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", src);
			inDl.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH", cache.getFilePath(src));
			inDl.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ACCEPT_HEADER", "audio/*");
			inDl.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", play);
			inDl.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.OVERWRITE", false);
			ArrayList<String> unacceptable = new ArrayList<String>();
			unacceptable.add("text/html");
			inDl.putStringArrayListExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
			startService(inDl);
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Generic error broadcast with an empty FILE and no ERROR_MESSAGE. It is used for failed saves
	 * and loads, and for downloader errors that carry no message.
	 */
	final void broadcastError() {
		final Intent err = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.ERROR");
		err.addCategory(Intent.CATEGORY_DEFAULT);
		err.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILE","");
		sendBroadcast(err);
	}

	/**
	 * The status travels as the enum's name(), so a receiver turns it back with
	 * CacheState.valueOf.
	 */
	final void broadcastStatus(String src, CacheState status) {
		final Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATUS", status.name());
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILE", src);
		sendBroadcast(intent);
	}

	@Override
	public final boolean hasItem(String src) {
		return cache != null ? cache.hasItem(src) : false;
	}

	@Override
	public final boolean isCached(String src) {
		return cache != null ? cache.isCached(src) : false;
	}

	@Override
	public final CacheState getStatus(String src) {
		return cache != null ? cache.getStatus(src) : CacheState.NONE;
	}

	@Override
	public final String getFilePath(String src) {
		return cache != null ? cache.getFilePath(src) : "";
	}

	@Override
	public final String getDownloadPath(String src) {
		return cache != null ? cache.getDownloadPath(src) : "";
	}

	@Override
	public final String makeFilePath(String src) {
		return cache != null ? cache.makeFilePath(src) : "";
	}

	/**
	 * Starts AudioCacheLoader for the file, dropping a repeat request for the name already
	 * loading. It does not wait for a running save; switchCacheFile and the saver receiver provide
	 * that order.
	 */
	final void loadCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
			Intent loadIntent = new Intent(this, AudioCacheLoader.class);
			loadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME", fileName);
			loading = true;
			loadingFileName = fileName;
			startService(loadIntent);
			// Clears the queue when this is the queued file, so a later save reply does not load
			// it a second time.
			if (fileName.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}

	/**
	 * fileName must be non-null; an empty name is ignored. Example: with "a.dat" loaded, switching
	 * to "b.dat" queues b and saves a, and the saver reply for a then loads b. Switching back to
	 * "a.dat" before that reply clears the queue, so nothing is loaded.
	 */
	public final void switchCacheFile(String fileName) {
		if (fileName.length() > 0) {
			// Nothing has been loaded yet, so there is nothing to save first, and the load starts
			// at once.
			if (cacheFileName == null || cacheFileName.length() == 0) {
				loadCache(fileName);
			}
			else if (!fileName.equals(cacheFileName)) {
				pendingFileName = fileName;
				saveCache(cacheFileName);
			}
			else {
				pendingFileName = "";
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new LocalBinder built around this service is returned on each bind.
		return new LocalBinder<>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, rather than onBind, when clients bind
		// again after all have unbound.
		return true;
	}

	@Override
	public void onCreate() {
		if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
			cache = new AudioCacheMap();
		}
		// Bridges map status changes to a STATUS_CHANGE broadcast and the outside listener. It
		// must be attached again whenever cache is replaced, as AudioCacheLoaderReceiver does.
		cache.setListener(new CacheListener() {
			@Override
			public final void onStatusChanged(String src, CacheState status) {
				broadcastStatus(src, status);
				if (cacheListener != null) {
					cacheListener.onStatusChanged(src, status);
				}
			}
		});
		// Each receiver is registered once per service instance; the null checks keep a second
		// registration out. onDestroy unregisters them and sets them back to null.
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				registerLocalReceiver(downloaderReceiver, intentFilter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, intentFilter);
				// Resets the save state so that no name blocks the first save request.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * A CANCEL intent is sent to FileDownloader only for an item in DOWNLOADING. QUEUED items and
	 * every other status are left as they are. Any status change then comes from the downloader's
	 * CANCELLED broadcast.
	 */
	public final void cancelDownload(String src) {
		if (cache != null && src != null && src.length() > 0) {
			CacheState status = cache .getStatus(src);
			if (status != CacheState.QUEUED) {
				if (status == CacheState.DOWNLOADING) {
					Intent cancel = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					cancel.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", src);
					startService(cancel);
				}
			}
		}
	}

	final void broadcastCancelled(String fileName) {
		final Intent cancelled = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.CANCELLED");
		cancelled.addCategory(Intent.CATEGORY_DEFAULT);
		cancelled.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME", fileName);
		sendBroadcast(cancelled);
	}

	/**
	 * Dispatches on the intent action. START needs nothing more than onCreate, and SET_ITEM does
	 * nothing. START_NOT_STICKY means the system does not recreate the service after killing it
	 * unless start intents are still pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.START")) {
			// everything we need to do is done in onCreate
		}
		else {
			if (action.equals("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.SAVE_CACHE")) {
				String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName == null || fileName.length() == 0) {
					// A missing or empty FILENAME extra falls back to this default cache file
					// name; LOAD_CACHE below uses the same default.
					fileName = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru_cache.dat";
				}
				saveCache(fileName);
			}
			else if (action.equals("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.LOAD_CACHE")) {
				String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName == null || fileName.length() == 0) {
					fileName = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru_cache.dat";
				}
				loadCache(fileName);
			}
			else if (action.equals("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.SET_ITEM")) {

			}
			else if (action.equals("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD")) {
				String src = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI");
				boolean overwrite = intent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.OVERWRITE", false);
				boolean autoPlay = intent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
				download(src, overwrite, autoPlay);
			}
			else if (action.equals("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE")) {
				String src = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI");
				deleteCache(src);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Returns false for a null or empty src, a null cache, downloads turned off, or an item not
	 * cached. It still returns true when the stored path is empty and nothing is done. A true
	 * result does not mean the file is gone; the outcome of a real delete comes later as a DELETED
	 * or ERROR broadcast.
	 */
	public final boolean deleteCache(final String src) {
		boolean result = true;
		if (cache != null && src != null && src.length() > 0) {
			if (CachePreferences.canDownload()) {
				if (cache.isCached(src)) {
					final String toPath = cache.getFilePath(src);
					if (toPath != null && toPath.length() > 0) {
						final File file = new File(toPath);
						if (file.exists()) {
							// FileDeleteTask runs the delete and calls back with the result,
							// possibly after onDestroy has cleared cache.
							FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
								@Override
								public final void onResult(boolean success) {
									if (success) {
										// After a successful delete the item stays in the map,
										// with its flag cleared and its status set back to READY;
										// the map is gone once the service has been destroyed.
										if (cache != null) {
											cache.setFlag(src, false);
											cache.setStatus(src, CacheState.READY);
										}
										broadcastDeleted(src, toPath);
									}
									else {
										broadcastDeleteError(src, toPath);
									}
								}
							});
							task.execute(toPath);
						}
						else {
							// The file is already missing, so only the map entry is reset, and no
							// DELETED broadcast is sent.
							cache.setFlag(src, false);
							cache.setStatus(src, CacheState.READY);
						}
					}
				}
				else {
					result = false;
				}
			}
			else {
				result = false;
			}
		}
		else {
			result = false;
		}
		return result;
	}

	/**
	 * The message comes from the unable_to_delete_file string resource, formatted with the path.
	 * FILE carries the cache key, not the path.
	 */
	private void broadcastDeleteError(String cacheKey, String filePath) {
		String message = getString(R.string.unable_to_delete_file, filePath);
		Intent error = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE", message);
		error.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILE", cacheKey);
		sendBroadcast(error);
	}

	/**
	 * Carries the cache key as FROM_URI and the removed file's path as TO_PATH.
	 */
	private void broadcastDeleted(String cacheKey, String filePath) {
		Intent deleted = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.DELETED");
		deleted.addCategory(Intent.CATEGORY_DEFAULT);
		deleted.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", cacheKey);
		deleted.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH", filePath);
		sendBroadcast(deleted);
	}

	/**
	 * Receivers are unregistered first, so no reply to the final save reaches this service.
	 * Because savingFileName has just been reset, the final save is not dropped as a repeat. An
	 * empty cacheFileName makes saveCache do nothing.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		saveCache(cacheFileName);
		if (cache != null) {
			cache.setListener(null);
		}
		// After this, every CacheStore method returns its default, and a late delete callback
		// skips its map update.
		cache = null;
	}

	/**
	 * Each of the three outcomes ends the save and then starts the queued load, so a switch goes
	 * ahead even after a cancelled or failed save. Replies for any name other than savingFileName
	 * are ignored.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName != null && fileName.equals(savingFileName)) {
					final Intent saved = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME", fileName);
					sendBroadcast(saved);
					saving = false;
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName != null && fileName.equals(savingFileName)) {
					broadcastCancelled(fileName);
					saving = false;
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName != null && fileName.equals(savingFileName)) {
					broadcastError();
					saving = false;
					savingFileName = "";
					if (pendingFileName != null && pendingFileName.length() > 0) {
						loadCache(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}

	/**
	 * On LOADED, the map from the AUDIO_CACHE extra becomes cache and cacheFileName is updated. A
	 * later duplicate reply is ignored because loadingFileName is reset. CANCELLED and ERROR leave
	 * the previous map and cacheFileName as they were.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName != null && fileName.equals(loadingFileName)) {
					cacheFileName = fileName;
					// The whole map is swapped, so items held only in the previous map are no
					// longer known. The status listener is attached to the new map next.
					cache = (AudioCacheMap) intent.getParcelableExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE");
					if (fileName.equals(pendingFileName)) {
						pendingFileName = "";
					}
					cache.setListener(new CacheListener() {
						@Override
						public final void onStatusChanged(String src, CacheState status) {
							broadcastStatus(src, status);
							if (cacheListener != null) {
								cacheListener.onStatusChanged(src, status);
							}
						}
					});
					Intent loaded = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.LOADED");
					loaded.addCategory(Intent.CATEGORY_DEFAULT);
					loaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME", fileName);
					sendBroadcast(loaded);
					loading = false;
					loadingFileName = "";
				}
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName != null && fileName.equals(loadingFileName)) {
					broadcastCancelled(fileName);
					loading = false;
					loadingFileName = "";
				}
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String fileName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILENAME");
				if (fileName != null && fileName.equals(loadingFileName)) {
					broadcastError();
					loading = false;
					loadingFileName = "";
				}
			}
		}
	}

	/**
	 * Turns downloader broadcasts into item statuses, only for a src present in the current map.
	 * Replies for items missing after a map swap are ignored. DOWNLOADING and DOWNLOADED are
	 * rebroadcast under AudioCache actions. DOWNLOADED also sets the flag and passes AUTOPLAY
	 * through from the downloader. CANCELLED only changes the status.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String src = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI");
				if (src != null && src.length() > 0) {
					if (cache.hasItem(src)) {
						final String toPath = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH");
						cache.setStatus(src, CacheState.DOWNLOADING);
						final Intent downloading = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.DOWNLOADING");
						downloading.addCategory(Intent.CATEGORY_DEFAULT);
						downloading.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", src);
						downloading.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH", toPath);
						sendBroadcast(downloading);
					}
				}
			}
			// A plain if, not else if; the action matches at most one string, so the branches stay
			// exclusive.
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String src = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI");
				if (src != null && src.length() > 0) {
					if (cache.hasItem(src)) {
						final String toPath = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH");
						cache.setFlag(src, true);
						cache.setStatus(src, CacheState.DOWNLOADED);
						boolean play = intent.getBooleanExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
						final Intent downloaded = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.DOWNLOADED");
						downloaded.addCategory(Intent.CATEGORY_DEFAULT);
						downloaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", src);
						downloaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TO_PATH", toPath);
						downloaded.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", play);
						sendBroadcast(downloaded);
					}
				}
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String src = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI");
				if (src != null && src.length() > 0) {
					if (cache.hasItem(src)) {
						cache.setStatus(src, CacheState.CANCELLED);
					}
				}
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.FileDownloader.broadcast.ERROR".equals(action)) {
				final String src = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI");
				if (src != null && src.length() > 0) {
					if (cache.hasItem(src)) {
						cache.setStatus(src, CacheState.ERROR);
						final String error = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
						// With a message, ERROR carries that message and src as FILE. Without one,
						// the generic error with an empty FILE is sent.
						if (error != null && error.length() > 0) {
							final Intent err = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.broadcast.ERROR");
							err.addCategory(Intent.CATEGORY_DEFAULT);
							err.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE", error);
							err.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FILE", src);
							sendBroadcast(err);
						}
						else {
							broadcastError();
						}
					}
				}
			}
		}
	}
}
