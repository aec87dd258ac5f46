/*
 * Passes the faq_text string resource to TextFragment, which shows it as a single text screen.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import com.wave.music.player.R;

public class FaqFragment extends TextFragment {

    public FaqFragment() {
        super(R.string.faq_text);
    }
}
