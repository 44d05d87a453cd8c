package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: empties the stand-in services, which keep their state across tests in one
 * run, and drives the app as a user does: starting screens, tapping views by their text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The id of this device, as Settings.Secure.ANDROID_ID gives it on a phone. */
    static final String DEVICE_ID = "a1b2c3d4e5f60718";

    @Before
    public void resetServices() {
        // Set before every test so that anything reading ANDROID_ID gets the same value each time.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // The whole tree is emptied and the user signed out, so no test sees data or a session
        // left by another.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        // Runs what these calls posted to the main looper before the test begins.
        idle();
    }

    static void idle() {
        // The main looper is paused, so posted work such as dialog shows and callbacks runs only
        // here. Every helper that acts on the UI calls this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible, as
        // opening it would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    /** Starts the screen that the given one asked for, with the intent it used. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Reading the started intent removes it, so a second call returns the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // The very intent is reused, so its extras reach the new screen.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The text that the TextView with this id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view whose text is the given string, as a user does. */
    static void click(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull("no view shows " + activity.getString(text), view);
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        // contentEquals is used because getText returns a CharSequence that may be styled. The
        // search is depth-first, so when two views show the same text, the earlier child wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
