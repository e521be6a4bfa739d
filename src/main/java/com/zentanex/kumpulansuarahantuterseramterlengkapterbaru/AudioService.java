/*
 * Plays one playlist track at a time in a MediaPlayer built anew for each track, driven by the
 * actions sent to onStartCommand and by the player's prepared, completion and error callbacks.
 * playCurrent loads the current track and enters Preparing; onPrepared starts it; onCompletion
 * asks the playlist for the next track and either loads it or stops. Every state change goes
 * through setState, which mirrors the state into the playlist, broadcasts it and restarts the
 * position report that runs only while playing. The player field is null whenever the service is
 * stopped, so player calls are guarded by the state.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays a playlist with Android's MediaPlayer: bundled tracks from the assets (under the
 * playlist's folder), other tracks from their address. Started with the play, pause, stop, next
 * and previous actions, bound through LocalBinder, and reports by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing covers the time between prepareAsync and onPrepared; only Playing and Paused mean
     * a prepared track is in the player.
     */
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String PACKAGE = "com.zentanex.kumpulansuarahantuterseramterlengkapterbaru.";
    private static final String ACTION = PACKAGE + "audio.action.";
    private static final String BROADCAST = PACKAGE + "broadcast.";
    private static final String EXTRA = PACKAGE + "extra.";

    /** Where the next track starts, in milliseconds. */
    public int startPosition;

    private Playlist playlist;
    private MediaPlayer player;
    /** The track that is in the player. */
    private AudioItem loadedItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean autoStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Broadcasts POSITION_CHANGED and reposts itself a second later, but only while Playing; in
     * any other state it neither reports nor reposts, which ends the loop.
     */
    private final Runnable positionReporter = new Runnable() {
        @Override
        public void run() {
            if (state == PlaybackState.Playing) {
                sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Hands the service a playlist; what plays goes on until the next play action. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Whether the START action plays the playlist's current track. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Whether a track is prepared in the player. */
    public boolean isTrackLoaded() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        return !isStopped() && item != null && item.type.isLiveStream();
    }

    /** The title of the track that plays, or "" when stopped. */
    public String getNowPlayingText() {
        AudioItem item = getCurrentItem();
        return isStopped() || item == null ? "" : item.title;
    }

    /**
     * Reads the player only in Playing or Paused, the states in which it has been prepared;
     * otherwise 0, as with getDuration and seekTo.
     */
    public int getPosition() {
        return isTrackLoaded() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isTrackLoaded() ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        if (isTrackLoaded()) {
            player.seekTo(position);
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            // -1 means no index was given; setCurrentIndex ignores it, as it does any index
            // outside the playlist, so the current track stays.
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            // The paused track goes on where it stopped; another track starts.
            boolean pausedTrack = state == PlaybackState.Paused
                    && (index == -1 || playlist != null && AudioItem.areSame(playlist.getItem(index), loadedItem));
            // pausedTrack is taken before the index moves: paused on track 2, PLAY with index 2
            // resumes, while PLAY with index 3 selects track 3 and loads it from the start.
            if (playlist != null) {
                playlist.setCurrentIndex(index);
            }
            if (pausedTrack) {
                resume();
            } else {
                playCurrent();
            }
        } else if (getPauseAction().equals(action)) {
            // A PAUSE during Preparing is ignored, so the track still starts once onPrepared runs.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            // A manual next wraps from the last track to the first, so advance returns false here
            // only for an empty playlist, and then nothing changes.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                playCurrent();
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                playlist.previous();
                playCurrent();
            }
        } else if ((ACTION + "START").equals(action) && autoStart && isStopped()) {
            playCurrent();
        }
        return START_NOT_STICKY;
    }

    private void resume() {
        player.start();
        setState(PlaybackState.Playing);
    }

    /** Prepares the playlist's current track and plays it once prepared. */
    private void playCurrent() {
        AudioItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        // The old player is released before a new one is built, so at most one MediaPlayer exists;
        // loadedItem then records the track the new player holds, which the PLAY action compares
        // against.
        release();
        loadedItem = item;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                // With id "horror/list" the folder is "horror" and track "a.mp3" opens asset
                // "horror/a.mp3"; with no folder the track's uri is the asset name itself.
                try (AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.uri : item.uri)) {
                    player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                }
            } else {
                player.setDataSource(this, Uri.parse(item.uri));
            }
            sendBroadcast(broadcast("TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A source that cannot be opened or set is handled like a player error: the new player
            // is released, the state becomes Stopped and ERROR is broadcast.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // startPosition applies to one track only: it is cleared after the seek, so the next track
        // starts at 0.
        if (startPosition > 0) {
            mediaPlayer.seekTo(startPosition);
            startPosition = 0;
        }
        resume();
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With repeat ONE_TRACK, advance returns true without moving, so the same track loads
        // again; with repeat OFF after the last track it returns false and playback stops.
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.TRACK_ENDED)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        error(getString(R.string.unable_to_play, getCurrentItem() != null ? getCurrentItem().title : ""));
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion, which would advance the playlist.
        return true;
    }

    private void error(String message) {
        release();
        setState(PlaybackState.Stopped);
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", ""));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()));
        // Removing the pending report before running it keeps a single report loop however often
        // the state changes; the immediate run sends a position at once when the new state is
        // Playing.
        handler.removeCallbacks(positionReporter);
        positionReporter.run();
    }

    private static Intent broadcast(String name) {
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public void onDestroy() {
        // The report is removed so the main-thread handler does not keep running it after the
        // service is gone.
        handler.removeCallbacks(positionReporter);
        release();
        super.onDestroy();
    }
}
