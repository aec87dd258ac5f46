/*
 * Lists the names in the themes string array as single-choice rows, with the theme stored in
 * PlaybackStore checked. Tapping a row saves its position as the theme id and, on Lollipop and
 * later, recolours the status bar at once.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.wave.music.player.R;

/**
 * The themes; the chosen one is kept by PlaybackStore, and the status bar takes its colour.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.themes)));
        // The stored theme id is a row position, so it must fall inside the themes array; the
        // default of 0 checks the first row.
        list.setItemChecked(PlaybackStore.getInstance().getThemeId(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The position becomes the theme id, which getStatusBarColor and PlaceholderArt
                // use to index three-entry arrays, so ids must stay within 0 to 2.
                PlaybackStore.getInstance().setThemeId(position);
                // setStatusBarColor needs Lollipop or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().getWindow().setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
                }
            }
        });
        return view;
    }
}
