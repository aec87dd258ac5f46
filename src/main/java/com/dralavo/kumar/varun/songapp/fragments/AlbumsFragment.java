/*
 * Lists albums from the media store, either all of them or those of the artist id in the
 * arguments, sorted by album name. Opening one shows its tracks as a child screen, hides an
 * enclosing artist header and sets MainActivity's status bar colour from the album art.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import com.dralavo.kumar.varun.songapp.activity.MainActivity;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;

/**
 * The albums, or one artist's ("artistId"); an album opens its songs and tints the status bar with
 * the colour of its art.
 */
public class AlbumsFragment extends BrowseFragment {

    @Override
    ListAdapter createAdapter() {
        // The id arrives as text and is parsed to a long; with no arguments or no "artistId", all
        // albums are listed.
        String artistId = getArguments() != null ? getArguments().getString("artistId") : null;
        Uri uri = artistId == null ? MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(artistId));
        return cursorAdapter(uri, null, null, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST);
    }

    @Override
    void open(int position) {
        // The row id is the album's _id from the cursor.
        long albumId = list.getItemIdAtPosition(position);
        String album = stringAt(position, MediaStore.Audio.Albums.ALBUM);
        TracksFragment tracks = TracksFragment.of("albumId", albumId);
        // Adds the album name to the tracks fragment's arguments.
        tracks.getArguments().putString("album", album);
        openChild(tracks, album, false);
        // Inside an artist's screen the header would sit above the tracks, so it is hidden.
        if (getParentFragment() instanceof ArtistDetailFragment) {
            ((ArtistDetailFragment) getParentFragment()).headerView.setVisibility(View.GONE);
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            Bitmap art = null;
            try {
                // The art URI is the albumart base with the album id appended; any failure leaves
                // art null.
                art = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), albumId));
            } catch (Exception e) {
                // no art: the colour is black
            }
            // The flag and the colour are stored even below Lollipop; only the window call is
            // skipped there, because setStatusBarColor needs API 21.
            activity.statusBarCustom = true;
            activity.statusBarColor = SongInfo.getDominantColor(art);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(activity.statusBarColor);
            }
        }
    }
}
