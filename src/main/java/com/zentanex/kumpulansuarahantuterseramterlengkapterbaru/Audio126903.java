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
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Activity that lists the audio tracks of its section and plays them, like the other audio
 * screens.
 */
public class Audio126903 extends AndromoActivity implements View.OnClickListener,
        TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener {

    private static final String PACKAGE = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.";
    private static final String MANAGER = PACKAGE + "Audio126903.PlaylistManager.";
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    private static final String PLAYLIST_FILE = "Audio126903_playlist.json";
    private static final String PLAYLIST_ID = "Audio126903/playlist_585481_417767_126903";
    // the play modes are shared by all audio screens
    private static final String PREFS_NAME = PACKAGE + "AudioActivity";

    // permission request codes
    private static final int SET_RINGTONE = 1;
    private static final int SET_NOTIFICATION_SOUND = 2;
    private static final int SET_ALARM_SOUND = 3;
    private static final int WRITE_SETTINGS_REQUEST = 50;

    // dialog ids
    static final int TRACK_INFO_DIALOG = 2;
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private Playlist playlist;
    private AudioService audioService;
    private boolean serviceBound;
    private boolean playlistExpandable;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    private boolean progressActive;
    private String statusText;
    private int pendingPermissionRequest = -1;
    private int pendingPermissionIndex = -1;
    private int activeTint = 0xDFFFFFFF;
    private int inactiveTint = 0xDFFFFFFF;
    private final Handler handler = new Handler();
    private BroadcastReceiver audioServiceReceiver;
    private BroadcastReceiver playlistManagerReceiver;

    // the state of a track info request, kept across a restart
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    volatile String lastHtml;
    private AudioItem pendingItem;
    private BackgroundTask<?> trackInfoTask;
    private View trackInfoView;

    // makes the current time fade in and out while playback is paused
    private final BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            View time = findViewById(R.id.time_current);
            if (time != null) {
                time.setVisibility(time.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        }
    });

    // advances the seek bar and current time once a second while playing
    private final Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
            if (audioService != null && seekBar != null) {
                seekBar.setProgress(audioService.getPosition());
                setText(R.id.time_current, TimeFormatter.format(audioService.getPosition()));
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((LocalBinder<?>) service).serviceRef.get();
            serviceBound = true;
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist != null) {
                // The screen shares the service's instance when both hold the same playlist.
                if (servicePlaylist != null && servicePlaylist.size() != 0 && playlist.isSameAs(servicePlaylist)) {
                    playlist = servicePlaylist;
                    showPlaylist();
                } else if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }
            }
            updateSeekBar();
            if (isPlayingCurrentPlaylist() && audioService.isPaused()) {
                blinker.start();
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio126903_activity_title);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(ViewStub.NO_ID);
            controls.inflate();
        }
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle, R.id.indicator_repeat}) {
            findViewById(id).setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            setTrackTitle(savedInstanceState.getString("StatusText"));
        }

        playlistExpandable = Playlist.isExpandable(this, R.array.Audio126903_track_types, R.array.Audio126903_track_files);
        if (playlistExpandable) {
            // A playlist being loaded or expanded arrives by broadcast; otherwise a saved one up
            // to a day old is loaded (of any age while track info is restored), or the tracks are
            // expanded anew.
            if (!Audio126903_PlaylistManager.isLoadingOrExpanding(this)) {
                loadPlaylist(!showingTrackInfo && pendingItem == null ? 86400000L : 0L);
            } else if (Audio126903_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlist = newPlaylistBuilder().addTracks(this, R.array.Audio126903_track_files, R.array.Audio126903_track_titles,
                    R.array.Audio126903_track_descriptions, R.array.Audio126903_track_types).build();
            showPlaylist();
            restoreListPosition();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.load(this, (android.widget.LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int controlColor) {
        View controls = findViewById(R.id.music_controls);
        if (toolbarColor != -1 && controls != null) {
            controls.setBackgroundColor(toolbarColor);
        }
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (controlColor != -1) {
            activeTint = controlColor;
        } else if (toolbarTheme != 0) {
            activeTint = ThemeUtils.getColor(ThemeUtils.getThemeContext(this, toolbarTheme));
        }
        inactiveTint = toolbarTheme != 0 ? ThemeUtils.getInactiveColor(ThemeUtils.getThemeContext(this, toolbarTheme), activeTint) : activeTint;
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next}) {
            ((ImageView) findViewById(id)).setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        for (int id : new int[] {R.id.track_title, R.id.time_current, R.id.time_total}) {
            ((TextView) findViewById(id)).setTextColor(activeTint);
        }
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private Playlist.PlaylistBuilder newPlaylistBuilder() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClass = getClass().getName();
        return builder;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!serviceBound) {
            bindService(new Intent(PACKAGE + "audio.action.START", null, this, AudioService.class), audioConnection, Context.BIND_AUTO_CREATE);
        }
        audioServiceReceiver = new AudioServiceReceiver();
        IntentFilter audioFilter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            audioFilter.addAction(PACKAGE + "broadcast." + action);
        }
        registerReceiver(audioServiceReceiver, audioFilter);
        playlistManagerReceiver = new PlaylistManagerReceiver();
        IntentFilter managerFilter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            managerFilter.addAction(MANAGER + "broadcast." + action);
        }
        registerReceiver(playlistManagerReceiver, managerFilter);
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            // An expanded list is expanded again; a saved one is reloaded within a day.
            PlaylistStatus playlistStatus = Audio126903_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePlaylistState();
    }

    /** Saves the list position and the playlist state. */
    private void savePlaylistState() {
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit()
                .putInt("listIndex", position == RecyclerView.NO_POSITION ? 0 : position);
        if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name()).putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && playlist != null && !Audio126903_PlaylistManager.isSavingOrExpanding(this)) {
            Audio126903_PlaylistManager.setCurrentPlaylist(playlist);
            startService(new Intent(MANAGER + "action.SAVE", null, this, Audio126903_PlaylistManager.class)
                    .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE));
        }
        // onStart always asks for a bind, so there is one to release here, connected or still
        // pending.
        unbindService(audioConnection);
        serviceBound = false;
        unregisterReceiver(audioServiceReceiver);
        unregisterReceiver(playlistManagerReceiver);
        blinker.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        if (showingTrackInfo && trackInfoView != null) {
            trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putString("StatusText", statusText);
    }

    private void showPlaylist() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio126903));
        } else {
            ((TrackListAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
        }
    }

    /** Scrolls the list back to where it stood at the last pause. */
    private void restoreListPosition() {
        layoutManager.scrollToPosition(getPreferences(MODE_PRIVATE).getInt("listIndex", 0));
    }

    private void loadPlaylist(long maxAge) {
        startService(new Intent(MANAGER + "action.LOAD", null, this, Audio126903_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    private void expandPlaylist() {
        // The manager expands the section's own empty playlist and saves the result.
        Audio126903_PlaylistManager.setCurrentPlaylist(newPlaylistBuilder().build());
        startService(new Intent(MANAGER + "action.EXPAND", null, this, Audio126903_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio126903_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio126903_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio126903_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio126903_track_types)
                .putExtra(EXTRA + "FILENAME", PLAYLIST_FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        showRefreshProgress();
    }

    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /** Hands the playlist to the service and plays the track. */
    private void playTrack(int index) {
        if (playlist == null || audioService == null || !playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoStart(false);
        startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class)
                .putExtra(PACKAGE + "extra.TRACK_INDEX", index));
    }

    private void sendToService(String action) {
        if (audioService != null) {
            startService(new Intent(action, null, this, AudioService.class));
        }
    }

    @Override
    public final void onTrackSelected(int index) {
        playTrack(index);
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        menu.setHeaderTitle(item.title);
        menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        if (hasTelephony()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        menu.add(4, index, 0, R.string.audio_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int index = menuItem.getItemId();
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
            case 2:
            case 3:
                // The group is the request code of the sound type.
                if (canWriteSettings()) {
                    handleRingtoneRequest(menuItem.getGroupId(), index);
                } else {
                    handleWriteSettingsRequest(menuItem.getGroupId(), index);
                }
                return true;
            case 4:
                share(formatNowPlaying(item.title, item));
                return true;
            case 6:
                // The fetch starts when the progress dialog is prepared.
                pendingItem = item;
                showDialog(TRACK_INFO_PROGRESS_DIALOG);
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    private String formatNowPlaying(String title, AudioItem item) {
        String nowPlaying = title != null && title.length() > 0 ? title : "";
        if (item != null && item.showsUri()) {
            nowPlaying += (nowPlaying.length() > 0 ? " " : "") + item.uri;
        }
        return getString(R.string.listening_to, nowPlaying.length() > 0 ? nowPlaying : AppInfo.getAppName(this, AppInfo.getSourceId(this)));
    }

    private void share(String text) {
        startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    private boolean canWriteSettings() {
        return Settings.System.canWrite(this);
    }

    private void handleWriteSettingsRequest(int requestCode, int index) {
        pendingPermissionRequest = requestCode;
        pendingPermissionIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())),
                            WRITE_SETTINGS_REQUEST);
                } else {
                    pendingPermissionRequest = -1;
                }
            }
        });
    }

    private void handleRingtoneRequest(final int requestCode, int index) {
        pendingPermissionRequest = requestCode;
        pendingPermissionIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setRingtone(index, ringtoneType(requestCode));
            pendingPermissionRequest = -1;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Audio126903.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    } else {
                        pendingPermissionRequest = -1;
                    }
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    private static int ringtoneType(int requestCode) {
        return requestCode == SET_ALARM_SOUND ? RingtoneManager.TYPE_ALARM
                : requestCode == SET_NOTIFICATION_SOUND ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
    }

    private String ringtoneTypeName(int type) {
        return getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode >= SET_RINGTONE && requestCode <= SET_ALARM_SOUND) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setRingtone(pendingPermissionIndex, ringtoneType(requestCode));
            }
            pendingPermissionRequest = -1;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQUEST && canWriteSettings() && pendingPermissionRequest != -1) {
            handleRingtoneRequest(pendingPermissionRequest, pendingPermissionIndex);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setRingtone(int index, int type) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        } else if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        } else {
            startService(new Intent(this, SetRingtoneService.class)
                    .putExtra(PACKAGE + "SetRingtoneService.AUDIO_ITEM", item)
                    .putExtra(PACKAGE + "SetRingtoneService.AUDIO_FOLDER", playlist.folder)
                    .putExtra(PACKAGE + "SetRingtoneService.RINGTONE_TYPE", type));
        }
    }

    /** Whether the device has a phone; only PHONE_TYPE_NONE says it has none. */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
            }
        }).create().show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == TRACK_INFO_DIALOG) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showingTrackInfo = false;
                }
            };
            return new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, close).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showingTrackInfo = false;
                }
            }).create();
        }
        if (id == TRACK_INFO_PROGRESS_DIALOG) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling stops the fetch, so a restart does not begin it again.
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                    }
                    pendingItem = null;
                    removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                }
            });
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG && showingTrackInfo) {
            setText(trackInfoView, R.id.title_text, trackInfoTitle != null && trackInfoTitle.length() > 0
                    ? trackInfoTitle : getString(R.string.track_has_no_title));
            showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
            showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
            showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
            showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
            showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                }
            });
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            startTrackInfoTask();
        }
    }

    private void showSection(int heading, int line, int text, String value) {
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(heading).setVisibility(visibility);
        trackInfoView.findViewById(line).setVisibility(visibility);
        setText(trackInfoView, text, value);
        trackInfoView.findViewById(text).setVisibility(visibility);
    }

    /** Starts the fetch that fits the pending track: stream statistics, or a file's tags. */
    private void startTrackInfoTask() {
        final AudioItem item = pendingItem;
        if (item == null) {
            handler.post(new Audio126903TrackInfoFailed(this));
        } else if (item.type.isLiveStream()) {
            // A stream whose status page failed before is not asked again.
            if (item.uri.equals(lastHtml)) {
                showTrackInfoDialog(item, TrackMetadata.empty());
            } else {
                MetadataFetchTask task = new MetadataFetchTask(new Audio126903StreamInfoCallback(this, item));
                trackInfoTask = task;
                task.execute(item.uri);
            }
        } else if (item.isAsset()) {
            try {
                AssetInfoTask task = new AssetInfoTask(new Audio126903TagInfoCallback(this, item));
                trackInfoTask = task;
                task.execute(getAssets().openFd(playlist != null && playlist.folder.length() > 0 ? playlist.folder + "/" + item.uri : item.uri));
            } catch (IOException e) {
                trackInfoTask = null;
                pendingItem = null;
                handler.post(new Audio126903ShowItemInfo(this, item));
            }
        } else {
            FileMetadataTask task = new FileMetadataTask(new Audio126903TagInfoCallback(this, item));
            trackInfoTask = task;
            task.execute(item.uri);
        }
    }

    /** Closes the progress dialog and shows the stream's statistics in the info dialog. */
    void showTrackInfoDialog(final AudioItem item, final TrackMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                String lineSeparator = System.getProperty("line.separator");
                trackInfoTitle = item.title;
                trackInfoShoutcast = "";
                if (metadata != null && metadata != TrackMetadata.empty()) {
                    if (metadata.getStreamTitle().length() > 0) {
                        trackInfoTitle += lineSeparator + lineSeparator + metadata.getStreamTitle();
                    }
                    trackInfoShoutcast = getString(metadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + lineSeparator + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                            + lineSeparator + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                            + lineSeparator + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                            + lineSeparator + getString(R.string.metadata_bitrate, metadata.bitrate);
                }
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(TRACK_INFO_DIALOG);
            }
        });
    }

    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        progressActive = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
        if (playlistExpandable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(getMenuInflater(), menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        check(menu, R.id.shuffle_mode, getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        Playlist.RepeatMode repeatMode = getRepeatMode();
        check(menu, R.id.repeat_mode, repeatMode == Playlist.RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                : repeatMode == Playlist.RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
        return super.onPrepareOptionsMenu(menu);
    }

    private static void check(Menu menu, int submenu, int item) {
        MenuItem menuItem = menu.findItem(submenu);
        if (menuItem != null && menuItem.getSubMenu() != null && menuItem.getSubMenu().findItem(item) != null) {
            menuItem.getSubMenu().findItem(item).setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.share) {
            AudioItem item = audioService != null && audioService.isTrackLoaded() ? audioService.getCurrentItem()
                    : playlist != null ? playlist.getCurrentItem() : null;
            share(formatNowPlaying(item != null ? item.title : "", item));
        } else if (id == R.id.stop) {
            sendToService(audioService != null ? audioService.getStopAction() : null);
        } else if (id == R.id.refresh) {
            expandPlaylist();
        } else if (id == R.id.shuffle_mode_on || id == R.id.shuffle_mode_off) {
            setShuffleMode(id == R.id.shuffle_mode_on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all) {
            setRepeatMode(id == R.id.repeat_mode_single ? Playlist.RepeatMode.ONE_TRACK
                    : id == R.id.repeat_mode_all ? Playlist.RepeatMode.ALL_TRACKS : Playlist.RepeatMode.OFF, null);
        } else if (id == R.id.goto_current_track) {
            if (isPlayingCurrentPlaylist() && !audioService.isStopped()) {
                layoutManager.scrollToPosition(playlist.getCurrentIndex());
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play) {
            playTrack(playlist != null && playlist.getCurrentIndex() != -1 ? playlist.getCurrentIndex() : 0);
        } else if (id == R.id.pause) {
            sendToService(audioService != null ? audioService.getPauseAction() : null);
        } else if (id == R.id.prev || id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                sendToService(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction());
            } else if (playlist != null) {
                // Without playback of this playlist only the selection moves.
                if (id == R.id.prev) {
                    playlist.previous();
                } else {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                }
                showPlaylist();
            }
        } else if (id == R.id.indicator_shuffle) {
            boolean on = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(on ? Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL,
                    getString(on ? R.string.audio_shuffle_is_on : R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Each tap goes from off to one track to all tracks and back to off.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            if (repeatMode == Playlist.RepeatMode.OFF) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            } else if (repeatMode == Playlist.RepeatMode.ONE_TRACK) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            } else {
                setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
            }
        }
    }

    private Playlist.ShuffleMode getShuffleMode() {
        return Playlist.ShuffleMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
    }

    private Playlist.RepeatMode getRepeatMode() {
        return Playlist.RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // An order the service shares with this screen is not shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && !servicePlaylist.sharesOrderWith(playlist)) {
                servicePlaylist.shuffle();
            }
        }
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString("PLAYLIST_MODE", shuffleMode.name()).commit();
        updateShuffleIndicator(shuffleMode);
        showToast(message);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString("REPEAT_MODE", repeatMode.name()).commit();
        updateRepeatIndicator(repeatMode);
        showToast(message);
    }

    private void showToast(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        button.setColorFilter(shuffleMode == Playlist.ShuffleMode.SHUFFLE ? activeTint : inactiveTint, PorterDuff.Mode.SRC_IN);
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_repeat);
        button.setImageDrawable(getResources().getDrawable(repeatMode == Playlist.RepeatMode.ONE_TRACK
                ? R.drawable.ic_repeat_one_black_24dp : R.drawable.ic_repeat_black_24dp));
        button.setColorFilter(repeatMode == Playlist.RepeatMode.OFF ? inactiveTint : activeTint, PorterDuff.Mode.SRC_IN);
    }

    private void setText(int id, String text) {
        setText(getWindow().getDecorView(), id, text);
    }

    private static void setText(View parent, int id, String text) {
        TextView view = (TextView) parent.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    private void setTrackTitle(String title) {
        statusText = title;
        setText(R.id.track_title, title);
    }

    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
        findViewById(R.id.play).setVisibility(showPause ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    private void updateSeekBar() {
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (!isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(false);
            return;
        }
        seekBar.setEnabled(true);
        if (audioService.isTrackLoaded()) {
            seekBar.setMax(audioService.getDuration());
            seekBar.setProgress(audioService.getPosition());
            setText(R.id.time_current, TimeFormatter.format(audioService.getPosition()));
            setText(R.id.time_total, TimeFormatter.format(audioService.getDuration()));
            seekBar.removeCallbacks(seekUpdater);
            if (audioService.isPlaying()) {
                seekBar.postDelayed(seekUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only a drag seeks; progress set by the updater does not.
                if (fromUser && isPlayingCurrentPlaylist()) {
                    audioService.seekTo(progress);
                    setText(R.id.time_current, TimeFormatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /** Follows the playback service while it plays this screen's playlist. */
    private class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            String action = intent.getAction();
            if (action.endsWith("broadcast.STATE_CHANGED")) {
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(intent.getStringExtra(PACKAGE + "extra.STATE"));
                blinker.stop();
                findViewById(R.id.time_current).setVisibility(View.VISIBLE);
                if (state == AudioService.PlaybackState.Paused) {
                    blinker.start();
                } else if (state == AudioService.PlaybackState.Stopped) {
                    ((SeekBar) findViewById(R.id.seekbar)).setProgress(0);
                    setText(R.id.time_current, TimeFormatter.format(0));
                }
                updateSeekBar();
                updatePlayPauseButtons(state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing);
                showPlaylist();
            } else if (action.endsWith("broadcast.POSITION_CHANGED")) {
                int position = intent.getIntExtra(PACKAGE + "extra.SEEK_POSITION", 0);
                ((SeekBar) findViewById(R.id.seekbar)).setProgress(position);
                setText(R.id.time_current, TimeFormatter.format(position));
            } else if (action.endsWith("broadcast.NOW_PLAYING_TEXT_CHANGED")) {
                String title = intent.getStringExtra(PACKAGE + "extra.NOW_PLAYING_TEXT");
                setTrackTitle(title == null || title.length() == 0 ? getString(R.string.no_track) : title);
            } else if (action.endsWith("broadcast.ERROR")) {
                setTrackTitle(intent.getStringExtra(PACKAGE + "extra.ERROR_MESSAGE"));
            }
        }
    }

    /** Takes the playlist the manager loaded or expanded; a playlist not loaded is expanded. */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.endsWith("PLAYLIST_LOADED") || action.endsWith("PLAYLIST_EXPANDED")) {
                Playlist newPlaylist = Audio126903_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    boolean servicePlaysOld = isPlayingCurrentPlaylist();
                    playlist = newPlaylist;
                    // The stored play modes win over the ones the file carried.
                    playlist.shuffleMode = getShuffleMode();
                    playlist.repeatMode = getRepeatMode();
                    if (servicePlaysOld) {
                        audioService.setPlaylist(playlist);
                    }
                    showPlaylist();
                    restoreListPosition();
                }
                hideRefreshProgress();
            } else if (action.endsWith("PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else if (action.endsWith("ERROR")) {
                hideRefreshProgress();
            }
        }
    }
}
