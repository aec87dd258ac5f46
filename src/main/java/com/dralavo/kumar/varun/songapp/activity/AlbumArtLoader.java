/*
 * Runs as an AsyncTask. The background step reads the picture embedded in the song's file, or
 * falls back to the placeholder for the saved theme. The UI step shows that bitmap in the art view
 * and sets a blurred copy as the layout's background. The loader holds the activity and both
 * views, so it is started with them already inflated.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.dralavo.kumar.varun.songapp.utils.PlaceholderArt;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;

/**
 * Loads a song's embedded picture (or the theme's placeholder) into the art view, and a blurred
 * copy into the screen's background.
 */
class AlbumArtLoader extends AsyncTask<Long, Void, Bitmap> {
    private final SongActivity activity;
    private final ImageView artView;
    private final LinearLayout layout;

    AlbumArtLoader(SongActivity activity, ImageView artView, LinearLayout layout) {
        this.activity = activity;
        this.artView = artView;
        this.layout = layout;
    }

    @Override
    protected Bitmap doInBackground(Long... ids) {
        // Stays null when the file has no embedded picture, cannot be read, or has bytes that do
        // not decode, and each of those cases ends in the placeholder.
        Bitmap art = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(SongInfo.getPath(ids[0], activity));
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                art = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            }
        } catch (Exception e) {
            // no readable picture: the placeholder below
        }
        if (art == null) {
            // The store is initialised first so that the theme id read on the next line is the
            // saved one.
            PlaybackStore.getInstance().init(activity);
            art = BitmapFactory.decodeResource(activity.getResources(),
                    new PlaceholderArt().getResource(PlaybackStore.getInstance().getThemeId()));
        }
        return art;
    }

    @Override
    protected void onPostExecute(Bitmap art) {
        // onPostExecute runs on the UI thread, which is why the views are touched only here and
        // not in doInBackground.
        artView.setImageBitmap(art);
        layout.setBackground(new BitmapDrawable(activity.getResources(), SongInfo.blur(art, 0.2f, 20)));
    }
}
