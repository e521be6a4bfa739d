/*
 * Shows one fixed list of audio tracks in a RecyclerView, with play, pause, previous, next,
 * shuffle, repeat and seek controls, and hands the actual playback to a bound AudioService. The
 * playlist is either built at once from resource arrays or, when it can be expanded, loaded or
 * expanded by the playlist manager service, which reports back through broadcasts to
 * PlaylistManagerReceiver. onStart binds the audio service and registers the receivers, and onStop
 * undoes both. While they are active, audio service broadcasts update the controls, but only while
 * this activity's playlist is the one the service holds. Shuffle and repeat modes are stored in a
 * shared preference file, and those stored values override the playlist's own modes. Long-pressing
 * a track opens a context menu that can set the track as a ringtone (after write-settings and
 * storage permission steps), share it, show its info through managed dialogs 2 and 3, or control
 * its cached copy.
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
import android.support.v4.content.ContextCompat;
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
 * Provides a list of audio tracks and allows the user to control playback.
 */
public class Audio126917 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener
{
	//**********************************************************************************************************************************
	// Inner classes
	//**********************************************************************************************************************************

	/**
	 * Updates the cached state of cacheable items in the playlist.
	 */
	final class CacheSyncTask extends AsyncTask<Object,Void,Object>
	{
		/**
		 * The parent activity.
		 */
		Audio126917 activity;

		/**
		 * AsyncTask calls this instead of onPostExecute after cancel(), so a cancelled sync never
		 * refreshes the list; any flags already changed in the cache service stay changed.
		 */
		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Runs on the worker thread and walks the playlist, bringing each cache entry's flag and
		 * state into line with the cache preferences and the audio service's playback. The
		 * activity field must be set before execute() is called. It returns Boolean true only if
		 * it changed something, which tells onPostExecute whether to redraw the list. Each loop
		 * checks isCancelled(), so the cancel(true) in onStop stops it between items, not partway
		 * through one.
		 */
		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean changed = false;  // true if we changed anything
		
