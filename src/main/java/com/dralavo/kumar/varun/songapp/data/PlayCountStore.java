/*
 * Play counts kept in the "play_counts" preferences, keyed by the song id as text; every instance
 * reads the same file.
 */
package com.dralavo.kumar.varun.songapp.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often each song was played, by song id.
 */
public class PlayCountStore {
    private final SharedPreferences prefs;

    private PlayCountStore(Context context) {
        // The application context keeps the store from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("play_counts", Context.MODE_PRIVATE);
    }

    public static PlayCountStore getInstance(Context context) {
        return new PlayCountStore(context);
    }

    public int getPlayCount(int songId) {
        return prefs.getInt("" + songId, 0);
    }

    public void addSong(String songId) {
        // Writes zero, so adding a known song resets its count; the key must be the same decimal
        // text that the int methods build.
        prefs.edit().putInt(songId, 0).apply();
    }

    public void incrementPlayCount(int songId) {
        // Reads the count, adds one and writes it back, so a song never seen goes from 0 to 1.
        prefs.edit().putInt("" + songId, getPlayCount(songId) + 1).apply();
    }
}
