/*
 * Flips shuffle on the bound service and colours the button to match.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * SongActivity's shuffle button: white while shuffling.
 */
class ShuffleClickListener implements View.OnClickListener {
    private final SongActivity activity;
    private final TextView button;

    ShuffleClickListener(SongActivity activity, TextView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        activity.musicService.toggleShuffle();
        // Reads the flag after the toggle, so the colour shows the new state.
        button.setTextColor(activity.musicService.shuffle ? Color.WHITE : Color.GRAY);
    }
}
