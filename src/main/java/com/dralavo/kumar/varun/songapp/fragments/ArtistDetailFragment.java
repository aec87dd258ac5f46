/*
 * Inflates the artist page, puts the "artist" argument in the header and, on first creation,
 * places an AlbumsFragment given the same arguments so that it reads "artistId".
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wave.music.player.R;

/**
 * One artist: a header with the name over the artist's albums (a child AlbumsFragment).
 */
public class ArtistDetailFragment extends Fragment {
    /**
     * Public so that the child AlbumsFragment can hide it when an album opens.
     */
    public View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        headerView = view.findViewById(R.id.artist_header);
        ((TextView) headerView).setText(getArguments().getString("artist"));
        // After recreation the child fragment manager restores the albums itself, and adding them
        // again would stack a second list.
        if (savedInstanceState == null) {
            AlbumsFragment albums = new AlbumsFragment();
            albums.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.artist_albums, albums).commit();
        }
        return view;
    }
}
