/*
 * Shows a track list with embedded player controls and drives playback through a bound
 * AudioService, which onStart binds and onStop unbinds together with three broadcast receivers.
 * The playlist is built in one of two ways: directly from resource arrays, or, when those arrays
 * need expanding, by the Audio126916_PlaylistManager service. That service loads, expands and
 * saves it, and reports back through broadcasts to PlaylistManagerReceiver, which replaces the
 * playlist field and reconciles it with the one the audio service holds. Most methods share the
 * playlist and audioService fields, while shuffle and repeat modes live in SharedPreferences under
 * PREFS_NAME and are reread on demand. Track details use two managed dialogs: preparing dialog 3,
 * a progress dialog, starts a metadata task, and dialog 2 shows the fields that showTrackInfo
 * fills in.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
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
 * Displays a list of MP3 songs (or audio streams) from which one can select to listen to
 * with an embedded player.
 */
public class Audio126916 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener
{

    // Constants.
    private static final String PREFS_NAME = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity";
    /**
     * Preference key holding the shuffle mode as its enum name; getShuffleMode parses it back with
     * valueOf, so a stored name that matches no ShuffleMode constant makes that parse throw
     * IllegalArgumentException.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Preference key for the repeat mode, written by setRepeatMode as RepeatMode.name() and parsed
     * back with valueOf in getRepeatMode; renaming a constant would leave previously stored values
     * unparseable.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Passed as the FILENAME extra in the load, save and expand requests to the playlist manager,
     * so all three operations work on the same stored playlist file.
     */
    private static final String PLAYLIST_FILENAME = "Audio126916_playlist.json";
    /**
     * Handed to the cache service's loadCache as soon as cacheConnection reports the connection.
     */
    private static final String CACHE_FILENAME = "Audio126916_cache.dat";


    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * with the "material" argument.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private static boolean autoStart = true;

    // Saved instance state keys.
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Key for progressPending, so a refresh spinner requested before the options menu existed
     * survives recreation and is shown when onCreateOptionsMenu runs.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    /**
     * Key for needsRefresh, which decides whether onCreateOptionsMenu keeps or removes the refresh
     * item.
     */
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * Key for playlistExpandable; onCreate keeps the restored value instead of recomputing it when
     * a playlist manager load or expand is still running.
     */
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";


    // The toolbar color (needed for tinting the music controls).
    private int toolbarColor;

    // The status text (this is actually track description or station name,
    // not a real "status").
    private String statusText;

    // The audio service binder.
    private AudioService audioService;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop. The
     * audioService reference is not cleared at those points, so playTrack checks this flag to
     * choose between binding again and just updating the seek bar.
     */
    private boolean serviceBound = false;
    /**
     * Set whenever bindService is called from onStart or playTrack and cleared in onStop. It keeps
     * onStart from binding a second time while a requested connection has not yet been reported,
     * and lets onStop unbind in that window too.
     */
    private boolean serviceStartRequested = false;

    // The audio service receiver.
    private AudioServiceReceiver serviceReceiver;

    // The audio caching service binder.
    private AudioCacheService audioCacheService;
    /**
     * Mirrors the cache connection: true once the cache service connects, false after it
     * disconnects.
     */
    private boolean cacheServiceBound;

    // The set ringtone service receiver.
    private SetRingtoneReceiver ringtoneReceiver;

    // The playlist manager receiver.
    private PlaylistManagerReceiver playlistReceiver;

    // The cache background task
    private ItemCacheStatusTask cacheTask;

    // Task retrieving metadata for the track info dialog.
    BackgroundTask metadataTask;

    // View for track information dialog.
    private View trackInfoView;

    // Characteristics of the current track/station/podcast.
    String trackInfoTitle;
    /**
     * Fields shown by dialog 2: showTrackInfo fills them, onSaveInstanceState and onCreate carry
     * them across recreation, and onPrepareDialog writes them into the dialog, hiding each section
     * whose value is null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the dialog's
     * scroll view while the dialog shows, onPrepareDialog restores it with a posted scrollTo, and
     * showTrackInfo resets it to 0 whenever it fills in new content.
     */
    int trackInfoScrollY;
    /**
     * True while dialog 2 is open: set by showTrackInfo, cleared by the dialog's OK button or
     * cancel. onPrepareDialog fills the dialog only when it is set, and onCreate uses it to
     * request a maximum playlist age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched. It is set before showDialog(3) and read in
     * onPrepareDialog to choose the fetch route. It is cleared when showTrackInfo runs, when the
     * fetch is cancelled, when the asset cannot be opened, or when the activity is destroyed. It
     * is parcelled across recreation under "GettingTrackInfo".
     */
    AudioItem pendingTrackItem;
    /**
     * isNewPageHtml compares this with a live stream's URI; when they are equal, onPrepareDialog
     * skips the network fetch and shows the item with empty metadata. It is saved and restored
     * under the "LastBad7Html" key, and volatile makes each write visible to readers on other
     * threads.
     */
    volatile String lastPageHtml;

    /**
     * True when Playlist.isExpandable reports that the resource track arrays must go through the
     * playlist manager; it gates loading in onCreate, reloading or re-expanding in onRestart, and
     * saving in onStop.
     */
    private boolean playlistExpandable;

    // Flag that tells us to show the refresh action.
    private boolean needsRefresh;

    // Flag that tells us to start progress indicator when action bar is ready
    private boolean progressPending;

    // Flag that tells us to start playing the first track once the playlist is shown.
    private boolean refreshPending;

    // Flag that tells if this is a configuration change.
    private boolean configChangeRetained;

    /**
     * Track list; refreshList gives it a TrackListAdapter once and afterwards only swaps the
     * adapter's playlist.
     */
    protected RecyclerView recyclerView;

    /**
     * Used to scroll to the saved "listIndex" in refreshList and to read the first completely
     * visible row in savePlaylistState.
     */
    protected LinearLayoutManager layoutManager;

    // Menu item for indeterminate progress that is used during "expand" operation.
    private MenuItem refreshMenuItem;

    // Period in milliseconds between updating the seek bar progress during playback.
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;

    /**
     * -1 means not yet fetched; onCreate fills it from AppInfo, and both share paths use it to get
     * the app name when there is no track text.
     */
    int sourceId = -1;

    // The list of tracks displayed to the user.
    private Playlist playlist;

    // The current player type.
    private PlayerType playerType = PlayerType.STREAM;

    // Pending permission request code and track index.
    private int permissionRequestCode = -1;
    /**
     * Together with permissionRequestCode, remembers which context action and track a permission
     * flow is for. The answer arrives later in onActivityResult, onRequestPermissionsResult or a
     * dialog listener. -1 in both means nothing is pending, and the handlers that end a flow reset
     * both together.
     */
    private int permissionTrackIndex = -1;

    /**
     * Cleared when the cache service disconnects.
     */
    private CacheStore progressHelper;

    // References to UI widgets we need to update dynamically.
    private TextView titleView;
    /**
     * Looked up again on each updateSeekBar call and set to null in onStop; progressUpdater stops
     * rescheduling itself once it finds this null, so the periodic updates end with the activity's
     * visible lifetime.
     */
    private SeekBar seekBar;
    /**
     * Found lazily by setCurrentTimeText; the blinker toggles its visibility while playback is
     * paused.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cached views that updatePlayPauseButtons toggles so that exactly one of the two is visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * A shared toast. Using the same toast for all messages halves the display
     * time when there is a toggle between two messages.
     */
    private Toast toast = null;


    // The active tint. Active items are colored with this.
    private int activeTint = 0xdfffffff;

    // The inactive tint. Inactive items are colored with this.
    private int inactiveTint = 0xdfffffff;


