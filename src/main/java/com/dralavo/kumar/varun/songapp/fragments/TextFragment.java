/*
 * Base for screens that show one string resource: a subclass passes the resource id to the
 * constructor, and onCreateView inflates fragment_text, whose root must be a TextView, and sets
 * that text on it.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wave.music.player.R;

/**
 * A screen of one text.
 */
public abstract class TextFragment extends Fragment {
    private final int text;

    /**
     * Package-private, so each subclass needs its own public no-argument constructor, as
     * FaqFragment and WhatsNewFragment have, for the system to recreate it.
     */
    TextFragment(int text) {
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        view.setText(text);
        return view;
    }
}
