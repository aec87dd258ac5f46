/*
 * Queries the media library's audio tables through a ContentResolver and turns each row into a
 * Song. getAllSongs and getSongs open and close their own cursors. readSongs only reads a cursor
 * its caller owns, which lets SearchFragment keep the same cursor for its adapter.
 */
package com.dralavo.kumar.varun.songapp.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dralavo.kumar.varun.songapp.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads songs from the phone's media library.
 */
public class SongLibrary {
    private final Context context;

    private SongLibrary(Context context) {
        // Keeps the application context, so an instance never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static SongLibrary getInstance(Context context) {
        // Not shared: each call builds a new object holding only that context.
        return new SongLibrary(context);
    }

    /**
     * Every music file (not ringtones or recordings), by title.
     */
    public List<Song> getAllSongs() {
        return getSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
    }

    /**
     * Songs of any audio table; member tables (genres, playlists) name the song in audio_id.
     */
    public List<Song> getSongs(Uri uri, String selection, String[] args, String order) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, args, order);
        if (cursor == null) {
            return new ArrayList<>();
        }
        List<Song> songs = readSongs(cursor);
        cursor.close();
        return songs;
    }

    /**
     * The songs of every row of an audio cursor, which stays open.
     */
    public static List<Song> readSongs(Cursor cursor) {
        List<Song> songs = new ArrayList<>();
        // Member tables expose the song's id as audio_id, while their _ID is the member row's id.
        // The main media table has no audio_id, so the index is -1 and it falls back to _ID.
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (idColumn < 0) {
            idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        }
        // Rewinds first, so a cursor that has already been moved still yields every row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Needs the data, album_id, title, artist and album columns, which the null
            // projections used by the callers return from these tables.
            songs.add(new Song(cursor.getLong(idColumn),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))));
        }
        return songs;
    }
}
