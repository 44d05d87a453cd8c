/*
 * Tests for OOpenActivity, the screen that shows one French–Arabic sentence pair. One test opens
 * it from a fired reminder through NotificationsTest.openReminder. It then exercises speech, copy,
 * share, the settings links, stopping reminders and close. The other tests start it directly with
 * intents built by sentence, in table mode and widget mode, and with the network removed.
 */
package com.developer.android.rich.bsm.learnfrench;

import static com.developer.android.rich.bsm.learnfrench.NotificationsTest.alarms;
import static com.developer.android.rich.bsm.learnfrench.NotificationsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class OpenSentenceTest extends AppTest {

    /**
     * Carries mode, table name and row index. For example, table "a2_013" row 2 yields the fixed
     * French and Arabic texts asserted below. SettingsTest reuses this builder.
     */
    static Intent sentence(String mode, String table, int row) {
        return new Intent().putExtra(OOpenActivity.SENTENCES_MODE, mode)
                .putExtra(OOpenActivity.SENTENCES_TABLE, table).putExtra(OOpenActivity.SENTENCES_NUM, row);
    }

    @Test
    public void openedReminderSpeaksCopiesSharesAndStopsNotifications() throws Exception {
        OOpenActivity open = NotificationsTest.openReminder();
        String france = text(open, R.id.open_france);
        String arab = text(open, R.id.open_arab);

        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init listener is called with SUCCESS by hand before listening is tried.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(open, R.string.base_listen);
        assertEquals(france, shadowOf(speech).getLastSpokenText());

        click(open, R.string.base_copy);
        String copied = ((ClipboardManager) open.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must start with the French line and then the Arabic line, and end with
        // the app link string. Anything in between is not checked.
        assertTrue(copied, copied.startsWith(france + "\n" + arab + "\n") && copied.endsWith(open.getString(R.string.app_link)));
        click(open, R.string.base_share);
        Intent chooser = shadowOf(open).getNextStartedActivity();
        // Share starts a chooser whose wrapped EXTRA_INTENT carries exactly the text that copy put
        // on the clipboard.
        assertEquals(copied, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        click(open, R.string.base_sound_settings);
        assertTrue(next(open) instanceof ESoundSettingsActivity);

        click(open, R.string.open_stop_notifications);
        assertTrue(alarms().isEmpty());
        // A default of true means the one-hour key must be stored as false after reminders are
        // stopped from this screen.
        assertFalse(prefs().getBoolean("Notification_One_Hour", true));
        click(open, R.string.settings_notifications);
        assertTrue(next(open) instanceof DNotificationSettingsActivity);
        click(open, R.string.base_close);
        assertTrue(open.isFinishing());
    }

    @Test
    public void tableAndWidgetModesReadTheTable() {
        start(BMainActivity.class);
        OOpenActivity open = start(OOpenActivity.class, sentence("Table", "a2_013", 2));
        assertEquals("Je vais prendre le poisson avec des légumes.", text(open, R.id.open_france));
        assertEquals("سآخذ السمك مع الخضار.", text(open, R.id.open_arab));
        assertEquals(View.VISIBLE, open.findViewById(R.id.open_notifications).getVisibility());

        // In widget mode the screen shows a base_error toast but still shows row 6. It also hides
        // the notifications panel that table mode shows.
        open = start(OOpenActivity.class, sentence(OOpenActivity.WIDGET_MODE, "a2_013", 6));
        assertEquals(open.getString(R.string.base_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Une table pour deux personnes, s'il vous plaît.", text(open, R.id.open_france));
        assertEquals(View.GONE, open.findViewById(R.id.open_notifications).getVisibility());
    }

    @Test
    public void copyAndShareAreRefusedOffline() {
        start(BMainActivity.class);
        OOpenActivity open = start(OOpenActivity.class, sentence("Table", "a1_001", 0));
        // A null active network stands for no connection, which copy and share then refuse.
        shadowOf((ConnectivityManager) open.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ClipboardManager clipboard = (ClipboardManager) open.getSystemService(Context.CLIPBOARD_SERVICE);

        click(open, R.string.base_copy);
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(open.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion see share's toast rather than copy's.
        ShadowToast.reset();
        click(open, R.string.base_share);
        assertNull(shadowOf(open).getNextStartedActivity());
        assertEquals(open.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
    }
}
