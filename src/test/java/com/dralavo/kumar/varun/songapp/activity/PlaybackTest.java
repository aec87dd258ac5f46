/*
 * Robolectric tests that drive playback through the main screen, the notification, broadcasts,
 * media keys and the home-screen widget. Each test checks both the shared service state
 * (trackIndex, repeatMode, shuffle, isPlaying) and what the views show. Every test begins with
 * play, which opens the main screen and taps a songs-tab row, so the service's playlist holds the
 * library's three songs in title order: Alpha, Beta and Gamma. Beta lasts four seconds and Gamma
 * five. Each control action is followed by an idle call before its effects are asserted. The small
 * static helpers here are also reused by the other screen tests in this package.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.data.PlayCountStore;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.dralavo.kumar.varun.songapp.receivers.MusicAppWidgetProvider;
import com.dralavo.kumar.varun.songapp.services.MusicService;
import com.joanzapata.iconify.fonts.ZmdiIcons;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTestBase, which supplies the service field, idle, tapRow, startMain, texts and GREEN
 * used throughout.
 */
public class PlaybackTest extends AppTestBase {

    /**
     * Reads a TextView's current text by id; the cast throws if the id names some other kind of
     * view.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void expand(MainActivity activity) {
        // Clicking the mini player's parent view starts the sliding panel opening.
        activity.findViewById(R.id.parent).performClick();
        // The loop steps the panel frame by frame, 16 ms at a time with a manual computeScroll,
        // for at most 100 frames (1.6 s). A panel that never settles therefore ends in the
        // assertion failure below rather than in an endless loop.
        for (int i = 0; i < 100 && activity.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; i++) {
            idle(16);
            activity.slidingPanel.computeScroll();
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.slidingPanel.getPanelState());
    }

    /** Starts the main screen and taps the songs tab's row (Alpha, Beta, Gamma by title). */
    static MainActivity play(AppTestBase test, int row) {
        // The row index follows title order: 0 is Alpha, 1 is Beta, 2 is Gamma. The 100 ms idle
        // lets the tap's playback start before callers assert on it.
        MainActivity activity = test.startMain();
        tapRow(activity.findViewById(R.id.parent_container), row);
        idle(100);
        return activity;
    }

    /** The colour at the middle of the picture that the image view shows. */
    static int artColor(MainActivity activity, int id) {
        // Assumes the view holds a BitmapDrawable. One middle pixel, compared with drawableColor
        // or GREEN, is enough to tell the placeholder from a song's own picture.
        return middle(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap());
    }

    static int drawableColor(MainActivity activity, int drawable) {
        // Decodes the drawable resource itself to give the reference colour that artColor is
        // compared with.
        return middle(BitmapFactory.decodeResource(activity.getResources(), drawable));
    }

    private static int middle(Bitmap bitmap) {
        // Integer division picks the centre pixel, e.g. (25, 25) for a 50 by 50 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Native graphics mode gives the bitmaps real pixels for artColor and drawableColor to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingASongPlaysItAndShowsItInThePlayerAndNotification() {
        MainActivity activity = play(this, 1);
        assertTrue(service.isPlaying());
        // Row 1 of the title-ordered list is Beta, so the service must be at index 1.
        assertEquals(1, service.trackIndex);
        assertEquals("Beta", text(activity, R.id.song_title1));
        assertEquals("Ann", text(activity, R.id.song_artist1));
        assertEquals(drawableColor(activity, R.drawable.placeholder_dark), artColor(activity, R.id.main_img1));
        // A single tap must count exactly one play for Beta in the shared play-count store.
        assertEquals(1, PlayCountStore.getInstance(activity).getPlayCount((int) service.currentSongId));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's big layout is inflated into a throwaway FrameLayout parent so that
        // its title view can be read.
        View big = notification.bigContentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(activity));
        assertEquals("Beta", ((TextView) big.findViewById(R.id.title)).getText().toString());

