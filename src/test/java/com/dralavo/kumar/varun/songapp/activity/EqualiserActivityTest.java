/*
 * Checks the equaliser screen under Robolectric's audio-effect shadows: its five band sliders, the
 * preset spinner and the preset position saved under the "EQ" preference, as well as bass boost,
 * the enable box and the flat button. As the assertions show, slider progress maps to band level
 * with 15 as zero and 100 per step, so progress 20 gives 500 and 30 gives 1500. Each open builds a
 * fresh activity, so reopening shows what was stored in preferences.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.media.audiofx.BassBoost;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;

import com.wave.music.player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class EqualiserActivityTest extends AppTestBase {

    /**
     * Runs the activity through create, start and resume, then idles 100 ms so that posted work,
     * such as applying a preset, has run.
     */
    private static EqualiserActivity open() {
        EqualiserActivity activity = Robolectric.buildActivity(EqualiserActivity.class).setup().get();
        idle(100);
        return activity;
    }

    private static String saved() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("EQ", null);
    }

    /**
     * Formats the five progress values as Arrays.toString does, so expectations read like "[15,
     * 15, 15, 15, 15]".
     */
    private static String sliders(EqualiserActivity activity) {
        int[] steps = new int[5];
        for (int i = 0; i < 5; i++) {
            steps[i] = activity.sliders[i].getProgress();
        }
        return Arrays.toString(steps);
    }

    @Test
    public void opensWithLabelledBandsAndAppliesAndRestoresPresets() {
        EqualiserActivity activity = open();
        assertEquals("60Hz", activity.sliderLabels[0].getText().toString());
        assertEquals("14kHz", activity.sliderLabels[4].getText().toString());
        assertEquals("[18, 15, 15, 15, 18]", sliders(activity));
        // Spinner position 7 is a preset whose sliders are [20, 18, 14, 18, 20]; band 0 at 20 is 5
        // steps above 15, so its level is 500.
        activity.spinner.setSelection(7);
        idle(100);
        assertEquals("[20, 18, 14, 18, 20]", sliders(activity));
        assertEquals("7", saved());
        assertEquals(500, activity.equalizer.getBandLevel((short) 0));

        EqualiserActivity reopened = open();
        assertEquals(7, reopened.spinner.getSelectedItemPosition());
        assertEquals("[20, 18, 14, 18, 20]", sliders(reopened));
    }

    @Test
    public void draggingASliderSwitchesToManualWhichKeepsTheSliders() {
        EqualiserActivity activity = open();
        // Calling onStartTrackingTouch first makes the following progress change count as a user
        // drag, which switches the spinner to position 9 and saves "9".
        activity.onStartTrackingTouch(activity.sliders[1]);
        activity.sliders[1].setProgress(30);
        idle(100);
        assertEquals(9, activity.spinner.getSelectedItemPosition());
        assertEquals("9", saved());
        // Band 1 at progress 30 is 15 steps above 15, which gives 1500.
        assertEquals(1500, activity.equalizer.getBandLevel((short) 1));

        EqualiserActivity reopened = open();
        assertEquals(9, reopened.spinner.getSelectedItemPosition());
        assertEquals("9", saved());
        // Reopening on position 9 keeps that selection, and the sliders are then read back as all
        // zero.
        assertEquals("[0, 0, 0, 0, 0]", sliders(reopened));
    }

    @Test
    public void bassBoostEnabledBoxAndFlat() {
        EqualiserActivity activity = open();
        activity.bassBoostSlider.setProgress(300);
        // Setting the bass slider to 300 both sets the effect's strength and enables it, and each
        // click of the enabled box flips the equaliser's enabled state.
        assertEquals(300, activity.bassBoostEffect.getRoundedStrength());
        assertTrue(activity.bassBoostEffect.getEnabled());
        boolean enabled = activity.equalizer.getEnabled();
        activity.enabledCheckBox.performClick();
        assertEquals(!enabled, activity.equalizer.getEnabled());
        activity.enabledCheckBox.performClick();
        assertEquals(enabled, activity.equalizer.getEnabled());

        // The flat button selects spinner position 1, saves "1" and puts all sliders at 15, which
        // is level 0.
        activity.flatButton.performClick();
        idle(100);
        assertEquals("[15, 15, 15, 15, 15]", sliders(activity));
        assertEquals("1", saved());
        assertEquals(1, activity.spinner.getSelectedItemPosition());
        assertEquals(0, activity.equalizer.getBandLevel((short) 4));
    }

    @Test
    public void leavingTheScreenReleasesItsEffects() {
        ActivityController<EqualiserActivity> controller = Robolectric.buildActivity(EqualiserActivity.class).setup();
        EqualiserActivity activity = controller.get();
        // Destroying the activity releases its effects, and a released AudioEffect throws
        // IllegalStateException when used.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, activity.equalizer::getEnabled);
        assertThrows(IllegalStateException.class, activity.bassBoostEffect::getEnabled);
    }

    /** A phone without bass boost, where creating one throws. */
    @Implements(BassBoost.class)
    public static class NoBassBoost {
        /**
         * Robolectric runs this in place of BassBoost's constructor, so every new BassBoost throws
         * while the shadow is active.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no bass boost");
        }
    }

    /**
     * The shadow applies to this test only. The equaliser screen then has no bass effect and hides
     * the slider and label, and so does the equaliser overlay opened from the main toolbar.
     */
    @Test
    @Config(shadows = NoBassBoost.class)
    public void withoutBassBoostBothEqualisersHideItsControls() {
        EqualiserActivity activity = open();
        assertNull(activity.bassBoostEffect);
        assertEquals(View.GONE, activity.bassBoostSlider.getVisibility());
        assertEquals(View.GONE, activity.bassBoostLabel.getVisibility());

        MainActivity main = startMain();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.equaliser, 0);
        idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.bass_boost).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bass_boost_label).getVisibility());
    }
}
