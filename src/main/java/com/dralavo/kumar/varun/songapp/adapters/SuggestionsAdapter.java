/*
 * Adapts a media cursor to listentry rows: newView inflates a row, and bindView fills in the title
 * and artist from the cursor's current row.
 */
package com.dralavo.kumar.varun.songapp.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wave.music.player.R;

/**
 * Songs of a media library cursor in listentry rows: title over artist.
 */
public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor cursor) {
        // Flags 0 mean no auto-requery and no content observer, so the list changes only when a
        // new cursor is swapped in. The cursor must have an _id column, as CursorAdapter requires.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.listentry, parent, false);
    }

    /**
     * The column indexes are looked up by name on each bind, so the cursor must include TITLE and
     * ARTIST.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title_text)).setText(
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        ((TextView) view.findViewById(R.id.sub_text)).setText(
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
    }
}
