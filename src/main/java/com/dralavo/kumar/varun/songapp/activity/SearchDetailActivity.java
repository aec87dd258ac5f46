/*
 * Shows the tracks of one album: the launching intent's "album" and "albumId" extras, plus an
 * empty "search" value, become the arguments of a new TracksFragment placed in the tracks
 * container.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dralavo.kumar.varun.songapp.callbacks.SearchCallback;
import com.dralavo.kumar.varun.songapp.fragments.TracksFragment;
import com.wave.music.player.R;

public class SearchDetailActivity extends AppCompatActivity implements SearchCallback {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
        Bundle mBundle = new Bundle();
        mBundle.putString("album", getIntent().getStringExtra("album"));
        mBundle.putString("albumId", getIntent().getStringExtra("albumId"));
        // Search is always blank here, so the fragment gets only the album values to list tracks
        // by.
        mBundle.putString("search", "");
        TracksFragment tracksFragment = new TracksFragment();
        tracksFragment.setArguments(mBundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.tracks_container, tracksFragment).commit();
    }

    /**
     * The SearchCallback hook is left empty, so data changes trigger nothing on this screen.
     */
    @Override
    public void onDataChanged() {

    }

}
