package com.dralavo.kumar.varun.songapp.fragments;

import android.support.v4.app.Fragment;

/**
 * Holds a fragment for the life of the main screen, which clears it.
 */
public class FragmentHolder {
    public static Fragment instance;
}
