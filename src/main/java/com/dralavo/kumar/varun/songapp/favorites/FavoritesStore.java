/*
 * Favourite ids stored as a string set under "ids" in the "favorites" preferences.
 */
package com.dralavo.kumar.varun.songapp.favorites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the songs marked as favourites.
 */
public class FavoritesStore {
    private final SharedPreferences prefs;

    private FavoritesStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public static FavoritesStore getInstance(Context context) {
        return new FavoritesStore(context);
    }

    public void addFavorite(long songId) {
        // Copied before the add because the set SharedPreferences returns must not be modified.
        Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
        // Adding an id that is already present leaves the set unchanged.
        ids.add("" + songId);
        prefs.edit().putStringSet("ids", ids).apply();
    }
}
