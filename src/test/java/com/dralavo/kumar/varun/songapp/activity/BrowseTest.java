/*
 * Drives the main screen's browsing tabs against the three scanned songs of AppTestBase, tapping
 * rows and pressing back to check what each level lists, titles and plays. Tabs are picked by
 * pager index: 1 is albums, 2 artists, 3 genres and 4 playlists, as the asserted titles show. Each
 * step idles the main looper for 100 ms so posted fragment changes land before the next check.
 * Lists are read through rows, which flattens each adapter row into its non-empty texts, so a song
 * row adds its title and then its artist.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.fragments.MainFragment;
import com.dralavo.kumar.varun.songapp.fragments.QueueFragment;
import com.dralavo.kumar.varun.songapp.fragments.SearchFragment;
import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTestBase {

    /**
     * Static, so it takes the test whose startMain builds the activity; setCurrentItem with
     * smoothScroll false jumps straight to the tab without animating.
     */
    private static MainActivity openTab(AppTestBase test, int tab) {
        MainActivity activity = test.startMain();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        idle(100);
        return activity;
    }

    /**
     * Takes the topmost shown ListView under the fragment container and builds every row through
     * the adapter, not just the attached children, so rows off screen count too. For two album
     * rows this yields "One", "Ann", "Two", "Bob". If no list is shown, list is null and the loop
     * throws.
     */
    private static List<String> rows(MainActivity activity) {
        ListView list = shownList(activity.findViewById(R.id.parent_container));
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.addAll(rowTexts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Assumes the container holds a MainFragment; the cast fails once another fragment, such as
     * the search screen, has replaced it.
     */
    private static String title(MainActivity activity) {
        return ((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.parent_container))
                .titleView.getText().toString();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        idle(100);
    }

    /**
     * Native graphics give bitmaps real pixels, so the status bar can take the green of Gamma's
     * album picture; album One is expected to give black with statusBarCustom set.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumOpensItsSongsTintsTheStatusBarPlaysAndBackResets() {
        MainActivity activity = openTab(this, 1);
        assertTrue(rows(activity).containsAll(Arrays.asList("One", "Ann", "Two", "Bob")));
        tapRow(activity.findViewById(R.id.parent_container), 0);
        // Row 0 of the albums tab is album One, and its songs are compared by their first four
        // texts: two rows, each a title and an artist.
        assertEquals(Arrays.asList("Alpha", "Ann", "Beta", "Ann"), rows(activity).subList(0, 4));
        assertEquals("One", title(activity));
        assertTrue(activity.statusBarCustom);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        // Row 1 in the album is Beta, so playback must start on Beta, checked by looking up the
        // title of the service's current song id.
        tapRow(activity.findViewById(R.id.parent_container), 1);
        assertTrue(service.isPlaying());
        assertEquals("Beta", SongInfo.getTitle(service.currentSongId, activity));
        back(activity);
        assertEquals(Arrays.asList("One", "Ann", "Two", "Bob"), rows(activity).subList(0, 4));
        assertEquals("Albums", title(activity));
        assertFalse(activity.statusBarCustom);
        // Leaving the album drops the custom colour and brings back the store's status-bar colour.
        assertEquals(PlaybackStore.getInstance().getStatusBarColor(), activity.getWindow().getStatusBarColor());
        // Row 1 of the albums tab is album Two, whose only song, Gamma, carries the green picture.
        tapRow(activity.findViewById(R.id.parent_container), 1);
        assertEquals(Arrays.asList("Gamma", "Bob"), rows(activity));
        assertEquals(GREEN, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void artistOpensHeaderAndAlbumsThenSongsAndBackStepsOut() {
        // Tab 2 lists artists; row 0 is Ann, whose page shows an artist header above her single
        // album row.
        MainActivity activity = openTab(this, 2);
        tapRow(activity.findViewById(R.id.parent_container), 0);
        View header = activity.findViewById(R.id.artist_header);
        assertTrue(header.isShown());
        assertTrue(texts(header).contains("Ann"));
        assertEquals(Arrays.asList("One", "Ann"), rows(activity));
        // Opening the album hides the header, and each back press then undoes one level: first the
        // album, then the artist.
        tapRow(activity.findViewById(R.id.parent_container), 0);
        assertFalse(header.isShown());
        assertEquals(Arrays.asList("Alpha", "Ann", "Beta", "Ann"), rows(activity));
        back(activity);
        assertTrue(header.isShown());
        assertEquals(Arrays.asList("One", "Ann"), rows(activity));
        back(activity);
        // Each artist row gives two texts, so index 2 is the first text of the second row, Bob.
        assertEquals("Ann", rows(activity).get(0));
        assertEquals("Bob", rows(activity).get(2));
        assertEquals("Artists", title(activity));
    }

    @Test
    public void genresAndPlaylistsOpenTheirSongs() {
        // Creates the playlist "Mix" in the MediaStore and adds Gamma to it, finding Gamma's id
        // from its file path under the test folder; the id is narrowed to int because
        // addToPlaylist takes one.
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Mix");
        long mix = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        long gamma = SongInfo.getSongIdFromPath(RuntimeEnvironment.getApplication(),
                new java.io.File(folder.getRoot(), "Gamma.wav").getAbsolutePath());
        SongInfo.addToPlaylist(RuntimeEnvironment.getApplication().getContentResolver(), (int) gamma, mix);

        MainActivity activity = openTab(this, 3);
        // Genres are listed Jazz then Rock; row 1, Rock, holds Alpha and Gamma, and the search
        // action is hidden inside the genre and shown again after back.
        assertEquals(Arrays.asList("Jazz", "Rock"), rows(activity));
        tapRow(activity.findViewById(R.id.parent_container), 1);
        assertEquals(Arrays.asList("Alpha", "Ann", "Gamma", "Bob"), rows(activity));
        assertEquals("Rock", title(activity));
        assertFalse(activity.searchVisible);
        back(activity);
        assertEquals(Arrays.asList("Jazz", "Rock"), rows(activity));
        assertEquals("Genres", title(activity));
        assertTrue(activity.searchVisible);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
        idle(100);
        // Tab 4 holds playlists; Mix shows only Gamma, and back returns to the Playlists title.
        assertEquals(Arrays.asList("Mix"), rows(activity));
        tapRow(activity.findViewById(R.id.parent_container), 0);
        assertEquals(Arrays.asList("Gamma", "Bob"), rows(activity));
        back(activity);
        assertEquals("Playlists", title(activity));
    }

    @Test
    public void searchListsMatchingSongsAndPlaysOne() {
        MainActivity activity = startMain();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).expandActionView();
        // Expanding the toolbar's search item puts a SearchFragment in the container, which
        // records the item's menu position, 5.
        idle(100);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.parent_container);
        assertEquals(5, search.searchItemIndex);
        // Queries match regardless of case: "bob" finds Gamma by its artist, and "ONE" finds Alpha
        // and Beta through album One, the only field that contains it.
        search.searchView.setQuery("bob", false);
        idle(100);
        assertEquals(Arrays.asList("Gamma", "Bob"), rows(activity));
        search.searchView.setQuery("ONE", false);
        idle(100);
        assertEquals(Arrays.asList("Alpha", "Ann", "Beta", "Ann"), rows(activity));
        // Row 1 of the results is Beta; back leaves the search and restores a MainFragment.
        tapRow(activity.findViewById(R.id.parent_container), 1);
        assertTrue(service.isPlaying());
        assertEquals("Beta", SongInfo.getTitle(service.currentSongId, activity));
        back(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.parent_container) instanceof MainFragment);
    }

    @Test
    public void queueShowsThePlayingSongAndPlaysATappedOne() {
        // With playback started through the PlaybackTest helpers, the queue opened from the
        // expanded player lists all three songs.
        MainActivity activity = PlaybackTest.play(this, 1);
        PlaybackTest.expand(activity);
        activity.findViewById(R.id.queue).performClick();
        idle(100);
        QueueFragment queue = (QueueFragment) activity.getSupportFragmentManager().findFragmentById(R.id.queue_replace);
        ListView list = shownList(queue.getView());
        assertEquals(3, list.getCount());
        // The playing row is marked by a background: row 1 has one and row 0 has none. Rows are
        // built fresh through the adapter, so each check sees the state at that moment.
        assertTrue(list.getAdapter().getView(1, null, list).getBackground() != null);
        assertNull(list.getAdapter().getView(0, null, list).getBackground());
        // Tapping row 2 moves the service to track index 2, and that row then takes the
        // background; back removes the queue fragment.
        tapRow(queue.getView(), 2);
        assertEquals(2, service.trackIndex);
        assertTrue(service.isPlaying());
        assertTrue(list.getAdapter().getView(2, null, list).getBackground() != null);
        back(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.queue_replace));
    }
}
