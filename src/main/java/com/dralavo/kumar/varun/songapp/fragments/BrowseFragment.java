package com.dralavo.kumar.varun.songapp.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.activity.MainActivity;
import com.wave.music.player.R;

import java.util.Arrays;

/**
 * A tab's list (albums, artists, genres, playlists). Tapping a row opens its content in the tab's
 * own child fragment manager, on its back stack, which MainActivity.onBackPressed pops.
 */
public abstract class BrowseFragment extends Fragment {
    ListView list;

    abstract ListAdapter createAdapter();

    abstract void open(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(createAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                open(position);
            }
        });
        return view;
    }

    /**
     * Rows of the cursor: the first column's text over the second's.
     */
    ListAdapter cursorAdapter(Uri uri, String selection, String[] args, String... columns) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection, args, columns[0]);
        return new SimpleCursorAdapter(getActivity(), R.layout.listentry, cursor, columns,
                Arrays.copyOf(new int[]{R.id.title_text, R.id.sub_text}, columns.length), 0);
    }

    String stringAt(int position, String column) {
        Cursor cursor = (Cursor) list.getItemAtPosition(position);
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Shows child over the list with title as the tab's title; hideSearch hides the toolbar's search
     * while it is open (back shows it again).
     */
    void openChild(Fragment child, String title, boolean hideSearch) {
        getChildFragmentManager().beginTransaction().replace(R.id.child_container, child)
                .addToBackStack(null).commit();
        MainFragment main = MainFragment.of(this);
        if (main != null) {
            main.titleView.setText(title);
            main.tabBar.setVisibility(View.GONE);
        }
        if (hideSearch && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).searchVisible = false;
            getActivity().invalidateOptionsMenu();
        }
    }
}
