/*
 * Lists a fixed set of audio tracks and lets the user play, pause, seek, skip, shuffle and repeat
 * them through a bound AudioService, which it drives by sending it action intents. The playlist is
 * built directly from four resource arrays in onCreate, or, when those arrays need expanding, is
 * loaded, expanded and saved by Audio126905_PlaylistManager; PlaylistManagerReceiver turns that
 * manager's broadcasts into a new playlist and hands it to the service. onStart binds the service
 * and registers three receivers, and onStop unbinds, unregisters, saves the playlist and cancels
 * background work, so every UI path must cope with a null service, adapter or view. Shuffle and
 * repeat modes live in shared preferences and are read back on each query. Track info, ringtone
 * and permission flows keep their in-progress state in fields so they survive dialogs and
 * rotation.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the audio tracks and plays them.
 */
public class Audio126905 extends AndromoActivity implements View.OnClickListener,
	TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener
{
	// permission request codes
	private static final int SET_RINGTONE = 1;
	/**
	 * The values 1 to 3 are passed as request codes to requestPermissions and matched again in
	 * onRequestPermissionsResult; the same values are stored in pendingPermissionRequest so
	 * onActivityResult can resume the same kind of request after the write-settings screen
	 * returns.
	 */
	private static final int SET_NOTIFICATION_SOUND = 2;
	private static final int SET_ALARM_SOUND = 3;

	// dialog ids
	static final int TRACK_INFO_DIALOG = 2;
	/**
	 * Ids for the managed dialogs passed to showDialog and removeDialog; onCreateDialog builds
	 * each one once and onPrepareDialog refills it on every show, while other ids go to the
	 * superclass.
	 */
	static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	private static boolean firstLaunch = true;
	/**
	 * Shared by every instance because it is static; isParentReachable asks it whether the parent
	 * screen can be reached.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/**
	 * Set only when onToolbarSwatchReady receives a requested color other than -1, and then
	 * painted as the background of the music controls.
	 */
	private int toolbarColor;						// background color of the music controls

	// data members
	private static final String PREFS_NAME = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity";
	private String statusText;						// text shown as track title
	protected RecyclerView recyclerView;				// container for list of tracks
	protected LinearLayoutManager layoutManager;	// organizes items in RecyclerView
	private Playlist playlist;						// current playlist
	private AudioService audioService;				// reference to AudioService
	private AudioCacheService cacheService;			// remember AudioCacheService bound to this activity
	private boolean serviceBound = false;			// prevent duplicate onStart calls from binding service twice
	/**
	 * Set just before bindService is called in onStart or playTrack and cleared only in onStop, so
	 * it can stay true after the connection completes; onStop uses either flag to decide whether
	 * unbindService is needed.
	 */
	private boolean serviceBinding = false;			// prevent duplicate onStart calls from binding service too soon
	private boolean cacheServiceBound;				// cache service is bound or not
	private CacheStateTask cacheStateTask;			// remember cache state sync task so it can be canceled
	private AudioServiceReceiver audioServiceReceiver;			// receives broadcasts
	private SetRingtoneReceiver setRingtoneReceiver;			// receives broadcasts
	private PlaylistManagerReceiver playlistManagerReceiver;	// receives broadcasts
	private boolean blinkVisible = false;			// blink state of the current time
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private PlayerType playerType = PlayerType.STREAM;	// which player to use
	private SeekBar seekBar;
	private boolean playlistExpandable;				// playlist has tracks that need expanding
	private boolean needsAutoPlay;					// if true, play first track when service binds
	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and reset on every onPause.
	 */
	private boolean retainingInstance;				// true if activity is restarting but retaining state
	private boolean needRefreshAction;				// true if overflow menu includes Refresh item
	private boolean progressActive;					// for remembering progress spinner state across orientation change
	private MenuItem refreshMenuItem;				// remember to start progress animation when action becomes available
	private int pendingPermissionRequest = -1;		// used when confirming need to write
	/**
	 * Holds the playlist index of the track that the pending ringtone, notification or alarm
	 * request applies to; both pending fields are -1 when nothing is pending and are reset after a
	 * permission result, a refusal or a cancel.
	 */
	private int pendingPermissionType = -1;
	private CacheStore queuedTask;
	/**
	 * Created when the activity object is constructed, so its posts run on the main thread; used
	 * to move track info results and failures back onto the UI.
	 */
	private final Handler handler = new Handler();
	/**
	 * Recorded from the default display in onCreate; stays -1 when no display is returned.
	 */
	private int lastRotation = -1;

	/**
	 * These flags decide which context menu entries onCreateTrackContextMenu adds and whether
	 * onContextItemSelected acts on them; all start as true and the shown code never changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareTrackEnabled = true;
	private boolean showShareAction = true;

	/*
	These data members remember and restore the state of track info requests (menu, rotate).
	*/
	boolean showingTrackInfo;						// true if track info is displayed
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;						// listener stats
	String trackInfoDescription;
	int trackInfoScrollY;							// saved scroll position
	AudioItem pendingItem;							// remember track while getting info
	BackgroundTask trackInfoTask;					// remember so it can be stopped
	/**
	 * Holds the address that isNewBadHtml compares against; a live stream whose uri equals it
	 * skips the metadata fetch and shows only the known item data. It is saved and restored under
	 * the key "LastBad7Html", which must match in both places.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;						// view of info content

	/**
	 * Stays -1 until onCreate looks it up; it is passed to AppInfo.getAppName when share text
	 * falls back to the application name.
	 */
	int themeId = -1;

	// These are used to create a single Toast that is reused and updated.
	private Toast toast = null;
	private int activeTint = 0xDFFFFFFF;
	/**
	 * Starting values only; applyToolbarTheme replaces both, the active tint for play controls,
	 * times and enabled indicators, the inactive tint for shuffle and repeat when they are off.
	 */
	private int inactiveTint = 0xDFFFFFFF;

	/**
	 * Responds to services that are bound dynamically using bindService.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		// Casts the binder to LocalBinder and takes the service reference from it, then reconciles
		// playlists: if the service already plays a non-empty list that isSameAs ours, the
		// activity adopts the service's instance so the current track and state match; if the
		// service has no or an empty list it is given ours; if it plays a different non-empty
		// list, that list is left alone. startPosition 0 and setAutoStart(false) keep the handover
		// from starting playback.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// get a reference to the service so the activity can communicate with it
			audioService = (AudioService)((LocalBinder)service).serviceRef.get();
			serviceBound = true;

			// show the service's current position and blink it if this playlist is paused
			updateSeekBar();
			// The current time blinks only when the service is paused on this activity's own
			// playlist; a pause on another list leaves the display steady.
			if (isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
			{
				if (blinker != null)
					blinker.start();
			}

			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0)
				{
					// Adopting the service's instance, and giving it to the adapter, keeps the
					// list rows in step with the track the service actually has selected.
					if (playlist.isSameAs(servicePlaylist))
					{
						playlist = servicePlaylist;
						audioService.startPosition = 0;
						audioService.setAutoStart(false);
						TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setAutoStart(false);
				}
				// if autoplay flag is on, start playing the first item in the list
				if (needsAutoPlay)
				{
					// Autoplay happens only after a playlist has been reconciled above, because
					// playTrack needs both the playlist and the connected service.
					playTrack(0);
					needsAutoPlay = false;
				}
			}

			// The mode indicators are redrawn here because they are read from preferences and the
			// view may have been created before the service was available.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the bound flag is cleared here; the audioService reference is kept until
			// onDestroy sets it to null.
			serviceBound = false;
		}
	};

	/**
	 * Responds to the cache service being bound.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// get a reference to the service so the activity can communicate with it
			cacheService = (AudioCacheService)((LocalBinder)service).serviceRef.get();
			cacheServiceBound = true;
			// Points the cache service at this activity's own cache data file so cache records for
			// these tracks are kept apart from other lists.
			cacheService.switchCacheFile("Audio126905_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheServiceBound = false;
			// A queued cache task is dropped whenever the cache service goes away.
			queuedTask = null;
		}
	};

	// makes the current time fade in and out while playback is paused
	private BlinkController blinker = new BlinkController(new Runnable()
	{
		// Each tick applies the current blinkVisible value and then flips it; starting from false,
		// the first tick hides the current time, the second shows it, and so on. Blink timing is
		// decided by BlinkController.
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				if (blinkVisible)
					currentTimeView.setVisibility(View.VISIBLE);
				else
					currentTimeView.setVisibility(View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	// advances the seek bar and current time once a second while playing
	private Runnable seekUpdater = new Runnable()
	{
		// Reads the service position, shows it, and reposts itself 1000 ms later only while the
		// service reports playing, so the loop ends by itself on pause or stop. A position of -1
		// means none is known and shows as 0:00.
		@Override
		public void run()
		{
			if (audioService == null)
				return;
			if (seekBar != null)
			{
				int pos = audioService.getPosition();
				if (pos != -1)
				{
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.format(pos));
				}
				else
				{
					seekBar.setProgress(pos);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying())
					seekBar.postDelayed(seekUpdater, 1000);
			}
		}
	};	// seekUpdater

	/**
	 * Plays the selected track.
	 * @param index int position in list
	 */
	@Override
	public final void onTrackSelected(int index)
	{
		// A negative index, such as a row position that is no longer valid, is ignored rather than
		// passed to playTrack.
		if (index < 0)
			return;
		playTrack(index);
	}

	/**
	 * Initializes context menu.
	 * @param menu ContextMenu
	 * @param index int position in list
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		if (playlist != null && playlist.isValidIndex(index))
		{
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				// Each menu item's id is the track index and its group id is the action, for
				// example group 6 for track info and group 4 for share; onContextItemSelected
				// decodes both. Items are added only for a valid index, and the ringtone item also
				// needs isNonGsmPhone.
				menu.setHeaderTitle(audioItem.title);

				// add track info menu
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// add ringtone menu
			if (ringtoneEnabled && isNonGsmPhone())
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);

			// add notification sound menu
			if (notificationSoundEnabled)
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);

			// add alarm sound menu
			if (alarmSoundEnabled)
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);

			if (shareTrackEnabled)
				menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Builds the share text as the title followed by whichever of artist, album and year exist in
	 * parentheses, then the uri when showsUri is true. For title T, artist A and year Y it gives
	 * "T (A, Y)"; with only album B it gives "T (B)". With no title it uses the uri alone, and the
	 * result always goes through the listening_to string.
	 */
	private String formatNowPlaying(final AudioItem audioItem)
	{
		String nowPlaying = "";
		if (audioItem != null)
		{
			if (audioItem.title != null && audioItem.title.length() > 0)
			{
				nowPlaying = audioItem.title;
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Commas are placed only between fields that are present, so any subset of artist,
				// album and year forms a clean list.
				if (haveArtist || haveAlbum || haveYear)
				{
					nowPlaying += " (";
					if (haveArtist)
					{
						nowPlaying += artist;
						if (haveAlbum)
							nowPlaying += ", " + album;
						if (haveYear)
							nowPlaying += ", " + year;
					}
					else if (haveAlbum)
					{
						nowPlaying += album;
						if (haveYear)
							nowPlaying += ", " + year;
					}
					else if (haveYear)
						nowPlaying += year;
					nowPlaying += ")";
				}
				// The uri is appended only after a title has been set, separated by one space.
				if (audioItem.showsUri())
				{
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += audioItem.uri;
				}
			}
			else if (audioItem.uri != null && audioItem.uri.length() > 0)
				nowPlaying = audioItem.uri;
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Processes context menu selections.
	 * @param menuItem MenuItem that was selected
	 * @return boolean true if method handled menu selection
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		// The item id carries the track index and the group id carries the action. An id of -1 and
		// any unknown group are passed to the superclass; every known group returns true even when
		// it does nothing, such as when the playlist is null.
		int id = menuItem.getItemId();
		boolean handled;
		if (id != -1)
		{
			// the menu item id is the item index
			int index = id;

			handled = true;
			int groupId = menuItem.getGroupId();
			switch (groupId)
			{
				case 1:
				{
					// ringtone
					if (ringtoneEnabled)
					{
						// From API 23 on, setting a system sound first needs the write-settings
						// permission; without it the request goes through
						// handleWriteSettingsRequest and resumes in onActivityResult.
						if (canWriteSettings())
						{
							handleRingtoneRequest(SET_RINGTONE, index);
						}
						else
						{
							handleWriteSettingsRequest(SET_RINGTONE, index);
						}
					}
					break;
				}
				case 2:
				{
					// notification sound
					if (notificationSoundEnabled)
					{
						if (canWriteSettings())
						{
							handleRingtoneRequest(SET_NOTIFICATION_SOUND, index);
						}
						else
						{
							handleWriteSettingsRequest(SET_NOTIFICATION_SOUND, index);
						}
					}
					break;
				}
				case 3:
				{
					// alarm sound
					if (alarmSoundEnabled)
					{
						if (canWriteSettings())
						{
							handleRingtoneRequest(SET_ALARM_SOUND, index);
						}
						else
						{
							handleWriteSettingsRequest(SET_ALARM_SOUND, index);
						}
					}
					break;
				}
				case 4:
				{
					// share
					if (shareTrackEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String nowPlaying = formatNowPlaying(audioItem);
								if (nowPlaying.length() == 0)
								{
									// If no text could be formed, the share falls back to
									// "listening to" plus the application name, so the share
									// intent never carries an empty text from this branch.
									String appName = AppInfo.getAppName(this, themeId);
									nowPlaying = getString(R.string.listening_to, appName);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (intent != null)
							startActivity(intent);
					}
					break;
				}
				case 6:
				{
					// track info
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.type.isLiveStream();
							// pendingItem must be set before showDialog, because onPrepareDialog
							// reads it to choose which metadata task to start.
							pendingItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				}
				case 11:
				{
					// download and cache track, then play it
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						// Only cacheable items that are not live streams are downloaded. Groups 11
						// and 12 differ only in whether playback should start afterwards; the last
						// download argument matches the AUTOPLAY extra sent when the cache service
						// is not connected.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
						{
							if (cacheService != null)
								cacheService.download(audioItem.uri, false, true);
							else
							{
								Intent downloadIntent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				case 12:
				{
					// download and cache track
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
						{
							if (cacheService != null)
								cacheService.download(audioItem.uri, false, false);
							else
							{
								Intent downloadIntent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				case 13:
				{
					// cancel downloads and caching for this item
					if (playlist != null && cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Cancelling needs a connected cache service; without one this group
							// does nothing.
							cacheService.cancelDownload(audioItem.uri);
						}
					}
					break;
				}
				case 14:
				{
					// play this track
					playTrack(index);
					break;
				}
				case 15:
				{
					playTrack(index);
					break;
				}
				case 16:
				{
					// pause this track
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()))
					{
						if (playlist.isCurrentIndex(index))
						{
							audioService.startPosition = 0;
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17:
				{
					// stop this track
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()))
					{
						if (playlist.isCurrentIndex(index))
						{
							audioService.startPosition = 0;
							audioService.setAutoStart(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 18:
				{
					// Resets the stored playback progress of the track to zero. If it is the
					// service's current track the service also seeks to 0; otherwise only the
					// cache record changes, and nothing happens without a cache service. The list
					// is redrawn only when something changed.
					boolean cacheChanged = false;

					// start over --- jump to start of track
					if (audioService != null && playlist != null)
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.startPosition = 0;
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							cacheChanged = true;
							if (cacheService != null)
								cacheService.setProgress(playlist.getUri(index), 0);
						}
						else
						{
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getUri(index), 0);
								cacheChanged = true;
							}
						}
						if (cacheChanged)
						{
							// refresh track list data
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19:
				{
					// delete cached file
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (cacheService != null)
								cacheService.deleteCache(audioItem.uri);
							else
							{
								Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", audioItem.uri);
								startService(intent);
							}
						}
					}
					break;
				}
				default:
				{
					return super.onContextItemSelected(menuItem);
				}
			}
		}
		else
			handled = super.onContextItemSelected(menuItem);
		return handled;
	}

	/**
	 * This is called when the Activity is created.
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass runs first so the layout exists; the music controls stub is inflated
		// before any button lookup because play, pause and the other controls live inside it.
		super.onCreate(savedInstanceState);

		// initialize views
		setToolbarTitle(R.string.Audio126905_activity_title);

		// use ViewStub class to inflate the layout
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		// setInflatedId(NO_ID) keeps the inflated root's own id; if inflation yields nothing, the
		// stub is hidden so it takes no space.
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(ViewStub.NO_ID);
			View inflatedContents = viewStub.inflate();

			if (inflatedContents == null)
				viewStub.setVisibility(View.GONE);
		}

		// attach event listeners
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		// The track list view is used without a null check, so the audio_main layout must contain
		// R.id.recycler; setHasFixedSize lets list content changes skip relayout of the view
		// itself.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeId == -1)
			themeId = AppInfo.getSourceId(this);

		boolean showingSomeDialog = false;
		needsAutoPlay = false;

		// A dialog counts as open if track info was on screen or a track info fetch was still
		// pending; in either case the saved-playlist age limit below becomes 0.
		if (savedInstanceState != null)
		{
			showingSomeDialog = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
				showingSomeDialog = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the playlist manager is already loading or expanding, no new request is made and
		// the playlist arrives later through PlaylistManagerReceiver, so the playlist field may
		// stay null until then. Otherwise an expandable list is loaded from its saved file and a
		// plain list is built straight from the resource arrays.
		if (!Audio126905_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Decided from the track types and track files arrays; when true the list must be
			// expanded by the playlist manager before it can be shown.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio126905_track_types, R.array.Audio126905_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// accept a saved playlist up to a day old unless a track info dialog is being restored
				loadPlaylist(!showingTrackInfo && !showingSomeDialog ? 86400000L : 0L);
			}
			else
			{
				// initialize playlist
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.id = "Audio126905/playlist_585481_417767_126905";
				builder = builder.addTracks(this, R.array.Audio126905_track_files, R.array.Audio126905_track_titles,
					R.array.Audio126905_track_descriptions, R.array.Audio126905_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				builder.ownerClass = getClass().getName();
				playlist = builder.build();

				refreshPlaylistView();
			}
		}
		else
		{
			// On a recreation the restored expandable and refresh flags are kept; they are
			// computed here only on a fresh start.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio126905_track_types, R.array.Audio126905_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner is requested only while expanding; if the menu is not yet built,
			// showRefreshProgress records the request for onCreateOptionsMenu.
			if (Audio126905_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.load(this, adLayout);

		// remember the display rotation
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display currentDisplay = windowManager.getDefaultDisplay();
		if (currentDisplay != null)
			lastRotation = currentDisplay.getRotation();

		// An argument of -1 makes applyToolbarTheme take its tint from the toolbar theme rather
		// than from a detected color.
		applyToolbarTheme(-1);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static checker with the "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 50 is the one handleWriteSettingsRequest uses. The result code is ignored
		// and canWriteSettings is checked again; if writing is now allowed and a request is
		// pending, the ringtone flow resumes with the saved request code and track index,
		// otherwise the pending request is dropped.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if (pendingPermissionRequest != -1 && pendingPermissionType != -1)
					handleRingtoneRequest(pendingPermissionRequest, pendingPermissionType);
			}
			else
			{
				pendingPermissionRequest = -1;
				pendingPermissionType = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Managed dialogs are built once per id. The track info layout is kept in trackInfoView so
		// onPrepareDialog can fill it; closing it with OK or cancel clears showingTrackInfo so it
		// is not restored after rotation.
		Dialog dialog = null;
		switch (id)
		{
			case TRACK_INFO_DIALOG:
			{
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialogInterface)
						{
							showingTrackInfo = false;
						}
					})
					.create();
				break;
			}
			case TRACK_INFO_PROGRESS_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						// Cancelling the progress dialog stops the running fetch, forgets the item
						// and removes the dialog so the next request gets a fresh one; if no task
						// is running, the cancel changes nothing here.
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
				});
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * This is called one time when the options menu is created.
	 * @param menu Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share item is shown as an action with its icon when showShareAction is set and
		// removed otherwise; the refresh item is kept only for expandable playlists.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// set share action and item
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					// toolbar shows icon for share menu
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		// progressActive is true when showRefreshProgress was called before the menu existed; the
		// spinner request is replayed now that the refresh item can be found.
		if (needRefreshAction)
		{
			// remember so progress indicator can be displayed when menu is recreated
			refreshMenuItem = menu.findItem(R.id.refresh);

			// restore progress indicator if it was active when the lifecycle restarted
			if (progressActive)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		// Uses the superclass's three-argument variant with the inflater this method already used.
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Performs final cleanup before activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		// Cancels any running track info fetch and drops the service reference so later callbacks
		// find no service.
		super.onDestroy();

		// cancel any background tasks
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
	}

	/**
	 * This is called whenever the user selects an options menu item.
	 * @param menuItem MenuItem that was selected
	 * @return boolean true if the item was handled, otherwise false
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// Shuffle and repeat items set handled to false so the superclass also sees them; the
		// method returns true when handled, otherwise the superclass's result.
		boolean handled = true;
		int id = menuItem.getItemId();

		switch (id)
		{
			case R.id.share:
			{
				String nowPlaying = "";
				// Prefers the service's now-playing text when a track is loaded, skipping the
				// no_track placeholder, and appends the item's uri when it shows one; otherwise
				// the playlist's current item is formatted, and the app name is the last fallback.
				if (audioService != null && audioService.isTrackLoaded())
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0)
					{
						if (!title.equals(getString(R.string.no_track)))
							nowPlaying = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.showsUri())
					{
						if (nowPlaying.length() > 0)
							nowPlaying += " ";
						nowPlaying += audioItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					// no track is loaded, so use the data in the playlist
					nowPlaying = formatNowPlaying(playlist.getCurrentItem());
				}
				if (nowPlaying.length() == 0)
				{
					String appName = AppInfo.getAppName(this, themeId);
					nowPlaying = getString(R.string.listening_to, appName);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				startActivity(intent);
				break;
			}
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			}
			case R.id.refresh:
			{
				// The list scroll position and player state are saved before the manager is asked
				// to expand the playlist again.
				savePlaylistState();
				expandPlaylist();
				break;
			}
			case R.id.shuffle_mode_on:
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				// Shuffle is applied to the preferences, playlists and indicator, and the item is
				// still passed on to the superclass.
				handled = false;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			}
			case R.id.repeat_mode_off:
			{
				// Without a playlist the repeat item is left to the superclass; with one the new
				// mode is applied and stored.
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				else
					handled = false;
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				else
					handled = false;
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				else
					handled = false;
				break;
			}
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			default:
			{
				handled = false;
				break;
			}
		}
		return handled || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause()
	{
		// Scroll position, player state and current track are written on every pause so
		// refreshPlaylistView can restore them.
		super.onPause();
		savePlaylistState();			// save state and data
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Runs before each show of a managed dialog. For track info it fills five sections, and a
		// section with an empty or null value has its heading, divider and text set to GONE; for
		// the progress dialog it starts the fetch that matches the item type.
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
			case TRACK_INFO_DIALOG:
			{
				if (showingTrackInfo)
				{
					if (trackInfoView != null)
					{
						// show track title
						TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (textView != null)
						{
							if (trackInfoTitle != null && trackInfoTitle.length() > 0)
								textView.setText(trackInfoTitle);
							else
								textView.setText(getString(R.string.track_has_no_title));
						}

						// show artist
						View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
						View artistLineView = trackInfoView.findViewById(R.id.artist_line);
						TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
						if (trackInfoArtist != null && trackInfoArtist.length() > 0)
						{
							if (artistHeadingView != null)
								artistHeadingView.setVisibility(View.VISIBLE);
							if (artistLineView != null)
								artistLineView.setVisibility(View.VISIBLE);
							if (artistTextView != null)
							{
								artistTextView.setText(trackInfoArtist);
								artistTextView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// no artist information
							if (artistHeadingView != null)
								artistHeadingView.setVisibility(View.GONE);
							if (artistLineView != null)
								artistLineView.setVisibility(View.GONE);
							if (artistTextView != null)
								artistTextView.setVisibility(View.GONE);
						}

						// show album
						View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
						View albumLineView = trackInfoView.findViewById(R.id.album_line);
						TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
						{
							if (albumHeadingView != null)
								albumHeadingView.setVisibility(View.VISIBLE);
							if (albumLineView != null)
								albumLineView.setVisibility(View.VISIBLE);
							if (albumTextView != null)
							{
								albumTextView.setText(trackInfoAlbum);
								albumTextView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// no album information
							if (albumHeadingView != null)
								albumHeadingView.setVisibility(View.GONE);
							if (albumLineView != null)
								albumLineView.setVisibility(View.GONE);
							if (albumTextView != null)
								albumTextView.setVisibility(View.GONE);
						}

						// show year
						View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
						View yearLineView = trackInfoView.findViewById(R.id.year_line);
						TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
						if (trackInfoYear != null && trackInfoYear.length() > 0)
						{
							if (yearHeadingView != null)
								yearHeadingView.setVisibility(View.VISIBLE);
							if (yearLineView != null)
								yearLineView.setVisibility(View.VISIBLE);
							if (yearTextView != null)
							{
								yearTextView.setText(trackInfoYear);
								yearTextView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// no year information
							if (yearHeadingView != null)
								yearHeadingView.setVisibility(View.GONE);
							if (yearLineView != null)
								yearLineView.setVisibility(View.GONE);
							if (yearTextView != null)
								yearTextView.setVisibility(View.GONE);
						}

						// show listener stats
						View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
						View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
						{
							if (shoutcastHeadingView != null)
								shoutcastHeadingView.setVisibility(View.VISIBLE);
							if (shoutcastLineView != null)
								shoutcastLineView.setVisibility(View.VISIBLE);
							if (shoutcastTextView != null)
							{
								shoutcastTextView.setText(trackInfoShoutcast);
								shoutcastTextView.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							// no shoutcast information
							if (shoutcastHeadingView != null)
								shoutcastHeadingView.setVisibility(View.GONE);
							if (shoutcastLineView != null)
								shoutcastLineView.setVisibility(View.GONE);
							if (shoutcastTextView != null)
								shoutcastTextView.setVisibility(View.GONE);
						}

						// show description
						View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
						View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
						TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0)
						{
							if (descriptionHeadingView != null)
								descriptionHeadingView.setVisibility(View.VISIBLE);
							if (descriptionLineView != null)
								descriptionLineView.setVisibility(View.VISIBLE);
							if (descriptionTextView != null)
							{
								descriptionTextView.setText(trackInfoDescription);
								descriptionTextView.setVisibility(View.VISIBLE);

								// restore scroll position
								final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null)
								{
									// Posting the scroll waits until the dialog content has been
									// laid out, so the saved offset is not lost on a view of zero
									// height.
									scrollView.post(new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.scrollTo(0, trackInfoScrollY);
										}
									});
								}
							}
						}
						else
						{
							// no description
							if (descriptionHeadingView != null)
								descriptionHeadingView.setVisibility(View.GONE);
							if (descriptionLineView != null)
								descriptionLineView.setVisibility(View.GONE);
							if (descriptionTextView != null)
								descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case TRACK_INFO_PROGRESS_DIALOG:
			{
				// A live stream gets a network metadata fetch, an asset gets AssetInfoTask, and
				// any other item gets FileMetadataTask on its uri; trackInfoTask keeps the running
				// task so a cancel can stop it.
				final AudioItem audioItem = pendingItem;
				if (audioItem != null)
				{
					if (audioItem.type.isLiveStream())
					{
						// A stream whose uri equals lastBadHtml is not fetched again; an empty
						// metadata object is shown instead.
						if (isNewBadHtml(audioItem.uri))
						{
							// get stream metadata
							pendingItem = audioItem;
							InfoCallback progressListener = new Audio126905StreamInfoCallback(this, audioItem);

							MetadataFetchTask task = new MetadataFetchTask(progressListener);
							trackInfoTask = task;
							task.execute(new String[]{audioItem.uri});
						}
						else
						{
							// the same address returned bad HTML before, so show what is known
							showTrackInfo(audioItem, TrackMetadata.empty());
						}
					}
					else
					{
						// get metadata from the file
						pendingItem = audioItem;
						InfoCallback progressListener = new Audio126905TagInfoCallback(this, audioItem);

						if (audioItem.isAsset())
						{
							AssetInfoTask task = new AssetInfoTask(progressListener);
							trackInfoTask = task;
							try
							{
								String uri = audioItem.uri;
								// Asset paths are relative to the playlist folder when one is set:
								// folder "f" and uri "a.mp3" open "f/a.mp3"; a null or empty
								// folder leaves the uri unchanged.
								String folder = playlist != null ? playlist.folder : null;
								if (folder != null && !"".equals(folder))
									uri = folder + "/" + uri;
								AssetFileDescriptor aFd = getAssets().openFd(uri);
								task.execute(new AssetFileDescriptor[]{aFd});
							}
							catch (IOException ex)
							{
								// When the asset cannot be opened, the fetch state is cleared and
								// the basic item info is posted to the handler instead.
								ex.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (handler != null)
								{
									handler.post(new Audio126905ShowItemInfo(this, audioItem));
								}
							}
						}
						else
						{
							FileMetadataTask task = new FileMetadataTask(progressListener);
							trackInfoTask = task;
							task.execute(new String[]{audioItem.uri});
						}
					}
				}
				else if (handler != null)
				{
					// With no pending item there is nothing to describe, so a failure runnable is
					// posted.
					handler.post(new Audio126905TrackInfoFailed(this));
				}
				break;
			}
			default:
			{
				break;
			}
		}	// switch
	}	// onPrepareDialog

	/**
	 * This is called whenever the user shows options menu items.
	 * @param menu Menu
	 * @return boolean true if the menu items should be displayed
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs each time the menu is shown, so the checked shuffle and repeat items always match
		// the stored preferences rather than the last tapped item.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null)
			{
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				int id = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = submenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null)
			{
				int id = R.id.repeat_mode_off;
				Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF:
					{
						id = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK:
					{
						id = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS:
					{
						id = R.id.repeat_mode_all;
						break;
					}
				}
				MenuItem item = submenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code picks the sound type, and pendingPermissionType supplies the track
		// index; a denial leaves the sound unchanged.
		switch (requestCode)
		{
			case SET_RINGTONE:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case SET_NOTIFICATION_SOUND:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case SET_ALARM_SOUND:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setRingtone(pendingPermissionType, RingtoneManager.TYPE_ALARM);
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
		// The pending request is cleared after any result, including codes handled by the
		// superclass.
		pendingPermissionRequest = -1;
		pendingPermissionType = -1;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed on restart: an expanded status triggers a new
		// expansion and a saved status reloads a saved file up to a day old; any other status does
		// nothing.
		if (playlistExpandable)
		{
			AdHelper.reset();

			PlaylistStatus status = Audio126905_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * This is called before the activity is destroyed.
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The keys written here must match those read back in onCreate. The dialog's scroll offset
		// is read only while track info is showing; otherwise the last stored offset is saved.
		super.onSaveInstanceState(savedInstanceState);

		if (pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The player type is refreshed from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		// Binding starts only when neither bound nor binding, so repeated onStart calls do not
		// bind twice; onStop clears both flags.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// register to receive broadcasts
		if (audioServiceReceiver == null)
		{
			// Each receiver is registered only when its field is null, and onStop unregisters it
			// and clears the field, so registrations never pile up across start and stop.
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, intentFilter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		// Redraws the seek bar and buttons for any service already connected; if the bind is still
		// pending, onServiceConnected does this again.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved on every stop unless the manager is already saving or expanding
		// it.
		if (playlistExpandable && !Audio126905_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();					// save playlist data when lifecycle ends

		if (cacheStateTask != null)			// stop fixing cache state data after activity is hidden
		{
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		// unbindService is called when bound or while a bind is pending, so no binding is left
		// behind.
		if (serviceBound || serviceBinding)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached title and seek bar views are cleared so they are looked up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
	}	// onStop

	/**
	 * Both ringtone result broadcasts are received but do nothing.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		/**
		 * Responds to messages sent by SetRingtoneService.
		 * @param context Context
		 * @param intent Intent
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String broadcast = intent.getAction();
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET".equals(broadcast))
			{
				// no action
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR".equals(broadcast))
			{
				// no action
			}
		}	// onReceive
	}	// SetRingtoneReceiver

	/**
	 * Responds to broadcasts from the playlist manager.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		/**
		 * LOADED and EXPANDED replace the playlist with the manager's current one, keep the stored
		 * repeat and shuffle modes on it, sync it with the service and redraw; NOT_LOADED starts
		 * an expansion instead; an ERROR whose status is ERROR_EXPANDING stops the spinner.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String broadcast = intent.getAction();
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(broadcast))
			{
				// Computed before the playlist field is replaced, so it compares the service's
				// list with the old list; it is true when the service has no list or plays this
				// one.
				boolean samePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audio126905_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// The new list replaces the service's list only when the service's list
					// isSameAs it, and the service's current track is carried over.
					syncServicePlaylist(playlist);
					refreshPlaylistView();			// immediately initialize the adapter
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// save playlist data after fetching
					savePlaylist();

					// prepare to start playback
					if (samePlaylist)
					{
						// Hands the new instance to the service only when the service was idle or
						// already playing this list, without starting playback.
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					updateSeekBar();
					// After a load, a paused service on this list makes the current time blink
					// again.
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (blinker != null)
							blinker.start();
					}
				}	// if
			}	// BROADCAST_PLAYLIST_LOADED
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(broadcast))
				expandPlaylist();
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(broadcast))
			{
				// Unlike LOADED, nothing is saved here, because expandPlaylist asks the manager to
				// save after expanding.
				boolean samePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audio126905_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();			// immediately initialize the adapter
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// prepare to start playback
					if (samePlaylist)
					{
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}	// if
				// The spinner is hidden even when the manager returned no playlist.
				hideRefreshProgress();
			}	// BROADCAST_PLAYLIST_EXPANDED
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(broadcast))
			{
				// nothing to refresh after saving
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.broadcast.ERROR".equals(broadcast))
			{
				// The status extra must name a PlaylistStatus constant, since valueOf is applied
				// to it directly.
				String status = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					PlaylistStatus result = PlaylistStatus.valueOf(status);
					switch (result)
					{
						case ERROR_EXPANDING:
						{
							hideRefreshProgress();
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}	// BROADCAST_ERROR
		}	// onReceive
	}	// PlaylistManagerReceiver

	/**
	 * Brings the cache state of each playlist track in line with the player.
	 */
	final class CacheStateTask extends AsyncTask
	{
		/**
		 * Must have activity set before it runs, because it has no constructor and reads the
		 * activity's playlist and services on a background thread. Returns whether any cache
		 * record changed, so onPostExecute can redraw the list.
		 */
		Audio126905 activity;

		@Override
		protected final Object doInBackground(Object[] objects)
		{
			boolean updated = false;
			if (activity.playlist != null && activity.cacheService != null)
			{
				// With caching disabled, autoDelete is false and fileExists never becomes true, so
				// every flagged item is unflagged.
				boolean autoDelete = CachePreferences.isCachingEnabled();
				boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
				if (activity.audioService != null)
				{
					// there is a service connection
					boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service plays another list, current is AudioItem.empty(), and
					// isCurrentItem is only used below together with samePlaylist.
					AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int size = activity.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							boolean isCurrentItem = item.matches(current);
							if (activity.cacheService.hasItem(uri))
							{
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								// A flagged record stays flagged only if caching is enabled, the
								// uri is non-empty and its cached file exists.
								if (cacheItem.flagged)
								{
									boolean fileExists = false;
									if (autoDelete && activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getFilePath(uri)).exists())
										fileExists = true;
									if (!fileExists)
									{
										activity.cacheService.setFlag(uri, false);
										updated = true;
									}
								}
								CacheItem.CacheState status = cacheItem.state;
								// QUEUED items start downloading only when auto download is on and
								// the item is cacheable and not live; PLAYING or STREAMING records
								// of any non-current item are reset to STOPPED.
								if (autoDownload && status == CacheItem.CacheState.QUEUED)
								{
									if (item.isCacheable() && !item.type.isLiveStream())
									{
										activity.cacheService.download(item.uri, false, false);
									}
								}
								else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
								{
									if (!samePlaylist || !isCurrentItem)
									{
										activity.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
										updated = true;
									}
								}
							}
							// The current item's record follows the service: STREAMING or PLAYING
							// while playing, PAUSED while paused, and untouched when stopped.
							if (samePlaylist && isCurrentItem)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
										updated = true;
									}
									else
									{
										activity.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
										updated = true;
									}
								}
								else if (activity.audioService.isPaused())
								{
									activity.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
									updated = true;
								}
							}
						}
					}
				}
				else
				{
					// service connection has not completed yet
					// make sure existing files are available for the cached tracks
					int size = activity.playlist.size();
					// Before the service connects, only the flag cleanup runs; playback states are
					// left alone.
					for (int i = 0; i < size && !isCancelled(); i++)
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String uri = item.uri;
							if (activity.cacheService.hasItem(uri))
							{
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								if (cacheItem.flagged)
								{
									boolean fileExists = false;
									if (autoDelete && activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getFilePath(uri)).exists())
										fileExists = true;
									if (!fileExists)
									{
										activity.cacheService.setFlag(uri, false);
										updated = true;
									}
								}
							}
						}	// if
					}	// for
				}	// else
			}
			else
			{
				if (activity.playlist != null)
				{
					AudioCacheService service = activity.cacheService;
				}
			}
			// The result is boxed because the untyped AsyncTask returns Object.
			return new Boolean(updated);
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object object)
		{
			Boolean result = (Boolean)object;
			// A cancelled task never redraws; otherwise the list is refreshed only when a record
			// changed.
			if (!isCancelled())
			{
				if (result && activity.recyclerView != null)
				{
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}	// CacheStateTask

	/**
	 * Receives nothing useful; onReceive is empty.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}	// onReceive
	}	// AudioCacheServiceReceiver

	/*
	BROADCAST_STATE_CHANGED updates the controls that depend on the state of the service media player.
	BROADCAST_POSITION_CHANGED updates the position of the seek bar.
	BROADCAST_NOW_PLAYING_TEXT_CHANGED updates the track title field.
	BROADCAST_ERROR displays the error message in the track title field.
	*/
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String broadcast = intent.getAction();

			// Broadcasts are ignored unless the service is playing this activity's playlist, so
			// another list's events never touch these controls.
			if (isPlayingCurrentPlaylist())
			{
				// update the state notification
				if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED".equals(broadcast))
				{
					String state = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATE");
					// The state extra must name a PlaybackState constant. Preparing and Playing
					// show the pause button and stop the blink, Stopped resets the position and
					// title, and Paused shows the play button and starts the blink.
					AudioService.PlaybackState status = AudioService.PlaybackState.valueOf(state);
					switch (status)
					{
						case Preparing:
						{
							if (audioService != null)
								setTrackTitle(audioService.getNowPlayingText());
							updatePlayPauseButtons(true);
							if (blinker != null && currentTimeView != null)
							{
								blinker.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if (seekBar != null)
								seekBar.setProgress(0);
							setCurrentTime("0:00");
							break;
						}
						case Stopped:
						{
							// The seek bar may have been cleared by onStop, so it is looked up
							// again before being reset.
							if (seekBar == null)
								seekBar = (SeekBar)findViewById(R.id.seekbar);
							if (seekBar != null)
								seekBar.setProgress(0);
							setCurrentTime("0:00");

							updatePlayPauseButtons(false);
							if (blinker != null && currentTimeView != null)
							{
								blinker.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							// A stopped player blanks the title unless it already shows the
							// no_track text.
							if (statusText != null && !statusText.equals(getString(R.string.no_track)))
								setTrackTitle("");
							break;
						}
						case Playing:
						{
							// initialize seek bar
							updateSeekBar();
							updatePlayPauseButtons(true);
							if (blinker != null && currentTimeView != null)
							{
								blinker.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						}
						case Paused:
						{
							updatePlayPauseButtons(false);
							if (blinker != null)
								blinker.start();
							break;
						}
						default:
						{
							break;
						}
					}
					// update list in case event causes any row to be rendered differently
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					// The list is redrawn after every state change because rows render differently
					// for the playing, paused or stopped track.
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				// update the seek bar
				else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED".equals(broadcast))
				{
					if (seekBar != null)
					{
						// A missing position extra resets the bar and time to zero.
						int seekPosition = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
				}
				// update track title display when now playing text changes
				else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcast))
				{
					String title = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.NOW_PLAYING_TEXT");
					// An empty title shows the no_track text; a non-empty title is blanked while
					// the service is stopped and the display is not already no_track. For example,
					// after a stop the display shows "" rather than the last song's name.
					if (title == null || title.length() == 0)
						title = getString(R.string.no_track);
					else if (audioService != null)
					{
						if (audioService.getState() == AudioService.PlaybackState.Stopped)
						{
							if (statusText != null && !statusText.equals(getString(R.string.no_track)))
								title = "";
						}
					}
					setTrackTitle(title);
				}
				// nothing to do for a track change
				else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED".equals(broadcast))
				{
				}
				// show errors that occur while loading files
				else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR".equals(broadcast))
				{
					String errorMessage = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						setTrackTitle(errorMessage);
				}
			}
		}
	}	// AudioServiceReceiver

	/**
	 * Process button clicks and image clicks.
	 * @param view View
	 */
	@Override
	public void onClick(View view)
	{
		// Play gives the service this playlist and starts at its current index, or 0 without a
		// playlist; pause and stop are forwarded only when a service is connected.
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service when it plays this list; otherwise they only
				// move the playlist's selection and redraw the rows, with no playback started.
				if (isPlayingCurrentPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingCurrentPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.advance(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Each tap toggles shuffle and shows a toast naming the new state.
				Playlist.ShuffleMode playlistMode = getShuffleMode();
				if (playlistMode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				switch (repeatMode)
				{
					case OFF:
					{
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}	// if
	}	// onClick

	private void applyToolbarTheme(int color)
	{
		// -1 means take the tint from the toolbar theme
		if (color == -1)
		{
			// With -1 the active tint comes from the toolbar theme; if the theme attribute is
			// missing, activeTint keeps its previous value.
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				activeTint = ThemeUtils.getColor(ThemeUtils.getThemeContext(this, toolbarTheme));
			}
		}
		else
			activeTint = color;

		// get the color tint to use for shuffle and repeat when they are off
		inactiveTint = activeTint;
		// The inactive tint is derived from the active one through the toolbar theme, and equals
		// the active tint when no toolbar theme is set.
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
		{
			inactiveTint = ThemeUtils.getInactiveColor(ThemeUtils.getThemeContext(this, toolbarTheme), activeTint);
		}

		ImageView playImage = (ImageView)findViewById(R.id.play);
		if (playImage != null)
		{
			playImage.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null)
		{
			pauseImage.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null)
		{
			trackTitle.setTextColor(activeTint);
		}
		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if (currentTime != null)
		{
			currentTime.setTextColor(activeTint);
		}
		ImageView prevImage = (ImageView)findViewById(R.id.prev);
		if (prevImage != null)
		{
			prevImage.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextImage = (ImageView)findViewById(R.id.next);
		if (nextImage != null)
		{
			nextImage.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null)
		{
			// Shuffle and repeat start with the inactive tint; updateShuffleIndicator and
			// updateRepeatIndicator switch them to the active tint when their mode is on.
			shuffleImage.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImage != null)
		{
			repeatImage.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if (totalTime != null)
		{
			totalTime.setTextColor(activeTint);
		}
	}	// applyToolbarTheme

	@Override
	protected void onToolbarSwatchReady(int requestedColor, int detectedColor)
	{
		// A requested color other than -1 paints the controls background; the detected color is
		// passed on, so a detected -1 falls back to the theme tint.
		if (requestedColor != -1)
		{
			toolbarColor = requestedColor;
			LinearLayout headerView = (LinearLayout) findViewById(R.id.music_controls);
			if (headerView != null)
			{
				headerView.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarTheme(detectedColor);
	}

	private void setTrackTitle(String title)
	{
		// statusText is updated even when no title view exists, so the text is still saved and
		// restored across rotation.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * The time views are looked up once and cached; a missing view makes these setters do nothing.
	 */
	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The playlist selection moves first; the service is told to play only when the adapter
		// has an item at that index and a service is connected.
		TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
		AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(index) : null;
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.startPosition = 0;
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", index);
			startService(intent);

			// Clearing the cached title view makes updateSeekBar fetch the service's now-playing
			// text again.
			trackTitleView = null;
			// If the service was not bound yet, the same play intent is used to bind it; otherwise
			// the seek bar is refreshed at once.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateSeekBar();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String text;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				text = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				text = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				text = getString(R.string.alarm_sound);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
			}
		}
		return text;
	}

	private void setRingtone(int index, int type)
	{
		// can't set ringtone without external storage, a playlist or an item
		String status = Environment.getExternalStorageState();
		// Checks in order: storage mounted, a playlist, a valid index, a non-live item, and for
		// the ringtone type isNonGsmPhone; the first failed check shows its own toast and stops.
		if (Environment.MEDIA_MOUNTED.equals(status))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				if (item != null)
				{
					if (item.type.isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else
					{
						if (isNonGsmPhone() || type != RingtoneManager.TYPE_RINGTONE)
						{
							// SetRingtoneService receives the item, the playlist folder and the
							// sound type; its results arrive as broadcasts to SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}

	private void handleRingtoneRequest(int requestCode, int index)
	{
		// The request code and track index are stored before any dialog or permission prompt,
		// because the answer arrives later in a callback.
		pendingPermissionRequest = requestCode;
		pendingPermissionType = index;

		int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			// When the system asks for a rationale, a confirm dialog comes first; its OK button
			// requests the permission using the pending request code as it is at click time.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case Dialog.BUTTON_POSITIVE:
								{
									ActivityCompat.requestPermissions(Audio126905.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
									break;
								}
								case Dialog.BUTTON_NEGATIVE:
								default:
								{
									pendingPermissionRequest = -1;
									pendingPermissionType = -1;
									break;
								}
							}
						}
					}, new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							pendingPermissionRequest = -1;
							pendingPermissionType = -1;
						}
					}
				);	// showConfirmDialog
			}
			else
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
		else
		{
			// With storage permission already granted, the sound is set at once and the pending
			// request cleared.
			switch (requestCode)
			{
				case SET_RINGTONE:
				{
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case SET_NOTIFICATION_SOUND:
				{
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case SET_ALARM_SOUND:
				{
					setRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				}
			}
			pendingPermissionRequest = -1;
			pendingPermissionType = -1;
		}
	}

	private void handleWriteSettingsRequest(int requestCode, int index)
	{
		// The request is stored so onActivityResult can resume it after the system settings screen
		// returns.
		pendingPermissionRequest = requestCode;
		pendingPermissionType = index;

		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case Dialog.BUTTON_POSITIVE:
						{
							// let the user grant the write settings permission; the result arrives in onActivityResult
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							// Opens the system write-settings page for this package with request
							// code 50, which onActivityResult checks for.
							intent.setData(Uri.parse("package:com.zentanex.kumpulansuarahantuterseramterlengkapterbaru"));
							startActivityForResult(intent, 50);
							break;
						}
						case Dialog.BUTTON_NEGATIVE:
						default:
						{
							pendingPermissionRequest = -1;
							pendingPermissionType = -1;
							break;
						}
					}
				}
			}, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					pendingPermissionRequest = -1;
					pendingPermissionType = -1;
				}
			}
		);	// showConfirmDialog
	}

	/**
	 * One listener serves both buttons and tells them apart by the which value; cancelListener
	 * covers back presses and touches outside.
	 */
	private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * A single Toast is reused and its text replaced, so rapid taps show the latest message
	 * instead of queuing several; null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void refreshPlaylistView()
	{
		if (recyclerView != null)
		{
			// The first call creates the adapter with this activity as click and context-menu
			// listener; later calls only swap its playlist.
			if (recyclerView.getAdapter() == null)
				recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio126905));
			else
			{
				TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Restores the first visible row saved by savePlaylistState, defaulting to row 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				if (layoutManager != null)
					layoutManager.scrollToPosition(listIndex);
			}

			if (needsAutoPlay && playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Autoplay starts the first track only when the service is stopped, or paused on
				// another list, and the flag is cleared either way.
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
					playTrack(0);
				needsAutoPlay = false;
			}
		}
	}

	/**
	 * Hands the new playlist to the service, keeping the service's current track selected in it.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Without a service or a new list nothing happens.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.clearFlags();
				// When the service's list is equal to the activity's, only the player state is
				// copied below.
				if (!servicePlaylist.isEqualTo(playlist))
				{
					// A service playing a different list is left untouched and not given the new
					// one.
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					// For example, if the service's index is 3 but the new list now has the
					// playing item at 5, the search below finds 5; if the item is not found at
					// all, the new list's current index is left as it was.
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it points, in the new list, at the
					// item the service is actually playing. Otherwise the playing item is looked up
					// in the new list, first as an item and then by its uri.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// search the new playlist for the item that is currently being played
						AudioItem serviceCurrent = audioService.getCurrentItem();
						if (serviceCurrent != null)
						{
							index = newPlaylist.indexOf(serviceCurrent);
							if (index == -1)
								index = newPlaylist.indexOf(serviceCurrent.uri);
						}
						else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's state is copied so savePlaylistState stores it with the list.
				newPlaylist.playerState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startPosition = 0;
		}
	}

	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			// The stored name must match a RepeatMode constant; with no stored value, OFF is used.
			// The playlist and service fallbacks apply only when no preferences object is
			// returned.
			String storedRepeatMode = settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(storedRepeatMode);
		}
		if (repeatMode == null)
		{
			if (playlist != null)
				repeatMode = playlist.repeatMode;
			else
			{
				if (audioService != null)
					repeatMode = audioService.getRepeatMode();
				else
					repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			String storedPlaylistMode = settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			// Works like getRepeatMode with SEQUENTIAL as the default, under the "PLAYLIST_MODE"
			// key.
			shuffleMode = Playlist.ShuffleMode.valueOf(storedPlaylistMode);
		}
		if (shuffleMode == null)
		{
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else
			{
				if (audioService != null)
					shuffleMode = audioService.getShuffleMode();
				else
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void savePlaylistState()
	{
		if (layoutManager != null)
		{
			int listIndex = 0;
			// The first fully visible row is saved; when no row is fully visible, row 0 is saved.
			int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (currentIndex != RecyclerView.NO_POSITION)
				listIndex = currentIndex;

			// get saved preferences
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are on disk before a following
					// stop.
					editor.commit();
				}	// if
			}	// if
		}	// if
	}	// savePlaylistState

	/**
	 * True only when a service is connected, a playlist exists and the service's list isSameAs it.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}

	private boolean isNonGsmPhone()
	{
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// True when no TelephonyManager is returned or the phone type is anything other than
		// PHONE_TYPE_NONE; a device with no phone radio returns false, which hides the ringtone
		// item.
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private boolean canWriteSettings()
	{
		boolean canWrite = true;
		// Before API 23 the write-settings permission does not exist, so this returns true.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered in progressActive and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		// the spinner is shown as soon as the refresh item exists
		if (refreshMenuItem != null)
		{
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		}
		else
			progressActive = true;
	}

	/**
	 * Clears the action view and any remembered spinner request.
	 */
	void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			MenuItemCompat.setActionView(refreshMenuItem, (View)null);
		progressActive = false;
	}

	private void expandPlaylist()
	{
		Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio126905_PlaylistManager.class);

		// The manager is seeded with a list that has only the id, modes and owner class; the
		// tracks come from the four resource array ids sent as extras.
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.id = "Audio126905/playlist_585481_417767_126905";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClass = getClass().getName();
		Audio126905_PlaylistManager.setCurrentPlaylist(builder.build());

		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio126905_track_files);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio126905_track_titles);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio126905_track_descriptions);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio126905_track_types);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126905_playlist.json");
		// Saving after expanding is requested here, so the EXPANDED broadcast handler does not
		// save again.
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		showRefreshProgress();
	}	// expandPlaylist

	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.LOAD", null, this, Audio126905_PlaylistManager.class);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126905_playlist.json");
		// The manager answers with LOADED or NOT_LOADED, and NOT_LOADED makes the receiver start
		// an expansion.
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}	// loadPlaylist

	private void savePlaylist()
	{
		Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126905.PlaylistManager.action.SAVE", null, this, Audio126905_PlaylistManager.class);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126905_playlist.json");
		// The manager saves whatever list is set as current, so it is set before the service is
		// started.
		Audio126905_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Applies the mode to the service and the playlist, redraws the indicator, stores it in
	 * preferences, then shows the optional toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode playerMode, String message)
	{
		// set the repeat mode of the data
		if (audioService != null)
			audioService.setRepeatMode(playerMode);
		if (playlist != null)
			playlist.repeatMode = playerMode;
		// display whether the current song is repeating or not
		updateRepeatIndicator(playerMode);

		// get saved preferences
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// save repeat mode
				editor.putString("REPEAT_MODE", playerMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}	// setRepeatMode

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
	{
		// display whether the current song is repeating or not
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null)
		{
			// OFF uses the repeat icon with the inactive tint, ONE_TRACK the repeat-one icon with
			// the active tint, and ALL_TRACKS the repeat icon with the active tint.
			switch (repeatMode)
			{
				case OFF:
				{
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ONE_TRACK:
				{
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
					break;
				}
				case ALL_TRACKS:
				{
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					repeatView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
					break;
				}
				default:
				{
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}	// updateRepeatIndicator

	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
			// Turning shuffle on reshuffles this list each time; turning it off only changes the
			// mode.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
			{
				// The service's list is reshuffled only when there is no local list or
				// sharesOrderWith reports that its order differs from the local one.
				if (playlist == null || !servicePlaylist.sharesOrderWith(playlist))
					servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);

		// The mode is stored under "PLAYLIST_MODE", the key getShuffleMode reads.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
	{
		ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (button != null)
		{
			switch (shuffleMode)
			{
				case SEQUENTIAL:
				{
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
					break;
				}
				case SHUFFLE:
				{
					// SHUFFLE changes only the tint and keeps the current icon.
					button.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
					break;
				}
				default:
				{
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
					break;
				}
			}
		}
	}	// updateShuffleIndicator

	private void updatePlayPauseButtons(boolean isPlayingCurrent)
	{
		// Exactly one of play and pause is visible, and pause shows only when the caller reports
		// playing and the service plays this list.
		boolean isPlaying = isPlayingCurrent && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}	// updatePlayPauseButtons

	private void updateSeekBar()
	{
		// The seek bar is looked up on every call, because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingCurrentPlaylist())
			{
				seekBar.setEnabled(true);
				// With a track loaded, the bar's maximum is the duration and both times are shown;
				// a position or duration of -1 shows as 0:00.
				if (audioService.isTrackLoaded())
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// The once-a-second updater runs only while playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						// nothing to do here
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
						// nothing to do here
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags act; the service seeks only when it plays this list,
						// while the displayed time always follows the drag.
						if (fromUser && audioService != null)
						{
							if (isPlayingCurrentPlaylist())
								audioService.seekTo(progress);
							setCurrentTime(TimeFormatter.format(progress));
						}	// if
					}	// onProgressChanged
				});	// seekbar.setOnSeekBarChangeListener
				// The seek bar is enabled only for this list's playback; otherwise it is disabled.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}	// updateSeekBar

	private boolean isNewBadHtml(String newLastBadHtml)
	{
		// Returns true only for a non-null uri that differs from lastBadHtml; it never changes
		// lastBadHtml. For example, with lastBadHtml null, any non-null uri is new.
		boolean isNew = false;
		if (newLastBadHtml != null)
			if (!newLastBadHtml.equals(lastBadHtml))
				isNew = true;
		return isNew;
	}

	/**
	 * Closes the progress dialog and shows the track info dialog.
	 */
	void showTrackInfo(final AudioItem audioItem, final TrackMetadata metadata)
	{
		// The fetch state is cleared at once, while the dialog work is posted to the handler so it
		// runs on the main thread.
		trackInfoTask = null;
		pendingItem = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(TRACK_INFO_PROGRESS_DIALOG);

					if (metadata != null && metadata != TrackMetadata.empty())
					{
						// Metadata counts only if it is not the shared empty instance; the stream
						// title is added after a blank line, and the listener stats become five
						// lines: online status, current and unique listeners, peak, maximum and
						// bitrate.
						String lineSep = System.getProperty("line.separator");

						// title, followed by the stream description if there is one
						if (metadata.getStreamTitle().length() > 0)
							trackInfoTitle = audioItem.title + lineSep + lineSep + metadata.getStreamTitle();
						else
							trackInfoTitle = audioItem.title;

						// listener stats
						trackInfoShoutcast = (metadata.online != 0 ?
							getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + lineSep +
							getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSep +
							getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSep +
							getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSep +
							getString(R.string.metadata_bitrate, metadata.bitrate);
					}
					else
					{
						trackInfoTitle = audioItem.title;
						trackInfoShoutcast = "";
					}
					// Artist, album and year are always cleared, so those sections stay hidden;
					// the description comes from the item and the scroll resets to the top.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					isNewBadHtml(audioItem.uri);
				}
			});	// handler.post
		}	// if
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// The activity type reported to analytics.
		return "Audio";
	}

	@Override
	protected void setContentView()
	{
		// Supplies the layout that holds the track list, the music controls stub and the ad area.
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent class names come from the shared activity_000_classes string array.
		Resources resources = this.getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}
}
