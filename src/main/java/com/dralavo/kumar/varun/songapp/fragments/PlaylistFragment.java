/*
 * Lists the media library's playlists by name in a plain ArrayAdapter and records each playlist's
 * id in playlistNames. Opening a row looks its name back up in that map to find the id, then hands
 * openChild a TracksFragment keyed by "playlistId".
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.wave.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The playlists by name (playlistNames maps id to name); a playlist opens its songs.
 */
public class PlaylistFragment extends BrowseFragment {
    public ArrayAdapter<String> playlistAdapter;
    public Map<Long, String> playlistNames = new HashMap<>();

    @Override
    ListAdapter createAdapter() {
        playlistAdapter = new ArrayAdapter<>(getActivity(), R.layout.listentry, R.id.title_text,
                new ArrayList<String>());
        // Runs once per createAdapter, sorted by name; a null cursor leaves the list empty.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Playlists.NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                playlistAdapter.add(name);
                // Keyed by id, so two playlists that share a name both appear in the list and both
                // stay in the map.
                playlistNames.put(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)), name);
            }
            cursor.close();
        }
        return playlistAdapter;
    }

    @Override
    void open(int position) {
        String name = playlistAdapter.getItem(position);
        // Matches by name, so with duplicate names the entry the HashMap yields first is opened; a
        // name found in no entry opens nothing.
        for (Map.Entry<Long, String> entry : playlistNames.entrySet()) {
            if (entry.getValue().equals(name)) {
                openChild(TracksFragment.of("playlistId", entry.getKey()), name, true);
                return;
            }
        }
    }
}
