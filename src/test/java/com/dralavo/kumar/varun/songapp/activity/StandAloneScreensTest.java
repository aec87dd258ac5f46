/*
 * Robolectric tests for screens opened on their own rather than through the main screen's panel.
 * One is the song screen, started with a song id; the other is the album detail screen, started
 * with an album name and id. The song screen's controls are icon-font text views, so their state
 * is read as glyph text and text colour rather than drawables. Each click is checked against the
 * shared service fields.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.helpers.SongLibrary;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.joanzapata.iconify.fonts.ZmdiIcons;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StandAloneScreensTest extends AppTestBase {

    /**
     * Same lookup as PlaybackTest.text, typed for the song screen.
     */
    private static String text(SongActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void songActivityShowsThePlayingSongAndItsControlsActOnTheService() {
        // The service is set up directly and plays Beta (index 1) before the song screen opens;
        // the screen receives Beta's id as a string extra.
        List<Song> songs = SongLibrary.getInstance(RuntimeEnvironment.getApplication()).getAllSongs();
        service.setPlaylist(songs);
        service.setTrackIndex(1);
        service.playTrack();
        idle(100);
        SongActivity activity = Robolectric.buildActivity(SongActivity.class,
                new Intent().putExtra("id", "" + songs.get(1).getId())).setup().get();
        // Beta runs four seconds, so 2100 ms in, the clock reads 0:02.
        idle(2100);
        assertEquals("Beta", text(activity, R.id.song_title));
        assertEquals("Ann", text(activity, R.id.song_artist));
        assertEquals("0:04", text(activity, R.id.duration));
        assertEquals("0:02", text(activity, R.id.time));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.main_img)).getDrawable());
        assertEquals(PlaybackTest.glyph(ZmdiIcons.zmdi_pause_circle_outline), text(activity, R.id.header_parallax_media_play));

        // The play button toggles the service at once and flips between the pause and play circle
        // glyphs.
        activity.findViewById(R.id.header_parallax_media_play).performClick();
        assertFalse(service.isPlaying());
        assertEquals(PlaybackTest.glyph(ZmdiIcons.zmdi_play_circle_outline), text(activity, R.id.header_parallax_media_play));
        activity.findViewById(R.id.header_parallax_media_play).performClick();
        assertTrue(service.isPlaying());

        // Next moves from Beta to Gamma at index 2, and previous returns to Beta.
        activity.findViewById(R.id.header_parallax_media_next).performClick();
        idle(100);
        assertEquals("Gamma", text(activity, R.id.song_title));
        assertEquals(2, service.trackIndex);
        activity.findViewById(R.id.header_parallax_media_previous).performClick();
        idle(100);
        assertEquals("Beta", text(activity, R.id.song_title));

        // Repeat steps 0, 2, 1, 0 as in the main player. Off is shown by gray text, and shuffle on
        // by white text.
        TextView repeat = (TextView) activity.findViewById(R.id.header_parallax_media_repeat);
        repeat.performClick();
        assertEquals(2, service.repeatMode);
        repeat.performClick();
        assertEquals(1, service.repeatMode);
        assertEquals(PlaybackTest.glyph(ZmdiIcons.zmdi_repeat_one), repeat.getText().toString());
        repeat.performClick();
        assertEquals(0, service.repeatMode);
        assertEquals(Color.GRAY, repeat.getCurrentTextColor());
        TextView shuffle = (TextView) activity.findViewById(R.id.header_parallax_media_shuffle);
        shuffle.performClick();
        assertTrue(service.shuffle);
        assertEquals(Color.WHITE, shuffle.getCurrentTextColor());

        SeekBar timeline = (SeekBar) activity.findViewById(R.id.timeline);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(timeline).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(timeline);
        // After seeking to 3000 ms only 100 ms pass, so the position must be at least 3000.
        timeline.setProgress(3000);
        listener.onStopTrackingTouch(timeline);
        idle(100);
        assertTrue(service.getPosition() >= 3000);
    }

    /**
     * The album id is taken from Alpha, so the screen lists album One's songs, Alpha and Beta,
     * each followed by its artist. Tapping the first row must leave the service not playing.
     */
    @Test
    public void searchDetailListsTheAlbumsSongs() {
        Song alpha = SongLibrary.getInstance(RuntimeEnvironment.getApplication()).getAllSongs().get(0);
        SearchDetailActivity activity = Robolectric.buildActivity(SearchDetailActivity.class, new Intent()
                .putExtra("album", "One").putExtra("albumId", "" + alpha.getAlbumId())).setup().get();
        idle(100);
        assertEquals(Arrays.asList("Alpha", "Ann", "Beta", "Ann"), texts(activity.findViewById(R.id.tracks_container)));
        tapRow(activity.findViewById(R.id.tracks_container), 0);
        assertFalse(service.isPlaying());
    }
}
