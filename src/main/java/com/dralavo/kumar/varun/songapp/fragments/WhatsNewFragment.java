/*
 * Passes the whats_new_message string resource to TextFragment, which shows it as a single text
 * screen.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import com.wave.music.player.R;

public class WhatsNewFragment extends TextFragment {

    public WhatsNewFragment() {
        super(R.string.whats_new_message);
    }
}
