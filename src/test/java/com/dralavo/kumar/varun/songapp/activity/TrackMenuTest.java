/*
 * Robolectric tests for the expanded player's track menu. Each test plays Beta through pick,
 * chooses one item and checks its effect on the media store's playlists, the favourites
 * preferences, an info dialog or a share chooser. Playlists are made directly in the content
 * resolver by playlist and read back as lists of titles by playlistSongs, so what the menu writes
 * can be compared by name. Dialog contents are searched by walking their view trees with row and
 * findEdit.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.fragments.MainFragment;
import com.dralavo.kumar.varun.songapp.fragments.PlaylistFragment;
import com.dralavo.kumar.varun.songapp.helpers.SongLibrary;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackMenuTest extends AppTestBase {

    /** Plays Beta, expands the player and picks the track menu's item. */
    private MainActivity pick(String item) {
        MainActivity activity = PlaybackTest.play(this, 1);
        PlaybackTest.expand(activity);
        // With the panel expanded, this click brings up the track menu that clickPopupItem then
        // chooses from.
        activity.findViewById(R.id.pause_panel).performClick();
        idle(100);
        clickPopupItem(activity, item);
        return activity;
    }

    /**
     * Depth-first search, in child order, for the first TextView whose whole text equals the given
     * string. It returns null when nothing matches, so a caller that chains performClick would
     * throw.
     */
    private static TextView row(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads one playlist's members through the library's own query, with no selection or sort
     * arguments, and keeps only the titles.
     */
    private static List<String> playlistSongs(long playlistId) {
        List<String> titles = new ArrayList<>();
        for (Song song : SongLibrary.getInstance(RuntimeEnvironment.getApplication()).getSongs(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null, null)) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Inserts a named playlist and returns its id, parsed from the last path segment of the URI
     * that insert returns; a null URI would throw here.
     */
    private static long playlist(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Zed is inserted before Mix, yet the picker lists Mix first, below a leading Create playlist
     * row, so the choices are ordered by name.
     */
    @Test
    public void addToAnExistingPlaylistOrANewOne() {
        playlist("Zed");
        long mix = playlist("Mix");
        MainActivity activity = pick("Add to playlist");
        View picker = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Texts are taken from the parent of the Mix row, which is the list of choices itself.
        assertEquals(Arrays.asList("Create playlist", "Mix", "Zed"), rowTexts(((ViewGroup) row(picker, "Mix").getParent())));
        row(picker, "Mix").performClick();
        assertEquals(Arrays.asList("Beta"), playlistSongs(mix));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
        // Page 4 of the pager is selected and the menu is reopened from there before a new
        // playlist is created; the PlaylistFragment found below must then hold the new name.
        idle(100);
        activity.findViewById(R.id.pause_panel).performClick();
        idle(100);
        clickPopupItem(activity, "Add to playlist");
        // Create playlist opens a second dialog whose edit field takes the name; its positive
        // button saves the playlist with Beta in it.
        row(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Create playlist").performClick();
        idle(100);
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(create.getWindow().getDecorView()).setText("New");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The playlist fragment is looked up among the main fragment's children; if several match,
        // the last one wins.
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.parent_container);
        PlaylistFragment playlists = null;
        for (Object fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistFragment) {
                playlists = (PlaylistFragment) fragment;
            }
        }
        assertTrue(playlists.playlistNames.containsValue("New"));
        assertEquals("New", playlists.playlistAdapter.getItem(playlists.playlistAdapter.getCount() - 1));
        // The new playlist's id is recovered by searching playlistNames, a map from id to name,
        // for the value New.
        long created = 0;
        for (java.util.Map.Entry<Long, String> entry : playlists.playlistNames.entrySet()) {
            if (entry.getValue().equals("New")) {
                created = entry.getKey();
            }
        }
        assertEquals(Arrays.asList("Beta"), playlistSongs(created));
    }

    /**
     * The same depth-first walk as row, returning the first EditText found or null.
     */
    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Favourites are kept as string ids under the key ids in the favorites preferences file.
     * getStringSet returns null when nothing was saved, so a missing save fails here with an
     * exception.
     */
    @Test
    public void addToFavouritesKeepsTheSong() {
        MainActivity activity = pick("Add to favourites");
        assertTrue(activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getStringSet("ids", null)
                .contains("" + service.currentSongId));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Added to favourites"));
    }

    /**
     * rowTexts flattens the dialog into label and value strings. Beta's year is 2016, and its
     * four-second length shows as 0:04. The list is passed as the assertion message so that a
     * failure shows what was there.
     */
    @Test
    public void trackInfoShowsTheTagsAndDuration() {
        pick("Track info");
        List<String> info = rowTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(info.toString(), info.containsAll(Arrays.asList("Title", "Beta", "Album", "One", "Artist", "Ann",
                "Genre", "Jazz", "Year", "2016", "Duration", "0:04")));
    }

    /**
     * The menu wraps an ACTION_SEND intent in a chooser; the stream extra must be a file URI for
     * Beta.wav in the test folder.
     */
    @Test
    public void shareSendsTheSongFile() {
        MainActivity activity = pick("Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share audio via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(folder.getRoot(), "Beta.wav")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