    // Feature configuration.
    private boolean ringtoneEnabled = true;
    /**
     * Like ringtoneEnabled, these switches gate both adding the matching context-menu entry in
     * onCreateTrackContextMenu and acting on it in onContextItemSelected; shareMenuEnabled instead
     * decides whether the toolbar share action is kept.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareTrackEnabled = true;
    private boolean shareMenuEnabled = true;

    // Blink visibility.
    private boolean blinkVisible = false;

    // Needed so that handler.post() calls are made in the UI thread.
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display, read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    // Connection to the audio playback service.
    private ServiceConnection playbackConnection = new ServiceConnection()
    {
        // After binding, the seek bar is refreshed, and the blinker starts if the service holds
        // this playlist paused. The playlists are then reconciled. A non-empty service playlist
        // that isSameAs ours replaces our instance, so list and service share one object. A
        // missing or empty one is replaced by ours. A different non-empty one leaves both
        // untouched. Finally any pending refresh starts track 0 and the mode icons are redrawn.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder is this program's LocalBinder, and the service instance is read from its
            // serviceRef.
            Audio126916.this.audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            Audio126916.this.serviceBound = true;
            // Runs before the playlists are reconciled, so it compares the service against the
            // activity's playlist as it stood before any adoption.
            Audio126916.this.updateSeekBar();
            // A paused service playing this playlist makes the time display blink at once, without
            // waiting for a STATE_CHANGED broadcast.
            if (Audio126916.this.isCurrentPlaylistPlaying() && Audio126916.this.audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (Audio126916.this.blinker != null) Audio126916.this.blinker.start();
            }
            if (Audio126916.this.playlist != null && Audio126916.this.audioService != null)
            {
                Playlist servicePlaylist = Audio126916.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // After adoption both sides hold the same Playlist object, so changes either
                    // side makes to it are seen by the other.
                    if (Audio126916.this.playlist.isSameAs(servicePlaylist))
                    {
                        // Adopt the playlist the service is already using.
                        Audio126916.this.playlist = servicePlaylist;
                        // Clears the service's start position and turns its auto start off, the
                        // same pair of settings playTrack and the pause, stop and reset context
                        // actions apply.
                        Audio126916.this.audioService.startPosition = 0;
                        Audio126916.this.audioService.setAutoStart(false);
                        TrackListAdapter adapter = (TrackListAdapter) Audio126916.this.recyclerView.getAdapter();
                        // The adapter is repointed so row highlights follow the adopted instance.
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    // With no playlist, or an empty one, in the service, ours is handed over so
                    // later play and skip requests refer to it.
                    Audio126916.this.audioService.setPlaylist(Audio126916.this.playlist);
                    Audio126916.this.audioService.startPosition = 0;
                    Audio126916.this.audioService.setAutoStart(false);
                }
                // refreshPending asks for track 0 once a service exists; clearing it right after
                // playTrack makes the start happen only once.
                if (Audio126916.this.refreshPending)
                {
                    Audio126916.this.playTrack(0);
                    Audio126916.this.refreshPending = false;
                }
            }
            Audio126916.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            Audio126916.this.serviceBound = false;
        }
    };

    // Connection to the audio caching service.
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Same LocalBinder pattern as the playback connection.
            Audio126916.this.audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            Audio126916.this.cacheServiceBound = true;
            // The cache index is loaded from CACHE_FILENAME each time the connection is made.
            Audio126916.this.audioCacheService.loadCache(CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            Audio126916.this.cacheServiceBound = false;
            // progressHelper is dropped together with the connection.
            Audio126916.this.progressHelper = null;
        }
    };

    @Override
    protected boolean isParentReachable() {
        // The parent counts as reachable when the shared checker says so for the "material"
        // argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names of the possible parent screens come from the activity_000_classes array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Type label this screen reports to analytics.
        return "Audio";
    }

    @Override
    protected void setContentView()
    {
        // This layout supplies the music_controls stub, the recycler list, the ad container and
        // the other views looked up by id in this class.
        setContentView(R.layout.audio_main);
    }

    /**
     * -1 marks a missing value for either color. Only a real toolbar color repaints the controls
     * strip, while applyColorTheme runs in every case and turns a -1 text color into the toolbar
     * theme's color.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor)
    {
        // Remember toolbar color to apply to music controls.
        if (toolbarColor != -1)
        {
            this.toolbarColor = toolbarColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) layout.setBackgroundColor(this.toolbarColor);
        }

        applyColorTheme(textColor);
    }

    /**
     * activeTint comes from the given text color or, for -1, from the toolbar theme. inactiveTint
     * starts as a copy of it and is dimmed through ThemeUtils.getInactiveColor when a toolbar
     * theme exists. Buttons, title and time labels take the active tint; the shuffle and repeat
     * indicators start with the inactive one until updateModeIndicators recolors them for the
     * current modes.
     */
    private void applyColorTheme(int textColor)
    {
        // If no text color is given, take it from the toolbar theme.
        if (textColor == -1)
        {
            // With no toolbar theme attribute (resource id 0) and no text color, activeTint keeps
            // whatever value it already had.
            int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0)
            {
                this.activeTint = ThemeUtils.getColor(ThemeUtils.getThemeContext(this, toolbarThemeResId));
            }
        }
        else
        {
            this.activeTint = textColor;
        }

        // Set inactive state tint.
        this.inactiveTint = this.activeTint;

