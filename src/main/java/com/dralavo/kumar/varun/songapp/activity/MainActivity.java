/*
 * Runs the music player's main screen: it hosts the library fragments, binds to MusicService and
 * drives a sliding panel that is either a one-row mini player (collapsed) or a full now-playing
 * screen (expanded). Data flows from the service's playlist through playTrack, which fills the
 * mini player, loads the album art into albumBitmap and starts playback when needed, then through
 * updateNowPlaying, which blurs that bitmap for the expanded background, starts ArtworkTask and
 * wires the transport controls. playTrack must therefore run before updateNowPlaying for the same
 * index, and both expect the service to be bound. Service callbacks (onTrackChanged, onPaused,
 * onResumed) and user actions keep four places in step: the mini icon, the expanded pause button,
 * the notification views and the home-screen widget. Overlay screens go into queue_replace with a
 * back-stack entry, and onBackPressed pops them before it unwinds nested tab navigation.
 */
package com.dralavo.kumar.varun.songapp.activity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.s;
import com.dralavo.kumar.varun.songapp.adapters.SuggestionsAdapter;
import com.dralavo.kumar.varun.songapp.favorites.FavoritesStore;
import com.dralavo.kumar.varun.songapp.fragments.AboutFragment;
import com.dralavo.kumar.varun.songapp.fragments.AlbumsFragment;
import com.dralavo.kumar.varun.songapp.fragments.ArtistDetailFragment;
import com.dralavo.kumar.varun.songapp.fragments.ArtistsFragment;
import com.dralavo.kumar.varun.songapp.fragments.EqualizerFragment;
import com.dralavo.kumar.varun.songapp.fragments.FaqFragment;
import com.dralavo.kumar.varun.songapp.fragments.FragmentHolder;
import com.dralavo.kumar.varun.songapp.fragments.GenresFragment;
import com.dralavo.kumar.varun.songapp.fragments.MainFragment;
import com.dralavo.kumar.varun.songapp.fragments.PlaylistFragment;
import com.dralavo.kumar.varun.songapp.fragments.QueueFragment;
import com.dralavo.kumar.varun.songapp.fragments.SearchFragment;
import com.dralavo.kumar.varun.songapp.fragments.SettingsFragment;
import com.dralavo.kumar.varun.songapp.fragments.TracksFragment;
import com.dralavo.kumar.varun.songapp.fragments.WhatsNewFragment;
import com.dralavo.kumar.varun.songapp.helpers.OnSwipeTouchListener;
import com.dralavo.kumar.varun.songapp.helpers.SongLibrary;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.dralavo.kumar.varun.songapp.utils.PlaceholderArt;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.dralavo.kumar.varun.songapp.receivers.MusicAppWidgetProvider;
import com.dralavo.kumar.varun.songapp.services.MusicService;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.wave.music.player.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * Acts as ServiceProvider through getService, as the tracks list callback through
 * notifyListChanged, as the service's playback listener through onTrackChanged, onPaused and
 * onResumed, and as the sliding panel's listener, whose onPanelSlide picks the collapsed or
 * expanded layout.
 */
public class MainActivity extends AppCompatActivity implements ServiceProvider, TracksFragment.Callbacks, MusicService.PlaybackListener, SlidingUpPanelLayout.PanelSlideListener {

    private SimpleCursorAdapter searchAdapter;
    /**
     * Created with no cursor in onCreate and attached to the search view in onCreateOptionsMenu.
     */
    private SuggestionsAdapter suggestionsAdapter;
    LinearLayout parentLayout;

    /**
     * Album-art content URI built in playTrack from the current song's album id; ArtworkTask
     * decodes it a second time on a background thread.
     */
    Uri albumArtUri;
    Bitmap previousArt;
    /**
     * Set by ArtworkTask to a 30dp square thumbnail; the task's constructor resets it to null
     * before each run.
     */
    Bitmap scaledArt;

    /**
     * Loaded once in onCreate from SongLibrary.
     */
    public List<Song> songs;
    public boolean serviceBound = false;
    /**
     * Null until onServiceConnected runs. Most click handlers and callbacks below read it without
     * a null check, so they expect the binding to be complete by the time the user can reach them.
     */
    public MusicService musicService;
    /**
     * Used by applyCollapsedLayout as the status bar colour only while statusBarCustom is true;
     * otherwise the theme colour from PlaybackStore wins.
     */
    public int statusBarColor;
    /**
     * Last progress reported by the seek bar, including changes made by updateProgress; it is sent
     * to the service only when the user releases the thumb.
     */
    private int seekPosition;
    ImageView mainArt;
    public SlidingUpPanelLayout slidingPanel;
    SearchView searchView;
    MenuItem searchItem;
    TextView titleText;
    TextView timeText;
    private SeekBar timeline;
    TextView artistText;
    LinearLayout playerLayout;
    LinearLayout pausePanel;
    LinearLayout visualizerButton;
    LinearLayout queueButton;
    private TextView playPauseIcon = null;
    /**
     * Full-size art for the current track, decoded in playTrack (placeholder on failure).
     * updateNowPlaying blurs it for the expanded background, and ArtworkTask in mode 1 hands it to
     * the service.
     */
    Bitmap albumBitmap;
    ImageView pauseButton;
    ImageView shuffleIcon;
    ImageView repeatIcon;
    /**
     * Millibel bounds taken from getBandLevelRange; restoreBandLevels maps stored slider values
     * into this range.
     */
    int minBandLevel;
    int maxBandLevel;
    LinearLayout backContainer;
    /**
     * Created with the activity and placed in parent_container by onCreate; back navigation reuses
     * its toolbar and title view, and notifyListChanged uses its adapter.
     */
    MainFragment mainFragment = new MainFragment();
    /**
     * Read only by the search focus listener, where the value 1 schedules the panel to collapse
     * after focus is lost.
     */
    public int viewState = 0;
    /**
     * Both effects are created in initEqualizer and released in onDestroy; null means creation
     * failed, and the equalizer menu entries check this before opening EqualizerFragment.
     */
    public Equalizer equalizer = null;
    public BassBoost bassBoost = null;
    /**
     * Output of applyBlurredBackground. Its dominant colour tints the status bar when the panel is
     * expanded and becomes the service's background colour in ArtworkTask.
     */
    Bitmap blurredArt;
    boolean hasTrack = true;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Re-posted by updateProgress on the seek bar every 1000 ms, which forms a one-second polling
     * loop; the seek listener removes it while the user drags.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * 1 after the panel finishes expanding and 0 after it collapses; being static it can be read
     * without a reference to this activity.
     */
    public static int panelExpanded;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    private BroadcastReceiver panelReceiver;
    View panelOutline;

    /**
     * Runs on every successful bind from onResume. It adopts the service's playlist, and if the
     * service is playing or paused it redraws the player for the service's current track index.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            MusicService.LocalBinder binder = (MusicService.LocalBinder) iBinder;
            musicService = binder.getService();
            // A service without a playlist leaves the activity's own list in place.
            if (musicService.playlist != null) {
                playlist = musicService.playlist;
            }
            serviceBound = true;
            // playState 0 keeps playTrack from restarting audio: its start condition is (not
            // playing and not paused) or playState 1, and here the service is playing or paused,
            // so only the views are refreshed.
            if (musicService.isPlaying() || musicService.paused) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                playTrack(musicService.trackIndex, 0);
                // The index is passed as text because updateNowPlaying parses it from a string,
                // the same form onTrackChanged receives.
                updateNowPlaying(musicService.trackIndex + "", 0);
            }
            // The listener is attached last so callbacks arrive only after the panel has been
            // drawn for the current track.
            musicService.setListener(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Mirror of musicService.playlist, replaced on every playTrack call; the index arguments of
     * addToFavorites, shareTrack, showTrackInfo and showPlaylistPicker all index into it.
     */
    private List<Song> playlist = new ArrayList<>();

    /**
     * Tracks whether a fragment has set statusBarColor; back navigation resets it to false so the
     * theme colour returns.
     */
    public boolean statusBarCustom = false;
    /**
     * Applied to the search menu item by onPrepareOptionsMenu; code that changes it calls
     * invalidateOptionsMenu so the menu is rebuilt.
     */
    public boolean searchVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        s.a(this, "YOUR_API_KEY");
        // PlaybackStore is initialised before any theme-id or status-bar lookups, which playTrack,
        // applyCollapsedLayout and onBackPressed make.
        PlaybackStore.getInstance().init(this);
        setContentView(R.layout.activity_main);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The banner stays in whatever visibility the layout gives it until the listener below
        // decides: shown on a successful load, removed from layout on failure.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Preloads the first interstitial so isLoaded can already be true the first time the
        // visualizer button is tapped.
        loadInterstitial();

