/*
 * Checks how the stored EU consent state, 0 to 3, shapes every ad request, and how the shared
 * DATABASE_SHOW_ADS counter decides when an interstitial loads and when it is shown. Each test
 * sets the state and the counter in the app's preferences, starts screens through AppTest's
 * helpers, and reads the result back. It takes npa from a request's AdMob extras, the banner from
 * a screen's container, and the interstitial from the screen's private field. States 0 and 1 must
 * give personalised requests, and 2 and 3 non-personalised ones.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

public class ConsentAdsTest extends AppTest {

    static SharedPreferences base() {
        // Reads the same preferences file the app writes, so tests can set and check its stored
        // values directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
    }

    /** The "npa" extra of a request, null when it asks for personalised ads. */
    static String npa(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // A request built without AdMob extras yields null here, the same as one whose extras lack
        // npa.
        return extras == null ? null : extras.getString("npa");
    }

    /** The one banner the screen's container shows. */
    static AdRequest banner(Activity screen, int container) {
        ViewGroup view = screen.findViewById(container);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Checking visibility and a single child makes a hidden container or a second banner fail
        // here, instead of returning the wrong request.
        assertEquals(1, view.getChildCount());
        return ((AdView) view.getChildAt(0)).getAdRequest();
    }

    /** The interstitial the screen holds, loaded and not yet shown. */
    static InterstitialAd interstitial(Activity screen) {
        // Relies on each screen keeping its interstitial in a field named MyInterstitialAd. The
        // tests expect that field to be null once the ad has been shown, or when it was never
        // loaded.
        return ReflectionHelpers.getField(screen, "MyInterstitialAd");
    }

    /** The wait dialog, if the screen ever showed it. */
    static Dialog waitDialog(Activity main) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (find(dialog.getWindow().getDecorView(), main.getString(R.string.base_wait)) != null)
                return dialog;
        // Callers call isShowing on the result, so a null here fails those tests: the dialog must
        // have been shown at least once.
        return null;
    }

    static Intent reminder() {
        return new Intent(RuntimeEnvironment.getApplication(), OOpenActivity.class)
                .putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.NOTIFICATIONS_MODE)
                .putExtra(OOpenActivity.FRANCE_SENTENCE, "Bonjour")
                .putExtra(OOpenActivity.ARAB_SENTENCE, "مرحبا");
    }

    /** Taps the title at the given row of a list screen and starts the screen it asks for. */
    static <T extends Activity> T openRow(Activity list, int listId, int position) throws Exception {
        ListView rows = list.findViewById(listId);
        ((ViewGroup) rows.getChildAt(position)).getChildAt(0).performClick();
        idle();
        return next(list);
    }

    @Test
    public void freshInstallRunsConsentAndShowsMainBanner() {
        BMainActivity main = start(BMainActivity.class);

        // The wait dialog appeared during the consent check and has been dismissed by the time the
        // screen is idle.
        assertFalse(waitDialog(main).isShowing());
        // The stand-in's form closes with no choice made: stored as 3, kept as non-personalised.
        assertEquals(3, base().getInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, -1));
        assertTrue(base().getBoolean("Admob_Consent", false));
        assertTrue(base().getBoolean("Admob_European", false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertEquals("1", npa(banner(main, R.id.main_banner)));
    }

    @Test
    public void storedConsentStatusDecidesStateAndBanner() {
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        BMainActivity main = start(BMainActivity.class);
        assertFalse(waitDialog(main).isShowing());
        // A stored PERSONALIZED status maps to state 1 and NON_PERSONALIZED to state 2 below; with
        // no choice made the state is 3.
        assertEquals(1, base().getInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, -1));
        assertTrue(base().getBoolean("Admob_Consent", false));
        assertNull(npa(banner(main, R.id.main_banner)));

        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        main = start(BMainActivity.class);
        assertEquals(2, base().getInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, -1));
        assertEquals("1", npa(banner(main, R.id.main_banner)));
    }

    @Test
    public void everyScreenFollowsStoredConsentState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        start(BMainActivity.class);
        Intent[] screens = {
                new Intent(app, JArchivesActivity.class),
                new Intent(app, KSectionsActivity.class).putExtra("SECTION_NAME", "A1_A"),
                new Intent(app, MSectionsDoubleActivity.class).putExtra("SECTION_NAME", "S_Story"),
                reminder(),
                new Intent(app, LSentencesActivity.class).putExtra("TABLE_NAME", "a1_001").putExtra("Extra Ads Num", 1),
                new Intent(app, NReedActivity.class).putExtra("SECTION_NAME", "S_Grammar").putExtra("Extra Ads Num", 1),
                new Intent(app, DNotificationSettingsActivity.class),
                new Intent(app, ITrainingActivity.class).putExtra("EXTRA_CHAT_INT", 2)};
        // 0 marks the two screens without a banner container, notification settings and training;
        // for those, only the interstitial is checked.
        int[] banners = {R.id.archives_banner, R.id.sections_banner, R.id.sections_double_banner, R.id.open_banner,
                R.id.sentences_banner, R.id.read_banner, 0, 0};
        for (int state = 0; state <= 3; state++) {
            // For example, state 1 expects null (personalised) and state 2 expects "1".
            String expected = state < 2 ? null : "1";
            for (int i = 0; i < screens.length; i++) {
                // On a multiple of 3, so that the counted screens load their interstitial too.
                base().edit().putInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, state).putInt(BMainActivity.DATABASE_SHOW_ADS, 3).commit();
                // The cast is unchecked because the screen's class is known only from the intent's
                // component name at run time.
                @SuppressWarnings("unchecked")
                Activity screen = start((Class<Activity>) Class.forName(screens[i].getComponent().getClassName()), screens[i]);
                String where = screens[i].getComponent().getShortClassName() + " in state " + state;
                if (banners[i] != 0)
                    assertEquals(where, expected, npa(banner(screen, banners[i])));
                // With the counter at 3, every screen in the list must have loaded an
                // interstitial, and that request must follow the same consent state as the banner.
                assertEquals(where, expected, npa(interstitial(screen).getAdRequest()));
            }
        }
    }

    @Test
    public void countedScreensLoadAndShowOnMultiplesOfThreeAndWrap() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        List<Callable<Activity>> screens = List.of(
                () -> { click(main, R.string.main_archives); return next(main); },
                () -> { click(main, R.string.main_a1); return next(main); },
                () -> { click(main, R.string.main_grammar); return next(main); },
                () -> start(OOpenActivity.class, reminder()));
        for (Callable<Activity> open : screens) {
            // Reset to 99 for each screen, so that its first visit starts on a multiple of 3.
            base().edit().putInt(BMainActivity.DATABASE_SHOW_ADS, 99).commit();
            // {consent state, counter after back}: at 99, a multiple of 3, the interstitial loads,
            // shows on back and, once shown, moves the counter round to 1; at 1 and 2 none loads,
            // with either kind of ads, and back moves the counter on.
            for (int[] visit : new int[][] {{3, 1}, {3, 2}, {1, 3}}) {
                base().edit().putInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, visit[0]).commit();
                Activity screen = open.call();
                String name = screen.getLocalClassName();
                // Trace: at 99 an interstitial loads and back moves the counter to 1; at 1 nothing
                // loads and back gives 2; at 2 nothing loads and back gives 3. Only the first
                // visit expects 1, so only that visit has an interstitial.
                assertEquals(name, visit[1] == 1, interstitial(screen) != null);
                click(screen, screen instanceof OOpenActivity ? R.string.base_close : R.string.base_back);
                // After back the field is empty in every visit, whether the ad was shown and
                // dropped or never loaded.
                assertNull(name, interstitial(screen));
                assertEquals(name, visit[1], base().getInt(BMainActivity.DATABASE_SHOW_ADS, -1));
            }
        }
    }

    @Test
    public void sentencesAndReadingShowOnBackAtRowsMultipleOfFive() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        // Each pair is a main-menu button and the id of the list its screen shows: the A1
        // sentences list and the grammar reading list.
        int[][] screens = {{R.string.main_a1, R.id.sections_list}, {R.string.main_grammar, R.id.sections_double_list}};
        for (int[] screen : screens) {
            click(main, screen[0]);
            Activity list = next(main);
            for (int position = 0; position <= 1; position++) {
                // Row 0 is a multiple of 5 and row 1 is not, so both visits load an interstitial,
                // but only the first shows it on back.
                Activity shown = openRow(list, screen[1], position);
                InterstitialAd loaded = interstitial(shown);
                assertNotNull(loaded);
                click(shown, R.string.base_back);
                // Shown at row 0 (then dropped), kept unshown at row 1; the shared counter stays.
                assertEquals(shown.getLocalClassName() + " row " + position, position == 0 ? null : loaded, interstitial(shown));
                assertEquals(1, base().getInt(BMainActivity.DATABASE_SHOW_ADS, -1));
            }
        }
    }
}
