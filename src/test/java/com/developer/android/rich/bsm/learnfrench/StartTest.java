/*
 * Checks what a first start of the main screen leaves behind: the default user settings in the
 * base preferences, the first-use flag cleared, the French database file in the app's databases
 * folder, and the toolbar title and training entry shown.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTest {

    @Test
    public void mainScreenStartsOnFreshInstall() {
        BMainActivity main = start(BMainActivity.class);

        SharedPreferences base = main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        assertEquals("Unknown User:", base.getString("France_Username", null));
        assertEquals(0.8f, base.getFloat("Speech_Speed", 0f), 0f);
        assertEquals(50, base.getInt("MessagesCount", 0));
        // The default of true means this check fails both when start-up leaves the flag true and
        // when it never writes the key.
        assertFalse(main.getSharedPreferences(BMainActivity.DATABASE_FIRST, Context.MODE_PRIVATE).getBoolean("IsFirstUse", true));
        assertTrue(new File(main.getApplicationInfo().dataDir + "/databases/french_database.db").exists());
        assertEquals(main.getString(R.string.app_name), ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_training).getVisibility());
    }
}
