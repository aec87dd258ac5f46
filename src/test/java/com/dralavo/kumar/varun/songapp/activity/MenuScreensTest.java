/*
 * Opens each screen reachable from the main toolbar menu and from the player's track menu,
 * checking what it shows, what it starts and what it stores for the next start. Overlay screens
 * are fragments in the queue_replace container, and back removes them. Colours, timers and intents
 * are checked after idling the main looper, so posted work has run.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.dralavo.kumar.varun.songapp.fragments.AboutFragment;
import com.dralavo.kumar.varun.songapp.fragments.EqualizerFragment;
import com.dralavo.kumar.varun.songapp.fragments.FaqFragment;
import com.dralavo.kumar.varun.songapp.fragments.WhatsNewFragment;
import com.dralavo.kumar.varun.songapp.store.PlaybackStore;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuScreensTest extends AppTestBase {

    /**
     * performIdentifierAction runs the item as if it were chosen from the menu; the 100 ms of
     * idling then lets the resulting fragment or dialog appear.
     */
    private static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    /**
     * Returns the fragment in queue_replace, or null when no overlay is open.
     */
    private static Object overlay(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.queue_replace);
    }

    @Test
    public void equaliserIsSavedAndRestoredAtTheNextStart() {
        MainActivity activity = startMain();
        menu(activity, R.id.equaliser);
        assertTrue(overlay(activity) instanceof EqualizerFragment);
        ((SeekBar) activity.findViewById(R.id.slider_1)).setProgress(30);
        ((SeekBar) activity.findViewById(R.id.slider_5)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.bass_boost)).setProgress(500);
        ((CheckBox) activity.findViewById(R.id.enabled)).setChecked(true);
        // Band 0 at progress 30 gives 1500, and the levels are stored as the five progress values
        // joined by commas, "30,15,15,15,0".
        assertEquals(1500, activity.equalizer.getBandLevel((short) 0));
        assertEquals(500, activity.bassBoost.getRoundedStrength());
        assertEquals("30,15,15,15,0", activity.getSharedPreferences("EQUALISER", Context.MODE_PRIVATE).getString("LEVELS", null));
        activity.onBackPressed();
        idle(100);
        assertNull(overlay(activity));

        // The next start applies the stored settings: the equaliser is enabled, band 0 is at 1500,
        // and band 4, stored as 0, is at -1500, which is 15 steps below zero.
        MainActivity next = startMain();
        assertTrue(next.equalizer.getEnabled());
        assertEquals(1500, next.equalizer.getBandLevel((short) 0));
        assertEquals(-1500, next.equalizer.getBandLevel((short) 4));
    }

    @Test
    public void trackMenuOpensTheEqualiser() {
        MainActivity activity = PlaybackTest.play(this, 0);
        PlaybackTest.expand(activity);
        // Clicking the pause panel in the expanded player opens a popup menu, whose "Equalizer"
        // item opens the same overlay as the toolbar item.
        activity.findViewById(R.id.pause_panel).performClick();
        idle(100);
        clickPopupItem(activity, "Equalizer");
        assertTrue(overlay(activity) instanceof EqualizerFragment);
    }

    /**
     * Native graphics make the colours read from drawn art real. Row 2 of the settings list is a
     * theme whose id, 2, sets the status bar to 0xFFB71C1C.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsThemeSetsStatusBarAndPlaceholderAndIsKeptAtTheNextStart() {
        MainActivity activity = startMain();
        menu(activity, R.id.settings);
        tapRow(activity.findViewById(R.id.queue_replace), 2);
        assertEquals(2, PlaybackStore.getInstance().getThemeId());
        assertEquals(0xFFB71C1C, activity.getWindow().getStatusBarColor());
        activity.onBackPressed();
        idle(100);
        assertNull(overlay(activity));

        // The theme outlives the activity: the next start uses the same colour, and tapping its
        // first song shows art that matches the red placeholder drawable.
        MainActivity next = startMain();
        assertEquals(0xFFB71C1C, next.getWindow().getStatusBarColor());
        tapRow(next.findViewById(R.id.parent_container), 0);
        assertEquals(PlaybackTest.drawableColor(next, R.drawable.placeholder_red), PlaybackTest.artColor(next, R.id.main_img1));
    }

    @Test
    public void textScreensOpenAndBackClosesEach() {
        MainActivity activity = startMain();
        // The three arrays are parallel, holding the menu item, the fragment class it opens and
        // the start of its first shown text.
        int[] items = {R.id.about, R.id.faq, R.id.whatsnew};
        Class<?>[] screens = {AboutFragment.class, FaqFragment.class, WhatsNewFragment.class};
        String[] texts = {"A music player", "Where are my songs?", "New in this version"};
        for (int i = 0; i < 3; i++) {
            menu(activity, items[i]);
            assertEquals(screens[i], overlay(activity).getClass());
            assertTrue(texts(activity.findViewById(R.id.queue_replace)).get(0).startsWith(texts[i]));
            activity.onBackPressed();
            idle(100);
            assertNull(overlay(activity));
        }
    }

    @Test
    public void shareRateAndGoProStartTheirIntents() {
        MainActivity activity = startMain();
        menu(activity, R.id.share);
        // Started intents are queued and each getNextStartedActivity takes the oldest, so the
        // three checks follow the order of the menu calls.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.wave.music.player"));
        menu(activity, R.id.rate);
        assertEquals("market://details?id=com.wave.music.player", shadowOf(activity).getNextStartedActivity().getDataString());
        menu(activity, R.id.goPro);
        assertEquals("market://details?id=com.wave.music.player.pro", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sleepTimerPausesAndChecksItsFields() {
        MainActivity activity = startMain();
        menu(activity, R.id.sleep_timer);
        // With no song playing, start only shows a toast. Once row 0 has started a song, empty
        // fields are refused; reset puts "00" in the hour field and, with seconds set to 2, start
        // begins the timer and closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.start).performClick();
        assertEquals("No song is playing", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        tapRow(activity.findViewById(R.id.parent_container), 0);
        menu(activity, R.id.sleep_timer);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.start).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.reset).performClick();
        assertEquals("00", ((EditText) dialog.findViewById(R.id.hour)).getText().toString());
        ((EditText) dialog.findViewById(R.id.sec)).setText("2");
        dialog.findViewById(R.id.start).performClick();
        assertEquals("Sleep timer started", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // At 1000 ms the song is still playing; after another 1100 ms, 2100 ms in all and so past
        // the 2 seconds, the timer has paused it.
        idle(1000);
        assertTrue(service.isPlaying());
        idle(1100);
        assertFalse(service.isPlaying());
        assertEquals("Sleep timer ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visualizerOpensAndDrawsTheCapturedWaveform() {
        MainActivity activity = PlaybackTest.play(this, 0);
        PlaybackTest.expand(activity);
        activity.findViewById(R.id.visualizer).performClick();
        // The visualizer button starts VisualizerActivity through an intent, and the test then
        // builds the activity itself with that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VisualizerActivity visualizer = Robolectric.buildActivity(VisualizerActivity.class, intent).setup().get();
        assertNull(visualizer.waveformView.waveform);
        ShadowVisualizer shadow = Shadow.extract(visualizer.visualizer);
        // The shadow's source writes a marker byte into the capture buffer, and triggerDataCapture
        // hands the buffer to the activity's listener, from which it reaches the waveform view.
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                waveform[0] = 42;
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();
        assertNotNull(visualizer.waveformView.waveform);
        assertEquals(42, visualizer.waveformView.waveform[0]);
    }
}
