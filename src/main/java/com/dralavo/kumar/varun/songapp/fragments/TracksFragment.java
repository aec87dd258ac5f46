/*
 * Shows a list of songs chosen by its arguments: a key for an album, genre or playlist id, or all
 * music when there is none. The songs are loaded through SongLibrary when the view is created.
 * of() builds an instance with one key, and loadSongs checks the keys in the order album, genre,
 * playlist. Tapping a row calls play(), which SearchFragment also uses: it replaces the service's
 * playlist with this list and broadcasts show_panel with the position.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.activity.ServiceProvider;
import com.dralavo.kumar.varun.songapp.adapters.SongAdapter;
import com.dralavo.kumar.varun.songapp.helpers.SongLibrary;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.dralavo.kumar.varun.songapp.services.MusicService;
import com.wave.music.player.R;

import java.util.List;

/**
 * A list of songs: all of them, or one album's ("albumId"), genre's ("genreId") or playlist's
 * ("playlistId"). Tapping one hands the list to the service and asks the player to show it.
 */
public class TracksFragment extends Fragment {

    public interface Callbacks {
        void notifyListChanged();
    }

    static TracksFragment of(String key, long id) {
        TracksFragment fragment = new TracksFragment();
        Bundle args = new Bundle();
        // The id is stored as a string, so 42 becomes "42"; loadSongs tests for it with getString
        // and parses it back with Long.parseLong.
        args.putString(key, "" + id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // A fragment made without of() has no arguments, and the empty Bundle then falls through
        // to all songs.
        final List<Song> songs = loadSongs(getArguments() != null ? getArguments() : new Bundle());
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new SongAdapter(getActivity(), songs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                play(getActivity(), songs, position);
            }
        });
        return view;
    }

    private List<Song> loadSongs(Bundle args) {
        SongLibrary library = SongLibrary.getInstance(getActivity());
        // Album songs come from the main media table, ordered by track number.
        if (args.getString("albumId") != null) {
            return library.getSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{args.getString("albumId")},
                    MediaStore.Audio.Media.TRACK);
        } else if (args.getString("genreId") != null) {
            // Genre songs come from that genre's member table, ordered by title; SongLibrary takes
            // each song's id from audio_id there.
            return library.getSongs(MediaStore.Audio.Genres.Members.getContentUri("external",
                    Long.parseLong(args.getString("genreId"))), null, null, MediaStore.Audio.Media.TITLE);
        } else if (args.getString("playlistId") != null) {
            // Playlist songs keep the playlist's own play order.
            return library.getSongs(MediaStore.Audio.Playlists.Members.getContentUri("external",
                    Long.parseLong(args.getString("playlistId"))), null, null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        }
        // With no key set, all songs flagged as music are loaded, sorted by title.
        return library.getAllSongs();
    }

    /**
     * Hands songs to the bound service and asks the player to play the one at position; a screen
     * without a player only lists them.
     */
    static void play(android.app.Activity activity, List<Song> songs, int position) {
        // Screens whose activity is not a ServiceProvider only list songs.
        if (!(activity instanceof ServiceProvider)) {
            return;
        }
        MusicService service = ((ServiceProvider) activity).getService();
        // Nothing happens while the service is null, for example before it is bound.
        if (service != null) {
            service.setPlaylist(songs);
            // The list is handed over before the broadcast, so the position indexes the new
            // playlist; it is sent as a string.
            activity.sendBroadcast(new Intent("show_panel").putExtra("pos", "" + position));
        }
    }
}
