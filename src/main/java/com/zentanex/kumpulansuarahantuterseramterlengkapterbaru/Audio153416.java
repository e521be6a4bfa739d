/*
 * Plays a list of audio tracks through a bound AudioService and shows the list in a RecyclerView
 * under a control bar with seek bar, play/pause, previous/next, shuffle and repeat buttons. The
 * playlist is either built at once from resource arrays or, when it is expandable, loaded and
 * expanded by Audio153416_PlaylistManager, whose PLAYLIST_* broadcasts swap the new list into the
 * adapter and the service. onStart binds the service and registers three receivers, and onStop
 * saves the playlist, unbinds and unregisters them, so each registration pairs with that
 * lifecycle. A track's context menu can set it as a ringtone, notification or alarm sound behind
 * permission prompts, share its description, or open a track info dialog that background metadata
 * tasks fill in. Shuffle and repeat modes live in shared preferences and are reapplied to every
 * playlist the activity receives or hands to the service.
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
import android.graphics.Color;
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
import android.support.v7.app.AlertDialog;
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
 * The activity is its own listener for the control bar buttons and for the adapter's track taps
 * and track context menus, so all user input arrives at onClick, onTrackSelected and
 * onCreateTrackContextMenu.
 */
public class Audio153416 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener {
    /**
     * Request code for the system "modify system settings" screen; onActivityResult matches it,
     * and it stays apart from the codes 1 to 3 that the storage permission requests use.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    private static boolean showHints = true;

    /**
     * Static, so every instance of this screen shares one checker; isParentReachable is its only
     * use here.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    // Set while the activity instance is being retained across a configuration change.
    private boolean configChangeRetained;

    /**
     * Track list; its adapter is created lazily by refreshTrackList once a playlist exists and is
     * re-pointed, not replaced, when a new playlist arrives.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * True when the refresh spinner should be showing but the refresh menu item does not exist
     * yet; onCreateOptionsMenu then calls showRefreshProgress. Saved across recreation.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item; set only for expandable playlists, and
     * saved and restored with the instance state.
     */
    private boolean needRefresh;

    /**
     * Whether the track arrays describe a playlist that must be loaded or expanded by the playlist
     * manager; onStop and onRestart act on saving and reloading only when it is true.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is started as soon as both the playlist and the service are
     * available, in whichever of onServiceConnected or refreshTrackList comes last.
     */
    private boolean autoStartPending;
    /**
     * -1 means no request pending. Together with pendingRequestCode it carries a "set as sound"
     * request across permission dialogs, the settings screen and the permission callback.
     */
    private int pendingTrackIndex = -1;
    /**
     * Holds the sound type 1, 2 or 3 of the pending request; it doubles as the runtime permission
     * request code so onRequestPermissionsResult can tell the types apart.
     */
    private int pendingRequestCode = -1;

    // Music controls
    private int musicControlsColor;
    /**
     * -1 means not yet known; onCreate fills it from AppInfo.getSourceId, and the share fallback
     * uses it to look up the app name.
     */
    int themeIndex = -1;
    /**
     * Screen rotation recorded in onCreate; -1 until a display is found.
     */
    private int displayRotation = -1;

    // Theme colors to use
    private int iconColor = -1 ^ (1 << 29);
    /**
     * The tint for shuffle and repeat when they are off. Both colors start with a fixed bit
     * pattern and are replaced by applyToolbarColors, which onCreate calls before any icon is
     * tinted.
     */
    private int accentColor = -1 ^ (1 << 29);

    /**
     * The running metadata task for the track info dialog; cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and cleared by showTrackInfo.
     */
    BackgroundTask pendingTask;
    /**
     * Item whose info is being fetched. It is saved in the instance state so a recreated activity
     * can refetch it, and onPrepareDialog for dialog 3 reads it.
     */
    AudioItem pendingItem;
    /**
     * Compared by isNewUrl to decide whether a live stream's metadata must be fetched again;
     * restored from the saved state.
     */
    volatile String lastUrl;

    // Track metadata
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * True while the track info dialog is open; it is cleared by the dialog's OK button and its
     * cancel, and it forces a playlist refresh when the activity is recreated.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's scroll view, saved so the description reopens at the
     * same place; showTrackInfo resets it to 0 for a new item.
     */
    int trackInfoScrollY;
    /**
     * Content view of the info dialog, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    /**
     * Last text given to setTrackTitle. It is saved and restored, and compared against the
     * no_track string to decide whether a stopped service should blank the title.
     */
    private String statusText;

    // Toast for temporary text
    private Toast toast = null;

    // Playlist
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheStore playlistLoader;

    // For UI
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Read from the podcast preferences each time the activity starts.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True only between onServiceConnected and onStop or a disconnect; many actions check it
     * before using audioService.
     */
    private boolean serviceBound = false;
    /**
     * True from the moment a bind is requested; with serviceBound it stops onStart from binding
     * twice and tells onStop whether to unbind.
     */
    private boolean serviceBinding = false;

    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private CacheSyncTask cacheTask;

