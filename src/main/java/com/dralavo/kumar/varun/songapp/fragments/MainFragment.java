/*
 * Builds the library's tab screen: a ViewPager of five child lists (songs, albums, artists,
 * genres, playlists) linked to a TabLayout. A toolbar is installed as the activity's action bar,
 * and a separate title view follows the selected page. TITLES sets the page count, the tab labels
 * and the title text, so its order must match getItem's switch. The static of() walks up parent
 * fragments so that nested children can reach this fragment's public toolbar, title and tab views.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.wave.music.player.R;

/**
 * The tabs of the library: songs, albums, artists, genres and playlists. Its toolbar is the
 * activity's action bar, so the options menu shows on it; the status bar takes the kept theme's colour.
 */
public class MainFragment extends Fragment {
    /**
     * Order must match getItem: index 0 is songs (the default branch) and index 4 is playlists; a
     * title added without a matching case would get another TracksFragment.
     */
    private static final int[] TITLES = {R.string.title_songs, R.string.title_albums,
            R.string.title_artists, R.string.title_genres, R.string.title_playlist};

    public Toolbar toolbar;
    public TextView titleView;
    public TabLayout tabBar;
    public FragmentPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleView = (TextView) view.findViewById(R.id.title_view);
        tabBar = (TabLayout) view.findViewById(R.id.tabs);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because titleView shows the current tab's name
        // instead.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default bar.
        // PlaybackStore must already have had init called, since getStatusBarColor reads its
        // prefs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(PlaybackStore.getInstance().getStatusBarColor());
        }
        // Uses the child fragment manager because the pages live inside this fragment;
        // FragmentPagerAdapter calls getItem only when no page exists yet for a position.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 1:
                        return new AlbumsFragment();
                    case 2:
                        return new ArtistsFragment();
                    case 3:
                        return new GenresFragment();
                    case 4:
                        return new PlaylistFragment();
                    // Position 0, and any position without a case, gets the full song list.
                    default:
                        return new TracksFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        };
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit equal to the tab count keeps every tab's fragment alive off screen, so going
        // back to a tab does not rebuild its list.
        pager.setOffscreenPageLimit(TITLES.length);
        pager.setAdapter(adapter);
        tabBar.setupWithViewPager(pager);
        // Sets the starting title, because the listener below only reports later page changes.
        titleView.setText(TITLES[pager.getCurrentItem()]);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                titleView.setText(TITLES[position]);
            }
        });
        return view;
    }

    /**
     * The MainFragment that holds this tab (or a fragment inside a tab), or null outside the tabs.
     */
    static MainFragment of(Fragment fragment) {
        // Climbs getParentFragment until it reaches a MainFragment or runs out; a fragment placed
        // directly in the activity gives null.
        while (fragment != null && !(fragment instanceof MainFragment)) {
            fragment = fragment.getParentFragment();
        }
        return (MainFragment) fragment;
    }
}
