/*
 * Drives the home-screen widget from two values kept in the "widget" SharedPreferences: the last
 * song id and which play or pause icon to show. The app sends ACTION_APPWIDGET_UPDATE broadcasts
 * carrying a pause or id extra, which onReceive stores before redrawing. System updates reach
 * onUpdate, which redraws from the stored values. update() builds one RemoteViews from the media
 * library's title, artist and album, the cached artwork and the stored icon state, wires the
 * buttons to broadcasts and pushes it to every instance of this widget.
 */
package com.dralavo.kumar.varun.songapp.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dralavo.kumar.varun.songapp.data.ArtworkStore;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

/**
 * The home screen widget: the song ("id") and the play state ("pause" names the icon to show,
 * play or pause) that the app last sent, with the song's cached artwork; its buttons send the service's broadcasts.
 */
public class MusicAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Only update broadcasts that carry pause or id are treated as app messages; anything
        // else, including system updates, goes to the base class, which calls onUpdate.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && extras != null
                && (extras.containsKey("pause") || extras.containsKey("id"))) {
            SharedPreferences.Editor editor = context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
            if (extras.containsKey("pause")) {
                editor.putString("pause", extras.getString("pause"));
            }
            if (extras.containsKey("id")) {
                // A new song sets the icon state to "pause", overriding any pause value sent in
                // the same intent.
                editor.putLong("id", extras.getLong("id")).putString("pause", "pause");
            }
            // apply updates the in-memory values at once, so update below reads them even before
            // the disk write finishes.
            editor.apply();
            update(context);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    private void update(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.music_appwidget);
        long id = prefs.getLong("id", 0);
        // 0 is the default meaning no song; the three text fields then keep the layout's own text.
        if (id > 0) {
            views.setTextViewText(R.id.title, SongInfo.getTitle(id, context));
            views.setTextViewText(R.id.song_artist, SongInfo.getArtist(id, context));
            views.setTextViewText(R.id.album, SongInfo.getAlbum(id, context));
        }
        // The artwork cache is keyed by the id as a string, for example "57", and a cache miss
        // shows def_icon.
        Bitmap art = ArtworkStore.getInstance(context).bitmapCache.get("" + id);
        if (art != null) {
            views.setImageViewBitmap(R.id.img2, art);
        } else {
            views.setImageViewResource(R.id.img2, R.drawable.def_icon);
        }
        // A missing state defaults to "play", so a fresh widget shows the play icon.
        views.setImageViewResource(R.id.pause2, "pause".equals(prefs.getString("pause", "play"))
                ? R.drawable.pause_noti : R.drawable.play_noti);
        views.setOnClickPendingIntent(R.id.pause2, broadcast(context, "pause"));
        views.setOnClickPendingIntent(R.id.forward, broadcast(context, "forward"));
        views.setOnClickPendingIntent(R.id.previous, broadcast(context, "previous"));
        views.setOnClickPendingIntent(R.id.img2, broadcast(context, "app"));
        views.setOnClickPendingIntent(R.id.title, broadcast(context, "app"));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Every placed widget of this provider receives the same views.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MusicAppWidgetProvider.class)), views);
    }

    private PendingIntent broadcast(Context context, String action) {
        // Each button's broadcast carries its name as both the action and the "button" extra, and
        // the action's hash code is the request code.
        return PendingIntent.getBroadcast(context, action.hashCode(), new Intent(action).putExtra("button", action),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