    /**
     * Created with the activity, so it posts to the thread that creates the activity (the main
     * thread); metadata results are posted through it before touching dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * Feature switches; they decide which entries the track context menu shows and whether the
     * share action stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionVisible = true;

    /**
     * Receives the bound AudioService. On connect it reconciles the service's playlist with this
     * screen's playlist so both point at the same list where possible.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is a LocalBinder whose serviceRef gives the service object directly, so
            // calls go to it in-process rather than through intents.
            audioService = (AudioService)((LocalBinder)service).serviceRef.get();
            serviceBound = true;
            // Refresh the seek bar and times at once, since the service may already be playing a
            // track of this playlist.
            updateSeekBar();
            // A service paused on this playlist makes the elapsed time blink, so the pause is
            // visible as soon as the screen is bound.
            if (isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }

            // The playlist may not exist yet when it is still being loaded by the manager; in that
            // case the PLAYLIST_LOADED broadcast hands it to the service later.
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // An idle service with no tracks takes this screen's playlist, rewound to
                    // position 0 and without autostart.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                    } else {
                        // When the service already plays this same playlist, the screen adopts the
                        // service's instance so the current index and player state are shared
                        // rather than copied; a different playlist is left untouched.
                        if (playlist.isSameAs(servicePlaylist)) {
                            playlist = servicePlaylist;
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);

                            // The adapter still points at the old instance, so it is re-pointed to
                            // the shared one.
                            TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    // A deferred autostart runs here when the playlist arrived before the service
                    // did.
                    if (autoStartPending) {
                        playTrack(0);
                        autoStartPending = false;
                    }
                }
            }
            // Icons are refreshed after binding because loadShuffleMode and loadRepeatMode can
            // fall back to the service's modes.
            updateShuffleIcon(loadShuffleMode());
            updateRepeatIcon(loadRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Receives the AudioCacheService binding. On connect the service is switched to this screen's
     * own cache file, and on disconnect the cache references are dropped.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService)((LocalBinder)service).serviceRef.get();
            cacheBound = true;
            // Each audio screen keeps its cache records in its own file, named after this
            // activity.
            cacheService.switchCacheFile("Audio153416_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            playlistLoader = null;
        }
    };

    private boolean cacheBound;

    /**
     * Blinks the elapsed time while playback is paused: each run toggles the view's visibility.
     * Every code path that stops it also forces the view visible, since the toggle may have left
     * it hidden.
     */
    private BlinkController blinkController = new BlinkController(new Runnable() {
        // Starts false, so the first run hides the view and the second shows it again.
        private boolean visible = false;

        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (visible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                visible = !visible;
            }
        }
    });

    /**
     * Builds the "listening to" text for an item. The title is followed by whichever of artist,
     * album and year exist in parentheses, then the URI when the item shows it; an item without a
     * title uses its URI alone. Example: title "Song", artist "X", no album, year "Y" gives "Song
     * (X, Y)".
     */
    private String buildTrackDescription(AudioItem item) {
        String uri = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                // The item has a title. Append artist, album and year, if they exist.
                uri = item.title;
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only the parts that exist are joined with ", ", so no empty field or stray comma
                // appears: album "B" and year "Y" without artist give " (B, Y)".
                if (hasArtist || hasAlbum || hasYear) {
                    uri += " (";
                    if (hasArtist) {
                        uri += artist;
                        if (hasAlbum) {
                            uri += ", " + album;
                        }
                        if (hasYear) {
                            uri += ", " + year;
                        }
                    } else if (hasAlbum) {
                        uri += album;
                        if (hasYear) {
                            uri += ", " + year;
                        }
                    } else if (hasYear) {
                        uri += year;
                    }
                    uri += ")";
                }
                // The URI is appended after the title and details only for items that choose to
                // show it, separated by one space.
                if (item.showsUri()) {
                    if (uri.length() > 0) {
                        uri += " ";
                    }
                    uri += item.uri;
                }
            } else {
                // The item has no title. Use the URI instead - but only if it exists
                if (item.uri != null && item.uri.length() > 0) {
                    // With neither title nor URI the text stays empty, and the resource is
                    // formatted with an empty argument.
                    uri = item.uri;
                }
            }
        }

        // Wrap the text in the "listening to" message.
        String description = getString(R.string.listening_to, uri);
        // The text is always passed through the listening_to format, even when the built part is
        // empty.
        return description;
    }

    /**
     * Track tap from the adapter; the adapter passes the tapped position.
     */
    @Override
    public final void onTrackSelected(int index) {
        // Negative positions are ignored, so a tap that the adapter cannot place does not call
        // playTrack.
        if (index >= 0) {
            playTrack(index);
        }
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
        // Each entry's group id names the action and its item id carries the track index, which
        // onContextItemSelected decodes; no menu is built without a playlist or for an index the
        // playlist rejects.
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    // Track info is offered only when the playlist has an item at this index;
                    // otherwise the header falls back to a generic title.
                    menu.add(6, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry appears only when isWifiOnly returns true, which happens when
                // the device reports a phone type other than none or has no telephony service.
                if (ringtoneEnabled && isWifiOnly()) {
                    menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, index, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dispatches track context menu choices by group id, with the track index taken from the item
     * id. Entries from other menus carry item id -1 or an unknown group and go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = false;
        // The item id is the playlist index set in onCreateTrackContextMenu.
        int index = menuItem.getItemId();
        if (index != -1) {
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 set the track as ringtone, notification or alarm sound. Writing
                // system sound settings first needs the write-settings grant; without it the user
                // is sent to the settings screen and the request waits in the pending fields.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Shares the item's description as plain text; a missing item or playlist
                        // shows an error toast instead and no chooser opens.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String content = buildTrackDescription(item);
                                if (content.length() == 0) {
                                    content = getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex));
                                }
                                // Share the description of the selected item.
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Shows the progress dialog (id 3); its onPrepareDialog starts the metadata fetch
                // for pendingItem, and the result later replaces it with the info dialog (id 2).
                case 6:
                    // Show track info.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.type.isLiveStream();
                            pendingItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download the item to the cache, 11 with autoplay and 12
                // without. Live streams and items that are not cacheable are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (item.isCacheable() && !item.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item.uri, false, true);
                                } else {
                                    // Without a bound cache service the download is requested by a
                                    // start intent instead, carrying the URI and the autoplay flag
                                    // as extras.
                                    Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (item.isCacheable() && !item.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item.uri, false, false);
                                } else {
                                    Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                cacheService.cancelDownload(item.uri);
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both simply play the chosen track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause is sent only when the service is on this playlist and the chosen index is
                // its current track, so pausing another row does not stop what is playing.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean playlistItemChanged = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(index);
                            if (playlistItemChanged) {
                                audioService.startPosition = 0;
                                audioService.setAutoStart(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Stop follows the same rule as pause: only for the service's current track of
                // this playlist.
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean playlistItemChanged = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(index);
                            if (playlistItemChanged) {
                                audioService.startPosition = 0;
                                audioService.setAutoStart(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;
                // Rewinds a track to the start. For the service's current track the player seeks
                // to 0 and the cached progress is reset; for any other track only the cached
                // progress is reset, and only when the cache service is bound. The list is redrawn
                // when either reset happened.
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean update = false;
                            Playlist servicePlaylist = audioService.getPlaylist();
                            boolean playlistItemChanged = playlist.isSameAs(servicePlaylist) && playlist.isCurrentIndex(index);
                            if (playlistItemChanged) {
                                update = true;
                                audioService.startPosition = 0;
                                audioService.setAutoStart(false);
                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                }
                            } else {
                                if (cacheService != null) {
                                    update = true;
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                }
                            }
                            if (update) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                // Deletes the item's cached file, directly through the bound cache service or
                // otherwise through a DELETE start intent.
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(item.uri);
                            } else {
                                Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups return the superclass result at once and skip the handled flag
                // below.
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Every known group counts as handled, even when its action was skipped for lack of a
            // playlist or service.
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; a back-press
     * or outside tap goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Records the request, then asks the user before opening the system write-settings screen for
     * this package. Declining or cancelling clears the pending fields; accepting leaves them for
     * onActivityResult.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The package URI opens the settings page of this app rather than
                                // the general list.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.zentanex.kumpulansuarahantuterseramterlengkapterbaru"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Any button other than OK, including the negative one, abandons
                                // the request.
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                // User doesn't want to proceed.
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Sets the sound when storage write permission is already granted; otherwise asks for it,
     * after an explanation dialog when the system says one is due. The request code is the sound
     * type, so onRequestPermissionsResult knows which sound to set.
     */
    private void setSoundWithPermission(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;
        // Both branches keep pendingTrackIndex set until the permission result arrives.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted.

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; request the permission if they accept.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        // User doesn't want to proceed.
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestCode still equals type here, so the
                                        // explanation path and the direct path request with the
                                        // same code.
                                        ActivityCompat.requestPermissions(Audio153416.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission present: the type maps to the RingtoneManager constant, and any other
            // value does nothing.
            switch (type) {
                case 1:
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // The request is finished, so the pending fields go back to -1.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Receives runtime permission results. Codes 1 to 3 are the sound types from
     * setSoundWithPermission; a grant sets the sound for pendingTrackIndex, and a denial or empty
     * result does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared after every result, granted or not, so a later result
        // cannot reuse a stale index.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            // Only the three sound types are valid; every other value throws, so callers must pass
            // one of them.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Hands the track to SetRingtoneService after checks that external storage is mounted, the
     * playlist and item exist, the item is not a live stream and, for ringtones, that isWifiOnly
     * returns true. Each failed check shows its own toast.
     */
    private void setAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream has no file to install as a sound, so it is refused with a
                    // toast naming the sound type.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Ringtones are refused when isWifiOnly returns false, meaning the device
                        // reports no phone type; notification and alarm sounds still proceed.
                        if (!isWifiOnly() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The service gets the item, the playlist's asset folder and the sound
                            // type as extras.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before Android M (API 23) no write-settings grant is needed, so the check passes without
     * asking.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Returns true when there is no telephony service or when the device reports a phone type
     * other than PHONE_TYPE_NONE.
     */
    private boolean isWifiOnly() {
        boolean rval = true;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            rval = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return rval;
    }

    /**
     * Called after the write-settings screen. If the grant now exists, the stored request resumes
     * through setSoundWithPermission, which may still ask for storage permission; otherwise the
     * request is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // Both pending values must be set; a request cleared meanwhile is not resumed.
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows text in the control bar title and records it in statusText even when the view is
     * missing, so it can be saved and restored.
     */
    private void setTrackTitle(String songTitle) {
        statusText = songTitle;
        // The view is looked up lazily; playTrack and onStop set titleView to null, which makes
        // the next call look it up again.
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(songTitle);
        }
    }

    /**
     * Lazily finds the elapsed time view; the same field is the one the blink controller toggles.
     */
    private void setCurrentTime(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }

    /**
     * Lazily finds the total time view; a missing view is ignored.
     */
    private void setTotalTime(String timeString) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeString);
        }
    }

    /*
     * Apply the given color, or the toolbar theme's color when -1 is passed, to the music controls.
     */
    private void applyToolbarColors(int primaryColor) {
        // An int of -1 equals Color.WHITE, so the call from onCreate with -1 takes this branch.
        // The icon color then comes from the toolbar theme; without a toolbar theme it keeps its
        // previous value.
        if (primaryColor == Color.WHITE) {
            // Check the toolbarTheme.
            int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                Context popupTheme = ThemeUtils.getThemeContext(this, toolbarThemeResId);
                iconColor = ThemeUtils.getColor(popupTheme);
            }
        } else {
            iconColor = primaryColor;
        }
        // The accent starts equal to the icon color and is replaced by the theme's inactive shade
        // of it when a toolbar theme exists.
        accentColor = iconColor;
        int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            Context popupTheme = ThemeUtils.getThemeContext(this, toolbarThemeResId);
            accentColor = ThemeUtils.getInactiveColor(popupTheme, iconColor);
        }

        // Apply colors.
        ImageView view = (ImageView)findViewById(R.id.play);
        if (view != null) {
            // Play, pause, previous, next and the texts use the icon color; the shuffle and repeat
            // indicators use the accent, and updateShuffleIcon and updateRepeatIcon later switch
            // them between the two.
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tview = (TextView)findViewById(R.id.track_title);
        if (tview != null) {
            tview.setTextColor(iconColor);
        }

        tview = (TextView)findViewById(R.id.time_current);
        if (tview != null) {
            tview.setTextColor(iconColor);
        }

        view = (ImageView)findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        tview = (TextView)findViewById(R.id.time_total);
        if (tview != null) {
            tview.setTextColor(iconColor);
        }
    }

    /**
     * The toolbar reports its palette colors. The primary color paints the control bar background
     * and the dark color drives the icon tints.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int primaryDarkColor) {
        // -1 means no primary color was found, so the background is left unchanged while the tints
        // are still applied.
        if (primaryColor != -1) {
            musicControlsColor = primaryColor;

            LinearLayout container = (LinearLayout)findViewById(R.id.music_controls);
            if (container != null) {
                container.setBackgroundColor(musicControlsColor);
            }
        }
        applyToolbarColors(primaryDarkColor);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Asks the playlist manager service to save the current playlist to the shared JSON file.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.SAVE", null, this, Audio153416_PlaylistManager.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio153416_playlist.json");
        // The playlist travels through a static holder, not the intent, so it must be set before
        // the service starts.
        Audio153416_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Applies the repeat mode to the service and to the playlist, updates the icon, stores the
     * mode name under REPEAT_MODE, and shows the toast when one is given. Menu callers pass null,
     * which shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toast) {
        // The service may not be bound yet; the stored preference still carries the mode to
        // playlists loaded later.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        // Store the repeat mode.
        SharedPreferences prefs = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so loadRepeatMode reads the new value straight
                // after, as onClick's cycle relies on.
                editor.commit();
            }
        }

        // Show a toast with the repeat mode.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Applies the shuffle mode to both this playlist and the service's playlist, which may be
     * different objects. Turning shuffle on reshuffles them, but the service's list is not
     * shuffled a second time when it shares its order with this screen's list.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Shuffling happens only on the switch to SHUFFLE; switching back to SEQUENTIAL leaves
            // the order to the playlist's own handling of the mode.
            if (playlist.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (servicePlaylist.shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffling is being turned on.
                boolean shuffleService = true;
                if (playlist != null) {
                    // When both playlists share one order, shuffling the service's list again
                    // would reorder it a second time, so only a separate list is shuffled.
                    shuffleService = !servicePlaylist.sharesOrderWith(playlist);
                }
                if (shuffleService) {
                    servicePlaylist.shuffle();
                }
            }
        }
        // The icon and stored PLAYLIST_MODE follow, so onClick's next toggle reads the new mode.
        updateShuffleIcon(shuffleMode);

        // Store the playlist mode.
        SharedPreferences prefs = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Show a toast with the shuffle mode.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Reuses one Toast object, so rapid taps replace the shown text instead of queueing toasts;
     * empty or null text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * A null URL never counts as new; any non-null URL that differs from lastUrl does, including
     * every URL while lastUrl is null.
     */
    private boolean isNewUrl(String url) {
        return url != null && !url.equals(lastUrl);
    }

    /**
     * Called with the fetched metadata (or TrackMetadata.empty()) for an item. It clears the
     * pending task and item, then on the handler's thread replaces the progress dialog with the
     * info dialog filled from the item and metadata.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            // Posting moves the dialog work onto the handler's thread, since the method may be
            // called from a task callback.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Removing dialog 3 discards the progress dialog entirely, so the next info
                    // request creates a fresh one.
                    removeDialog(3);
                    // Without metadata only the item's title is shown and the stream section stays
                    // empty, which hides it in onPrepareDialog.
                    if (metadata == null || metadata == TrackMetadata.empty()) {
                        // No data.
                        trackTitle = item.title;
                        trackShoutcast = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        String status = "";
                        if (metadata.getStreamTitle().length() > 0) {
                            // A stream title is put two line breaks below the item title, e.g.
                            // "Radio", blank line, "Now on air".
                            trackTitle = item.title + lineSeparator + lineSeparator + metadata.getStreamTitle();
                        } else {
                            trackTitle = item.title;
                        }
                        // The status text has one line each for online or offline, current and
                        // unique listeners, peak, maximum and bitrate, joined by the platform line
                        // separator.
                        status += metadata.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        status += lineSeparator + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        status += lineSeparator + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
                        status += lineSeparator + getString(R.string.metadata_max_listeners, metadata.maxListeners);
                        status += lineSeparator + getString(R.string.metadata_bitrate, metadata.bitrate);
                        trackShoutcast = status;
                    }

                    // Artist, album and year are never filled here, so their sections stay hidden
                    // in the dialog.
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;

                    // A new item opens at the top, and showingTrackInfo makes onPrepareDialog fill
                    // the view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewUrl(item.uri);
                }
            });
        }
    }

    /**
     * Builds the control bar, wires the buttons, restores dialog and refresh state, then either
     * builds a fixed playlist at once or asks the playlist manager to load an expandable one. The
     * service is bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Audio153416_activity_title);

        // The controls layout is inflated into the stub. setInflatedId(View.NO_ID) keeps the stub's id off
        // the inflated view, so findViewById finds the layout's own ids.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The control bar is optional in the layout; if inflating gives nothing, the stub is
        // hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are kept in fields because updatePlayPauseButtons switches
        // their visibility; the other buttons only need the click listener.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        // The layout must contain the recycler, since it is used without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Rows never change the list's own size, so RecyclerView can skip relayout of the
        // container when items change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Kept if already set, otherwise taken from AppInfo.
        if (themeIndex == -1) {
            themeIndex = AppInfo.getSourceId(this);
        }

        boolean restoringState = false;
        // Restores the info dialog fields, status text and refresh flags saved by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastUrl = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // The state counts as restoring when a metadata fetch was in progress or the info
            // dialog was open.
            restoringState = pendingItem != null ? true : showingTrackInfo;

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored title is pushed to the view at once, before any service broadcast
            // arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // A spinner that was owed before recreation will be shown once the options menu
            // exists.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Try to load the playlist.
        autoStartPending = false;
        // Skipped when the manager is already loading or expanding, so an in-flight job is not
        // started twice; its broadcast delivers the playlist.
        if (!Audio153416_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable is decided from the track types and files arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio153416_track_types, R.array.Audio153416_track_files);
            if (playlistExpandable) {
                // It's a dynamic playlist. Load it in a service.
                needRefresh = true;

                // 86400000 ms is 24 hours: a saved playlist older than that is refreshed.
                long maxAgeMillis = 86400000L;
                // A recreated activity that was showing or fetching track info forces age 0, which
                // always refreshes.
                if (showingTrackInfo || restoringState) {
                    // Force an immediate refresh.
                    maxAgeMillis = 0L;
                }
                // The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled
                // by PlaylistManagerReceiver.
                loadPlaylistService(maxAgeMillis);
            } else {
                // It's not a dynamic playlist. Build it now.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // Fixed id; isSameAs comparisons with the service's playlist depend on it, so it
                // must match the id used in expandPlaylist.
                builder.id = "Audio153416/playlist_585481_417767_153416";
                // Tracks come from parallel resource arrays of files, titles, descriptions and
                // types, matched by position.
                Playlist.PlaylistBuilder filledBuilder = builder.addTracks(this, R.array.Audio153416_track_files, R.array.Audio153416_track_titles, R.array.Audio153416_track_descriptions, R.array.Audio153416_track_types);
                filledBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                filledBuilder.shuffleMode = loadShuffleMode();
                filledBuilder.repeatMode = loadRepeatMode();
                filledBuilder.ownerClass = getClass().getName();
                // The stored shuffle and repeat modes and the owner class are baked in before
                // building.
                playlist = filledBuilder.build();

                // The adapter is created here for fixed playlists; expandable ones wait for the
                // manager's broadcast.
                refreshTrackList();
            }
        } else {
            // On a fresh start the expandable flag is computed; after recreation the restored flag
            // is kept.
            if (savedInstanceState == null) {
                // Determine if the playlist is expandable.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio153416_track_types, R.array.Audio153416_track_files);
                needRefresh = playlistExpandable;
            }
            // Only expansion, not loading, shows the spinner.
            if (Audio153416_PlaylistManager.isExpanding(this)) {
                // Show the refresh progress while the playlist is being expanded.
                showRefreshProgress();
            }
        }

        // Control streaming audio volume with the hardware buttons.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Show the banner ad.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Fills the layout's ad container through AdHelper.
        AdHelper.load(this, adLayout);

        // Record the rotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display can be missing, in which case displayRotation stays -1.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 takes the theme branch of applyToolbarColors, since it equals Color.WHITE.
        applyToolbarColors(-1);
    }

    /**
     * Saves what onCreate restores: the pending info item, dialog texts and scroll, refresh flags
     * and status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only while a fetch is running, so onCreate can tell a fetch in progress from an
        // idle screen.
        if (pendingItem != null) {
            // Store the AudioItem so its metadata can be fetched again when the state is restored.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog view only while it is open; otherwise
        // the stored field value is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Restoration happens in onCreate; this only delegates.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows the current playlist in the list, scrolls to the saved position and, if an autostart
     * is owed and the service is bound, starts the first track.
     */
    private void refreshTrackList() {
        if (recyclerView != null) {
            // The first call creates the adapter with this activity as its click and context
            // listener; later calls only swap the playlist.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio153416));
            } else {
                TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll to the saved position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // listIndex is the first fully visible row saved by savePlaybackPosition; 0 when
            // nothing was saved.
            if (prefs != null) {
                int lastItem = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(lastItem);
                }
            }

            // Start the first track if necessary.
            if (autoStartPending && playlist != null && audioService != null) {
                // The service starts this playlist when it is stopped, or when it is paused on a
                // different playlist; a service playing or paused on this playlist is left alone.
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSamePlaylist = playlist.isSameAs(servicePlaylist);
                boolean playPlaylist = audioService.isStopped();
                if (!playPlaylist) {
                    if (audioService.isPaused() && !isSamePlaylist) {
                        playPlaylist = true;
                    }
                }
                if (playPlaylist) {
                    playTrack(0);
                }
                // The autostart is consumed either way, so it never runs twice.
                autoStartPending = false;
            }
        }
    }

    /**
     * The indicator is full color when shuffling and uses the accent when sequential; unknown
     * modes are treated as sequential.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                // SHUFFLE only changes the tint and keeps whatever drawable the button has.
                case SHUFFLE:
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    // Default to SEQUENTIAL.
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Reads the stored shuffle mode, SEQUENTIAL when none is stored.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Enum.valueOf returns a constant or throws, so the fallback below runs only when no
            // preferences object exists.
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        // The fallback order is this playlist, then the bound service, then SEQUENTIAL.
        if (shuffleMode == null) {
            // Fall back to the playlist's or the service's mode.
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * OFF shows the repeat drawable in the accent color, ONE_TRACK the repeat-one drawable and
     * ALL_TRACKS the repeat drawable, both in the icon color; unknown modes look like OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (repeatMode) {
                case OFF:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    image.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    image.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    // Default to OFF.
                    image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Same scheme as loadShuffleMode: the stored REPEAT_MODE name, defaulting to OFF, with the
     * playlist, service and OFF as fallbacks only without preferences.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            // Fall back to the playlist's or the service's mode.
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Stores the list scroll position and the playlist's player state and current index in the
     * activity's private preferences; runs on every pause and before a refresh.
     */
    private void savePlaybackPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, e.g. an empty list or one taller row; 0 is stored
            // instead.
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist; the age limit in milliseconds
     * tells it when the saved copy is too old, and 0 always counts as too old.
     */
    private void loadPlaylistService(long maxPlaylistAgeMilliseconds) {
        // Try to load the playlist in a service.
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.LOAD", null, this, Audio153416_PlaylistManager.class);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio153416_playlist.json");
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMilliseconds);
        startService(intent);
    }

    /**
     * Plays a track by index. The playlist's current index is set first, then the service gets the
     * playlist and a play intent with the index. Nothing plays when the adapter has no item there
     * or the service is not bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // The index is set even when the item lookup below fails, so the list highlight can
            // move without playback.
            playlist.setCurrentIndex(trackIndex);
        }
        TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            // The item comes from the adapter, which shows the same playlist.
            item = (AudioItem)adapter.getItem(trackIndex);
        }
        if (item != null) {
            if (audioService != null) {
                // The whole playlist is handed over each time, so the service's next and previous
                // follow this screen's list.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", trackIndex);
                startService(intent);

                // Forces updateSeekBar to refresh the title from the service.
                titleView = null;
                // If the service is not bound yet, the play intent also binds it, and
                // onServiceConnected refreshes the seek bar.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * True only when the service is bound and its playlist is the same as this screen's by
     * isSameAs; every control and broadcast that affects playback checks it.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean rval = false;
        if (audioService != null && playlist != null) {
            rval = playlist.isSameAs(audioService.getPlaylist());
        }
        return rval;
    }

    /**
     * Mirrors the service's broadcasts in the control bar and list. Broadcasts are ignored unless
     * the service is playing this screen's playlist, so another screen's playback never changes
     * these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive before the service is bound are dropped, because the check
            // needs audioService.
            if (isPlayingCurrentPlaylist()) {
                if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED".equals(action)) {
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATE"));
                    intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    switch (playbackState) {
                        // A track is loading: the title shows the service's now-playing text,
                        // pause shows, the blink stops and the position resets to 0:00.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (blinkController != null && timeCurrentView != null) {
                                blinkController.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        // Stopped: the position resets, play shows, the blink stops, and any title
                        // other than the no-track text is cleared.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar)findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (blinkController != null && timeCurrentView != null) {
                                blinkController.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            // The no-track message stays visible after a stop; only a track title
                            // is blanked.
                            if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        // Playing restarts seek bar updates, which also reposts progressUpdater
                        // while the service plays.
                        case Playing:
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (blinkController != null && timeCurrentView != null) {
                                blinkController.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows play and starts blinking the elapsed time.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkController != null) {
                                blinkController.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the rows, which can show per-track play state.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position broadcasts are ignored until the seek bar has been found; the extra
                    // is in the same units as the seek bar's maximum.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.NOW_PLAYING_TEXT");
                    // An empty now-playing text becomes the no-track message.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.no_track);
                    } else {
                        // While stopped, a new text is blanked unless the title already shows the
                        // no-track message, as in the Stopped case.
                        if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                    setTrackTitle(nowPlaying);
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do.
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR".equals(action)) {
                    // Errors replace the title with the message; a broadcast without a message
                    // changes nothing.
                    String errorMessage = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Seeks the service when the user drags the bar; changes made by code come with fromUser false
     * and are not sent back.
     */
    private SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seeking applies only while the service plays this playlist, but the elapsed time
            // label follows the drag whenever a service is bound.
            if (fromUser && audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormatter.format(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Syncs the seek bar with the service: enabled only while the service plays this playlist, and
     * with a loaded track it gets the duration as maximum plus the current position and times.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // For another playlist, or with no service, the bar is only disabled; its progress and
            // times are left unchanged.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                // Without a loaded track the bar only resets to 0 and the times are not touched.
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null titleView is the signal from playTrack or onStop that the title
                    // should be refreshed.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 from the service means no position is known; the bar then shows 0 and
                    // 0:00.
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
                    // Starts the once-a-second position updates, which continue only while
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(seekChangeListener);

                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                // The bar is disabled, but the last progress stays as it was.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Polls the service position every 1000 ms and reposts itself only while the service reports
     * playing, so pausing or stopping ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        // An unknown position of -1 goes to the bar as given while the label shows
                        // 0:00.
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Shows the spinner in place of the refresh item; if the menu is not created yet, the flag
     * makes onCreateOptionsMenu show it later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            // Show the progress once the refresh action is available.
            refreshing = true;
        }
    }

    /**
     * Restores the refresh icon and cancels any owed spinner; onStop, expansion results and
     * expansion errors call it.
     */
    void hideRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, (View)null);
        }
        refreshing = false;
    }

    /**
     * Pause shows only while playing and the service is on this playlist; in every other case play
     * shows. Exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean currentPlaying) {
        // Only show the pause button if we are the audioService's current playlist.
        if (currentPlaying) {
            currentPlaying = isPlayingCurrentPlaylist();
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Control bar buttons. Play, pause and stop go to the service as start intents; previous and
     * next go to the service when it plays this playlist and otherwise only move the list's
     * current track; shuffle and repeat toggle the stored modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands over the playlist and starts its current index, 0 without a playlist, and
            // works even when the service was on another playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack = 0;
                    if (playlist != null) {
                        currentTrack = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is on another playlist, previous only moves this list's
                // selection and redraws, without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        // advance with MANUAL moves the selection the way a user skip does, which
                        // may follow the playlist's shuffle and repeat rules.
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The toggle reads the stored mode rather than a field, so it stays in step with
                // menu choices.
                Playlist.ShuffleMode listMode = loadShuffleMode();
                if (listMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                Playlist.RepeatMode repeatMode = loadRepeatMode();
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
     * Asks the playlist manager to rebuild the playlist from the track arrays and save it
     * afterwards. The result arrives as PLAYLIST_EXPANDED, or an ERROR broadcast with status
     * ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio153416_PlaylistManager.class);

        // Hand the playlist settings to the playlist manager.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Same id as the fixed playlist in onCreate, so the expanded list compares as the same
        // playlist.
        builder.id = "Audio153416/playlist_585481_417767_153416";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = loadShuffleMode();
        builder.repeatMode = loadRepeatMode();
        builder.ownerClass = getClass().getName();
        // An empty playlist carrying the id, modes and owner goes through the static holder as the
        // template for expansion; it must be set before the service starts.
        Audio153416_PlaylistManager.setCurrentPlaylist(builder.build());

        // Resource ids of the parallel track arrays, which the manager reads itself.
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio153416_track_files);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio153416_track_titles);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio153416_track_descriptions);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio153416_track_types);
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio153416_playlist.json");
        // The manager saves the result to the JSON file after expanding.
        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner stays until the expanded or error broadcast hides it.
        showRefreshProgress();
    }

    // Copies the track selection and state onto the new playlist and hands it to the audio service.
    private void updateServicePlaylist(Playlist newPlaylist) {
        // Gives the service the new playlist with the current track kept. When the service's list
        // is not equal to this screen's list but is the same playlist, the service's current index
        // is moved onto the matching item in the new list. A service playing an unrelated playlist
        // keeps it.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service without a playlist simply receives the new one.
            if (servicePlaylist != null) {
                Playlist.clearFlags();
                // Callers assign the field before calling, so playlist already is newPlaylist
                // here; the check compares the service's list with the incoming one.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    // The service is on an unrelated playlist, so it keeps it and nothing is
                    // handed over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Find the item the service is on in the new playlist.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The stored index is kept only when it points, in the new playlist, at the
                    // item the service is playing.
                    if (currentIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        // The old index is kept only if it points at the playing item. Otherwise
                        // the item is looked up in the new list, then by URI; e.g. a track that
                        // moved from index 3 to 5 after a refresh is found again at 5.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index not found (-1) leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied so the new list reports the same playing or paused
                // state.
                newPlaylist.playerState = audioService.getState();
            }
            // Position 0 is set each time the playlist is replaced.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Creates the managed dialogs: 2 is the track info dialog with a custom view, 3 the
     * indeterminate progress shown while metadata is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                // Track info dialog with a custom layout.
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing with OK or back clears the flag, so a recreated activity
                                // does not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog;
                        // with no task running the cancel changes no fields.
                        if (pendingTask != null) {
                            // Cancel the task.
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Fills dialog 2 from the track fields and starts the fetch for dialog 3. Android calls this
     * on every showDialog, so each show refills or refetches.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For dialog 2 each section's heading, divider line and text are shown only when that text
        // is non-empty and hidden otherwise; the title alone falls back to a "no title" message.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            textView.setText(trackTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View headerView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    headerView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackDescription);
                            textView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The saved scroll position is applied after layout, since
                                // scrolling before the text is measured would be clamped.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // The item set by the context menu or restored from the saved state; without one the
            // failure runnable is posted.
            final AudioItem item = pendingItem;
            if (item != null) {
                // Live streams use a network metadata fetch; files and assets read their tags.
                if (item.type.isLiveStream()) {
                    // Retrieve the stream's metadata.
                    if (isNewUrl(item.uri)) {
                        pendingItem = item;

                        // The callback gets this activity and the item, so the result can be shown
                        // for the right track.
                        InfoCallback listener = new Audio153416StreamInfoCallback(this, item);

                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        pendingTask = task;
                        task.execute(new String[] {item.uri});
                    } else {
                        // A stream whose URL is not new shows the item's own info with empty
                        // metadata and no network fetch.
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    InfoCallback listener = new Audio153416TagInfoCallback(this, item);

                    // Assets are opened by file descriptor and read by AssetInfoTask; other URIs
                    // go to FileMetadataTask.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;

                        try {
                            // The asset path is the playlist folder plus the URI: folder "audio"
                            // and URI "a.mp3" give "audio/a.mp3"; without a folder the URI is used
                            // alone.
                            String guts = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                guts = folder + "/" + guts;
                            }
                            AssetFileDescriptor assetDescriptor = getAssets().openFd(guts);
                            task.execute(new AssetFileDescriptor[] {assetDescriptor});
                        } catch (IOException e) {
                            // Unable to open file as an asset.
                            e.printStackTrace();
                            // When the asset cannot be opened, the pending state is cleared and
                            // the item's own info is posted instead.
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio153416ShowItemInfo(this, item));
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(listener);
                        pendingTask = task;
                        task.execute(new String[] {item.uri});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Audio153416TrackInfoFailed(this));
                }
            }
        }
    }

    /**
     * Cancels a running metadata task and drops the service reference; unbinding already happened
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        audioService = null;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the audio service and registers the service, ringtone and playlist manager receivers;
     * onStop undoes each, which is why each is guarded by its null or bound flag.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Get the player type preference.
        playerType = PodcastPreferences.getPlayerType(this);

        // Start the audioService service and bind to it.
        if (!serviceBound && !serviceBinding) {
            // Binding with BIND_AUTO_CREATE creates the service if needed; onServiceConnected then
            // reconciles the playlists.
            serviceBinding = true;
            Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for changes in the audioService state.
        if (audioReceiver == null) {
            // Every action here is handled by AudioServiceReceiver, which ignores them unless the
            // service plays this playlist.
            IntentFilter filter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Listen for changes to the ringtone/notification/alarm setting.
        if (ringtoneReceiver == null) {
            // Results of SetRingtoneService.
            IntentFilter filter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Listen for changes to the playlist manager state.
        if (playlistReceiver == null) {
            // Results of the playlist manager's load, expand and save jobs.
            IntentFilter filter = new IntentFilter("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar is synced at once for an already bound service; otherwise
        // onServiceConnected does it.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist, cancels any cache sync, unbinds the service, unregisters the
     * receivers, and drops view references so they are looked up again on return.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist.
        if (playlistExpandable) {
            // A save is not started while the manager is already saving or expanding, which would
            // otherwise race with that job.
            if (!Audio153416_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the audioService.
        if (serviceBound || serviceBinding) {
            // Unbinding also covers a bind still in progress, so a connection requested in onStart
            // is never left behind.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These views are looked up again after restart, and the null titleView makes
        // updateSeekBar refresh the title.
        titleView = null;
        seekBar = null;
        // Broadcasts from a running expansion are not received while stopped, so the spinner is
        // hidden now.
        hideRefreshProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list position is saved on every pause, so refreshTrackList can restore it on the
        // next build.
        savePlaybackPosition();
        configChangeRetained = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are checked on return, since a fixed one cannot change.
        if (playlistExpandable) {
            AdHelper.reset();

            // Get the playlist status.
            PlaylistStatus status = Audio153416_PlaylistManager.getStatus(this);
            // An EXPANDED status reruns expansion; a SAVED playlist is reloaded through the load
            // path with the 24-hour age limit.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Refresh the Playlist if it is stale.
                long maxPlaylistAgeMilliseconds = 86400000L;
                loadPlaylistService(maxPlaylistAgeMilliseconds);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being kept across a configuration change; onPause resets the
        // mark.
        configChangeRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Inflates the options menu: the share action is shown when there is room or removed, and the
     * refresh item is kept only for expandable playlists, with an owed spinner shown once the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionVisible) {
            MenuItem shareActionItem = menu.findItem(R.id.share);
            if (shareActionItem != null) {
                shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (shareActionItem != null) {
                    shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();
                // Any mode other than SEQUENTIAL checks the "on" entry.
                int resId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleOffOn = subMenu.findItem(resId);
                if (shuffleOffOn != null) {
                    shuffleOffOn.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatOffOneAll = subMenu.findItem(resId);
                if (repeatOffOneAll != null) {
                    repeatOffOneAll.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles share, stop, refresh, shuffle, repeat and "go to current track"; items it does not
     * mark handled go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.share:
            String content = "";
            // With a loaded track, the service's now-playing text (unless it is the no-track
            // message) plus the item's URI when it shows one form the text; otherwise the
            // playlist's current item is described.
            if (audioService != null && audioService.isTrackLoaded()) {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                    content = getString(R.string.listening_to, trackTitle);
                }
                AudioItem item2 = audioService.getCurrentItem();
                if (item2 != null && item2.showsUri()) {
                    if (content.length() > 0) {
                        content += " ";
                    }
                    content += item2.uri;
                }
            } else if (playlist != null) {
                // A playlist with no current track (-1) leaves the text empty.
                if (playlist.getCurrentIndex() != -1) {
                    content = buildTrackDescription(playlist.getCurrentItem());
                }
            }
            // An empty text falls back to "listening to" with the app name.
            if (content.length() == 0) {
                content = getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(shareIntent);
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // Preserve the list position before refreshing.
            savePlaybackPosition();
            // The list position is saved first so the rebuilt list can scroll back to it.
            expandPlaylist();
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        // Always shows the "no current track" toast.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies playlist manager results: a loaded or expanded playlist becomes the screen's
     * playlist with the stored modes, goes to the service and refreshes the list; a failed load
     * falls back to expansion; expansion errors end the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Is the audio service using our current playlist?
                boolean playingCurrentPlaylist = false;
                // Computed before the field is replaced, so it compares the service with the old
                // playlist; a service with no playlist counts too.
                if (audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSameAs(playlist))) {
                    playingCurrentPlaylist = true;
                }
                // Stored modes override whatever the manager's playlist carries.
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();

                Playlist newPlaylist = Audio153416_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // A null result leaves the old playlist in place.
                    playlist = newPlaylist;
                    // Set the repeat mode.
                    playlist.repeatMode = repeatMode;
                    // Set the shuffle mode.
                    playlist.shuffleMode = shuffleMode;

                    // Moves the service to the new list when it plays the same playlist, keeping
                    // the current track.
                    updateServicePlaylist(playlist);

                    refreshTrackList();

                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());

                    // Save the playlist.
                    savePlaylist();

                    // A service that had this screen's playlist, or none, takes the new instance
                    // even when updateServicePlaylist left it alone.
                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // The pause blink is restored for a service paused on the new playlist.
                    updateSeekBar();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkController != null) {
                                    blinkController.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Try to expand the playlist if it couldn't be loaded.
                expandPlaylist();
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Is the audio service using our current playlist?
                boolean playingCurrentPlaylist = false;
                if (audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSameAs(playlist))) {
                    playingCurrentPlaylist = true;
                }
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                Playlist.ShuffleMode shuffleMode = loadShuffleMode();

                Playlist newPlaylist = Audio153416_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Set the repeat mode.
                    playlist.repeatMode = repeatMode;
                    // Set the shuffle mode.
                    playlist.shuffleMode = shuffleMode;

                    updateServicePlaylist(playlist);

                    refreshTrackList();

                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());

                    if (playingCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The spinner ends even when the manager delivered no playlist.
                hideRefreshProgress();
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra names a PlaylistStatus constant; only ERROR_EXPANDING is acted
                // on.
                String statusValue = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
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

    /**
     * Reconciles the cache service's records with the playlist in the background and reports
     * whether anything changed, so onPostExecute redraws the list only then.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute; the task reads the activity's playlist and services from the
         * background thread.
         */
        Audio153416 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;

            // Without a playlist or a bound cache service the task does nothing and reports no
            // change.
            if (activity.playlist != null && activity.cacheService != null) {
                // Both settings are read once per run, before the loop.
                boolean removeExpiredFiles = CachePreferences.isCachingEnabled();
                boolean downloadQueuedFiles = CachePreferences.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // For a service on another playlist, currentItem is the empty item, so no
                    // track counts as current.
                    AudioItem currentItem = isCurrentPlaylist ?
                        activity.audioService.getCurrentItem() :
                        AudioItem.empty();
                    int count = activity.playlist.size();

                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            // isCurrentItem is true when the row matches the service's current
                            // item.
                            boolean isCurrentItem = item.matches(currentItem);

                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cache = activity.cacheService.getCacheItem(url);
                                // A flagged entry keeps its flag only when expiry removal is
                                // enabled and its cached file exists; in every other case the flag
                                // is cleared.
                                if (cache.flagged) {
                                    boolean fileExists = false;
                                    if (removeExpiredFiles) {
                                        if (activity.cacheService != null) {
                                            if (url != null && url.length() > 0) {
                                                File file = new File(activity.cacheService.getFilePath(url));
                                                if (file.exists()) {
                                                    fileExists = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!fileExists) {
                                        activity.cacheService.setFlag(url, false);
                                        updated = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cache.state;
                                // Queued entries are downloaded without autoplay when
                                // auto-download is enabled, but only for cacheable items that are
                                // not live streams.
                                if (downloadQueuedFiles && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri, false, false);
                                    }
                                } else {
                                    // An entry marked as playing or streaming that is not the
                                    // service's current item is reset to STOPPED.
                                    if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                        if (!isCurrentPlaylist || !isCurrentItem) {
                                            activity.cacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                            updated = true;
                                        }
                                    }
                                }
                            }

                            // The current item's entry follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves it
                            // unchanged.
                            if (isCurrentPlaylist && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                        updated = true;
                                    } else {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                        updated = true;
                                    }
                                } else {
                                    if (activity.audioService.isPaused()) {
                                        activity.cacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the flag check runs, as no playback state
                    // is known.
                    int count = activity.playlist.size();

                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cache = activity.cacheService.getCacheItem(url);
                                if (cache.flagged) {
                                    boolean fileExists = false;
                                    if (removeExpiredFiles) {
                                        if (activity.cacheService != null) {
                                            if (url != null && url.length() > 0) {
                                                File file = new File(activity.cacheService.getFilePath(url));
                                                if (file.exists()) {
                                                    fileExists = true;
                                                }
                                            }
                                        }
                                    }
                                    if (!fileExists) {
                                        activity.cacheService.setFlag(url, false);
                                        updated = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService selectedCacheService = activity.cacheService;
                }
            }

            // The result is boxed because the task is untyped; onPostExecute casts it back.
            return new Boolean(updated);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean updated = (Boolean)result;
            // A cancelled task leaves the list as it is.
            if (!isCancelled()) {
                if (updated && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
