/*
 * Checks the artwork cache that the songs tab fills. For each song row, the artwork service stores
 * a 50-pixel-wide bitmap keyed by the song id as a string: the song's own picture (green for
 * Gamma) or a default icon (for Alpha). Running the service again for a song already cached must
 * leave the very same Bitmap object in place. The album screen's rows must also reuse that object.
 */
package com.dralavo.kumar.varun.songapp.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralavo.kumar.varun.songapp.activity.AppTestBase;
import com.dralavo.kumar.varun.songapp.activity.MainActivity;
import com.dralavo.kumar.varun.songapp.data.ArtworkStore;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongArtworkIntentServiceTest extends AppTestBase {

    @Test
    public void theSongRowsCacheThePictureOrTheDefaultIconAt50dpAndAnAlbumsRowsShowIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Song ids are looked up by file path so that the cache keys, which are the ids as
        // strings, can be built.
        long gamma = SongInfo.getSongIdFromPath(app, new File(folder.getRoot(), "Gamma.wav").getAbsolutePath());
        long alpha = SongInfo.getSongIdFromPath(app, new File(folder.getRoot(), "Alpha.wav").getAbsolutePath());

        // the songs tab's rows start the service for each song, and the phone runs it
        MainActivity activity = startMain();
        Bitmap gammaArt = ArtworkStore.getInstance(app).bitmapCache.get("" + gamma);
        assertEquals(50, gammaArt.getWidth());
        // (25, 25) is the middle of the 50-pixel bitmap.
        assertEquals(GREEN, gammaArt.getPixel(25, 25));
        // Alpha has no picture, so its cached entry is the default icon, checked by its middle
        // pixel.
        assertEquals(Color.rgb(158, 158, 158), ArtworkStore.getInstance(app).bitmapCache.get("" + alpha).getPixel(25, 25));
        Robolectric.buildIntentService(SongArtworkIntentService.class,
                new Intent().putExtra("id", "" + gamma)).create().handleIntent();
        // assertSame, not assertEquals: a repeat request must keep the cached object rather than
        // replace it.
        assertSame(gammaArt, ArtworkStore.getInstance(app).bitmapCache.get("" + gamma));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Opens the second tab's second row, whose list shows Gamma first; that row's image must
        // be the cached bitmap itself.
        idle(100);
        tapRow(activity.findViewById(R.id.parent_container), 1);
        ListView list = shownList(activity.findViewById(R.id.parent_container));
        ImageView art = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.art);
        assertSame(gammaArt, ((BitmapDrawable) art.getDrawable()).getBitmap());
    }
}
