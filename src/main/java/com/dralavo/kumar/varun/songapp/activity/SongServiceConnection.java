/*
 * Holds SongActivity's binding to the playback service and sets or clears the activity's
 * musicService field.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralavo.kumar.varun.songapp.services.MusicService;

/**
 * SongActivity's binding: once bound, it shows the song and starts the timeline.
 */
class SongServiceConnection implements ServiceConnection {
    private final SongActivity activity;

    SongServiceConnection(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast to LocalBinder only works for a service running in this process.
        activity.musicService = ((MusicService.LocalBinder) binder).getService();
        // The views are filled before the timeline starts, and both need the service stored on the
        // line above.
        activity.setupSongViews(SongActivity.currentSongId);
        activity.updateTimeline();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.musicService = null;
    }
}