        // Looked up again because the first lookup only happens when the text color is -1.
        int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0)
        {
            this.inactiveTint = ThemeUtils.getInactiveColor(ThemeUtils.getThemeContext(this, toolbarThemeResId), this.activeTint);
        }

        // Configure the play button in the music controls.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
        {
            // SRC_IN keeps the icon's shape and replaces its color with the tint.
            imageView.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
        }

        // Configure the pause button in the music controls.
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) imageView.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);

        // Configure the track title.
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(this.activeTint);

        // Configure the current time TextView in the music controls.
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(this.activeTint);

        // Configure the prev (go to previous) button in the music controls.
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) imageView.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);

        // Configure the next (go to next) button in the music controls.
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) imageView.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);

        // Configure the shuffle mode indicator in the music controls.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        // Indicators start dimmed; updateShuffleIndicator and updateRepeatIndicator switch them to
        // the active tint when their mode is on.
        if (imageView != null) imageView.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);

        // Configure the repeat mode indicator in the music controls.
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) imageView.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);

        // Configure the total time TextView in the music controls.
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) textView.setTextColor(this.activeTint);

    }


    /**
     * Builds the screen, restores the saved fields, then chooses how the playlist is obtained.
     * When no manager load or expand is running, an expandable playlist is requested from the
     * manager and a plain one is built from resources at once. When one is running, the activity
     * waits for its broadcast. Tints are applied last, after every view they target has been
     * inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set title.
        setToolbarTitle(R.string.Audio126916_activity_title);

        // Inflate the music controls into their stub.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // With View.NO_ID as the inflated id, the inflated root keeps the id from the
        // music_controls layout instead of taking the stub's id.
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null)
            {
                // If inflation yields nothing, the stub is hidden so it takes no space.
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Configure click listeners on buttons.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        // Buttons are looked up only when not already cached, and every listener is this
        // activity's onClick.
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) imageButton.setOnClickListener(this);

        // This RecyclerView is the list of tracks on the UI
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's own size does not depend on its contents, so adapter changes need not
        // relayout the RecyclerView itself.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // We need to know our source ID in order to get station name.
        if (this.sourceId == -1) this.sourceId = AppInfo.getSourceId(this);

        // Recall the state of the last instance of this activity that was destroyed.
        boolean gettingTrackInfo = false;
        // These are restored before the playlist decision below, because showingTrackInfo and the
        // pending item change the age limit passed to the manager.
        if (savedInstanceState != null)
        {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastPageHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a fetch was in progress or the dialog was open at the time the state was
            // saved.
            gettingTrackInfo = this.pendingTrackItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString(STATUS_TEXT);
            // Puts the saved now-playing text back into the title view before any service
            // broadcast arrives.
            if (this.statusText != null) setStatusText(this.statusText);
            this.progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            this.needsRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        this.refreshPending = false;

        // A running load or expand means an earlier request is still being served, so this
        // instance only waits for its broadcast instead of sending another.
        if (!Audio126916_PlaylistManager.isLoadingOrExpanding(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio126916_track_types, R.array.Audio126916_track_files);
            if (this.playlistExpandable)
            {
                // The playlist is loaded by the playlist manager, so we need the refresh button.
                this.needsRefresh = true;

                // Accept a saved playlist up to 24 hours old, unless track info was being shown.
                long maxAge = !this.showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                // 86400000 ms is 24 × 60 × 60 × 1000, one day; the value travels to the manager as
                // MAX_AGE_MILLISECS.
                loadPlaylist(maxAge);
            }
            else
            {
                // Build the playlist directly from the resources.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same id is set in expandPlaylist.
                builder.id = "Audio126916/playlist_585481_417767_126916";
                builder = builder.addTracks(this, R.array.Audio126916_track_files, R.array.Audio126916_track_titles, R.array.Audio126916_track_descriptions, R.array.Audio126916_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClass = getClass().getName();
                this.playlist = builder.build();
                // Creates or updates the adapter and scrolls to the saved row.
                refreshList();
            }
        }
        else
        {
            // Without a saved state, find out whether the playlist is expandable.
            boolean orientationChanged = savedInstanceState != null;

            // Without saved state the flags are recomputed here; with it they come from the bundle
            // restored above.
            if (!orientationChanged)
            {
                this.needsRefresh = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio126916_track_types, R.array.Audio126916_track_files);
            }

            // If expand pending, show progress indicator in action bar
            if (Audio126916_PlaylistManager.isExpanding(this)) showRefreshProgress();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.load(this, linearLayout);

        // Get the current screen orientation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) this.displayRotation = display.getRotation();

        // Apply current color theme to button and title bar tints.
        applyColorTheme(-1);
    }

    /**
     * Only an expandable playlist is refreshed on return. A manager status of EXPANDED sends a new
     * expand request, SAVED reloads the stored file with a one-day age limit, and any other status
     * leaves things as they are.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (this.playlistExpandable)
        {
            AdHelper.reset();

            PlaylistStatus status = Audio126916_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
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

    /**
     * The refresh item doubles as the spinner anchor, so it is remembered here. A spinner
     * requested through showRefreshProgress before the menu existed, recorded as progressPending,
     * is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate menu resource.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Hide "share menu" if not enabled.
        if (this.shareMenuEnabled)
        {
            // Show the share action button in the action bar.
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
        {
            // With sharing off, the share item is dropped from the inflated menu.
            menu.removeItem(R.id.share);
        }

        // Hide refresh button if the playlist cannot be refreshed.
        if (!this.needsRefresh)
        {
            // Without the refresh item the spinner has nowhere to show, so showRefreshProgress
            // will only record progressPending.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        else
        {
            // The refresh button is also used as a progress indicator.
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (this.progressPending) showRefreshProgress();
        }

        // The base class's three-argument overload finishes building the menu.
        return(super.onCreateOptionsMenu(inflater, menu, false));
    }

    /**
     * The radio items are checked from preferences each time the menu opens, so they also reflect
     * changes made through the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Check the current shuffle mode and repeat mode.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Every mode other than SEQUENTIAL marks the "on" entry.
                int resid = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(resid);
                if (item != null) item.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resid;
                // A mode without its own case falls back to the "off" entry.
                switch (repeatMode)
                {
                    case OFF:
                        resid = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resid = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resid = R.id.repeat_mode_all;
                        break;
                    default:
                        resid = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(resid);
                if (item != null) item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items handled here leave result true. Items that set it false also reach the base class,
     * which includes the shuffle entries after they have been applied here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // The share text comes from the service's loaded track when there is one, else from
            // this playlist's current item, else from the app name. Example: now-playing text
            // "Song" and a current item that shows its URI "u" give the listening_to text for
            // "Song", then a space, then "u".
            case R.id.share:
                // Get our track or station name and combine with app name for sharing.
                String trackName = "";

                if (audioService != null && audioService.isTrackLoaded())
                {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The no_track placeholder is not treated as a title.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                    {
                        trackName = getString(R.string.listening_to, nowPlaying);
                    }

                    // Add URL for sharing.
                    AudioItem item2 = audioService.getCurrentItem();
                    if (item2 != null && item2.showsUri())
                    {
                        if (trackName.length() > 0) trackName += " ";
                        trackName += item2.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
                {
                    // Without a loaded track in the service, this playlist's current item is
                    // described instead.
                    AudioItem item2 = this.playlist.getCurrentItem();
                    trackName = describeItem(item2);
                }

                // The app name keeps the shared text from being empty.
                if (trackName.length() == 0)
                    trackName = getString(R.string.listening_to, AppInfo.getAppName(this, this.sourceId));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackName);
                startActivity(intent);
                break;

            case R.id.stop:
                // Send a service request to stop playback.
                if (this.audioService != null)
                {
                    // The stop request goes to the service's own class with its stop action, so
                    // the service handles it as a start command.
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }

                break;

            case R.id.refresh:
                // The scroll position is saved before the list is replaced by the expanded result.
                savePlaylistState();
                expandPlaylist();
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                // false lets the base class see the item as well.
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                // Without a playlist the repeat choice is passed on to the base class and nothing
                // is stored.
                if (this.playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                // This entry only shows a message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                result = false;
                break;
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position is sampled only while the dialog is up; otherwise the last stored value
     * is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // A null pending item is not written, so onCreate reads null back.
        if (this.pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);

        outState.putString("LastBad7Html", this.lastPageHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        if (this.showingTrackInfo && this.trackInfoView != null)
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

        // Store menu item state.
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, this.progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, this.needsRefresh);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);

        // Store status text.
        outState.putString(STATUS_TEXT, this.statusText);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Marks that the instance is being kept for a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        this.configChangeRetained = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Each pause stores the first visible row, the player state and the current track in the
     * activity's own preferences.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // Save the current list position and playlist state.
        savePlaylistState();

        this.configChangeRetained = false;
    }

    /**
     * 50 is the request code requestSettingsPermission uses for the system write-settings screen.
     * If the right was granted and a request is pending, the flow continues to the storage
     * permission step with the same code and track; otherwise the pending values are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning from the "modify system settings" screen.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (this.permissionRequestCode != -1 && this.permissionTrackIndex != -1)
                {
                    requestWritePermission(this.permissionRequestCode, this.permissionTrackIndex);
                }
            }
            else
            {
                // Reset request code and track index.
                this.permissionRequestCode = -1;
                this.permissionTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the player type, binds the playback service once, registers the three receivers with
     * the actions each handles, and refreshes the seek bar. Each receiver field is null-checked,
     * so a receiver is never registered twice. On a first start audioService is still null and the
     * seek bar stays disabled; on a later start the previous reference is still set, because
     * onStop does not clear it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        this.playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!this.serviceBound && !this.serviceStartRequested)
        {
            this.serviceStartRequested = true;
            Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection result
            // arrives in playbackConnection.
            bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.serviceReceiver == null)
        {
            // Actions the audio service broadcasts; AudioServiceReceiver ignores them unless the
            // service holds this playlist.
            IntentFilter filter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.serviceReceiver = new AudioServiceReceiver();
            if (this.serviceReceiver != null) this.registerReceiver(this.serviceReceiver, filter);
        }

        if (this.ringtoneReceiver == null)
        {
            // Result broadcasts of SetRingtoneService.
            IntentFilter filter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) this.registerReceiver(this.ringtoneReceiver, filter);
        }

        if (this.playlistReceiver == null)
        {
            // One action per playlist manager outcome; PlaylistManagerReceiver reacts to loaded,
            // not loaded, expanded and error.
            IntentFilter filter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) this.registerReceiver(this.playlistReceiver, filter);
        }

        // Update the seek bar for the current playlist if it is playing.
        updateSeekBar();
    }

    /**
     * Releases what onStart acquired. Before that, an expandable playlist is handed to the manager
     * for saving, unless the manager is already saving or expanding.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // Save the playlist if it is expandable and not yet saved.
        if (this.playlistExpandable && !Audio126916_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        // Cancel the cache status task.
        if (this.cacheTask != null)
        {
            // cancel(true) makes isCancelled true, which ends the task's item loop early, and
            // AsyncTask then skips onPostExecute.
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Unbind the audio service.
        if (this.serviceBound || this.serviceStartRequested)
        {
            // Unbinding also releases a bind whose connection has not been reported yet.
            unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceStartRequested = false;
        }

        if (this.serviceReceiver != null)
        {
            unregisterReceiver(this.serviceReceiver);
            this.serviceReceiver = null;
        }

        if (this.ringtoneReceiver != null)
        {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null)
        {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // A null titleView makes the next updateSeekBar reload the now-playing text.
        this.titleView = null;

        // A null seekBar stops progressUpdater from rescheduling itself.
        this.seekBar = null;

        // Make sure the progress indicator is hidden.
        hideRefreshProgress();
    }

    /**
     * A running metadata task is cancelled and its item dropped; the service reference is released
     * last.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (this.metadataTask != null)
        {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Creates the managed dialogs by id: 2 is the track info alert around a freshly inflated view,
     * and 3 is the indeterminate progress dialog shown during a fetch. Other ids go to the base
     * class. Content is filled in onPrepareDialog, which runs on each showDialog, not here.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            // The inflated view is kept in a field so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            case 2:
                // Track info dialog.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the OK button and cancel clear showingTrackInfo, so
                        // onSaveInstanceState stops recording the scroll position and
                        // onPrepareDialog stops filling the view.
                        Audio126916.this.showingTrackInfo = false;
                    }
                };

                // Set listener on dialog to indicate that we're no longer showing it.
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Audio126916.this.showingTrackInfo = false;
                    }
                };

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, onClickListener).setOnCancelListener(onCancelListener).create();
                break;

            case 3:
                // Progress dialog shown while the track info is retrieved.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                DialogInterface.OnCancelListener onCancelListener2 = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling during the fetch stops the task and drops the pending item.
                        // removeDialog also destroys the managed dialog, so it is not restored on
                        // recreation.
                        if (Audio126916.this.metadataTask != null) {
                            Audio126916.this.metadataTask.cancel(true);
                            Audio126916.this.metadataTask = null;
                            Audio126916.this.pendingTrackItem = null;
                            Audio126916.this.removeDialog(3);
                        }
                    }
                };
                progressDialog.setOnCancelListener(onCancelListener2);

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return(dialog);
    }

    /**
     * Dialog 2 is filled from the trackInfo fields. Dialog 3 starts the fetch for
     * pendingTrackItem, so a fetch begins each time the progress dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (this.showingTrackInfo && this.trackInfoView != null)
            {
                TextView textView;
                // Set track title.
                textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    // A null or empty title shows the track_has_no_title text instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
                    {
                        textView.setText(this.trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set artist heading line.
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each optional section shows its heading, separator line and text together when
                // its value is non-empty, and hides all three otherwise. For example, the empty
                // artist that showTrackInfo sets hides the whole artist section.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set album heading line.
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                // The remaining sections follow the same rule; showTrackInfo sets album and year
                // to "", so those two stay hidden in dialogs it opens.
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set year heading line.
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set Shoutcast metadata heading line.
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                // This section gets text only when showTrackInfo received stream metadata.
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                // Set description heading.
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
                {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null)
                    {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the newly set text has been laid
                        // out; an immediate scrollTo on a view not yet measured would have nothing
                        // to scroll.
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, Audio126916.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // Start task to get metadata and send it for display.
            final AudioItem item = this.pendingTrackItem;
            // The route depends on the item. A live stream whose URI differs from lastPageHtml is
            // fetched with MetadataFetchTask; one with the same URI is shown at once with empty
            // metadata. A bundled asset is read through AssetInfoTask, and anything else goes to
            // FileMetadataTask. Each task reports through a callback built around the item.
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    if (isNewPageHtml(item.uri))
                    {
                        this.pendingTrackItem = item;
                        // Live stream details come from fetching the stream's own URI.
                        InfoCallback action = new Audio126916StreamInfoCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(action);
                        this.metadataTask = fetchTask;
                        fetchTask.execute(new String[] { item.uri });
                    }
                    else
                    {
                        // No fetch is started here, so showTrackInfo closes the progress dialog
                        // itself.
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else
                {
                    this.pendingTrackItem = item;

                    // Action taken once the metadata has been retrieved.
                    InfoCallback action = new Audio126916TagInfoCallback(this, item);

                    // A bundled asset is opened through the asset manager and read from its file
                    // descriptor.
                    if (item.isAsset())
                    {
                        // Read the metadata from the bundled asset file.
                        AssetInfoTask assetTask = new AssetInfoTask(action);
                        this.metadataTask = assetTask;
                        try
                        {
                            String fileName = item.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a null
                            // or empty folder leaves "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

                            // openFd throws IOException when the asset is missing or stored
                            // compressed.
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            this.metadataTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null)
                            {
                                // On an open failure, the progress dialog is removed through the
                                // handler rather than while it is being prepared, and the info
                                // known from the playlist is shown.
                                this.handler.post(new Audio126916ShowItemInfo(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Get metadata of file.
                        FileMetadataTask fileTask = new FileMetadataTask(action);
                        // Other items are read from their URI string.
                        this.metadataTask = fileTask;
                        fileTask.execute(new String[] { item.uri });
                    }
                }
            }
            else
            {
                // Without a pending item the failure handling is posted to the handler instead of
                // running while the dialog is being prepared.
                if (this.handler != null)
                {
                    this.handler.post(new Audio126916TrackInfoFailed(this));
                }
            }
        }
    }

    /**
     * OFF shows the plain repeat icon with the inactive tint, ONE_TRACK the repeat-one icon with
     * the active tint, and ALL_TRACKS the plain icon with the active tint, so OFF and ALL_TRACKS
     * differ only by color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
        if (icon != null)
        {
            Drawable repeatDrawable;
            switch (repeatMode)
            {
                case OFF:
                    repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    icon.setImageDrawable(repeatDrawable);
                    icon.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    icon.setImageDrawable(repeatDrawable);
                    icon.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    icon.setImageDrawable(repeatDrawable);
                    icon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    icon.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatDrawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    icon.setImageDrawable(repeatDrawable);
                    icon.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * SEQUENTIAL resets the shuffle icon and dims it; SHUFFLE only applies the active tint and
     * keeps whatever icon is already set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
        {
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    button.setColorFilter(this.activeTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.inactiveTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Both modes are read from preferences, not from the playlist or service.
     */
    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * The new mode goes onto this playlist (reshuffled when turning shuffle on), then onto the
     * service's playlist, then the indicator and preferences. A toast appears only for a non-empty
     * message, so the menu paths, which pass null, stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage)
    {
        if (this.playlist != null)
        {
            this.playlist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) this.playlist.shuffle();
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;

            // Only shuffle the service playlist if it is not ordered like ours.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                // With no playlist of our own, any service playlist is shuffled.
                if (this.playlist == null || !servicePlaylist.sharesOrderWith(this.playlist))
                {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update UI.
        updateShuffleIndicator(shuffleMode);

        // Save state.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                // commit stores the value before returning, so getShuffleMode and
                // onPrepareOptionsMenu see it immediately.
                editor.commit();
            }
        }

        // Show toast.
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * Same steps as setShuffleMode without any reordering: the service gets the mode through
     * setRepeatMode, this playlist through its field.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
    {
        if (this.audioService != null) this.audioService.setRepeatMode(repeatMode);
        if (this.playlist != null) this.playlist.repeatMode = repeatMode;

        // Update UI.
        updateRepeatIndicator(repeatMode);

        // Save state.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        // Show toast.
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * One Toast object is reused and its text replaced, so a new message replaces the one on
     * screen instead of queueing behind it.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (this.toast == null) this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (this.toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Play, pause and stop go to the service as start-command intents. Previous and next go to the
     * service only when it holds this playlist; otherwise this playlist's current index moves
     * locally and the list is redrawn. The shuffle indicator toggles the mode, and the repeat
     * indicator cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with a toast.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            Intent intent;
            int id = v.getId();

            if (id == R.id.play)
            {
                if (this.audioService != null)
                {
                    // Send a service request to start playback at the current track.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // TRACK_INDEX is this playlist's current index, or 0 without a playlist.
                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                // Pause the current audio stream.
                if (this.audioService != null)
                {
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                // Send a service request to stop playback.
                if (this.audioService != null)
                {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service holds this playlist, the service's own previous action is used,
                // so the change follows its order and current track.
                if (isCurrentPlaylistPlaying())
                {
                    // Let the service go to the previous track.
                    intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                else if (this.playlist != null)
                {
                    this.playlist.previous();

                    // Redraw all views so that the new highlight shows.
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    // Let the service go to the next track.
                    intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                else if (this.playlist != null)
                {
                    // MANUAL marks the move as a user skip rather than the end of a track.
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);

                    // Redraw all views so that the new highlight shows.
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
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
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public final void onTrackSelected(int position)
    {
        // Play the selected track.
        if (position >= 0) playTrack(position);
    }

    /**
     * The group id selects the action and the item id carries the row position, which
     * onContextItemSelected decodes. Example: long-pressing row 3 with ringtones enabled on a
     * phone adds an item with group 1 and id 3.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        // Never create a context menu for an invalid position.
        if (this.playlist != null && this.playlist.isValidIndex(position))
        {
            AudioItem item = this.playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                // A row without an item gets a generic header and no info entry, but the other
                // actions are still offered.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Only offer "set as ringtone" on devices with a cellular radio.
            if (this.ringtoneEnabled && hasCellularRadio()) menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (this.notificationEnabled) menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (this.alarmEnabled) menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);

            // Create a context menu for sharing track name.
            if (this.shareTrackEnabled) menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The item id carries the track position and the group id the action, as set in
     * onCreateTrackContextMenu; id -1 goes straight to the base class. Groups 1 to 3 enter the
     * permission flow, 4 shares, 6 opens track info, and 11 to 19 act on caching or playback of
     * the chosen track.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = true;

        // The item id holds the track position.
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);

        Intent intent;
        switch (item.getGroupId())
        {
            // Groups 1 (ringtone), 2 (notification) and 3 (alarm) become request codes 1 to 3;
            // without the system write-settings right, the user is first asked to grant it.
            case 1:
                if (this.ringtoneEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestWritePermission(1, position);
                    }
                    else
                    {
                        requestSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (this.notificationEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestWritePermission(2, position);
                    }
                    else
                    {
                        requestSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (this.alarmEnabled)
                {
                    if (canWriteSettings())
                    {
                        requestWritePermission(3, position);
                    }
                    else
                    {
                        requestSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (this.shareTrackEnabled)
                {
                    // Share a description of the selected track.
                    intent = null;
                    if (this.playlist != null)
                    {
                        AudioItem item2 = this.playlist.getItem(position);
                        if (item2 != null)
                        {
                            // Describes the chosen track, not the one playing.
                            String message = describeItem(item2);
                            if (message.length() == 0)
                                message = getString(R.string.listening_to, AppInfo.getAppName(this, this.sourceId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) this.startActivity(intent);
                }
                break;
            case 6:
                if (this.playlist != null)
                {
                    final AudioItem item2 = this.playlist.getItem(position);
                    if (item2 != null)
                    {
                        item2.type.isLiveStream();
                        // The item must be stored before showDialog(3), because onPrepareDialog
                        // reads it to start the fetch.
                        this.pendingTrackItem = item2;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 both download a cacheable, non-live item and differ only in the
            // last download argument and the AUTOPLAY extra: true for 11, false for 12.
            case 11:
                if (this.playlist != null)
                {
                    AudioItem item2 = this.playlist.getItem(position);
                    if (item2 != null && item2.isCacheable() && !item2.type.isLiveStream())
                    {
                        // Call the cache service directly if bound, otherwise start it.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.download(item2.uri, false, true);
                        }
                        else
                        {
                            // The request targets AudioCacheService with the item's URI in
                            // FROM_URI.
                            intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item2.uri);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null)
                {
                    AudioItem item2 = this.playlist.getItem(position);
                    if (item2 != null && item2.isCacheable() && !item2.type.isLiveStream())
                    {
                        // Call the cache service directly if bound, otherwise start it.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.download(item2.uri, false, false);
                        }
                        else
                        {
                            intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item2.uri);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (this.playlist != null && this.audioCacheService != null)
                {
                    // Cancel the download.
                    AudioItem item2 = this.playlist.getItem(position);
                    if (item2 != null) this.audioCacheService.cancelDownload(item2.uri);
                }
                break;

            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Pause the selected track if it is the current one.
                if (this.audioService != null && this.playlist != null)
                {
                    // The chosen row counts as playing only when the service holds this playlist
                    // and the row is its current index.
                    boolean selectedTrackPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (selectedTrackPlaying)
                    {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoStart(false);
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                // Stop the selected track if it is the current one.
                if (this.audioService != null && this.playlist != null)
                {
                    boolean selectedTrackPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (selectedTrackPlaying)
                    {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoStart(false);
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // For the current track, playback also seeks to 0. In both cases the bound cache
            // service's saved progress for the URI is set to 0, and the list is redrawn only when
            // something changed.
            case 18:
                // Reset the last known position of the selected track.
                if (this.audioService != null && this.playlist != null)
                {
                    boolean selectedTrackPlaying = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    boolean updateUI = false;
                    if (selectedTrackPlaying)
                    {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoStart(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                        updateUI = true;
                    }
                    else
                    {
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            updateUI = true;
                        }
                    }
                    if (updateUI)
                    {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if (this.playlist != null)
                {
                    AudioItem item2 = this.playlist.getItem(position);
                    if (item2 != null)
                    {
                        // A bound cache service deletes directly; otherwise the DELETE action is
                        // sent as a start command.
                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.deleteCache(item2.uri);
                        }
                        else
                        {
                            // Delete the cached file through the cache service.
                            intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item2.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The text is cached even when the view is missing, so onSaveInstanceState still has it.
     */
    private void setStatusText(String title)
    {
        // Cache the title.
        this.statusText = title;

        if (this.titleView == null) this.titleView = (TextView) findViewById(R.id.track_title);
        if (this.titleView != null) this.titleView.setText(title);
    }

    /**
     * The playlist index moves first, so highlights follow even when playback cannot start.
     * Playback needs both an adapter item at that position and a service reference. The play
     * intent carries the position as TRACK_INDEX, and the title view is invalidated so the next
     * seek bar update reloads the now-playing text.
     */
    private void playTrack(int position)
    {
        if (this.playlist != null) this.playlist.setCurrentIndex(position);

        AudioItem item = null;
        TrackListAdapter adapter = (TrackListAdapter) this.recyclerView.getAdapter();
        if (adapter != null)
        {
            item = (AudioItem) adapter.getItem(position);
        }
        if (item != null && this.audioService != null)
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoStart(false);

            // Send a service request to start playback at the specified track.
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", position);
            startService(intent);

            // Invalidate title so that the seek bar update refreshes it.
            this.titleView = null;

            // Update seek bar. If not bound, set up connection.
            if (!this.serviceBound)
            {
                this.serviceStartRequested = true;
                // Binding with the same play intent creates the service if needed;
                // onServiceConnected then refreshes the seek bar.
                bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4, which ringtoneTypeName names
     * ringtone, notification sound and alarm sound. An empty grantResults array, as for an
     * interrupted request, changes nothing. The pending values are reset for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtoneType(this.permissionTrackIndex, 1);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtoneType(this.permissionTrackIndex, 2);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsRingtoneType(this.permissionTrackIndex, 4);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }

    /**
     * A missing TelephonyManager counts as having a radio; only a phone type of PHONE_TYPE_NONE
     * answers false.
     */
    private boolean hasCellularRadio()
    {
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True whenever the service holds a playlist that isSameAs ours, regardless of whether it is
     * playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying()
    {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and a cellular radio when the type is 1. The first failure shows its toast. Otherwise
     * SetRingtoneService gets the item, the playlist folder and the type. Example: type 2 on a
     * device without a radio still proceeds, while type 1 there gets the wifi message.
     */
    private void setAsRingtoneType(int index, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(index)) audioItem = this.playlist.getItem(index);
                if (audioItem != null)
                {
                    if (!audioItem.type.isLiveStream())
                    {
                        if (hasCellularRadio() || type != 1)
                        {
                            // Start service that sets the media file as ringtone.
                            String playlistFolder = this.playlist.folder;
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_FOLDER", playlistFolder);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            // Ringtones cannot be set on devices without a cellular radio.
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        // Live streams cannot be set as ringtones.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // No external storage available.
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only 1, 2 and 4 have names; any other value throws IllegalArgumentException, and the callers
     * here pass only those three.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName;
        switch (ringtoneType)
        {
            case 1:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case 2:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case 4:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * The pending code and track are stored first, because later steps may run after this method
     * returns. Without the storage permission, a rationale dialog or the system request follows,
     * and the answer arrives in onRequestPermissionsResult. With the permission, the action runs
     * at once and the pending values are reset.
     */
    private void requestWritePermission(int requestCode, final int trackIndex)
    {
        // Cache the request code and track index.
        this.permissionRequestCode = requestCode;
        this.permissionTrackIndex = trackIndex;

        boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener builderClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both dialog buttons share this listener; which tells them apart, and the
                        // request uses the stored code.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // User pressed OK, so request the permission.
                                ActivityCompat.requestPermissions(Audio126916.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        Audio126916.this.permissionRequestCode);
                                break;
                            default:
                                // Otherwise reset request code and track index.
                                Audio126916.this.permissionRequestCode = -1;
                                Audio126916.this.permissionTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Reset request code and track index.
                        Audio126916.this.permissionRequestCode = -1;
                        Audio126916.this.permissionTrackIndex = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, builderClickListener, cancelListener);
            }
            else
            {
                // Request the permission directly.
                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
        else
        {
            // Permission already granted.
            switch (requestCode)
            {
                case 1:
                    setAsRingtoneType(trackIndex, 1);
                    break;

                case 2:
                    setAsRingtoneType(trackIndex, 2);
                    break;

                case 3:
                    // Request code 3 sets ringtone type 4, the alarm sound.
                    setAsRingtoneType(trackIndex, 4);
                    break;

                default:
                    break;
            }

            // Reset request code and track index.
            this.permissionRequestCode = -1;
            this.permissionTrackIndex = -1;
        }
    }

    /**
     * Stores the pending code and track, then asks whether to open the system write-settings
     * screen for this package. A positive answer starts it with request code 50, whose return
     * onActivityResult handles.
     */
    private void requestSettingsPermission(int requestCode, final int trackIndex)
    {
        // Cache the request code and track index.
        this.permissionRequestCode = requestCode;
        this.permissionTrackIndex = trackIndex;

        DialogInterface.OnClickListener builderSettingsClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // User pressed OK, so open the system settings screen.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.zentanex.kumpulansuarahantuterseramterlengkapterbaru"));
                        Audio126916.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        // Otherwise reset request code and track index.
                        Audio126916.this.permissionRequestCode = -1;
                        Audio126916.this.permissionTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Reset request code and track index.
                Audio126916.this.permissionRequestCode = -1;
                Audio126916.this.permissionTrackIndex = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), builderSettingsClickListener, cancelListener);
    }

    /**
     * Before API 23 (M) there is no per-app grant to check, so writing is assumed allowed.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) canWrite = Settings.System.canWrite(this);
        return canWrite;
    }

    /**
     * One listener serves both buttons; the cancel listener covers dismissal by cancelling, such
     * as with back.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener builderClickListener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, builderClickListener).setNegativeButton(android.R.string.cancel, builderClickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Preferences win, and a missing key reads as OFF's name. valueOf either returns a constant or
     * throws for an unknown stored name, so the playlist, service and OFF fallbacks below apply
     * only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Playlist.RepeatMode repeatMode = null;
        if (mPrefs != null) repeatMode = Playlist.RepeatMode.valueOf(mPrefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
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
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * The adapter is created once, with this activity as context, click listener and context
     * listener, and later only given the new playlist. The list then scrolls to the "listIndex"
     * saved by savePlaylistState, which lives in getPreferences, separate from the PREFS_NAME
     * file.
     */
    private void refreshList()
    {
        if (this.recyclerView != null)
        {
            if (this.recyclerView.getAdapter() == null)
            {
                // Create the adapter for the playlist.
                TrackListAdapter adapter = new TrackListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio126916);
                this.recyclerView.setAdapter(adapter);
            }
            else
            {
                // Replace the playlist.
                TrackListAdapter adapter = (TrackListAdapter) this.recyclerView.getAdapter();
                if (adapter != null) adapter.setPlaylist(this.playlist);
            }

            // Scroll to the position the user had last time.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int listIndex = preferences.getInt("listIndex", 0);

                if (this.layoutManager != null) this.layoutManager.scrollToPosition(listIndex);
            }

            // If refresh is pending, play the first track when appropriate.
            if (this.refreshPending && this.playlist != null && this.audioService != null)
            {
                // Track 0 starts when the service is stopped, or when it is paused on some other
                // playlist. A service that is playing, or paused on this playlist, is left alone,
                // and the flag is cleared either way.
                boolean startPlayback = false;
                boolean isServicePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped())
                {
                    startPlayback = true;
                }
                else
                {
                    if (this.audioService.isPaused() && !isServicePlaylist) startPlayback = true;
                }
                if (startPlayback) playTrack(0);

                this.refreshPending = false;
            }
        }
    }

    /**
     * The seek bar is enabled only while the service holds this playlist. With a loaded track, its
     * maximum is the duration and its progress the position, each -1 shown as 0:00, and while
     * playing progressUpdater is posted to run after 1000 ms. User drags seek only while this
     * playlist is the service's, and the play and pause buttons are updated at the end.
     */
    private void updateSeekBar()
    {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null)
        {
            if (this.audioService != null && isCurrentPlaylistPlaying())
            {
                this.seekBar.setEnabled(true);
                if (this.audioService.isTrackLoaded())
                {
                    int maxValue = this.audioService.getDuration();
                    this.seekBar.setMax(maxValue);
                    // titleView is null after onStop or playTrack, which is when the now-playing
                    // text is reloaded.
                    if (this.titleView == null) setStatusText(this.audioService.getNowPlayingText());

                    int progress = this.audioService.getPosition();
                    if (progress != -1)
                    {
                        this.seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }

                    if (this.audioService.isPlaying())
                    {
                        // Posted on the seek bar itself; progressUpdater keeps rescheduling from
                        // there.
                        this.seekBar.postDelayed(this.progressUpdater, PROGRESS_UPDATE_INTERVAL);
                    }
                }
                else
                {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                            {
                                if (fromUser && Audio126916.this.audioService != null)
                                {
                                    if (isCurrentPlaylistPlaying())
                                    {
                                        Audio126916.this.audioService.seekTo(progress);
                                    }
                                    // The time label follows the drag even when no seek is sent.
                                    setCurrentTimeText(TimeFormatter.format(progress));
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
                        }
                );

                boolean playing = this.audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
            else
            {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * -1 from findFirstCompletelyVisibleItemPosition, for an empty list or no fully visible row,
     * is stored as 0. The player state name and current index are stored with it when a playlist
     * exists, all in the activity's own preferences.
     */
    private void savePlaylistState()
    {
        if (this.layoutManager != null)
        {
            // Remember the first visible item and the playlist state.
            int firstVisibleItem = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1) firstVisibleItem = 0;
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor;
                editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (this.playlist != null)
                    {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // Shows a refresh progress indicator in the action bar.
    private void showRefreshProgress()
    {
        if (this.refreshMenuItem != null)
        {
            MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            // Applied now, so nothing stays pending.
            this.progressPending = false;
        }
        else
        {
            // onCreateOptionsMenu applies it once the refresh item exists.
            this.progressPending = true;
        }
    }

    void hideRefreshProgress()
    {
        if (this.refreshMenuItem != null) MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
        this.progressPending = false;
    }

    /**
     * Same scheme as getRepeatMode, with SEQUENTIAL as the default name.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        SharedPreferences mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Playlist.ShuffleMode shuffleMode = null;
        if (mPrefs != null) shuffleMode = Playlist.ShuffleMode.valueOf(mPrefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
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
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Causes the playlist manager service to expand the playlist.
     */
    private void expandPlaylist()
    {
        // The manager gets a playlist built without tracks, carrying this screen's id, modes and
        // owner, through setCurrentPlaylist. The intent adds the resource ids of the track arrays
        // and the file name, and SAVE_AFTER_EXPANDING asks the manager to store the result. The
        // outcome comes back as PLAYLIST_EXPANDED or ERROR, and the spinner runs until then.
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio126916_PlaylistManager.class);

        // Hand the playlist settings to the playlist manager.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audio126916/playlist_585481_417767_126916";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = getClass().getName();
        Audio126916_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio126916_track_files);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio126916_track_titles);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio126916_track_descriptions);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio126916_track_types);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        // When the menu is not ready, the spinner request is kept as progressPending.
        showRefreshProgress();
    }

    /**
     * The manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
     * receiver request an expansion instead.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.LOAD", null, this, Audio126916_PlaylistManager.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The playlist is handed over through the manager's static setter before the SAVE request
     * starts; the PLAYLIST_SAVED reply triggers no action in the receiver.
     */
    private void savePlaylist()
    {
        // Store playlist in internal storage as JSON file
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.SAVE", null, this, Audio126916_PlaylistManager.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio126916_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Hands the given playlist to the audio service, keeping the current track
     * selected when the service was already playing an equivalent playlist.
     */
    private void syncServicePlaylist(Playlist playlist)
    {
        // A service playlist that is not isSameAs the given one ends the method with nothing
        // changed, and an equal one needs no index repair. A same-but-unequal one has its current
        // track located in the new list. The service's state is then copied into the playlist,
        // which is handed to the service with start position 0. Example: service index 4 whose
        // track sits at 7 in the new list makes 7 current.
        if (this.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.clearFlags();
                // An equal playlist skips the index repair but still gets the player state and the
                // handover below.
                if (!servicePlaylist.isEqualTo((Object) this.playlist))
                {
                    if (!servicePlaylist.isSameAs(playlist))
                    {
                        // A service playing an unrelated playlist keeps it, and ours is not handed
                        // over.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service's own index does not point, in the new list, at the track it
                    // is playing, the track is looked up in the new list. The lookup is by item
                    // first and by URI second.
                    if (index == -1 || !AudioItem.areSame(playlist.getItem(index), this.audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = playlist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = playlist.indexOf(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // -1, for a track absent from the new list, fails isValidIndex and leaves the
                    // list's own index as it was.
                    if (playlist.isValidIndex(index))
                    {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state mirrors the service so the list can show it.
                playlist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * False without a bound cache service or with a null or empty URI; otherwise the file at the
     * service's path for the URI must exist.
     */
    private boolean cacheFileExists(String uri)
    {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URL counts as not new, as does one equal to lastPageHtml.
     */
    private boolean isNewPageHtml(String url)
    {
        return(url != null && !url.equals(this.lastPageHtml));
    }

    /**
     * Fills in the track info fields from the given item and metadata and shows
     * the track info dialog.
     */
    void showTrackInfo(final AudioItem audioItem, final TrackMetadata pageMetadata)
    {
        // Cleared before posting, so cancelling dialog 3 after this point finds no task to stop.
        this.metadataTask = null;
        this.pendingTrackItem = null;

        final Audio126916 activity = this;
        if (this.handler != null)
        {
            // The handler belongs to the thread that constructed the activity, the main thread for
            // activities, so the dialog work below runs there.
            this.handler.post(new Runnable()
            {
                // Removes the progress dialog, fills the fields and opens dialog 2. Metadata that
                // is null, or is the very object TrackMetadata.empty() returns, counts as none and
                // yields just the item title with an empty stream section.
                @Override
                public void run()
                {
                    // Remove the progress dialog.
                    removeDialog(3);

                    // Format the metadata for the track info dialog.
                    if (pageMetadata != null && pageMetadata != TrackMetadata.empty())
                    {
                        String eol = System.getProperty("line.separator");
                        if (pageMetadata.getStreamTitle().length() > 0)
                        {
                            // Example: item title "Radio" and stream title "Song" give "Radio",
                            // two line separators, then "Song".
                            activity.trackInfoTitle = audioItem.title + eol + eol + pageMetadata.getStreamTitle();
                        }
                        else
                        {
                            activity.trackInfoTitle = audioItem.title;
                        }

                        // Any non-zero online value counts as online.
                        activity.trackInfoShoutcast = pageMetadata.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        // The stream section becomes five lines: status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate.
                        activity.trackInfoShoutcast += eol;
                        activity.trackInfoShoutcast += getString(R.string.metadata_current_listeners, pageMetadata.currentListeners, pageMetadata.uniqueListeners);
                        activity.trackInfoShoutcast += eol;
                        activity.trackInfoShoutcast += getString(R.string.metadata_peak_listeners, pageMetadata.peakListeners);
                        activity.trackInfoShoutcast += eol;
                        activity.trackInfoShoutcast += getString(R.string.metadata_max_listeners, pageMetadata.maxListeners);
                        activity.trackInfoShoutcast += eol;
                        activity.trackInfoShoutcast += getString(R.string.metadata_bitrate, pageMetadata.bitrate);
                    }
                    else
                    {
                        activity.trackInfoTitle = audioItem.title;
                        activity.trackInfoShoutcast = "";
                    }

                    // Artist, album and year are blanked, which hides their sections in
                    // onPrepareDialog.
                    activity.trackInfoArtist = "";
                    activity.trackInfoAlbum = "";
                    activity.trackInfoYear = "";

                    activity.trackInfoDescription = audioItem.description;
                    activity.trackInfoScrollY = 0;

                    // Indicate that we're now showing it, for rotation-tolerance.
                    activity.showingTrackInfo = true;

                    // Launch the audio track info dialog.
                    activity.showDialog(2);

                    isNewPageHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * The pause button shows and the play button hides only when playing is true and the service
     * holds this playlist; every other case shows play.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        // Only show the pause button when music from this playlist is playing.
        if (playing && isCurrentPlaylistPlaying())
            playing = true;
        else
            playing = false;

        if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
        if (this.playButton != null)
        {
            if (playing)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }
        if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
        if (this.pauseButton != null)
        {
            if (playing)
                this.pauseButton.setVisibility(View.VISIBLE);
            else
                this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The title is followed by whichever of artist, album and year exist, in parentheses, then by
     * the URI for items that show it; an item without a title uses its URI. Example: title "T",
     * artist "A", no album, year "C" gives "T (A, C)"; only an album "B" gives "T (B)". The result
     * always passes through the listening_to format, even when empty.
     */
    private String describeItem(AudioItem item)
    {
        String trackDescription = "";
        if (item != null)
        {
            if (item.title != null && item.title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                trackDescription = item.title;

                if (hasArtist || hasAlbum || hasYear)
                {
                    trackDescription += " (";
                    if (hasArtist)
                    {
                        trackDescription += artist;
                        if (hasAlbum) trackDescription += ", " + album;
                        if (hasYear) trackDescription += ", " + year;
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            trackDescription += album;
                            if (hasYear) trackDescription += ", " + year;
                        }
                        else
                        {
                            if (hasYear) trackDescription += year;
                        }
                    }
                    trackDescription += ")";
                }

                if (item.showsUri())
                {
                    if (trackDescription.length() > 0) trackDescription += " ";
                    trackDescription += item.uri;
                }
            }
            else if (item.uri != null && item.uri.length() > 0)
            {
                trackDescription = item.uri;
            }
        }
        return getString(R.string.listening_to, trackDescription);
    }

    // Periodically updates the seek bar while playing.
    private Runnable progressUpdater = new Runnable()
    {
        // Runs 1000 ms after each posting while the service reports playing, rescheduling itself
        // on the seek bar. It stops when playback stops, when the service reference is null, or
        // once onStop has cleared seekBar.
        @Override
        public void run()
        {
            if (Audio126916.this.audioService != null)
            {
                if (Audio126916.this.seekBar != null)
                {
                    int progress = Audio126916.this.audioService.getPosition();

                    if (progress != -1)
                    {
                        Audio126916.this.seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                    else
                    {
                        Audio126916.this.seekBar.setProgress(progress);
                        setCurrentTimeText("0:00");
                    }

                    if (Audio126916.this.audioService.isPlaying())
                    {
                        Audio126916.this.seekBar.postDelayed(Audio126916.this.progressUpdater, PROGRESS_UPDATE_INTERVAL);
                    }
                }
            }
        }
    };

    /**
     * The label is found once and then cached.
     */
    private void setCurrentTimeText(String timeText)
    {
        if (this.currentTimeView == null) this.currentTimeView = (TextView) findViewById(R.id.time_current);
        if (this.currentTimeView != null) this.currentTimeView.setText(timeText);
    }

    private void setTotalTimeText(String timeText)
    {
        if (this.totalTimeView == null) this.totalTimeView = (TextView) findViewById(R.id.time_total);
        if (this.totalTimeView != null) this.totalTimeView.setText(timeText);
    }

    // Blinks the current time view while playback is paused.
    private BlinkController blinker = new BlinkController(new Runnable() {
        // Each run flips the label between visible and invisible; BlinkController decides when it
        // runs. It is started on pause and stopped, with the label forced visible, on Preparing,
        // Playing and Stopped.
        @Override
        public void run() {

            // Show or hide the time_current TextView based on current blink state.
            if (Audio126916.this.currentTimeView != null) {

                if (Audio126916.this.blinkVisible)
                    Audio126916.this.currentTimeView.setVisibility(View.VISIBLE);
                else
                    Audio126916.this.currentTimeView.setVisibility(View.INVISIBLE);

                // Toggle visibility.
                Audio126916.this.blinkVisible = !Audio126916.this.blinkVisible;
            }
        }
    });

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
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
     * Broadcast receiver that handles the broadcasts sent by the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        /**
         * LOADED and EXPANDED both adopt the manager's current playlist with the preference modes,
         * sync it with the service, refresh the list and indicators, and hand it to the service
         * when allowed. LOADED also saves it and updates the seek bar and blinker; EXPANDED ends
         * the spinner even when no playlist arrived. NOT_LOADED requests an expansion, SAVED is
         * ignored, and an ERROR with status ERROR_EXPANDING ends the spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean updateService = true;
            String action = intent.getAction();
            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist field is replaced, so it compares the service
                // against the old list. No service, or a service holding a different playlist,
                // blocks the handover below, and a true updateService therefore implies a non-null
                // service.
                if (Audio126916.this.audioService == null
                        || Audio126916.this.audioService.getPlaylist() != null && !Audio126916.this.audioService.getPlaylist().isSameAs(Audio126916.this.playlist))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audio126916.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio126916.this.getShuffleMode();
                Playlist loadedPlaylist = Audio126916_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    Audio126916.this.playlist = loadedPlaylist;
                    Audio126916.this.playlist.repeatMode = repeatMode;
                    Audio126916.this.playlist.shuffleMode = shuffleMode;
                    Audio126916.this.syncServicePlaylist(Audio126916.this.playlist);
                    Audio126916.this.refreshList();
                    Audio126916.this.updateModeIndicators();
                    // The adopted playlist is sent back to the manager for saving.
                    Audio126916.this.savePlaylist();
                    if (updateService)
                    {
                        Audio126916.this.audioService.setPlaylist(Audio126916.this.playlist);
                        Audio126916.this.audioService.startPosition = 0;
                    }
                    Audio126916.this.updateSeekBar();
                    if (Audio126916.this.audioService != null && Audio126916.this.isCurrentPlaylistPlaying()
                            && Audio126916.this.audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (Audio126916.this.blinker != null) Audio126916.this.blinker.start();
                    }
                }
            }
            else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                Audio126916.this.expandPlaylist();
            }
            else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                if (Audio126916.this.audioService == null
                        || Audio126916.this.audioService.getPlaylist() != null && !Audio126916.this.audioService.getPlaylist().isSameAs(Audio126916.this.playlist))
                {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = Audio126916.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio126916.this.getShuffleMode();
                Playlist expandedPlaylist = Audio126916_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    Audio126916.this.playlist = expandedPlaylist;
                    Audio126916.this.playlist.repeatMode = repeatMode;
                    Audio126916.this.playlist.shuffleMode = shuffleMode;
                    Audio126916.this.syncServicePlaylist(Audio126916.this.playlist);
                    Audio126916.this.refreshList();
                    Audio126916.this.updateModeIndicators();
                    if (updateService)
                    {
                        Audio126916.this.audioService.setPlaylist(Audio126916.this.playlist);
                        Audio126916.this.audioService.startPosition = 0;
                    }
                }
                // Runs whether or not an expanded playlist was available.
                Audio126916.this.hideRefreshProgress();
            }
            else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws for a status name that PlaylistStatus does not define.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                        case ERROR_EXPANDING:
                            Audio126916.this.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Broadcast receiver that handles the broadcasts sent by the audio service
     * as it is playing back an audio stream.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        /**
         * Each broadcast is ignored unless the service holds this playlist. STATE_CHANGED drives
         * buttons, seek bar, time blinking and title for each state, then redraws the list.
         * POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR
         * shows its message as the title.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only react while this activity's playlist is the one being played.
            String action = intent.getAction();

            if (isCurrentPlaylistPlaying())
            {
                if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED".equals(action))
                {
                    String state = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATE");

                    intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);

                    // valueOf throws for a state name that PlaybackState does not define.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                    switch (playbackState)
                    {
                        case Preparing:
                            // Preparing resets the time to 0:00 and shows the pause button before
                            // playback actually begins.
                            if (Audio126916.this.audioService != null) setStatusText(Audio126916.this.audioService.getNowPlayingText());

                            updatePlayPauseButtons(true);

                            if (Audio126916.this.blinker != null && Audio126916.this.currentTimeView != null)
                            {
                                // Stop blinking and keep the time visible.
                                Audio126916.this.blinker.stop();
                                Audio126916.this.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (Audio126916.this.seekBar != null) Audio126916.this.seekBar.setProgress(0);
                            setCurrentTimeText("0:00");

                            break;

                        // Stopped resets the seek bar and time, shows play, ends blinking, and
                        // blanks the title unless it already holds the no_track placeholder.
                        case Stopped:
                            // Reset the seek bar.
                            if (Audio126916.this.seekBar == null)
                                Audio126916.this.seekBar = (SeekBar) findViewById(R.id.seekbar);
                            if (Audio126916.this.seekBar != null)
                                Audio126916.this.seekBar.setProgress(0);
                            setCurrentTimeText("0:00");

                            updatePlayPauseButtons(false);

                            if (Audio126916.this.blinker != null && Audio126916.this.currentTimeView != null)
                            {
                                // Stop blinking and keep the time visible.
                                Audio126916.this.blinker.stop();
                                Audio126916.this.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // Clear the track description.
                            if (Audio126916.this.statusText != null && !Audio126916.this.statusText.equals(getString(R.string.no_track)))
                                setStatusText("");

                            break;

                        case Playing:
                            // updateSeekBar reads duration and position again and schedules the
                            // periodic updates.
                            updateSeekBar();
                            updatePlayPauseButtons(true);

                            if (Audio126916.this.blinker != null && Audio126916.this.currentTimeView != null)
                            {
                                // Stop blinking and keep the time visible.
                                Audio126916.this.blinker.stop();
                                Audio126916.this.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Paused:
                            updatePlayPauseButtons(false);

                            // Start blinking while paused.
                            if (Audio126916.this.blinker != null)
                                Audio126916.this.blinker.start();

                            break;

                        default:
                            break;

                    }

                    // Redraw all views so that the new highlight shows.
                    RecyclerView.Adapter adapter = Audio126916.this.recyclerView.getAdapter();
                    // The redraw follows every state change, including states the switch leaves
                    // alone.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED".equals(action))
                {
                    if (Audio126916.this.seekBar != null)
                    {
                        // A missing position reads as 0.
                        int seekPosition = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.SEEK_POSITION", 0);
                        Audio126916.this.seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                }
                else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String text = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text shows no_track. While the service is stopped, new text
                    // is blanked unless the title holds the placeholder, matching the Stopped
                    // case; for example, "Song" arriving after a stop leaves the title empty.
                    if (text == null || text.length() == 0)
                        text = getString(R.string.no_track);
                    else if (Audio126916.this.audioService != null && Audio126916.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audio126916.this.statusText != null && !Audio126916.this.statusText.equals(getString(R.string.no_track)))
                        text = "";
                    setStatusText(text);
                }
                else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR".equals(action))
                {
                    // Show the error message as status text.
                    String message = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
                    if (message != null) setStatusText(message);
                }
            }
        }
    }

    /**
     * Brings the cache status of the playlist items in line with the cache
     * files and the playback state.
     */
    final class ItemCacheStatusTask extends AsyncTask
    {
        /**
         * Must be set before execute, because doInBackground reaches the playlist and both
         * services through it.
         */
        Audio126916 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean changed;
            // Without a playlist or a bound cache service the task reports no change.
            if (activity.playlist != null && activity.audioCacheService != null)
            {
                boolean cacheEnabled = CachePreferences.isCachingEnabled();
                boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    boolean isServicePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service holds some other playlist, items are matched against
                    // AudioItem.empty(), so no row counts as current.
                    AudioItem currentItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // isCancelled in the loop condition lets onStop's cancel end the scan early.
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            boolean isCurrentItem = item.matches(currentItem);
                            if (activity.audioCacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A flagged entry is unflagged unless caching is on and its file
                                // exists; with caching disabled, every flagged entry is unflagged.
                                if (cacheItem.flagged && !(cacheEnabled && activity.cacheFileExists(uri)))
                                {
                                    activity.audioCacheService.setFlag(uri, false);
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // A queued entry starts downloading when auto download is on and
                                // the item is cacheable and not a live stream.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isCacheable() && !item.type.isLiveStream())
                                    {
                                        activity.audioCacheService.download(item.uri, false, false);
                                    }
                                }
                                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!isServicePlaylist || !isCurrentItem))
                                {
                                    // A cached PLAYING or STREAMING status is reset to STOPPED
                                    // unless the entry is the service's current item on this
                                    // playlist.
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // Runs whether or not the cache had an entry for this URI, and sets
                            // the current item's status from the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (isServicePlaylist && isCurrentItem)
                            {
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a playback service only the flag check runs.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null)
                        {
                            String uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri) && activity.audioCacheService.getCacheItem(uri).flagged && !(cacheEnabled && activity.cacheFileExists(uri)))
                            {
                                activity.audioCacheService.setFlag(uri, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                changed = false;
            }
            // The result crosses to onPostExecute as a boxed Boolean.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;
            // Runs on the main thread; only a reported change triggers a redraw.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
