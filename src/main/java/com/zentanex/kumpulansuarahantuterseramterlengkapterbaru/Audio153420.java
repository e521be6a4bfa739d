/*
 * Drives an audio player screen: a RecyclerView of tracks and a control strip with play, pause,
 * previous, next, shuffle, repeat and a seek bar, all acting on a Playlist that is handed to a
 * bound AudioService. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by Audio153420_PlaylistManager, which reports back through
 * broadcasts that PlaylistManagerReceiver turns into syncServicePlaylist and refreshList calls.
 * Playback changes come back the same way through AudioServiceReceiver, which updates the title,
 * time labels, buttons and the blinking paused time. onStart binds the service and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so each start pairs with one stop.
 * Track context menus lead to ringtone setting behind two permission steps, sharing, cache actions
 * and a track info dialog filled by background metadata tasks.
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
 * The activity is its own click listener for every control button and the adapter's listener for
 * track taps and track context menus, so all user input funnels into onClick, onTrackSelected,
 * onCreateTrackContextMenu and onContextItemSelected.
 */
public class Audio153420 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener {
    /**
     * Background cache reconciliation task; onStop cancels it and drops the reference so its
     * result is not applied to a stopped screen.
     */
    private Audio153420.CacheSyncTask syncTask;
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart; it starts as STREAM until then.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Cleared whenever the cache service disconnects, so it never outlives the binding it came
     * from.
     */
    private CacheStore pendingCacheState;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound becomes true only in onServiceConnected, while serviceBindRequested is set just
     * before bindService; onStart checks both so a bind that is still pending is not requested
     * twice, and onStop resets both together.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private AudioCacheService cacheService;
    private boolean cacheServiceBound;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Last text passed to setTrackTitle; it is saved in the bundle and compared against the
     * no_track string to decide whether a stopped player should blank the title.
     */
    private String statusText;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private int toolbarColor;
    /**
     * True when the track arrays describe a playlist that must be loaded or expanded by the
     * playlist manager rather than built directly; it decides whether onStop saves and onRestart
     * reloads.
     */
    private boolean playlistExpandable;
    /**
     * The refresh menu item exists only when needRefreshAction is set; progressVisible records a
     * progress request that arrived before the menu was created, so onCreateOptionsMenu can apply
     * it later.
     */
    private MenuItem refreshItem;
    private boolean needRefreshAction;
    private boolean progressVisible;
    /**
     * When set, the first track is started once a playlist and the service are both available;
     * onCreate clears it, and onServiceConnected and refreshList clear it after use.
     */
    private boolean playOnLoad;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * A request code (1, 2 or 3) and track index kept across the permission dialog and the system
     * settings screen; -1 in either means no ringtone request is waiting.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    private Toast toast = null;
    /**
     * Accent used for active controls; tintColor starts equal to it and is later replaced by a
     * theme-derived inactive color for shuffle and repeat indicators that are off.
     */
    private int accentColor = -536870913;
    private int tintColor = accentColor;
    /**
     * Feature switches for the track context menu; each one both adds its menu entry and is
     * rechecked when the entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Visibility phase of the blinking time label; the blinker runnable flips it on every tick.
     */
    private boolean blinkOn = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted here run on the UI
     * thread even when metadata callbacks arrive from elsewhere.
     */
    private final Handler handler = new Handler();
    // Toggles the current time view on and off while playback is paused
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Refreshes the seek bar and current-time label once a second while the service is playing; it
     * reposts itself only while isPlaying holds and stops as soon as either the service or seekBar
     * is null, which onStop arranges by nulling seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none; the label then reads 0:00
                    // instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // Rescheduling only while playing means a pause or stop ends the loop;
                    // syncSeekBar restarts it when playback resumes.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Connection to the playback service, bound from onStart and playTrack and released in onStop.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the running service, so calls below go straight to
            // the service object.
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;
            // Syncing first lets the seek bar, title and buttons match a session that was already
            // running before this screen bound.
            syncSeekBar();
            // A paused session of this playlist resumes the blinking time label so the paused
            // state stays visible after a rotation or return.
            if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // Reconciles the two playlists: if the service already holds a non-empty playlist that
            // isSameAs ours, the activity adopts the service's instance so both share one cursor
            // and state; if the service holds none or an empty one, ours is handed over; a
            // different non-empty playlist in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSameAs(currentPlaylist)) {
                        playlist = currentPlaylist;
                        // Resetting the start position and turning auto start off keeps the
                        // handover from resuming or starting audio by itself.
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }

                // Deferred play request from before the service was connected; consumed here so it
                // fires once.
                if (playOnLoad) {
                    playTrack(0);
                    playOnLoad = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service; on connect it loads the cache file for this playlist, and
     * on disconnect it clears the bound flag and pendingCacheState.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            cacheServiceBound = true;
            cacheService.loadCache("Audio153420_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingCacheState = null;
        }
    };
    /**
     * Values shown by the track info dialog (id 2); onPrepareDialog reads them, and they are saved
     * and restored through the bundle so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched; non-null means the progress dialog (id 3) is, or should
     * be, active, and it is saved so the fetch restarts after recreation.
     */
    AudioItem pendingTrack;
    BackgroundTask metadataTask;
    /**
     * Compared against a track uri by hasNewContent before a stream metadata fetch is started.
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private int lastRotation = -1;
    /**
     * -1 until resolved through AppInfo.getSourceId in onCreate; used to get the app name for
     * share text.
     */
    int appNameRes = -1;
    private static boolean firstLaunch = true;
    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate; both sides must use the
     * same key string or the value comes back as its default.
     */
    private static final String GETTING_TRACK_INFO_STATE_KEY = "GettingTrackInfo";
    private static final String LAST_BAD_HTML_STATE_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_STATE_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_STATE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_STATE_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_STATE_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_STATE_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_STATE_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_STATE_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_STATE_KEY = "TrackInfoScrollY";
    private static final String STATUS_TEXT_STATE_KEY = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY_STATE_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_STATE_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    /**
     * Request codes 1, 2 and 3 map to ringtone types 1, 2 and 4, the ringtone, notification and
     * alarm types named by getRingtoneTypeName; grantResults[0] == 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    // The track index comes from the pending field, not from the result, because
                    // the permission round trip carries only the request code.
                    setRingtone(pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setRingtone(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared for every request code, including ones passed to the superclass, so a stale
        // index is never reused by a later request.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Second permission step of the ringtone flow, reached after write-settings access is
     * confirmed; records the request first so either asynchronous path can finish it later.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        pendingPermissionRequest = requestCode;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier refusal the user first sees an explanation; only a positive answer
            // leads to the system permission prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE; both
                        // buttons share this listener, so which tells them apart.
                        switch (which) {
                            case -2:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            case -1:
                                ActivityCompat.requestPermissions(Audio153420.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }

                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // The result arrives later in onRequestPermissionsResult with this request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Permission is already held, so the ringtone is set at once, using the same
            // code-to-type mapping as onRequestPermissionsResult.
            switch (requestCode) {
                case 1:
                    setRingtone(trackIndex, 1);
                    break;
                case 2:
                    setRingtone(trackIndex, 2);
                    break;
                case 3:
                    setRingtone(trackIndex, 4);
                    break;
                default:
                    break;
            }

            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist; the outcome comes back as
     * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
     * onCreate passes 86400000 ms (24 hours) normally and 0 when track info is being shown or
     * fetched.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.LOAD", null, this, Audio153420_PlaylistManager.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio153420_playlist.json");
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    @Override
    public void onTrackSelected(final int index) {
        // Negative indexes from the adapter are ignored.
        if (index >= 0) {
            this.playTrack(index);
        }

    }

    /**
     * Each entry's group id names the action and its item id carries the track index, which
     * onContextItemSelected reads back with getItemId; no entries are added for an invalid index
     * or a missing playlist.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // The track info entry (group 6) is offered only when the item could be read;
                // otherwise the header falls back to a generic title.
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a device with phone hardware, matching the check
            // setRingtone makes later.
            if (this.ringtoneEnabled && this.isCellular()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Builds the share line for one item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)"; with showsUri it becomes "Song (A, 1999) " followed by the uri. An
     * untitled item falls back to its uri or an empty string, and the result is always wrapped in
     * the listening_to format.
     */
    private String getNowPlayingText(AudioItem item) {

        String text = "";
        if (item != null) {


            text = item.title;
            if (text != null && text.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;

                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }

                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }

                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                // Parentheses are added only when at least one of artist, album or year is
                // present, and the parts are joined with ", " in that fixed order.
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }

                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }

                    text = text + ")";
                }

                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.uri;
                }
            } else {
                // Without a title, the uri alone stands in, and artist, album and year are not
                // used.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                } else {
                    text = "";
                }
            }
        }

        return this.getString(R.string.listening_to, text);
    }

    /**
     * Moves the playlist cursor to index, hands the playlist to the service and sends a play
     * intent carrying the index. The item is looked up through the adapter, so index must be a
     * position in the adapter's list.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            // Play, pause and stop are delivered as start-service intents whose action comes from
            // the service itself, so the service processes them as commands.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Nulling titleView makes the next syncSeekBar call reload the title from the service,
            // because syncSeekBar sets the title only when titleView is null.
            titleView = null;
            // If the connection is not up yet, binding with the same intent brings it up;
            // otherwise the seek bar is refreshed at once for the new track.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                syncSeekBar();
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the controls and list, restores saved dialog and refresh state, then either builds
     * the playlist directly or starts a manager load, unless the manager is already working.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio153420_activity_title);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            // The stub's contents become music_controls. View.NO_ID keeps the inflated
            // root's own id, so findViewById(R.id.music_controls) in onToolbarSwatchReady finds
            // the layout.
            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles them often;
        // the other buttons only need a listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The audio_main layout must provide R.id.recycler, since the view is used directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (appNameRes == -1) {
            appNameRes = AppInfo.getSourceId(this);
        }

        // trackInfoStartup is true when the track info dialog was open or a metadata fetch was
        // pending at save time; it picks the max age passed to loadPlaylist below.
        boolean trackInfoStartup = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_STATE_KEY);
            trackInfoStartup = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_STATE_KEY);
            pendingTrack = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_STATE_KEY);
            if (pendingTrack != null) {
                trackInfoStartup = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_STATE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_STATE_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_STATE_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_STATE_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_STATE_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_STATE_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_STATE_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_STATE_KEY);
            // Restoring the status text puts the last shown title back before the service reports
            // again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restored progress and refresh flags are applied when the options menu is created.
            progressVisible = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_STATE_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_STATE_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Auto-play is off on every creation, so recreating the screen never starts playback by
        // itself.
        playOnLoad = false;
        // If the manager is already loading or expanding, for example after a rotation during a
        // refresh, no second request is sent; the running one will broadcast its result.
        if (!Audio153420_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio153420_track_types, R.array.Audio153420_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; the value becomes 0 when track info was showing or
                // pending.
                long maxAge = 86400000L;
                if (showingTrackInfo || trackInfoStartup) {
                    maxAge = 0L;
                }

                loadPlaylist(maxAge);
            } else {
                // Non-expandable playlists are built synchronously from four parallel resource
                // arrays, so the list is ready at the end of onCreate.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same id string is given in expandPlaylist, so a built playlist and an
                // expanded one carry matching ids.
                builder.id = "Audio153420/playlist_585481_417767_153420";
                builder = builder.addTracks(this, R.array.Audio153420_track_files, R.array.Audio153420_track_titles, R.array.Audio153420_track_descriptions, R.array.Audio153420_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClass = this.getClass().getName();
                playlist = builder.build();
                refreshList();
            }
        } else {
            // Without saved state, the expandable flag is recomputed; with saved state, the
            // restored values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio153420_track_types, R.array.Audio153420_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Only an expansion shows the refresh spinner; a plain load does not.
            if (Audio153420_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume on this
        // screen.
        setVolumeControlStream(3);
        AdHelper.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the accent from the toolbar theme until
        // onToolbarSwatchReady supplies real colors.
        applyToolbarColors(-1);
    }

    /**
     * Receives colors picked for the toolbar; -1 in either argument means no color was supplied.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int accentColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        // A -1 accent falls back to the theme color inside applyToolbarColors.
        applyToolbarColors(accentColor);
    }

    /**
     * Recolors every control: play, pause, previous, next, title and time labels use the accent,
     * while shuffle and repeat use tintColor. It must run before the indicator updates to give
     * them correct colors, since those read the same fields.
     */
    private void applyToolbarColors(int color) {
        // -1 is the sentinel for no explicit color; a zero theme attribute leaves the previous
        // accent in place.
        if (color == -1) {
            int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                this.accentColor = ThemeUtils.getColor(ThemeUtils.getThemeContext(this, themeRes));
            }
        } else {
            this.accentColor = color;
        }

        // tintColor is the inactive variant of the accent under the toolbar theme, or the accent
        // itself when no toolbar theme is set.
        this.tintColor = this.accentColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.tintColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeContext(this, toolbarTheme), this.accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the inactive tint; updateShuffleIndicator and
        // updateRepeatIndicator switch them to the accent when their mode is on.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalView = (TextView) findViewById(R.id.time_total);
        if (totalView != null) {
            totalView.setTextColor(this.accentColor);
        }

    }

    /**
     * Binds the playback service and registers the three receivers; every registration here is
     * undone in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on each start so a change made elsewhere is picked up.
        playerType = PodcastPreferences.getPlayerType(this);
        // The bind is skipped when a connection exists or is pending, including one already
        // started by playTrack.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop nulls the field
        // after unregistering, so registrations never stack.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Listens for the result of SetRingtoneService, started by setRingtone.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Carries the load, save, expand and error results for this playlist from the manager
        // service.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs before the connection is up after a fresh start, in which case the bar is disabled;
        // onServiceConnected calls it again once the service is available.
        syncSeekBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the scroll position and current track on every pause, so refreshList can restore them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaylistState();
        this.retainingConfig = false;
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding, then tears down in
     * reverse of onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio153420_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        // The background cache task is stopped before the activity stops.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // The connection is unbound whether it was established or is still pending, so the next
        // onStart binds again.
        if (serviceBound || serviceBindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Nulling the cached views makes the next syncSeekBar and setTrackTitle look them up
        // again, and a null seekBar ends the progressUpdater loop.
        titleView = null;
        seekBar = null;
        // Also clears progressVisible, so a spinner is not restored on return unless onCreate or
        // onRestart requests it again.
        hideRefreshProgress();
    }

    /**
     * Cancels any metadata fetch so its callback does not show dialogs on a destroyed activity,
     * then drops the service reference; unbinding already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingTrack = null;
        audioService = null;
    }

    /**
     * Writes the dialog, refresh and title state that onCreate reads back with the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable(GETTING_TRACK_INFO_STATE_KEY, pendingTrack);
        }

        outState.putString(LAST_BAD_HTML_STATE_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_STATE_KEY, showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog is open;
        // otherwise the key is absent and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY_STATE_KEY, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE_STATE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_STATE_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_STATE_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_STATE_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_STATE_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_STATE_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_STATE_KEY, progressVisible);
        outState.putBoolean(NEED_REFRESH_ACTION_STATE_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT_STATE_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's status: EXPANDED triggers a new expansion, SAVED a reload with the 24-hour max
     * age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audio153420_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Flags that a configuration change is retaining state; onPause clears the flag again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control strip; each branch works on the button id, and the service-based
     * branches do nothing while no service is connected.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            // Play hands the local playlist to the service and resumes from its current index, or
            // index 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }

                    playIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist the service moves; otherwise only the
                // local cursor moves and the list redraws to show the new selection, without
                // starting playback.
                if (this.isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // The button toggles only between SEQUENTIAL and SHUFFLE; any other mode is
                // switched to SEQUENTIAL.
                Playlist.ShuffleMode shuffleMode = this.getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each press cycles the repeat mode: OFF, then ONE_TRACK, then ALL_TRACKS, then
                // OFF again.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
     * Builds the options menu, keeping share and refresh only when enabled, and applies a deferred
     * refresh spinner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the share action in the toolbar.
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Keeping a reference to the refresh item lets showRefreshProgress and hideRefreshProgress
        // swap its action view later.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            // showRefreshProgress clears progressVisible once the spinner is actually attached.
            if (this.progressVisible) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Handles toolbar and menu actions; any item not marked handled here goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.share:
                // Share text is chosen in order: the service's now-playing text for a loaded
                // track, plus its uri when shown; else the local playlist's current item; else a
                // line naming the app.
                String shareText = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    // The service's no_track placeholder is not shared as a title.
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.showsUri()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }

                        shareText = shareText + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = this.getNowPlayingText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameRes));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

                result = true;
                break;
            // Saving the scroll and current track first lets refreshList restore them once the
            // expanded playlist arrives.
            case R.id.refresh:
                savePlaylistState();
                expandPlaylist();
                result = true;
                break;
            // The shuffle entries leave result false, so after the mode change the item is also
            // passed to super.onOptionsItemSelected.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // The repeat entries count as handled only when a playlist exists; without one,
            // nothing changes here and the superclass gets the item.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Runs each time the menu opens, so the checked shuffle and repeat entries always reflect the
     * stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                int selectedItems = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectShuffleItem = subMenu.findItem(selectedItems);
                if (selectShuffleItem != null) {
                    selectShuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int selectedItem;
                // An unexpected repeat mode checks the off entry.
                switch (repeatMode) {
                    case OFF:
                        selectedItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedItem = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedItem = R.id.repeat_mode_off;
                }

                MenuItem selectedRepeatItem = subMenu.findItem(selectedItem);
                if (selectedRepeatItem != null) {
                    selectedRepeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches context menu choices: the item id is the track index set in
     * onCreateTrackContextMenu and the group id selects the action; unknown groups and an index of
     * -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        final int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                default:
                    return super.onContextItemSelected(item);
                // Groups 14 and 15 both play the chosen track.
                case 14:
                case 15:
                    playTrack(index);
                    result = true;
                    break;
                // Pause (16) and stop (17) act only when the service holds this playlist and the
                // chosen index is its current track; otherwise the choice is consumed without
                // effect.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                // Groups 1, 2 and 3 set the track as ringtone, notification or alarm sound.
                // Write-settings access comes first; once held, the storage permission step
                // follows and finally setRingtone runs.
                case 1:
                    if (ringtoneEnabled) {
                        if (this.canWriteSettings()) {
                            requestStoragePermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    result = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (this.canWriteSettings()) {
                            requestStoragePermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    result = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (this.canWriteSettings()) {
                            requestStoragePermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    result = true;
                    break;
                // Share (4) builds the same line as getNowPlayingText for the chosen item, not for
                // the item now playing.
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String text = getNowPlayingText(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameRes));
                                }

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    result = true;
                    break;
                // Groups 11 and 12 both download a cacheable, non-live track and differ only in
                // the boolean passed as the download call's third argument, which the fallback
                // sends as the AUTOPLAY extra (true for 11, false for 12). Without a bound cache
                // service the request goes by intent instead.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.uri, false, true);
                                } else {
                                    sendCacheDownloadBroadcast(selectedItem.uri, true);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(selectedItem.uri, false, false);
                                } else {
                                    sendCacheDownloadBroadcast(selectedItem.uri, false);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                // Cancelling a download needs the bound cache service; there is no intent fallback
                // here.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    result = true;
                    break;
                // Group 18 resets a track's progress to 0: for the track now playing this also
                // seeks the player to the start, and for any other track only the cache's stored
                // progress is reset, which needs the cache service.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }

                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                // Group 19 deletes the cached file, by direct call when bound and by intent
                // otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(selectedItem.uri);
                            } else {
                                sendCacheDeleteBroadcast(selectedItem.uri);
                            }
                        }
                    }
                    result = true;
                    break;
                // Track info (6) records the track and shows the progress dialog; onPrepareDialog
                // for id 3 then starts the metadata fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.type.isLiveStream();
                            this.pendingTrack = selectedItem;
                            this.showDialog(3);
                        }
                    }
                    result = true;
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Request code 50 is the one used when opening the write-settings screen in
     * requestWriteSettingsPermission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returns no grant result, so access is checked again; if granted, the
        // flow continues to the storage permission step with the saved request, otherwise the
        // pending request is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermission(this.pendingPermissionRequest, this.pendingTrackIndex);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dialog 2 is the track info view and dialog 3 the indeterminate progress shown while metadata
     * is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            // Dialog 3 has no buttons; cancelling it is the only way to stop the fetch from the
            // user side.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling stops the fetch and removes the dialog so the next
                        // showDialog(3) builds it fresh; with no task set, the cancel only
                        // dismisses.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }

                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Runs every time a managed dialog is shown, so each showDialog call refreshes the info view
     * or starts a new fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        if (id == 2) {
            // Each section (artist, album, year, stream status, description) shows its heading,
            // rule and text only when its value is non-empty, and hides all three otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // An empty title reads track_has_no_title, but empty sections are hidden outright.
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out;
                        // scrolling at once would act on the old content height and could lose the
                        // restored offset.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the fetch for the pending track; with no pending track, for example after a
            // failed restore, a failure runnable is posted instead.
            final AudioItem track = this.pendingTrack;
            if (track != null) {
                // Live streams fetch stream metadata from the network, but only when hasNewContent
                // accepts the uri; otherwise the info dialog opens at once with empty metadata.
                if (track.type.isLiveStream()) {
                    if (hasNewContent(track.uri)) {
                        this.pendingTrack = track;
                        InfoCallback metadataListener = new Audio153420StreamInfoCallback(this, track);
                        MetadataFetchTask streamTask = new MetadataFetchTask(metadataListener);
                        metadataTask = streamTask;
                        streamTask.execute(new String[]{track.uri});
                    } else {
                        showTrackInfo(track, TrackMetadata.empty());
                    }
                } else {
                    // File tracks read their tags; the listener below closes the progress dialog
                    // and opens the info dialog.
                    this.pendingTrack = track;
                    InfoCallback tagsListener = new InfoCallback() {
                        @Override
                        public void onTrackInfo(TrackMetadata tags) {
                            String title = tags.title, artist = tags.artist, album = tags.album, year = tags.year;
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                            // A missing or empty tag title falls back to the playlist title, and
                            // the stream status section is cleared since it applies only to live
                            // streams.
                            trackInfoTitle = title != null && title.length() > 0 ? title : track.title;
                            trackInfoArtist = artist;
                            trackInfoAlbum = album;
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = track.description;
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };
                    // Bundled assets are opened through the AssetManager, prefixed by the playlist
                    // folder when one is set. Example: folder "audio" and uri "a.mp3" open
                    // "audio/a.mp3"; a null or empty folder opens "a.mp3".
                    if (track.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(tagsListener);
                        metadataTask = assetTask;
                        try {
                            String uri = track.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            this.pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Audio153420ShowItemInfo(this, track));
                            }
                        }
                    } else {
                        // Tracks that are not assets pass their uri to the file metadata task.
                        FileMetadataTask urlTask = new FileMetadataTask(tagsListener);
                        metadataTask = urlTask;
                        urlTask.execute(new String[]{track.uri});
                    }
                }
            } else if (handler != null) {
                // Posted rather than run inline so it happens after onPrepareDialog returns.
                handler.post(new Audio153420TrackInfoFailed(this));
            }
        }

    }

    /**
     * True for a non-null value that differs from lastBadHtml; while lastBadHtml is null, any
     * non-null value passes.
     */
    private boolean hasNewContent(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Called by stream metadata callbacks; the task fields are cleared at once, while the dialog
     * work is posted to the handler so it runs on the UI thread.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        metadataTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String lineSeparator = System.getProperty("line.separator");
                    // TrackMetadata.empty() is compared by identity and treated like null: only
                    // the title and description are shown.
                    if (metadata != null && metadata != TrackMetadata.empty()) {
                        // A stream title is appended after two line separators, so the dialog
                        // shows the item title, a blank line, then the current stream title.
                        if (metadata.getStreamTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + metadata.getStreamTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // online is non-zero for online; the listener, peak, maximum and bitrate
                        // lines follow, one per line.
                        trackInfoShoutcast = metadata.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        trackInfoShoutcast = trackInfoShoutcast + lineSeparator + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator + getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are emptied so their sections hide in
                    // onPrepareDialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewContent(item.uri);
                }
            });
        }

    }

    /**
     * Records the text in statusText even when the view is missing, so it is still saved and
     * restored.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Looks the view up once and caches it; a missing view is skipped without error.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only while playing this screen's playlist,
     * play in every other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        if (playing && this.isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds the seek bar from the service: it is enabled only while this playlist is in the
     * service, gets its max from the track duration, and the progress loop restarts if audio is
     * playing.
     */
    private void syncSeekBar() {
        // The bar is looked up fresh on every call, because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // Before a track is loaded the bar stays at 0 but remains enabled.
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the view is not cached, which
                    // is why playTrack and onStop null titleView.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // Position and duration use -1 for unknown, shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Each call while playing posts another update loop.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            // A drag always updates the label, but it seeks the player only when
                            // the service still holds this playlist.
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(TimeFormatter.format(progress));
                        }

                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // With no service or a different playlist in the service, the bar cannot be
                // dragged.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * SHUFFLE keeps the current icon and uses the accent color; SEQUENTIAL and any other value
     * reset the icon and use the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * ONE_TRACK swaps in the repeat-one icon; ONE_TRACK and ALL_TRACKS use the accent color, OFF
     * and unknown modes the inactive tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * Reads the shuffle mode from the shared AudioActivity preferences, which setShuffleMode
     * writes under PLAYLIST_MODE; without a stored value the default is SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {

        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // Enum valueOf throws IllegalArgumentException for a string that is not a constant
            // name, so only names written by setShuffleMode should be stored here.
            shuffleMode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        // Without a preferences object, the mode comes from the local playlist, then the service,
        // then SEQUENTIAL.
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;

    }

    /**
     * Same lookup for the repeat mode under REPEAT_MODE, defaulting to OFF and written by
     * setRepeatMode.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            repeatMode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Guard used across the screen: true only when the service is bound, a playlist exists, and
     * the service's playlist isSameAs it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The intent carries only the file name; the playlist itself is passed through the manager's
     * static current playlist, so it must be set before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.SAVE", null, this, Audio153420_PlaylistManager.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio153420_playlist.json");
        Audio153420_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first fully visible row, the player state and the current track in the activity's
     * own preferences; refreshList reads listIndex back.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, saved as 0.
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (this.playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before the activity
                    // continues stopping.
                    editor.commit();
                }
            }
        }

    }

    /**
     * Asks the manager to expand the playlist from the four track resource arrays and save the
     * result; PLAYLIST_EXPANDED or ERROR answers it, and the spinner shows until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio153420_PlaylistManager.class);
        // The manager starts from an empty playlist carrying the id, modes and owner, seeded
        // through its static current playlist before the service starts.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audio153420/playlist_585481_417767_153420";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.ownerClass = this.getClass().getName();
        Audio153420_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio153420_track_files);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio153420_track_titles);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio153420_track_descriptions);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio153420_track_types);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio153420_playlist.json");
        // Saving after expanding is why the PLAYLIST_EXPANDED branch of PlaylistManagerReceiver
        // does not call savePlaylist.
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshProgress();
    }

    /**
     * Puts the current playlist into the list, creating the adapter on first use and swapping its
     * playlist afterwards, then restores the scroll and applies a pending auto-play.
     */
    private void refreshList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                TrackListAdapter adapter = new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio153420);
                recyclerView.setAdapter(adapter);
            } else {
                TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row saved by savePlaylistState.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(listIndex);
                }
            }

            // Auto-play starts track 0 when the service is stopped, or paused on another playlist;
            // a paused session of this playlist stays paused. The flag is cleared either way.
            if (playOnLoad && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                boolean shouldPlay = false;
                if (audioService.isStopped()) {
                    shouldPlay = true;
                } else if (audioService.isPaused()) {
                    shouldPlay = !isCurrentPlaylist;
                }

                if (shouldPlay) {
                    playTrack(0);
                }

                playOnLoad = false;
            }
        }

    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // Resets playlist flags kept at class level before comparing the two lists.
                Playlist.clearFlags();
                // Compares against the playlist field, which both callers have already set to
                // newPlaylist; when they are equal no index remapping is needed.
                if (!currentPlaylist.isEqualTo(playlist)) {
                    // A service playing an unrelated playlist keeps it; the new list is not handed
                    // over.
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = currentPlaylist.getCurrentIndex();
                    // The stored index is trusted only if it points, in the new list, at the item
                    // the service is actually playing. Otherwise the item is looked up by identity
                    // first, then by uri.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // Example: the service was at index 3, but the new list has one item inserted
                    // before it, so getItem(3) no longer matches; indexOf finds the item at 4 and
                    // the cursor is set there. A -1 leaves the cursor as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list inherits the service's current playback state.
                newPlaylist.playerState = audioService.getState();
            }

            // Reached also when the service has no playlist at all, in which case the new one is
            // handed over directly.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Settings.System.canWrite exists from API 23 (M); below that, the permission is treated as
     * held.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }

        return canWrite;
    }

    /**
     * First step of the ringtone flow: explains the need, then opens the system write-settings
     * screen for this package, whose return is handled by onActivityResult with code 50.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case -2:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                    case -1:
                        // Positive answer; negative answer and cancel both drop the pending
                        // request.
                        intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.zentanex.kumpulansuarahantuterseramterlengkapterbaru"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                }

            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Checks external storage, the playlist, the index and the track type before starting
     * SetRingtoneService with the item, its folder and the type (1 ringtone, 2 notification, 4
     * alarm).
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state shows an
        // error naming the requested sound type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem track = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    track = this.playlist.getItem(trackIndex);
                }

                if (track != null) {
                    // Live streams cannot become a sound, and type 1 also needs phone hardware;
                    // notification and alarm types do not.
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (this.isCellular() || ringtoneType != 1) {
                        // The service reports back with RINGTONE_SET or ERROR broadcasts.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps the ringtone type to its display name; callers in this class pass only 1, 2 or 4, and
     * any other value throws.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 4:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    /**
     * Counts the device as cellular unless TelephonyManager reports PHONE_TYPE_NONE (0); a missing
     * manager also counts as cellular.
     */
    private boolean isCellular() {
        boolean cellular = true;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
            cellular = false;
        }

        return cellular;
    }

    /**
     * Applies the repeat mode to the service and the local playlist, updates the icon and persists
     * the choice for getRepeatMode; a null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Persisting after the update means the next getRepeatMode read returns this value.
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Applies the shuffle mode to both the local and the service playlist, reshuffling when turned
     * on, then updates the icon and persists it. Turning shuffle off only changes the mode field.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (this.playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // The local list is reshuffled every time shuffle is switched on, including when it
            // was already on.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled only when there is no local playlist or
                // sharesOrderWith reports that the two do not share an order.
                if (this.playlist == null || !servicePlaylist.sharesOrderWith(this.playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Both buttons use the same click listener, which tells them apart by the which value;
     * dismissing the dialog reaches the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * One Toast is reused, so fast repeated changes replace the shown text rather than queueing
     * several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }

    }

    /**
     * Delivered with startService to AudioCacheService and used when the cache service is not
     * bound; the application context keeps the request independent of this activity.
     */
    private void sendCacheDownloadBroadcast(String uri, boolean autoplay) {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", autoplay);
        this.startService(intent);
    }

    /**
     * Intent fallback for deleting a cached file when the cache service is not bound.
     */
    private void sendCacheDeleteBroadcast(String uri) {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
        startService(intent);
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressVisible and
     * applied by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }

    }

    /**
     * Removes the spinner and clears the deferred request, so a later menu creation does not bring
     * it back.
     */
    void hideRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, (View) null);
        }

        progressVisible = false;
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR".equals(action);
            }

        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Turns playback broadcasts into UI updates, but only while the service is playing this
     * screen's playlist; broadcasts about other playlists are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATE");
                    intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    // The state extra must be a PlaybackState constant name, since valueOf throws
                    // for any other string.
                    switch (AudioService.PlaybackState.valueOf(state)) {
                        // Preparing shows the pause button and resets the time, keeping the label
                        // steady while the track loads.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }

                            updatePlayPauseButtons(true);
                            if (blinker != null && currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            setCurrentTime("0:00");
                            break;
                        // Paused starts the blinking time label; Preparing, Stopped and Playing
                        // stop it and leave the label visible.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinker != null) {
                                blinker.start();
                            }
                            break;
                        // The bar is looked up again because onStop may have nulled it.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (blinker != null && currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // The title is blanked unless it already shows the no_track text.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        // Playing resyncs the whole bar, which also restarts the once-a-second
                        // update loop.
                        case Playing:
                            syncSeekBar();
                            updatePlayPauseButtons(true);
                            if (blinker != null && currentTimeView != null) {
                                blinker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }

                    // Any state change redraws the list so row indicators follow the playback
                    // state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are applied only while the bar is attached.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track; a non-empty text arriving while the service is
                    // stopped blanks the title, unless the title already reads no_track.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }

                    setTrackTitle(nowPlaying);
                } else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED".equals(action)
                        && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR".equals(action)) {
                    // Errors replace the title with the service's message; TRACK_CHANGED
                    // broadcasts take no branch here.
                    String errorMessage = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }

                }
            }

        }
    }

    /**
     * Applies playlist manager results: loaded and expanded playlists replace the local one and
     * are synced to the service, a failed load falls back to expanding, and expansion errors hide
     * the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean reassign;
            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced: the new list is reassigned to the
                // service when the service has no playlist or holds one that isSameAs the old
                // local list.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) {
                    reassign = true;
                } else {
                    reassign = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager passes the loaded playlist through its static current playlist, and
                // the stored repeat and shuffle modes override the ones it carries.
                Playlist loaded = Audio153420_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded list is saved back at once; the expanded branch below skips this
                    // because the expand request already asked for a save.
                    savePlaylist();
                    // Reassigning after syncServicePlaylist makes sure a service that had no
                    // playlist, or the old one, ends up with the new instance.
                    if (reassign) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // Resyncs the controls and resumes the blink for a paused session, as
                    // onServiceConnected does.
                    syncSeekBar();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding from the resource arrays.
                expandPlaylist();
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same reassignment rule as the loaded branch, evaluated before the playlist is
                // replaced.
                if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist))) {
                    reassign = true;
                } else {
                    reassign = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audio153420_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (reassign) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Hidden whether or not the manager returned a playlist.
                hideRefreshProgress();
            } else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Only the ERROR_EXPANDING status ends the spinner; other error statuses leave the
                // UI unchanged, and PLAYLIST_SAVED is ignored.
                if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String status = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        switch (PlaylistStatus.valueOf(status)) {
                            case ERROR_EXPANDING:
                                hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Reconciles the cache service's per-track records with the playlist and the player off the UI
     * thread, then redraws the list if anything changed.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * The activity whose playlist, cache service and audio service the task reads.
         */
        Audio153420 activity;

        /**
         * Returns whether any cache record changed; the loop checks isCancelled on each track so
         * cancellation from onStop ends it early.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed;
            // Without a playlist or a bound cache service there is nothing to reconcile.
            if (activity.playlist != null && activity.cacheService != null) {
                boolean keepCachedFiles = CachePreferences.isCachingEnabled();
                boolean autoQueue = CachePreferences.isAutoDownloadEnabled();
                // With the service bound, flags, queued downloads and play states are all
                // reconciled; without it only the flags are.
                if (this.activity.audioService != null) {

                    // isPlaying here means the service holds this playlist, not that audio is
                    // sounding; when it is false, no track is treated as current.
                    boolean isPlaying = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem current = isPlaying ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem track = this.activity.playlist.getItem(i);
                        if (track != null) {
                            String key = track.uri;
                            // isCurrent is used only together with isPlaying.
                            boolean isCurrent = track.matches(current);
                            if (this.activity.cacheService.hasItem(key)) {
                                CacheItem item = this.activity.cacheService.getCacheItem(key);
                                // A flagged record is unflagged unless caching is enabled and its
                                // file exists on disk at the path the cache service reports.
                                if (item.flagged && !(keepCachedFiles && this.activity.cacheService != null && key != null && key.length() > 0 && new File(this.activity.cacheService.getFilePath(key)).exists())) {
                                    this.activity.cacheService.setFlag(key, false);
                                    changed = true;
                                }

                                CacheItem.CacheState state = item.state;
                                // With auto download on, queued cacheable non-live tracks are
                                // downloaded without autoplay.
                                if (autoQueue && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLiveStream()) {
                                        this.activity.cacheService.download(track.uri, false, false);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!isPlaying || !isCurrent)) {
                                    // A record still marked playing or streaming for a track that
                                    // is not the current one of this playlist is reset to STOPPED.
                                    this.activity.cacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's record mirrors the player: STREAMING or PLAYING
                            // while sounding, PAUSED while paused; a stopped player leaves it as
                            // it is.
                            if (isPlaying && isCurrent) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setStatus(key, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.activity.cacheService.setStatus(key, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setStatus(key, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the service, only the flag rule above is applied.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String key = track.uri;
                            if (activity.cacheService.hasItem(key) && activity.cacheService.getCacheItem(key).flagged
                                    && !(keepCachedFiles && activity.cacheService != null && key != null && key.length() > 0 && new File(activity.cacheService.getFilePath(key)).exists())) {
                                activity.cacheService.setFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = false;
            }

            // Boxed so the result fits AsyncTask's Object type.
            return new Boolean(changed);
        }

        /**
         * Runs on the UI thread; a cancelled task or a missing list view skips the redraw.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changedResult = (Boolean) result;
            if (!this.isCancelled() && changedResult && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
