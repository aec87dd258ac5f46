/*
 * Shows the about_text string through TextFragment's text page.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import com.wave.music.player.R;

public class AboutFragment extends TextFragment {

    public AboutFragment() {
        super(R.string.about_text);
    }
}
