/*
 * Search screen whose toolbar becomes the activity's action bar; the search action view in the
 * options menu drives a LIKE query over the media library. Each non-empty text change runs search,
 * which fills results with Songs and gives SuggestionsAdapter the same cursor, so a row position
 * maps to a song in results. onCreateOptionsMenu finds the search item and wires its listener,
 * then posts to the toolbar to expand the item and restore the last query.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.adapters.SuggestionsAdapter;
import com.dralavo.kumar.varun.songapp.helpers.SongLibrary;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.wave.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen: its toolbar's search box lists the songs whose title, artist or album holds
 * the typed text; tapping one plays it.
 */
public class SearchFragment extends Fragment {
    /**
     * One placeholder per column; a row is included when the text matches its title, artist or
     * album.
     */
    private static final String MATCH = MediaStore.Audio.Media.TITLE + " LIKE ? OR "
            + MediaStore.Audio.Media.ARTIST + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?";
    public Menu menu;
    public int searchItemIndex;
    public SearchView searchView;
    /**
     * Holds the last non-empty text; it is put back into the search box whenever the menu is
     * rebuilt.
     */
    public String query = "";
    private SuggestionsAdapter adapter;
    private List<Song> results = new ArrayList<>();
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Starts with no cursor; search supplies one.
        adapter = new SuggestionsAdapter(activity, null);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // results and the adapter's cursor come from the same query, so the tapped
                // position selects the same song in both.
                TracksFragment.play(getActivity(), results, position);
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        // If several items share the id, the last one wins; if none has it, searchItemIndex keeps
        // its previous value, which starts at 0.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.action_search) {
                searchItemIndex = i;
            }
        }
        searchView = (SearchView) menu.getItem(searchItemIndex).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // An empty box leaves the old results on screen. isAdded skips callbacks after
                // detach, when getActivity would return null.
                if (isAdded() && text.length() > 0) {
                    query = text;
                    search(text);
                }
                return true;
            }
        });
        // the menu reaches the toolbar after this returns
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Runs once the menu is on the toolbar. Expanding opens the box, and setQuery with
                // submit false fills it again, which fires onQueryTextChange and so reruns the
                // search for a non-empty query.
                SearchFragment.this.menu.getItem(searchItemIndex).expandActionView();
                searchView.setQuery(query, false);
            }
        });
    }

    private void search(String text) {
        // Wrapping the text in % lets it match anywhere in a value, so "love" matches "Lovely
        // Day"; a % or _ typed by the user also acts as a wildcard.
        String[] args = {"%" + text + "%", "%" + text + "%", "%" + text + "%"};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MATCH, args, MediaStore.Audio.Media.TITLE);
        // The cursor is read into results, then handed to the adapter rather than closed here;
        // readSongs rewinds it first, so every row is read.
        results = cursor == null ? new ArrayList<Song>() : SongLibrary.readSongs(cursor);
        adapter.changeCursor(cursor);
    }
}
