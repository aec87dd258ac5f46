package com.dralavo.kumar.varun.songapp.activity;

import android.view.View;

/**
 * SongActivity's next button: the service moves on, and the screen shows the new song.
 */
class NextClickListener implements View.OnClickListener {
    private final SongActivity activity;

    NextClickListener(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.musicService.manualSkip = true;
        activity.musicService.playNext();
        SongActivity.currentSongId = "" + activity.musicService.currentSongId;
        activity.setupSongViews(SongActivity.currentSongId);
    }
}
