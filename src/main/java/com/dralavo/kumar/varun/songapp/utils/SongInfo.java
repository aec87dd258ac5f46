package com.dralavo.kumar.varun.songapp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Look-ups of one song in the phone's media library by its id, and the formatting of its times.
 */
public class SongInfo {

    /**
     * The id of the song stored at path, or 0 when the library has none.
     */
    public static long getSongIdFromPath(Context context, String path) {
        String id = firstValue(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
        return id == null ? 0 : Long.parseLong(id);
    }

    private static String lookup(long id, Context context, String column) {
        return firstValue(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                column, null, null);
    }

    /**
     * The column of the first row that the query gives, or null for none.
     */
    private static String firstValue(Context context, Uri uri, String column, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    public static String getPath(long id, Context context) {
        return lookup(id, context, MediaStore.Audio.Media.DATA);
    }

    public static String getTitle(long id, Context context) {
        return lookup(id, context, MediaStore.Audio.Media.TITLE);
    }

    public static String getArtist(long id, Context context) {
        return lookup(id, context, MediaStore.Audio.Media.ARTIST);
    }

    public static String getAlbum(long id, Context context) {
        return lookup(id, context, MediaStore.Audio.Media.ALBUM);
    }

    public static String getYear(long id, Context context) {
        return lookup(id, context, MediaStore.Audio.Media.YEAR);
    }

    /**
     * The length in milliseconds, as a string.
     */
    public static String getDuration(long id, Context context) {
        return lookup(id, context, MediaStore.Audio.Media.DURATION);
    }

    /**
     * The Uri that MediaPlayer opens for the song, or null for a song the library lacks.
     */
    public static String getLocation(long id, Context context) {
        if (getPath(id, context) == null) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
    }

    /**
     * Milliseconds as m:ss; 83500 gives 1:23.
     */
    public static String formatDuration(String millis) {
        return formatSeconds("" + Long.parseLong(millis) / 1000);
    }

    /**
     * Seconds as m:ss; 83 gives 1:23.
     */
    public static String formatSeconds(String seconds) {
        long total = Long.parseLong(seconds);
        return String.format("%d:%02d", total / 60, total % 60);
    }

    /**
     * A blurred copy, scaled by scale first: each pixel becomes the mean of the box of the given
     * radius around it, first along rows, then along columns.
     */
    public static Bitmap blur(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, radius, 1, width);
        boxBlur(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    a += Color.alpha(line[j]);
                    r += Color.red(line[j]);
                    g += Color.green(line[j]);
                    b += Color.blue(line[j]);
                    n++;
                }
                pixels[l * lineStep + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    /**
     * The mean colour of the bitmap, or black for none.
     */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null) {
            return Color.BLACK;
        }
        return Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
    }

    public static void addToPlaylist(ContentResolver resolver, int songId, long playlistId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
        resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), values);
    }

    /**
     * Stores where playback of the song resumes (the library's bookmark), in milliseconds.
     */
    public static void updateSong(ContentResolver resolver, int songId, long position) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.BOOKMARK, position);
        resolver.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId),
                values, null, null);
    }
}