			// Full sync needs both a playlist and a bound cache service. With only a playlist, no
			// work is done and the result stays false.
			if ((this.activity.playlist != null) && (this.activity.cacheService != null))
			{
				// Control the state of cached items to match current cache preferences.
				boolean cacheFiles = CachePreferences.isCachingEnabled();
				boolean cacheDownloads = CachePreferences.isAutoDownloadEnabled();
			
				// Only with the audio service bound can the task tell which item is playing.
				// Without it, the else branch below applies just the uncache rule.
				if (this.activity.audioService != null)
				{
					// Check the current audio item's state as well.
					boolean playlistPlaying = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
					AudioItem nowPlaying;
					// When the service is playing another playlist, nowPlaying is the empty item,
					// which no entry here matches. Every PLAYING or STREAMING entry in this list
					// is then set to STOPPED below.
					if (playlistPlaying)
						nowPlaying = this.activity.audioService.getCurrentItem();
					else
						nowPlaying = AudioItem.empty();
					int size = this.activity.playlist.size();
					for (int i = 0; (i < size) && !this.isCancelled(); i++)
					{
						AudioItem item = this.activity.playlist.getItem(i);
						if (item != null)
						{
							String filename = item.uri;
							boolean isNowPlaying = item.matches(nowPlaying);
							// Items the cache service has never seen are skipped for the flag and
							// state rules. They can still be updated by the now-playing block
							// further down.
							if (this.activity.cacheService.hasItem(filename))
							{
								CacheItem cacheItem = this.activity.cacheService.getCacheItem(filename);
								// A flagged entry stays flagged only if caching is enabled and its
								// cached file still exists on disk. For example, with caching on
								// but the file deleted, isCachedFileAvailable returns false and
								// the flag is cleared.
								if (cacheItem.flagged && !(cacheFiles && this.activity.isCachedFileAvailable(filename)))
								{
									// Uncache it.
									this.activity.cacheService.setFlag(filename, false);
									changed = true;
								}
								// The state is read from the CacheItem fetched before setFlag ran,
								// so the branches below act on the state as it was at lookup.
								CacheItem.CacheState cacheState = cacheItem.state;
								// Queued items are downloaded only when auto-download is enabled,
								// and only if the item is cacheable and not a live stream.
								// download(uri, false, false) fetches without starting playback,
								// and changed is not set on this path.
								if (cacheDownloads && (cacheState == CacheItem.CacheState.QUEUED))
								{
									// Start downloading files awaiting download.
									if (item.isCacheable() && !item.type.isLiveStream())
										this.activity.cacheService.download(item.uri, false, false);  // download, but don't play yet
								}
								else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) && (!playlistPlaying || !isNowPlaying))
								{
									// Stop items marked as playing that are not the current item of this playlist.
									this.activity.cacheService.setStatus(filename, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// For the item the service is playing, the cache state is overwritten
							// with the service's live state: STREAMING or PLAYING while playing,
							// PAUSED while paused. In any other service state the entry keeps what
							// it already had, because the stop branch above skips the current
							// item.
							if (playlistPlaying && isNowPlaying)
							{
								// Update the currently playing file's cache status with the
								// audio service's current status.
								if (this.activity.audioService.isPlaying())
								{
									if (this.activity.audioService.isStreaming())
									{
										this.activity.cacheService.setStatus(filename, CacheItem.CacheState.STREAMING);
										changed = true;
									}
									else
									{
										this.activity.cacheService.setStatus(filename, CacheItem.CacheState.PLAYING);
										changed = true;
									}
								}
								else if (this.activity.audioService.isPaused())
								{
									this.activity.cacheService.setStatus(filename, CacheItem.CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
				else
				{
					// Cannot check to see if it's active, just control files if configured.
					int size = this.activity.playlist.size();
					// Without the audio service, the same bounded, cancellable loop applies only
					// the rule that unflags items whose cached copy is disabled or missing.
					for (int i = 0; (i < size) && !this.isCancelled(); i++)
					{
						AudioItem item = this.activity.playlist.getItem(i);
						if (item != null)
						{
							String filename = item.uri;
							if (this.activity.cacheService.hasItem(filename) && this.activity.cacheService.getCacheItem(filename).flagged && !(cacheFiles && this.activity.isCachedFileAvailable(filename)))
							{
								// Uncache it.
								this.activity.cacheService.setFlag(filename, false);
								changed = true;
							}
						}
					}
				}
			}
			else if (this.activity.playlist != null)
			{
				AudioCacheService service = this.activity.cacheService;
			}
		
			// The flag is boxed so it fits the Object result type. onPostExecute casts it back to
			// Boolean.
			return (new Boolean(changed));
		}

		/**
		 * Runs on the UI thread. The whole adapter is redrawn only when the task was not
		 * cancelled, something changed, and the list view still exists.
		 */
		@Override
		protected final void onPostExecute(Object result)
		{
			Boolean changedResult = (Boolean)result;
			if (!this.isCancelled() && changedResult && (this.activity.recyclerView != null))
			{
				// Let the list display our changes.
				RecyclerView.Adapter listAdapter = this.activity.recyclerView.getAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}
	}
    
	//**********************************************************************************************************************************
	// Protected fields
	//**********************************************************************************************************************************
    
    /** The container for the list of audio tracks. */
    protected RecyclerView recyclerView;

	/** The layout manager for the list. */
	protected LinearLayoutManager layoutManager;

    
	//**********************************************************************************************************************************
	// Private fields
	//**********************************************************************************************************************************

	/** The playlist containing all the tracks. */
	private Playlist playlist;
	
	/** True if the playlist is loaded and expanded by the playlist manager service. */
	private boolean playlistExpandable;
	
	/** The current status text. */
	private String statusText;

	/** Toolbar background color for current theme. */
	private int toolbarColor;

	/** True if the audio service is bound and available. */
	private boolean serviceBound = false;
	
	/** True if the service is starting. */
	private boolean serviceStarting = false;
	
	/** The audio service, if it's bound. */
	private AudioService audioService;
	
	/** The event receiver for the audio service. */
	private AudioServiceReceiver audioReceiver;
	
	/** True if the cache service is bound and available. */
	private boolean cacheServiceBound;
	
	/** The cache service, if it's bound. */
	private AudioCacheService cacheService;
	
	/** Cleared when the cache service disconnects. */
	private CacheStore controlsAnimator;
	
	/** The event receiver for the ringtone service. */
	private SetRingtoneReceiver ringtoneReceiver;
	
	/** The event receiver for the playlist manager service. */
	private PlaylistManagerReceiver playlistReceiver;
	
	/** Task that synchronizes the cache states with playback. */
	private CacheSyncTask cacheSyncTask;
	
	/** True to start playing the first track once the playlist is available. */
	private boolean pendingPlaylistAction;
	
	/** True if a configuration change is in progress. */
	private boolean configChanging;

	/** Whether to be displaying an action bar indeterminate progress indicator. */
	private boolean progressPending;
	
	/** The "refresh" menu item, if present. */
	private MenuItem refreshMenuItem;
	
	/** True if the options menu needs to show a refresh menu item. */
	private boolean needRefreshAction;
    
    /** The user's preference for playback type. */
	private PlayerType playerType = PlayerType.STREAM;
	
    /** The play button. */
	private ImageButton playButton;
	
	/** The pause button. */
	private ImageButton pauseButton;
	
	/** The seek bar. */
	private SeekBar seekBar;
	
	/** The current time display. */
	private TextView currentTimeView;

	/** The total time display. */
	private TextView totalTimeView;

	/** The track title display. */
	private TextView titleView;
	
	/** Track info dialog. */
	boolean showingTrackInfo;
	/**
	 * Content view of track info dialog 2, inflated in onCreateDialog. onPrepareDialog fills it,
	 * and onSaveInstanceState reads its scroll position.
	 */
	private View trackInfoView;
    /**
     * Vertical scroll offset of the dialog's ScrollView. It is saved in the bundle, restored by a
     * posted scrollTo, and reset to 0 when a new item's info is shown.
     */
    int trackInfoScrollY;
    /**
     * These strings back the sections of dialog 2. fillTrackInfo sets them, or they are restored
     * from the bundle, and an empty or null value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /** Track info task. */
    BackgroundTask trackInfoTask;
    /**
     * Compared against an item's URI by isNewHtml. It is saved and restored under the key
     * "LastBad7Html" and is volatile because it may be read off the main thread.
     */
    volatile String lastHtml;
    /**
     * The item whose info dialog 3 is fetching. It is saved as a Parcelable so the fetch can
     * resume after re-creation, and showTrackInfoDialog or a cancel of dialog 3 clears it.
     */
    AudioItem pendingTrackItem;
    
    /** Toast reused for status messages. */
    private Toast toast = null;
    
    /** Selected and normal colors for current theme. */
    private int selectedColor = 0xdfffffff;
    /**
     * Both colors start at the same value. applyThemeColors replaces them: selectedColor tints the
     * active controls and normalColor tints the inactive indicators.
     */
    private int normalColor = 0xdfffffff;

	/** The source ID used in the share text. */
	int sourceId = -1;
	
	/** Blink state. */
	private boolean blinkVisible = false;

	/** Context menu preferences. */
	private boolean ringtoneMenuEnabled = true;
	/**
	 * Each flag gates one context menu entry, both where the entry is added and where its
	 * selection is handled. shareActionEnabled decides whether the options menu keeps its share
	 * action.
	 */
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	
	/** Pending ringtone request details. */
	private int pendingRequestCode = -1;
	/**
	 * -1 means no request is pending. Together with pendingRequestCode, it carries a ringtone
	 * request across the permission dialog, the system write-settings screen, and the runtime
	 * permission callback.
	 */
	private int pendingTrackIndex = -1;
	
	/** Handler for posting UI work. */
	private final Handler handler = new Handler();
	
	/** The screen rotation at creation time. */
	private int lastRotation = -1;

	/** Delay, in milliseconds, between each audio progress update. */
	private static final int AUDIO_PROGRESS_UPDATE_DELAY = 1000;
	
	private static boolean firstRun = true;

	/** Checks whether a parent activity is reachable. */
	private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
	

	//**********************************************************************************************************************************
	// Private methods
	//**********************************************************************************************************************************
	

	/**
	 * Hides the progress indicator in the action bar.
	 */
	void hideRefreshProgress()
	{
		// Removing the action view puts back the plain refresh icon. Clearing progressPending
		// stops a later onCreateOptionsMenu from starting the spinner again.
		if (this.refreshMenuItem != null)
			MenuItemCompat.setActionView(this.refreshMenuItem, (View)null);
		this.progressPending = false;
	}

	
	/**
	 * Shows the progress indicator in the action bar.
	 */
	private void showRefreshProgress()
	{
		// If the options menu is not built yet, the request is remembered in progressPending.
		// onCreateOptionsMenu calls this again once it has found the refresh item.
		if (this.refreshMenuItem != null)
		{
			MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else
			this.progressPending = true;
	}

	
	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static checker, passing this activity and the "material" tag.
		return (parentResolver.isReachable(this, "material"));
	}

	
	/**
	 * Checks the current shuffle and repeat modes in their sub-menus.
	 * 
	 * @param menu The options menu.
	 * @return The result of the superclass call.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Display which shuffle mode is set.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				// Only two shuffle states are shown: SEQUENTIAL checks "off", and any other mode
				// checks "on".
				MenuItem selectedItem = subMenu.findItem((this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		
		// Display which repeat mode is set.
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				// The mode comes from the stored preference (see getRepeatMode), so the check mark
				// follows the last mode saved, not the service's playlist.
				Playlist.RepeatMode currentMode = this.getRepeatMode();
				int id;
				switch (currentMode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem selectedItem = subMenu.findItem(id);
				if (selectedItem != null)
					selectedItem.setChecked(true);
			}
		}
		
		return (super.onPrepareOptionsMenu(menu));
	}
	
	/**
	 * Sets the shuffle mode.
	 * 
	 * @param mode Shuffle mode.
	 * @param message Confirmation message.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String message)
	{
		// First set the shuffle mode in the activity's playlist.
		if (this.playlist != null)
		{
			// The activity's copy is reshuffled at once when SHUFFLE is chosen. Choosing
			// SEQUENTIAL only changes the mode field and leaves the current order as it is.
			this.playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
				this.playlist.shuffle();
		}
		
		// Then update the audio service's playlist.
		Playlist servicePlaylist = null;
		if (this.audioService != null)
			servicePlaylist = this.audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				// The service's playlist shuffles itself only when the activity has no playlist or
				// sharesOrderWith returns false for it. Otherwise it is left in the order it has.
				if ((this.playlist == null) || !servicePlaylist.sharesOrderWith(this.playlist))
					servicePlaylist.shuffle();
			}
		}
		
		// Update the indicator and store the state for later.
		this.updateShuffleIndicator(mode);
		// This preference file is the one getShuffleMode and getRepeatMode read. Once a mode is
		// written here, it overrides whatever mode a newly loaded playlist carries.
		SharedPreferences preferences = this.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes synchronously, so a getShuffleMode call right after this sees
				// the new value.
				editor.commit();
			}
		}
		
		// Display a toast message if one was provided.
		if ((message != null) && (message.length() > 0))
			this.showToast(message);
	}
	
	
	/**
	 * Updates the shuffle indicator.
	 * 
	 * @param shuffleMode
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
	{
		// The indicator is looked up each time because onStop clears cached views and the controls
		// come from an inflated stub.
		ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
					break;
				// SHUFFLE only changes the tint and keeps whatever drawable the button already
				// has. The other branches reset it to the plain shuffle icon.
				case SHUFFLE:
					shuffleIndicator.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	
	
	/**
	 * Updates the repeat indicator.
	 * 
	 * @param repeatMode
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
	{
		// Each repeat mode sets both drawable and tint. ONE_TRACK alone switches to the repeat-one
		// icon, and OFF and unknown modes get the plain icon in the inactive color.
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
					break;
				// Reached when the repeat button cycles from OFF. The service is updated before
				// the activity's copy, and both before the indicator.
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatIndicator.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					repeatIndicator.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	
	
	/**
	 * Sets the repeat mode.
	 * 
	 * @param repeatMode The new repeat mode.
	 * @param message Optional toast to display (pass <code>null</code> to hide).
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
	{
		// First update the audio service if it exists.
		if (this.audioService != null)
			this.audioService.setRepeatMode(repeatMode);

		// Then make sure the copy in the activity is set too.
		if (this.playlist != null)
			this.playlist.repeatMode = repeatMode;

		// Then update the indicator and store the state for later.
		this.updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = this.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		// Display a toast message if one was provided.
		if ((message != null) && (message.length() > 0))
			this.showToast(message);
	}
	
	
	/**
	 * Saves the list position and the playlist state.
	 */	
	private void savePlaylistState()
	{
		if (this.layoutManager != null)
    	{
    		// Save the current list position.
    		int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
    		// findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row is fully
    		// visible, for example an empty list. It is stored as 0 so refreshList scrolls to the
    		// top.
    		if (position == RecyclerView.NO_POSITION)
    			position = 0;
    		// getPreferences is this activity's own file, separate from the shared mode file.
    		// refreshList reads listIndex from it to restore the scroll position.
    		SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
    		if (preferences != null)
    		{
    			SharedPreferences.Editor editor = preferences.edit();
    			if (editor != null)
    			{
    				editor.putInt("listIndex", position);
    				
    				// Store the track that is playing and the playlist's state.
    				if (this.playlist != null)
    				{
    					// Player state and current index are stored only when a playlist exists.
    					// The list position above is stored either way.
    					editor.putString("playerState", this.playlist.playerState.name());
    					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
    				}
    				editor.commit();
    			}
    		}
    	}
	}
	
	
	/**
	 * Sets the current time text on the music controls.
	 * 
	 * @param text Time text.
	 */
	private void setCurrentTimeText(String text)
	{
		// The view is found once and kept, and a missing view is silently skipped, so this is safe
		// to call before the controls stub is inflated.
		if (this.currentTimeView == null)
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		if (this.currentTimeView != null)
			this.currentTimeView.setText(text);
	}
	
	
	/**
	 * Sets the total time text on the music controls.
	 * 
	 * @param text Time text.
	 */
	private void setTotalTimeText(String text)
	{
		if (this.totalTimeView == null)
			this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		if (this.totalTimeView != null)
			this.totalTimeView.setText(text);
	}

	
	/**
	 * Sets the current status display on the music controls.
	 * 
	 * @param text Text.
	 */
	private void setTitleText(String text)
	{
		// statusText is kept even when no title view exists, so onSaveInstanceState and the
		// Stopped handling still see the latest text.
		this.statusText = text;
		if (this.titleView == null)
			this.titleView = (TextView)this.findViewById(R.id.track_title);
		if (this.titleView != null)
			this.titleView.setText(text);
	}
	
	
	/**
	 * Initializes the seek bar from the audio service's state.
	 */
	private void updateSeekBar()
	{
		// The seek bar is always looked up again because onStop nulls the field. This method is
		// called on start, on connect, on play, and when a playlist arrives.
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
		{
			// The bar is enabled only when the service holds this activity's playlist. A service
			// busy with another list leaves this screen's bar disabled.
			if ((this.audioService != null) && this.isPlaylistPlaying())
			{
				this.seekBar.setEnabled(true);
				// If no track is loaded, the bar stays at 0 and neither time label is touched.
				if (this.audioService.isTrackLoaded())
				{
					// There is a live player.
					this.seekBar.setMax(this.audioService.getDuration());
					// The title is taken from the service only when titleView is null, which is
					// the case after playTrack or onStop cleared it.
					if (this.titleView == null)
						this.setTitleText(this.audioService.getNowPlayingText());
					int position = this.audioService.getPosition();
					// The service reports -1 for an unknown position or duration. Both cases show
					// 0 and "0:00" instead of a negative value.
					if (position != -1)
					{
						this.seekBar.setProgress(position);
						this.setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
					int duration = this.audioService.getDuration();
					if (duration != -1)
						this.setTotalTimeText(TimeFormatter.format(duration));
					else
						this.setTotalTimeText("0:00");
					// Starts the once-per-second updater only while playing. progressUpdater then
					// reposts itself until playback stops.
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.progressUpdater, AUDIO_PROGRESS_UPDATE_DELAY);
				}
				else
					this.seekBar.setProgress(0);
				
				// A new listener is attached on every call and replaces the previous one.
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if (fromUser && (Audio126917.this.audioService != null))
						{
							// Only user drags are acted on. The service seeks only when it is
							// playing this list, but the time label follows the drag either way.
							if (Audio126917.this.isPlaylistPlaying())
								Audio126917.this.audioService.seekTo(progress);
							Audio126917.this.setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				// This playlist isn't playing -- disable the seek bar.
				this.seekBar.setEnabled(false);
			}
		}
	}


	/**
	 * Resets the seek bar and the current time display.
	 */
	private void resetSeekBar()
	{
		// Resets the bar to 0 and the label to "0:00", for example when the service reports
		// Stopped.
		if (this.seekBar == null)
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		this.setCurrentTimeText("0:00");
	}


	/**
	 * Starts blinking the current time display.
	 */
	private void startBlinking()
	{
		// BlinkController repeatedly runs the toggle runnable defined near the end of the class.
		if (this.blinkTask != null)
			this.blinkTask.start();
	}


	/**
	 * Stops blinking the current time display and leaves it visible.
	 */
	private void stopBlinking()
	{
		// After stopping the blink, the time is forced back to visible, so a stop that lands on
		// the invisible half of a blink does not leave it hidden.
		if ((this.blinkTask != null) && (this.currentTimeView != null))
		{
			this.blinkTask.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Shows the pause button while this playlist is playing, the play button otherwise.
	 * 
	 * @param playing
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		// The pause button shows only when playback is on and the service holds this playlist. For
		// example, when another list is playing, this screen still shows play.
		boolean playlistPlaying = (playing && this.isPlaylistPlaying());
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
		{
			if (playlistPlaying)
			{
				this.playButton.setVisibility(View.GONE);
			}
			else
			{
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			if (playlistPlaying)
			{
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Returns true if the playlist matches the audio service's playlist.
	 * 
	 * @return
	 */
	private boolean isPlaylistPlaying()
	{
		// False when either side is missing. Otherwise it asks Playlist.isSameAs whether the
		// service's playlist is this one.
		return ((this.audioService != null) && (this.playlist != null) && this.playlist.isSameAs(this.audioService.getPlaylist()));
	}
	
	
	/**
	 * Plays an item on the list.
	 * 
	 * @param position The list position, starting at 0.
	 */
	private void playTrack(int position)
	{
		// The current index is set even if nothing can be played yet. recyclerView must already
		// exist, because its adapter is read without a null check.
		if (this.playlist != null)
			this.playlist.setCurrentIndex(position);

		// The item is read from the adapter, not the playlist, so it is whatever row is shown at
		// that position. If the adapter or service is missing, no play request is sent.
		TrackListAdapter listAdapter = (TrackListAdapter)this.recyclerView.getAdapter();
		AudioItem audioItem = null;
		
		if (listAdapter != null)
			audioItem = (AudioItem)listAdapter.getItem(position);
		if ((audioItem != null) && (this.audioService != null))
		{
			// The service receives this playlist before the play intent, so TRACK_INDEX is
			// resolved against it. startPosition and autoStart are reset so that playback starts
			// from the track's beginning.
			this.audioService.setPlaylist(this.playlist);
			// startPosition and autoStart are reset whenever the service gets a playlist from here.
			this.audioService.startPosition = 0;
			this.audioService.setAutoStart(false);

			// Play the item at the given position.
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			// The intent goes through startService so the service keeps running after this
			// activity unbinds.
			intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", position);
			this.startService(intent);
			// Clearing titleView makes the next updateSeekBar pull fresh now-playing text from the
			// service.
			this.titleView = null;
			// If no binding exists yet, the same intent is used to bind. serviceStarting stops
			// onStart from issuing a second bind, and onServiceConnected refreshes the controls
			// when the binding arrives.
			if (!this.serviceBound)
			{
				this.serviceStarting = true;
				this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				this.updateSeekBar();
		}
	}
	
	
	/**
	 * Asks the user to let this app write to system settings.
	 * 
	 * @param requestCode Request code.
	 * @param trackIndex The track's index in the playlist.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex)
	{
		// The pending request is stored before asking, because the answer arrives later in
		// onActivityResult, which resumes the ringtone flow using these fields.
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;
		
		String message = this.getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// Opens the system screen where the user lets this package modify system
						// settings. Request code 50 is the one onActivityResult checks for.
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.zentanex.kumpulansuarahantuterseramterlengkapterbaru"));
						Audio126917.this.startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						// Clear out the pending set ringtone request call parameters.
						Audio126917.this.pendingRequestCode = -1;
						Audio126917.this.pendingTrackIndex = -1;
						break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Clear out the pending set ringtone request call parameters.
				Audio126917.this.pendingRequestCode = -1;
				Audio126917.this.pendingTrackIndex = -1;
			}
		};
		this.showConfirmDialog(message, okListener, cancelListener);
	}
	
	
	/**
	 * Sets a ringtone once this app may write to the external storage volume.
	 * 
	 * @param requestCode Request code.
	 * @param trackIndex The track's index in the playlist.
	 */
	private void setRingtoneWithPermission(int requestCode, int trackIndex)
	{
		// The fields are set first because onRequestPermissionsResult reads pendingTrackIndex.
		// When this runs again from onActivityResult, it passes the same values back in.
		this.pendingRequestCode = requestCode;
		this.pendingTrackIndex = trackIndex;
		
		// Without the storage permission, the user is either shown a rationale dialog first or
		// asked directly. Either way the grant comes back to onRequestPermissionsResult under this
		// request code.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// The rationale dialog's OK button requests the permission using pendingRequestCode.
			// Its Cancel button and a back press clear the pending fields.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audio126917.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Audio126917.this.pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Clear out the pending set ringtone request call parameters.
								Audio126917.this.pendingRequestCode = -1;
								Audio126917.this.pendingTrackIndex = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Clear out the pending set ringtone request call parameters.
						Audio126917.this.pendingRequestCode = -1;
						Audio126917.this.pendingTrackIndex = -1;
					}
				};
				this.showConfirmDialog(message, okListener, cancelListener);
			}
			else
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
		else
		{
			// Request codes 1, 2 and 3 map to ringtone, notification and alarm sound, matching the
			// context menu group ids. Any other code does nothing.
			switch (requestCode)
			{
				case 1:
					this.setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					this.setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					this.setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			
			// Clear out the pending set ringtone request call parameters.
			this.pendingRequestCode = -1;
			this.pendingTrackIndex = -1;
		}
	}
	
	
	/**
	 * Asks the ringtone service to set a track as a ringtone, notification or alarm sound.
	 * 
	 * @param trackIndex The track's index in the playlist.
	 * @param ringtoneType Sound type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType)
	{
		// External storage must be mounted, the playlist must exist, and the index must be valid.
		// Each failed check shows its own long toast instead of setting anything.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status))
		{
			if (this.playlist != null)
			{
				AudioItem audioItem = null;
			
				if (this.playlist.isValidIndex(trackIndex))
					audioItem = this.playlist.getItem(trackIndex);
				if (audioItem != null)
				{
					// Live streams are refused, and the toast names the requested sound type.
					// Ringtones are also refused on a device without a phone, while notification
					// and alarm sounds are still allowed there.
					if (audioItem.type.isLiveStream())
					{
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!this.hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The item, the playlist's folder and the type are handed to
						// SetRingtoneService. The outcome is broadcast as RINGTONE_SET or ERROR,
						// which this activity listens for between onStart and onStop.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
						intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	
	/**
	 * Returns true if the given HTML differs from the last loaded one.
	 * 
	 * @return
	 */
	private boolean isNewHtml(String html)
	{
		// True only for a non-null string that differs from lastHtml. For example, with lastHtml
		// null and a URI of "a", it returns true, and a null argument always returns false.
		return ((html != null) && !html.equals(this.lastHtml));
	}


	/**
	 * Returns true if a cached copy of the given file exists.
	 * 
	 * @param filename The file's location.
	 * @return
	 */
	private boolean isCachedFileAvailable(String filename)
	{
		// Checks the disk at the path the cache service maps the file name to. A missing service
		// or an empty or null name counts as not available.
		return ((this.cacheService != null) && (filename != null) && (filename.length() > 0) && new File(this.cacheService.getFilePath(filename)).exists());
	}


	/**
	 * Fills the track info fields from an audio item and its stream metadata.
	 * 
	 * @param audioItem The audio item.
	 * @param metadata The stream metadata, or the empty metadata.
	 */
	private void fillTrackInfo(AudioItem audioItem, TrackMetadata metadata)
	{
		// The metadata is compared by reference to TrackMetadata.empty(), so only a distinct
		// metadata object produces the stream section. Passing the empty instance yields the title
		// alone.
		if ((metadata != null) && (metadata != TrackMetadata.empty()))
		{
			String crlf = System.getProperty("line.separator");
			
			// A stream title is placed after a blank line. For example, an item title "A" with
			// stream title "B" becomes "A", two line separators, then "B".
			if (metadata.getStreamTitle().length() > 0)
				this.trackInfoTitle = audioItem.title + crlf + crlf + metadata.getStreamTitle();
			else
				this.trackInfoTitle = audioItem.title;
			
			StringBuilder sb = new StringBuilder();
			// Builds five lines joined by the platform line separator: online or offline status,
			// current and unique listeners, peak listeners, maximum listeners, and bitrate.
			sb.append((metadata.online != 0) ? this.getString(R.string.metadata_status_online) : this.getString(R.string.metadata_status_offline));
			sb.append(crlf);
			sb.append(this.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners));
			sb.append(crlf);
			sb.append(this.getString(R.string.metadata_peak_listeners, metadata.peakListeners));
			sb.append(crlf);
			sb.append(this.getString(R.string.metadata_max_listeners, metadata.maxListeners));
			sb.append(crlf);
			sb.append(this.getString(R.string.metadata_bitrate, metadata.bitrate));
			this.trackInfoShoutcast = sb.toString();
		}
		else
		{
			this.trackInfoTitle = audioItem.title;
			this.trackInfoShoutcast = "";
		}

		// Artist, album and year are always cleared here, so onPrepareDialog hides those three
		// sections. Only the title, the stream section and the item's description can show.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = audioItem.description;
	}


	/**
	 * Shows the track info dialog for an audio item.
	 * 
	 * @param audioItem The audio item.
	 * @param metadata The stream metadata.
	 */
	void showTrackInfoDialog(final AudioItem audioItem, final TrackMetadata metadata)
	{
		// Clearing the task and pending item before posting keeps onSaveInstanceState from saving
		// a fetch that is already finished.
		this.trackInfoTask = null;
		this.pendingTrackItem = null;
		if (this.handler != null)
		{
			// The dialog work is posted to the Handler created with the activity, so it runs on
			// the main thread even when this method is called from a fetch callback.
			this.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Removing dialog 3 drops the progress dialog so that the next info request
					// builds a new one, which runs onPrepareDialog again.
					Audio126917.this.removeDialog(3);
					Audio126917.this.fillTrackInfo(audioItem, metadata);
					Audio126917.this.trackInfoScrollY = 0;
					// showingTrackInfo must be true before showDialog(2), because onPrepareDialog
					// fills the view only when it is set.
					Audio126917.this.showingTrackInfo = true;
					Audio126917.this.showDialog(2);
					Audio126917.this.isNewHtml(audioItem.uri);
				}
			});
		}
	}
	
	
	/**
	 * Returns true if we can write the system settings.
	 * 
	 * @return True if allowed, false if not.
	 */
	private boolean canWriteSettings()
	{
		boolean allowed = true;
		
		// Before API level 23 there is no separate write-settings grant, so this returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			allowed = Settings.System.canWrite(this);
		return (allowed);
	}
	
	
	/**
	 * Returns true if this device has a phone.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone. Only an explicit PHONE_TYPE_NONE
		// hides the ringtone option and refuses ringtones.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
	
	/**
	 * Displays a toast, reusing the same toast each time.
	 * 
	 * @param text
	 */
	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			// One Toast is created and then reused, so quick repeated messages replace its text
			// instead of queuing up.
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null)
			{
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}
	
	
	/**
	 * Displays a confirmation dialog.
	 * 
	 * @param message Message.
	 * @param okListener Button listener.
	 * @param cancelListener Cancel listener.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
	{
		// The same listener serves both buttons, and each caller switches on `which`. A back press
		// or tap outside goes to cancelListener instead.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
	}

	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Tag that the base activity uses for analytics.
		return ("Audio");
	}

	
	/**
	 * Creates the share text for an audio item.
	 * 
	 * @param audioItem The audio item.
	 * @return
	 */
	private String describeItem(AudioItem audioItem)
	{
		// Builds the share text. For example, title "Song" with artist "X" and year "2001" gives
		// "Song (X, 2001)". An item that showsUri has " " plus its URI appended, and an item
		// without a title falls back to its URI or "".
		String song;

		if (audioItem != null)
		{
			song = audioItem.title;
			if ((song != null) && (song.length() > 0))
			{
				// Add additional detail to the base string if we have it.
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean artistAvailable = ((artist != null) && (artist.length() > 0));
				boolean albumAvailable = ((album != null) && (album.length() > 0));
				boolean yearAvailable = ((year != null) && (year.length() > 0));
				// The parenthesis holds artist, album and year in that order, comma-separated,
				// skipping empty ones. For example, album "L" alone gives " (L)".
				if (artistAvailable || albumAvailable || yearAvailable)
				{
					song += " (";
					if (artistAvailable)
					{
						song += artist;
						if (albumAvailable)
							song += ", " + album;
						if (yearAvailable)
							song += ", " + year;
					}
					else if (albumAvailable)
					{
						song += album;
						if (yearAvailable)
							song += ", " + year;
					}
					else if (yearAvailable)
					{
						song += year;
					}
					song = song + ")";
				}

				// Append the item's location where it should be shared.
				if (audioItem.showsUri())
				{
					if (song.length() > 0)
						song += " ";
					song += audioItem.uri;
				}
			}
			else
			{
				// If no title is given, use its location.
				song = audioItem.uri;
				if ((song == null) || (song.length() <= 0))
					song = "";
			}
		}
		else
			song = "";
		// The result is always wrapped in the listening_to format string, even when the song part
		// is empty.
		return (this.getString(R.string.listening_to, song));
	}

	
	/**
	 * Returns the name of the specified ringtone type. 	
	 *
	 * @param ringtoneType Ringtone type (TYPE_RINGTONE, etc.).
	 * @return
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name;
		
		// Only the three RingtoneManager types are accepted. The toast messages that call this
		// pass the type they were given.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = this.getString(R.string.alarm_sound);
				break;
			default:
				// Any other type is a programming error and throws instead of returning a name.
				throw (new IllegalArgumentException("Invalid type: " + ringtoneType));
		}
		return (name);
	}
	
	
	/**
	 * Instructs the playlist manager service to fully expand the playlist.
	 */
	private void expandPlaylist()
	{
		// The application context is used for the service intent. The action is specific to this
		// activity's playlist manager.
		Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio126917_PlaylistManager.class);
		// An empty playlist with the id, modes and owner class is built first. The manager
		// receives it through the static setCurrentPlaylist before the intent starts and fills it
		// from the resource arrays.
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.id = "Audio126917/playlist_585481_417767_126917";
		playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistBuilder.shuffleMode = this.getShuffleMode();
		playlistBuilder.repeatMode = this.getRepeatMode();
		playlistBuilder.ownerClass = this.getClass().getName();
		Audio126917_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio126917_track_files);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio126917_track_titles);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio126917_track_descriptions);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio126917_track_types);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126917_playlist.json");
		// Asks the manager to save the result once expanded. PLAYLIST_EXPANDED later delivers the
		// list through getCurrentPlaylist.
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		// The spinner runs until PLAYLIST_EXPANDED arrives or an ERROR broadcast with status
		// ERROR_EXPANDING does.
		this.startService(intent);
		
		// Start progress.
		this.showRefreshProgress();
	}
	
	
	/**
	 * Instructs the playlist manager service to load the existing playlist.
	 * 
	 * @param maxAgeMilliSecs Max age [in milliseconds] of the playlist that we will accept.
	 */
	private void loadPlaylist(long maxAgeMilliSecs)
	{
		// The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
		// receiver expand a new playlist.
		Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.LOAD", null, this, Audio126917_PlaylistManager.class);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126917_playlist.json");
		// A saved playlist older than this limit is not accepted. onCreate passes one day or 0,
		// and onRestart passes one day.
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		this.startService(intent);
	}


	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track where possible.
	 * 
	 * @param newPlaylist The new playlist.
	 */
	private void attachPlaylistToService(Playlist newPlaylist)
	{
		// Nothing happens without both a bound service and a new playlist. If the service holds no
		// playlist, it simply receives the new one with startPosition 0.
		if ((this.audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.clearFlags();
				// Both receiver paths assign this.playlist = newPlaylist before calling here, so
				// this compares the service's playlist with the new list. When they are equal,
				// only the player state is copied.
				if (!servicePlaylist.isEqualTo((Object)this.playlist))
				{
					// When the service is playing an unrelated playlist, the method returns and
					// the service's list is left untouched.
					if (!servicePlaylist.isSameAs(newPlaylist))
						return;
					// The index is kept only if the item there in the new list is the service's
					// current item. Otherwise the item is looked up, first as an object and then
					// by URI. For example, after re-expansion moves the current track from index 4
					// to 5, indexOf finds 5.
					int position = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if the item at that index in the new
					// list is the item the service reports as current; otherwise the current item
					// is looked up in the new list.
					if ((position == -1) || !AudioItem.areSame(newPlaylist.getItem(position), this.audioService.getCurrentItem()))
					{
						AudioItem streamItem = this.audioService.getCurrentItem();
						if (streamItem != null)
						{
							position = newPlaylist.indexOf(streamItem);
							if (position == -1)
								position = newPlaylist.indexOf(streamItem.uri);
						}
						else
							position = -1;
					}
					// If no match is found (position -1), the new list keeps its own current
					// index.
					if (newPlaylist.isValidIndex(position))
						newPlaylist.setCurrentIndex(position);
				}
				// The new list takes the service's playback state, so its rows show the correct
				// playing or paused status.
				newPlaylist.playerState = this.audioService.getState();
			}
			// The service now holds the new list, and startPosition is reset as in every other
			// place this activity hands it a playlist.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.startPosition = 0;
		}
	}
	
	
	//**********************************************************************************************************************************
	// AndromoActivity overrides
	//**********************************************************************************************************************************

	
	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.audio_main);
	}
	
	
	/**
	 * Returns the parent activity <b><code>name</code></b> attribute strings as stated in the manifest.
	 */
	@Override
	public String[] getParentClassNamesArray()
	{
		return (this.getResources().getStringArray(R.array.activity_000_classes));
	}
	
	
	@Override
	protected boolean isDetailActivity()
	{
		return (false);
	}
	
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return (true);
	}
	
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return (false);
	}
	
	
	@Override
	protected void onToolbarSwatchReady(int toolbar, int selected)
	{
		// -1 means no toolbar color was found, and the controls keep their background. The
		// selected color is always passed on, where -1 makes applyThemeColors read it from the
		// theme.
		if (toolbar != -1)
		{
			// Paint the controls' background.
			this.toolbarColor = toolbar;
			LinearLayout musicControls = (LinearLayout)this.findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(this.toolbarColor);
		}
		
		this.applyThemeColors(selected);
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Codes 1, 2 and 3 come from setRingtoneWithPermission. On a grant, the sound is set for
		// pendingTrackIndex. A denial or an empty result array does nothing.
		switch (requestCode)
		{
			case 1:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					this.setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			
			case 2:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					this.setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			
			case 3:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					this.setAsRingtone(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		
		// Clear out the pending set ringtone request call parameters.
		this.pendingRequestCode = -1;
		// The pending fields are cleared after every result, including codes handled by the
		// superclass.
		this.pendingTrackIndex = -1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 50 is the write-settings request. resultCode is ignored because the settings screen does
		// not report a grant; canWrite is checked again instead.
		if (requestCode == 50)  // write settings request
		{
			if (this.canWriteSettings())
			{
				// With write access granted, the stored request continues into the storage
				// permission step, which may ask again or set the sound at once.
				if ((this.pendingRequestCode != -1) && (this.pendingTrackIndex != -1))
					this.setRingtoneWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
			}
			else
			{
				// Clear out the pending set ringtone request call parameters.
				this.pendingRequestCode = -1;
				this.pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Handle onCreate callback event.
	 * 
	 * @param savedInstanceState Bundle containing the activity's previous state, null otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The controls stub must be inflated before the buttons are looked up, since the buttons
		// live in the inflated layout.
		super.onCreate(savedInstanceState);
		
		this.setToolbarTitle(R.string.Audio126917_activity_title);
		
		// Reveal the music controls.
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
	        // View.NO_ID means the inflated view keeps the ID from its own layout, so the music
	        // controls can still be found by ID.
	        stub.setInflatedId(View.NO_ID);
	        // If inflation yields nothing, the stub is hidden and the later lookups find no
	        // buttons; each lookup is null-checked.
	        if (stub.inflate() == null)
	        	stub.setVisibility(View.GONE);
		}
		
		// Connect buttons.
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		ImageButton prevTrackButton = (ImageButton)findViewById(R.id.prev);
		if (prevTrackButton != null)
			prevTrackButton.setOnClickListener(this);
		ImageButton nextTrackButton = (ImageButton)findViewById(R.id.next);
		if (nextTrackButton != null)
			nextTrackButton.setOnClickListener(this);
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);
		
		// Initialize the RecyclerView.
		this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		// recyclerView is assumed to exist here and in later calls such as playTrack; only the
		// layout supplies it.
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		// The source id is looked up once per instance and later used to name the app in share
		// text.
		if (this.sourceId == -1)
			this.sourceId = AppInfo.getSourceId(this);
		
		// Restore previous state.
		boolean needTrackInfo;
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info must be handled again if dialog 2 was showing or dialog 3 was still
			// fetching when the activity was recreated.
			needTrackInfo = (this.pendingTrackItem != null) || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				this.setTitleText(this.statusText);
			// Restores whether the refresh spinner should resume once the menu exists, whether the
			// menu keeps a refresh item, and whether the list can be expanded.
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
			needTrackInfo = false;
		
		// If possible, load the current playlist.
		this.pendingPlaylistAction = false;
		// If the manager is already loading or expanding, this instance waits for its broadcast.
		// Otherwise it starts a load for an expandable list, or builds a static list right away.
		if (!Audio126917_PlaylistManager.isLoadingOrExpanding(this))
		{
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio126917_track_types, R.array.Audio126917_track_files);
			if (this.playlistExpandable)
			{
				this.needRefreshAction = true;
				
				// Accept a playlist up to a day old, unless track info is being shown.
				long ageLimitMilliSecs = (!this.showingTrackInfo && !needTrackInfo) ? 86400000L : 0L;
				// The limit is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day. It drops to 0
				// when track info was being shown or fetched.
				this.loadPlaylist(ageLimitMilliSecs);
			}
			else  // it's linked to static assets
			{
				// A list that cannot be expanded is built synchronously from the four resource
				// arrays and shown at once, with no manager round trip.
				Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
				playlistBuilder.id = "Audio126917/playlist_585481_417767_126917";
				// addTracks returns the builder to finish, and the source, modes and owner are set
				// on that returned builder.
				Playlist.PlaylistBuilder trackBuilder = playlistBuilder.addTracks(this, R.array.Audio126917_track_files, R.array.Audio126917_track_titles, R.array.Audio126917_track_descriptions, R.array.Audio126917_track_types);
				trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				trackBuilder.shuffleMode = this.getShuffleMode();
				trackBuilder.repeatMode = this.getRepeatMode();
				trackBuilder.ownerClass = this.getClass().getName();
				this.playlist = trackBuilder.build();
				this.refreshList();
			}
		}
		else
		{
			// The playlist is still loading or expanding.
			if (savedInstanceState == null)
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio126917_track_types, R.array.Audio126917_track_files);
			// After re-creation the restored playlistExpandable is kept. A fresh start computes it
			// here, and the spinner is shown only while expanding, not while loading.
			if (Audio126917_PlaylistManager.isExpanding(this))
				this.showRefreshProgress();
		}

		// Volume keys on this screen control the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Set up the ad banner.
		AdHelper.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));

		// Remember the current rotation.
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read only if a default display is available.
		if (display != null)
			this.lastRotation = display.getRotation();

		// -1 makes the control colors come from the toolbar theme until onToolbarSwatchReady
		// supplies a color.
		this.applyThemeColors(-1);
	}
	
	/**
	 * Handle onStart callback event.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Get the latest player preference.
		this.playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind the audio service.
		if (!this.serviceBound && !this.serviceStarting)
		{
			// The bind is skipped while a bind from playTrack is still in progress or already
			// connected. The START intent carries player type 0.
			this.serviceStarting = true;
			Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register audio service listener.
    	if (this.audioReceiver == null)
    	{
			// Receivers are registered only when the field is null. onStop unregisters them and
			// nulls the fields, so each start registers exactly once.
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new AudioServiceReceiver();
			if (this.audioReceiver != null)
    			this.registerReceiver(this.audioReceiver, intentFilter);
    	}
		
		// Register set ringtone listener.
    	if (this.ringtoneReceiver == null)
    	{
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			if (this.ringtoneReceiver != null)
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
    	}
		
		// Register playlist manager listener.
    	if (this.playlistReceiver == null)
    	{
			IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new PlaylistManagerReceiver();
			if (this.playlistReceiver != null)
    			this.registerReceiver(this.playlistReceiver, intentFilter);
    	}
		
		// Initialize player controls.
		this.updateSeekBar();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}


	/**
	 * Handle onPause callback event.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Saves the scroll position, player state and current index every time the activity leaves
		// the foreground.
		this.savePlaylistState();
		// Clears the flag that onRetainCustomNonConfigurationInstance sets.
		this.configChanging = false;
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a configuration change is underway before deferring to the superclass.
		this.configChanging = true;
		return (super.onRetainCustomNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The keys written here match the ones onCreate reads. The pending item is written only
		// when a fetch is in flight.
		if (this.pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
		outState.putString("LastBad7Html", this.lastHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the live dialog view only while dialog 2 is showing.
		// Otherwise the key is absent and onCreate defaults it to 0.
		if (this.showingTrackInfo && (this.trackInfoView != null))
		{
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.trackInfoScrollY = scrollView.getScrollY();
			    outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);		
	}

	
	/**
	 * Handle onStop callback event.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// An expandable list is saved on stop unless the manager is already saving or expanding.
		if (this.playlistExpandable && !Audio126917_PlaylistManager.isSavingOrExpanding(this))
			this.savePlaylistToDisk();
		
		// Cancel the cache synchronizer if it's running.
		if (this.cacheSyncTask != null)
		{
			// Cancelling interrupts the cache sync task. Nulling the field means a later check
			// will not treat it as running.
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		
		// Unbind the audio service.
		if (this.serviceBound || this.serviceStarting)
		{
			// serviceStarting is included so that a bind requested but not yet connected is still
			// undone. Clearing both flags lets onStart bind again.
			this.unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceStarting = false;
		}
		
		// Unregister the audio service's listener.
		if (this.audioReceiver != null)
		{
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		
		// Unregister the set ringtone listener.
		if (this.ringtoneReceiver != null)
		{
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		// Unregister the playlist manager's listener.
		if (this.playlistReceiver != null)
		{
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
		// Views are dropped so the next updateSeekBar and setTitleText look them up again. Hiding
		// progress also clears progressPending.
		this.titleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancel any track info task still running.
		if (this.trackInfoTask != null)
		{
			// A track info fetch still running is cancelled so its callback does not fire after
			// the activity is gone.
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackItem = null;
		
		// Release the service.
		this.audioService = null;
	}


	/**
	 * Inflate the menu; this adds items to the action bar if it is present.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share action is pinned to the action bar with a share icon. When sharing is turned
		// off, the item is removed instead.
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// Show the share action, or remove it.
		if (this.shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		// Remove the refresh option if we can't do anything with it; otherwise prepare it to show progress.
		if (this.needRefreshAction)
		{
			// The refresh item is kept only for lists that can be expanded. A spinner requested
			// before the menu existed is started now.
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending)
				this.showRefreshProgress();
		}
		else
		{
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return (super.onCreateOptionsMenu(menuInflater, menu, false));
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		// Shuffle items do not set handled, so they also go to the superclass. Repeat items count
		// as handled only when a playlist exists.
		switch (item.getItemId())
		{
			case R.id.share:
			{
				String shareMessage = "";
				// With a track loaded, the text uses the service's now-playing text, skipping the
				// no_track placeholder, and appends the URI for items that showsUri. Otherwise it
				// describes the activity's current item.
				if ((this.audioService != null) && this.audioService.isTrackLoaded())
				{
					String songName = this.audioService.getNowPlayingText();
					if ((songName != null) && (songName.length() > 0) && !songName.equals(this.getString(R.string.no_track)))
						shareMessage = this.getString(R.string.listening_to, songName);
					AudioItem streamInfo = this.audioService.getCurrentItem();
					if ((streamInfo != null) && streamInfo.showsUri())
					{
						if (shareMessage.length() > 0)
							shareMessage += " ";
						shareMessage += streamInfo.uri;
					}
				}
				else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
					shareMessage = this.describeItem(this.playlist.getCurrentItem());
				// If nothing else gave text, the share falls back to "listening to" plus the app's
				// name.
				if (shareMessage.length() == 0)
					shareMessage = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.sourceId));
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				this.startActivity(sendIntent);
				handled = true;
				break;
			}
			case R.id.stop:
				if (this.audioService != null)
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so the rebuilt list can scroll
				// back to it.
				this.savePlaylistState();
				this.expandPlaylist();
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null)
				{
					this.setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null)
				{
					this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null)
				{
					this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// This entry only shows a toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		return (handled || super.onOptionsItemSelected(item));
	}

	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}


	/**
	 * Handles the selection of a track's context menu item.
	 * 
	 * @param item The selected menu item; its ID is the track's position in the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled;
		
		// The item id carries the track index and the group id selects the action;
		// onCreateTrackContextMenu uses the same scheme.
		int trackIndex = item.getItemId();  // the track's position in the list
		if (trackIndex != -1)
		{
			switch (item.getGroupId())
			{
				case 1:  // set as ringtone
					if (this.ringtoneMenuEnabled)
					{
						// With write-settings access already granted, the request goes straight to
						// the storage permission step. Otherwise the user is first sent to the
						// system settings screen.
						if (this.canWriteSettings())
						{
							this.setRingtoneWithPermission(1, trackIndex);
							break;
						}
						this.requestWriteSettingsPermission(1, trackIndex);
					}
					break;
				case 2:  // set as notification sound
					if (this.notificationMenuEnabled)
					{
						if (this.canWriteSettings())
						{
							this.setRingtoneWithPermission(2, trackIndex);
							break;
						}
						this.requestWriteSettingsPermission(2, trackIndex);
					}
					break;
				case 3:  // set as alarm sound
					if (this.alarmMenuEnabled)
					{
						if (this.canWriteSettings())
						{
							this.setRingtoneWithPermission(3, trackIndex);
							break;
						}
						this.requestWriteSettingsPermission(3, trackIndex);
					}
					break;
				case 4:  // share
					if (this.shareMenuEnabled)
					{
						Intent sendIntent;
						
						if (this.playlist != null)
						{
							AudioItem audioItem = this.playlist.getItem(trackIndex);
							if (audioItem != null)
							{
								// Shares the long-pressed track itself, not the service's current
								// track. A missing item or playlist shows an error toast instead.
								String text = this.describeItem(audioItem);
								if (text.length() == 0)
									text = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.sourceId));
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								sendIntent = null;
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							sendIntent = null;
						}
						if (sendIntent != null)
							this.startActivity(sendIntent);
					}
					break;
				case 6:  // track info
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							audioItem.type.isLiveStream();
							// Only the item is recorded. Showing dialog 3 runs onPrepareDialog,
							// which starts the fetch that fits the item.
							this.pendingTrackItem = audioItem;
							this.showDialog(3);
						}
					}
					break;
				case 11:  // download, then play
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						// Only cacheable, non-live items can be downloaded. The bound cache
						// service is used when present; otherwise an intent starts
						// AudioCacheService with AUTOPLAY set to true.
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
						{
							if (this.cacheService != null)
							{
								this.cacheService.download(audioItem.uri, false, true);
								break;
							}
							Intent playIntent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							playIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", audioItem.uri);
							playIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", true);
							this.startService(playIntent);
						}
					}
					break;
				case 12:  // download only
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream())
						{
							if (this.cacheService != null)
							{
								this.cacheService.download(audioItem.uri, false, false);
								break;
							}
							Intent downloadIntent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
						}
					}
					break;
				case 13:
					// Cancelling a download needs the bound cache service. Without it, nothing
					// happens.
					if ((this.playlist != null) && (this.cacheService != null))
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null)
							this.cacheService.cancelDownload(audioItem.uri);
					}
					break;
				// Groups 14 and 15 both play the track at this index.
				case 14:
					this.playTrack(trackIndex);
					break;
				case 15:
					this.playTrack(trackIndex);
					break;
				case 16:  // pause the current track
					// Pause and stop act only when the service holds this list and the pressed
					// track is its current one. For example, stopping a non-current row does
					// nothing.
					if ((this.audioService != null) && (this.playlist != null) && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex))
					{
						this.audioService.startPosition = 0;
						this.audioService.setAutoStart(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 17:  // stop the current track
					if ((this.audioService != null) && (this.playlist != null) && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex))
					{
						this.audioService.startPosition = 0;
						this.audioService.setAutoStart(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 18:  // rewind the track
					if ((this.audioService != null) && (this.playlist != null))
					{
						boolean changed;
						// The current track of the playing list is rewound by seeking to 0. For
						// any other track, only the stored cache progress is reset, and that needs
						// the cache service.
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex))
						{
							this.audioService.startPosition = 0;
							this.audioService.setAutoStart(false);
							this.audioService.seekTo(0);
							if (this.cacheService != null)
								this.cacheService.setProgress(this.playlist.getUri(trackIndex), 0);
							changed = true;
						}
						else if (this.cacheService != null)
						{
							this.cacheService.setProgress(this.playlist.getUri(trackIndex), 0);
							changed = true;
						}
						else
							changed = false;
						// The list is redrawn so the row shows its reset progress.
						if (changed)
						{
							RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
							if (listAdapter != null)
								listAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:  // delete the cached file
					if (this.playlist != null)
					{
						AudioItem audioItem = this.playlist.getItem(trackIndex);
						if (audioItem != null)
						{
							// Deletion goes through the bound cache service when available, or
							// through a DELETE intent otherwise.
							if (this.cacheService != null)
							{
								this.cacheService.deleteCache(audioItem.uri);
								break;
							}
							Intent deleteIntent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", audioItem.uri);
							this.startService(deleteIntent);
						}
					}
					break;
				// Unknown groups go to the superclass. Every listed group counts as handled, even
				// when its checks made it do nothing.
				default:
					return (super.onContextItemSelected(item));
			}
			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);

		return (handled);
	}
	

    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        // Only expandable lists are refreshed on restart. EXPANDED causes a new expansion, SAVED
        // reloads with the one-day limit, and any other status leaves the list alone.
        if (this.playlistExpandable)
		{
        	AdHelper.reset();
        	PlaylistStatus playlistStatus = Audio126917_PlaylistManager.getStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED)
        		this.expandPlaylist();
        	else if (playlistStatus == PlaylistStatus.SAVED)
        		this.loadPlaylist(86400000L);
		}
    }


    @Override
    protected void onUserLeaveHint()
    {
    }

    
    //**********************************************************************************************************************************
	// Customized dialog support
	//**********************************************************************************************************************************

	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		// Managed dialogs are created once per id until removeDialog is called, and
		// onPrepareDialog runs on every show.
		switch (id)
		{
			case 2:  // track info dialog
				// The inflated view is kept in a field so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Both OK and cancel clear showingTrackInfo, so re-creation will not
						// reopen the dialog.
						Audio126917.this.showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Audio126917.this.showingTrackInfo = false;
					}
				}).create();
				break;
			case 3:  // getting track info
			{
				// An indeterminate progress dialog is shown while track info loads. It can be
				// cancelled with back.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling stops the running fetch, forgets the item and removes dialog
						// 3, so the next request builds it again and starts a new fetch.
						if (Audio126917.this.trackInfoTask != null)
						{
							Audio126917.this.trackInfoTask.cancel(true);
							Audio126917.this.trackInfoTask = null;
							Audio126917.this.pendingTrackItem = null;
							Audio126917.this.removeDialog(3);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return (dialog);
	}

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled only when showingTrackInfo is set and the view exists. Each section's
		// heading, line and text are hidden together when its string is empty or null.
		if (id == 2)  // track info dialog
		{
			if (this.showingTrackInfo && (this.trackInfoView != null))
			{
				// Set the title.
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					// An empty title shows the track_has_no_title text, so the title row is never
					// blank.
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
						titleText.setText(this.trackInfoTitle);
					else
						titleText.setText(this.getString(R.string.track_has_no_title));
				}
				
				// Set the artist details.
		    	View artistTitle = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				// For example, an artist of "" sets the heading, line and text to GONE. A
				// non-empty artist shows all three with the text filled in.
				if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0))
				{
					if (artistTitle != null)
						artistTitle.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				else
				{
					if (artistTitle != null)
						artistTitle.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				
				// Set the album details.
		    	View albumTitle = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0))
				{
					if (albumTitle != null)
						albumTitle.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				else
				{
					if (albumTitle != null)
						albumTitle.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				
				// Set the year details.
		    	View yearTitle = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0))
				{
					if (yearTitle != null)
						yearTitle.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				else
				{
					if (yearTitle != null)
						yearTitle.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				
				// Set the Shoutcast metadata details.
		    	View shoutcastTitle = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				// The stream section is empty for file and asset tracks, because fillTrackInfo
				// sets it to "" when there is no metadata.
				if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0))
				{
					if (shoutcastTitle != null)
						shoutcastTitle.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				else
				{
					if (shoutcastTitle != null)
						shoutcastTitle.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				
				// Set the description details.
		    	View descriptionTitle = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionUnderline = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0))
				{
					if (descriptionTitle != null)
						descriptionTitle.setVisibility(View.GONE);
					if (descriptionUnderline != null)
						descriptionUnderline.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
				else
				{
					if (descriptionTitle != null)
						descriptionTitle.setVisibility(View.VISIBLE);
					if (descriptionUnderline != null)
						descriptionUnderline.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after the dialog lays out its
						// content.
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
			        	{
							// Restore the scroll position.
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, Audio126917.this.trackInfoScrollY);
								}
							});
						}
					}
				}
			}
		}
		else if (id == 3)  // getting track info
		{
			// Dialog 3 starts a fetch on every prepare. The kind of fetch depends on the item
			// type, and each one's result goes to the callback object passed to it.
			final AudioItem audioItem = this.pendingTrackItem;
			if (audioItem != null)
			{
				if (audioItem.type.isLiveStream())
				{
					// Stream metadata is fetched only when the item's URI differs from lastHtml.
					// Otherwise the info dialog opens right away with empty metadata.
					if (this.isNewHtml(audioItem.uri))
					{
						// Fetch the stream's metadata.
						this.pendingTrackItem = audioItem;
						InfoCallback metadataListener = new Audio126917StreamInfoCallback(this, audioItem);
						MetadataFetchTask metadataTask = new MetadataFetchTask(metadataListener);
						this.trackInfoTask = metadataTask;
						metadataTask.execute(new String[] {audioItem.uri});
					}
					else
						this.showTrackInfoDialog(audioItem, TrackMetadata.empty());
				}
				else
				{
					this.pendingTrackItem = audioItem;
					// Non-live items have their tag info read either from a packaged asset or from
					// a file or URI.
					InfoCallback taskListener = new Audio126917TagInfoCallback(this, audioItem);
					if (audioItem.isAsset())
					{
						// Read the track info from the asset file.
						AssetInfoTask assetTask = new AssetInfoTask(taskListener);
						this.trackInfoTask = assetTask;
						try
						{
							String assetPath = audioItem.uri;
							// The playlist folder prefixes the asset path. For example, folder
							// "audio" and URI "a.mp3" give "audio/a.mp3", while an empty or null
							// folder leaves the URI as is.
							String assetFolder = this.playlist != null ? this.playlist.folder : null;
							if ((assetFolder != null) && !"".equals(assetFolder))
								assetPath = assetFolder + "/" + assetPath;
							assetTask.execute(new AssetFileDescriptor[] {this.getAssets().openFd(assetPath)});
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the task and pending item are dropped
							// and a posted runnable handles the item's info instead.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackItem = null;
							if (this.handler != null)
							{
								this.handler.post(new Audio126917ShowItemInfo(this, audioItem));
							}
						}
					}
					else
					{
						// Any item that is neither live nor an asset is read by FileMetadataTask
						// from its URI.
						FileMetadataTask fileTask = new FileMetadataTask(taskListener);
						this.trackInfoTask = fileTask;
						fileTask.execute(new String[] {audioItem.uri});
					}
				}
			}
			else if (this.handler != null)
			{
				// Nothing to do but close the dialog.
				this.handler.post(new Audio126917TrackInfoFailed(this));
			}
		}
	}

	
	//**********************************************************************************************************************************
	// View.OnClickListener implementation
	//**********************************************************************************************************************************

	
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Play hands this playlist to the service and plays the current index, or 0 without a
			// playlist. Unlike playTrack, it does nothing if the service is not bound.
			if (id == R.id.play)
			{
				if (this.audioService != null)
				{
					this.audioService.setPlaylist(this.playlist);
					this.audioService.startPosition = 0;
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (this.audioService != null)
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (this.audioService != null)
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			else if (id == R.id.prev)
			{
				// When the service plays this list, it moves to the previous track itself.
				// Otherwise only the local current index moves, and the list is redrawn.
				if (this.isPlaylistPlaying())
				{
					// The audio service is playing this list, so play the previous track.
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				}
				else if (this.playlist != null)
				{
					// The audio service is not playing this list, so move backward on the current list.
					this.playlist.previous();
					RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				// Same split as previous: the service advances its own list, or the local list
				// advances with the MANUAL reason.
				if (this.isPlaylistPlaying())
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				else if (this.playlist != null)
				{
					// The audio service is not playing this list, so move forward on the current list.
					this.playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter listAdapter = this.recyclerView.getAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle)
			{
				// The toggle reads the stored shuffle mode, so it flips whatever was last saved.
				if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					this.setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else
					this.setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat)
			{
				Playlist.RepeatMode repeatMode = this.getRepeatMode();
				// Each tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
				switch (repeatMode)
				{
					case OFF:
						this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}


	/**
	 * Audio service receiver class.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// All broadcasts are ignored unless the service holds this playlist, so another list's
			// playback never changes these controls.
			if (Audio126917.this.isPlaylistPlaying())
			{
				if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED".equals(action))
				{
					String stateName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATE");
					intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
					// The state arrives by name and is turned back into the enum constant.
					switch (AudioService.PlaybackState.valueOf(stateName))
					{
						// Preparing shows the pause button, refreshes the title and zeroes the bar
						// and the time ahead of the new track.
						case Preparing:
							if (Audio126917.this.audioService != null)
								Audio126917.this.setTitleText(Audio126917.this.audioService.getNowPlayingText());
							Audio126917.this.updatePlayPauseButtons(true);
							Audio126917.this.stopBlinking();
							if (Audio126917.this.seekBar != null)
								Audio126917.this.seekBar.setProgress(0);
							Audio126917.this.setCurrentTimeText("0:00");
							break;
						// Stopped resets the bar and shows play. The title is blanked unless it
						// already shows the no_track text.
						case Stopped:
							Audio126917.this.resetSeekBar();
							Audio126917.this.updatePlayPauseButtons(false);
							Audio126917.this.stopBlinking();
							if ((Audio126917.this.statusText != null) && !Audio126917.this.statusText.equals(Audio126917.this.getString(R.string.no_track)))
								Audio126917.this.setTitleText("");
							break;
						// Playing goes through updateSeekBar, which also restarts the
						// once-per-second progress updater.
						case Playing:
							Audio126917.this.updateSeekBar();
							Audio126917.this.updatePlayPauseButtons(true);
							Audio126917.this.stopBlinking();
							break;
						// Paused shows play and blinks the current time until playback resumes or
						// stops.
						case Paused:
							Audio126917.this.updatePlayPauseButtons(false);
							Audio126917.this.startBlinking();
							break;
						default:
							break;
					}
					// Every state change redraws the list so the rows show the new playback state.
					RecyclerView.Adapter listAdapter = Audio126917.this.recyclerView.getAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				}
				else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED".equals(action))
				{
					if (Audio126917.this.seekBar != null)
					{
						// A missing position defaults to 0. The update is skipped while the seek
						// bar is unknown, for example between onStop and the next updateSeekBar.
						int position = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.SEEK_POSITION", 0);
						Audio126917.this.seekBar.setProgress(position);
						Audio126917.this.setCurrentTimeText(TimeFormatter.format(position));
					}
				}
				else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String title = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. While stopped, other incoming text
					// is blanked unless the title already shows no_track.
					if ((title == null) || (title.length() == 0))
						title = Audio126917.this.getString(R.string.no_track);
					else if ((Audio126917.this.audioService != null) && (Audio126917.this.audioService.getState() == AudioService.PlaybackState.Stopped) && (Audio126917.this.statusText != null) && !Audio126917.this.statusText.equals(Audio126917.this.getString(R.string.no_track)))
						title = "";
					Audio126917.this.setTitleText(title);
				}
				else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED".equals(action) && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR".equals(action))
				{
					String errorMessage = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						Audio126917.this.setTitleText(errorMessage);
				}
			}
		}
	}
	
	
	/**
	 * Cache service receiver class.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	
	/**
	 * Ringtone service receiver class.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	

	/**
	 * Playlist manager receiver class.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// LOADED replaces the list with the one the manager loaded, keeping the stored modes,
			// updates the service and the controls, and writes the list back to disk.
			if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// The service gets the new playlist only if it is bound and has no other playlist.
				boolean serviceScansList = true;
				// This is decided against the old playlist, before the replacement. The service is
				// fed the new list only if it is bound and has no playlist or holds this one.
				if ((Audio126917.this.audioService == null) || ((Audio126917.this.audioService.getPlaylist() != null) && !Audio126917.this.audioService.getPlaylist().isSameAs(Audio126917.this.playlist)))
					serviceScansList = false;
				// The modes are read before replacing the list so the stored preferences override
				// the loaded list's own modes.
				Playlist.RepeatMode repeatMode = Audio126917.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = Audio126917.this.getShuffleMode();
				Playlist newPlaylist = Audio126917_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                	// Replace the current playlist with the one the playlist manager loaded.
    				Audio126917.this.playlist = newPlaylist;
    				Audio126917.this.playlist.repeatMode = repeatMode;
    				Audio126917.this.playlist.shuffleMode = shuffleMode;
    				// attachPlaylistToService runs after this.playlist already points at the new
    				// list, which changes what its isEqualTo check compares.
    				Audio126917.this.attachPlaylistToService(Audio126917.this.playlist);
					Audio126917.this.refreshList();
	    			Audio126917.this.updateShuffleIndicator(Audio126917.this.getShuffleMode());
	    			Audio126917.this.updateRepeatIndicator(Audio126917.this.getRepeatMode());
	    			Audio126917.this.savePlaylistToDisk();

					// If attachPlaylistToService already set the list, setting it again changes
					// nothing. This covers the case where the service holds this playlist.
					if (serviceScansList)
					{
						Audio126917.this.audioService.setPlaylist(Audio126917.this.playlist);
						Audio126917.this.audioService.startPosition = 0;
					}
					
					// Sync the controls' state.
					Audio126917.this.updateSeekBar();
					// After the controls sync, a paused service playing this list starts the blink
					// again.
					if ((Audio126917.this.audioService != null) && Audio126917.this.isPlaylistPlaying() && (Audio126917.this.audioService.getState() == AudioService.PlaybackState.Paused))
						Audio126917.this.startBlinking();
                }
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// If we can't load the playlist, expand a new one.
				Audio126917.this.expandPlaylist();
			}
			else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// EXPANDED does the same replacement as LOADED but does not save. The manager was
				// asked to save after expanding, and the spinner is removed afterwards.
				boolean serviceScansList = true;
				if ((Audio126917.this.audioService == null) || ((Audio126917.this.audioService.getPlaylist() != null) && !Audio126917.this.audioService.getPlaylist().isSameAs(Audio126917.this.playlist)))
					serviceScansList = false;
				Playlist.RepeatMode repeatMode = Audio126917.this.getRepeatMode();
				Playlist.ShuffleMode shuffleMode = Audio126917.this.getShuffleMode();
				Playlist newPlaylist = Audio126917_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                	// Replace the current playlist with the expanded one.
    				Audio126917.this.playlist = newPlaylist;
    				Audio126917.this.playlist.repeatMode = repeatMode;
    				Audio126917.this.playlist.shuffleMode = shuffleMode;
    				Audio126917.this.attachPlaylistToService(Audio126917.this.playlist);
					Audio126917.this.refreshList();
	    			Audio126917.this.updateShuffleIndicator(Audio126917.this.getShuffleMode());
	    			Audio126917.this.updateRepeatIndicator(Audio126917.this.getRepeatMode());
                	                
					if (serviceScansList)
					{
						Audio126917.this.audioService.setPlaylist(Audio126917.this.playlist);
						Audio126917.this.audioService.startPosition = 0;
					}
                }
				
				// Remove progress indicator from action bar.
				Audio126917.this.hideRefreshProgress();
			}
			else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// Only ERROR broadcasts reach here. Only the ERROR_EXPANDING status acts, removing
				// the spinner, and PLAYLIST_SAVED is ignored.
				String statusName = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
							// Remove progress indicator from action bar.
							Audio126917.this.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}


	/**
	 * Seek bar progress updater.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Each run copies the service's position into the bar and the label, then reposts
			// itself one second later while playing. It stops once playback pauses or stops.
			if (Audio126917.this.audioService != null)
			{
				if (Audio126917.this.seekBar != null)
				{
					int position = Audio126917.this.audioService.getPosition();
					// For -1, the bar gets -1, which SeekBar clamps to 0, and the label reads
					// "0:00".
					if (position != -1)
					{
						Audio126917.this.seekBar.setProgress(position);
						Audio126917.this.setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						Audio126917.this.seekBar.setProgress(position);
						Audio126917.this.setCurrentTimeText("0:00");
					}

					// Run the next update as long as we're playing.
					if (Audio126917.this.audioService.isPlaying())
						Audio126917.this.seekBar.postDelayed(Audio126917.this.progressUpdater, AUDIO_PROGRESS_UPDATE_DELAY);
				}
			}
		}
	};


	/**
	 * Gets the repeat mode, preferring the stored preference.
	 * 
	 * @return
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = null;
		
		// The shared mode file wins. A missing key yields OFF, and the playlist and service
		// fallbacks apply only if no preferences object is returned.
		SharedPreferences preferences = this.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			repeatMode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		if (repeatMode == null)
		{
			if (this.playlist != null)
			{
				repeatMode = this.playlist.repeatMode;
			}
			else if (this.audioService != null)
			{
				repeatMode = this.audioService.getRepeatMode();
			}
			else
				repeatMode = Playlist.RepeatMode.OFF;
		}
		return (repeatMode);
	}
	
	
	/**
	 * Gets the shuffle mode, preferring the stored preference.
	 * 
	 * @return
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		
		// Same order as getRepeatMode. A missing key yields SEQUENTIAL, so an unset preference
		// means shuffle off.
		SharedPreferences preferences = this.getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			shuffleMode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null)
		{
			if (this.playlist != null)
			{
				shuffleMode = this.playlist.shuffleMode;
			}
			else if (this.audioService != null)
			{
				shuffleMode = this.audioService.getShuffleMode();
			}
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return (shuffleMode);
	}

	
	/**
	 * Asks the playlist manager service to save the current playlist.
	 */
	private void savePlaylistToDisk()
	{
		// The list goes to the manager through the static setCurrentPlaylist before the SAVE
		// intent. The manager answers with PLAYLIST_SAVED or ERROR.
		Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.SAVE", null, this, Audio126917_PlaylistManager.class);
		intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126917_playlist.json");
		Audio126917_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	

	/**
	 * Called by TrackListAdapter to handle a track click.
	 * 
	 * @param id The track's position in the list.
	 */
	@Override
	public final void onTrackSelected(int id)
	{
		// Negative ids are ignored; any other id is passed to playTrack as a list position.
		if (id >= 0)
			this.playTrack(id);
	}
	
	
	/**
	 * Refreshes the track list and restores the last scroll position.
	 */
	private void refreshList()
	{
		// The first call creates the adapter with this activity as both click and context
		// listener. Later calls only swap in the current playlist.
		if (this.recyclerView != null)
		{
			// Adapt the list.
			if (this.recyclerView.getAdapter() == null)
				this.recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio126917));
			else
			{
				TrackListAdapter listAdapter = (TrackListAdapter)this.recyclerView.getAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(this.playlist);
			}

			// Restore last scroll position.
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				// Scrolls to the listIndex saved by savePlaylistState, or to 0 when none was
				// saved.
				int listIndex = prefs.getInt("listIndex", 0);
		        if (this.layoutManager != null)
		        	this.layoutManager.scrollToPosition(listIndex);
			}
			
			// Start playing the first track if that is pending and the service isn't busy with this list.
			if (this.pendingPlaylistAction && (this.playlist != null) && (this.audioService != null))
			{
				boolean listPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()); 
				// The first track starts only when the service is stopped, or paused on a
				// different list. The pending flag is cleared either way.
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !listPlaying))
				{
					this.playTrack(0);
				}
				this.pendingPlaylistAction = false;
			}
		}
	}
	
	
	/**
	 * Connection to the audio service.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder is a LocalBinder, and the service is read from its serviceRef.
			// serviceBound stays true until onStop or a disconnect.
			Audio126917.this.audioService = (AudioService)((LocalBinder)service).serviceRef.get();
			Audio126917.this.serviceBound = true;

			// Update the view with the service's current state.
			Audio126917.this.updateSeekBar();
			// The controls are synced first, and a paused service playing this list starts the
			// blink.
			if (Audio126917.this.isPlaylistPlaying() && Audio126917.this.audioService.getState() == AudioService.PlaybackState.Paused)
				Audio126917.this.startBlinking();

			if ((Audio126917.this.playlist != null) && (Audio126917.this.audioService != null))
			{
				Playlist servicePlaylist = Audio126917.this.audioService.getPlaylist();
				if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
				{
					// When the service already holds a non-empty copy of this list, the activity
					// adopts that copy, keeping its index and state, and points the adapter at it.
					if (Audio126917.this.playlist.isSameAs(servicePlaylist))
					{
						// Use the service's copy of our playlist.
						Audio126917.this.playlist = servicePlaylist;
						Audio126917.this.audioService.startPosition = 0;
						Audio126917.this.audioService.setAutoStart(false);
						TrackListAdapter listAdapter = (TrackListAdapter)Audio126917.this.recyclerView.getAdapter(); 
						if (listAdapter != null)
							listAdapter.setPlaylist(servicePlaylist);
					}
				}
				else
				{
					// Load the audio service with the current playlist.
					Audio126917.this.audioService.setPlaylist(Audio126917.this.playlist);
					// A service with no playlist or an empty one receives this activity's
					// playlist. A service busy with another non-empty list is left alone.
					Audio126917.this.audioService.startPosition = 0;
					Audio126917.this.audioService.setAutoStart(false);
				}
				// Starts a play request that was waiting for the service and clears it.
				if (Audio126917.this.pendingPlaylistAction)
				{
					Audio126917.this.playTrack(0);
					Audio126917.this.pendingPlaylistAction = false;
				}
			}
            
			// Both indicators show the stored modes after connecting.
			Audio126917.this.updateShuffleIndicator(Audio126917.this.getShuffleMode());
			Audio126917.this.updateRepeatIndicator(Audio126917.this.getRepeatMode());
		}

		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared; audioService keeps its reference until onDestroy nulls it.
			Audio126917.this.serviceBound = false;
		}
	};


	/**
	 * Connection to the cache service.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Unlike the audio connection, the cache service's binding is not set up in onStart or
			// onCreate.
			Audio126917.this.cacheService = (AudioCacheService)((LocalBinder)service).serviceRef.get();
			Audio126917.this.cacheServiceBound = true;
			// Points the cache service at this activity's own cache data file.
			Audio126917.this.cacheService.switchCacheFile("Audio126917_cache.dat");
		}

		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Audio126917.this.cacheServiceBound = false;
			// A disconnect clears the bound flag and controlsAnimator, while cacheService keeps
			// its reference.
			Audio126917.this.controlsAnimator = null;
		}
	};
	
	
	/**
	 * Blinks the current time display.
	 */
	private BlinkController blinkTask = new BlinkController(new Runnable()
	{
		@Override
		public void run()
		{
			// Each run flips the current time between visible and invisible. stopBlinking forces
			// it visible at the end.
			if (Audio126917.this.currentTimeView != null)
			{
				if (Audio126917.this.blinkVisible)
					Audio126917.this.currentTimeView.setVisibility(View.VISIBLE);
				else
					Audio126917.this.currentTimeView.setVisibility(View.INVISIBLE);
				// The flag records what the next run should show, so successive runs alternate.
				Audio126917.this.blinkVisible = !Audio126917.this.blinkVisible;
			}
		}
	});

	
	/**
	 * Called by TrackListAdapter to fill a track's context menu.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex)
	{
		// Entries are added only for a valid index, with the track index as the item id and the
		// action as the group, matching onContextItemSelected.
		if ((this.playlist != null) && this.playlist.isValidIndex(trackIndex))
		{
			AudioItem audioItem = this.playlist.getItem(trackIndex);
			if (audioItem != null)
			{
				// Set title to name of item.
				menu.setHeaderTitle(audioItem.title);
				
				// Add menu item to display the item's details.
				menu.add(6, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else
			{
				// Set default title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry appears only on devices with a phone; notification, alarm and
			// share depend only on their flags.
			if (this.ringtoneMenuEnabled && this.hasTelephony())
				menu.add(1, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
			if (this.notificationMenuEnabled)
				menu.add(2, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (this.alarmMenuEnabled)
				menu.add(3, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			if (this.shareMenuEnabled)
				menu.add(4, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
		}
	}
	
	
	/**
	 * Sets view elements to their current theme colors.
	 * 
	 * @param selected The selected color, or -1 to take it from the toolbar theme.
	 */
	private void applyThemeColors(int selected)
	{
		// -1 takes the color from the toolbar theme. If the theme attribute is missing,
		// selectedColor keeps its previous value, which is the initial value on the first call.
		if (selected == -1)
		{
			int resourceId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (resourceId != 0)
				this.selectedColor = ThemeUtils.getColor(ThemeUtils.getThemeContext(this, resourceId));
		}
		else
		{
			this.selectedColor = selected;
		}
		
		// normalColor defaults to the selected color and becomes the theme's inactive variant when
		// the toolbar theme exists.
		this.normalColor = this.selectedColor;
		int resourceId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (resourceId != 0)
			this.normalColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeContext(this, resourceId), this.selectedColor);
		ImageView playButton = (ImageView)this.findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseButton = (ImageView)this.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleText = (TextView)this.findViewById(R.id.track_title);
		if (titleText != null)
		{
			titleText.setTextColor(this.selectedColor);
		}
		TextView currentTimeText = (TextView)this.findViewById(R.id.time_current);
		if (currentTimeText != null)
		{
			currentTimeText.setTextColor(this.selectedColor);
		}
		ImageView backButton = (ImageView)this.findViewById(R.id.prev);
		if (backButton != null)
		{
			backButton.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView fwdButton = (ImageView)this.findViewById(R.id.next);
		if (fwdButton != null)
		{
			fwdButton.setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_IN);
		}
		// Shuffle and repeat start in the inactive color; the update…Indicator methods later
		// switch them to the selected color when a mode is on.
		ImageView shuffleButton = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
		{
			shuffleButton.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatButton = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
		{
			repeatButton.setColorFilter(this.normalColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTimeText = (TextView)this.findViewById(R.id.time_total);
		if (totalTimeText != null)
		{
			totalTimeText.setTextColor(this.selectedColor);
		}
	}
}
