/*
 * Plays the tracks of an in-memory queue through a MediaPlayer inside an Android service that
 * clients can both bind to and start. It mirrors the playback state into a media session, an
 * ongoing notification and a home-screen widget. A track starts when playNext, playPrevious or
 * onCompletion picks an index and calls playTrack, which prepares the player asynchronously.
 * onPrepared then starts the audio and schedules updateNotification, which puts the service in the
 * foreground. Notification buttons, media-session commands, audio-focus loss, headset unplugging
 * and phone calls all arrive as broadcasts that receivers registered in onCreate turn into pause,
 * resume or skip calls, followed by view refreshes. Shared flags such as paused, manualSkip,
 * foreground and playState tie these paths together, and all of them rely on the player, session,
 * views and audioManager that onCreate sets up.
 */
package com.dralavo.kumar.varun.songapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.c.a.s;
import com.dralavo.kumar.varun.songapp.activity.MainActivity;
import com.dralavo.kumar.varun.songapp.activity.ServiceProvider;
import com.dralavo.kumar.varun.songapp.data.PlayCountStore;
import com.dralavo.kumar.varun.songapp.data.RecentSongs;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.dralavo.kumar.varun.songapp.receivers.MusicAppWidgetProvider;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Core playback functionality class
 * Manages MediaSession and Notification too
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, ServiceProvider {

    /**
     * Log tag used by the audio focus listener.
     */
    private static final String TAG = MusicService.class.getName();

    /**
     * Set to true in onCreate and to false in onDestroy; it is static, so it is shared by the
     * whole process rather than held per instance.
     */
    public static boolean running = false;
    // Media Player object that handles audio playback
    public MediaPlayer mediaPlayer;
    /**
     * Set by playNext when a queue that is not in repeat-all mode runs off its last track.
     */
    public boolean reachedEnd;
    // List to store the tracks currently in the app's queue
    public List<Song> playlist;
    // Index representing the song being played in the queue
    public int trackIndex;
    /**
     * Media-store id of the current track; it is 0 until playTrack runs, and queue entries with
     * ids of 0 or below are stepped over by playNext and playPrevious.
     */
    public long currentSongId = 0;
    /**
     * Set to 1 for one second after each playTrack call, then set back to 0 by a delayed runnable.
     */
    public int suppressed;
    /**
     * Views for the big notification, the small notification and the widget; onCreate creates
     * them, refreshArtwork recreates them, and every button-icon change updates all three
     * together.
     */
    public RemoteViews bigViews;
    public RemoteViews smallViews;
    public RemoteViews widgetViews;
    /**
     * Reused to build each notification in updateNotification.
     */
    Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Last notification built by updateNotification; the other paths re-post it with notify only
     * while foreground is true.
     */
    public Notification notification;
    PhoneStateListener phStateListener;
    /**
     * Background colour applied to both notification layouts; it is public and is not assigned
     * anywhere in this class.
     */
    public int backgroundColor;
    /**
     * When true, playNext picks a random index that differs from the current one instead of the
     * next index; toggleShuffle flips it.
     */
    public boolean shuffle = false;
    /**
     * Set by pausePlayback and cleared by resumePlayback; the 'pause' broadcast reads it to choose
     * between pausing and resuming.
     */
    public boolean paused = false;
    /**
     * Set by the forward and previous buttons; playNext uses it to wrap past the last track, and
     * updateNotification skips refilling the views while it is set and then clears it.
     */
    public boolean manualSkip = false;
    public boolean completed = false;
    /**
     * A value of 1 replays the current track on completion (handled in onCompletion), and 2 wraps
     * from the last track to the first (handled in playNext); any other value takes the
     * end-of-queue branch that sets reachedEnd.
     */
    public int repeatMode = 0;
    /**
     * Compared with playingState to choose between the pause and play icons in the notification;
     * resumePlayback sets it to 1, and the noisy and call receivers set it to 0.
     */
    public int playState = 1;
    /**
     * playingState and pausedState are the named values for playState.
     */
    public final int playingState = 1;
    public final int pausedState = 2;
    /**
     * Holds the albumArt reference that ArtworkLoader read last.
     */
    Bitmap lastArt = null;
    /**
     * Initial playback state of the MediaSession
     */
    PlaybackStateCompat playbackState;
    /**
     * Metadata builder for MediaSession class
     */
    MediaMetadataCompat.Builder metadataBuilder;
    /**
     * Audio manager used to request and abandon audio focus
     */
    AudioManager audioManager;
    /**
     * Reacts to audio focus changes
     */
    AudioManager.OnAudioFocusChangeListener focusListener;
    AppWidgetManager appWidgetManager;
    /**
     * Extras of the last control broadcast that was handled.
     */
    Bundle extras;
    /**
     * Set once the app's task is removed; after that, onCompletion no longer advances the queue.
     */
    boolean taskRemoved = false;
    /**
     * Listener informed of track changes and pause/resume events
     */
    public PlaybackListener listener;
    /**
     * Created in setupMediaSession and released in onDestroy.
     */
    private MediaSessionCompat mediaSession;
    private BroadcastReceiver noisyReceiver;
    /**
     * Used only by the shuffle branch of playNext.
     */
    private Random random;
    /**
     * Returned from onBind to every client that binds.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The same id is passed to startForeground and to every notify call, so each update replaces
     * the single notification.
     */
    private int notificationId = 1;
    private BroadcastReceiver controlReceiver;
    private BroadcastReceiver callReceiver;
    /**
     * Set by playTrack to the track title and used both as the ticker and as the notification's
     * content text.
     */
    private String ticker = "";
    /**
     * Set only through setAlbumArt and may be null; updateSessionState checks for null, and
     * ArtworkLoader falls back when scaling fails.
     */
    private Bitmap albumArt;
    /**
     * Created when the service object is constructed, so it posts to that thread's looper, which
     * is the main thread for a service; updateTask runs there.
     */
    final Handler handler = new Handler();
    /**
     * Becomes true once updateNotification calls startForeground; refreshArtwork, ArtworkLoader
     * and the receivers touch the notification only while it is set.
     */
    public boolean foreground = false;
    // set while a started track is still being prepared
    public boolean startPending = false;
    /**
     * Turns media-session transport commands into the same broadcasts the notification buttons
     * send, so controlReceiver handles both in the same way.
     */
    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            super.onPlay();
            // Play and pause both send the 'pause' action, which controlReceiver treats as a
            // toggle decided by the paused flag.
            Intent intent = new Intent("pause");
            intent.putExtra("button", "pause");
            sendBroadcast(intent);

        }

        /**
         * Method called for play/pause events by MediaButton
         */
        @Override
        public void onPause() {
            super.onPause();
            Intent intent = new Intent("pause");
            intent.putExtra("button", "pause");
            sendBroadcast(intent);
        }

        /**
         * Method called for previous/rev events by MediaButton
         */
        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Intent intent = new Intent("previous");
            intent.putExtra("button", "previous");
            sendBroadcast(intent);
        }

        /**
         * Method called for next/fwd events by MediaButton
         */
        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Intent intent = new Intent("forward");
            intent.putExtra("button", "forward");
            sendBroadcast(intent);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            String intentAction = mediaButtonEvent.getAction();

            if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {

                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();

            // Only the first key-down of a pause, play or play-pause key is logged; every path
            // ends in the superclass method, which dispatches the key to onPlay, onPause and the
            // skip callbacks.
            if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {

                switch (keycode) {

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Log.d("MPS", "KEYCODE_MEDIA_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        Log.d("MPS", "KEYCODE_MEDIA_PLAY");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        Log.d("MPS", "KEYCODE_MEDIA_PLAY_PAUSE");
                        break;

                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    /**
     * Rebuilds the notification and widget views and loads the details of the given track into them
     */
    public void refreshArtwork(long id) {
        // Does nothing until updateNotification has first put the service in the foreground,
        // because the notification does not exist before then.
        if (foreground) {
            // The new RemoteViews objects carry none of the texts, colours or click intents that
            // were set on the old ones, so all of these must be set again.
            widgetViews = new RemoteViews(getPackageName(), R.layout.music_appwidget);
            bigViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout_big);
            smallViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.notification_layout_small);
            notification.contentView = smallViews;
            notification.bigContentView = bigViews;
            // the fresh views need the button intents that updateNotification gives
            int[] parents = {R.id.pause_parent, R.id.forward_parent, R.id.previous_parent, R.id.end_parent};
            String[] actions = {"pause", "forward", "previous", "end"};
            // Each button gets a broadcast PendingIntent whose action and 'button' extra name the
            // control; the shared request code 100 causes no clash because the actions differ.
            for (int i = 0; i < parents.length; i++) {
                PendingIntent pending = PendingIntent.getBroadcast(this, 100,
                        new Intent(actions[i]).putExtra("button", actions[i]), PendingIntent.FLAG_UPDATE_CURRENT);
                bigViews.setOnClickPendingIntent(parents[i], pending);
                smallViews.setOnClickPendingIntent(parents[i], pending);
            }
            // Texts and art are filled in later by ArtworkLoader, which re-posts the notification
            // when it finishes.
            new ArtworkLoader().execute(id);
        }
    }

    /**
     * Configures wake mode, audio stream and listeners of the media player
     */
    public void setupPlayer() {
        // A partial wake lock keeps the CPU running while the screen is off, and the service
        // itself receives the prepared, completion and error events.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Method to set the playlist being currently played
     *
     * @param playlist A list of songs to be played; a copy of it is kept
     */
    public void setPlaylist(List<Song> playlist) {
        // Later changes to the caller's list do not reach the queue; trackIndex is not reset here,
        // so callers set it separately with setTrackIndex.
        this.playlist = new ArrayList<>(playlist);
    }

    @Override
    public MusicService getService() {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive the LocalBinder and call its getService to reach this instance
        // directly.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Plays the current track
     */
    public void playTrack() {
        // suppressed is cleared by a handler created on the calling thread's looper, so playTrack
        // must run on a thread that has a Looper.
        suppressed = 1;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suppressed = 0;
            }
        }, 1000);
        // Focus is requested on every track change, and focusListener handles the loss of it.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // reset returns the player to the idle state so that setDataSource can be called again.
        mediaPlayer.reset();
        // trackIndex must be a valid index into playlist here; an id above 0 is resolved again
        // from the file path and written back into the Song, while an id of 0 or below is used as
        // it is.
        currentSongId = playlist.get(trackIndex).getId();
        if (currentSongId > 0) {
            currentSongId = SongInfo.getSongIdFromPath(this, playlist.get(trackIndex).getPath());
            playlist.get(trackIndex).setId(currentSongId);
        }
        // The title becomes the ticker even when the track then fails to load.
        ticker = SongInfo.getTitle(currentSongId, this);
        String location = SongInfo.getLocation(currentSongId, this);
        // With no location the player stays reset and idle, so nothing plays and onPrepared never
        // fires.
        if (location == null) {
            Toast.makeText(this, R.string.err_laoding_track, Toast.LENGTH_SHORT).show();
        } else {
            Uri trackUri = Uri.parse(location);
            try {
                mediaPlayer.setDataSource(getApplicationContext(), trackUri);
                // prepareAsync returns at once, and onPrepared starts playback once the player is
                // ready.
                mediaPlayer.prepareAsync();
                startPending = true;
                // Bookkeeping runs as soon as preparation starts, not when audio begins: the index
                // is saved as a string, the song's media-store entry is updated, a play-count
                // entry is created when the count is below 1 and then incremented, and the song is
                // added to the recent list. For example, a song with count 0 is added and then
                // incremented to 1.
                PlaybackStore.getInstance().setCurrentIndex("" + trackIndex);
                SongInfo.updateSong(getContentResolver(), (int) currentSongId, 0L);
                if (PlayCountStore.getInstance(this).getPlayCount((int) currentSongId) < 1) {
                    PlayCountStore.getInstance(this).addSong("" + currentSongId);
                }
                PlayCountStore.getInstance(this).incrementPlayCount((int) currentSongId);
                RecentSongs.getInstance(this).addSong(currentSongId);
                // Asks the widget provider to refresh, passing the new song id in the 'id' extra.
                Intent widgetIntent = new Intent(this, MusicAppWidgetProvider.class);
                widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                Bundle widgetExtras = new Bundle();
                widgetExtras.putIntArray("appWidgetIds", new int[]{R.xml.widget_main});
                widgetExtras.putLong("id", currentSongId);
                widgetIntent.putExtras(widgetExtras);
                sendBroadcast(widgetIntent);
            } catch (Exception e) {
                Toast.makeText(this, R.string.err_laoding_track, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // mediaSession is null only before setupMediaSession runs; handleIntent hands media-button
        // intents to sessionCallback.
        if (mediaSession != null) {
            MediaButtonReceiver.handleIntent(mediaSession, intent);

            // The service is sticky and can therefore be restarted with a null intent, which is
            // why intent is checked for null.
            if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // When a play-pause key is released, the player is also toggled directly according
                // to the session's recorded state, and updateSessionState then records the new
                // state.
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING ||
                                mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {

                            if (mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {

                                mediaPlayer.pause();

                            } else {

                                mediaPlayer.start();
                            }
                            updateSessionState();
                        }
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    /**
     * Function to initialize the media session. Performs two major things
     * <p/>
     * <b>
     * <li>Causes playback commands to be directed to our media player object
     * <li>Enables remote controls to be controlled via our session callback
     */
    public void setupMediaSession() {

        // The session is given the support library's MediaButtonReceiver component as its
        // media-button receiver.
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

        mediaSession = new MediaSessionCompat(this, "PlayerSession", mediaButtonReceiver, null);
        // Lets the session receive hardware media buttons and transport controls, and both are
        // delivered to sessionCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The initial state reflects whether the player is already playing, so mediaPlayer must
        // exist before this runs; onCreate creates it first.
        playbackState = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SEEK_TO
        ).setState(mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING :
                        PlaybackStateCompat.STATE_PAUSED, 0, 0f

        ).build();
        mediaSession.setPlaybackState(playbackState);
        mediaSession.setCallback(sessionCallback);
        // audioManager is assigned only here, so playTrack and resumePlayback depend on this
        // method having run.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaSession.setActive(true);
    }

    /**
     * Updates the metadata (album cover, artist and title) and the playing state in the media session
     */
    public void updateSessionState() {
        // The state comes from the player itself, not from the paused flag.
        int state = (mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING :
                PlaybackStateCompat.STATE_PAUSED);
        // Art is attached only when the bitmap exists and reports a config; Bitmap.getConfig can
        // return null for formats outside the public set.
        if (albumArt != null && albumArt.getConfig() != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, SongInfo.getArtist(currentSongId, this))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, SongInfo.getTitle(currentSongId, this));
        } else {

            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, SongInfo.getArtist(currentSongId, this))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, SongInfo.getTitle(currentSongId, this));
        }
            mediaSession.setMetadata(metadataBuilder.build());
        // The speed is derived from the state constant: STATE_PLAYING is 3, giving 3 - 2 = 1.0,
        // and STATE_PAUSED is 2, giving 0.0. The position is reported as 0, and the action set
        // here replaces the one from setupMediaSession.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, 0, state - 2).
                setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS).build());
    }

    public void setTrackIndex(int trackIndex) {
        // There is no bounds check here; playTrack later indexes playlist with this value.
        this.trackIndex = trackIndex;
    }

    /**
     * Sets the album art and refreshes the notification views.
     */
    public void setAlbumArt(Bitmap albumArt) {
        // refreshArtwork acts only while foreground is true, so art set earlier appears when
        // updateNotification first builds the notification.
        this.albumArt = albumArt;
        refreshArtwork(currentSongId);
    }

    /**
     * Logic to handle completion of a track. It resets the media player and advances to the next track
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the task is removed the service is stopping, so a completion does not start
        // another track.
        if (!taskRemoved) {
            // A completion reported at position 0 is ignored, and the player is left as it is.
            if (mediaPlayer.getCurrentPosition() > 0) {
                mp.reset();
                // Repeat-one steps the index back so that the increment in playNext's non-shuffle
                // path lands on the same track: index 4 becomes 3, and playNext moves it back to
                // 4.
                if (repeatMode == 1) {
                    trackIndex = trackIndex - 1;
                }
                // manualSkip is cleared so that an automatic advance off the last track follows
                // repeatMode instead of always wrapping.
                manualSkip = false;
                completed = true;
                playNext();
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Pauses playback, tells the widget to show its play state, leaves the foreground and
        // stops; foreground is cleared so that later paths skip their notify calls.
        taskRemoved = true;
        pausePlayback();
        Intent widgetIntent = new Intent(this, MusicAppWidgetProvider.class);
        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = new int[]{R.xml.widget_main};
        Bundle widgetExtras = new Bundle();
        widgetExtras.putString("pause", "play");
        widgetExtras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        widgetIntent.putExtras(widgetExtras);
        sendBroadcast(widgetIntent);
        stopForeground(true);
        stopSelf();
        foreground = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the player stays reset and idle until the next playTrack.
        mp.reset();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs after prepareAsync in playTrack, so the notification is built only once audio has
        // started.
        mp.start();
        startPending = false;
        scheduleNotification();
    }

    /**
     * Call for notification update task
     */
    public void scheduleNotification() {
        // Removing any queued run first means that several calls made before the handler runs
        // produce a single update.
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    /**
     * Fills the notification views with the current track and state and puts the service in the foreground
     */
    public void updateNotification() {

        Intent appIntent = new Intent(this, MainActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String line1 = "Playing";
        String line2 = "Song App";
        // The condition reduces to !foreground || !manualSkip: the first build always happens, but
        // while in the foreground a track change started by forward or previous leaves the views
        // untouched.
        if (!foreground || (foreground && !manualSkip)) {

            String currentTrack = SongInfo.getTitle(currentSongId, this);
            String album = SongInfo.getAlbum(currentSongId, this);
            String artist = SongInfo.getArtist(currentSongId, this);

            // Texts, colours and art are set on the current RemoteViews objects, which are
            // attached to the notification below.
            bigViews.setInt(R.id.notification_layout, "setBackgroundColor", backgroundColor);
            smallViews.setInt(R.id.notification_layout_small, "setBackgroundColor",
                    backgroundColor);

            bigViews.setTextViewText(R.id.title, currentTrack);
            bigViews.setTextViewText(R.id.song_artist, artist);
            bigViews.setTextViewText(R.id.album, album);
            bigViews.setImageViewBitmap(R.id.img, albumArt);
            smallViews.setTextViewText(R.id.title1, currentTrack);
            smallViews.setTextViewText(R.id.song_artist1, artist);
            smallViews.setImageViewBitmap(R.id.img1, albumArt);

            // Any playState other than playingState, including the 0 set by the noisy and call
            // receivers, shows the play icon.
            if (playState == playingState) {
                bigViews.setImageViewResource(R.id.pause, R.drawable.pause_noti);
                smallViews.setImageViewResource(R.id.pause1, R.drawable.pause_noti);
            } else {
                bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
            }

            // line1 and line2 are fixed strings; the custom views attached next decide what the
            // notification shows.
            notification = notificationBuilder.setContentIntent(pIntent)
                    .setSmallIcon(notificationIcon()).setTicker(ticker).setOngoing(true)
                    .setContentTitle(line1)
                    .setStyle(new Notification.BigTextStyle().bigText(line2))
                    .setContentText(ticker)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            notification.contentView = smallViews;
            notification.bigContentView = bigViews;
            notification.contentIntent = pIntent;

            // These four control intents match the ones in refreshArtwork, and the two sets must
            // stay in step because either one may supply the views being shown.
            Intent pauseIntent = new Intent("pause");
            pauseIntent.putExtra("button", "pause");
            PendingIntent pausePending = PendingIntent.getBroadcast(this, 100, pauseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.pause_parent, pausePending);
            smallViews.setOnClickPendingIntent(R.id.pause_parent, pausePending);

            Intent forwardIntent = new Intent("forward");
            forwardIntent.putExtra("button", "forward");
            PendingIntent forwardPending = PendingIntent.getBroadcast(this, 100, forwardIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.forward_parent, forwardPending);
            smallViews.setOnClickPendingIntent(R.id.forward_parent, forwardPending);

            Intent prevIntent = new Intent("previous");
            prevIntent.putExtra("button", "previous");
            PendingIntent prevPending = PendingIntent.getBroadcast(this, 100, prevIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.previous_parent, prevPending);
            smallViews.setOnClickPendingIntent(R.id.previous_parent, prevPending);

            Intent endIntent = new Intent("end");
            endIntent.putExtra("button", "end");
            PendingIntent endPending = PendingIntent.getBroadcast(this, 100, endIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            bigViews.setOnClickPendingIntent(R.id.end_parent, endPending);
            smallViews.setOnClickPendingIntent(R.id.end_parent, endPending);

            // Promotes the service using the ongoing notification; later calls with the same id
            // only replace it.
            startForeground(notificationId, notification);
            foreground = true;
        }
        // Cleared on every call, so manualSkip lasts only from a button press until the next
        // prepared track.
        manualSkip = false;
    }

    /**
     * Function needed to adjust notification icon color depending on use of color(KitKat) or mono(Lollipop)
     * sil = silhouette
     */
    private int notificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_logo_sil : R.drawable.logo;
    }

    public int getPosition() {
        int pos = 0;
        // Any exception from the player is logged, and the position falls back to 0.
        try {
            pos = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pausePlayback() {
        // Only the paused flag changes here; playState, the views and the session are left to the
        // caller.
        mediaPlayer.pause();
        paused = true;
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public void resumePlayback() {
        // Focus is requested again because focusListener gives it up on a permanent loss.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaPlayer.start();
        paused = false;
        playState = playingState;
    }

    public void stopPlayback() {
        // Also deactivates the session; onDestroy calls this before it releases the player.
        mediaPlayer.stop();
        mediaSession.setActive(false);
    }

    /**
     * Moves to the previous available track in the queue, wrapping around to the last one.
     */
    synchronized public void playPrevious() {
        // With an empty playlist the wrap produces -1, and the second check returns without
        // playing anything.
        trackIndex--;
        if (trackIndex < 0) {
            trackIndex = playlist.size() - 1;
        }
        if (trackIndex < 0) {
            // If we still don't have anything to play, give up
            return;
        }
        currentSongId = playlist.get(trackIndex).getId();
        // tried counts the tracks already examined. For example, with 3 tracks at index 0, the
        // wrap gives 2; if tracks 2, 1 and 0 all have ids of 0 or below, tried reaches 3 and the
        // method returns with trackIndex left at 0.
        int tried = 1;
        while (currentSongId <= 0) {
            // step back past tracks without an id, and give up once each track was tried
            if (tried++ == playlist.size()) {
                return;
            }
            // Wraps from index 0 back to the last index.
            trackIndex = (trackIndex == 0 ? playlist.size() : trackIndex) - 1;
            currentSongId = playlist.get(trackIndex).getId();
        }

        // The listener receives the queue index as a string, not the song id.
        playTrack();
        if (listener != null) {
            listener.onTrackChanged("" + trackIndex);
        }
    }

    /**
     * Advances to the next available track in the queue. Determines it dynamically.
     */
    synchronized public void playNext() {
        // returnToFirst records that the wrap branch fired, so a recursive call below can end the
        // outer loop.
        boolean returnToFirst = false;
        // A track queued in PlaybackStore takes priority over shuffle and repeat; its index is
        // parsed from a decimal string (a non-numeric value throws NumberFormatException), and the
        // queue entry is then cleared so it plays only once.
        if (PlaybackStore.getInstance().getQueuedIndex() != null && PlaybackStore.getInstance().getQueuedIndex().length() > 0) {
            trackIndex = Integer.parseInt(PlaybackStore.getInstance().getQueuedIndex());
            currentSongId = Integer.parseInt(PlaybackStore.getInstance().getQueuedId());

            playTrack();

            if (listener != null) {
                listener.onTrackChanged("" + trackIndex);
            }
            PlaybackStore.getInstance().setQueuedTrack("", "");
        } else {
            if (!shuffle) {
                // At the last index, repeat-all or a button skip wraps around: trackIndex becomes
                // -1, so the increment below gives 0.
                if (trackIndex >= playlist.size() - 1) {
                    if (repeatMode == 2 || manualSkip) {
                        if (playlist.size() == 0) {
                            return;
                        }
                        returnToFirst = true;
                        trackIndex = -1;
                    } else {
                        // Otherwise, at exactly the last index the end is recorded and the queue
                        // restarts near its head; an index beyond the end returns without playing
                        // anything.
                        if (playlist.size() == (trackIndex + 1)) {
                            reachedEnd = true;
                            if (playlist.size() == 0) {
                                return;
                            }
                            // Track 0 is used if its id is above 0, otherwise track 1 when there
                            // is one.
                            if (playlist.get(0).getId() > 0) {
                                trackIndex = 0;
                            } else if (playlist.size() > 1) {
                                trackIndex = 1;
                            } else {
                                return;
                            }
                            currentSongId = playlist.get(trackIndex).getId();
                            playTrack();
                            if (listener != null) {
                                listener.onTrackChanged("" + trackIndex);
                            }
                            // The widget gets a 'pause' extra of 'play' here, in addition to the
                            // update that playTrack already sent with the song id.
                            Intent widgetIntent = new Intent(this, MusicAppWidgetProvider.class);
                            widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            Bundle widgetExtras = new Bundle();
                            widgetExtras.putString("pause", "play");
                            widgetIntent.putExtras(widgetExtras);
                            sendBroadcast(widgetIntent);
                            return;
                        } else {
                            return;
                        }
                    }
                }

                trackIndex++;

                currentSongId = playlist.get(trackIndex).getId();
                // An entry with an id of 0 or below is skipped by recursing, which advances the
                // index again. Both methods are synchronized on the service, and Java's intrinsic
                // locks are reentrant, so the recursive call does not block.
                while (true) {
                    if (currentSongId > 0) {
                        break;
                    } else {
                        playNext();
                        // the call above has played the next track with an id
                        if (returnToFirst || currentSongId > 0) {
                            return;
                        }
                    }
                }
                // The id is resolved again from the file path before playing, as playTrack also
                // does.
                if (currentSongId > 0) {
                    currentSongId = SongInfo.getSongIdFromPath(
                            this, playlist.get(trackIndex).getPath());
                    playlist.get(trackIndex).setId(currentSongId);
                }
                playTrack();
                if (listener != null) {
                    listener.onTrackChanged("" + trackIndex);
                }
            } else {
                // Draws random indices until one differs from the current track. For example, with
                // 4 tracks at index 2, draws of 2 are rejected and the first draw of 0, 1 or 3 is
                // used. repeatMode is not consulted in this branch.
                int shuffledTrackIndex = trackIndex;
                while (true) {
                    // A single-track playlist has no other track to pick
                    if (shuffledTrackIndex != trackIndex
                            || (playlist.size() == 1 && shuffledTrackIndex == 0)) {
                        break;
                    }
                    shuffledTrackIndex = random.nextInt(playlist.size());
                }
                trackIndex = shuffledTrackIndex;
                playTrack();
                if (listener != null) {
                    listener.onTrackChanged("" + trackIndex);
                }
            }
        }
    }

    /**
     * Logic to handle service shutdown. Playback is stopped and the MediaSession torn down
     */
    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the player is stopped before it is released, the session is
        // released, the three receivers registered in onCreate are unregistered, and call-state
        // listening is switched off with LISTEN_NONE.
        stopPlayback();
        mediaPlayer.release();
        running = false;
        mediaSession.release();
        unregisterReceiver(controlReceiver);
        unregisterReceiver(callReceiver);
        unregisterReceiver(noisyReceiver);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phStateListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    public void toggleShuffle() {
        // Only flips the flag; the next playNext call applies it.
        if (shuffle) {

            shuffle = false;
        } else {

            shuffle = true;
        }
    }

    public void setListener(PlaybackListener _listener) {
        // Holds a single listener, and a new one replaces the old; playPrevious and playNext check
        // it for null, while the receivers catch any failure from calling it.
        this.listener = _listener;
    }

    public PlaybackListener getListener() {
        return listener;
    }

    public interface PlaybackListener {
        /**
         * Callers in this class pass the queue index as a decimal string.
         */
        void onTrackChanged(String newTrackId);

        /**
         * onPaused is called by the control, noisy and call receivers, and onResumed only when a
         * 'pause' broadcast resumes playback.
         */
        void onPaused();

        void onResumed();
    }

    /**
     * Gives bound clients access to the service
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service to clients that bound through onBind.
         */
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Task that loads the track's details in the background and applies them, together with the
     * current album art, to the notification and widget views
     */
    class ArtworkLoader extends AsyncTask<Long, Bitmap, Bitmap> {

        /**
         * Filled on the worker thread in loadInfo and read on the main thread in applyArtwork;
         * AsyncTask guarantees that order.
         */
        String album;
        String artist;
        String title;

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Runs off the main thread, so the SongInfo lookups do not block the UI.
            return loadInfo(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where the RemoteViews and the notification are updated.
            applyArtwork(result);
        }

        protected Bitmap loadInfo(Long... params) {
            title = SongInfo.getTitle(params[0], MusicService.this);
            album = SongInfo.getAlbum(params[0], MusicService.this);
            artist = SongInfo.getArtist(params[0], MusicService.this);
            // The bitmap returned is the service's current albumArt, not one loaded for the given
            // id.
            lastArt = albumArt;
            return lastArt;
        }

        protected void applyArtwork(Bitmap input) {
            // A set paused flag is cleared here, and all three pause buttons are switched to the
            // pause icon.
            if (paused) {
                bigViews.setImageViewResource(R.id.pause, R.drawable.pause_noti);
                smallViews.setImageViewResource(R.id.pause1, R.drawable.pause_noti);
                widgetViews.setImageViewResource(R.id.pause2, R.drawable.pause_noti);
                paused = false;
            }
            Bitmap scaledArt = null;
            try {
                // Scales the art to 200 by 200 pixels; a null input makes this throw, the
                // exception is caught, and the unscaled input is used below instead.
                scaledArt = Bitmap.createScaledBitmap(input, 200, 200, true);
            } catch (Exception e) {
                s.a("MusicService: Handled exception", "scaledArt null", e);
            }
            bigViews.setInt(R.id.notification_layout, "setBackgroundColor", backgroundColor);
            smallViews.setInt(R.id.notification_layout_small, "setBackgroundColor", backgroundColor);

          /*
           * Set actual views
           */

            bigViews.setTextViewText(R.id.title, "" + title);
            bigViews.setTextViewText(R.id.song_artist, artist);
            bigViews.setTextViewText(R.id.album, album);
            if (scaledArt != null) {
                bigViews.setImageViewBitmap(R.id.img, scaledArt);
            } else {
                bigViews.setImageViewBitmap(R.id.img, input);
            }

            smallViews.setTextViewText(R.id.title1, title);
            smallViews.setTextViewText(R.id.song_artist1, artist);
            if (scaledArt != null) {
                smallViews.setImageViewBitmap(R.id.img1, scaledArt);
            } else {
                smallViews.setImageViewBitmap(R.id.img1, input);
            }
            // The notification only refers to these views, so it has to be re-posted for the
            // changes to appear, and that happens only while foreground is true.
            if (foreground) {
                notificationManager.notify(notificationId, notification);
            }
            // widgetViews is changed here but not sent to AppWidgetManager; the changes reach the
            // widget the next time a receiver calls updateAppWidget with it.
            if (scaledArt != null) {
                widgetViews.setImageViewBitmap(R.id.img2, scaledArt);
            } else {
                widgetViews.setImageViewBitmap(R.id.img2, input);
            }
            widgetViews.setTextViewText(R.id.title, title);
            widgetViews.setTextViewText(R.id.song_artist, artist);
            widgetViews.setTextViewText(R.id.album, album);
            if (extras != null) {
                extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            }
        }
    }

    /**
     * Callback for the runnable to update notification
     */
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Posted by scheduleNotification, so the build runs on the handler's thread.
            updateNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters here: the player must exist before setupPlayer and setupMediaSession, and
        // metadataBuilder and the views must exist before anything fills them.
        playlist = new ArrayList<>();
        PlaybackStore.getInstance().init(this);
        s.a(this, "YOUR_API_KEY");
        running = true;
        // trackIndex starts at 0, so the first playTrack uses the head of the queue.
        trackIndex = 0;
        random = new Random();
        mediaPlayer = new MediaPlayer();
        setupPlayer();
        metadataBuilder = new MediaMetadataCompat.Builder();
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetViews = new RemoteViews(getPackageName(), R.layout.music_appwidget);
        bigViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout_big);
        smallViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout_small);
        notificationBuilder = new Notification.Builder(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        setupMediaSession();
      /*
       * Broadcast control receiver. Received by notification controls
       */
        controlReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Dispatches on the action set by the notification buttons, sessionCallback and
                // focusListener; the comparison ignores case.
                String act = intent.getAction();
                if (act.equalsIgnoreCase("pause")) {
                    // The pause action toggles: when not paused, the player is paused and every
                    // play button shows the play icon; otherwise playback resumes.
                    if (!paused) {
                        try {
                            // A missing or failing listener is caught and reported with a toast,
                            // and the state change still goes ahead.
                            listener.onPaused();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.err, Toast.LENGTH_SHORT).show();
                            s.a(e);
                        }
                        bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                        smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                        widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                        pausePlayback();
                        if (foreground) {
                            notificationManager.notify(notificationId, notification);
                        }

                        // inform the app of the change
                        Intent broadcastIntent = new Intent("change_pause");
                        // 'change_pause' carries the state 'play' after pausing and 'pause' after
                        // resuming.
                        broadcastIntent.putExtra("state", "play");

                        extras = intent.getExtras();
                        // When the intent carries widget ids, those widgets are updated at once;
                        // otherwise the provider is asked to refresh through a broadcast.
                        if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                            // Instruct the widget manager to update the widget
                            appWidgetManager.updateAppWidget(appWidgetIds, widgetViews);
                        } else {
                            Intent widgetIntent = new Intent(MusicService.this, MusicAppWidgetProvider.class);
                            widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            Bundle widgetExtras = new Bundle();
                            widgetExtras.putString("pause", "play");
                            widgetIntent.putExtras(widgetExtras);
                            sendBroadcast(widgetIntent);
                        }
                        sendBroadcast(broadcastIntent);
                    } else {
                        try {
                            listener.onResumed();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.err, Toast.LENGTH_SHORT).show();
                            s.a(e);
                        }
                        bigViews.setImageViewResource(R.id.pause, R.drawable.pause_noti);
                        smallViews.setImageViewResource(R.id.pause1, R.drawable.pause_noti);
                        widgetViews.setImageViewResource(R.id.pause2, R.drawable.pause_noti);
                        getPosition();
                        // resumePlayback requests audio focus again and sets playState back to
                        // playingState.
                        resumePlayback();
                        if (foreground) {
                            notificationManager.notify(notificationId, notification);
                        }

                        extras = intent.getExtras();

                        // inform the app of the change
                        Intent broadcastIntent = new Intent("change_pause");
                        broadcastIntent.putExtra("state", "pause");
                        if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                            // Instruct the widget manager to update the widget
                            appWidgetManager.updateAppWidget(appWidgetIds, widgetViews);
                        } else {
                            Intent widgetIntent = new Intent(MusicService.this, MusicAppWidgetProvider.class);
                            widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                            Bundle widgetExtras = new Bundle();
                            widgetExtras.putString("pause", "pause");
                            widgetIntent.putExtras(widgetExtras);
                            sendBroadcast(widgetIntent);
                        }
                        sendBroadcast(broadcastIntent);
                    }
                    // The session is updated after either branch, so external controllers see the
                    // new state.
                    updateSessionState();
                } else if (act.equalsIgnoreCase("forward")) {
                    // manualSkip makes playNext wrap past the last track and stops the next
                    // updateNotification from rebuilding the views.
                    manualSkip = true;
                    extras = intent.getExtras();
                    playNext();
                } else if (act.equalsIgnoreCase("previous")) {
                    manualSkip = true;

                    extras = intent.getExtras();
                    playPrevious();
                } else if (act.equalsIgnoreCase("end")) {
                    // End pauses playback, resets the play buttons, leaves the foreground and
                    // stops the service; the widget update below uses every widget id of the
                    // provider.
                    try {
                        listener.onPaused();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.err, Toast.LENGTH_SHORT).show();
                        s.a(e);
                    }
                    bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                    smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                    widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                    Intent broadcastIntent = new Intent("change_pause");
                    broadcastIntent.putExtra("state", "play");
                    sendBroadcast(broadcastIntent);
                    pausePlayback();
                    Intent widgetIntent = new Intent(MusicService.this, MusicAppWidgetProvider.class);
                    widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    Bundle widgetExtras = new Bundle();
                    widgetExtras.putString("pause", "play");
                    widgetIntent.putExtras(widgetExtras);
                    sendBroadcast(widgetIntent);
                    stopForeground(true);
                    stopSelf();
                    foreground = false;

                    /* Reset widget UI */
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                            new ComponentName(MusicService.this, MusicAppWidgetProvider.class));
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetIds, widgetViews);
                } else if (act.equalsIgnoreCase("app")) {
                    // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                    // service context.
                    Intent im = new Intent(MusicService.this, MainActivity.class);
                    im.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(im);
                }
            }

        };
        IntentFilter filter_actions = new IntentFilter();
        filter_actions.addAction("pause");
        filter_actions.addAction("forward");
        filter_actions.addAction("previous");
        filter_actions.addAction("end");
        filter_actions.addAction("app");
        // Registered for the five control actions and unregistered in onDestroy.
        registerReceiver(controlReceiver, filter_actions);
  /*
   * Receives headset disconnects
   */
        noisyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Fires when audio output is about to move to the speaker, for example when a
                // headset is unplugged; it pauses only if the player is playing.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    if (isPlaying()) {
                        pausePlayback();

                        // bigViews is checked before all three views are used together.
                        if (bigViews != null) {
                            bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                            smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                            widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                            if (foreground) {
                                notificationManager.notify(notificationId, notification);
                            }
                        }
                        // 0 is neither playingState nor pausedState, and updateNotification shows
                        // the play icon for it.
                        playState = 0;
                        try {
                            listener.onPaused();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                            s.a(e);
                        }
                    }
                }
            }
        };
        IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, noisyFilter);
  /*
   * Receives an incoming call and pauses playback
   */
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Pauses on every 'incoming_call' broadcast, whether or not anything is playing.
                if (bigViews != null) {
                    bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                    smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                    widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                    if (foreground) {
                        notificationManager.notify(notificationId, notification);
                    }
                }
                playState = 0;
                pausePlayback();
                try {
                    listener.onPaused();
                } catch (Exception e) {
                    s.a(e);
                }
            }
        };
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("incoming_call");
        registerReceiver(callReceiver, callFilter);

        phStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Both ringing and answered calls send 'incoming_call', which callReceiver
                // handles; a return to idle does not resume playback.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Intent i = new Intent("incoming_call");
                    sendBroadcast(i);
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Intent i = new Intent("incoming_call");
                    sendBroadcast(i);
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The null check skips call handling when no telephony service is returned.
        if (mgr != null) {
            mgr.listen(phStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    // Transient losses and ducking are only logged, and playback continues.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // On a permanent loss, focus is given up and, unless playback is already
                        // paused, the same 'pause' broadcast the notification button sends pauses
                        // playback through controlReceiver.
                        audioManager.abandonAudioFocus(focusListener);
                        if (!paused) {
                            Intent intent = new Intent("pause");
                            intent.putExtra("button", "pause");
                            sendBroadcast(intent);
                        }
                        Log.e(TAG, "AUDIOFOCUS_LOSS");
                        break;
                    // Focus gains are only logged; nothing here resumes playback.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Log.i(TAG, "AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        Log.i(TAG, "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                        break;
                }
            }
        };
    }
}
