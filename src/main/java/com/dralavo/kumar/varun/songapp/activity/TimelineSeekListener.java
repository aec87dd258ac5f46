/*
 * Stops the timeline's periodic updates while the user drags, and seeks once on release.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.widget.SeekBar;

/**
 * Seeks SongActivity's song to where the timeline is let go.
 */
class TimelineSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final SongActivity activity;

    TimelineSeekListener(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Removes the posted progress updates so they do not move the thumb under the finger.
        activity.timeline.removeCallbacks(activity.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is in the same milliseconds as the service position; updateTimeline then
        // restarts the updates.
        activity.musicService.seekTo(seekBar.getProgress());
        activity.updateTimeline();
    }
}
