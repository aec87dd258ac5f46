/*
 * Refreshes SongActivity's views from the service's current song whenever the broadcast arrives.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SongActivity's "callback" broadcast: the screen shows the service's current song again.
 */
class PlaybackBroadcastReceiver extends BroadcastReceiver {
    private final SongActivity activity;

    PlaybackBroadcastReceiver(SongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // musicService is null before the binding completes and after a disconnect, so a broadcast
        // at those times is ignored.
        if (activity.musicService != null) {
            SongActivity.currentSongId = "" + activity.musicService.currentSongId;
            activity.setupSongViews(SongActivity.currentSongId);
        }
    }
}
