/*
 * A process-wide LRU cache of bitmaps keyed by the song id as text, created on the first
 * getInstance call.
 */
package com.dralavo.kumar.varun.songapp.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The songs' small artwork, kept in memory by song id.
 */
public class ArtworkStore {
    private static ArtworkStore instance;
    public final BitmapCache bitmapCache = new BitmapCache();

    public static ArtworkStore getInstance(Context context) {
        if (instance == null) {
            instance = new ArtworkStore();
        }
        return instance;
    }

    public static class BitmapCache extends LruCache<String, Bitmap> {
        BitmapCache() {
            // With the default sizeOf each entry counts as 1, so at most 500 bitmaps stay and the
            // least recently used goes first.
            super(500);
        }

        public boolean contains(String key) {
            // Uses get, which also marks the entry as recently used.
            return get(key) != null;
        }
    }
}
