/*
 * Runs the now-playing screen on top of MusicService. onCreate records the song id in the static
 * currentSongId, then binds and starts the service. setupSongViews fills the title, artist,
 * duration, album art, timeline and button states for one id from SongInfo and the service's
 * flags, and attaches the click listeners. The activity listens for "callback" broadcasts only
 * between onResume and onPause. Once updateTimeline runs, it repeats through progressUpdater until
 * onDestroy removes it.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.services.MusicService;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

public class SongActivity extends AbstractActivity {

    /**
     * Static and tied to the main looper, so postToMainThread works without an instance and every
     * instance shares one queue.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the last id outlives this activity; onCreate replaces it only when the intent
     * carries an "id" extra.
     */
    static String currentSongId = "0.0";
    public final int stateA = 1;
    public final int stateB = 2;
    public final int stateC = 0;
    MusicService musicService;
    SeekBar timeline;
    TextView playButton;
    int lastPosition;
    int lastDuration;
    boolean wasPlaying = false;
    boolean autoPlay = true;
    public boolean isLooping = false;
    public boolean pendingSeek = false;
    /**
     * updateTimeline posts this back onto the timeline view, so once started it repeats every 1000
     * ms until onDestroy removes it. Each extra call to updateTimeline starts another loop.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateTimeline();
        }
    };
    private Intent serviceIntent;
    /**
     * Built at field initialisation with this activity, so the connection can reach the activity's
     * members once bound.
     */
    private ServiceConnection serviceConnection = new SongServiceConnection(SongActivity.this);
    private BroadcastReceiver playbackReceiver;

    /**
     * Always queues r, even when called from the main thread, so r runs later rather than inline.
     */
    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public void updateTimeline() {

        // The label is looked up again on every tick and handed to TimeLabelUpdater, which is
        // posted to the main thread.
        final TextView mTextField = (TextView) findViewById(R.id.time);

        postToMainThread(new TimeLabelUpdater(this,mTextField));
        // Posting through the timeline view requires setupSongViews to have set timeline first;
        // onDestroy removes callbacks from the same view.
        timeline.postDelayed(progressUpdater, 1000);

    }

    /**
     * Expects musicService to be set: the third play-state branch, repeat and shuffle read it
     * without a null check. id must parse as a long.
     */
    public void setupSongViews(String id) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_song);
        playButton = (TextView) findViewById(R.id.header_parallax_media_play);
        TextView nextButton = (TextView) findViewById(R.id.header_parallax_media_next);
        TextView prev_button = (TextView) findViewById(R.id.header_parallax_media_previous);
        final TextView repeatButton = (TextView) findViewById(R.id.header_parallax_media_repeat);
        final TextView shuffleButton = (TextView) findViewById(R.id.header_parallax_media_shuffle);
        TextView time = (TextView) findViewById(R.id.time);
        ImageView mainImg = (ImageView) findViewById(R.id.main_img);
        TextView song_name = (TextView) findViewById(R.id.song_title);
        TextView artist = (TextView) findViewById(R.id.song_artist);
        TextView duration = (TextView) findViewById(R.id.duration);

        timeline = (SeekBar) findViewById(R.id.timeline);
        // The timeline's max is the song duration from SongInfo, so seek positions use the same
        // units as the duration.
        timeline.setMax(Integer.parseInt(SongInfo.getDuration(Long.parseLong(id), this)));
        timeline.setOnSeekBarChangeListener(new TimelineSeekListener(this));
        time.setText("0:00");
        song_name.setText(SongInfo.getTitle(Long.parseLong(id), this));
        artist.setText(SongInfo.getArtist(Long.parseLong(id), this));
        duration.setText(SongInfo.formatDuration(SongInfo.getDuration(Long.parseLong(id), this)));
        AlbumArtLoader albumArtLoader = new AlbumArtLoader(this, mainImg, ll);
        albumArtLoader.execute(Long.parseLong(id));

        // A pending start counts as playing: it shows the pause icon and clears startPending, so
        // the next refresh reflects the service's real state.
        if (musicService != null && musicService.isPlaying() && !musicService.startPending) {
            playButton.setText("{zmdi-pause-circle-outline}");
        } else if (musicService != null && !musicService.startPending) {
            playButton.setText("{zmdi-play-circle-outline}");
        } else if (musicService.startPending) {
            playButton.setText("{zmdi-pause-circle-outline}");
            musicService.startPending = false;
        }
        // repeatMode 1 shows repeat-one and 2 shows repeat; any other value keeps the current icon
        // and only greys it.
        if (musicService.repeatMode == 1) {
            repeatButton.setText("{zmdi-repeat-one}");
        } else if (musicService.repeatMode == 2) {
            repeatButton.setText("{zmdi-repeat}");
        } else {
            repeatButton.setTextColor(Color.GRAY);
        }
        if (musicService.shuffle) {
            shuffleButton.setTextColor(Color.WHITE);
        } else {
            shuffleButton.setTextColor(Color.GRAY);
        }

        if (pendingSeek) {
            pendingSeek = false;
        }

        // Each listener gets this activity; repeat and shuffle also get their button so they can
        // restyle it.
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        prev_button.setOnClickListener(new PreviousClickListener(this));
        repeatButton.setOnClickListener(new RepeatClickListener(this, repeatButton));
        shuffleButton.setOnClickListener(new ShuffleClickListener(this, shuffleButton));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        // use the song id passed in the intent, if any
        Intent intent = getIntent();
        if (intent.hasExtra("id")) {
            currentSongId = intent.getStringExtra("id");
        }

        serviceIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service for the binding, and startService keeps it running
        // after onDestroy unbinds.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        startService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_song, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unbindService(serviceConnection);
        // timeline is null if setupSongViews never ran; removing progressUpdater here ends the
        // update loop.
        if (timeline != null) {
            timeline.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with onResume, which registers a new receiver each time.
        unregisterReceiver(playbackReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        playbackReceiver = new PlaybackBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("callback");
        registerReceiver(playbackReceiver, filter);

        // Refreshes the play icon on return, since playback may have changed while paused.
        if (musicService != null && musicService.isPlaying()) {
            playButton.setText("{zmdi-pause-circle-outline}");
        } else if (musicService != null) {
            playButton.setText("{zmdi-play-circle-outline}");
        }
    }



}
