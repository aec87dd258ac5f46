/*
 * Toggles playback on the bound service and shows the icon of the action the button will do next.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.view.View;

/**
 * SongActivity's play/pause button.
 */
class PlayPauseClickListener implements View.OnClickListener {
    private final SongActivity activity;

    PlayPauseClickListener(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.musicService.isPlaying()) {
            activity.musicService.pausePlayback();
            activity.playButton.setText("{zmdi-play-circle-outline}");
        } else {
            activity.musicService.resumePlayback();
            activity.playButton.setText("{zmdi-pause-circle-outline}");
        }
        // Runs after either branch, so the media session reflects the new play state.
        activity.musicService.updateSessionState();
    }
}
