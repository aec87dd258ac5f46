package com.dralavo.kumar.varun.songapp.activity;

import android.view.View;

/**
 * SongActivity's previous button: the service goes back, and the screen shows the new song.
 */
class PreviousClickListener implements View.OnClickListener {
    private final SongActivity activity;

    PreviousClickListener(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.musicService.manualSkip = true;
        activity.musicService.playPrevious();
        SongActivity.currentSongId = "" + activity.musicService.currentSongId;
        activity.setupSongViews(SongActivity.currentSongId);
    }
}
