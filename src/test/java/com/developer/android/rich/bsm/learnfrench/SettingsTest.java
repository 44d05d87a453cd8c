package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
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
        assertEquals(1.2f, sound.getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getFloat("Speech_Speed", 0f), 0f);

        start(BMainActivity.class);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.CANADA_FRENCH, shadowOf(speech).getCurrentLanguage());
        assertEquals(120, ReflectionHelpers.<android.os.Bundle>getField(speech, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }
}
