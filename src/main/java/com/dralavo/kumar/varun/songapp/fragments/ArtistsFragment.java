/*
 * Lists artists with their album counts, sorted by name, and opens the chosen one as a child
 * ArtistDetailFragment with search hidden.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListAdapter;

/**
 * The artists; an artist opens ArtistDetailFragment.
 */
public class ArtistsFragment extends BrowseFragment {

    @Override
    ListAdapter createAdapter() {
        return cursorAdapter(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null,
                MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
    }

    @Override
    void open(int position) {
        String artist = stringAt(position, MediaStore.Audio.Artists.ARTIST);
        ArtistDetailFragment detail = new ArtistDetailFragment();
        Bundle args = new Bundle();
        // Stored as text because AlbumsFragment reads "artistId" as a string and parses it.
        args.putString("artistId", "" + list.getItemIdAtPosition(position));
        args.putString("artist", artist);
        detail.setArguments(args);
        openChild(detail, artist, true);
    }
}
