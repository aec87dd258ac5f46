package com.dralavo.kumar.varun.songapp;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.ZmdiModule;

/**
 * Registers the icon font once, before any layout shows a {zmdi-...} text.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new ZmdiModule());
    }
}
