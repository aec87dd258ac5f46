package com.dralavo.kumar.varun.songapp.utils;

import com.wave.music.player.R;

/**
 * The album art shown for a song without any, one per theme.
 */
public class PlaceholderArt {
    private static final int[] ART = {R.drawable.placeholder_dark, R.drawable.placeholder_blue,
            R.drawable.placeholder_red};

    public int getResource(int themeId) {
        return ART[themeId];
    }
}
