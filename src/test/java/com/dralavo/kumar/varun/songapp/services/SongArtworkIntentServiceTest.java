package com.dralavo.kumar.varun.songapp.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dralavo.kumar.varun.songapp.activity.AppTestBase;
import com.dralavo.kumar.varun.songapp.activity.MainActivity;
import com.dralavo.kumar.varun.songapp.data.ArtworkStore;
import com.dralavo.kumar.varun.songapp.utils.SongInfo;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

import phone.MediaScanner;
import phone.SongFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongArtworkIntentServiceTest extends AppTestBase {

    private static void cache(long id) {
        Robolectric.buildIntentService(SongArtworkIntentService.class,
                new Intent().putExtra("id", "" + id)).create().handleIntent();
    }

    @Test
    public void cachesTheEmbeddedPictureOrTheDefaultIconAt50dpAndTheRowShowsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap red = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        File more = folder.newFolder("more");
        new SongFiles(more).add("Delta", "Dee", "Three", null, 2, png.toByteArray());
        new MediaScanner(app).scan(more);
        long delta = SongInfo.getSongIdFromPath(app, new File(more, "Delta.wav").getAbsolutePath());
        long alpha = SongInfo.getSongIdFromPath(app, new File(folder.getRoot(), "Alpha.wav").getAbsolutePath());

        MainActivity activity = startMain();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !SongArtworkIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("" + alpha, started.getStringExtra("id"));

        cache(delta);
        cache(alpha);
        Bitmap deltaArt = ArtworkStore.getInstance(app).bitmapCache.get("" + delta);
        assertEquals(50, deltaArt.getWidth());
        assertEquals(Color.RED, deltaArt.getPixel(25, 25));
        assertEquals(Color.rgb(158, 158, 158), ArtworkStore.getInstance(app).bitmapCache.get("" + alpha).getPixel(25, 25));
        cache(delta);
        assertSame(deltaArt, ArtworkStore.getInstance(app).bitmapCache.get("" + delta));

        android.widget.ListView list = shownList(activity.findViewById(R.id.parent_container));
        View row = list.getAdapter().getView(2, null, list);
        assertSame(deltaArt, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.art)).getDrawable()).getBitmap());
    }
}
