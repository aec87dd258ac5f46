package com.dralavo.kumar.varun.songapp.activity;

import com.dralavo.kumar.varun.songapp.services.MusicService;

/**
 * SongActivity's previous button: the service goes back, and the screen shows the new song.
 */
class PreviousClickListener extends NextClickListener {

    PreviousClickListener(SongActivity activity) {
        super(activity);
    }

    @Override
    void skip(MusicService service) {
        service.playPrevious();
    }
}
