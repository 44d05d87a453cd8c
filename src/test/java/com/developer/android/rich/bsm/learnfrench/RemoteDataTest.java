/*
 * The tests write values into the Firebase Realtime Database under chosen paths, then start a new
 * BMainActivity or chat screen. They check visibility, toasts, stored preferences and started
 * intents. A device is blacklisted by an entry whose idd equals DEVICE_ID. banner writes all four
 * banner fields at once. TrainingTest helpers open the training chat, deliver a message and tap
 * dialog buttons.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The main screen and chat screens fed by the remote data: blacklist, personal ads, own banner, promoted message. */
public class RemoteDataTest extends AppTest {

    /**
     * Walks the names as child paths from the root. For example, remote("Applications Ads", "1")
     * refers to Applications Ads/1.
     */
    static DatabaseReference remote(String... path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String name : path)
            reference = reference.child(name);
        return reference;
    }

    static void banner(String state, String image, String link) {
        // updateChildren sets just these four keys. State Link is always "yes", so only state,
        // image and link vary between tests.
        remote(BMainActivity.FIRE_BASE, "My Banner").updateChildren(Map.of("State Banner", state, "Link Image", image, "Link Base", link, "State Link", "yes"));
    }

    @Test
    public void blacklistedDeviceLosesChatAndTraining() {
        BMainActivity main = start(BMainActivity.class);
        SharedPreferences base = main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        base.edit().putString("France_Username", "Marie").putString("Arab_Username", "ماري").apply();
        remote("Blacklist").child("b1").updateChildren(Map.of("idd", DEVICE_ID));

        // A new main screen is started so the blacklist entry written above is present when it
        // loads.
        main = start(BMainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.main_chat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_training).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_block_message).getVisibility());
        // The stored names are replaced with the unknown-user placeholders in both languages.
        assertEquals("Unknown User:", base.getString("France_Username", null));
        assertEquals("مستخدم غير معروف:", base.getString("Arab_Username", null));
    }

    @Test
    public void chatScreenClosesWhenTheUserIsBlacklisted() throws Exception {
        ITrainingActivity training = TrainingTest.openTraining(0, 50);
        remote("Blacklist").child("b2").updateChildren(Map.of("idd", DEVICE_ID));
        // A new message is delivered after blacklisting, and the open screen is then expected to
        // close.
        TrainingTest.arrives(0, "k21", "other-21", "Paul", "Salut");

        assertTrue(training.isFinishing());
        assertEquals(View.VISIBLE, training.findViewById(R.id.training_layout_block).getVisibility());
        assertEquals(training.getString(R.string.chat_blocked), ShadowToast.getTextOfLatestToast());
        // A default of false means the "Chat BLOCKED" key must actually be stored as true.
        assertTrue(training.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).getBoolean("Chat BLOCKED", false));
    }

    @Test
    public void personalAdsWalkTheList() {
        // Key A is shown as the name, B as the description, and D is the address that opening
        // starts.
        remote("Applications Ads", "1").updateChildren(Map.of("A", "App One", "B", "First app", "C", "https://img.example/1.png", "D", "https://apps.example/1"));
        remote("Applications Ads", "2").updateChildren(Map.of("A", "App Two", "B", "Second app", "C", "https://img.example/2.png", "D", "https://apps.example/2"));
        BMainActivity main = start(BMainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_ad_layout).getVisibility());

        // Going back from the first ad twice gives the start-of-list toast, and ad one stays
        // shown.
        click(main, R.string.my_ad_back);
        click(main, R.string.my_ad_back);
        assertEquals(main.getString(R.string.my_ad_in_start), ShadowToast.getTextOfLatestToast());
        assertEquals("App One", text(main, R.id.my_ad_name));
        assertEquals("First app", text(main, R.id.my_ad_description));
        click(main, R.string.my_ad_next);
        assertEquals("App Two", text(main, R.id.my_ad_name));
        // Going past the last ad gives the end toast and leaves ad two shown, so open uses link 2.
        click(main, R.string.my_ad_next);
        assertEquals(main.getString(R.string.my_ad_in_end), ShadowToast.getTextOfLatestToast());

        click(main, R.string.my_ad_open);
        // Opening asks first. Only the OK tap starts the view intent with the ad's link.
        TrainingTest.tap(R.string.base_ok);
        assertEquals("https://apps.example/2", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownBannerAsksThenOpensItsLink() {
        banner("yes", "https://img.example/b.png", "https://site.example");
        BMainActivity main = start(BMainActivity.class);
        View image = main.findViewById(R.id.my_banner_ad);
        assertEquals(View.VISIBLE, image.getVisibility());

        image.performClick();
        // The image click alone starts nothing; the link opens after OK.
        assertNull(shadowOf(main).getNextStartedActivity());
        TrainingTest.tap(R.string.base_ok);
        assertEquals("https://site.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerHidesWithoutImageAndToastsWithoutLink() {
        // State "no" hides the banner. An image value of a single space hides it too.
        banner("no", "https://img.example/b.png", "https://site.example");
        assertEquals(View.GONE, start(BMainActivity.class).findViewById(R.id.my_banner_ad).getVisibility());
        banner("yes", " ", "https://site.example");
        assertEquals(View.GONE, start(BMainActivity.class).findViewById(R.id.my_banner_ad).getVisibility());

        banner("yes", "https://img.example/b.png", " ");
        BMainActivity main = start(BMainActivity.class);
        // Dialogs from earlier starts are cleared, so the null check sees only this click.
        ShadowDialog.reset();
        main.findViewById(R.id.my_banner_ad).performClick();
        // A link of a single space gives a toast instead of the confirm dialog.
        assertEquals(main.getString(R.string.my_ad_no_link), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promotedMessageOpensOnceAfterConsent() {
        remote(BMainActivity.FIRE_BASE, "Messages").updateChildren(Map.of("Link", "https://promo.example/1", "State", "yes"));
        BMainActivity first = start(BMainActivity.class);
        // The first main screen after the message is written starts nothing. The second starts the
        // link exactly once and stores it as Old_Link.
        assertNull(shadowOf(first).getNextStartedActivity());

        BMainActivity main = start(BMainActivity.class);
        assertEquals("https://promo.example/1", shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("https://promo.example/1", main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).getString("Old_Link", null));
        // A third start opens nothing, since the stored Old_Link equals the current link.
        assertNull(shadowOf(start(BMainActivity.class)).getNextStartedActivity());

        remote(BMainActivity.FIRE_BASE, "Messages").updateChildren(Map.of("Link", "https://promo.example/2", "State", "no"));
        // With State "no", even a new link opens nothing.
        assertNull(shadowOf(start(BMainActivity.class)).getNextStartedActivity());
    }
}
