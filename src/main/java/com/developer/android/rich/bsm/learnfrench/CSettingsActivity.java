/*
 * Settings menu screen that hides the navigation bar, shows a toolbar with an up arrow, and sends
 * each tap to the notification settings screen, to the sound settings screen or back. The three
 * public methods that take a View have the shape of layout click handlers and do not use their
 * argument.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

/**
 * Settings screen: the way to the notification settings and the sound settings.
 */
public class CSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.c_settings_activity);

        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar; requireNonNull
        // would throw if no action bar existed.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getString(R.string.settings_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the flags from onCreate so they hold each time the screen returns to the
        // foreground, not only when it is first built.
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

    public void settingsNotifications(View view) {
        startActivity(new Intent(this, DNotificationSettingsActivity.class));
    }

    public void settingsSound(View view) {
        startActivity(new Intent(this, ESoundSettingsActivity.class));
    }

    public void settingsBack(View view) {
        onBackPressed();
    }
}
