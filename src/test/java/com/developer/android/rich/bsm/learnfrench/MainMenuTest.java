/*
 * Drives the main menu's toolbar items and buttons and checks what follows each one. Share and
 * rate ask in a confirm dialog first and then start their intents, while rate shows a toast
 * instead of the dialog when offline. It also checks the speech dialog's spoken text, the exams
 * toast and the exit dialog's cancel path. menu and press act as a user would, and each step idles
 * the main looper so that dialogs, toasts and intents are in place before the checks.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTest {

    /** Picks an item of the toolbar's options menu, as a user does. */
    static void menu(BMainActivity main, int item) {
        ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(item, 0);
        // Runs what the menu item posted to the main looper before the caller checks for dialogs
        // or toasts.
        idle();
    }

    /** Taps the button of the dialog on screen that shows the given text. */
    static Dialog press(int text) {
        // Only the most recent dialog is searched; find returns null when no view shows the text,
        // and the click then throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)).performClick();
        idle();
        return dialog;
    }

    @Test
    public void shareAndRateOpenTheStore() {
        BMainActivity main = start(BMainActivity.class);
        menu(main, R.id.menu_main_share);
        assertEquals(main.getString(R.string.dialog_share),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_message)).getText().toString());
        // Share asks in a dialog first; OK closes it and starts the chooser.
        assertFalse(press(R.string.base_ok).isShowing());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.main_share_text_1) + "\n" + main.getString(R.string.main_share_text_2)));
        // The shared text links to the store page built from this app's package name.
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + main.getPackageName()));

        menu(main, R.id.menu_main_rate);
        press(R.string.base_ok);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate also needs OK first, then opens app_link directly instead of through a chooser.
        assertEquals(main.getString(R.string.app_link), rate.getDataString());
    }

    @Test
    public void rateOfflineSaysThereIsNoNetwork() {
        BMainActivity main = start(BMainActivity.class);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        menu(main, R.id.menu_main_rate);
        assertEquals(main.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        // The latest dialog is unchanged, so rating while offline shows only the toast and no
        // confirm dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void speechDialogSpeaksTheTypedText() {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_speech);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_speech_edit)).setText("Je voudrais un café.");
        press(R.string.base_listen);
        assertEquals("Je voudrais un café.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertFalse(press(R.string.base_close).isShowing());
    }

    @Test
    public void examsAreComingSoon() {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_exams);
        assertEquals(main.getString(R.string.main_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksAndNoKeepsTheAppOpen() {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_exit);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(press(R.string.base_cancel).isShowing());
        // Cancel only closes the dialog: the activity is not finishing and no screen was started.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
