/*
 * Shows a row of speech-rate buttons and a row of accent buttons and highlights the stored choice
 * in each. onCreate finds both rows and a ZipBaseClass and then paints them once. soundRate writes
 * the tapped button's tag as a float under Speech_Speed, and soundAccent hands the tapped button's
 * index to base.setLocale. Both then repaint from the LearnFranceDatabase preferences.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

/**
 * Sound settings: the speech rate ("Speech_Speed") and the accent (ZipBaseClass.setLocale) that
 * every text-to-speech screen reads.
 */
public class ESoundSettingsActivity extends AppCompatActivity {

    public static final String DATABASE_SPEECH_SPEED = "Speech_Speed";

    private LinearLayout rates, accents;
    private ZipBaseClass base;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.e_sound_settings_activity);

        Toolbar toolbar = findViewById(R.id.sound_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getString(R.string.settings_sound));
        actionBar.setDisplayHomeAsUpEnabled(true);

        rates = findViewById(R.id.sound_rates);
        accents = findViewById(R.id.sound_accents);
        base = new ZipBaseClass(getApplicationContext());

        // Runs after rates and accents are found, since it walks their children.
        loadSoundSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the buttons from the stored values: design_button_two marks the stored rate and
     * accent, design_button_one the others. Each rate button carries its rate as its tag; an
     * accent button's place in its row is its locale mode.
     */
    private void loadSoundSettings() {
        SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
        // With nothing stored, 0.8 is used, so on a fresh install the button tagged 0.8 is the one
        // highlighted.
        float rate = preferences.getFloat(DATABASE_SPEECH_SPEED, 0.8f);
        int accent = preferences.getInt(ZipBaseClass.DATABASE_LOCALE_MODE, 0);

        for (int i = 0; i < rates.getChildCount(); i++) {
            View button = rates.getChildAt(i);
            // Exact float equality works because the stored value was itself parsed from a tag by
            // soundRate. Each tag must be a non-null number string, or parseFloat throws.
            boolean chosen = Float.parseFloat(button.getTag().toString()) == rate;
            button.setBackgroundResource(chosen ? R.drawable.design_button_two : R.drawable.design_button_one);
        }
        for (int i = 0; i < accents.getChildCount(); i++) {
            // A stored mode outside 0 to childCount - 1 leaves every accent button unhighlighted.
            accents.getChildAt(i).setBackgroundResource(i == accent ? R.drawable.design_button_two : R.drawable.design_button_one);
        }
    }

    public void soundRate(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
        editor.putFloat(DATABASE_SPEECH_SPEED, Float.parseFloat(view.getTag().toString()));
        // apply updates the in-memory preferences at once, so the repaint below already reads the
        // new rate even though the disk write happens later.
        editor.apply();
        loadSoundSettings();
    }

    public void soundAccent(View view) {
        // indexOfChild gives -1 when the view is not a direct child of accents, so only the row's
        // own buttons yield a valid mode.
        base.setLocale(accents.indexOfChild(view));
        loadSoundSettings();
    }

    public void soundBack(View view) {
        onBackPressed();
    }
}
