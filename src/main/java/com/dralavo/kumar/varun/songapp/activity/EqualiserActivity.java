package com.dralavo.kumar.varun.songapp.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.wave.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer screen: five band sliders and a bass boost slider drive an Equalizer and a BassBoost,
 * and the chosen preset index is stored as a string under the "EQ" preference.
 */
public class EqualiserActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    // UI components
    TextView bassBoostLabel = null; // label for the bass boost bar
    SeekBar bassBoostSlider = null; // slider to adjust the bass boost
    CheckBox enabledCheckBox = null; // checkbox to turn the equalizer on/off
    Button flatButton = null;
    Spinner spinner;

    Equalizer equalizer = null;
    BassBoost bassBoostEffect = null;
    /**
     * These defaults make the progress-to-gain mapping an identity over 0..30 until onCreate
     * replaces them with the equalizer's band level range in millibels.
     */
    int minBandLevel = 0; // minimum band level supported by the equalizer
    int maxBandLevel = 30; // maximum band level
    String centerLabels[] = {"60Hz", "230Hz", "910Hz", "3kHz", "14kHz"};
    /**
     * The arrays are fixed at five. onCreate only sets up bands below both sliderCount and 5, but
     * the presets always write all five sliders.
     */
    SeekBar sliders[] = new SeekBar[5]; // sliders for the gain controls
    TextView sliderLabels[] = new TextView[5]; // center frequency label for the gain controls
    int sliderCount = 0;                    // number of gain controls (bands)
    /**
     * Holds the index read from preferences, or -1 when nothing was saved.
     */
    int selectedPreset = 0;

    /**
     * Copies the effect's current strength onto the slider, or shows 0 when there is no bass boost
     * effect.
     */
    public void updateBassBoostProgress() {
        if (bassBoostEffect != null)
            bassBoostSlider.setProgress(bassBoostEffect
                    .getRoundedStrength());
        else
            bassBoostSlider.setProgress(0);
    }


    /**
     * Preset indices follow the spinner order built in onCreate, from 0 (Normal) to 8 (Classical).
     * Any other index leaves the sliders alone but is still saved.
     */
    public void applyPreset(int preset) {
        switch (preset) {
            case 0:     //NORMAL

                sliders[0].setProgress(18); //60Hz
                sliders[1].setProgress(15); //230Hz
                sliders[2].setProgress(15); //910Hz
                sliders[3].setProgress(15); //3kHz
                sliders[4].setProgress(18); //14kHz

                // setProgress only fires onProgressChanged when the value actually changes, so the
                // band is also set directly here. Otherwise a slider already at the preset value
                // would leave its band untouched.
                applyBarProgress(sliders[0], 18);
                applyBarProgress(sliders[1], 15);
                applyBarProgress(sliders[2], 15);
                applyBarProgress(sliders[3], 15);
                applyBarProgress(sliders[4], 18);
                break;
            // Flat puts every band at 15, the midpoint of 0..30. With a band range of -1500..1500
            // mB that maps to 0 mB, and 18 maps to +300 mB.
            case 1:     //FLAT
                sliders[0].setProgress(15); //60Hz
                sliders[1].setProgress(15); //230Hz
                sliders[2].setProgress(15); //910Hz
                sliders[3].setProgress(15); //3kHz
                sliders[4].setProgress(15); //14kHz

                applyBarProgress(sliders[0], 15);

                applyBarProgress(sliders[1], 15);
                applyBarProgress(sliders[2], 15);
                applyBarProgress(sliders[3], 15);
                applyBarProgress(sliders[4], 15);
                break;
            case 2:     //FOLK
                sliders[0].setProgress(18); //60Hz
                sliders[1].setProgress(15); //230Hz
                sliders[2].setProgress(15); //910Hz
                sliders[3].setProgress(17); //3kHz
                sliders[4].setProgress(14); //14kHz

                applyBarProgress(sliders[0], 18);
                applyBarProgress(sliders[1], 15);
                applyBarProgress(sliders[2], 15);
                applyBarProgress(sliders[3], 17);
                applyBarProgress(sliders[4], 14);
                break;
            case 3:     // HEAVY METAL
                sliders[0].setProgress(19); //60Hz
                sliders[1].setProgress(16); //230Hz
                sliders[2].setProgress(24); //910Hz
                sliders[3].setProgress(18); //3kHz
                sliders[4].setProgress(15); //14kHz

                applyBarProgress(sliders[0], 19);
                applyBarProgress(sliders[1], 16);
                applyBarProgress(sliders[2], 24);
                applyBarProgress(sliders[3], 18);
                applyBarProgress(sliders[4], 15);
                break;
            case 4:     //HIP HOP
                sliders[0].setProgress(20); //60Hz
                sliders[1].setProgress(18); //230Hz
                sliders[2].setProgress(15); //910Hz
                sliders[3].setProgress(16); //3kHz
                sliders[4].setProgress(18); //14kHz

                applyBarProgress(sliders[0], 20);
                applyBarProgress(sliders[1], 18);
                applyBarProgress(sliders[2], 15);
                applyBarProgress(sliders[3], 16);
                applyBarProgress(sliders[4], 18);
                break;
            case 5:     //JAZZ
                sliders[0].setProgress(19); //60Hz
                sliders[1].setProgress(17); //230Hz
                sliders[2].setProgress(13); //910Hz
                sliders[3].setProgress(17); //3kHz
                sliders[4].setProgress(20); //14kHz

                applyBarProgress(sliders[0], 19);
                applyBarProgress(sliders[1], 17);
                applyBarProgress(sliders[2], 13);
                applyBarProgress(sliders[3], 17);
                applyBarProgress(sliders[4], 20);
                break;
            case 6:     //POP
                sliders[0].setProgress(14); //60Hz
                sliders[1].setProgress(17); //230Hz
                sliders[2].setProgress(20); //910Hz
                sliders[3].setProgress(16); //3kHz
                sliders[4].setProgress(13); //14kHz

                applyBarProgress(sliders[0], 14);
                applyBarProgress(sliders[1], 17);
                applyBarProgress(sliders[2], 20);
                applyBarProgress(sliders[3], 16);
                applyBarProgress(sliders[4], 13);
                break;
            case 7:     //ROCK
                sliders[0].setProgress(20); //60Hz
                sliders[1].setProgress(18); //230Hz
                sliders[2].setProgress(14); //910Hz
                sliders[3].setProgress(18); //3kHz
                sliders[4].setProgress(20); //14kHz

                applyBarProgress(sliders[0], 20);
                applyBarProgress(sliders[1], 18);
                applyBarProgress(sliders[2], 14);
                applyBarProgress(sliders[3], 18);
                applyBarProgress(sliders[4], 20);
                break;
            case 8:     //Classic
                sliders[0].setProgress(20); //60Hz
                sliders[1].setProgress(18); //230Hz
                sliders[2].setProgress(13); //910Hz
                sliders[3].setProgress(19); //3kHz
                sliders[4].setProgress(19); //14kHz

                applyBarProgress(sliders[0], 20);
                applyBarProgress(sliders[1], 18);
                applyBarProgress(sliders[2], 13);
                applyBarProgress(sliders[3], 19);
                applyBarProgress(sliders[4], 19);
                break;
        }
        // Stored as a string because loadSavedPreset reads it back with getString and parses it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("EQ", preset + "").apply();
    }

    /**
     * Uses the same mapping as onProgressChanged, applied without waiting for the listener. The
     * bass boost progress is passed straight through as the strength, and any value above 0 turns
     * the effect on. For a band, the multiply comes before the divide by 30, so with -1500..1500 a
     * progress of 7 gives -1500 + 21000/30 = -800. A bar that matches no slider below sliderCount
     * is ignored.
     */
    public void applyBarProgress(SeekBar bar, int progress) {
        if (bar == bassBoostSlider) {
            // set the enabled state of the bass boost
            bassBoostEffect.setEnabled(progress > 0);

            // set the new strength
            bassBoostEffect.setStrength((short) progress);
        } else {
            // don't change anything if we don't have an equalizer
            if (equalizer == null)
                return;

            // map the progress (0 to 30) onto the band level range
            short gain = (short) (minBandLevel + (maxBandLevel - minBandLevel)
                    * progress / 30);

            // find out which slider this was
            for (int slider = 0; slider < this.sliderCount; ++slider)
                if (this.sliders[slider] == bar) {
                    // update the setting on the equalizer
                    this.equalizer.setBandLevel((short) slider, gain);
                    break;
                }

        }

    }

    /**
     * A missing value (-1) applies Normal without moving the spinner. A value of 9 (Manual) only
     * selects the spinner entry and leaves the sliders and bands as they are. A non-numeric stored
     * string makes parseInt throw NumberFormatException.
     */
    public void loadSavedPreset() {
        int preset = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("EQ", "-1"));
        if (preset != -1) {
            // if not is the manual preset
            if (preset != 9) {
                applyPreset(preset);
                spinner.setSelection(preset);
            } else {
                spinner.setSelection(preset);
            }

        } else {
            applyPreset(0);
        }
        // update the bass boost progress bar
        updateBassBoostProgress();
        // update the enabled checkbox
        enabledCheckBox.setChecked(equalizer.getEnabled());
        // remember the selected preset
        this.selectedPreset = preset;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // did the event come from the enabledCheckbox?
        if (checkBox == enabledCheckBox) {
            // set the enabled state of the equalizer
            equalizer.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View button) {
        if (button == flatButton) {
            applyPreset(1);
            spinner.setSelection(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialise a third-party library with the app key
        com.d.a.z.a(this, "YOUR_APP_KEY");
        setContentView(R.layout.main);

        // get the UI controls
        this.enabledCheckBox = (CheckBox) findViewById(R.id.enabled);
        this.enabledCheckBox.setOnCheckedChangeListener(this);
        this.flatButton = (Button) findViewById(R.id.flat);
        this.flatButton.setOnClickListener(this);
        this.bassBoostSlider = (SeekBar) findViewById(R.id.bass_boost);
        this.bassBoostSlider.setOnSeekBarChangeListener(this);
        this.bassBoostLabel = (TextView) findViewById(R.id.bass_boost_label);
        this.bassBoostSlider.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        // Putting the sliders in an array should make them easier to work with
        // collect the slider controls
        this.sliders[0] = (SeekBar) findViewById(R.id.slider_1);
        this.sliderLabels[0] = (TextView) findViewById(R.id.slider_label_1);
        this.sliders[1] = (SeekBar) findViewById(R.id.slider_2);
        this.sliderLabels[1] = (TextView) findViewById(R.id.slider_label_2);
        this.sliders[2] = (SeekBar) findViewById(R.id.slider_3);
        this.sliderLabels[2] = (TextView) findViewById(R.id.slider_label_3);
        this.sliders[3] = (SeekBar) findViewById(R.id.slider_4);
        this.sliderLabels[3] = (TextView) findViewById(R.id.slider_label_4);
        this.sliders[4] = (SeekBar) findViewById(R.id.slider_5);
        this.sliderLabels[4] = (TextView) findViewById(R.id.slider_label_5);

        // associate the slider controls with their callback
        this.sliders[0].setOnSeekBarChangeListener(this);
        this.sliders[1].setOnSeekBarChangeListener(this);
        this.sliders[2].setOnSeekBarChangeListener(this);
        this.sliders[3].setOnSeekBarChangeListener(this);
        this.sliders[4].setOnSeekBarChangeListener(this);
        // Tints all five band slider tracks white, the same as the bass boost slider.
        for (int i = 0; i < 5; i++)
            this.sliders[i].getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        spinner = (Spinner) findViewById(R.id.spinner);
        {
            // set up the items for this spinner
            Drawable d = spinner.getBackground().getConstantState().newDrawable();
            d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            // setBackground exists only from API 16 (Jelly Bean), so older versions need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                spinner.setBackground(d);
            } else {
                spinner.setBackgroundDrawable(d);
            }

            spinner.setOnItemSelectedListener(new PresetSelectedListener(this));
            // This order defines the preset indices used by applyPreset, loadSavedPreset and
            // onStartTrackingTouch, so Manual must stay at position 9.
            List<CharSequence> presetItems = new ArrayList<>();
            presetItems.add("Normal");
            presetItems.add("Flat");
            presetItems.add("Folk");
            presetItems.add("Heavy Metal");
            presetItems.add("Hip Hop");
            presetItems.add("Jazz");
            presetItems.add("Pop");
            presetItems.add("Rock");
            presetItems.add("Classical");
            presetItems.add("Manual");
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item, presetItems);
            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }

        // Priority 0 on audio session 0, which attaches the effect to the global output mix rather
        // than to a single player.
        this.equalizer = new Equalizer(0, 0);
        if (this.equalizer != null) {
            this.equalizer.setEnabled(true);

            // get the number of bands
            this.sliderCount = this.equalizer.getNumberOfBands();

            // get the level ranges to be able to convert values
            short[] bandLevelRange = this.equalizer.getBandLevelRange();
            // Band levels are in millibels, and these bounds drive the 0..30 progress mapping.
            this.minBandLevel = bandLevelRange[0];
            this.maxBandLevel = bandLevelRange[1];

            // initialize the UI
            for (int band = 0; band < this.sliderCount && band < 5; ++band) {
                this.equalizer.getBandFreqRange((short) band);

                this.sliders[band].setOnSeekBarChangeListener(this);
                // set the label to the center frequency
                this.sliderLabels[band].setText(centerLabels[band]);
            }
        }

        // set up the bass boost
        try {
            this.bassBoostEffect = new BassBoost(0, 0);
        } catch (RuntimeException e) {
            this.bassBoostEffect = null;
        }
        if (this.bassBoostEffect == null) {
            // couldn't initialize a bass boost
            this.bassBoostSlider.setVisibility(View.GONE);
            this.bassBoostLabel.setVisibility(View.GONE);
        }

        // we should now have everything on screen set up correctly, so let's
        // load up the preset
        loadSavedPreset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.equalizer.release();
        if (this.bassBoostEffect != null) {
            this.bassBoostEffect.release();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Every progress change, whether from a touch or from setProgress, is sent to the effect at
     * once.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (seekBar == this.bassBoostSlider) {
            // set the enabled state of the bass boost
            this.bassBoostEffect.setEnabled(progress > 0);

            // set the new strength
            this.bassBoostEffect.setStrength((short) progress);
        } else {
            // don't change anything if we don't have an equalizer
            if (this.equalizer == null)
                return;

            // map the progress (0 to 30) onto the band level range
            short gain = (short) (this.minBandLevel + (this.maxBandLevel - this.minBandLevel)
                    * progress / 30);

            // find out which slider this was
            for (int slider = 0; slider < this.sliderCount; ++slider)
                if (this.sliders[slider] == seekBar) {
                    // update the setting on the equalizer
                    this.equalizer.setBandLevel((short) slider, gain);
                    break;
                }
        }
    }

    /**
     * Any drag on any slider, bass boost included, switches the preset spinner to Manual (position
     * 9).
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // switch the preset spinner to Manual
        spinner.setSelection(9);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // We don't really care
    }

}
