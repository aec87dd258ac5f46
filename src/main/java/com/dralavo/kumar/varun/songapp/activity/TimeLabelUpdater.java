/*
 * One tick of SongActivity's position display: it sets the timeline's progress and the time label
 * from the service's position.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.utils.SongInfo;

/**
 * Moves SongActivity's timeline and time label to the playing position.
 */
class TimeLabelUpdater implements Runnable {
    private final SongActivity activity;
    private final TextView label;

    TimeLabelUpdater(SongActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void run() {
        int position = activity.musicService.getPosition();
        activity.timeline.setProgress(position);
        // The position is in milliseconds, and integer division gives whole seconds, so 125400
        // becomes "125" before formatting.
        label.setText(SongInfo.formatSeconds("" + position / 1000));
    }
}
