package com.dralavo.kumar.varun.songapp.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * EqualiserActivity's preset spinner: the chosen preset is applied and saved (Manual only saved).
 */
class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
    private final EqualiserActivity activity;

    PresetSelectedListener(EqualiserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.applyPreset(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
