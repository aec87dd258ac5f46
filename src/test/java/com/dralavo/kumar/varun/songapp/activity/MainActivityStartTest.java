/*
 * Covers what a start of the main activity shows and keeps: the fragment's tabs and songs, the
 * toolbar menu, the hidden ad view, the first-run showcase notes, binding to the playback service
 * and the rate prompt. Starts within one test share the app's preferences, so later starts see
 * what earlier ones stored.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityStartTest extends AppTestBase {

    /**
     * Counts the ShowcaseView instances in the whole view tree, whether shown or not.
     */
    private static int notes(View root) {
        int count = root instanceof ShowcaseView ? 1 : 0;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                count += notes(((android.view.ViewGroup) root).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void startShowsMenuTabsSongsAndFirstRunNotesOnce() {
        MainActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        List<String> texts = texts(activity.findViewById(R.id.parent_container));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Songs", "Albums", "Artists",
                "Genres", "Playlists", "Alpha", "Ann", "Beta", "Gamma", "Bob")));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(10, menu.size());
        assertEquals(R.id.action_search, menu.getItem(5).getItemId());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The first start shows two notes, and a second start in the same test shows none.
        assertEquals(2, notes(screen));

        MainActivity again = startMain();
        assertEquals(0, notes(again.getWindow().getDecorView()));
    }

    @Test
    public void closingTheScreenUnbindsItFromTheService() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        // The activity's connection must be among the application's bound connections after setup
        // and gone after destroy.
        ServiceConnection connection = controller.get().serviceConnection;
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection));
        controller.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection));
    }

    @Test
    public void ratePromptShowsOnceLaunchesAndDaysAreReached() {
        // Two launches are not enough for the prompt. Backdating the rate library's install date
        // by two days (2 × 24 × 3600 × 1000 = 172,800,000 ms) makes the third launch show it.
        startMain();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).apply();
        startMain();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // After the negative button is clicked, the shadow's record is cleared, so a fourth start
        // that shows no prompt leaves getLatestAlertDialog null.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prompt.isShowing());
    }
}
