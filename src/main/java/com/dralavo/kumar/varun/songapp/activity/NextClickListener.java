/*
 * Handles the next button, and through the overridable skip the previous button too; setting the
 * flag, skipping and refreshing the views must run in that order.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.view.View;

import com.dralavo.kumar.varun.songapp.services.MusicService;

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
        // Marks the change as the user's before the service moves on.
        activity.musicService.manualSkip = true;
        skip(activity.musicService);
        // Read after skip, so it holds the id of the song the service moved to.
        SongActivity.currentSongId = "" + activity.musicService.currentSongId;
        activity.setupSongViews(SongActivity.currentSongId);
    }

    void skip(MusicService service) {
        service.playNext();
    }
}
