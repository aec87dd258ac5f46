/*
 * Cycles the service's repeatMode through 0, 2 and 1 and shows the mode on the button: a gray
 * repeat icon for 0, a white repeat icon for 2 and a white repeat-one icon for 1.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * SongActivity's repeat button: off, all, one, off, as in the main player.
 */
class RepeatClickListener implements View.OnClickListener {
    private final SongActivity activity;
    private final TextView button;

    RepeatClickListener(SongActivity activity, TextView button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (activity.musicService.repeatMode == 0) {
            activity.musicService.repeatMode = 2;
            button.setText("{zmdi-repeat}");
            button.setTextColor(Color.WHITE);
        } else if (activity.musicService.repeatMode == 2) {
            activity.musicService.repeatMode = 1;
            button.setText("{zmdi-repeat-one}");
            button.setTextColor(Color.WHITE);
        } else {
            activity.musicService.repeatMode = 0;
            button.setText("{zmdi-repeat}");
            button.setTextColor(Color.GRAY);
        }
    }
}
