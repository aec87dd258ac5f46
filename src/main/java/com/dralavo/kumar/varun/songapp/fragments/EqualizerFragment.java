/*
 * Builds the equalizer screen on the main layout, with its flat button and spinner hidden, bound
 * to the Equalizer and BassBoost that MainActivity holds. Each band slider converts its 0..30 step
 * to a level in the equalizer's range, applies it and saves all five steps. The bass slider sets
 * the boost strength, and the check box enables the equalizer and saves that choice. The sliders
 * are set from saved values before their listeners are attached.
 */
package com.dralavo.kumar.varun.songapp.fragments;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.activity.MainActivity;
import com.wave.music.player.R;

/**
 * Five band sliders (0..30 over the equalizer's level range, shown at the saved steps), bass boost
 * and the enabled box, acting on MainActivity's effects. Band steps are saved as LEVELS in the EQUALISER preferences and
 * the enabled state as EQ_CHECKED, where MainActivity reads them at start.
 */
public class EqualizerFragment extends Fragment {
    private static final int[] SLIDERS = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5};
    private static final int[] LABELS = {R.id.slider_label_1, R.id.slider_label_2, R.id.slider_label_3,
            R.id.slider_label_4, R.id.slider_label_5};
    private static final String[] CENTERS = {"60Hz", "230Hz", "910Hz", "3kHz", "14kHz"};
    /**
     * Kept as fields so that saveLevels can read all five steps, whichever slider moved.
     */
    private final SeekBar[] sliders = new SeekBar[5];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);
        view.findViewById(R.id.flat).setVisibility(View.GONE);
        view.findViewById(R.id.spinner).setVisibility(View.GONE);
        final Equalizer equalizer = ((MainActivity) getActivity()).equalizer;
        final BassBoost bassBoost = ((MainActivity) getActivity()).bassBoost;
        // The range is in millibels: index 0 holds the lowest level and index 1 the highest.
        short[] range = equalizer.getBandLevelRange();
        final int min = range[0];
        final int max = range[1];
        // Defaults to 15, the middle step, for every band; the saved string must hold at least
        // five integers.
        String[] levels = getActivity().getSharedPreferences("EQUALISER", Context.MODE_PRIVATE)
                .getString("LEVELS", "15,15,15,15,15").split(",");
        for (int i = 0; i < 5; i++) {
            final short band = (short) i;
            sliders[i] = (SeekBar) view.findViewById(SLIDERS[i]);
            // Set before the listener below is attached, so restoring does not reapply or resave
            // the levels.
            sliders[i].setProgress(Integer.parseInt(levels[i]));
            ((TextView) view.findViewById(LABELS[i])).setText(CENTERS[i]);
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Integer maths: with a range of -1500..1500, step 15 gives 0, and step 10
                    // gives -1500 + 3000*10/30 = -500.
                    equalizer.setBandLevel(band, (short) (min + (max - min) * progress / 30));
                    // Saves on every change, including each step of a drag.
                    saveLevels();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        SeekBar bass = (SeekBar) view.findViewById(R.id.bass_boost);
        if (bassBoost == null) {
            bass.setVisibility(View.GONE);
            view.findViewById(R.id.bass_boost_label).setVisibility(View.GONE);
        } else {
            // Set before the listener is attached, so the current strength is shown without being
            // written back.
            bass.setProgress(bassBoost.getRoundedStrength());
        }
        bass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step 0 turns the boost off rather than leaving it on at zero strength.
                bassBoost.setEnabled(progress > 0);
                bassBoost.setStrength((short) progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CheckBox enabled = (CheckBox) view.findViewById(R.id.enabled);
        // Shows the equalizer's live state, not the saved EQ_CHECKED value.
        enabled.setChecked(equalizer.getEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                equalizer.setEnabled(isChecked);
                // Stored as the text "true" or "false" in the default preferences, apart from the
                // levels file.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("EQ_CHECKED", "" + isChecked).apply();
            }
        });
        return view;
    }

    private void saveLevels() {
        // Joins the five steps into text such as "15,15,15,15,15", the form onCreateView splits.
        String[] levels = new String[5];
        for (int i = 0; i < 5; i++) {
            levels[i] = "" + sliders[i].getProgress();
        }
        getActivity().getSharedPreferences("EQUALISER", Context.MODE_PRIVATE).edit()
                .putString("LEVELS", TextUtils.join(",", levels)).apply();
    }
}
