/*
 * Tests for the settings screens and for how the text-to-speech engine follows them. The settings
 * screen opens both sub-screens and finishes on back. A fast rate and the Canadian accent are
 * stored, and a later BMainActivity's engine uses them. Each of four speech screens shuts its
 * engine when returning from a stop and creates a new one, then shuts that one on destroy.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

public class SettingsTest extends AppTest {

    @Test
    public void settingsOpensBothSettingsScreens() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_settings);
        CSettingsActivity settings = next(main);

        click(settings, R.string.settings_notifications);
        assertTrue(next(settings) instanceof DNotificationSettingsActivity);
        click(settings, R.string.settings_sound);
        assertTrue(next(settings) instanceof ESoundSettingsActivity);
        click(settings, R.string.settings_back);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chosenRateAndAccentAreWhatSpeechUses() {
        start(BMainActivity.class);
        ESoundSettingsActivity sound = start(ESoundSettingsActivity.class);
        click(sound, R.string.sound_rate_fast);
        click(sound, R.string.sound_accent_canada);
        // The fast rate is stored as 1.2f; a delta of 0 demands the exact float.
        assertEquals(1.2f, sound.getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getFloat("Speech_Speed", 0f), 0f);

        start(BMainActivity.class);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.CANADA_FRENCH, shadowOf(speech).getCurrentLanguage());
        // TextToSpeech.setSpeechRate stores the rate × 100 as an int in mParams, so 1.2 gives 120.
        // The field is read by reflection.
        assertEquals(120, ReflectionHelpers.<android.os.Bundle>getField(speech, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void speechScreensShutTheEngineTheyReplaceOnReturnAndTheLastOnClose() {
        start(BMainActivity.class);
        Intent grammar = new Intent().putExtra("SECTION_NAME", "S_Grammar").putExtra(MSectionsDoubleActivity.DOUBLE_EXTRA_TITLE, "Les articles");
        // Parallel to screens by index. The main screen takes a null intent and the others carry
        // the extras each screen reads.
        Intent[] intents = {null, new Intent().putExtra("TABLE_NAME", "a1_001"), grammar, OpenSentenceTest.sentence("Table", "a1_001", 0)};
        Class<?>[] screens = {BMainActivity.class, LSentencesActivity.class, NReedActivity.class, OOpenActivity.class};
        for (int i = 0; i < screens.length; i++) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intents[i]).setup();
            TextToSpeech shown = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Back from the sound settings screen.
            screen.pause().stop().restart().start().resume();
            TextToSpeech back = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The engine from the first showing must be shut down and a new instance created. If
            // one engine were reused, shown and back would be the same object and these two checks
            // could not both pass.
            assertTrue(screens[i].getName(), shadowOf(shown).isShutdown());
            assertFalse(screens[i].getName(), shadowOf(back).isShutdown());
            // Closing the screen must shut down the engine created on return.
            screen.pause().stop().destroy();
            assertTrue(screens[i].getName(), shadowOf(back).isShutdown());
        }
    }
}
