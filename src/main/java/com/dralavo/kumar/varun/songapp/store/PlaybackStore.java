/*
 * Process-wide singleton over the "playback" SharedPreferences, holding the theme id, the current
 * index and a queued track's index and id as strings. init must be called with a Context before
 * any getter or setter, since they all read prefs.
 */
package com.dralavo.kumar.varun.songapp.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kept playback and look settings: the theme, the current index and a track queued to play next.
 */
public class PlaybackStore {
    /**
     * Indexed by theme id, so only ids 0 to 2 are valid.
     */
    private static final int[] STATUS_BAR_COLORS = {0xFF000000, 0xFF0D47A1, 0xFFB71C1C};
    private static PlaybackStore instance;
    private SharedPreferences prefs;

    public static PlaybackStore getInstance() {
        // Created lazily on the first call, with no synchronisation.
        if (instance == null) {
            instance = new PlaybackStore();
        }
        return instance;
    }

    /**
     * Uses the application context, so later calls from any screen read the same file.
     */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("playback", Context.MODE_PRIVATE);
    }

    public int getThemeId() {
        return prefs.getInt("theme", 0);
    }

    public void setThemeId(int themeId) {
        prefs.edit().putInt("theme", themeId).apply();
    }

    public int getStatusBarColor() {
        return STATUS_BAR_COLORS[getThemeId()];
    }

    public void setCurrentIndex(String index) {
        prefs.edit().putString("current_index", index).apply();
    }

    public String getQueuedIndex() {
        // Returns an empty string when no track is queued.
        return prefs.getString("queued_index", "");
    }

    public String getQueuedId() {
        return prefs.getString("queued_id", "");
    }

    /**
     * Both values go in one edit, so they are stored together.
     */
    public void setQueuedTrack(String index, String id) {
        prefs.edit().putString("queued_index", index).putString("queued_id", id).apply();
    }
}
