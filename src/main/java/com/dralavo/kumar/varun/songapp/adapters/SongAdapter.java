/*
 * Binds songs to listentry rows, reusing recycled views, highlighting currentPosition and taking
 * artwork from ArtworkStore's memory cache. A cache miss shows def_icon and starts
 * SongArtworkIntentService for that song id.
 */
package com.dralavo.kumar.varun.songapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.data.ArtworkStore;
import com.dralavo.kumar.varun.songapp.model.Song;
import com.dralavo.kumar.varun.songapp.services.SongArtworkIntentService;
import com.wave.music.player.R;

import java.util.List;

/**
 * Song rows (listentry) with each song's cached artwork; a song not yet cached shows the default
 * icon and has its artwork loaded. The row at the current position is marked.
 */
public class SongAdapter extends ArrayAdapter<Song> {
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private long currentPosition = -1;

    public SongAdapter(Context context, List<Song> songs) {
        super(context, R.layout.listentry, songs);
    }

    public void setCurrentPosition(long position) {
        currentPosition = position;
        // Redraws the rows so the highlight moves.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.listentry, parent, false);
        Song song = getItem(position);
        ((TextView) row.findViewById(R.id.title_text)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.sub_text)).setText(song.getArtist());
        // Resource 0 clears the background, so a recycled row never keeps an old highlight.
        row.setBackgroundResource(position == currentPosition ? R.color.accent : 0);
        ImageView art = (ImageView) row.findViewById(R.id.art);
        art.setVisibility(View.VISIBLE);
        // The cache keys are the song id as decimal text.
        Bitmap bitmap = ArtworkStore.getInstance(getContext()).bitmapCache.get("" + song.getId());
        if (bitmap != null) {
            art.setImageBitmap(bitmap);
        } else {
            art.setImageResource(R.drawable.def_icon);
            // Started again on each bind of a row whose artwork is still missing; the row shows
            // the default icon until a later bind finds the bitmap.
            getContext().startService(new Intent(getContext(), SongArtworkIntentService.class)
                    .putExtra("id", "" + song.getId()));
        }
        return row;
    }
}