        // After an interstitial is dismissed, the next one is requested and the visualizer opens,
        // so the ad sits between the tap and VisualizerActivity.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
                Intent intent = new Intent(MainActivity.this, VisualizerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // isNewVersionFirstRun sets its flag on the first call, so this overlay appears on one
        // launch only.
        if(isNewVersionFirstRun()){
            new ShowcaseView.Builder(this, true)
                    .setTarget(Target.NONE)
                                    .setContentTitle(R.string.note)
                    .setContentText(R.string.whats_new_message)
                    .setStyle(R.style.CustomShowcaseTheme1)
                    .hideOnTouchOutside()
                    .build();
        }
        if (isFirstRun()) {
            // Both calls are made only for their side effect of setting their flags. On a fresh
            // install this keeps the theme alert in the else branch from appearing later and makes
            // the data-reset check in onDestroy return false.
            shouldForceClearData();
            shouldShowThemeAlert();
            new ShowcaseView.Builder(this, true)
                    .setTarget(Target.NONE)
                    .setContentTitle(R.string.note)
                    .setContentText(R.string.long_press_message)
                    .setStyle(R.style.CustomShowcaseTheme)
                    .hideOnTouchOutside()
                    .build();
        } else if(shouldShowThemeAlert()) {

            // Both buttons cancel the dialog after their s.a call; neither changes any preference
            // here.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

// Add the buttons
            builder.setMessage("Some theme changes introduced in the last version might not be working properly, if you updated the app. If you did a fresh install then please ignore this." +
                    "This problem will be fixed when you restart the app or try to change the theme for the first time." +
                    "Your preferences will be reset. Really sorry for the inconvenience.")
                    .setCancelable(true)
            .setPositiveButton("Not a problem, I understand :)", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    s.a("Love pressed");
                    dialog.cancel();
                }
            })
            .setNegativeButton("Very angry, this should not happen again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    s.a("Hate pressed");
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
        // If the failure happens after the Equalizer was constructed, for example while restoring
        // stored levels, equalizer stays non-null and the menus will still open the equalizer
        // screen.
        try {
            initEqualizer();
        } catch (Exception exp) {
            Snackbar.make(findViewById(R.id.queue_replace), R.string.eq_init_failed, Snackbar.LENGTH_LONG).show();
            s.a(exp);
        }
        parentLayout = (LinearLayout) findViewById(R.id.parent);

        // The adapter maps the cursor columns cityName and artist onto the title and subtitle
        // views of listentry.
        String[] from = new String[]{"cityName", "artist"};
        int[] to = new int[]{R.id.title_text, R.id.sub_text};
        searchAdapter = new SimpleCursorAdapter(this,
                R.layout.listentry,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        suggestionsAdapter = new SuggestionsAdapter(this, null);

        songs = SongLibrary.getInstance(this).getAllSongs();
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The panel starts hidden and is shown (collapsed) only once a track is drawn. Its height
        // is 51dp converted to pixels, for example 153 px at a display density of 3.0.
        if (slidingPanel != null) {
            slidingPanel.setPanelSlideListener(this);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            slidingPanel.setPanelHeight((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 51, getResources()
                            .getDisplayMetrics()));
            // Dragging the mini-player row moves the panel, and a tap on it expands the panel
            // fully.
            slidingPanel.setDragView(R.id.parent);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The main fragment is the root of parent_container; search results later replace it with
        // a back-stack entry.
        ft.replace(R.id.parent_container, mainFragment);
        ft.commit();
        // Handles the show_panel broadcast, whose pos extra is the track index as text. Text that
        // isn't a number, a missing service or playlist, or an index outside the playlist is
        // ignored. Otherwise the panel collapses and playTrack runs with playState 1, which forces
        // playback. For example, pos 3 with a five-track playlist plays index 3, while 7 or abc
        // does nothing.
        panelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("show_panel".equalsIgnoreCase(intent.getAction())) {
                    String extra = intent.getStringExtra("pos");
                    int pos;
                    try {
                        pos = Integer.parseInt(extra);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (musicService == null || musicService.playlist == null
                            || pos < 0 || pos >= musicService.playlist.size()) {
                        return;
                    }
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    playTrack(pos, 1);
                    updateNowPlaying(extra, 1);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_panel");
        registerReceiver(panelReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rate-dialog rules: at least 1 day since install, at least 3 launches and 2 days between
        // reminders after the user picks later. Debug is off, so the real conditions apply.
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int i) {
                        // The button listener only logs the index of the button pressed.
                        Log.d(MainActivity.class.getName(), Integer.toString(i));
                    }
                })
                .monitor();
        // Shows the dialog only when the thresholds configured above are met.
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Audio session 0 attaches both effects to the global output mix rather than to one player's
     * session, at priority 0. The enabled state is stored as a string, so only "true" in any
     * letter case enables it. If the Equalizer constructor throws, equalizer stays null, and the
     * menus show the init-failed message instead of opening the equalizer.
     * A device without bass boost leaves bassBoost null.
     */
    private void initEqualizer() {
        equalizer = new Equalizer(0, 0);
        try {
            bassBoost = new BassBoost(0, 0);
        } catch (RuntimeException e) {
            // no bass boost on this device: bassBoost stays null and its controls are hidden
        }
        equalizer.setEnabled(Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(this).getString("EQ_CHECKED", "false")));
        short[] bandRange = equalizer.getBandLevelRange();
        minBandLevel = bandRange[0];
        maxBandLevel = bandRange[1];
        restoreBandLevels();
    }

    /**
     * Stored levels are a comma-separated list of slider values on a 0 to 30 scale, mapped
     * linearly onto the device range. With a range of -1500 to 1500, 15 gives 15*3000/30-1500 = 0,
     * 30 gives 1500 and 7 gives 700-1500 = -800. Multiplying before dividing keeps the integer
     * result exact for these values. Only the first five values are read. A shorter list or a
     * non-number throws, and initEqualizer's caller turns that into the init-failed snackbar.
     */
    private void restoreBandLevels() {
        SharedPreferences preferences = getSharedPreferences("EQUALISER", MODE_PRIVATE);
        String currentLevels = preferences.getString("LEVELS", null);
        if (currentLevels != null) {
            String[] individualLevels = currentLevels.split(",");
            for (int i = 0; i < 5; i++) {
                int newLevel = Integer.parseInt(individualLevels[i]) * (maxBandLevel - minBandLevel) / 30 + minBandLevel;
                equalizer.setBandLevel((short) i, (short) newLevel);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent playIntent = new Intent(this, MusicService.class);
        // Binding happens on every resume, so onServiceConnected re-runs and redraws the player
        // whenever the activity returns to the foreground.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        // Starting the service as well as binding it means the service is not stopped when
        // onDestroy unbinds, so playback can outlive the activity.
        startService(playIntent);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A cancelled result shows the artwork-update error. Any other result is forwarded only to
        // the first fragment in the manager's list.
        if (resultCode != Activity.RESULT_CANCELED) {
            super.onActivityResult(reqCode, resultCode, data);
            Iterator<Fragment> i = getSupportFragmentManager().getFragments().iterator();
            if (i.hasNext()) {
                Fragment fragment = i.next();
                fragment.onActivityResult(reqCode, resultCode, data);
            }
        } else {
            Toast.makeText(this, R.string.err_updating_artwork, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the mini player for an index in the service's playlist and starts that track only
     * when needed. It is synchronized because service callbacks, the panel broadcast and the
     * service connection can all call it. An index at or beyond the playlist size does nothing.
     * playState 1 forces playback; 0 only redraws unless the service is idle.
     */
    public synchronized void playTrack(final int index, int playState) {
        // Re-attaches this activity as listener in case onDestroy of an earlier instance cleared
        // it.
        if (musicService != null && musicService.getListener() == null) {
            musicService.setListener(this);
        }
        playlist = musicService.playlist;
        if (index < playlist.size()) {
            long currSong = playlist.get(index).getId();
            // An id of 0 marks a song whose media-store id is unknown, so it is looked up from the
            // file path. If that fails a toast is shown and the id stays 0, which is still written
            // back below.
            if (currSong == 0) {
                try {
                    if (playlist.get(index).getPath() != null) {
                        currSong = SongInfo.getSongIdFromPath(this, playlist.get(index).getPath());
                    } else {
                        currSong = SongInfo.getSongIdFromPath(this, SongInfo.getPath(currSong, this));
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.err_laoding_track, Toast.LENGTH_SHORT).show();
                }
            }
            playlist.get(index).setId(currSong);
            // Trace: service paused with playState 0 leaves playback alone; playState 1 restarts
            // at this index. While manualSkip is set a next or previous skip is already under way,
            // so the activity doesn't start a second track.
            if ((!musicService.isPlaying() && !musicService.paused) || playState == 1) {
                if (!musicService.manualSkip) {
                    musicService.setTrackIndex(index);
                    musicService.playTrack();
                }
            }
            // The mini-player views are looked up on every call and kept in fields, so the layout
            // methods and callbacks can reach them. Those methods null-check the fields because
            // they may run before the first playTrack.
            playerLayout = (LinearLayout) findViewById(R.id.parent);
            playerLayout.setBackground(null);
            pausePanel = (LinearLayout) findViewById(R.id.pause_panel);
            queueButton = (LinearLayout) findViewById(R.id.queue);
            visualizerButton = (LinearLayout) findViewById(R.id.visualizer);
            playPauseIcon = (TextView) findViewById(R.id.header_parallax_media_play1);
            mainArt = (ImageView) findViewById(R.id.main_img1);
            titleText = (TextView) findViewById(R.id.song_title1);
            artistText = (TextView) findViewById(R.id.song_artist1);
            backContainer = (LinearLayout) findViewById(R.id.back_container);
            panelOutline = findViewById(R.id.panel_outerline);
            // The album id is appended to the media-store album-art URI; for example, album id 42
            // gives the URI ending in albumart/42.
            albumArtUri = ContentUris.withAppendedId(Uri
                    .parse("content://media/external/audio/albumart"), playlist
                    .get(index).getAlbumId());
            // getBitmap throws IOException when the album has no readable art, and the catch
            // substitutes the theme's placeholder drawable.
            try {
                albumBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                        albumArtUri);
            } catch (IOException e) {
                e.printStackTrace();
                albumBitmap = BitmapFactory.decodeResource(getResources(), new PlaceholderArt().getResource(PlaybackStore.getInstance().getThemeId()));
            }
            // Matches the view layout to the current panel state, because this method can run
            // while the panel is open.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                applyExpandedLayout();
            } else {
                applyCollapsedLayout();
            }
            titleText.setText(SongInfo.getTitle(currSong, this));
            artistText.setText(SongInfo.getArtist(currSong, this));
            // When no bitmap was produced, Picasso loads the URI at 100 by 100 pixels, with the
            // theme placeholder shown until it loads.
            if (albumBitmap != null) {
                mainArt.setImageBitmap(albumBitmap);
            } else {
                Picasso.with(this).load(albumArtUri).resize(100, 100).placeholder(new PlaceholderArt().getResource(PlaybackStore.getInstance().getThemeId())).into(mainArt);
            }
            // These listeners are set again on every call so they capture the current index.
            backContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
            // The same control does two jobs. When the panel is collapsed it toggles playback.
            // When it is expanded, where applyExpandedLayout has turned its icon into the overflow
            // glyph, it opens the track menu. Menu items are matched by comparing titles with
            // string resources.
            pausePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        togglePlayPause();
                        musicService.updateSessionState();
                    } else {
                        PopupMenu popup = new PopupMenu(MainActivity.this, pausePanel);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_play, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getResources().getString(R.string.equalizer))) {
                                    if (equalizer != null) {
                                        showEqualizer();
                                    } else {
                                        Snackbar.make(findViewById(R.id.queue_replace), R.string.eq_init_failed, Snackbar.LENGTH_SHORT).show();
                                    }
                                } else if (item.getTitle().equals(getResources().getString(R.string.add_to_playlist))) {
                                    addToPlaylist(index);
                                } else if (item.getTitle().equals(getResources().getString(R.string.add_to_fav))) {
                                    addToFavorites(index);
                                } else if (item.getTitle().equals(getResources().getString(R.string.track_info))) {
                                    showTrackInfo(index);
                                } else if (item.getTitle().equals(getResources().getString(R.string.share))) {
                                    shareTrack(index);
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                }
            });
            // The queue opens only on the expanded screen. commitAllowingStateLoss lets the
            // transaction go through even after the state is saved, at the cost of not restoring
            // it.
            queueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing() && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        QueueFragment queueFragment = new QueueFragment();
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.queue_replace, queueFragment);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                }
            });
            // A tap opens VisualizerActivity directly unless a loaded interstitial is due; in that
            // case the ad's close listener opens the visualizer.
            visualizerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing()){
                        // Because of the &&, shouldShowBigAd, and with it the counter, is
                        // evaluated only when interstitialAd.isLoaded() is true.
                        if(interstitialAd.isLoaded() && shouldShowBigAd()){
                            interstitialAd.show();
                        }else {
                            Intent intent = new Intent(MainActivity.this, VisualizerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Alternates a stored counter so that every second tap with a loaded ad shows it. Trace: count
     * 0 is stored as 1 and returns false; count 1 is stored as 0 and returns true. Any other
     * stored value returns true and is left unchanged.
     */
    private boolean shouldShowBigAd() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int bigAdCount = prefs.getInt("BigAddCount", 0);
        boolean shouldShow = false;
        if(bigAdCount == 0){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("BigAddCount", 1);
            editor.apply();
        }else if(bigAdCount == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("BigAddCount", 0);
            editor.apply();
            shouldShow = true;
        }else {
            shouldShow = true;
        }
        return shouldShow;
    }

    /**
     * Opens the equalizer over the player with a back-stack entry so onBackPressed can pop it.
     * Unlike the menu entry it does not check equalizer for null; the popup menu checks that
     * before calling it.
     */
    public void showEqualizer() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment equalizerFragment = new EqualizerFragment();
        equalizerFragment.setArguments(null);
        ft.replace(R.id.queue_replace, equalizerFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void addToPlaylist(int index) {
        showPlaylistPicker(index);
    }

    public void showTrackInfo(int index) {
        buildTrackInfoDialog(index);
    }

    /**
     * The id comes from the local playlist at the captured index, so the entry now at that
     * position is the one added.
     */
    public void addToFavorites(int index) {
        long songId = playlist.get(index).getId();
        FavoritesStore.getInstance(this).addFavorite(songId);
        Snackbar.make(findViewById(R.id.queue_replace), R.string.added_to_fav, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shares the file behind the song's path as a file URI through the system chooser; the MIME
     * type is always audio/mp3 whatever the file format.
     */
    public void shareTrack(int index) {
        Intent share = new Intent(Intent.ACTION_SEND);
        String filename = playlist.get(index).getPath();
        File file = new File(filename);
        Uri contentUri = Uri.fromFile(file);
        share.setType("audio/mp3");
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_audio_via)));
    }

    /**
     * Switches the panel views to the expanded screen: mini art, title, artist and outline are
     * hidden, while back, queue and visualizer are shown. The play glyph becomes the overflow
     * glyph at 25sp, which is why other methods set play or pause text only when the panel is not
     * expanded. Every view is null-checked because this runs from onPanelSlide before playTrack
     * may have looked them up.
     */
    public void applyExpandedLayout() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.parent_container);
        // An open search action view is collapsed so it does not stay over the expanded player.
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).menu.getItem(((SearchFragment) fragment).searchItemIndex).collapseActionView();
        }
        if (playerLayout != null) {
            playerLayout.setBackground(null);
        }
        if (mainArt != null) {
            mainArt.setVisibility(View.GONE);
        }
        if (backContainer != null) {
            backContainer.setVisibility(View.VISIBLE);
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (artistText != null) {
            artistText.setVisibility(View.GONE);
        }
        if (panelOutline != null) {
            panelOutline.setVisibility(View.GONE);
        }
        if (queueButton != null) {
            queueButton.setVisibility(View.VISIBLE);
        }
        if (visualizerButton != null) {
            visualizerButton.setVisibility(View.VISIBLE);
        }
        if (playPauseIcon != null) {
            playPauseIcon.setText("{zmdi-more-vert}");
            playPauseIcon.setTextSize(25);
        }
    }

    /**
     * Restores the mini-player views and sets the status bar to the theme colour, or to
     * statusBarColor when a fragment has set statusBarCustom.
     */
    public void applyCollapsedLayout() {
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
        }
        if (artistText != null) {
            artistText.setVisibility(View.VISIBLE);
        }
        if (mainArt != null) {
            mainArt.setVisibility(View.VISIBLE);
        }
        if (backContainer != null) {
            backContainer.setVisibility(View.GONE);
        }
        if (queueButton != null) {
            queueButton.setVisibility(View.INVISIBLE);
        }
        if (visualizerButton != null) {
            visualizerButton.setVisibility(View.INVISIBLE);
        }
        if (panelOutline != null) {
            panelOutline.setVisibility(View.VISIBLE);
        }
        // setStatusBarColor exists from API 21; the system only paints the colour when the window
        // draws system-bar backgrounds and the status bar is not translucent, hence the two flag
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (!statusBarCustom) {
                    window.setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
                } else {
                    window.setStatusBarColor(statusBarColor);
                }
        }
        // The try also covers the case where the service is not bound yet, since
        // musicService.paused is read without a null check.
        try {
            if (playPauseIcon != null) {
                playPauseIcon.setTextSize(40);

                if (musicService.paused) {
                    playPauseIcon.setText("{zmdi-play}");
                } else {
                    playPauseIcon.setText("{zmdi-pause}");
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.err_laoding_track, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips playback based on the service's isPlaying state and mirrors the result in four places:
     * the expanded pause button, the mini icon (only while collapsed), the notification views and
     * the home-screen widget. pauseButton must already have been set by updateNowPlaying. Only
     * bigViews is null-checked; the small and widget views are updated under the same check.
     */
    public void togglePlayPause() {
        if (musicService != null && musicService.isPlaying()) {
            pauseButton.setImageResource(R.drawable.play);
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                playPauseIcon.setText("{zmdi-play}");
            }
            musicService.playState = 0;
            musicService.pausePlayback();
            if (musicService.bigViews != null) {
                musicService.bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                musicService.smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                musicService.widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                Intent widgetIntent = new Intent(this, MusicAppWidgetProvider.class);
                widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                Bundle widgetExtras = new Bundle();
                // The extra names the icon the widget should now show, play when paused and pause
                // when playing.
                widgetExtras.putString("pause", "play");
                widgetIntent.putExtras(widgetExtras);
                sendBroadcast(widgetIntent);
                // The notification is re-posted only while the service is in the foreground;
                // otherwise the changed RemoteViews wait for the next notification update.
                if (musicService.foreground) {
                    musicService.notificationManager.notify(1, musicService.notification);
                }
            }
        } else {
            pauseButton.setImageResource(R.drawable.pause);
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                playPauseIcon.setText("{zmdi-pause}");
            }
            musicService.resumePlayback();
            // Restarts the one-second progress loop after resuming.
            updateProgress();
            if (musicService.bigViews != null) {
                musicService.bigViews.setImageViewResource(R.id.pause, R.drawable.pause_noti);
                musicService.smallViews.setImageViewResource(R.id.pause1, R.drawable.pause_noti);
                musicService.widgetViews.setImageViewResource(R.id.pause2, R.drawable.pause_noti);
                Intent widgetIntent = new Intent(this, MusicAppWidgetProvider.class);
                widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                Bundle widgetExtras = new Bundle();
                widgetExtras.putString("pause", "pause");
                widgetIntent.putExtras(widgetExtras);
                sendBroadcast(widgetIntent);
                if (musicService.foreground) {
                    musicService.notificationManager.notify(1, musicService.notification);
                }
            }
            musicService.playState = 1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private int currentSeconds;

    /**
     * Draws the expanded now-playing screen for a position given as text and wires its controls.
     * An empty playlist or a position past the end does nothing; text that isn't a number throws.
     * The background is blurred from albumBitmap, so playTrack must already have loaded the art
     * for this track.
     */
    synchronized public void updateNowPlaying(String trackPos, int playState) {
        if (playlist.size() > 0 && Integer.parseInt(trackPos) <= playlist.size() - 1) {
            long songId = playlist.get(Integer.parseInt(trackPos)).getId();
            LinearLayout activityLayout = (LinearLayout) findViewById(R.id.activity_song);
            ImageView activityArt = (ImageView) findViewById(R.id.main_img);
            applyBlurredBackground(albumBitmap, activityLayout);
            // Mode 1 makes ArtworkTask return the full-size art and pass it to the service, which
            // then refreshes colours, session state and the notification.
            new ArtworkTask(activityArt, activityLayout, 1).execute();
            pauseButton = (ImageView) findViewById(R.id.pause_activity);
            shuffleIcon = (ImageView) findViewById(R.id.shuffle);
            repeatIcon = (ImageView) findViewById(R.id.repeat);
            LinearLayout pauseLayout = (LinearLayout) findViewById(R.id.play_layout);
            LinearLayout shuffleLayout = (LinearLayout) findViewById(R.id.shuffle_button);
            LinearLayout repeatLayout = (LinearLayout) findViewById(R.id.repeat_button);
            LinearLayout forwardLayout = (LinearLayout) findViewById(R.id.forward);
            LinearLayout previousLayout = (LinearLayout) findViewById(R.id.previous);
            timeText = (TextView) findViewById(R.id.time);
            TextView activitySongTitle = (TextView) findViewById(R.id.song_title);
            TextView activityArtistTitle = (TextView) findViewById(R.id.song_artist);
            final TextView activityDuration = (TextView) findViewById(R.id.duration);
            timeline = (SeekBar) findViewById(R.id.timeline);
            if (timeline != null) {
                timeline.getProgressDrawable().setColorFilter(
                        new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            }
            // The duration string is parsed as the seek bar's maximum in the same unit as
            // musicService.getPosition(), which updateProgress divides by 1000 for seconds. When
            // the duration is unknown, the maximum is 0.
            String duration = SongInfo.getDuration(songId, this);
            if (duration != null) {
                timeline.setMax(Integer.parseInt(duration));
            } else {
                timeline.setMax(0);
            }
            // Dragging stops the progress loop so the thumb isn't pulled back under the finger. On
            // release the service seeks to the last recorded position and the loop restarts.
            timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    seekPosition = i;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    timeline.removeCallbacks(progressRunnable);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    timeline.removeCallbacks(progressRunnable);
                    musicService.seekTo(seekPosition);
                    updateProgress();
                }
            });
            timeText.setText("0:00");
            if (activitySongTitle != null) {
                activitySongTitle.setText(SongInfo.getTitle(songId, this));
            }
            if (activityArtistTitle != null) {
                activityArtistTitle.setText(SongInfo.getArtist(songId, this));
            }
            if (duration != null) {
                if (activityDuration != null) {
                    activityDuration.setText(SongInfo.formatDuration(duration));
                }
            }
            // The pause icon is shown when playback was forced, the service is playing, it has
            // just completed a track and moved on, or a manual skip is in progress. For example,
            // after a natural end completed is true, so the next track shows pause; the flag is
            // cleared further down.
            if (playState == 1 || ((musicService != null && musicService.isPlaying())
                    || musicService.completed || musicService.manualSkip)) {
                pauseButton.setImageResource(R.drawable.pause);
                if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    playPauseIcon.setText("{zmdi-pause}");
                }
                if (musicService.bigViews != null) {
                    musicService.bigViews.setImageViewResource(R.id.pause, R.drawable.pause_noti);
                    musicService.smallViews.setImageViewResource(R.id.pause1, R.drawable.pause_noti);
                    musicService.widgetViews.setImageViewResource(R.id.pause2, R.drawable.pause_noti);
                }
                musicService.playState = 1;
            } else {
                pauseButton.setImageResource(R.drawable.play);
                if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    playPauseIcon.setText("{zmdi-play}");
                }
                if (musicService.bigViews != null) {
                    musicService.bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                    musicService.smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                    musicService.widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                }
                musicService.playState = 0;
            }
            hasTrack = true;
            // Repeat modes, as the toggle below shows: 0 is off, 1 repeats one track and 2 repeats
            // the whole list.
            if (musicService.repeatMode == 1) {
                repeatIcon.setImageResource(R.drawable.rone);
            } else if (musicService.repeatMode == 2) {
                repeatIcon.setImageResource(R.drawable.rep);
            } else {
                repeatIcon.setImageResource(R.drawable.rgray);
            }
            if (musicService.shuffle) {
                shuffleIcon.setImageResource(R.drawable.arrows);
            } else {
                shuffleIcon.setImageResource(R.drawable.shuffle_grey);
            }
            // Clears the service's paused flag once this screen is drawn; onServiceConnected and
            // playTrack read it before this point.
            if (musicService.paused) {
                musicService.paused = false;
            }
            pauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePlayPause();
                    musicService.updateSessionState();
                }

            });
            // manualSkip works as a debounce: while it is set, further forward or back taps are
            // ignored.
            forwardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!musicService.manualSkip) {
                        musicService.manualSkip = true;
                        musicService.playNext();
                    }
                }
            });
            previousLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!musicService.manualSkip) {
                        musicService.manualSkip = true;
                        musicService.playPrevious();
                    }
                }
            });
            // Each tap cycles the repeat mode 0 to 2, 2 to 1, and 1 back to 0 (off, all, one,
            // off). The snackbar is moved to the top by changing gravity in its layout params,
            // which are cast to FrameLayout.LayoutParams.
            repeatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (musicService.repeatMode == 2) {
                        musicService.repeatMode = 1;
                        repeatIcon.setImageResource(R.drawable.rone);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.queue_replace), R.string.repeat_one, Snackbar.LENGTH_LONG);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        snackbar.getView().setLayoutParams(params);
                        snackbar.show();
                    } else if (musicService.repeatMode == 0) {
                        musicService.repeatMode = 2;
                        repeatIcon.setImageResource(R.drawable.rep);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.queue_replace), R.string.repeat_all, Snackbar.LENGTH_LONG);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        snackbar.getView().setLayoutParams(params);
                        snackbar.show();
                    } else {
                        musicService.repeatMode = 0;
                        repeatIcon.setImageResource(R.drawable.rgray);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.queue_replace), R.string.repeat_off, Snackbar.LENGTH_LONG);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        snackbar.getView().setLayoutParams(params);
                        snackbar.show();
                    }
                }
            });
            shuffleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon and message follow the service's shuffle state after the toggle,
                    // not before it.
                    musicService.toggleShuffle();

                    if (musicService.shuffle) {
                        shuffleIcon.setImageResource(R.drawable.arrows);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.queue_replace), R.string.shuffle_on, Snackbar.LENGTH_LONG);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        snackbar.getView().setLayoutParams(params);
                        snackbar.show();
                    } else {
                        shuffleIcon.setImageResource(R.drawable.shuffle_grey);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.queue_replace), R.string.shuffle_off, Snackbar.LENGTH_LONG);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        snackbar.getView().setLayoutParams(params);
                        snackbar.show();
                    }
                }
            });
            serviceBound = true;
            // Starts the progress loop for the newly drawn track.
            updateProgress();

            // Resets completed after the icon decision above has used it.
            musicService.completed = false;
            LinearLayout swipablelayout = (LinearLayout) findViewById(R.id.swipable_area);
            // Swipes on this area do the same as the forward and previous buttons, behind the same
            // manualSkip guard.
            swipablelayout.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {

                @Override
                public void onSwipeForward() {
                    if (!musicService.manualSkip) {
                        musicService.manualSkip = true;
                        musicService.playNext();
                    }
                }

                @Override
                public void onSwipeBack() {
                    if (!musicService.manualSkip) {
                        musicService.manualSkip = true;
                        musicService.playPrevious();
                    }
                }
            });
            updateQueueSelection();
        }
    }

    /**
     * Reads the service position in milliseconds and shows it on the seek bar and in the time
     * text, then schedules itself again after one second. The view update runs on the UI thread
     * because service callbacks may call this from elsewhere. Example: 83500 ms sets progress
     * 83500 and 83 seconds, which formatSeconds turns into the shown time.
     */
    public synchronized void updateProgress() {
        final TextView tempTimeText = (TextView) findViewById(R.id.time);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeline.setProgress(musicService.getPosition());
                currentSeconds = musicService.getPosition() / 1000;
                if (tempTimeText != null) {
                    tempTimeText.setText(SongInfo.formatSeconds(currentSeconds + ""));
                }
            }
        });
        timeline.postDelayed(progressRunnable, 1000);
    }

    /**
     * Back presses are handled in a fixed order. Any overlay in queue_replace (equalizer, queue,
     * about, settings, what's new, FAQ) is popped first. Next, an expanded panel collapses. Then a
     * search screen steps back. Otherwise nested tab navigation is unwound, and only when nothing
     * was popped does the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        Fragment parentFrag;
        if (getSupportFragmentManager().findFragmentById(R.id.queue_replace) instanceof EqualizerFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().findFragmentById(R.id.queue_replace) instanceof QueueFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().findFragmentById(R.id.queue_replace) instanceof AboutFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().findFragmentById(R.id.queue_replace) instanceof SettingsFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().findFragmentById(R.id.queue_replace) instanceof WhatsNewFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().findFragmentById(R.id.queue_replace) instanceof FaqFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (parentLayout != null) {
                parentLayout.setVisibility(View.VISIBLE);
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if ((parentFrag = getSupportFragmentManager().findFragmentById(R.id.parent_container)) instanceof SearchFragment) {
            // A nested result inside the search screen is popped, and the search action view at
            // menu position 5 is re-expanded with the previous query. Otherwise the search screen
            // itself is popped and the status bar returns to the theme colour.
            if (((SearchFragment) parentFrag).getChildFragmentManager().findFragmentById(R.id.search_layout) != null) {
                ((SearchFragment) parentFrag).getChildFragmentManager().popBackStack();
                ((SearchFragment) parentFrag).menu.getItem(5).expandActionView();
                ((SearchFragment) parentFrag).searchView.setQuery(((SearchFragment) parentFrag).query, false);
            } else {
                getSupportFragmentManager().popBackStack();
                statusBarCustom = false;
            }
        } else {
            // Counts pops made inside nested fragment managers; it stays 0 when no tab had
            // anything to pop.
            int toPop = 0;
            FragmentManager fm = getSupportFragmentManager();

            // The tab bar is made visible again before unwinding, since inner screens may have
            // hidden it.
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof MainFragment) {
                    if (((MainFragment) frag).tabBar != null) {
                        ((MainFragment) frag).tabBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Walks the visible top-level fragments and their child tabs. Each child with its own
            // back-stack entries is popped one level, and toPop is increased for each pop.
            for (Fragment frag : fm.getFragments()) {
                if (frag != null) {
                    if (frag.isVisible()) {
                        FragmentManager childFm1 = frag.getChildFragmentManager();
                        if (childFm1 != null && childFm1.getFragments() != null && childFm1.getFragments().size() > 0)
                            for (Fragment frag1 : childFm1.getFragments()) {
                                if (frag1.getChildFragmentManager().getBackStackEntryCount() > 0) {
                                    // The artists tab nests one level deeper: an artist detail
                                    // fragment whose children at positions 0, 1 and 2 may have
                                    // their own back stacks. The first such child found is popped.
                                    // If it is an albums list the artist header is shown again,
                                    // and the status bar returns to the theme colour.
                                    if (frag1 instanceof ArtistsFragment) {
                                        for (Fragment frag2 : frag1.getChildFragmentManager().getFragments()) {
                                            if (frag2.getChildFragmentManager().getFragments() != null && frag2.getChildFragmentManager().getFragments().size() > 0 && frag2.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().getBackStackEntryCount() > 0) {
                                                frag2.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().popBackStack();
                                                toPop++;

                                                if (frag2.getChildFragmentManager().getFragments().get(0) instanceof AlbumsFragment) {
                                                    ((ArtistDetailFragment) frag2).headerView.setVisibility(View.VISIBLE);
                                                }
                                                statusBarCustom = false;
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    Window window = this.getWindow();
                                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                    window.setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
                                                }
                                            } else if (frag2.getChildFragmentManager().getFragments() != null && frag2.getChildFragmentManager().getFragments().size() > 1 && frag2.getChildFragmentManager().getFragments().get(1).getChildFragmentManager().getBackStackEntryCount() > 0) {
                                                frag2.getChildFragmentManager().getFragments().get(1).getChildFragmentManager().popBackStack();
                                                toPop++;

                                                if (frag2.getChildFragmentManager().getFragments().get(1) instanceof AlbumsFragment) {
                                                    ((ArtistDetailFragment) frag2).headerView.setVisibility(View.VISIBLE);
                                                }
                                                statusBarCustom = false;
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    Window window = this.getWindow();
                                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                    window.setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
                                                }
                                            } else if (frag2.getChildFragmentManager().getFragments() != null && frag2.getChildFragmentManager().getFragments().size() > 2 && frag2.getChildFragmentManager().getFragments().get(2).getChildFragmentManager().getBackStackEntryCount() > 0) {
                                                frag2.getChildFragmentManager().getFragments().get(2).getChildFragmentManager().popBackStack();
                                                toPop++;

                                                // At the third child position, popping back to
                                                // albums also hides the main fragment's toolbar,
                                                // reached through two parent links.
                                                if (frag2.getChildFragmentManager().getFragments().get(2) instanceof AlbumsFragment) {
                                                    ((ArtistDetailFragment) frag2).headerView.setVisibility(View.VISIBLE);
                                                    ((MainFragment) frag2.getParentFragment().getParentFragment()).toolbar.setVisibility(View.GONE);
                                                }
                                                statusBarCustom = false;
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    Window window = this.getWindow();
                                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                    window.setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
                                                }
                                            } else if (frag1.getChildFragmentManager().getBackStackEntryCount() > 0) {
                                                frag1.getChildFragmentManager().popBackStack();
                                                toPop++;

                                                searchVisible = true;
                                                setSupportActionBar(mainFragment.toolbar);
                                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                                getSupportActionBar().setDisplayShowHomeEnabled(false);
                                                invalidateOptionsMenu();
                                            }
                                        }
                                        mainFragment.titleView.setText(R.string.title_artists);
                                    } else {
                                        // For the other tabs the title is set to match the tab
                                        // being unwound, and the albums tab also restores the
                                        // theme status-bar colour.
                                        if (frag1 instanceof AlbumsFragment) {
                                            statusBarCustom = false;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Window window = this.getWindow();
                                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                                window.setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
                                            }
                                            mainFragment.titleView.setText(R.string.title_albums);
                                        }
                                        if (frag1 instanceof PlaylistFragment) {
                                            mainFragment.titleView.setText(R.string.title_playlist);
                                        }
                                        if (frag1 instanceof GenresFragment) {
                                            mainFragment.titleView.setText(R.string.title_genres);
                                        }
                                        frag1.getChildFragmentManager().popBackStack();
                                        toPop++;
                                    }
                                }
                                // Genres and playlist tabs always bring the search item back,
                                // whether or not anything was popped.
                                if (frag1 instanceof GenresFragment || frag1 instanceof PlaylistFragment) {
                                    searchVisible = true;
                                    invalidateOptionsMenu();
                                }
                            }
                    }
                }
            }
            // Nothing popped means there was no inner navigation left, so the platform's default
            // back handling runs.
            if (toPop <= 0) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Inflates the main menu and attaches a click listener to each item. Overlay screens go into
     * queue_replace with a back-stack entry so onBackPressed pops them. The search view is set up
     * last.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchItem = menu.findItem(R.id.action_search);

        MenuItem eqMenuItem = menu.findItem(R.id.equaliser);

        eqMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A null equalizer means initEqualizer failed, so a snackbar is shown instead of
                // an equalizer screen with nothing behind it.
                if(equalizer != null) {
                    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    Fragment equalizerFragment = new EqualizerFragment();
                    equalizerFragment.setArguments(null);
                    ft.replace(R.id.queue_replace, equalizerFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    Snackbar.make(findViewById(R.id.queue_replace), R.string.eq_init_failed, Snackbar.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        MenuItem settingsMenuItem = menu.findItem(R.id.settings);

        settingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                Fragment settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(null);
                ft.replace(R.id.queue_replace, settingsFragment);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            }
        });


        MenuItem shareMenuItem = menu.findItem(R.id.share);

        shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Shares plain text naming the app with its store listing through ACTION_SEND; the
                // receiving app decides what to do with it.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id=com.wave.music.player");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                return true;
            }
        });

        MenuItem sleepMenuItem = menu.findItem(R.id.sleep_timer);

        sleepMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSleepTimerDialog();
                return true;
            }
        });

        MenuItem rateMenuItem = menu.findItem(R.id.rate);

        rateMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the app's store page through a market URI.
                Intent rateMyApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wave.music.player"));
                startActivity(rateMyApp);
                return true;
            }
        });

        MenuItem faqItem = menu.findItem(R.id.faq);

        faqItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                Fragment faqFragment = new FaqFragment();
                faqFragment.setArguments(null);
                ft.replace(R.id.queue_replace, faqFragment);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            }
        });

        MenuItem aboutItem = menu.findItem(R.id.about);

        aboutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                Fragment aboutFragment = new AboutFragment();
                aboutFragment.setArguments(null);
                ft.replace(R.id.queue_replace, aboutFragment);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            }
        });

        MenuItem newMenuItem = menu.findItem(R.id.whatsnew);

        newMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                Fragment whatsnewFragment = new WhatsNewFragment();
                whatsnewFragment.setArguments(null);
                ft.replace(R.id.queue_replace, whatsnewFragment);
                ft.addToBackStack(null);
                ft.commit();
                return true;
            }
        });

        MenuItem gopro = menu.findItem(R.id.goPro);

        gopro.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent goPro = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wave.music.player.pro"));
                startActivity(goPro);
                return true;
            }
        });

        // searchItem must be set before this line, and onPrepareOptionsMenu also relies on it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves submission to the SearchView's default handling with the
                // searchable configuration set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Only an empty query opens a SearchFragment in parent_container, with a
                // back-stack entry; non-empty text does nothing here except clear focus.
                if (query.length() == 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment searchDialog = new SearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("query_string", query);
                    searchDialog.setArguments(bundle);
                    ft.replace(R.id.parent_container, searchDialog);
                    ft.addToBackStack(null);
                    ft.commit();
                }
                searchView.clearFocus();
                return true;
            }

        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            // When the search field loses focus, viewState is 1 and collapseOnFocusLoss is set,
            // the panel collapses after 1.5 seconds and the flag is cleared, so this happens once
            // per arming.
            public void onFocusChange(View view, boolean queryTextFocused) {
                if (!queryTextFocused && collapseOnFocusLoss) {
                    if (viewState == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                collapseOnFocusLoss = false;
                            }
                        }, 1500);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown or invalidated, so toggling searchVisible and calling
        // invalidateOptionsMenu hides or shows search.
        if (searchVisible) {
            searchItem.setVisible(true);
        } else {
            searchItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Schedules a one-shot pause after the entered hours, minutes and seconds, but only while
     * music is playing and all three fields are filled.
     */
    private void showSleepTimerDialog() {
        View dialogView = View.inflate(this, R.layout.timer_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.show();
        final EditText hourBox = (EditText) dialogView.findViewById(R.id.hour);
        final EditText minBox = (EditText) dialogView.findViewById(R.id.min);
        final EditText secBox = (EditText) dialogView.findViewById(R.id.sec);
        Button setBtn = (Button) dialogView.findViewById(R.id.start);
        Button reset = (Button) dialogView.findViewById(R.id.reset);
        setBtn.setOnClickListener(new View.OnClickListener() {
            long delayTime;

            public void onClick(View arg0) {
                if (musicService.isPlaying()) {
                    if (!hourBox.getText().toString().equals("")
                            && !minBox.getText().toString().equals("")
                            && !secBox.getText().toString().equals("")) {
                        // Delay in seconds is hours*3600 + minutes*60 + seconds; for example 1, 30
                        // and 0 give 5400 seconds, posted as 5,400,000 ms.
                        delayTime = (Long.parseLong(hourBox.getText().toString()) * 3600)
                                + (Long.parseLong(minBox.getText().toString()) * 60)
                                + (Long.parseLong(secBox.getText().toString()));
                        Toast.makeText(getApplicationContext(),
                                R.string.timer_started, Toast.LENGTH_SHORT)
                                .show();
                        // Cancels any earlier timer first, so only the most recent one stays
                        // pending.
                        sleepHandler.removeCallbacksAndMessages(null);
                        sleepHandler.postDelayed(new Runnable() {
                            public void run() {
                                // On expiry the timer calls togglePlayPause, which pauses if the
                                // service is playing at that moment.
                                togglePlayPause();
                                Toast.makeText(getApplicationContext(),
                                        R.string.timer_ended,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, delayTime * 1000);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.field_error,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.song_not_playing, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Reset only refills the fields with 00; it does not cancel a running timer.
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hourBox.setText("00");
                minBox.setText("00");
                secBox.setText("00");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the settings item and the home arrow act as a back press; returning false lets the
        // framework continue its own handling.
        switch (item.getItemId()) {
            case R.id.action_settings:
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    /**
     * Arms the delayed panel collapse in the search focus listener; that listener clears it after
     * collapsing.
     */
    boolean collapseOnFocusLoss = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One-time reset of the app's data, guarded by a preference flag
        if (shouldForceClearData()) {
            // clearApplicationUserData exists only from API 19, so on older devices no reset
            // happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((ActivityManager)getSystemService(ACTIVITY_SERVICE))
                        .clearApplicationUserData();
            }
        }
        // Teardown order: stop receiving panel broadcasts, detach the service's listener so it
        // stops calling this activity, unbind, then release both audio effects.
        unregisterReceiver(panelReceiver);
        if(musicService != null) {
            musicService.setListener(null);
        }
        unbindService(serviceConnection);
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        // Drops the static fragment holder so it no longer refers to this activity's fragments.
        FragmentHolder.instance = null;

    }
    /**
     * Returns null until the service connection has completed.
     */
    @Override
    public MusicService getService() {
        return musicService;
    }
    /**
     * Created when the activity is constructed on the main thread, so sleep-timer callbacks run on
     * the UI thread.
     */
    Handler sleepHandler = new Handler();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        int[] location = new int[2];
        findViewById(R.id.parent).getLocationOnScreen(location);
        if (location[1] < 400) {
            applyExpandedLayout();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(SongInfo.getDominantColor(blurredArt));
            }
        } else {
            applyCollapsedLayout();
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        panelExpanded = 0;
    }

    @Override
    public void onPanelExpanded(View panel) {
        panelExpanded = 1;
    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }

    /**
     * Called by the tracks fragment when its data changes; refreshes the main fragment's list.
     */
    @Override
    public void notifyListChanged() {
        mainFragment.adapter.notifyDataSetChanged();
    }
    /**
     * Highlights the current track when the queue screen is showing. When it isn't, the cast or
     * the null fragment throws and the exception is ignored.
     */
    public void updateQueueSelection() {
        try {
            ((QueueFragment) getSupportFragmentManager().findFragmentById(R.id.queue_replace)).queueAdapter.setCurrentPosition(musicService.trackIndex);
        }catch (Exception exp){
        }
    }

    @Override
    public void onTrackChanged(String trackPos) {
        if(trackPos.equalsIgnoreCase("")){
            timeText.setText("0:00");
            // Playback is paused 250 ms later rather than at once; the UI resets below happen
            // immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    musicService.pausePlayback();
                }
            }, 250);
            // Progress is zeroed directly and again on the UI thread, since this callback can
            // arrive from the service.
            timeline.setProgress(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeline.setProgress(0);
                    currentSeconds = 0;
                }
            });
            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && playPauseIcon != null) {
                playPauseIcon.setText("{zmdi-play}");
            }
            if(pauseButton != null) {
                pauseButton.setImageResource(R.drawable.play);
            }
            if (musicService.bigViews != null) {
                musicService.bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                musicService.smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                musicService.widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                Intent widgetIntent = new Intent(this, MusicAppWidgetProvider.class);
                widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                Bundle widgetExtras = new Bundle();
                widgetExtras.putString("pause", "play");
                widgetIntent.putExtras(widgetExtras);
                sendBroadcast(widgetIntent);
                if (musicService.foreground) {
                    musicService.notificationManager.notify(1, musicService.notification);
                }
            }
        }else {
            // Marks a track change before redrawing; updateNowPlaying sets hasTrack back to true.
            hasTrack = false;
            playTrack(Integer.parseInt(trackPos), 0);
            updateNowPlaying(trackPos, 0);
        }
    }

    @Override
    public void onPaused() {
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && playPauseIcon != null) {
            playPauseIcon.setText("{zmdi-play}");
        }
        if(pauseButton != null) {
            pauseButton.setImageResource(R.drawable.play);
        }
    }

    @Override
    public void onResumed() {
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED && playPauseIcon != null) {
            playPauseIcon.setText("{zmdi-pause}");
        }
        if(pauseButton != null) {
            pauseButton.setImageResource(R.drawable.pause);
        }
    }

    /**
     * Blurs the album art for the expanded background. The art is scaled to 20 percent and blurred
     * with radius 20, then copied into a mutable ARGB bitmap stored in blurredArt. After layout,
     * when the view's size is known, a new layout-sized bitmap is drawn over it at half opacity
     * (alpha 127 of 255) and the result becomes the background. Any failure, for example a null
     * bitmap, shows a generic error snackbar.
     */
    private void applyBlurredBackground(Bitmap albumBitmap, final LinearLayout activityLayout) {
        try {
            float scaleFactor = 0.2f;
            int radius = 20;
            Bitmap scaledBackground = SongInfo.blur(albumBitmap, scaleFactor, radius);
            blurredArt = Bitmap.createBitmap(scaledBackground.getWidth(), scaledBackground.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(blurredArt);
            canvas.drawBitmap(scaledBackground, 0, 0, null);
            final Paint p = new Paint();
            p.setAlpha(127);
            activityLayout.post(new Runnable() {
                public void run() {
                    canvas.drawBitmap(Bitmap.createBitmap(activityLayout.getWidth(),
                                    activityLayout.getHeight(), Bitmap.Config.RGB_565),
                            0, 0, p);
                    BitmapDrawable background = new BitmapDrawable(getResources(), blurredArt);
                    activityLayout.setBackground(background);
                }
            });
        } catch (Exception e) {
            Snackbar.make(findViewById(R.id.queue_replace), R.string.err, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the track-info dialog in code as label and value rows that start as na. Title, artist
     * and album come from the Song object when present, otherwise from SongInfo by id. Genre and
     * year are read from the file's tag.
     */
    private void buildTrackInfoDialog(int index) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault))
                .create();
        ScrollView sv = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        sv.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleLabel = new TextView(this);
        titleLabel.setText(R.string.title);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setPadding(60, 60, 30, 0);
        layout.addView(titleLabel);
        TextView titleValue = new TextView(this);
        titleValue.setText("na");
        titleValue.setTextColor(Color.WHITE);
        titleValue.setPadding(60, 30, 60, 0);
        layout.addView(titleValue);
        TextView albumLabel = new TextView(this);
        albumLabel.setText(R.string.album);
        albumLabel.setTextColor(Color.WHITE);
        albumLabel.setPadding(60, 60, 30, 0);
        layout.addView(albumLabel);
        TextView albumValue = new TextView(this);
        albumValue.setText("na");
        albumValue.setTextColor(Color.WHITE);
        albumValue.setPadding(60, 30, 60, 0);
        layout.addView(albumValue);
        TextView artistLabel = new TextView(this);
        artistLabel.setText(R.string.artist);
        artistLabel.setTextColor(Color.WHITE);
        artistLabel.setPadding(60, 60, 30, 0);
        layout.addView(artistLabel);
        TextView artistValue = new TextView(this);
        artistValue.setText("na");
        artistValue.setTextColor(Color.WHITE);
        artistValue.setPadding(60, 30, 60, 0);
        layout.addView(artistValue);
        TextView genreLabel = new TextView(this);
        genreLabel.setText(R.string.genre);
        genreLabel.setTextColor(Color.WHITE);
        genreLabel.setPadding(60, 60, 30, 0);
        layout.addView(genreLabel);
        TextView genreValue = new TextView(this);
        genreValue.setText("na");
        genreValue.setTextColor(Color.WHITE);
        genreValue.setPadding(60, 30, 60, 0);
        layout.addView(genreValue);
        TextView yearLabel = new TextView(this);
        yearLabel.setText(R.string.year);
        yearLabel.setTextColor(Color.WHITE);
        yearLabel.setPadding(60, 60, 30, 0);
        layout.addView(yearLabel);
        TextView yearValue = new TextView(this);
        yearValue.setText("na");
        yearValue.setTextColor(Color.WHITE);
        yearValue.setPadding(60, 30, 60, 0);
        layout.addView(yearValue);
        TextView durationLabel = new TextView(this);
        durationLabel.setText(R.string.duration);
        durationLabel.setTextColor(Color.WHITE);
        durationLabel.setPadding(60, 60, 30, 0);
        layout.addView(durationLabel);
        TextView durationValue = new TextView(this);
        durationValue.setText("na");
        durationValue.setTextColor(Color.WHITE);
        durationValue.setPadding(60, 30, 60, 80);
        layout.addView(durationValue);
        titleValue.setTextSize(12);
        titleLabel.setTextSize(15);
        albumValue.setTextSize(12);
        artistValue.setTextSize(12);
        artistLabel.setTextSize(15);
        genreLabel.setTextSize(15);
        albumLabel.setTextSize(15);
        genreValue.setTextSize(12);
        yearLabel.setTextSize(15);
        yearValue.setTextSize(12);
        durationLabel.setTextSize(15);
        durationValue.setTextSize(12);
        Song song = playlist.get(index);
        long currSong = song.getId();
        AudioFile f = null;
        // Any read failure leaves f null, so genre keeps na and year falls back to SongInfo.
        try {
            f = AudioFileIO.read(new File(song.getPath()));
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }
        Tag tag = null;
        if (f != null) {
            tag = f.getTag();
        }
        titleValue.setText(song.getTitle() == null ? SongInfo.getTitle(currSong, this) : song.getTitle());
        artistValue.setText(song.getArtist() == null ? SongInfo.getArtist(currSong, this) : song.getArtist());
        albumValue.setText(song.getAlbum() == null ? SongInfo.getAlbum(currSong, this) : song.getAlbum());
        if (tag != null) {
            genreValue.setText(tag.getFirst(FieldKey.GENRE));
        }
        // Prefers the year stored in the file's tag and falls back to the media-store value when
        // the tag is missing or has no year.
        yearValue.setText(tag != null && tag.getFirst(FieldKey.YEAR) != null ? tag.getFirst(FieldKey.YEAR) : SongInfo.getYear(currSong, this));
        durationValue.setText(SongInfo.formatDuration(SongInfo.getDuration(currSong, this) + ""));
        dialog.setCancelable(true);
        dialog.setTitle(playlist.get(index).getTitle());
        dialog.setView(sv);
        dialog.show();
    }

    /**
     * Playlist id to name, filled by showPlaylistPicker and never cleared; getPlaylistId searches
     * it by name.
     */
    Map<Long, String> playlistNames = new HashMap<>();

    /**
     * Lists every media-store playlist, sorted by name, under a first entry that creates a new
     * playlist. Each row's tag is its position. Example: playlists Rock and Chill become Create,
     * Chill, Rock with tags 0, 1 and 2; tapping tag 2 looks up Rock's id and adds the song. The
     * first row gets 60 px top padding and the last 60 px bottom padding, others 30 px.
     */
    private void showPlaylistPicker(final int index) {
        final ArrayList<String> names = new ArrayList<>();
        final ContentResolver resolver = getContentResolver();
        final Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(playlistUri, new String[]{"*"}, null, null, null);
        // The do-while runs only when the cursor has rows, so an empty result leaves just the
        // create entry.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                names.add(name);
                playlistNames.put(cursor.getLong(cursor.getColumnIndex("_id")), name);
            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Collections.sort(names);
        names.add(0, getResources().getString(R.string.create_playlist));
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault))
                .create();
        ScrollView sv = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        sv.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        int iter = 0;
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            int padUpper;
            int padLower;
            if (iter == 0) {
                padUpper = 60;
                padLower = 30;
            } else if (iter == names.size() - 1) {
                padUpper = 30;
                padLower = 60;
            } else {
                padUpper = 30;
                padLower = 30;
            }
            TextView entry = new TextView(this);
            entry.setText(name);
            entry.setTextColor(Color.WHITE);
            entry.setPadding(60, padUpper, 60, padLower);
            layout.addView(entry);
            entry.setTag(iter);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is an Integer, so equals(0) compares against the autoboxed 0 and is
                    // true only for the create row.
                    if (view.getTag().equals(0)) {
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_DeviceDefault));
                        final EditText input = new EditText(MainActivity.this);
                        builder.setMessage(getResources().getString(R.string.enter_playlist_name));
                        builder.setTitle(getResources().getString(R.string.enter_playlist_name));
                        builder.setView(input);
                        builder.setPositiveButton(getResources().getString(R.string.create), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Inserts a playlist row with the typed name and current time,
                                // then re-queries and takes the last row of the unsorted result as
                                // the one just created. The song is added to it, and an open
                                // PlaylistFragment inside the main fragment is updated in place.
                                final String name = input.getText().toString();
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Audio.Playlists.NAME, name);
                                values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
                                values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
                                resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                                Cursor cursor = resolver.query(playlistUri, new String[]{"*"}, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToLast()) {
                                        final String savedName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                                        playlistNames.put(cursor.getLong(cursor.getColumnIndex("_id")), savedName);
                                        SongInfo.addToPlaylist(getContentResolver(), (int)playlist.get(index).getId(), cursor.getLong(cursor.getColumnIndex("_id")));
                                        for(Fragment frg : ((MainFragment) getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager().getFragments()){
                                            if(frg instanceof PlaylistFragment){
                                                ((PlaylistFragment) frg).playlistAdapter.add(name);
                                                ((PlaylistFragment) frg).playlistNames.put(cursor.getLong(cursor.getColumnIndex("_id")), savedName);
                                                ((PlaylistFragment) frg).playlistAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                    cursor.close();
                                }
                            }

                        });
                        builder.show();
                    } else {
                        // Looks up the id by name, so with duplicate names whichever entry the map
                        // yields first receives the song, and an unknown name gives 0.
                        long playlistId = getPlaylistId(names.get((Integer) view.getTag()));
                        SongInfo.addToPlaylist(getContentResolver(), (int)playlist.get(index).getId(), playlistId);
                    }
                    // The picker closes after either choice; the create dialog is separate and
                    // stays open.
                    dialog.dismiss();
                }
            });
            iter++;

        }
        dialog.setTitle(getResources().getString(R.string.select_playlist));
        dialog.setView(sv);
        dialog.show();
    }

    /**
     * Linear scan of playlistNames by value; returns 0 when no name matches.
     */
    public long getPlaylistId(String pName) {
        long pId = 0;
        for(Map.Entry<Long, String> entry : playlistNames.entrySet()){
            if(entry.getValue().equals(pName)){
                pId = entry.getKey();
                break;
            }
        }
        return pId;
    }

    /**
     * Returns true only on the first call per install: it reads the flag, sets it and returns the
     * old value negated. The next three methods follow the same pattern with their own keys in
     * this activity's private preferences, so each call has a side effect, and a second call
     * returns false.
     */
    private boolean isFirstRun() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("RanBefore", true);
            editor.apply();
        }
        return !ranBefore;
    }

    private boolean isNewVersionFirstRun() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("New2.010", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("New2.010", true);
            editor.apply();
        }
        return !ranBefore;
    }

    private boolean shouldForceClearData() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("force_clear_data", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("force_clear_data", true);
            editor.apply();
        }
        return !ranBefore;
    }

    private boolean shouldShowThemeAlert() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean("alert_shown", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("alert_shown", true);
            editor.apply();
        }
        return !ranBefore;
    }

    /**
     * Decodes the current album art off the UI thread and then applies it on the UI thread,
     * updating the image, service colours, session state and the notification. execute() passes no
     * ids, and the art is read from the albumArtUri field instead.
     */
    class ArtworkTask extends AsyncTask<Long, Void, Bitmap> {
        private final WeakReference<ImageView> imageRef;
        int mode;
        private LinearLayout layoutRef;

        /**
         * Resets the shared art fields when the task is created, before background work begins.
         */
        public ArtworkTask(ImageView view, LinearLayout layout, int mode) {
            imageRef = new WeakReference<>(view);
            this.layoutRef = layout;
            this.mode = mode;
            scaledArt = null;
            previousArt = null;
        }

        protected Bitmap decodeArtwork(Long... songIds) {
            Bitmap art = null;
            // Both thumbnail sides are 30dp, so the scaled art is square; at density 2.0 that is
            // 60 by 60 px.
            float artSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            float conWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            try {
                Bitmap tempAlbumBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                        albumArtUri);
                // A null bitmap from the media store is replaced with the theme placeholder before
                // scaling.
                if(tempAlbumBitmap == null){
                    tempAlbumBitmap = BitmapFactory.decodeResource(getResources(), new PlaceholderArt().getResource(PlaybackStore.getInstance().getThemeId()));
                }
                scaledArt = Bitmap.createScaledBitmap(tempAlbumBitmap,
                        (int)artSize, (int)conWidth, true);
            } catch (Exception e) {
                // On failure the shared albumBitmap field is overwritten with the placeholder from
                // this background thread, so mode 1 then passes the placeholder to the service.
                try {
                    albumBitmap = BitmapFactory.decodeResource(getResources(), new PlaceholderArt().getResource(PlaybackStore.getInstance().getThemeId()));
                    scaledArt = Bitmap.createScaledBitmap(albumBitmap,
                            (int)artSize, (int)conWidth, true);
                }catch(Exception exp){
                    exp.printStackTrace();
                    albumBitmap = BitmapFactory.decodeResource(getResources(), new PlaceholderArt().getResource(PlaybackStore.getInstance().getThemeId()));
                    scaledArt = Bitmap.createScaledBitmap(albumBitmap,
                            (int)artSize, (int)conWidth, true);
                }
            }
            // Mode 1 returns the full-size art and gives it to the service; any other mode returns
            // the 30dp thumbnail.
            if (mode == 1) {
                musicService.setAlbumArt(albumBitmap);
                art = albumBitmap;
            } else {
                art = scaledArt;
            }
            return art;
        }

        protected Bitmap doInBackground(Long... songIds) {
            return decodeArtwork(songIds);
        }

        /**
         * Runs from onPostExecute on the UI thread and does nothing when decoding gave no bitmap
         * or the image view has been collected.
         */
        protected void applyArtwork(Bitmap result) {
            if (result != null) {
                ImageView imageView = imageRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                    // blurredArt was produced by applyBlurredBackground before this task started,
                    // so the service's background colour follows the blurred art.
                    int bgColor = SongInfo.getDominantColor(blurredArt);
                    musicService.backgroundColor = bgColor;
                    // When the service has reached the end of the list, the stop path of
                    // onTrackChanged runs and the flag is cleared. About 600 ms later, once the
                    // delayed pause has happened, the service is marked paused and the
                    // notification and widget switch to the play icon.
                    if (musicService.reachedEnd) {
                        onTrackChanged("");
                        musicService.reachedEnd = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                musicService.paused = true;

                                if (musicService.bigViews != null) {
                                    musicService.bigViews.setImageViewResource(R.id.pause, R.drawable.play_noti);
                                    musicService.smallViews.setImageViewResource(R.id.pause1, R.drawable.play_noti);
                                    musicService.widgetViews.setImageViewResource(R.id.pause2, R.drawable.play_noti);
                                    Intent widgetIntent = new Intent(MainActivity.this, MusicAppWidgetProvider.class);
                                    widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                    Bundle widgetExtras = new Bundle();
                                    widgetExtras.putString("pause", "play");
                                    widgetIntent.putExtras(widgetExtras);
                                    sendBroadcast(widgetIntent);
                                    if (musicService.foreground) {
                                        musicService.notificationManager.notify(1, musicService.notification);
                                    }
                                }
                            }
                        }, 600);
                    }
                    musicService.updateSessionState();
                    // The status bar is tinted from the blurred art after a 10 ms delay, only when
                    // the panel is expanded.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                Window window = MainActivity.this.getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.setStatusBarColor(SongInfo.getDominantColor(blurredArt));
                            }
                        }
                    }, 10);
                    // After one second the notification is rebuilt with the new art, but only when
                    // the service is not in the foreground.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!musicService.foreground) {
                                musicService.updateNotification();
                            }
                        }
                    }, 1000);
                }
            }
        }

        protected void onPostExecute(Bitmap result) {
            applyArtwork(result);
        }
    }
    /**
     * Requests the next interstitial asynchronously; it is called at start-up and after each ad is
     * closed, so one is usually loaded by the time the visualizer is opened.
     */
    private void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }
}
