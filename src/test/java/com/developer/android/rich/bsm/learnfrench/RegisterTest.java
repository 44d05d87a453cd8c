/*
 * Tests for GRegisterActivity. Filling in both names and confirming stores them under
 * DATABASE_BASE, opens ITrainingActivity with EXTRA_CHAT_INT 2 and finishes the register screen.
 * With the Arabic name left empty, the screen shows a toast, starts nothing, stays open and leaves
 * no signed-in Firebase user.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    @Test
    public void trainingGoesThroughRegistration() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_training);
        GRegisterActivity register = next(main);

        ((EditText) register.findViewById(R.id.register_france)).setText("Marie");
        ((EditText) register.findViewById(R.id.register_arab)).setText("ماري");
        click(register, R.string.register_done);

        ITrainingActivity training = next(register);
        // Class equality, not instanceof, so a subclass of ITrainingActivity such as the chat
        // screen would fail here.
        assertEquals(ITrainingActivity.class, training.getClass());
        // The value 2 comes from the main screen's training button. The default of 0 would mean
        // the extra is absent.
        assertEquals(2, training.getIntent().getIntExtra("EXTRA_CHAT_INT", 0));
        assertTrue(register.isFinishing());
        SharedPreferences base = main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        assertEquals("Marie", base.getString("France_Username", null));
        assertEquals("ماري", base.getString("Arab_Username", null));
    }

    @Test
    public void emptyNameKeepsTheUserOnTheScreen() {
        // Started directly with EXTRA_CHAT_INT 1, not through the main screen.
        Intent intent = new Intent().putExtra("EXTRA_CHAT_INT", 1);
        GRegisterActivity register = start(GRegisterActivity.class, intent);
        ((EditText) register.findViewById(R.id.register_france)).setText("Marie");
        click(register, R.string.register_done);

        assertEquals(register.getString(R.string.register_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(register.isFinishing());
        // No current user means registration stopped before any sign-in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
