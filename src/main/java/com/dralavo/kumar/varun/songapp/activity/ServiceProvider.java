package com.dralavo.kumar.varun.songapp.activity;

import com.dralavo.kumar.varun.songapp.services.MusicService;

/**
 * Gives fragments the bound playback service; null until it is bound.
 */
public interface ServiceProvider {
    MusicService getService();
}