        expand(activity);
        assertEquals("Beta", text(activity, R.id.song_title));
        // Beta runs four seconds. After 2100 ms the clock reads 0:02, and the seek bar, counted in
        // milliseconds, divides by 1000 to give 2.
        assertEquals("0:04", text(activity, R.id.duration));
        idle(2100);
        assertEquals("0:02", text(activity, R.id.time));
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.timeline)).getProgress() / 1000);
        assertEquals(drawableColor(activity, R.drawable.placeholder_dark), artColor(activity, R.id.main_img));
        // Moving on to Gamma, which has its own green picture, must update both the expanded
        // player's image and the mini player's.
        activity.findViewById(R.id.forward).performClick();
        idle(100);
        assertEquals(GREEN, artColor(activity, R.id.main_img));
        assertEquals(GREEN, artColor(activity, R.id.main_img1));
    }

    /**
     * The mini player shows its play or pause state as an icon-font character, so comparisons use
     * the glyph as a string.
     */
    static String glyph(ZmdiIcons icon) {
        return String.valueOf(icon.character());
    }

    /**
     * The expanded player's buttons use drawables instead; the Robolectric shadow reports which
     * resource id built the drawable.
     */
    static int imageRes(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * pause_panel toggles playback from the collapsed mini player. Once the panel is expanded,
     * play_layout does the same and the pause_activity image flips between the play and pause
     * drawables.
     */
    @Test
    public void playPauseFromTheMiniPlayerAndTheExpandedPlayer() {
        MainActivity activity = play(this, 0);
        activity.findViewById(R.id.pause_panel).performClick();
        assertFalse(service.isPlaying());
        assertEquals(glyph(ZmdiIcons.zmdi_play), text(activity, R.id.header_parallax_media_play1));
        activity.findViewById(R.id.pause_panel).performClick();
        assertTrue(service.isPlaying());
        assertEquals(glyph(ZmdiIcons.zmdi_pause), text(activity, R.id.header_parallax_media_play1));

        expand(activity);
        activity.findViewById(R.id.play_layout).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play, imageRes(activity.findViewById(R.id.pause_activity)));
        activity.findViewById(R.id.play_layout).performClick();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.pause, imageRes(activity.findViewById(R.id.pause_activity)));
    }

    /**
     * Sends a down, a move to the midpoint and an up, 20 ms apart and at a fixed height of 300,
     * making one horizontal drag; e.g. 600 to 100 is a leftward drag through 350.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        idle(100);
    }

    @Test
    public void nextAndPreviousByButtonsAndSwipes() {
        MainActivity activity = play(this, 0);
        expand(activity);
        activity.findViewById(R.id.forward).performClick();
        idle(100);
        assertEquals(1, service.trackIndex);
        assertEquals("Beta", text(activity, R.id.song_title));
        activity.findViewById(R.id.previous).performClick();
        idle(100);
        assertEquals("Alpha", text(activity, R.id.song_title));
        // Previous from Alpha, the first song, wraps round to Gamma, the last.
        activity.findViewById(R.id.previous).performClick();
        idle(100);
        assertEquals("Gamma", text(activity, R.id.song_title));
        // A leftward swipe (600 to 100) acts as next and wraps from Gamma to Alpha; the rightward
        // swipe acts as previous and wraps back.
        swipe(activity.findViewById(R.id.swipable_area), 600, 100);
        assertEquals("Alpha", text(activity, R.id.song_title));
        swipe(activity.findViewById(R.id.swipable_area), 100, 600);
        assertEquals("Gamma", text(activity, R.id.song_title));
        // Skipping by button or swipe keeps the song playing.
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAndPreviousSkipSongsGoneFromTheLibraryAndPlayTheOthersOnce() {
        MainActivity activity = play(this, 0);
        long alpha = service.currentSongId;
        Context app = RuntimeEnvironment.getApplication();
        // playTrack leaves an id of 0 on a song that the library no longer has
        service.playlist.get(1).setId(0);
        // With Beta marked gone, forward from Alpha skips index 1 and lands on Gamma, whose play
        // count becomes one.
        app.sendBroadcast(new Intent("forward"));
        idle(100);
        assertEquals(2, service.trackIndex);
        assertEquals(1, PlayCountStore.getInstance(activity).getPlayCount((int) service.currentSongId));
        // Going back from Gamma skips Beta again and replays Alpha. Alpha's count therefore
        // reaches two: the first tap plus this return.
        app.sendBroadcast(new Intent("previous"));
        idle(100);
        assertEquals(0, service.trackIndex);
        assertEquals(2, PlayCountStore.getInstance(activity).getPlayCount((int) alpha));

        // With every song marked gone there is nothing to play. The previous broadcast must return
        // without looping forever and without counting another Alpha play.
        for (Song song : service.playlist) {
            song.setId(0);
        }
        app.sendBroadcast(new Intent("previous"));
        idle(100);
        assertEquals(2, PlayCountStore.getInstance(activity).getPlayCount((int) alpha));
    }

    /**
     * Gamma sits alone in the queue and is marked gone. After its five seconds run out, the
     * service neither moves on nor replays, and it stays at index 0.
     */
    @Test
    public void theEndOfAOneSongQueueWhoseSongIsGoneStops() {
        play(this, 2);
        service.setPlaylist(service.playlist.subList(2, 3));
        service.trackIndex = 0;
        service.playlist.get(0).setId(0);
        idle(5500);
        assertFalse(service.isPlaying());
        assertEquals(0, service.trackIndex);
    }

    @Test
    public void aSongsEndMovesOnRepeatsOneAndTheQueuesEndStopsAtTheFirst() {
        // Beta ends after four seconds, so 4500 ms later the service has moved on to Gamma at
        // index 2.
        MainActivity activity = play(this, 1);
        idle(4500);
        assertEquals(2, service.trackIndex);
        assertEquals("Gamma", text(activity, R.id.song_title1));
        // repeatMode 1 makes Gamma restart at the same index when its five seconds end, and it
        // keeps playing.
        service.repeatMode = 1;
        idle(5500);
        assertEquals(2, service.trackIndex);
        assertTrue(service.isPlaying());
        // With repeatMode 0, the end of the last song rewinds to index 0 and leaves the service
        // paused rather than playing Alpha.
        service.repeatMode = 0;
        idle(5500);
        assertEquals(0, service.trackIndex);
        assertEquals("Alpha", text(activity, R.id.song_title1));
        assertFalse(service.isPlaying());
        assertTrue(service.paused);
    }

    /**
     * Gathers every text under the window's decor view, so a snackbar's message can be found with
     * contains.
     */
    private static String snackbar(MainActivity activity) {
        return texts(activity.getWindow().getDecorView()).toString();
    }

    /**
     * Each click on repeat steps repeatMode from 0 (off) to 2 (all), then to 1 (one) and back to
     * 0. Each step swaps the repeat icon and shows a matching snackbar.
     */
    @Test
    public void repeatCyclesOffAllOneAndShuffleToggles() {
        MainActivity activity = play(this, 0);
        expand(activity);
        View repeat = activity.findViewById(R.id.repeat_button);
        repeat.performClick();
        idle(300);
        assertEquals(2, service.repeatMode);
        assertEquals(R.drawable.rep, imageRes(activity.findViewById(R.id.repeat)));
        assertTrue(snackbar(activity).contains("Repeat all"));
        repeat.performClick();
        idle(300);
        assertEquals(1, service.repeatMode);
        assertEquals(R.drawable.rone, imageRes(activity.findViewById(R.id.repeat)));
        assertTrue(snackbar(activity).contains("Repeat one"));
        repeat.performClick();
        idle(300);
        assertEquals(0, service.repeatMode);
        assertEquals(R.drawable.rgray, imageRes(activity.findViewById(R.id.repeat)));
        assertTrue(snackbar(activity).contains("Repeat off"));

        activity.findViewById(R.id.shuffle_button).performClick();
        idle(300);
        assertTrue(service.shuffle);
        assertEquals(R.drawable.arrows, imageRes(activity.findViewById(R.id.shuffle)));
        assertTrue(snackbar(activity).contains("Shuffle on"));
        // With shuffle on, forward must still leave the current index.
        int before = service.trackIndex;
        activity.findViewById(R.id.forward).performClick();
        idle(100);
        assertTrue(service.trackIndex != before);
    }

    /**
     * Gamma is five seconds long. The seek listener is driven by hand around setProgress(3000), as
     * a user's drag would drive it. 1100 ms later the position has passed 4000 ms and the clock
     * reads 0:04.
     */
    @Test
    public void draggingTheTimelineSeeks() {
        MainActivity activity = play(this, 2);
        expand(activity);
        SeekBar timeline = (SeekBar) activity.findViewById(R.id.timeline);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(timeline).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(timeline);
        timeline.setProgress(3000);
        listener.onStopTrackingTouch(timeline);
        idle(1100);
        assertTrue(service.getPosition() >= 4000);
        assertEquals("0:04", text(activity, R.id.time));
    }

    /**
     * Tries each outside control path in turn. The pause broadcast toggles rather than only
     * pausing, forward and previous move the index, and becoming noisy or an incoming call pauses
     * playback. resumePlayback is called by hand between these checks so that each one starts from
     * playing.
     */
    @Test
    public void controlBroadcastsHeadsetCallsFocusAndSession() throws Exception {
        MainActivity activity = play(this, 0);
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("pause"));
        idle(100);
        assertFalse(service.isPlaying());
        assertEquals(glyph(ZmdiIcons.zmdi_play), text(activity, R.id.header_parallax_media_play1));
        app.sendBroadcast(new Intent("pause"));
        idle(100);
        assertTrue(service.isPlaying());
        app.sendBroadcast(new Intent("forward"));
        idle(100);
        assertEquals(1, service.trackIndex);
        app.sendBroadcast(new Intent("previous"));
        idle(100);
        assertEquals(0, service.trackIndex);

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        assertFalse(service.isPlaying());
        service.resumePlayback();
        app.sendBroadcast(new Intent("incoming_call"));
        idle(100);
        assertFalse(service.isPlaying());
        service.resumePlayback();
        // The focus listener and the session callback are private fields of the service; they are
        // reached by reflection and called as the system would call them.
        Field focus = MusicService.class.getDeclaredField("focusListener");
        focus.setAccessible(true);
        ((AudioManager.OnAudioFocusChangeListener) focus.get(service)).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(100);
        assertFalse(service.isPlaying());
        Field callback = MusicService.class.getDeclaredField("sessionCallback");
        callback.setAccessible(true);
        ((MediaSessionCompat.Callback) callback.get(service)).onPlay();
        idle(100);
        assertTrue(service.isPlaying());
        ((MediaSessionCompat.Callback) callback.get(service)).onSkipToNext();
        idle(100);
        assertEquals(1, service.trackIndex);

        // The end broadcast stops playback and takes the service out of the foreground; the app
        // broadcast must start the main screen from the service.
        app.sendBroadcast(new Intent("end"));
        idle(100);
        assertFalse(service.isPlaying());
        assertFalse(service.foreground);
        app.sendBroadcast(new Intent("app"));
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * After a forward broadcast rebuilds the notification for Beta, its inflated big view must
     * still have working buttons: clicking pause_parent pauses the service.
     */
    @Test
    public void theNotificationsButtonsWorkAfterItsArtworkIsSet() {
        play(this, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("forward"));
        idle(100);
        View big = service.notification.bigContentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Beta", ((TextView) big.findViewById(R.id.title)).getText().toString());
        big.findViewById(R.id.pause_parent).performClick();
        idle(100);
        assertFalse(service.isPlaying());
    }

    /**
     * Media key presses for next and previous move the mini player's title between Alpha and Beta.
     */
    @Test
    public void theHeadsetsNextAndPreviousKeysChangeTheSong() {
        MainActivity activity = play(this, 0);
        Phone.pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        idle(100);
        assertEquals("Beta", text(activity, R.id.song_title1));
        Phone.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        idle(100);
        assertEquals("Alpha", text(activity, R.id.song_title1));
    }

    @Test
    public void theWidgetShowsTheSongAndStateAndItsButtonsControlPlayback() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget exists before play(this, 1), so the state it first shows already comes from
        // Beta's playback.
        int widget = widgets.createWidget(MusicAppWidgetProvider.class, R.layout.music_appwidget);
        play(this, 1);
        View view = widgets.getViewFor(widget);
        assertEquals("Beta", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("One", ((TextView) view.findViewById(R.id.album)).getText().toString());
        // While playing, the widget's button shows pause_noti; after pausing it shows play_noti.
        assertEquals(R.drawable.pause_noti, imageRes(view.findViewById(R.id.pause2)));
        view.findViewById(R.id.forward).performClick();
        idle(100);
        assertEquals(2, service.trackIndex);
        // Fetched again after forward so that the assertion reads the widget's newest rendering.
        view = widgets.getViewFor(widget);
        assertEquals("Gamma", ((TextView) view.findViewById(R.id.title)).getText().toString());
        view.findViewById(R.id.pause2).performClick();
        idle(100);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_noti, imageRes(widgets.getViewFor(widget).findViewById(R.id.pause2)));
        // Playback is resumed, an update broadcast carrying the pause extra is sent, and then the
        // task is removed. After all three, the widget must show the play icon.
        service.resumePlayback();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(),
                MusicAppWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("pause", "pause"));
        idle(100);
        service.onTaskRemoved(new Intent());
        idle(100);
        assertEquals(R.drawable.play_noti, imageRes(widgets.getViewFor(widget).findViewById(R.id.pause2)));
    }
}
