/*
 * Plays one audio playlist through a bound playback service; the track list is built in place from
 * resource arrays or loaded, expanded and saved as JSON by a playlist manager service. Service
 * state comes back through the binder connection and through broadcast receivers registered in
 * onStart and dropped in onStop. It is mirrored in the seek bar, play and pause buttons, track
 * title and shuffle and repeat indicators, whose modes persist in shared preferences. A per-track
 * context menu shares text, opens a track-info dialog filled by background tasks, or sets the
 * track as a ringtone, notification or alarm sound after permission steps.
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
 * Acts as its own click listener for the transport and mode buttons and as the adapter's listener
 * for track taps and per-row context menus, so all user input funnels into onClick,
 * onTrackSelected, onCreateTrackContextMenu and onContextItemSelected.
 */
public class Audio126910
        extends AndromoActivity
        implements View.OnClickListener, TrackListAdapter.OnTrackClickListener, TrackListAdapter.OnTrackContextListener {

    /**
     * Static, so one checker serves every instance of this screen; isParentReachable queries it
     * with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private static boolean firstRun = true;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The trackInfo fields hold what the info dialog (id 2) displays. showTrackInfo fills them,
     * onPrepareDialog copies them into the views, and they go into the saved instance state so the
     * dialog comes back with the same text and scroll offset after recreation. An empty or null
     * string hides that section of the dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The metadata task for the info request in progress. onPrepareDialog starts it, showTrackInfo
     * clears it when a result arrives, and cancelling the progress dialog or destroying the
     * activity cancels it.
     */
    BackgroundTask backgroundTask;
    /**
     * The track whose info is being fetched. It is saved as a parcelable, onCreate treats a
     * restored value as a reason to load the playlist with a zero age limit, and onPrepareDialog
     * for id 3 reads it to choose which fetch to start.
     */
    AudioItem pendingTrack;
    /**
     * Compared with a track's uri by isNewTrackHtml to decide whether a live stream needs a fresh
     * metadata fetch; it round-trips through the saved state under the key "LastBad7Html".
     */
    volatile String lastTrackHtml;
    /**
     * True from the moment showTrackInfo opens dialog 2 until its OK button or a cancel clears it.
     * onPrepareDialog fills the dialog only while it holds, onSaveInstanceState reads the scroll
     * position only then, and a restored true value makes onCreate load with a zero age limit.
     */
    boolean showingTrackInfo;
    /**
     * Stays -1 until onCreate asks AppInfo for it; the share fallback text passes it to AppInfo to
     * get the app name.
     */
    int sourceId = -1;
    /**
     * True when Playlist.isExpandable says the resource arrays need the playlist manager. Then the
     * list is loaded or expanded by that service, the refresh menu item is kept, onRestart reloads
     * by the manager's status, and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next service connection or refreshTrackList call starts track 0 and clears the
     * flag; onCreate resets it to false.
     */
    private boolean needsPlaylistReload;
    private boolean retainingInstance;
    /**
     * Null while the options menu is not built or the refresh action was removed.
     * refreshProgressShown records a spinner request made while this item was null, so
     * onCreateOptionsMenu can replay it, and needRefreshAction decides whether the item stays in
     * the menu at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshProgressShown;
    private boolean needRefreshAction;
    /**
     * The activity's own playlist. onServiceConnected may replace it with the service's object
     * when both are the same playlist, so later changes made here then reach the service directly.
     */
    private Playlist playlist;
    private CacheStore playlistLoader;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved and
     * restored, and the Stopped and now-playing handlers compare it with the no_track string to
     * decide whether to blank the title.
     */
    private String statusText;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A sound request waiting on a permission step: the code is 1, 2 or 3 for ringtone,
     * notification or alarm, and pendingRingtoneType holds the track index later passed to
     * setItemAsSound. Both are -1 when nothing waits; the dialogs, the permission result and the
     * settings screen result reset them once the request is carried out or refused.
     */
    private int pendingRingtoneRequestCode = -1;
    private int pendingRingtoneType = -1;
    /**
     * Both colours start from the same fixed value and are replaced by applyThemeColors in
     * onCreate and again when the toolbar swatch arrives. primaryColor marks active controls and
     * tintColor the inactive mode indicators.
     */
    private int primaryColor = -536870913;
    private int tintColor = -536870913;
    /**
     * Root of the inflated info dialog layout, created in onCreateDialog for id 2 and searched by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * serviceBound follows the connection callbacks, while serviceBindRequested is set as soon as
     * bindService is called. Together they stop onStart and playTrack from binding twice and tell
     * onStop that unbindService is owed even when the connection has not arrived.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Kept after onServiceDisconnected and onStop, so methods test this reference for null rather
     * than serviceBound; onDestroy drops it.
     */
    private AudioService audioService;
    /**
     * Syncs this screen with the playback service each time the connection is made: seek bar,
     * blinking, which playlist object both sides use, a pending reload and the mode icons.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a LocalBinder holding a reference to the running
            // AudioService.
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;

            // Update UI based on service's current state
            updateSeekBar();

            // Blink the time display while this playlist is paused
            if (isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkRunner != null) {
                    blinkRunner.start();
                }
            }

            // If the service has no playlist give it ours.
            // If the service plays the same playlist use the service's copy.
            if (playlist != null && audioService != null) {
                // A service with a non-empty playlist that isSameAs ours makes this activity adopt
                // the service's object, keeping the current track and state the service owns; a
                // service with no or an empty playlist receives ours. A different non-empty
                // service playlist is left alone. In the first two cases the start position is 0
                // and autoStart is off, so binding alone starts nothing.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        // The adapter is switched to the service's copy as well, so the rows show
                        // the object the service advances.
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoStart(false);
                }
                // A pending reload starts track 0 now that there is a service to play it.
                if (needsPlaylistReload) {
                    playTrack(0);
                    needsPlaylistReload = false;
                }
            }

            // Update icon status
            updateShuffleIcon(getShuffleMode());
            // The icons are redrawn from the saved preferences, which getShuffleMode and
            // getRepeatMode read before any playlist field.
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference, and the calls
            // elsewhere guard on that reference.
            serviceBound = false;
        }
    };
    /**
     * Connection to the cache service; on connect the service is switched to the cache file named
     * for this screen, so cache records read here come from that file.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.switchCacheFile("Audio126910_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            playlistLoader = null;
        }
    };
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SeekBar seekBar;
    /**
     * onStop cancels any running sync and drops the reference.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * These views are looked up lazily on first use and cached. onStop nulls trackTitleView and
     * seekBar so the next start looks them up again, and playTrack nulls trackTitleView to force a
     * title refresh.
     */
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Each tick flips the current-time text between visible and invisible: blinkVisible starts
     * false, so the first tick hides the text and sets the flag true, and the next tick shows it
     * again. It runs while this playlist is paused and is stopped, with the text forced visible,
     * on Stopped, Preparing and Playing.
     */
    private BlinkController blinkRunner = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * showToast makes this one Toast on first use and afterwards only swaps its text before
     * showing it.
     */
    private Toast toast = null;
    /**
     * Feature switches, all on here. The context menu adds a sound or share entry only when its
     * switch is on, onContextItemSelected checks the switch again, and showShareAction decides
     * whether the share action stays in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it from showTrackInfo
     * or after a failed asset open run where views and dialogs may be touched.
     */
    private final Handler uiHandler = new Handler();
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Refreshes the seek bar and current time once a second while playing. It reposts itself only
     * when isPlaying is true, so a pause or stop ends the loop and updateSeekBar restarts it. A
     * position of -1 shows "0:00" as the time.
     */
    private Runnable progressRunner = new Runnable() {
        public void run() {
            if (audioService != null && seekBar != null) {
                int loc = audioService.getPosition();
                if (loc != -1) {
                    seekBar.setProgress(loc);
                    setCurrentTimeText(TimeFormatter.format(loc));
                } else {
                    seekBar.setProgress(loc);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunner, 1000);
                }
            }
        }
    };
    /**
     * Rotation read from the default display in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Last toolbar swatch colour other than -1, painted behind the music controls.
     */
    private int toolbarColor;

    /**
     * Builds the share text for one item. A title with extras gets them in parentheses in artist,
     * album, year order, joined by ", ": title "Rain", artist "A", no album and year "1999" give
     * "Rain (A, 1999)". The result is wrapped in the listening_to format string, with a null item
     * giving the format with an empty description.
     */
    private String buildNowPlayingText(AudioItem item) {
        String desc;
        if (item != null) {
            desc = item.title;
            if (desc != null && desc.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean artistAvail = artist != null && artist.length() > 0;
                boolean albumAvail = album != null && album.length() > 0;
                boolean yearAvail = year != null && year.length() > 0;
                if (artistAvail || albumAvail || yearAvail) {
                    String details = desc + " (";
                    if (artistAvail) {
                        details += artist;
                        if (albumAvail) {
                            details += ", " + album;
                        }
                        if (yearAvail) {
                            details += ", " + year;
                        }
                    } else if (albumAvail) {
                        details += album;
                        if (yearAvail) {
                            details += ", " + year;
                        }
                    } else if (yearAvail) {
                        details += year;
                    }
                    desc = details + ")";
                }
                // Items that showsUri then get a space and their uri appended after the title and
                // extras.
                if (item.showsUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.uri;
                }
            } else {
                // With no title the uri alone is used, without extras or the showsUri check, and
                // with no uri either the description is empty.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    desc = item.uri;
                } else {
                    desc = "";
                }
            }
        } else {
            desc = "";
        }
        return getString(R.string.listening_to, desc);
    }

    /**
     * Second step of the sound-setting flow, entered from the context menu or after the
     * write-settings screen. The request is stored first because the dialog buttons and
     * onRequestPermissionsResult read it back later. With storage write already granted it acts at
     * once, mapping request codes 1, 2 and 3 to the ringtone, notification and alarm types, then
     * clears the request.
     */
    private void ensureStoragePermission(int requestCode, int ringtoneType) {
        pendingRingtoneRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, the app explains first and asks only after
            // OK; declining or cancelling drops the stored request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String title = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audio126910.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                };
                showPermissionDialog(title, onClickListener, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
            } else {
                // Otherwise the system prompt is shown directly, using the request code as the
                // permission request code, so onRequestPermissionsResult can tell which sound type
                // was wanted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Any other code does nothing but still clears the pending request below.
            switch (requestCode) {
                case 1:
                    setItemAsSound(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(ringtoneType, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRingtoneRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing an age limit in
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * PlaylistManagerReceiver expands the built-in list when nothing was loaded.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMilliSecs) {
        Intent intentLoadPlaylist = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.LOAD", null, this, Audio126910_PlaylistManager.class);
        intentLoadPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126910_playlist.json");
        intentLoadPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intentLoadPlaylist);
    }

    /**
     * Receives a fetched result for an item. The task and pending track are cleared at once, so a
     * later cancel of the progress dialog finds no task to stop; the view and dialog work is
     * posted to uiHandler to run on the main thread.
     */
    void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        backgroundTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes the progress dialog (id 3) and discards it, so the next info request
                    // builds a new one through onCreateDialog.
                    removeDialog(3);
                    String nl = System.getProperty("line.separator");
                    // The != compares references, so only the very object returned by empty()
                    // here, or a null, takes the plain-title branch.
                    if (metadata != null && metadata != TrackMetadata.empty()) {
                        // A live stream title goes two line breaks under the item title, for
                        // example "Radio", a blank line, then "Song".
                        if (metadata.getStreamTitle().length() > 0) {
                            trackInfoTitle = item.title + nl + nl + metadata.getStreamTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Listener figures become a block of five lines: online or offline status,
                        // where online equal to 0 means offline, then current and unique
                        // listeners, peak, maximum and bitrate.
                        StringBuilder badBuilder = new StringBuilder();
                        String status = (metadata.online == 0) ? getString(R.string.metadata_status_offline) : getString(R.string.metadata_status_online);
                        badBuilder.append(status).append(nl);
                        badBuilder.append(getString(R.string.metadata_current_listeners,
                                metadata.currentListeners,
                                metadata.uniqueListeners)).append(nl);
                        badBuilder.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(nl);
                        badBuilder.append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(nl);
                        badBuilder.append(getString(R.string.metadata_bitrate, metadata.bitrate));
                        trackInfoShoutcast = badBuilder.toString();
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always blanked, which hides those sections in
                    // onPrepareDialog; the description comes from the item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // Scroll offset reset so the newly filled dialog opens at the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog(2) runs onPrepareDialog, which copies the fields set above into
                    // the dialog views.
                    showDialog(2);
                    isNewTrackHtml(item.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE keeps whatever drawable the indicator has and tints it with primaryColor; SEQUENTIAL
     * and anything else load the plain shuffle drawable and tint it with tintColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton indicator =
                (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(tintColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the local playlist and, when the service holds one, to the
     * service's playlist too, shuffling when the mode is SHUFFLE. The service copy is shuffled
     * only when there is no local playlist or sharesOrderWith returns false.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null)
                ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.sharesOrderWith(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // Save state
        SharedPreferences settings = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        // Saved under PLAYLIST_MODE in the shared preferences file that getShuffleMode reads
        // first; commit writes synchronously, so the next read already sees the new mode.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu callers pass null and stay silent; the indicator button passes an on or off
        // message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable and ALL_TRACKS the repeat drawable, both ending
     * tinted with primaryColor; OFF and anything else show the repeat drawable with tintColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView indicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    indicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(tintColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service gets the mode first, then the local playlist, then the icon. The mode is saved
     * under REPEAT_MODE in the same preferences file getRepeatMode reads, and a toast appears only
     * for a non-empty message.
     */
    private void setRepeatModeWithMessage(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        // Save state
        SharedPreferences settings = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; the cancel
     * listener covers back presses and touches outside, which reach neither button.
     */
    private void showPermissionDialog(String title,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Create the dialog and display
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(title)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows exactly one of play or pause: pause only when the caller says playing and the service
     * is on this playlist, so playback of another playlist leaves the play button showing here.
     * The buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded file for the url
    private static boolean isCachedFile(Audio126910 activity, String url) {
        // Short-circuit order matters: the service and url are checked before getFilePath is asked
        // for a path. Being static and taking the activity lets CacheSyncTask call it through its
        // own activity reference.
        return activity.audioCacheService != null && url != null && url.length() > 0
                && new File(activity.audioCacheService.getFilePath(url)).exists();
    }

    /**
     * A null html is never new; any other value that differs from lastTrackHtml, including any
     * value while lastTrackHtml is null, counts as new.
     */
    private boolean isNewTrackHtml(String html) {
        boolean isNew = html != null && !html.equals(lastTrackHtml);
        return isNew;
    }

    /**
     * First step when the app may not change system settings. The request is stored, and OK opens
     * the system screen for this package with request code 50, where onActivityResult picks up;
     * declining or cancelling drops the request.
     */
    private void requestWriteSettingsPermission(int requestCode, int ringtoneType) {
        pendingRingtoneRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        String title = getString(R.string.write_settings_permission_request);
        showPermissionDialog(title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.zentanex.kumpulansuarahantuterseramterlengkapterbaru"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneRequestCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. When the service's
     * playlist is not equal to the local one, it goes on only if the service's list isSameAs the
     * new one, else it returns with the service untouched. The new list takes over the player
     * state and, like the case with no service playlist, is given to the service with start
     * position 0.
     */
    private void replacePlaylistWith(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.clearFlags();
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points, in the new list, at the
                    // item being played. Otherwise the item is searched for in the new list, first
                    // as an item and then by its url.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Example: the service is at index 4, but the reloaded list has a track
                        // inserted before it, so item 4 differs and indexOf(current) finds it at
                        // 5. If the item is not found, its uri is searched; an index that fails
                        // isValidIndex leaves the new list's current index as it was.
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when no
                // index was carried over.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Null or empty messages are ignored. The Toast is made once with empty text and reused, with
     * setText swapping the message each time.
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
     * Resolves and applies the control colours. A swatch of -1 means none was given: the toolbar
     * theme's colour is used when the theme attribute resolves to an id other than 0, otherwise
     * primaryColor keeps its last value. tintColor is the theme's inactive variant of
     * primaryColor, or primaryColor itself without a theme.
     */
    private void applyThemeColors(int toolbarSwatch) {
        if (toolbarSwatch == -1) {
            int id = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (id != 0) {
                primaryColor = ThemeUtils.getColor(ThemeUtils.getThemeContext(this, id));
            }
        } else {
            primaryColor = toolbarSwatch;
        }
        tintColor = primaryColor;
        int id = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (id != 0) {
            tintColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeContext(this, id), primaryColor);
        }
        // The primary colour goes to the transport buttons and the title and time text; the two
        // mode indicators get tintColor until updateShuffleIcon or updateRepeatIcon next recolours
        // them by mode.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    /**
     * index is the track position and soundType a RingtoneManager type. Checks run in order:
     * external storage mounted, a playlist, a valid index, not a live stream, and for ringtones a
     * phone radio, each failure showing its own long toast. Passing all, SetRingtoneService
     * receives the item, the playlist folder and the type.
     */
    private void setItemAsSound(final int index, int soundType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index)
                        ? playlist.getItem(index) : null;
                if (item != null) {
                    // Make sure we're not operating on a live stream
                    if (item.type.isLiveStream()) {
                        String typeName =
                                getSoundTypeName(soundType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                typeName), Toast.LENGTH_LONG).show();
                    } else if (!isCellularDevice() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName =
                    getSoundTypeName(soundType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    typeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the total-time view on first use and caches it; a missing view makes this a no-op.
     */
    private void setTotalTimeText(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Starts the given row in the service. The local index moves even when nothing can play, but
     * the item is read through the adapter, so without an adapter, an item or a service nothing is
     * sent. Our playlist replaces the service's one, the play action carries the index, and a bind
     * is made if none exists yet; otherwise the seek bar is refreshed at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        TrackListAdapter adapter =
                (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the cached title view makes updateSeekBar reload the title from
            // getNowPlayingText, since it sets the title only when that view is null.
            trackTitleView = null;
            if (serviceBound == false) {
                serviceBindRequested = true;
                // The play intent doubles as the bind intent; once connected, onServiceConnected
                // refreshes the controls.
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setCurrentTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException, and each caller here passes one of the three.
     */
    private String getSoundTypeName(int soundType) {
        String typeName;
        switch (soundType) {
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
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return typeName;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. A playlist with the same id, the current modes and this owner class but no
     * tracks added here is handed over first through the static setCurrentPlaylist. The spinner
     * shown here is hidden on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intentExpandPlaylist =
                new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Audio126910_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audio126910/playlist_585481_417767_126910";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.repeatMode = getRepeatMode();
        builder.shuffleMode = getShuffleMode();
        builder.ownerClass = getClass().getName();
        Playlist newPlaylist = builder.build();
        Audio126910_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intentExpandPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio126910_track_files);
        intentExpandPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio126910_track_titles);
        intentExpandPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio126910_track_descriptions);
        intentExpandPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio126910_track_types);
        intentExpandPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126910_playlist.json");
        intentExpandPlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intentExpandPlaylist);
        // Shows the spinner in the menu or, if the menu item does not exist yet, records the
        // request for onCreateOptionsMenu.
        showRefreshProgress();
    }

    private void setTrackTitle(String title) {
        // statusText is set before the view lookup, so the text survives in saved state even when
        // the view is absent.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Makes the list show the current playlist: the first call creates the adapter with this
     * activity as both listeners, later calls swap the playlist in. It then scrolls to the row
     * saved by savePlaylistState, 0 by default, and with a reload pending starts track 0 when the
     * service is stopped or is paused on another playlist.
     */
    private void refreshTrackList() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new TrackListAdapter(this, this, this,
                        playlist, R.layout.audio_list_row_audio126910));
            } else {
                TrackListAdapter adapter =
                        (TrackListAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is private to this activity and separate from the shared file that
            // holds the modes.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int startIndex = settings.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(startIndex);
                }
            }
            if (needsPlaylistReload && playlist != null && audioService != null) {
                boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    playTrack(0); // Start playing
                }
                needsPlaylistReload = false;
            }
        }
    }

    /**
     * The saved preference wins, with OFF when nothing is saved; valueOf throws if the stored
     * string names no constant. The playlist, service and OFF fallbacks apply only when the
     * preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            mode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: the saved PLAYLIST_MODE, SEQUENTIAL when unset, and the
     * playlist or service mode only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            mode = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first fully visible row so refreshTrackList can scroll back to it; -1, meaning no
     * row is fully visible, is stored as 0. With a playlist, its player state name and current
     * index are stored too. Nothing is saved while the layout manager is missing.
     */
    private void savePlaylistState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
     * True only when the service is connected, a local playlist exists and it isSameAs the
     * service's playlist; most updates coming from the service are gated on it.
     */
    private boolean isPlayingPlaylist() {
        boolean result = audioService != null &&
                playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
        return result;
    }

    /**
     * Settings.System.canWrite exists from API 23 (M), so older releases are reported as allowed
     * without asking.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this) : true;
        return canWriteSettings;
    }

    /**
     * A missing TelephonyManager counts as cellular; only a reported PHONE_TYPE_NONE makes the
     * device non-cellular.
     */
    private boolean isCellularDevice() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return result;
    }

    /**
     * With the menu item present the spinner replaces its icon and the request flag is cleared;
     * otherwise the flag records the request so onCreateOptionsMenu can show it once the item
     * exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            refreshProgressShown = false;
        } else {
            refreshProgressShown = true;
        }
    }

    /**
     * Restores the item's normal view and forgets any pending spinner request.
     */
    void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        refreshProgressShown = false;
    }

    /**
     * Looks the seek bar up afresh each time, since onStop clears it. While the service plays this
     * playlist the bar is enabled; with a loaded track it gets the duration as maximum, the
     * position and both time labels, and the progress loop starts if playing. Otherwise the bar is
     * disabled.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // Only when the cached title view is null, which is how playTrack and onStop
                    // force a title refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int loc = audioService.getPosition();
                    // A position or duration of -1 shows as "0:00".
                    if (loc != -1) {
                        seekBar.setProgress(loc);
                        setCurrentTimeText(TimeFormatter.format(loc));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    loc = audioService.getDuration();
                    if (loc != -1) {
                        setTotalTimeText(TimeFormatter.format(loc));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunner, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only changes made by the user seek, and only while the service plays this
                // playlist; the time label follows the drag whenever a service is connected.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // The service's playing state decides which of play and pause shows.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the local playlist to the manager through the static setter before the save intent,
     * since only the file name travels in the intent. The manager answers with PLAYLIST_SAVED,
     * which the receiver takes no action on.
     */
    private void savePlaylist() {
        Intent intentSavePlaylist = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.action.SAVE", null, this, Audio126910_PlaylistManager.class);
        intentSavePlaylist.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", "Audio126910_playlist.json");
        Audio126910_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intentSavePlaylist);
    }

    @Override
    public void onTrackSelected(int trackIndex) {
        // Negative indices are ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
    }

    /**
     * Each entry's group id names the action and its item id is the track index, which is how
     * onContextItemSelected recovers both. Groups: 6 track info when the item exists, 1 ringtone
     * when enabled and a phone radio is present, 2 notification sound, 3 alarm sound, 4 share. An
     * invalid index or a missing playlist builds no entries.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, final int trackIndex) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, trackIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Show top-level context menu items
            if (ringtoneEnabled && isCellularDevice()) {
                menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the static checker shared by all instances of this screen, with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes from the write-settings screen. If the right is now granted and a
        // request waits, the flow moves on to the storage permission step; otherwise the request
        // is dropped. The superclass still sees every result.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneRequestCode != -1 && pendingRingtoneType != -1) {
                    ensureStoragePermission(pendingRingtoneRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRingtoneRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play pushes our playlist into the service and starts it at the current index, or 0
            // without a playlist, with player type 0.
            if (id == R.id.play) {
                // If the service is connected, start or resume playback
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // If the service is connected, pause playback
                if (audioService != null) {
                    // Pause and stop are sent to the service whichever playlist it is playing.
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                // If the service is connected, stop playback
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // If the service is playing this playlist, go to previous track, or just update local playlist
                if (isPlayingPlaylist()) {
                    // When the service plays this playlist, previous and next go to the service;
                    // otherwise only the local position moves and the list is redrawn to show it,
                    // without starting playback.
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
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
                // If the service is playing this playlist, go to next track, or just update local playlist
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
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
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
                // state.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own
                // toast.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatModeWithMessage(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatModeWithMessage(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatModeWithMessage(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the track index and the group id the action. An id of -1 goes straight
     * to the superclass, and so does any group not listed, returning its result; every listed
     * group reports true even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                // Sound entries check the write-settings right first: with it the flow goes to
                // ensureStoragePermission, without it to the settings dialog, carrying the request
                // code and the track index.
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;
                case 2: // notification sound
                    if (notificationSoundEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;
                case 3: // alarm sound
                    if (alarmSoundEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;
                // Share sends plain text built by buildNowPlayingText, falling back to the app
                // name in the same format when that text is empty; a missing item or playlist
                // shows an error toast and sends nothing.
                case 4: // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
                                String text = buildNowPlayingText(item1);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppInfo.getAppName(this, sourceId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Remembers the track and opens the progress dialog; onPrepareDialog for id 3 then
                // starts the fetch that later fills the info dialog.
                case 6: { // track info
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            item1.type.isLiveStream();
                            pendingTrack = item1;
                            showDialog(3);
                        }
                    }
                }
                break;
                // Download requests for cacheable, non-live items go straight to the bound cache
                // service, or as a DOWNLOAD intent when it is not bound; group 11 sets the
                // autoplay flag and group 12 leaves it off.
                case 11: { // Download and play
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.uri, false, true);
                            } else {
                                Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, Audio126910.this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                case 12: { // Just download
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.uri, false, false);
                            } else {
                                Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD", null, Audio126910.this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13: // cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.uri);
                        }
                    }
                    break;
                // Play now and replay now both go through playTrack, which sets start position 0.
                case 14: // play now
                    playTrack(index);
                    break;
                case 15: // replay now
                    playTrack(index);
                    break;
                // Pause and stop act only on the row that is the current track of the playlist the
                // service is playing; other rows do nothing.
                case 16: // pause now
                    if (audioService != null &&
                            playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17: // stop now
                    if (audioService != null &&
                            playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoStart(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                // For the current track of the playing playlist, rewinding seeks the service to 0
                // and resets the cached progress; for any other row only the cached progress is
                // reset, which needs the cache service. The list is redrawn when something
                // changed.
                case 18: { // return to beginning now
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index)) {
                            audioService.startPosition = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                // Deletes the cached copy of the row's uri, through the bound service or with a
                // DELETE intent.
                case 19: { // delete
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(item1.uri);
                            } else {
                                Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.AudioCache.action.DELETE", null, Audio126910.this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.FROM_URI", item1.uri);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up views, restores saved state, then gets a playlist one of three ways: wait for the
     * manager if it is already loading or expanding, ask it to load when the playlist is
     * expandable, or build it here from the resource arrays. Binding and receivers are left to
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio126910_activity_title);
        // Inflate the music controls and set up their listeners
        ViewStub stubMusicControls = (ViewStub) findViewById(R.id.music_controls);
        if (stubMusicControls != null) {
            stubMusicControls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID: the inflated layout keeps its own root id.
            stubMusicControls.setInflatedId(View.NO_ID);
            View inflatedStub = stubMusicControls.inflate();
            // A null result from inflate hides the stub.
            if (inflatedStub == null) {
                stubMusicControls.setVisibility(View.GONE);
            }
        }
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
        // The recycler view holds the track list
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size tells the recycler view its own size does not depend on the rows, so row
        // changes need not relayout it.
        recyclerView.setHasFixedSize(true);
        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (sourceId == -1) {
            sourceId = AppInfo.getSourceId(this);
        }
        // Restore previous state
        boolean fullStart = false;
        // Restored values override defaults; fullStart is true when an info fetch was pending or
        // the info dialog was open.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            fullStart = pendingTrack != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restores the spinner request, which onCreateOptionsMenu replays once the menu
            // exists.
            refreshProgressShown = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create, so no leftover reload request carries over into recreation.
        needsPlaylistReload = false;
        // Set up the playlist
        if (!Audio126910_PlaylistManager.isLoadingOrExpanding(this)) {
            // Either build the playlist from the built-in resources or ask the playlist manager to load it
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio126910_track_types, R.array.Audio126910_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A restored info dialog or pending fetch passes 0 as the age limit; otherwise
                // 86400000 ms, which is 24 hours.
                long maxAge = showingTrackInfo || fullStart
                        ? 0 : 86400000L;
                loadPlaylistWithMaxAge(maxAge);
            } else {
                // Non-expandable playlists are built synchronously from the four resource arrays
                // with the saved modes, then shown.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audio126910/playlist_585481_417767_126910";
                builder = builder.addTracks(this, R.array.Audio126910_track_files, R.array.Audio126910_track_titles,
                        R.array.Audio126910_track_descriptions, R.array.Audio126910_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.ownerClass = getClass().getName();
                playlist = builder.build();
                refreshTrackList();
            }
        } else {
            // Only a fresh start computes these flags; after recreation they were already restored
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio126910_track_types, R.array.Audio126910_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the spinner again.
            if (Audio126910_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Default the stream to the music volume control
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Loads the ad into its layout through AdHelper.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.load(this, adLayout);
        // Get the current rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The default display's rotation is kept in displayRotation.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Initialize the colors
        applyThemeColors(-1);
    }

    /**
     * Id 2 builds the info dialog and keeps its view in trackInfoView; its OK button and cancel
     * both clear showingTrackInfo. Id 3 is an indeterminate progress dialog whose cancel stops the
     * task; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running the cancel changes no state here.
                        if (backgroundTask != null) {
                            backgroundTask.cancel(true);
                            backgroundTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * needRefreshAction decides whether the refresh item survives; when it does, a spinner
     * requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressShown) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Cancels any fetch and forgets the pending track and the service reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        pendingTrack = null;
        audioService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.share: {
                // Share text prefers the service's now-playing text unless it equals the no_track
                // string, adding the uri for items that showsUri. Without a loaded track the local
                // current item is described instead, and an empty result falls back to the app
                // name.
                String text = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.showsUri()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item1.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, sourceId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                result = true;
                break;
            }
            // Scroll state is saved before the rebuild so refreshTrackList can return to the same
            // row when the expanded list arrives.
            case R.id.refresh: {
                // Save state
                savePlaylistState();
                // Start expanding and saving the playlist
                expandPlaylist();
                result = true;
                break;
            }
            // Shuffle entries leave result false, so the superclass also sees them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat entries need a playlist; without one they fall through to the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatModeWithMessage(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatModeWithMessage(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatModeWithMessage(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                // This entry always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.stop: {
                // If the service is connected, stop playback
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;
            }
        }
        // The superclass is asked only when nothing above handled the item.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause stores the scroll row and player state before the activity can be
        // stopped or killed.
        savePlaylistState();
        retainingInstance = false;
    }

    /**
     * Id 2 copies the stored fields into the dialog, each section hidden when its text is empty;
     * id 3 starts the fetch that ends in showTrackInfo or a posted runnable.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filling is skipped when the dialog is not meant to be showing or its view was never
            // inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty or null title shows the track_has_no_title string.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the description text is laid out;
                        // before layout the scroll view has no content height to scroll within.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch stream metadata only when isNewTrackHtml reports the uri as new;
            // otherwise the dialog opens at once with empty metadata. Other tracks use tag
            // reading: assets through an asset file descriptor, anything else by uri.
            final AudioItem item = pendingTrack;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewTrackHtml(item.uri)) {
                        pendingTrack = item;
                        InfoCallback callback = new Audio126910StreamInfoCallback(this, item);
                        backgroundTask = new MetadataFetchTask(callback);
                        ((MetadataFetchTask) backgroundTask).execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingTrack = item;
                    InfoCallback callback = new Audio126910TagInfoCallback(this, item);
                    if (item.isAsset()) {
                        backgroundTask = new AssetInfoTask(callback);
                        try {
                            String assetName = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Asset names are relative to the playlist folder: folder "sounds" and
                            // uri "a.mp3" open "sounds/a.mp3", while an empty or null folder uses
                            // the uri as is.
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + assetName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetName);
                            ((AssetInfoTask) backgroundTask).execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending track are
                            // dropped and a runnable for the item is posted to the UI thread
                            // instead.
                            e.printStackTrace();
                            backgroundTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio126910ShowItemInfo(this, item));
                            }
                        }
                    } else {
                        backgroundTask = new FileMetadataTask(callback);
                        ((FileMetadataTask) backgroundTask).execute(new String[]{item.uri});
                    }
                }
            } else if (uiHandler != null) {
                // With no pending track, the progress dialog closes with a note that there is no
                // info.
                uiHandler.post(new Audio126910TrackInfoFailed(this));
            }
        }
    }

    /**
     * Marks the submenu entries matching the saved shuffle and repeat modes as checked each time
     * the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = subMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem modeItem = subMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 set the pending track as ringtone, notification or alarm sound when the first
     * result is a grant; an empty result array, as after an interrupted request, does nothing. The
     * pending request is cleared whatever the outcome, other codes included.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed by the manager's last
     * status: EXPANDED re-expands, SAVED reloads with the 24-hour limit, and other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audio126910_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info state, the spinner request, the refresh and expandable flags and the
     * status text; the info dialog's scroll position is read from its live view only while it is
     * showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastTrackHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressShown);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type preference, binds to the playback service unless a bind exists or is
     * under way, registers the three receivers, and refreshes the seek bar with the kept service
     * reference before the connection returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Get the current player type preference
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the playback service if it's not already bound
        if (!serviceBound && !serviceBindRequested) {
            // The flag is set before bindService so a second start before the callback does not
            // bind again.
            serviceBindRequested = true;
            Intent intent = new Intent("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // Register audio service receiver
        if (audioServiceReceiver == null) {
            // Playback broadcasts for state, now-playing text, position, track change and error,
            // all handled by AudioServiceReceiver.
            IntentFilter serviceFilter = new IntentFilter(
                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, serviceFilter);
            }
        }
        // Register set ringtone service receiver
        if (setRingtoneReceiver == null) {
            // Result broadcasts from the ringtone service, handled by SetRingtoneReceiver.
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        // Register the playlist manager broadcast receiver
        if (playlistManagerReceiver == null) {
            // Playlist manager replies for load, no load, save, expansion and error, handled by
            // PlaylistManagerReceiver.
            IntentFilter playlistMgrFilter = new IntentFilter(
                    "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistMgrFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistMgrFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistMgrFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistMgrFilter.addAction("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.ERROR");
            playlistMgrFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistMgrFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds, unregisters the receivers and drops cached views. Each receiver is set
     * to null so the next onStart registers a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist, if it can be expanded
        if (playlistExpandable && (!Audio126910_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding also when a bind was only requested releases a connection whose callback has
        // not arrived yet.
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
        // The next updateSeekBar and setTrackTitle look these views up again.
        trackTitleView = null;
        seekBar = null;
        // The spinner is cleared so the refresh item does not keep spinning while stopped.
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        // A real toolbar colour also paints the music controls background; the text colour then
        // becomes the primary control colour, with -1 falling back to the theme.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout linearLayout =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =
                    intent.getAction();
            if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Acts on playback broadcasts only while the service plays this playlist; broadcasts arriving
     * while it plays another one leave this screen untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingPlaylist()) {
                if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.STATE_CHANGED".equals(action)) {
                    // Handle new service state
                    String stateName =
                            intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.STATE");
                    intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.PLAYER_TYPE", 0);
                    // The state name must match a PlaybackState constant, since valueOf throws
                    // otherwise.
                    AudioService.PlaybackState state =
                            AudioService.PlaybackState.valueOf(stateName);
                    switch (state) {
                        // Stopped resets the bar and time, shows play, stops the blink with the
                        // time visible, and blanks the title unless it shows the no_track text.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (blinkRunner != null && timeCurrentView != null) {
                                blinkRunner.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            // Clear any previous message after stopping
                            if (statusText != null &&
                                    !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        // Preparing shows the new title and the pause button, stops the blink and
                        // resets the position to 0:00.
                        case Preparing:
                            // Show current track title
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (blinkRunner != null && timeCurrentView != null) {
                                blinkRunner.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTimeText("0:00");
                            break;
                        // Playing re-runs updateSeekBar, which sets the new duration and restarts
                        // the once-a-second progress loop.
                        case Playing:
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (blinkRunner != null && timeCurrentView != null) {
                                blinkRunner.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows play and starts the time blinking.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkRunner != null) {
                                blinkRunner.start();
                            }
                            break;
                        default:
                            break;
                    }
                    // The list is redrawn after each state change so the rows can reflect it.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.POSITION_CHANGED".equals(action)) {
                    // A missing seek bar skips the update; a missing position extra counts as 0.
                    if (seekBar != null) {
                        int seekPosition =
                                intent.getIntExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text shows the no_track string; while stopped, a non-empty text is
                    // blanked when a message other than no_track is already shown.
                    String metaData = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.NOW_PLAYING_TEXT");
                    if (metaData == null || metaData.length() == 0) {
                        metaData = getString(R.string.no_track);
                    } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        // If stopped show blank after a message was displayed
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            metaData = "";
                        }
                    }
                    setTrackTitle(metaData);
                } else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.TRACK_CHANGED".equals(action)
                        && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.broadcast.ERROR".equals(action)) {
                    // Only ERROR reaches here; a non-null message replaces the title.
                    String message = intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setTrackTitle(message);
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced: true when the service has no
                // playlist or is on the old local one, so the service should follow the new one.
                boolean playingStation =
                        audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode =
                        getShuffleMode();
                // The loaded playlist gets the saved modes, takes over the service's position
                // through replacePlaylistWith, fills the list and icons, and is saved back.
                Playlist newPlaylist = Audio126910_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    replacePlaylistWith(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    if (playingStation) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // Blinking resumes if the service is paused on this playlist, as in
                    // onServiceConnected.
                    updateSeekBar();
                    if (audioService != null && isPlayingPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkRunner != null) {
                            blinkRunner.start();
                        }
                    }
                }
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist yet, so expand the built-in one
                expandPlaylist();
            } else if ("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same takeover as PLAYLIST_LOADED, without the save, since the expand request
                // already asked the manager to save; the spinner is hidden whether or not a
                // playlist came back.
                boolean playingStation =
                        audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode =
                        getShuffleMode();
                Playlist newPlaylist = Audio126910_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    replacePlaylistWith(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playingStation) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefreshProgress();
            } else if (!"com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.Audio126910.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status is handled, by hiding the spinner; valueOf throws
                // if the status string names no PlaylistStatus.
                String param =
                        intent.getStringExtra("com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS");
                if (param != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(param);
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
     * Reconciles cache service entries with the playlist on a background thread. audioActivity
     * must be set before execute, since doInBackground reads it without a check. The result is a
     * Boolean telling whether any entry changed, and onPostExecute redraws the list in that case.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio126910 audioActivity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean modified = false;
            if (audioActivity.playlist != null && audioActivity.audioCacheService != null) {
                // autoClearEnabled holds whether caching is on; a flagged entry stays flagged only
                // when it is on and the cached file exists.
                boolean autoClearEnabled =
                        CachePreferences.isCachingEnabled();
                boolean cacheFileDownloadEnableAutomatically =
                        CachePreferences.isAutoDownloadEnabled();
                // Update the cache states against the service, if it's connected
                if (audioActivity.audioService != null) {
                    // Without the service playing this playlist, currentItem is AudioItem.empty(),
                    // and the playingLocal checks below keep any entry from being treated as
                    // current.
                    boolean playingLocal = audioActivity.playlist.isSameAs(audioActivity.audioService.getPlaylist());
                    AudioItem currentItem = playingLocal
                            ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
                    int length = audioActivity.playlist.size();
                    // isCancelled is checked on each step so a cancel from onStop ends the loop
                    // early.
                    for (int i = 0; i < length && !isCancelled(); ++i) {
                        AudioItem item = audioActivity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isCurrent = item.matches(currentItem);
                            // if in cache
                            if (audioActivity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem =
                                        audioActivity.audioCacheService.getCacheItem(url);
                                // Unflag the item if it's flagged but shouldn't be
                                if (cacheItem.flagged &&
                                        (!autoClearEnabled ||
                                                !Audio126910.isCachedFile(audioActivity, url))) {
                                    audioActivity.audioCacheService.setFlag(url, false);
                                    modified = true;
                                }
                                // Queue the audio item for download again, if necessary
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Entries still QUEUED are requested again when automatic download
                                // is on, for cacheable non-live items.
                                if (cacheFileDownloadEnableAutomatically &&
                                        cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        audioActivity.audioCacheService.download(item.uri, false, false);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) {
                                    // An entry marked PLAYING or STREAMING that is not the current
                                    // track of this playlist is set to STOPPED.
                                    if (!playingLocal || !isCurrent) {
                                        audioActivity.audioCacheService.setStatus(url, CacheItem.CacheState.STOPPED);
                                        modified = true;
                                    }
                                }
                            }
                            // Set the correct state of the current item
                            if (playingLocal && isCurrent) {
                                if (audioActivity.audioService.isPlaying()) {
                                    if (audioActivity.audioService.isStreaming()) {
                                        audioActivity.audioCacheService.setStatus(url, CacheItem.CacheState.STREAMING);
                                        modified = true;
                                    } else {
                                        audioActivity.audioCacheService.setStatus(url, CacheItem.CacheState.PLAYING);
                                        modified = true;
                                    }
                                } else if (audioActivity.audioService.isPaused()) {
                                    audioActivity.audioCacheService.setStatus(url, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Only clear stale cache flags
                    int length = audioActivity.playlist.size();
                    // Without a service, only stale flags are cleared, by the same rule as above.
                    for (int i = 0; i < length && !isCancelled(); ++i) {
                        AudioItem item = audioActivity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (audioActivity.audioCacheService.hasItem(url)
                                    && audioActivity.audioCacheService.getCacheItem(url).flagged
                                    && (!autoClearEnabled || !Audio126910.isCachedFile(audioActivity, url))) {
                                audioActivity.audioCacheService.setFlag(url, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
            // The flag is boxed because the task is declared without type parameters.
            return new Boolean(modified);
        }

        @Override
        protected final void onPostExecute(Object modifiedObj) {
            Boolean modified = (Boolean) modifiedObj;
            // The list is redrawn only when the task was not cancelled, something changed, and the
            // recycler view still exists.
            if (!isCancelled() && modified &&
                    audioActivity.recyclerView != null) {
                RecyclerView.Adapter adapter = audioActivity.recyclerView.getAdapter();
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
