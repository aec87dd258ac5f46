/*
 * Handles queued intents, each naming a song by a numeric id string. It makes a square 50dp
 * thumbnail of the song's embedded artwork and stores it in the ArtworkStore bitmap cache under
 * that id string. If there is no embedded picture, or it fails to decode, the bundled default icon
 * is scaled and cached instead. A data-source failure with one exact message also caches the
 * default icon, while any other exception is only logged.
 */
package com.dralavo.kumar.varun.songapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.TypedValue;

import com.d.a.z;
import com.dralavo.kumar.varun.songapp.data.ArtworkStore;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, scales and caches song
 * artwork on a separate handler thread.
 */
public class SongArtworkIntentService extends IntentService {


    public SongArtworkIntentService() {
        super(SongArtworkIntentService.class.getName());
    }



    @Override
    public void onCreate() {
        super.onCreate();
        z.a(this, "YOUR_APP_KEY");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Converts 50dp to pixels for the display density. For example, density 2.0 gives 100.0,
        // and the int casts below yield a 100×100 bitmap.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        float py = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        String strId = intent.getStringExtra("id");
        // The "id" extra must be a numeric string, because parseLong runs outside the try and a
        // missing or malformed value throws from this method.
        long id = Long.parseLong(strId);
        // Ids already in the cache are skipped, so repeated requests reuse the first stored
        // bitmap.
        if( !ArtworkStore.getInstance(this).bitmapCache.contains(strId) )
        {
            Bitmap bitmap = null;
            MediaMetadataRetriever metaRetriver;
            byte[] art;

            metaRetriver = new MediaMetadataRetriever();
            BitmapFactory.Options options = new BitmapFactory.Options();

            try {
                metaRetriver.setDataSource(SongInfo.getPath(id, this));
                art = metaRetriver.getEmbeddedPicture();
                if (art != null) {
                    bitmap = BitmapFactory.decodeByteArray(art, 0, art.length,
                            options);
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.def_icon);
                }
                // Both the decoded art and the fallback icon pass through this scaling, so every
                // entry cached here has the same size.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) px, (int) py, true);
                ArtworkStore.getInstance(this).bitmapCache.put(strId, bitmap);
            } catch (Exception e) {
                // The file could not be opened: cache the default icon instead
                if(e.getMessage()!= null && e.getMessage().equalsIgnoreCase("setDataSource failed: status = 0x80000000"))
                {

                    Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.def_icon);
                    Bitmap scaledIcon = Bitmap.createScaledBitmap(defaultIcon, (int) px, (int) py, true);
                    ArtworkStore.getInstance(this).bitmapCache.put(strId, scaledIcon);
                }
                else {
                    Log.e("SongAdater", e.getMessage() + "");
                }
            } finally {
                // Runs after success, fallback or logging alike, so the retriever is released on
                // every path through the try.
                try {
                    metaRetriver.release();
                } catch (IOException e) {
                    Log.e("SongAdater", e.getMessage() + "");
                }
            }

        }



    }


}
