package com.dralavo.kumar.varun.songapp.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the stand-alone player screens.
 */
public abstract class AbstractActivity extends AppCompatActivity {
}
