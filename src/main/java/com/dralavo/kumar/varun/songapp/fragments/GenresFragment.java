/*
 * Lists the media library's genres, sorted by name, through BrowseFragment's cursor adapter.
 * Opening a row hands openChild a TracksFragment keyed by "genreId" with the row's item id, titled
 * with that row's genre name.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.provider.MediaStore;
import android.widget.ListAdapter;

/**
 * The genres; a genre opens its songs.
 */
public class GenresFragment extends BrowseFragment {

    @Override
    ListAdapter createAdapter() {
        return cursorAdapter(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, null, null,
                MediaStore.Audio.Genres.NAME);
    }

    @Override
    void open(int position) {
        openChild(TracksFragment.of("genreId", list.getItemIdAtPosition(position)),
                stringAt(position, MediaStore.Audio.Genres.NAME), true);
    }
}
