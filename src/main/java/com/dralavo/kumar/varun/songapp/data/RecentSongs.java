/*
 * Keeps the list as one comma-joined string under "ids" in the "recent_songs" preferences, and
 * rewrites it on each add.
 */
package com.dralavo.kumar.varun.songapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ids of the songs played last, newest first, each once.
 */
public class RecentSongs {
    private static final int MAX = 50;
    private final SharedPreferences prefs;

    private RecentSongs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("recent_songs", Context.MODE_PRIVATE);
    }

    public static RecentSongs getInstance(Context context) {
        return new RecentSongs(context);
    }

    public void addSong(long songId) {
        String saved = prefs.getString("ids", "");
        // The empty check matters because splitting "" gives one empty entry.
        List<String> ids = new ArrayList<>(saved.isEmpty() ? new ArrayList<String>() : Arrays.asList(saved.split(",")));
        ids.remove("" + songId);
        ids.add(0, "" + songId);
        // Example: with "5,3,9" saved, adding 3 removes it and puts it first, saving "3,5,9". A
        // 51st id drops the oldest.
        prefs.edit().putString("ids", TextUtils.join(",", ids.subList(0, Math.min(MAX, ids.size())))).apply();
    }
}
