package com.dralavo.kumar.varun.songapp.callbacks;

/**
 * Told when the data behind a search screen changed.
 */
public interface SearchCallback {
    void onDataChanged();
}
