/*
 * Collects the French and Arabic usernames, checks that neither is blank, then signs in to
 * Firebase anonymously. Only when sign-in succeeds are the names written to the
 * BMainActivity.DATABASE_BASE preferences and the next screen started, carrying the same mode this
 * screen was opened with. The mode read in onCreate is kept in chat_int, and registerDone later
 * uses it to choose between HChatActivity and ITrainingActivity.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

/**
 * Takes the two usernames and signs in before the public chat ("EXTRA_CHAT_INT" 1) or training
 * (2), then goes on to that screen.
 */
public class GRegisterActivity extends AppCompatActivity {

    public static final String EXTRA_CHAT_INT = "EXTRA_CHAT_INT";

    private EditText france_name, arab_name;
    private ZipBaseClass base;
    private int chat_int;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.g_register_activity);

        Toolbar toolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getString(R.string.register_title));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing extra counts as 1, the chat.
        chat_int = getIntent().getIntExtra(EXTRA_CHAT_INT, 1);
        france_name = findViewById(R.id.register_france);
        arab_name = findViewById(R.id.register_arab);
        base = new ZipBaseClass(getApplicationContext());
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

    public void registerDone(View view) {
        // Trimming makes a name made only of spaces count as empty.
        String france = france_name.getText().toString().trim();
        String arab = arab_name.getText().toString().trim();
        if (france.isEmpty() || arab.isEmpty()) {
            base.shortMessage(getString(R.string.register_empty));
            return;
        }
        // Passing the activity ties the listener to it, so the Tasks API drops the listener when
        // the activity stops and a late result is not delivered to a stopped screen.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                SharedPreferences.Editor editor = getSharedPreferences(BMainActivity.DATABASE_BASE, MODE_PRIVATE).edit();
                editor.putString("France_Username", france);
                editor.putString("Arab_Username", arab);
                editor.apply();
                // Only 1 picks the chat; any other value, such as 2, opens training.
                Intent intent = new Intent(this, chat_int == 1 ? HChatActivity.class : ITrainingActivity.class);
                intent.putExtra(EXTRA_CHAT_INT, chat_int);
                startActivity(intent);
                // Finishing removes this form, so pressing back on the next screen does not return
                // to it.
                finish();
            } else {
                // On failure nothing is stored and the form stays open, so the user can tap again.
                base.shortMessage(getString(R.string.register_failed));
            }
        });
    }

    public void registerBack(View view) {
        onBackPressed();
    }
}
