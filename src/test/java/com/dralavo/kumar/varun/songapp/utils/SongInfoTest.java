/*
 * Tests the library listing and the per-song lookup helpers against the media store seeded with
 * Alpha, Beta and Gamma. A non-music row is added to check filtering. An id found by path is fed
 * back into each per-field lookup. An unknown path and an unknown id check the fallback values,
 * and the two formatters are checked with truncating and large inputs.
 */
package com.dralavo.kumar.varun.songapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.dralavo.kumar.varun.songapp.activity.AppTestBase;
import com.dralavo.kumar.varun.songapp.helpers.SongLibrary;
import com.dralavo.kumar.varun.songapp.model.Song;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SongInfoTest extends AppTestBase {

    @Test
    public void libraryListsOnlyMusicByTitle() {
        Context context = RuntimeEnvironment.getApplication();
        // The ringtone's title would sort first if it were listed, so its absence shows that the
        // IS_MUSIC filter, not the ordering, kept it out.
        ContentValues ringtone = new ContentValues();
        ringtone.put(MediaStore.Audio.Media.TITLE, "Aaa ring");
        ringtone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
        List<String> titles = new ArrayList<>();
        for (Song song : SongLibrary.getInstance(context).getAllSongs()) {
            titles.add(song.getTitle() + "/" + song.getArtist() + "/" + song.getAlbum());
        }
        // Titles are in order, and each song's artist and album follow it.
        assertEquals("[Alpha/Ann/One, Beta/Ann/One, Gamma/Bob/Two]", titles.toString());
    }

    @Test
    public void lookUpsByPathAndIdAndUnknownSongs() {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(folder.getRoot(), "Gamma.wav").getAbsolutePath();
        // Duration comes back as the raw millisecond string, 5000 for Gamma, and the location as
        // the external media content URI ending in the id.
        long id = SongInfo.getSongIdFromPath(context, path);
        assertEquals(path, SongInfo.getPath(id, context));
        assertEquals("Gamma", SongInfo.getTitle(id, context));
        assertEquals("Bob", SongInfo.getArtist(id, context));
        assertEquals("Two", SongInfo.getAlbum(id, context));
        assertEquals("2016", SongInfo.getYear(id, context));
        assertEquals("5000", SongInfo.getDuration(id, context));
        assertEquals("content://media/external/audio/media/" + id, SongInfo.getLocation(id, context));
        // An unknown path gives id 0, and an unknown id such as 99 gives null for both the title
        // and the location lookups.
        assertEquals(0, SongInfo.getSongIdFromPath(context, "/no/such.mp3"));
        assertNull(SongInfo.getTitle(99, context));
        assertNull(SongInfo.getLocation(99, context));
    }

    @Test
    public void formatsMinutesAndSeconds() {
        // formatDuration takes milliseconds and drops the remainder: 83500 ms is 83 s, shown as
        // 1:23, and 999 ms shows as 0:00.
        assertEquals("1:23", SongInfo.formatDuration("83500"));
        assertEquals("0:00", SongInfo.formatDuration("999"));
        // formatSeconds takes seconds and does not roll over into hours: 3660 s is 61 minutes,
        // shown as 61:00.
        assertEquals("1:05", SongInfo.formatSeconds("65"));
        assertEquals("61:00", SongInfo.formatSeconds("3660"));
    }
}
