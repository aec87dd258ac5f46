/*
 * Shows the bound MusicService's queue (its playlist field) in a SongAdapter, with the current
 * track index marked and scrolled into view. Tapping a row broadcasts show_panel with the row
 * position and leaves playback to the receiver. The activity must be a ServiceProvider whose
 * service is non-null when the view is created.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.activity.ServiceProvider;
import com.dralavo.kumar.varun.songapp.adapters.SongAdapter;
import com.dralavo.kumar.varun.songapp.services.MusicService;
import com.wave.music.player.R;

/**
 * The service's queue with the playing song marked; tapping one plays it.
 */
public class QueueFragment extends Fragment {
    public SongAdapter queueAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        MusicService service = ((ServiceProvider) getActivity()).getService();
        queueAdapter = new SongAdapter(getActivity(), service.playlist);
        // The mark and the scroll both use trackIndex as it was when the view was built.
        queueAdapter.setCurrentPosition(service.trackIndex);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(queueAdapter);
        list.setSelection(service.trackIndex);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The position goes as the string extra "pos", the same form TracksFragment.play
                // sends. The queue itself is not replaced, so the position indexes the service's
                // current playlist.
                getActivity().sendBroadcast(new Intent("show_panel").putExtra("pos", "" + position));
            }
        });
        return view;
    }
}
